/*
 * Binds a news item (Noticia) to a compact list row: setViewRowFechada inflates or reuses the row,
 * shows or hides the cover image and video icon, then calls setRowTitles and, on full-size
 * tablets, setRowTVTablet. Rows are reused through a view holder stored in the view's tag and
 * keyed by layout id. In ranked mode (isMaisLidas) the date slot shows whatever the subclass
 * writes in setDatePosition instead of the publication date.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

public abstract class NoticiasAdapter extends ArrayAdapter<Noticia> {

	/**
	 * Mode flags. isTabletFull comes from the tablet_full boolean resource and decides whether
	 * subtitle and view-count fields are looked up and filled.
	 */
	public boolean isMaisLidas, isOpiniao, isTabletFull;

	public LayoutInflater layoutInflater;
	public ImageLoader imageLoader;
	public Typeface cabin, quattrocento;
	public DisplayImageOptions options;

	/**
	 * Kept for callers and subclasses; this class only stores it.
	 */
	public RefreshListener getOldNoticias;

	/**
	 * Caches child views of one inflated row; layoutId records which layout produced them, so a
	 * recycled row is reused only for the same layout.
	 */
	public static class ViewHolderNoticiasAdapter {
		TextView titleTV, dateTV, subTitleTV, tamanhoGaleria, maisLidasVisualizacoesTV;
		int layoutId;
		ImageView capa, iconeVideo;
		Button share;
	}

	public NoticiasAdapter(Context context, ImageLoader imageLoader, List<Noticia> items,
			boolean isMaisLidas, boolean isOpiniao, RefreshListener getOldNoticias) {
		super(context, R.layout.noticiaslist_row, items);

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
		this.isMaisLidas = isMaisLidas;
		this.isOpiniao = isOpiniao;
		this.getOldNoticias = getOldNoticias;
		isTabletFull = context.getResources().getBoolean(R.bool.tablet_full);

		cabin = Utils.getFontRegular(getContext());
		quattrocento = Utils.getFontRegular(getContext());
	}

	public abstract void setDatePosition(int position, TextView dateTV);

	/**
	 * Either mode renders noticiaslist_row without the gallery count.
	 */
	public View getRowNoticiaFechada(ViewGroup parent, View convertView, int position, int layoutId) {
		Noticia noticia = getItem(position);

		View v = null;
		if (isOpiniao) {
			v = setViewRowFechada(convertView, R.layout.noticiaslist_row, position, noticia, false);
		} else {
			v = setViewRowFechada(convertView, R.layout.noticiaslist_row, position, noticia, false);
		}
		return v;
	}

	public View setViewRowFechada(View convertView, int layout_id, int position, Noticia noticia, boolean showTamanhoGaleria) {
		View v = convertView;
		ViewHolderNoticiasAdapter viewHolder;
		// Inflates anew when there is no view to recycle, it has no holder, or its holder came
		// from another layout. Otherwise the cached holder is reused and no findViewById is
		// needed.
		if (v == null || v.getTag() == null || ((ViewHolderNoticiasAdapter) v.getTag()).layoutId != layout_id) {
			v = layoutInflater.inflate(layout_id, null);
			viewHolder = new ViewHolderNoticiasAdapter();
			viewHolder.layoutId = layout_id;
			viewHolder.titleTV = (TextView) v.findViewById(R.id.nlr_title);
			viewHolder.dateTV = (TextView) v.findViewById(R.id.nlr_date);
			viewHolder.capa = (ImageView) v.findViewById(R.id.nlr_capa);
			viewHolder.iconeVideo = (ImageView) v.findViewById(R.id.nlr_iconevideo);
			if (showTamanhoGaleria) {
				viewHolder.tamanhoGaleria = (TextView) v.findViewById(R.id.nlr_tamanhoGaleria);
			}
			if (isTabletFull) {
				viewHolder.subTitleTV = (TextView) v.findViewById(R.id.nlr_subtitle);
				viewHolder.maisLidasVisualizacoesTV = (TextView) v.findViewById(R.id.nlr_ml_visualizacoes);
			}
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderNoticiasAdapter) v.getTag();
		}

		ImageView capa = viewHolder.capa;
		if (capa != null) {
			if (noticia.getPublicacao().getArtigo().containsCapa()) {
				capa.setVisibility(View.VISIBLE);

				// Initialises the shared loader on demand with default configuration before the
				// first display call.
				if (!imageLoader.isInited()) {
					imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
				}
				imageLoader.displayImage(
						IOLService2Volley.getImageUrl(noticia.getPublicacao().getArtigo().getCapa().getCaminho(), Utils.getScreenWidth()),
						capa, options);
			} else {
				capa.setVisibility(View.GONE);
			}
		}

		// The video icon's visibility is only changed in opinion mode; otherwise it keeps what the
		// layout or a recycled row had.
		if (isOpiniao) {
			if (noticia.getPublicacao().getArtigo().containsVideo()) {
				viewHolder.iconeVideo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iconeVideo.setVisibility(View.GONE);
			}
		}

		setRowTitles(viewHolder.titleTV, viewHolder.dateTV, noticia, position, false);
		if (isTabletFull)
			setRowTVTablet(viewHolder.subTitleTV, viewHolder.maisLidasVisualizacoesTV, noticia);
		if (showTamanhoGaleria) {
			viewHolder.tamanhoGaleria.setTypeface(cabin);
			// Requires the article to have at least one gallery, since it reads the size of the
			// first one.
			viewHolder.tamanhoGaleria.setText(String.valueOf(noticia.getPublicacao().getArtigo().getGalerias().get(0).getTamanho()));
		}
		return v;
	}

	public void setRowTitles(TextView titleTV, TextView dateTV, Noticia noticia, int position, boolean forceLongDate) {
		titleTV.setTypeface(quattrocento);
		titleTV.setText(noticia.getPublicacao().getArtigo().getTitulo());

		dateTV.setTypeface(cabin);
		// Ranked lists show the position (via the subclass) in 32sp text unless forceLongDate asks
		// for the formatted date.
		if (isMaisLidas && !forceLongDate) {
			setDatePosition(position, dateTV);
			dateTV.setTextSize(32);
		} else {
			dateTV.setText(TimeUtils.getFormattedDate(noticia.getPublicacao().getArtigo().getLongDate()));
		}
	}

	public void setRowTVTablet(TextView subTitleTV, TextView maisLidasVisualizacoesTV, Noticia noticia) {
		String texto = noticia.getPublicacao().getArtigo().getTexto();
		// Each view is optional; a null view is skipped, and a null value hides its view so
		// recycled rows don't keep stale text.
		if (subTitleTV != null && texto != null) {
			subTitleTV.setVisibility(View.VISIBLE);
			subTitleTV.setText(texto);
			subTitleTV.setTypeface(cabin);
		} else if (subTitleTV != null) {
			subTitleTV.setVisibility(View.GONE);
		}

		String ml_visualizacoes = noticia.getPublicacao().getArtigo().getVisitas();
		if (maisLidasVisualizacoesTV != null && ml_visualizacoes != null) {
			// The count and the resource string are joined with no separator added, e.g. "1500"
			// followed by the resource text.
			maisLidasVisualizacoesTV.setText(String.format("%s%s", ml_visualizacoes, getContext().getString(R.string.visualizacoes)));
			maisLidasVisualizacoesTV.setTypeface(cabin);
			maisLidasVisualizacoesTV.setVisibility(View.VISIBLE);
		} else if (maisLidasVisualizacoesTV != null) {
			maisLidasVisualizacoesTV.setVisibility(View.GONE);
		}
	}
}
