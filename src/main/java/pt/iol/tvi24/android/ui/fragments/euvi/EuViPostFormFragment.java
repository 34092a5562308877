/*
 * Uploads the files held by the hosting EuViActivity, together with the form fields passed in as
 * arguments, and shows progress for each file. The upload starts on the first onResume: a single
 * file goes through startServiceOneFile, and several files go one at a time through
 * startServiceMultipleFile. In the multi-file path, each server response leads to startNextFiles,
 * which sends the next position and reuses the first returned id as the update id. Progress
 * callbacks become broadcasts, sent through the activity, that this fragment's own receivers apply
 * to the progress views. Success finishes the activity with RESULT_OK; an empty id or a user
 * cancel unregisters the receivers, cancels the request and goes back.
 */
package pt.iol.tvi24.android.ui.fragments.euvi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.io.File;
import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.listeners.EuViPostListener;
import pt.iol.iolservice2.android.listeners.MultipartProgressListener;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.activities.euvi.EuViActivity;

public class EuViPostFormFragment extends Fragment {


    /**
     * Argument keys; onCreate reads them with literal strings that have the same values, so
     * renaming a key means changing both places.
     */
    private static final String EXTRA_TESTE_NOME = "testeNome";
    private static final String EXTRA_TESTE_LOCALIDADE = "testeLocalidade";
    private static final String EXTRA_TESTE_EMAIL = "testeEmail";
    private static final String EXTRA_TESTE_DESCRICAO = "testeDescriçao";

    private String testeNome;
    private String testeLocalidade;
    private String testeEmail;

    /**
     * PROGRESS_TAG carries the percentage and PROGRESS_TAG_POSITION the file index; UPDATE and
     * UPDATE_MULTIPLE are the broadcast actions for the single-file and multi-file paths.
     */
    private static final String PROGRESS_TAG = "progresstag";
    private static final String PROGRESS_TAG_POSITION = "progress_tag_posicao";
    private static final String UPDATE = "update";
    private static final String UPDATE_MULTIPLE = "update_multiple";

    private File postFile;
    private IOLService2Volley service;
    private String testeDescriçao;

    private ProgressBar progressBar;
    private TextView progressBarPercentagem;
    private TextView progressBarX;

    private LinearLayout layoutOneFile;
    private LinearLayout layoutMuldipleFiles;

    private List<ChosenFile> fileList;

    public boolean isTabletFull;
    public boolean isTabletMode;

    /**
     * These flags let destroyBroadcasts unregister only the receivers that were registered,
     * because Android throws when asked to unregister a receiver that is not registered.
     */
    boolean isRegisteredOne = false;
    boolean isRegisteredMultiple = false;

    /**
     * Stays empty until the first successful response in the multi-file path; after that, every
     * later file is sent with this id.
     */
    private String euViUpdateId = "";

    /**
     * Set on the first onResume so that later resumes, for example after returning from the
     * background, do not start the upload again.
     */
    private boolean uploadIniciado = false;

    /**
     * The file being sent, cancelled when the user cancels.
     */
    private Request<String> upload;

    public static EuViPostFormFragment newInstance(String testeNome, String testeLocalidade, String testeEmail, String testeDescriçao) {
        EuViPostFormFragment myFragment = new EuViPostFormFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TESTE_NOME, testeNome);
        args.putString(EXTRA_TESTE_LOCALIDADE, testeLocalidade);
        args.putString(EXTRA_TESTE_EMAIL, testeEmail);
        args.putString(EXTRA_TESTE_DESCRICAO, testeDescriçao);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        testeNome = getArguments().getString("testeNome");
        testeLocalidade = getArguments().getString("testeLocalidade");
        testeEmail = getArguments().getString("testeEmail");
        testeDescriçao = getArguments().getString("testeDescriçao");
        // The file list comes from the hosting EuViActivity, so the fragment must already be
        // attached to that activity in onCreate; its size chooses the layout and the upload path.
        fileList = ((EuViActivity) getActivity()).getList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;

        if (isTabletMode) {
            if (isAdded()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (isAdded()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        View v = inflater.inflate(R.layout.euvi_fragment_post_form, container, false);
        layoutOneFile = (LinearLayout) v.findViewById(R.id.upload_one_file);
        layoutMuldipleFiles = (LinearLayout) v.findViewById(R.id.upload_several_files);
        // The slots are fetched in reverse: include1 is the fourth-file row and include4 the
        // first-file row.
        View include1 = layoutMuldipleFiles.findViewById(R.id.include_four);
        View include2 = layoutMuldipleFiles.findViewById(R.id.include_three);
        View include3 = layoutMuldipleFiles.findViewById(R.id.include_two);
        View include4 = layoutMuldipleFiles.findViewById(R.id.include_one);

        // With several files, rows past the list size are hidden and the rest are numbered.
        // Example: with 3 files, include_four is hidden, include_three shows 3, include_two shows
        // 2 and include_one shows 1.
        if (fileList.size() > 1) {
            layoutMuldipleFiles.setVisibility(View.VISIBLE);
            if (fileList.size() < 4) {
                include1.setVisibility(View.GONE);
            } else {
                ((TextView) include1.findViewById(R.id.number)).setText("4");
                include1.findViewById(R.id.button_cancelar).setOnClickListener(view -> cancelarEVoltar());;
            }
            if (fileList.size() < 3) {
                include2.setVisibility(View.GONE);
            } else {
                ((TextView) include2.findViewById(R.id.number)).setText("3");
                include2.findViewById(R.id.button_cancelar).setOnClickListener(view -> cancelarEVoltar());;
            }
            if (fileList.size() < 2) {
                include3.setVisibility(View.GONE);

            } else {
                ((TextView) include3.findViewById(R.id.number)).setText("2");
                include3.findViewById(R.id.button_cancelar).setOnClickListener(view -> cancelarEVoltar());;
            }
            ((TextView) include4.findViewById(R.id.number)).setText("1");
            include4.findViewById(R.id.button_cancelar).setOnClickListener(v1 -> cancelarEVoltar());;

        } else {
            // Single-file path: postFile, the progress views and the cancel control used by
            // startServiceOneFile and broadcastReceiverOne are set only here.
            ChosenFile ficheiro = ((EuViActivity) getActivity()).getList().get(0);
            postFile = new File(ficheiro.getOriginalPath());
            layoutOneFile.setVisibility(View.VISIBLE);
            progressBar = (ProgressBar) v.findViewById(R.id.euvi_enviar_progressBar);
            progressBarPercentagem = (TextView) v.findViewById(R.id.euvi_enviar_percentagem);
            progressBarX = (TextView) v.findViewById(R.id.button_cancelar);
            progressBarX.setOnClickListener(view -> cancelarEVoltar());

        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service is fetched before the guard, so it is ready before the first upload uses it.
        service = IOLService2Volley.getInstance(getActivity());
        // Uploading starts on the first resume only.
        if (uploadIniciado) {
            return;
        }
        uploadIniciado = true;
        // The size == 1 test matches the single-file branch of onCreateView, which is the only
        // place postFile is set.
        if (fileList.size() == 1) {
            startServiceOneFile();

        } else {
            startServiceMultipleFile(null, 0);

        }
    }

    /**
     * Receivers are unregistered first so no late progress broadcast reaches the views. The
     * request is then cancelled, and it is still null if no upload has started.
     */
    private void cancelarEVoltar() {
        destroyBroadcasts();
        if (upload != null) upload.cancel();
        getActivity().onBackPressed();
    }

    /**
     * Registers the multi-file receiver and sends the file at posicao; updateId is null for the
     * first file. The response callback passes posicao + 1 to startNextFiles, so the files are
     * uploaded strictly one after another.
     */
    private void startServiceMultipleFile(String updateId, int posicao) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_MULTIPLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getActivity().registerReceiver(broadcastReceiverMultiple, intentFilter, Context.RECEIVER_NOT_EXPORTED); else getActivity().registerReceiver(broadcastReceiverMultiple, intentFilter);
        isRegisteredMultiple = true;
        String url = getResources().getString(R.string.url_upload_files);
        File imgFile = new File(fileList.get(posicao).getOriginalPath());
        upload = service.sendEuViItem(url, testeNome, testeLocalidade, testeEmail, testeDescriçao, imgFile, updateId, new EuViPostListener() {
            @Override
            public void getResponseId(String id) {
                startNextFiles(id, posicao + 1);
            }
        }, new MultipartProgressListener() {
            @Override
            public void transferred(long num, int progresso) {
                Intent intent = new Intent(UPDATE_MULTIPLE);
                Bundle args = new Bundle();
                args.putInt(PROGRESS_TAG, progresso);
                args.putInt(PROGRESS_TAG_POSITION, posicao);
                intent.putExtras(args);
                // Progress can arrive after the fragment is detached, so nothing is broadcast
                // without an activity.
                if (getActivity() != null) getActivity().sendBroadcast(intent);
            }
        });
    }

    /**
     * Maps the broadcast position to a row: 0 goes to include_one and so on up to 3, which goes to
     * include_four. At 100 percent, the row's cancel control turns into a green check and loses
     * its click listener, so a finished file can no longer trigger a cancel.
     */
    private BroadcastReceiver broadcastReceiverMultiple = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int posicao = intent.getExtras().getInt(PROGRESS_TAG_POSITION);
            View include = null;
            switch (posicao) {
                case 0:
                    include = layoutMuldipleFiles.findViewById(R.id.include_one);
                    break;
                case 1:
                    include = layoutMuldipleFiles.findViewById(R.id.include_two);
                    break;
                case 2:
                    include = layoutMuldipleFiles.findViewById(R.id.include_three);
                    ((TextView) include.findViewById(R.id.number)).setText("" + (posicao + 1));
                    break;
                case 3:
                    include = layoutMuldipleFiles.findViewById(R.id.include_four);
                    ((TextView) include.findViewById(R.id.number)).setText("" + (posicao + 1));
                    break;
            }
            ProgressBar barra = (ProgressBar) include.findViewById(R.id.euvi_enviar_progressBar);
            TextView texto = (TextView) include.findViewById(R.id.euvi_enviar_percentagem);
            TextView onClick = (TextView) include.findViewById(R.id.button_cancelar);
            int progress = intent.getExtras().getInt(PROGRESS_TAG);
            barra.setProgress(progress);
            texto.setText(progress + "%");
            if (progress == 100) {
                onClick.setTextColor(getResources().getColor(R.color.euvi_verde));
                onClick.setText(getResources().getString(R.string.check));
                onClick.setOnClickListener(null);
            }
        }
    };


    /**
     * Example with 3 files: the first response id is stored, then file 1 and later file 2 are sent
     * with it; when posicao reaches 3, which equals the list size, the activity finishes. A null
     * or empty id shows a server-error toast and cancels everything.
     */
    private void startNextFiles(String id, int posicao) {
        if (id != null && !id.isEmpty()) {
            if (euViUpdateId.isEmpty()) {
                euViUpdateId = id;
            }
            if (getActivity() != null) {
                if (posicao < fileList.size()) {
                    startServiceMultipleFile(euViUpdateId, posicao);

                } else {
                    finishAndBackToActivity();
                }
            }
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Problemas a aceder ao servidor, por favor tente mais tarde!", Toast.LENGTH_SHORT).show();
                cancelarEVoltar();
            }
        }
    }

    /**
     * Sends postFile with no update id; any non-empty response id counts as success and finishes
     * the activity.
     */
    public void startServiceOneFile() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getActivity().registerReceiver(broadcastReceiverOne, intentFilter, Context.RECEIVER_NOT_EXPORTED); else getActivity().registerReceiver(broadcastReceiverOne, intentFilter);
        isRegisteredOne = true;
        String url = getResources().getString(R.string.url_upload_files);
        upload = service.sendEuViItem(url, testeNome, testeLocalidade, testeEmail, testeDescriçao, postFile, null, new EuViPostListener() {
            @Override
            public void getResponseId(String id) {
                if (id != null && !id.isEmpty()) {
                    finishAndBackToActivity();
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Problemas a aceder ao servidor, por favor tente mais tarde!", Toast.LENGTH_SHORT).show();
                        cancelarEVoltar();
                    }
                }
            }
        }, new MultipartProgressListener() {
            @Override
            public void transferred(long num, int progresso) {
                Intent intent = new Intent(UPDATE);
                Bundle args = new Bundle();
                args.putInt(PROGRESS_TAG, progresso);
                intent.putExtras(args);
                if (getActivity() != null) getActivity().sendBroadcast(intent);
            }
        });

    }

    /**
     * Finishes the whole host activity with RESULT_OK and the euvi_result extra, instead of just
     * popping this fragment.
     */
    private void finishAndBackToActivity() {
        if (getActivity() != null) {
            Intent euviForm = new Intent();
            euviForm.putExtra("euvi_result", true);
            getActivity().setResult(Activity.RESULT_OK, euviForm);
            getActivity().finish();
        }
    }

    /**
     * Updates the single-file progress views. Those fields are set only in the single-file branch
     * of onCreateView, so this receiver is registered only by startServiceOneFile.
     */
    private BroadcastReceiver broadcastReceiverOne = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int progress = intent.getExtras().getInt(PROGRESS_TAG);
            progressBar.setProgress(progress);
            progressBarPercentagem.setText(progress + "%");

            if (progress == 100) {
                progressBarX.setTextColor(getResources().getColor(R.color.euvi_verde));
                progressBarX.setText(getResources().getString(R.string.check));
                progressBarX.setOnClickListener(null);
            }

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans up any receiver still registered; after cancelarEVoltar the flags are already
        // false, so nothing is unregistered twice.
        destroyBroadcasts();
    }

    /**
     * Uses getActivity(), so it must be called while the fragment is still attached.
     */
    public void destroyBroadcasts() {
        if (isRegisteredOne) {
            getActivity().unregisterReceiver(broadcastReceiverOne);
            isRegisteredOne = false;
        }

        if (isRegisteredMultiple) {
            getActivity().unregisterReceiver(broadcastReceiverMultiple);
            isRegisteredMultiple = false;
        }
    }

}
