/*
 * Feeds a ListView of highlight entries that mixes story rows and advert rows under two view
 * types. For a story row, getView reuses or inflates the row layout and caches its views in a
 * ViewHolder. It makes the first row square and the others 16:13, then passes the entry to helpers
 * that load the cover image, set the pre-title and title, and show photo or video badges. Advert
 * rows are inflated anew on every call and get a banner only when the stored "consent" preference
 * is true; otherwise they collapse to zero size. Every method reads the destaques field, which
 * addAllDestaques can swap.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Pagina.Destaque;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders.ViewHolderPub;
import pt.iol.tvi24.android.utils.Utils;

public class DestaquesListAdapter extends ArrayAdapter<Destaque> {

	/**
	 * Must match the number of distinct values getItemViewType returns, here TYPE_ITEM and
	 * TYPE_AD.
	 */
	private static final int MAX_TYPE_CNT = 2;
	private static final int TYPE_ITEM    = 0;
	private static final int TYPE_AD      = 1;

	private Context context;
	private LayoutInflater layoutInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * When true, covers load from their stored path unchanged; when false, a 600 path segment is
	 * appended first.
	 */
	private boolean isTabletMode;
	private boolean isTabletFull;
	private boolean isSondagem;
	private List<Destaque> destaques;
	private int preto;

	public DestaquesListAdapter(Context context, ImageLoader imageLoader, List<Destaque> destaques, Boolean tabletMode, Boolean tabletFull,
	                            Boolean isSondagem) {
		super(context, R.layout.destaques_list_row, destaques);
		this.context = context;
		this.imageLoader = imageLoader;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isTabletMode = tabletMode;
		this.isTabletFull = tabletFull;
		this.isSondagem = isSondagem;
		this.destaques = destaques;
		preto = context.getResources().getColor(R.color.preto);
		// The same placeholder shows while loading, for an empty URI and on failure. Nothing is
		// cached in memory or on disk, and RGB_565 decodes at 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(context.getResources().getDrawable(R.drawable.placeholder_drawable))
		                                           .showImageForEmptyUri(context.getResources().getDrawable(R.drawable.placeholder_drawable))
		                                           .showImageOnFail(context.getResources().getDrawable(R.drawable.placeholder_drawable))
		                                           .cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return destaques.size();
	}

	/**
	 * Replaces only the list this class reads in getCount, getItemViewType and getView. The list
	 * given to the ArrayAdapter constructor is left as it was.
	 */
	public void addAllDestaques(List<Destaque> destaques) {
		this.destaques = destaques;
	}

	@Override
	public int getItemViewType(int position) {
		// The entry itself decides whether its row is an advert, so adverts sit wherever the list
		// places them.
		if(destaques.get(position).isAd()) {
			return TYPE_AD;
		}
		return TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Read again on every getView call, so a change to the stored "consent" value affects the
		// next rows bound. A missing preferences object counts as no consent.
		boolean consent = false;
		SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(getContext());
		if(mySharedPreferences != null) {
			consent = mySharedPreferences.getBoolean("consent", false);
		}

		ViewHolder holder;

		Destaque destaque = destaques.get(position);

		// Because getViewTypeCount returns 2, the ListView keeps separate recycle pools, so a
		// convertView reaching this branch was inflated here and carries a ViewHolder tag.
		if(getItemViewType(position) == TYPE_ITEM) {
			holder = new ViewHolder();
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.destaques_list_row, parent, false);
				holder.item = convertView.findViewById(R.id.rl_dr_capa);
				holder.capa = convertView.findViewById(R.id.dr_capa);
				holder.bolaFoto = convertView.findViewById(R.id.dr_foto);
				holder.bolaVideo = convertView.findViewById(R.id.dr_video);
				holder.bolaFoto.setTypeface(Utils.getIconsFont(context));
				holder.bolaVideo.setTypeface(Utils.getIconsFont(context));

				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			// Tags the container with the entry's own list position, which can differ from the
			// adapter position when adverts are interleaved.
			holder.item.setTag(destaque.getListPosition());

			ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.item.getLayoutParams();
			// The first row is drawn as a square (16:16), and every later row is 16 wide by 13
			// high; with its 24sp title the first row stands out as the lead.
			if(position == 0) {
				layoutParams.dimensionRatio = "H,16:16";
				holder.item.setLayoutParams(layoutParams);

			} else {
				layoutParams.dimensionRatio = "H,16:13";
				holder.item.setLayoutParams(layoutParams);
			}

			// Each helper resets what it sets, since a recycled row still shows the previous
			// entry's image, text and badges.
			setCapaDestaque(destaque, holder.capa, position);
			setAnteTituloDestaque(destaque, convertView, position);
			setTituloaDestaque(destaque, convertView, position);
			setBolaFoto_BolaVideo(destaque, holder.bolaFoto, holder.bolaVideo);

		} else {
			ViewHolderPub holderPub = new ViewHolderPub();
			// The convertView passed in is ignored, so each advert row is a new view with its own
			// banner.
			convertView = layoutInflater.inflate(R.layout.publicity, parent, false);

			holderPub.viewPub = convertView.findViewById(R.id.pub_viewPubLayout);
			if(consent) {
				// The boolean passed is true only for position 1, so that banner request differs
				// from the others.
				holderPub.viewPub.addView(Publicity.getBannerMREQ(getContext(), "hp", "listagem", position == 1 ? true : false, ""));
				convertView.setTag(holderPub);
			} else {
				// With no consent, the row and its inner ad views are given 0x0 size and hidden,
				// so the advert slot takes no space in the list.
				convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
				convertView.findViewById(R.id.publicity_ad).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
				holderPub.viewPub.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
				convertView.setVisibility(View.GONE);
			}
			holderPub = (ViewHolderPub) convertView.getTag();

		}

		return convertView;
	}

	/**
	 * Titles use the headline font at 24sp on the first row and 22sp elsewhere; bringToFront keeps
	 * the text above the cover image.
	 */
	private void setTextViewTituloList(View convertView, int resourceTextView, String text, int position) {
		TextView textView = convertView.findViewById(resourceTextView);
		textView.setTypeface(Utils.getFontGoodHeadlinePro(context));
		textView.setText(text);
		textView.bringToFront();

		if(position == 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);//in sp
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		}

	}

	private void setTextViewSubTitulo(View convertView, int resourceTextView, String text) {
		TextView textView = convertView.findViewById(resourceTextView);
		// Set visible explicitly because a recycled row may have had this view hidden by
		// setAnteTituloDestaque.
		textView.setVisibility(View.VISIBLE);
		textView.setTypeface(Utils.getFontRegular(context));
		textView.setText(text);
		textView.bringToFront();
	}

	private void setTextViewAnteTitulo(View convertView, int resourceTextView, String text) {
		TextView textView = convertView.findViewById(resourceTextView);
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
		textView.bringToFront();
	}

	private void setCapaDestaque(Destaque destaque, ImageView capa, int position) {

		// Cancels any pending load still aimed at this recycled ImageView, then clears it so the
		// old picture does not flash before the new one arrives.
		if(imageLoader.isInited()) {
			imageLoader.cancelDisplayTask(capa);
		}
		capa.setImageDrawable(null);

		// The entry's own cover comes first, then the article, video or gallery cover, in that
		// order, and only the first matching branch runs. An article, video or gallery without a
		// cover leaves the image empty.
		if(destaque.containsCapa()) {
			if(!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}

			if(isTabletMode) {
				imageLoader.displayImage(destaque.getCapa().getCaminho(), capa, options);
			} else {
				String urlCap = destaque.getCapa().getCaminho();
				// The 600 segment is added without doubling the slash: "a/b/" becomes "a/b/600"
				// and "a/b" becomes "a/b/600". Adding the int 600 to a String appends the text
				// "600".
				if("/".equals(urlCap.substring(urlCap.length() - 1))){
					imageLoader.displayImage(urlCap + 600, capa, options);
				}else{
					imageLoader.displayImage(urlCap + "/600", capa, options);
				}
			}

		} else if(destaque.containsArtigo()) {
			if(destaque.getArtigo().containsCapa()) {
				if(!imageLoader.isInited()) {
					imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				}
				if(isTabletMode) {
					imageLoader.displayImage(destaque.getArtigo().getCapa().getCaminho(), capa, options);
				} else {
					String urlCap = destaque.getArtigo().getCapa().getCaminho();
					if("/".equals(urlCap.substring(urlCap.length() - 1))){
						imageLoader.displayImage(urlCap + 600, capa, options);
					}else{
						imageLoader.displayImage(urlCap + "/600", capa, options);
					}

				}
			}

		} else if(destaque.containsVideo()) {
			if(destaque.getVideo().containsCapa()) {
				if(!imageLoader.isInited()) {
					imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				}
				// Video and gallery covers load from their path as is, in both tablet and phone
				// mode.
				imageLoader.displayImage(destaque.getVideo().getCaminhoImagem(), capa, options);
			}

		} else if(destaque.containsGaleria()) {
			if(destaque.getGaleria().containsCapa()) {
				if(!imageLoader.isInited()) {
					imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				}
				imageLoader.displayImage(destaque.getGaleria().getCapa().getCaminho(), capa, options);
			}
		}

		// Checked outside the chain above, so a timeline cover replaces any image the earlier
		// branches requested.
		if(destaque.containsTimeLine()) {
			if(destaque.getTimeLine().containsCapa()) {
				if(!imageLoader.isInited()) {
					imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				}
				imageLoader.displayImage(destaque.getTimeLine().getCapa().getCaminho(), capa, options);
			}

		}
	}

	private void setAnteTituloDestaque(Destaque destaque, View convertView, int position) {
		if(destaque.getAnteTitulo() != null && !destaque.getAnteTitulo().isEmpty()) {
			setTextViewAnteTitulo(convertView, R.id.dr_antetitulo, destaque.getAnteTitulo());
		} else {
			((TextView) convertView.findViewById(R.id.dr_antetitulo)).setVisibility(View.GONE);
		}
	}

	private void setTituloaDestaque(Destaque destaque, View convertView, int position) {
		((TextView) convertView.findViewById(R.id.dr_titulo)).setText(null);
		// The entry's own title wins; otherwise the article, video or gallery title is used, in
		// that order.
		if(destaque.getTitulo() != null) {
			setTextViewTituloList(convertView, R.id.dr_titulo, destaque.getTitulo(), position);
		} else if(destaque.containsArtigo()) {
			if(destaque.getArtigo().getTitulo() != null) {
				setTextViewTituloList(convertView, R.id.dr_titulo, destaque.getArtigo().getTitulo(), position);
			}
		} else if(destaque.containsVideo()) {
			if(destaque.getVideo().getTitulo() != null) {
				setTextViewTituloList(convertView, R.id.dr_titulo, destaque.getVideo().getTitulo(), position);
			}
		} else if(destaque.containsGaleria()) {
			if(destaque.getGaleria().getTitulo() != null) {
				setTextViewTituloList(convertView, R.id.dr_titulo, destaque.getGaleria().getTitulo(), position);
			}
		}
		// As with the cover, a timeline title is applied after the chain and overrides any title
		// set above.
		if(destaque.containsTimeLine()) {
			if(destaque.getTimeLine().getTitulo() != null) {
				setTextViewTituloList(convertView, R.id.dr_titulo, destaque.getTimeLine().getTitulo(), position);
			}
		}
	}

	private void setBolaFoto_BolaVideo(Destaque destaque, TextView textViewFoto, TextView textViewVideo) {
		// Both badges start hidden, and only an entry with an article can show either of them.
		textViewFoto.setVisibility(View.GONE);
		textViewVideo.setVisibility(View.GONE);

		Artigo artigo = destaque.getArtigo();
		if(artigo != null) {
			List<Galeria> galerias = artigo.getGalerias();
			// Only the first gallery is checked: the photo badge needs its multimedia list to be
			// non-null.
			boolean artigoComGaleriasComImgs = artigo.containsGaleria() && galerias.get(0).getMultimedias() != null;

			if(artigoComGaleriasComImgs) {
				textViewFoto.setVisibility(View.VISIBLE);

				// An article with galleries and a video shows both badges; with no gallery images
				// it shows the video badge alone.
				if(artigo.containsVideo()) {
					textViewVideo.setVisibility(View.VISIBLE);
				}
			} else if(artigo.containsVideo()) {
				textViewVideo.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return MAX_TYPE_CNT;
	}

	private static class ViewHolder {

		RelativeLayout item;
		ImageView capa;
		TextView bolaFoto;
		TextView bolaVideo;
	}
}
