/*
 * Feeds a list with dossier entries, choosing one of six row kinds per entry and filling each row
 * with a 1-based position number, a selection marker and a cover image fetched through the shared
 * ImageLoader. getView asks getItemViewType for the kind and hands off to one of the getView*
 * builders. Each builder inflates its layout only when no recycled view is given, keeps the child
 * views in a ViewHolder tag, then binds the row. The highlighted row is curSelected, set through
 * notifyDataSetChanged(int), and every row bind also calls refreshListener.refresh(). The cover
 * row ignores its entry and shows the title and capa strings given to the constructor.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Dossier;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.ui.fragments.dossiers.helpers.DossiersViewTypeSelector;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.RoundedImageViewUtils;
import pt.iol.tvi24.android.utils.Utils;

public class DossiersListAdapter extends BaseAdapter {

	private List<Dossier> dossier;
	private Context context;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	/**
	 * Starts at the int default 0, so the first row is highlighted until notifyDataSetChanged(int)
	 * sets another position.
	 */
	private int curSelected;
	private RefreshListener refreshListener;
	private Typeface tpMonserratRegular;
	private Typeface icon;
	/**
	 * Width passed with each image path to IOLService2Volley.getImageUrl for the cover rows; the
	 * opinion row passes 40 instead.
	 */
	private final int imageWidth = 80;
	/**
	 * Used only by getViewCapa: capa is the image path and title the text for the cover row.
	 */
	private String capa;
	private String title;
	private DisplayImageOptions options;

	public DossiersListAdapter(Context context, List<Dossier> dossier,
			ImageLoader imageLoader, String title, String capa,
			RefreshListener refreshListener) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dossier = dossier;
		this.refreshListener = refreshListener;
		this.title = title;
		this.capa = capa;
		tpMonserratRegular = Utils.getFontRegular(context);
		icon = Utils.getIconsFont(context);
		this.imageLoader = imageLoader;
		// Shows the bg_cinza colour while loading, for a null URI and on failure, so a row with no
		// image still gets a grey block. Bitmaps are cached in memory and on disc and decoded as
		// RGB_565.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.bg_cinza)
				.showImageForEmptyUri(R.color.bg_cinza)
				.showImageOnFail(R.color.bg_cinza).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Each builder compares its position with curSelected, so a position outside the list leaves
	 * no row marked. The base notifyDataSetChanged then makes the list rebind its visible rows.
	 */
	public void notifyDataSetChanged(int selected) {
		this.curSelected = selected;
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(final int position) {
		// A null entry yields type 0, which getView sends to getViewArtigo, the only builder that
		// checks the entry for null. A position out of range throws from List.get.
		final Dossier dossie = getItem(position);
		if (dossie == null)
			return 0;
		// The checks run in order and the first match wins, so a cover entry is type 5 whatever
		// its timeline item holds, and an item matching several selectors takes the earliest one.
		if (dossie.isCapa()) {
			return 5;
		} else if (DossiersViewTypeSelector.isGaleria(dossie.getTimelineItem())) {
			// Tested first, as DossiersAdapter does, so an article that holds a gallery gets the
			// gallery row of the gallery page it opens.
			return 4;
		} else if (DossiersViewTypeSelector.isArtigoSimples(dossie
				.getTimelineItem())) {
			return 1;
		} else if (DossiersViewTypeSelector.isArtigoComVideoOuVideo(dossie
				.getTimelineItem())) {
			return 2;
		} else if (DossiersViewTypeSelector.isArtigoOpiniao(dossie
				.getTimelineItem())) {
			return 3;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// The list requires every getItemViewType result to lie in 0..count-1; types run 0 to 5,
		// hence 6.
		return 6;
	}

	public int getCount() {
		// The constructor stores the caller's list itself, so later changes to it show here once
		// the adapter is notified.
		return dossier.size();
	}

	public Dossier getItem(int position) {
		return dossier.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The list recycles views per view type, so each builder only receives a convertView it
		// inflated itself and the ViewHolder tag matches its layout. Types 0, 1 and 5 inflate the
		// same layout but keep separate recycle pools.
		final int type = getItemViewType(position);
		if (type == 0) {
			// An item no selector takes opens the article page (DossiersAdapter's fallback).
			return getViewArtigo(position, convertView, parent);
		}
		if (type == 1) {
			return getViewArtigo(position, convertView, parent);
		} else if (type == 2) {
			return getViewVideo(position, convertView, parent);
		} else if (type == 3) {
			return getViewOpiniao(position, convertView, parent);
		} else if (type == 4) {
			return getViewGaleria(position, convertView, parent);
		} else if (type == 5) {
			return getViewCapa(position, convertView, parent);
		}
		return convertView;

	}

	private View getViewArtigo(int position, View convertView, ViewGroup parent) {
		final Dossier dossie = getItem(position);
		ViewHolder holder;
		// Views and typefaces are looked up once per inflated row; a recycled row skips this
		// block.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.dossier_preview_artigo_simples, parent, false);
			holder = new ViewHolder();
			holder.capa = (ImageView) convertView
					.findViewById(R.id.dp_capa);
			holder.posicao = (TextView) convertView
					.findViewById(R.id.dp_posicao);
			holder.posicao.setTypeface(Utils.getFontSlabBold(context));
			holder.texto = (TextView) convertView
					.findViewById(R.id.dp_argtext);
			holder.texto.setTypeface(Utils.getFontSlabBold(context));
			holder.viewSelected = convertView
					.findViewById(R.id.dp_viewselected);
			convertView.setTag(holder);
		}
		// Read back from the tag for both fresh and recycled views, so the rest of the method
		// works the same in either case.
		holder = (ViewHolder) convertView.getTag();

		// The GONE branch is needed because a recycled row may have been the selected one and
		// would otherwise keep its marker.
		if (position == curSelected)
			holder.viewSelected.setVisibility(View.VISIBLE);
		else
			holder.viewSelected.setVisibility(View.GONE);
		// Called on every bind, so it runs once for each row drawn or scrolled into view.
		refreshListener.refresh();
		// Position is zero-based; position 0 shows "1".
		holder.posicao.setText("" + (position + 1));
		// Title comes from the timeline item, else from its article, else the empty string; the
		// empty text clears whatever a recycled row showed. A non-null entry is assumed to have a
		// timeline item.
		if (dossie != null && dossie.getTimelineItem().getTitulo() != null) {
			holder.texto.setText(dossie.getTimelineItem().getTitulo());
		} else if (dossie != null && dossie.getTimelineItem().getArtigo() != null
				&& dossie.getTimelineItem().getArtigo().getTitulo() != null) {
			holder.texto
					.setText(dossie.getTimelineItem().getArtigo().getTitulo());
		} else {
			holder.texto.setText("");
		}

		// Initialises the loader with default settings if the caller has not; each builder repeats
		// this, so whichever row binds first does it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// Cover comes from the timeline item, else the article's cover; a null URI shows the grey
		// placeholder and also replaces an image left on a recycled row.
		if (dossie != null && dossie.getTimelineItem().getCapa() != null
				&& dossie.getTimelineItem().getCapa().getCaminho() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getCapa().getCaminho(), imageWidth),
					holder.capa, options);
		} else if (dossie != null && dossie.getTimelineItem().getArtigo() != null
				&& dossie.getTimelineItem().getArtigo().getCapa() != null
				&& dossie.getTimelineItem().getArtigo().getCapa().getCaminho() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getArtigo().getCapa().getCaminho(),
					imageWidth), holder.capa, options);
		} else {
			imageLoader.displayImage(null, holder.capa, options);
		}
		return convertView;
	}

	private View getViewVideo(int position, View convertView, ViewGroup parent) {
		final Dossier dossie = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.dossier_preview_artigo_video, parent, false);
			holder = new ViewHolder();
			holder.capa = (ImageView) convertView
					.findViewById(R.id.dp_capa);
			holder.posicao = (TextView) convertView
					.findViewById(R.id.dp_posicao);
			holder.posicao.setTypeface(Utils.getFontSlabBold(context));
			holder.viewSelected = convertView
					.findViewById(R.id.dp_viewselected);
			holder.iconVideo = (TextViewIcon) convertView
					.findViewById(R.id.dp_iconvideo);

			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		if (position == curSelected)
			holder.viewSelected.setVisibility(View.VISIBLE);
		else
			holder.viewSelected.setVisibility(View.GONE);
		refreshListener.refresh();
		holder.posicao.setText("" + (position + 1));
		// Background alpha 210 of 255 is set on each bind, not only at inflation.
		holder.iconVideo.getBackground().setAlpha(210);
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}

		// Four image sources are tried in order: timeline cover, article cover, cover of the
		// article's first multimedia, then the timeline multimedia's image path. The entry is not
		// null-checked, since null entries are routed to getViewArtigo.
		if (dossie.getTimelineItem().getCapa() != null
				&& dossie.getTimelineItem().getCapa().getCaminho() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getCapa().getCaminho(), imageWidth),
					holder.capa, options);
		} else if (dossie.getTimelineItem().getArtigo() != null
				&& dossie.getTimelineItem().getArtigo().getCapa() != null
				&& dossie.getTimelineItem().getArtigo().getCapa().getCaminho() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getArtigo().getCapa().getCaminho(),
					imageWidth), holder.capa, options);
		} else if (dossie.getTimelineItem().getArtigo() != null
				&& dossie.getTimelineItem().getArtigo().getMultimedias() != null
				&& !dossie.getTimelineItem().getArtigo().getMultimedias().isEmpty()
				&& dossie.getTimelineItem().getArtigo()
						.getMultimedias().get(0).getCapa() != null
				&& dossie.getTimelineItem().getArtigo()
						.getMultimedias().get(0).getCapa().getCaminho() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(
					dossie.getTimelineItem().getArtigo()
							.getMultimedias().get(0).getCapa().getCaminho(),
					imageWidth), holder.capa, options);
		} else if (dossie.getTimelineItem().getMultimedia() != null
				&& dossie.getTimelineItem().getMultimedia().getCaminhoImagem() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getMultimedia().getCaminhoImagem(),
					imageWidth), holder.capa, options);
		} else {
			imageLoader.displayImage(null, holder.capa, options);
		}
		return convertView;
	}

	private View getViewOpiniao(int position, View convertView, ViewGroup parent) {
		final Dossier dossie = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.dossier_preview_artigo_opiniao, parent, false);
			holder = new ViewHolder();
			holder.posicao = (TextView) convertView
					.findViewById(R.id.dp_posicao);
			holder.viewSelected = convertView
					.findViewById(R.id.dp_viewselected);
			// This layout has no capa or texto views; the personality photo goes into the rounded
			// view instead.
			holder.rndImg = RoundedImageViewUtils.setupRoundedImageView(
					convertView, R.id.dp_opinador);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		if (position == curSelected)
			holder.viewSelected.setVisibility(View.VISIBLE);
		else
			holder.viewSelected.setVisibility(View.GONE);
		refreshListener.refresh();
		holder.posicao.setText("" + (position + 1));

		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
		}
		if (dossie.getTimelineItem().getPersonalidade() != null
				&& dossie.getTimelineItem().getPersonalidade().getFoto() != null
				&& dossie.getTimelineItem().getPersonalidade().getFoto()
						.getCaminho() != null) {
			// Passes 40 as the width for the personality photo instead of imageWidth.
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getPersonalidade().getFoto()
					.getCaminho(), 40), holder.rndImg, options);
		} else {
			imageLoader.displayImage(null, holder.rndImg, options);
		}
		return convertView;
	}

	private View getViewGaleria(int position, View convertView, ViewGroup parent) {
		final Dossier dossie = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.dossier_preview_artigo_galeria, parent, false);
			holder = new ViewHolder();
			holder.capa = (ImageView) convertView
					.findViewById(R.id.dp_capa);
			holder.posicao = (TextView) convertView
					.findViewById(R.id.dp_posicao);
			holder.posicao.setTypeface(Utils.getFontSlabBold(context));
			holder.numfotos = (TextView) convertView
					.findViewById(R.id.dp_numerogalerias);
			holder.viewSelected = convertView
					.findViewById(R.id.dp_viewselected);
			holder.iconGaleria = (TextViewIcon) convertView
					.findViewById(R.id.dp_icongaleria);

			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		if (position == curSelected)
			holder.viewSelected.setVisibility(View.VISIBLE);
		else
			holder.viewSelected.setVisibility(View.GONE);
		refreshListener.refresh();
		holder.posicao.setText("" + (position + 1));
		holder.iconGaleria.getBackground().setAlpha(210);
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		if (dossie.getTimelineItem().getCapa() != null
				&& dossie.getTimelineItem().getCapa().getCaminho() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getCapa().getCaminho(), imageWidth),
					holder.capa, options);
		} else if (dossie.getTimelineItem().getArtigo() != null
				&& dossie.getTimelineItem().getArtigo().getCapa() != null
				&& dossie.getTimelineItem().getArtigo().getCapa().getCaminho() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getArtigo().getCapa().getCaminho(),
					imageWidth), holder.capa, options);
		} else if (dossie.getTimelineItem().getGaleria() != null
				&& dossie.getTimelineItem().getGaleria().getCapa() != null
				&& dossie.getTimelineItem().getGaleria().getCapa().getCaminho() != null) {
			imageLoader.displayImage(IOLService2Volley.getImageUrl(dossie
					.getTimelineItem().getGaleria().getCapa().getCaminho(),
					imageWidth), holder.capa, options);
		} else {
			imageLoader.displayImage(null, holder.capa, options);
		}
		// Count comes from the timeline item's gallery, else from the article's first gallery;
		// with no timeline gallery the article and a non-empty gallery list are required. Example:
		// timeline gallery null, article galleries [g] with getTamanho() 12, text "12".
		holder.numfotos.setText("" + (dossie.getTimelineItem().getGaleria() != null ? dossie.getTimelineItem().getGaleria() : dossie.getTimelineItem().getArtigo().getGalerias().get(0)).getTamanho());
		return convertView;
	}

	/**
	 * Reuses the simple-article layout but ignores the entry at this position, showing only the
	 * constructor's title and capa.
	 */
	private View getViewCapa(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.dossier_preview_artigo_simples, parent, false);
			holder = new ViewHolder();
			holder.capa = (ImageView) convertView
					.findViewById(R.id.dp_capa);
			holder.posicao = (TextView) convertView
					.findViewById(R.id.dp_posicao);
			holder.posicao.setTypeface(Utils.getFontSlabBold(context));
			holder.texto = (TextView) convertView
					.findViewById(R.id.dp_argtext);
			holder.texto.setTypeface(Utils.getFontSlabBold(context));
			holder.viewSelected = convertView
					.findViewById(R.id.dp_viewselected);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		if (position == curSelected)
			holder.viewSelected.setVisibility(View.VISIBLE);
		else
			holder.viewSelected.setVisibility(View.GONE);
		refreshListener.refresh();
		holder.posicao.setText("" + (position + 1));
		holder.texto.setText(title);

		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// Every cover row shows the same image, built from the capa path and imageWidth.
		imageLoader.displayImage(
				IOLService2Volley.getImageUrl(capa, imageWidth), holder.capa,
				options);
		return convertView;
	}

	/**
	 * One holder serves all five layouts; each builder fills only the fields its layout has and
	 * leaves the others null.
	 */
	private static class ViewHolder {
		ImageView capa;
		TextView posicao;
		TextView numfotos;
		TextView texto;
		TextViewIcon iconVideo;
		TextViewIcon iconGaleria;
		RoundedImageView rndImg;
		View viewSelected;
	}

}
