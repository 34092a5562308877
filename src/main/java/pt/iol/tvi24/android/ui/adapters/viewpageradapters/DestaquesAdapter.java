/*
 * Builds one ViewPager page per featured item (Pagina.Destaque): instantiateItem inflates
 * destaques_row, tags the cover container with the item's list position, then fills the cover
 * image, pre-title, title and photo/video icons through the private setters. Cover images go
 * through the shared ImageLoader with placeholder options and no memory or disk caching. The
 * loader is initialised lazily with a default configuration the first time a cover is actually
 * displayed. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged makes the
 * pager drop and rebuild all of its pages.
 */
package pt.iol.tvi24.android.ui.adapters.viewpageradapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;

public class DestaquesAdapter extends PagerAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private boolean isTabletMode;
    private boolean isTabletFull;
    private boolean isSondagem;
    private List<Pagina.Destaque> destaques;
    private LayoutInflater layoutInflater;
    private int preto;
    /**
     * Shared by every cover load: the placeholder drawable is shown while loading, for an empty
     * URI and on failure. Caching is off, so a page that is rebuilt downloads its cover again.
     * RGB_565 stores two bytes per pixel instead of the four of ARGB_8888.
     */
    private DisplayImageOptions options;

    public DestaquesAdapter(Context context, ImageLoader imageLoader, List<Pagina.Destaque> destaques,
                            Boolean isTabletMode, Boolean isTabletFull, Boolean isSondagem) {
        this.context = context;
        this.imageLoader = imageLoader;
        // Obtained once and reused by every instantiateItem call.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The Boolean arguments are unboxed here, so callers must pass non-null values or the
        // constructor throws NullPointerException.
        this.isTabletMode = isTabletMode;
        this.isTabletFull = isTabletFull;
        this.isSondagem = isSondagem;
        this.destaques = destaques;

        preto = context.getResources().getColor(R.color.preto);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(context.getResources().getDrawable(R.drawable.placeholder_drawable))
                .showImageForEmptyUri(context.getResources().getDrawable(R.drawable.placeholder_drawable))
                .showImageOnFail(context.getResources().getDrawable(R.drawable.placeholder_drawable))
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config. RGB_565)
                .build();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page key is the inflated root view itself, so identity comparison is enough.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly at the end
        // of this method.
        View view = layoutInflater.inflate(R.layout.destaques_row, container, false);

        Pagina.Destaque destaque = destaques.get(position);

        RelativeLayout rlCapa = (RelativeLayout) view.findViewById(R.id.rl_dr_capa);
        ImageView ivCapa = (ImageView) view.findViewById(R.id.dr_capa);
        TextView tvFoto = (TextView) view.findViewById(R.id.dr_foto);
        TextView tvVideo = (TextView) view.findViewById(R.id.dr_video);

        tvFoto.setTypeface(Utils.getIconsFont(context));
        tvVideo.setTypeface(Utils.getIconsFont(context));

        // The tag lets code holding the cover container recover the item's position in its source
        // list, which can differ from the pager position.
        rlCapa.setTag(destaque.getListPosition());

        setCapaDestaque(destaque, ivCapa);

        setAnteTituloDestaque(destaque, view);

        setTituloaDestaque(destaque, view, position);
        setBolaFoto_BolaVideo(destaque, tvFoto, tvVideo);


        // The returned view is the key the pager later hands back to isViewFromObject and
        // destroyItem.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return destaques.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces a full rebuild after a data change, so pages never
        // show stale items.
        return POSITION_NONE;
    }


    /**
     * The first page gets a 24sp title and every other page 22sp. bringToFront moves the text view
     * to the end of its parent's children, so it is drawn after, and over, the cover image.
     */
    private void setTextViewTitulo(View view, int resID, String titulo, int position) {
        TextView tv = (TextView) view.findViewById(resID);
        tv.setTypeface(Utils.getFontGoodHeadlinePro(context));
        tv.setText(titulo);
        tv.bringToFront();
        if (position == 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        else
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
    }


    private void setTextViewSubTitulo(View view, int resID, String subtitulo) {
        TextView tv = (TextView) view.findViewById(resID);
        // The view is made visible explicitly in case the layout starts it hidden.
        tv.setVisibility(View.VISIBLE);

        tv.setTypeface(Utils.getFontRegular(context));
        tv.setText(subtitulo);
        tv.bringToFront();
    }

    /**
     * Picks the cover in priority order: the item's own cover, then its article, video or gallery
     * cover. The timeline check runs separately afterwards, and because it targets the same
     * ImageView it replaces any earlier cover. On phones "/600" is appended to the path, so
     * "…/img" becomes "…/img/600"; tablets use the plain path. If nothing has a cover, no load is
     * started and the layout's image stays.
     */
    private void setCapaDestaque(Pagina.Destaque destaque, ImageView ivCapa) {
        if (destaque.containsCapa()) {
            // displayImage needs an initialised loader, so a default configuration is applied on
            // first use.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }

            if (isTabletMode)
                imageLoader.displayImage(destaque.getCapa().getCaminho(), ivCapa, options);
            else
                imageLoader.displayImage(destaque.getCapa().getCaminho() + "/600", ivCapa, options);

        } else if (destaque.containsArtigo()) {
            if (destaque.getArtigo().containsCapa()) {
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                }

                if (isTabletMode)
                    imageLoader.displayImage(destaque.getArtigo().getCapa().getCaminho(), ivCapa, options);
                else
                    imageLoader.displayImage(destaque.getArtigo().getCapa().getCaminho() + "/600", ivCapa, options);
            }
        } else if (destaque.containsVideo()) {
            if (destaque.getVideo().containsCapa()) {
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                }

                imageLoader.displayImage(destaque.getVideo().getCaminhoImagem(), ivCapa, options);
            }
        } else if (destaque.containsGaleria()) {
            if (destaque.getGaleria().containsCapa()) {
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                }
                imageLoader.displayImage(destaque.getGaleria().getCapa().getCaminho(), ivCapa, options);
            }
        }

        if (destaque.containsTimeLine()) {
            if (destaque.getTimeLine().containsCapa()) {
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                }
                imageLoader.displayImage(destaque.getTimeLine().getCapa().getCaminho(), ivCapa, options);
            }
        }
    }

    /**
     * A null or empty pre-title is set to GONE, so it takes no space in the row.
     */
    private void setAnteTituloDestaque(Pagina.Destaque destaque, View view) {
        if (destaque.getAnteTitulo() != null && !destaque.getAnteTitulo().isEmpty()) {
            setTextViewAnteTitulo(view, R.id.dr_antetitulo, destaque.getAnteTitulo());
        } else {
            TextView tv = (TextView) view.findViewById(R.id.dr_antetitulo);
            tv.setVisibility(View.GONE);
        }

    }

    private void setTextViewAnteTitulo(View view, int resID,
                                       String nome_antetitulo) {

        TextView tv = (TextView) view.findViewById(resID);
        tv.setVisibility(View.VISIBLE);

        tv.setText(nome_antetitulo);
        tv.bringToFront();

    }

    /**
     * Uses the item's own title first and falls back to the title of its article, video or
     * gallery. A timeline title, when present, overwrites whichever title was set. If no title is
     * found, dr_titulo keeps its layout text and size.
     */
    private void setTituloaDestaque(Pagina.Destaque destaque, View view, int position) {
        if (destaque.getTitulo() != null) {
            setTextViewTitulo(view, R.id.dr_titulo, destaque.getTitulo(), position);
        } else if (destaque.containsArtigo()) {
            if (destaque.getArtigo().getTitulo() != null) {
                setTextViewTitulo(view, R.id.dr_titulo, destaque.getArtigo().getTitulo(), position);
            }
        } else if (destaque.containsVideo()) {
            if (destaque.getVideo().getTitulo() != null) {
                setTextViewTitulo(view, R.id.dr_titulo, destaque.getVideo().getTitulo(), position);
            }
        } else if (destaque.containsGaleria()) {
            if (destaque.getGaleria().getTitulo() != null) {
                setTextViewTitulo(view, R.id.dr_titulo, destaque.getGaleria().getTitulo(), position);
            }
        }

        if (destaque.containsTimeLine()) {
            if (destaque.getTimeLine().getTitulo() != null) {
                setTextViewTitulo(view, R.id.dr_titulo, destaque.getTimeLine().getTitulo(), position);
            }
        }
    }

    /**
     * Both icons are reset to GONE first, so only an article can make them visible. For example,
     * an article that has a gallery with multimedia and also a video shows both icons. An article
     * with a video but no gallery multimedia shows only the video icon.
     */
    private void setBolaFoto_BolaVideo(Pagina.Destaque destaque, TextView tvFoto, TextView tvVideo) {


        tvFoto.setVisibility(View.GONE);
        tvVideo.setVisibility(View.GONE);
        Artigo a = destaque.getArtigo();


        if (a != null) {
            List<Galeria> galerias = a.getGalerias();
            boolean temFotos = false;
            // Only the first gallery's multimedia list is checked for photos.
            if (a.containsGaleria() && galerias.get(0).getMultimedias() != null) {
                temFotos = true;
            }

            if (temFotos) {
                tvFoto.setVisibility(View.VISIBLE);

                if (a.containsVideo()) {
                    tvVideo.setVisibility(View.VISIBLE);
                }

            } else if (a.containsVideo()) {
                tvVideo.setVisibility(View.VISIBLE);
            }
        }
    }

}
