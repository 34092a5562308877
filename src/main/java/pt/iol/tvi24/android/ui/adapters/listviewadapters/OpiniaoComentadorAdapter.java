/*
 * Shows a commentator's publications as a list mixing three kinds of row: articles, videos and
 * advertising banners. getItemViewType sorts each Noticia by its publication type title, and
 * getView dispatches to one builder per type. Articles and videos share the opiniaocomentador_row
 * layout but show different parts of it. notifyDataSetChanged records the index of the first ad
 * row so that the banner request for that row can be flagged as the first. Every builder calls the
 * RefreshListener when it binds the last index, so the caller can append more items.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

public class OpiniaoComentadorAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Noticia> noticias;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Typeface bold;
    private Typeface regular;
    private Typeface icon;
    private int imageWidth;
    /**
     * Index of the first type-1 row, recomputed by notifyDataSetChanged. It is 0 until then and
     * keeps its previous value when the list has no ad row.
     */
    private int firstAdIndex;
    private RefreshListener refreshListener;

    /**
     * Replaces only the list reference. notifyDataSetChanged must still be called so that the list
     * view and firstAdIndex follow the new data.
     */
    public void setNoticias(List<Noticia> noticias) {
        this.noticias = noticias;
    }

    public OpiniaoComentadorAdapter(Context context, List<Noticia> noticias, ImageLoader imageLoader, RefreshListener refreshListener) {
        this.context=context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.noticias = noticias;
        this.refreshListener = refreshListener;
        bold=Utils.getFontGoodHeadlinePro(context);
        this.regular = Utils.getFontRegular(context);
        this.icon=Utils.getIconsFont(context);
        this.imageLoader=imageLoader;
        // Covers are requested at the full screen width in pixels.
        imageWidth = Utils.getScreenWidth();

        options = new DisplayImageOptions.Builder().showStubImage(R.color.bg_cinza) // resource or drawable
                .showImageForEmptyUri(R.color.bg_cinza) // resource or drawable
                .showImageOnFail(R.color.bg_cinza) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Scans linearly from the top and stops at the first ad. With types [0, 2, 1, 1],
        // firstAdIndex becomes 2.
        for (int i = 0; i < getCount(); i++) {
            if (getItemViewType(i) == 1) {
                firstAdIndex = i;
                break;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns, which is 2. ListView keeps a
        // separate recycle pool for each type.
        return 3;
    }

    @Override
    public int getItemViewType(int i) {
        // Null entries and entries without a publication count as ads. So does any type title
        // other than "Artigo" or "MultimediaVideo".
        if (getItem(i) == null)
            return 1;
        if(getItem(i).getPublicacao()==null)
            return 1;

        if(getItem(i).getPublicacao().getTipo().getTitulo().equals("Artigo"))
            return 0;
        else if(getItem(i).getPublicacao().getTipo().getTitulo().equals("MultimediaVideo"))
            return 2;
        return 1;
    }

    @Override
    public int getCount() {
        return noticias.size();
    }

    @Override
    public Noticia getItem(int i) {
        return noticias.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        int type = getItemViewType(i);
        if (type == 0) {
            return getViewArtigo(i, convertView, parent);
        } else if(type == 1){
            return getViewPublicidade(i, convertView, parent);
        } else if(type == 2){
            return getViewMultimedia(i, convertView, parent);

        }
        // Not reached for the types getItemViewType returns.
        return convertView;
    }

    // Always inflates a fresh ad row; recycled views are not reused for banners
    private View getViewPublicidade(int i, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.publicity, parent, false);
        // Banners appear only when the stored "consent" flag is true. Missing preferences or a
        // missing key both count as no consent.
        SharedPreferences sharedPreferences= Utils.getMySharedPreferences(context);
        boolean consent=false;
        if(sharedPreferences!=null) {
            consent = sharedPreferences.getBoolean("consent", false);
        }
        if(consent) {
            ViewHolderPub holder = new ViewHolderPub();
            holder.viewPub = (LinearLayout) row.findViewById(R.id.pub_viewPubLayout);
            // The fourth argument is true only for the row at firstAdIndex, marking that banner
            // request as the first ad in the list.
            holder.viewPub.addView(Publicity.getBannerMREQ(context, "opiniao", "listagem", i == firstAdIndex, ""));
        } else {
            // Without consent the row stays in the list but is collapsed to 0×0. A ListView child
            // needs AbsListView.LayoutParams, which is why that type is used.
            ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(0, 0);
            row.setLayoutParams(layoutParams);
        }
        // An ad as the last row asks for more too.
        if (i == noticias.size() - 1)
            refreshListener.refresh();

        return row;
    }

    private View getViewArtigo(int i, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        Noticia n = getItem(i);

        if (row == null) {
            row = layoutInflater.inflate(R.layout.opiniaocomentador_row, parent,
                    false);
            holder = new ViewHolder();

            holder.capa = (ImageView) row.findViewById(R.id.ocrow_llcapa);
            holder.videoDuration=(LinearLayout) row.findViewById(R.id.ocrow_videoDuration);
            holder.title = (TextView) row.findViewById(R.id.ocrow_titulo);

            holder.data = (TextView) row.findViewById(R.id.ocrow_data);
            holder.rlVideo = (RelativeLayout) row.findViewById(R.id.ocrow_llRodape);
            holder.numVideos=(TextView) row.findViewById(R.id.ocrow_video);

            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();

            // Both are reset first because a recycled article row may have shown the video footer
            // for an earlier item.
            holder.rlVideo.setVisibility(View.GONE);
            holder.videoDuration.setVisibility(View.GONE);

        // Articles that contain videos show the footer with a count text built by
        // Utils.getNumeroVideos.
        if (n.getPublicacao().getArtigo().containsVideo()) {
            holder.rlVideo.setVisibility(View.VISIBLE);
            holder.numVideos.setText(Utils.getNumeroVideos(context,n.getPublicacao().getArtigo().getMultimediaVideoCount(),true));
            holder.numVideos.setTypeface(regular);
        }

        if (n.getPublicacao().getArtigo().containsCapa()) {
            if (n.getPublicacao().getArtigo().getCapa().getCaminho() != null){
                try{
                    // If a NullPointerException occurs while building the URL, a null URI is
                    // passed instead, which the loader shows as the grey empty-URI image.
                    imageLoader.displayImage(
                            IOLService2Volley.getImageUrl(n.getPublicacao().getArtigo().getCapa().getCaminho(), imageWidth),
                            holder.capa, options);
                } catch(NullPointerException e) {
                    imageLoader.displayImage(null, holder.capa, options);
                }
            }
            else
                imageLoader.displayImage("drawable://" + R.drawable.placeholder_cover, holder.capa, options);

        }

        holder.title.setTypeface(bold);
        holder.title.setText(n.getPublicacao().getArtigo().getTitulo());

        holder.data.setTypeface(regular);
        holder.data.setText(TimeUtils.getFormattedDate(n.getPublicacao().getArtigo().getLongDate()));

        // Binding the last index asks the listener for more items. This happens again each time
        // that row is rebound.
        if (i == noticias.size() - 1)
            refreshListener.refresh();

        return row;
    }

    private View getViewMultimedia(int i, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        Noticia n = getItem(i);

        if (row == null) {
            row = layoutInflater.inflate(R.layout.opiniaocomentador_row, parent,
                    false);
            holder = new ViewHolder();
            holder.capa = (ImageView) row.findViewById(R.id.ocrow_llcapa);
            holder.data = (TextView) row.findViewById(R.id.ocrow_data);
            holder.title = (TextView) row.findViewById(R.id.ocrow_titulo);
            holder.rlVideo = (RelativeLayout) row.findViewById(R.id.ocrow_llRodape);
            holder.videoDuration=(LinearLayout) row.findViewById(R.id.ocrow_videoDuration);
            // Only video rows look up duration, and only article rows look up numVideos. This
            // works because ListView passes back only convertViews of the same type.
            holder.duration = (TextView) row.findViewById(R.id.ocrow_txtV_duracao);

            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();

        // Video rows show the duration badge and always hide the video-count footer.
        holder.videoDuration.setVisibility(View.VISIBLE);
        holder.rlVideo.setVisibility(View.GONE);

        // Initialises the loader with defaults if the caller has not done so.
        if(!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        if (n.getPublicacao().getVideo().containsCapa()) {
            if (n.getPublicacao().getVideo().getCaminhoImagem() != null){
                try{
                    imageLoader.displayImage(
                            IOLService2Volley.getImageUrl(n.getPublicacao().getVideo().getCaminhoImagem(), imageWidth),
                            holder.capa, options);
                } catch(NullPointerException e) {
                    imageLoader.displayImage(null, holder.capa, options);
                }
            }
            else
                imageLoader.displayImage("drawable://" + R.drawable.placeholder_cover, holder.capa, options);

        }

        holder.title.setText(n.getPublicacao().getVideo().getTitulo());
        holder.title.setTypeface(bold);

        holder.data.setText(TimeUtils.getFormattedDate(n.getPublicacao().getVideo().getLongDate()));
        holder.data.setTypeface(regular);

        holder.duration.setText(TimeUtils.getVideoDuration(n.getPublicacao().getVideo().getDuracao()));
        holder.duration.setTypeface(regular);
        if (i == noticias.size() - 1)
            refreshListener.refresh();

        return row;
    }

    /**
     * Picks the singular or plural label by count: 1 uses opiniao_video, and any other number,
     * including 0, uses opiniao_videos.
     */
    private String getStringCorrect(int numeroVideos) {
        if (numeroVideos == 1)
            return numeroVideos + " "
                    + context.getResources().getString(R.string.opiniao_video);
        else
            return numeroVideos + " "
                    + context.getResources().getString(R.string.opiniao_videos);
    }

    /**
     * Holds the view lookups for both article and video rows. Fields that a row type does not use
     * stay null.
     */
    private static class ViewHolder {
        ImageView capa;
        TextView title;
        TextView data;
        RelativeLayout rlVideo;
        TextView duration;
        TextView numVideos;
        LinearLayout videoDuration;

    }

    private static class ViewHolderPub {
        LinearLayout viewPub;
    }

}
