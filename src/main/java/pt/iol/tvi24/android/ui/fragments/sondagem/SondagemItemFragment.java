/*
 * Shows one poll and lets the user vote on it. The poll comes from the fragment arguments, or,
 * when there are none, from the first entry of a list fetched from SondagemHelper.getUrl().
 * getSondagem binds the question and reads the end date. It then either shows the results at once,
 * when SondagemHelper reports a stored answer, or builds option buttons. A click goes through
 * saveVotacao, which stores the vote, sets idRespostaFinal and may call showResults. showResults
 * and saveVotacao rely on fields set earlier: verResultado, dataFim, dataNow and idRespostaFinal.
 */
package pt.iol.tvi24.android.ui.fragments.sondagem;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.listeners.SondagensListener;
import pt.iol.iolservice2.android.model.Opcoes;
import pt.iol.iolservice2.android.model.Sondagem;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.SondagemHelper;
import pt.iol.tvi24.android.utils.Utils;

public class SondagemItemFragment extends Fragment {

    /**
     * Key under which newInstance stores the poll and onCreateView reads it back.
     */
    private static final String ARGS = "param1";
    Sondagem sondagem;
    LinearLayout llSondagem, llResultados, llMargens;
    View view;
    TextView pergunta, observacoes, nVotos;
    private Context context;
    public IOLService2Volley service;
    SondagemHelper sh;
    List<String> lstSondagensDone;
    Button btnBola1, btnBola2;
    TextView txtBola1, txtBola2;
    LinearLayout rrYesNo;
    Date dataFim, dataNow;
    /**
     * Result mode from SondagemHelper.verResultados. After a vote, mode 1 always shows results,
     * mode 2 shows them only while the poll is still open, and any other value shows none.
     */
    int verResultado = 0;
    /**
     * Id of the chosen option, which showResults paints red. It is set from isAlreadyVoted, so it
     * may be null, and it is replaced by the option id when the user votes.
     */
    String idRespostaFinal = "";
    Utils util;

    /**
     * The poll must be Serializable to go into the Bundle. Fragment arguments are kept when the
     * system recreates the fragment.
     */
    public static SondagemItemFragment newInstance(Sondagem sondagem) {
        SondagemItemFragment fragment = new SondagemItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS, sondagem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is used for the service, the helper and every view built in code, so
        // onCreate must run before onCreateView.
        context = getActivity();
        service = IOLService2Volley.getInstance(context);
        util = new Utils();
        sh = new SondagemHelper(context, util);
        lstSondagensDone = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Utils.setIsMenu(false);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sondagem, container, false);
        pergunta = (TextView) view.findViewById(R.id.txtsondPergunta);
        observacoes = (TextView) view.findViewById(R.id.txtsondObs);
        nVotos = (TextView) view.findViewById(R.id.txtsondNvotos);
        llSondagem = (LinearLayout) view.findViewById(R.id.so_ll_sondagem);
        llResultados = (LinearLayout) view.findViewById(R.id.so_ll_resultados);
        rrYesNo = (LinearLayout) view.findViewById(R.id.rr_sondagem_yesno);
        txtBola1 = (TextView) view.findViewById(R.id.sond_textbola1);
        txtBola2 = (TextView) view.findViewById(R.id.sond_textbola2);
        btnBola1 = (Button) view.findViewById(R.id.sond_bola1);
        btnBola2 = (Button) view.findViewById(R.id.sond_bola2);

        Bundle bundle = getArguments();
        // With arguments (the pager path) the poll is bound at once. Without them, defineLayout
        // fetches a list, and the inflated view is returned unfilled until the response arrives.
        if (bundle != null) {

            sondagem = (Sondagem) bundle.getSerializable(ARGS);
            getSondagem();
        } else {

            defineLayout();
        }
        return view;
    }

    private void defineLayout() {

        // When offline no request is made, and the layout stays empty.
        if (Utils.isOnline(context)) {
            try {
                service.addRequest(SondagemHelper.getUrl(), (SondagensListener) sondagens -> {
                    if (sondagens != null) {
                        // A null or empty response leaves the layout as it is, and only the first
                        // poll of a non-empty list is shown.
                        if (!sondagens.isEmpty()) {
                            sondagem = sondagens.get(0);
                            getSondagem();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getSondagem() {

        pergunta.setText(sondagem.getTitulo());
        verResultado = SondagemHelper.verResultados(sondagem.getMostrarResultados());

        try {
            // The 'Z' is a literal, so the format is set to UTC and both dates are read in UTC.
            // Formatting and re-parsing "now" drops its milliseconds, so it compares with dataFim
            // at whole-second precision.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            dataNow = format.parse(format.format(new Date()));
            // With no end date, dataFim is set to the same second as dataNow.
            // dataFim.before(dataNow) is then false, so mode 2 treats the poll as open.
            if (sondagem.getDataFim() != null) {
                dataFim = format.parse(sondagem.getDataFim());
            } else {
                dataFim = format.parse(format.format(new Date()));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Se já votou, mostra os resultados
        idRespostaFinal = sh.isAlreadyVoted(sondagem.getId());
        // A non-null id means an answer is already stored. Results are shown with that option
        // marked, and no voting buttons are built.
        if (idRespostaFinal != null) {
            showResults(sondagem.getOpcoes());
        } else {
            createOptions(sondagem.getOpcoes());
        }

    }

    private void createOptions(List<Opcoes> lstOpcoes) {

        // Verifica Layout
        // Opções sim/não ou opções múltiplas
        if (SondagemHelper.isYesNo(lstOpcoes)) {
            llSondagem.setOrientation(LinearLayout.HORIZONTAL);
            llSondagem.setVisibility(View.GONE);
            rrYesNo.setVisibility(View.VISIBLE);
            getYesNoOptions(lstOpcoes, true);
        } else {
            llSondagem.setOrientation(LinearLayout.VERTICAL);
            llSondagem.setVisibility(View.VISIBLE);
            rrYesNo.setVisibility(View.GONE);
            getMultipleOptions(lstOpcoes);
        }
    }

    /**
     * Reads only options 0 and 1, so the list needs at least two entries. Each button's tag holds
     * its option id for the click handler. showResults passes false here to refresh the labels
     * without re-enabling voting.
     */
    private void getYesNoOptions(List<Opcoes> lstOpcoes, boolean setListener) {

        btnBola1.setText(lstOpcoes.get(0).getTitulo());
        btnBola1.setTag(lstOpcoes.get(0).getId());
        btnBola2.setText(lstOpcoes.get(1).getTitulo());
        btnBola2.setTag(lstOpcoes.get(1).getId());
        if (setListener) {
            btnBola1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String opcaoId = v.getTag().toString();
                    saveVotacao(opcaoId);
                }
            });
            btnBola2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String opcaoId = v.getTag().toString();
                    saveVotacao(opcaoId);
                }
            });
        }
    }

    private void getMultipleOptions(List<Opcoes> lstOpcoes) {

        for (Opcoes op : lstOpcoes) {
            // Each button spans the full width, with a 5dp bottom margin from dpAsPixels and text
            // sized by textSize.
            Button bt = new Button(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, dpAsPixels());
            bt.setMinHeight(100);
            bt.setLayoutParams(params);
            bt.setTextSize(textSize());
            bt.setText(op.getTitulo());
            bt.setTag(op.getId());
            bt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String opcaoId = v.getTag().toString();
                    saveVotacao(opcaoId);
                    v.setBackgroundResource(R.color.vermelho);
                }
            });
            llSondagem.addView(bt);
        }
    }

    private void saveVotacao(String idOpcao) {
        // The vote is stored through the helper. idRespostaFinal is updated first, so any
        // showResults call below highlights this option.
        sh.createAsync(sondagem.getId(), idOpcao);
        idRespostaFinal = idOpcao;
        // Clearing these listeners stops a second vote through the yes/no buttons.
        btnBola1.setOnClickListener(null);
        btnBola2.setOnClickListener(null);
        //se for para ver resultados, então mostra-os
        if (verResultado == 1) {
            showResults(sondagem.getOpcoes());
        }
        //se for o modo 2, mostra os resultados enquanto a sondagem não acabou
        if (verResultado == 2) {

            // Results show when the end is now or later. An end equal to now, such as the
            // missing-end-date case, counts as open.
            if (!dataFim.before(dataNow)) {
                showResults(sondagem.getOpcoes());
            }
        }
        // The thank-you text is set in every mode, even when the results stay hidden.
        layoutShowVote();
    }

    private void layoutShowVote() {

        observacoes.setText(getResources().getString(R.string.sond_observacoes_obrigado));
    }

    /**
     * Hides the voting area. For yes/no polls it shows percentages under the two buttons,
     * otherwise it appends one row per option to llResultados, then shows the vote total.
     */
    private void showResults(List<Opcoes> lstOpcoes) {

        // Example: 30 and 10 votes give sum 40, shown as 75.00% and 25.00%. When sum is 0 every
        // option is shown as 0.00%.
        Integer sum = sum(lstOpcoes);
        // Resultados sim/não
        if (SondagemHelper.isYesNo(lstOpcoes)) {

            llResultados.setVisibility(View.GONE);
            rrYesNo.setVisibility(View.VISIBLE);
            getYesNoOptions(lstOpcoes, false);
            float p1 = SondagemHelper.votos(lstOpcoes.get(0));
            float p2 = SondagemHelper.votos(lstOpcoes.get(1));
            // r1 is reused for the second option's ratio, so r11 must be taken before it is
            // overwritten.
            float r1 = sum == 0 ? 0f : p1 / (float) sum;
            float r11 = r1 * 100f;
            r1 = sum == 0 ? 0f : p2 / (float) sum;
            float r12 = r1 * 100f;
            // String.format uses the default locale, so the decimal separator follows the device.
            txtBola1.setText(String.format("%.02f", r11) + "%");
            txtBola2.setText(String.format("%.02f", r12) + "%");
        } else {

            llResultados.setVisibility(View.VISIBLE);
            rrYesNo.setVisibility(View.GONE);
            // Mostra opções com percentagens e a escolhida a vermelho
            for (Opcoes op : lstOpcoes) {

                float percentage = sum == 0 ? 0f : (float) SondagemHelper.votos(op) / (float) sum;
                percentage = percentage * 100f;
                LinearLayout ll_resultado = new LinearLayout(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, dpAsPixels());
                ll_resultado.setLayoutParams(params);
                ll_resultado.setBackgroundColor(getResources().getColor(R.color.branco));
                ll_resultado.setOrientation(LinearLayout.HORIZONTAL);
                ll_resultado.setMinimumHeight(100);
                ll_resultado.setGravity(Gravity.CENTER_VERTICAL);

                TextView tv1 = new TextView(context);
                tv1.setTextColor(getResources().getColor(R.color.vermelho));
                tv1.setText(String.format("%.02f", percentage) + " % ");
                tv1.setTextSize(textSize());
                TextView tv2 = new TextView(context);
                tv2.setText(op.getTitulo());
                tv2.setTextSize(textSize());
                // a escolha feita fica a vermelho
                if ((op.getId().equals(idRespostaFinal))) {
                    tv2.setTextColor(getResources().getColor(R.color.vermelho));
                } else {
                    tv2.setTextColor(getResources().getColor(R.color.preto));
                }
                ll_resultado.addView(tv1);
                ll_resultado.addView(tv2);
                llResultados.addView(ll_resultado);
            }
        }

        llSondagem.setVisibility(View.GONE);
        // Shows the same total that the percentages divide by.
        nVotos.setText(sum + " votos");
        nVotos.setVisibility(View.VISIBLE);
    }

    // Text Size
    private float textSize() {
        // The text10 dimension, read in pixels, is the size for all buttons and result text built
        // in code.
        float size = getResources().getDimension(R.dimen.text10);
        return size;
    }

    // DP as pixels
    private Integer dpAsPixels() {
        float corner_dp = 5;
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 5dp to whole pixels, rounding to nearest: at density 1.5, 5 * 1.5 + 0.5 = 8.0,
        // giving 8 px, and at density 2.0, 10.5 truncates to 10 px.
        int corner_pixels = (int) (corner_dp * scale + 0.5f);
        return corner_pixels;
    }

    // Metodo para somar todos os números de votos de uma sondagem
    public Integer sum(List<Opcoes> lstOpcoes) {
        int sum = 0;

        for (Opcoes op : lstOpcoes) {
            if (op.getNumeroVotos() != null) {
                sum += Integer.parseInt(op.getNumeroVotos());
            }
        }
        return sum;
    }
}
