/*
 * Renders one day's broadcast schedule as rows of time and programme title. Styling depends on
 * whether the day is today, yesterday or another day, and on whether each broadcast is current or
 * active. getView inflates or recycles a row, then hands it to getSmartphoneView, or in tablet
 * mode to getTabletView. getTabletView first applies the phone styling and then adds the live
 * marker and line colours. setTextView is where text, typeface, background and colour are set for
 * both text fields, and the day and tablet flags it reads are fixed at construction.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;

public class GrelhaListAdapter extends ArrayAdapter<Emissao> {
    /**
     * Selects the full-size tablet colours, read by setTextView and getTabletView when the list is
     * for today.
     */
    private boolean isTabletFull;
    private boolean isTabletMode;

    private static class ViewHolder {
        View topLine;
        View line;
        View diretoLayout;
        TextView hora, titulo;
        ImageView direto;
    }

    private Context context;
    private Typeface regular;
    private LayoutInflater layoutInflater;
    private boolean isToday, isOntem;
    private int positionSelected, todayPosition;

    public GrelhaListAdapter(Context context, List<Emissao> emissoes, String dia, boolean isTabletFull, boolean tabletMode) {
        super(context, R.layout.grelhadia_row, emissoes);
        this.isTabletFull = isTabletFull;
        this.isTabletMode = tabletMode;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The day label is compared with the fixed values "HOJE" and "ONTEM"; any other label
        // leaves both flags false, so its rows get neither today's nor yesterday's styling.
        isToday = dia.equals("HOJE");
        isOntem = dia.equals("ONTEM");
        positionSelected = -1;
        todayPosition = -1;
        regular = Utils.getFontRegular(context);
    }

    public void notifyDataSetChanged(int positionEmissao) {
        this.positionSelected = positionEmissao;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View rowView = contentView;
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.grelhadia_row, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.hora = (TextView) rowView.findViewById(R.id.gdr_hora);
            viewHolder.titulo = (TextView) rowView.findViewById(R.id.gdr_titulo);
            viewHolder.line = rowView.findViewById(R.id.gdr_line);
            // The live-marker views and top line are looked up only in tablet mode, and only
            // getTabletView uses them; in phone mode these holder fields stay null.
            if (isTabletMode) {
                viewHolder.diretoLayout = rowView.findViewById(R.id.gdr_diretoLayout);
                viewHolder.topLine = rowView.findViewById(R.id.gdr_bottomline);
                viewHolder.direto = (ImageView) rowView.findViewById(R.id.gdr_direto);
            }
            rowView.setTag(viewHolder);
        }
        Emissao emissao = getItem(position);
        // A null item returns the row as inflated or recycled, without binding any data to it.
        if (emissao == null) {
            return rowView;
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        if (isTabletMode) {
            return getTabletView(rowView, holder, emissao, position);
        } else {
            return getSmartphoneView(rowView, holder, emissao, position);
        }
    }

    private View getSmartphoneView(View rowView, ViewHolder viewHolder, Emissao emissao, int position) {
        String hora = emissao.getHora();
        // Only today's list can highlight a current broadcast: its time gets the yellow background
        // while its title keeps the normal black styling.
        if (isToday && emissao.isNow()) {
            todayPosition = position;
            setTextView(viewHolder.hora, hora,
                    false,
                    true//Coloca fundo amarelo caso seja programa atual
            );
            // A broadcast without a programme shows the placeholder title instead of reading a
            // title from a null programme.
            String txt;
            if (emissao.getPrograma() != null)
                txt = emissao.getPrograma().getTitulo();
            else
                txt = "Programa a Definir";
            setTextView(viewHolder.titulo, txt,
                    false,
                    false
            );
        } else {
            // Fonte cinza para emissões de ontem ou que não estão ativas
            setTextView(viewHolder.hora, hora,
                    isOntem || !emissao.isActive(),
                    false
            );
            String txt;
            if (emissao.getPrograma() != null)
                txt = emissao.getPrograma().getTitulo();
            else
                txt = "Programa a Definir";
            setTextView(viewHolder.titulo, txt,
                    isOntem || !emissao.isActive(),
                    false);
        }
        // The separator line is set white on every bind, so recycled rows all come back the same.
        viewHolder.line.setBackgroundResource(R.color.branco);
        return rowView;
    }

    /**
     * Applies the phone styling first. In today's list it then shows the live icon over a yellow
     * strip for the current broadcast, or hides it over a grey drawable. Both branches set both
     * views, so a recycled row loses a stale live marker.
     */
    private View getTabletView(View rowView, final ViewHolder viewHolder, Emissao emissao, final int position) {
        rowView = getSmartphoneView(rowView, viewHolder, emissao, position);
        final boolean isNow = emissao.isNow();
        if (isToday) {
            // In the full tablet layout, today's rows sit on a grey background with a white top
            // line.
            if (isTabletFull) {
                viewHolder.topLine.setBackgroundResource(R.color.branco);
                rowView.setBackgroundResource(R.color.cinza_fundo);
            }
            if (isNow) {
                viewHolder.direto.setVisibility(View.VISIBLE);
                viewHolder.diretoLayout.setBackgroundResource(R.color.amarelo);
            } else {
                viewHolder.direto.setVisibility(View.GONE);
                viewHolder.diretoLayout.setBackgroundResource(R.drawable.cinzacinzaescuro);
            }
        }
        // The first row's top line is set last, so it overrides the white line set above: grey in
        // the full tablet layout for today, white otherwise.
        if (position == 0) {
            if (isTabletFull && isToday) {
                viewHolder.topLine.setBackgroundResource(R.color.cinza_fundo);
            } else {
                viewHolder.topLine.setBackgroundResource(R.color.branco);
            }
        }
        return rowView;
    }

    /**
     * Sets the text and font. It then applies either the current-broadcast highlight with black
     * text, or a background chosen by the today and full-tablet combination with grey or black
     * text per fontCinzento. Every path sets both background and text colour, so a recycled
     * TextView never keeps the previous row's styling.
     */
    private void setTextView(TextView textView, String txt, boolean fontCinzento, boolean amarelo) {
        textView.setText(txt);
        textView.setTypeface(regular);
        if (amarelo) {
            textView.setBackgroundResource(R.color.hora_atual_guiaTV);
            textView.setTextColor(context.getResources().getColor(R.color.preto));
        } else {
            if (isToday && isTabletFull)
                textView.setBackgroundResource(R.drawable.cinza_fundo);
            else
                textView.setBackgroundResource(R.drawable.brancocinza);
            if (fontCinzento) {
                textView.setTextColor(context.getResources().getColorStateList(R.color.cinza_inativo));
            } else {
                textView.setTextColor(context.getResources().getColorStateList(R.color.preto));
            }
        }
    }
}
