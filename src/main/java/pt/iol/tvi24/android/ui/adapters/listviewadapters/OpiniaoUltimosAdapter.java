/*
 * Feeds a list of opinion entries to a list view, choosing for each row between an article layout,
 * a video layout and an advertising slot. getItemViewType sorts each Noticia by its publication
 * type title: "Artigo" is 0, "MultimediaVideo" is 2, and anything else, a null item or a missing
 * publication is 1. getView then hands the row to the matching builder. notifyDataSetChanged
 * records the first ad position, so only that slot's banner request is flagged as the first one.
 * Whichever row type lands on the last position calls the refresh listener, so reaching the end of
 * the list asks for more entries.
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

public class OpiniaoUltimosAdapter extends BaseAdapter {

    /**
     * Typefaces loaded once in the constructor: bold for titles, regular for names, dates and
     * counts, and the icon font for the video marker glyph.
     */
    private Typeface bold, regular, icon;
    private List<Noticia> noticias;
    /**
     * Position of the first type-1 row, found by notifyDataSetChanged; it is 0 until that runs,
     * and it keeps its previous value when no type-1 row exists.
     */
    private int firstAdIndex;
    /**
     * Called every time the row at the last position is built, whatever its type.
     */
    private RefreshListener refreshListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Screen width, passed to the image URL builder so that covers are requested at the full row
     * width.
     */
    private int imageWidth;
    private Context context;

    /**
     * Only swaps the backing list; call notifyDataSetChanged afterwards so the list redraws and
     * firstAdIndex is found again for the new entries.
     */
    public void setNoticias(List<Noticia> noticias) {
        this.noticias = noticias;
    }

    public OpiniaoUltimosAdapter(Context context, List<Noticia> objects, ImageLoader imageLoader, RefreshListener refreshListener) {
        super();
        this.noticias = objects;
        this.refreshListener = refreshListener;
        this.context = context;
        this.bold = Utils.getFontGoodHeadlinePro(context);
        this.regular = Utils.getFontRegular(context);
        this.icon = Utils.getIconsFont(context);
        this.imageLoader = imageLoader;
        this.imageWidth = Utils.getScreenWidth();
        // The stub, empty-URI and failure images are all the grey background colour; RGB_565 uses
        // 2 bytes per pixel instead of the 4 that ARGB_8888 needs.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.bg_cinza)
                .showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Redraws first, then scans from position 0 and stops at the first type-1 row; for example,
     * types [0, 0, 1, 2, 1] give firstAdIndex 2.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (int i = 0; i < getCount(); i++) {
            if (getItemViewType(i) == 1) {
                firstAdIndex = i;
                return;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null item or a null publication counts as an ad slot, so the article and video
        // builders only ever receive entries that carry a publication.
        if (getItem(position) == null)
            return 1;
        if(getItem(position).getPublicacao()==null)
            return 1;
        // The type title must match exactly, case included; "artigo" or any unknown title becomes
        // an ad slot.
        if (getItem(position).getPublicacao().getTipo().getTitulo().equals("Artigo"))
            return 0;
        else if(getItem(position).getPublicacao().getTipo().getTitulo().equals("MultimediaVideo"))
            return 2;
        else
            return 1;
    }

    /**
     * One type for each value 0, 1 and 2, so the list view only passes a recycled view back to the
     * builder that created it.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return noticias.size();
    }

    @Override
    public Noticia getItem(int position) {
        return noticias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        // The final return is reached only for a type outside 0–2, which getItemViewType never
        // produces.
        if (viewType == 0)
            return getViewArtigo(position, convertView, parent);
        else if (viewType == 1)
            return getViewPublicidade(position, convertView, parent);
        else if (viewType == 2)
            return getViewMultimedia(position, convertView, parent);
        return convertView;
    }


    /**
     * Ignores convertView and inflates a fresh layout on every call, so each ad row gets its own
     * banner request.
     */
    private View getViewPublicidade(int position, View convertView, ViewGroup parent) {
        // With no preferences object or no stored "consent" flag, consent stays false and the row
        // collapses.
        boolean consent = false;
        final SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(context);
        if (mySharedPreferences != null)
            consent = mySharedPreferences.getBoolean("consent", false);
        View pubView = LayoutInflater.from(context).inflate(R.layout.publicity, parent, false);
        if (consent) {
            ViewHolderPub holder = new ViewHolderPub();
            holder.viewPub = (LinearLayout) pubView.findViewById(R.id.pub_viewPubLayout);
            // The banner request carries the "opiniao" and "listagem" labels and is flagged true
            // only at firstAdIndex.
            holder.viewPub.addView(Publicity.getBannerMREQ(context, "opiniao", "listagem", position == firstAdIndex, ""));
        } else {
            // A 0×0 view keeps the position in the list but shows nothing when ads are not
            // allowed.
            pubView = new View(context);
            pubView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        }
        // An ad as the last row asks for more too.
        if (position == noticias.size() - 1)
            refreshListener.refresh();
        return pubView;
    }

    /**
     * Builds an article row. A holder is made once for each inflated view and found again through
     * its tag on reuse. Because rows are recycled, each call resets every visible part: the
     * duration box and the video footer are hidden first, and the footer is shown again only if
     * this article has videos.
     */
    private View getViewArtigo(final int position, View convertView, ViewGroup parent) {
        Noticia noticia = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opiniaoultimos_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.capa = (ImageView) convertView.findViewById(R.id.opul_llcapa);
            holder.nome = (TextView) convertView.findViewById(R.id.opul_nome);
            holder.data = (TextView) convertView.findViewById(R.id.opul_data);
            holder.title = (TextView) convertView.findViewById(R.id.opul_titulo);
            holder.numVideos = (TextView) convertView.findViewById(R.id.opul_video);
            holder.icVideo = (TextView) convertView.findViewById(R.id.opul_bolavideo);
            holder.rlVideo = (RelativeLayout) convertView.findViewById(R.id.opul_llRodape);
            holder.videoDuration = (LinearLayout) convertView.findViewById(R.id.opul_videoDuration);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.videoDuration.setVisibility(View.GONE);

        holder.rlVideo.setVisibility(View.GONE);
        holder.nome.setTypeface(regular);
        holder.numVideos.setTypeface(regular);
        holder.icVideo.setTypeface(icon);
        // The shared loader is set up with the default configuration the first time a row needs
        // it, before any displayImage call.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(parent.getContext()));
        }

        // A linked personality's name wins; otherwise the article author's name is shown.
        if (noticia.getPublicacao().getArtigo().getPersonalidade() != null)
            holder.nome.setText(noticia.getPublicacao().getArtigo().getPersonalidade().getNome());
        else
            holder.nome.setText(noticia.getPublicacao().getArtigo().getAutor().getNome());
        holder.nome.setTextColor(parent.getContext().getResources().getColor(R.color.preto));
        // There are three cover cases. A cover with a path loads a URL sized to imageWidth. A
        // cover flagged without a path shows the bundled placeholder. No cover passes a null URI,
        // which shows the grey empty-URI image. A NullPointerException while building or loading
        // the URL is swallowed, and the image view is left untouched for this call.
        if (noticia.getPublicacao().getArtigo().containsCapa()) {
            if (noticia.getPublicacao().getArtigo().getCapa().getCaminho() != null) {
                try {
                    String url = IOLService2Volley.getImageUrl(noticia.getPublicacao().getArtigo().getCapa().getCaminho(), imageWidth);
                    imageLoader.displayImage(url, holder.capa, options);
                } catch (NullPointerException e) {
                }
            } else {
                imageLoader.displayImage("drawable://" + R.drawable.placeholder_cover, holder.capa, options);
            }
        } else {
            imageLoader.displayImage(null, holder.capa, options);
        }
        if (noticia.getPublicacao().getArtigo().containsVideo()) {
            holder.rlVideo.setVisibility(View.VISIBLE);
            // The count label uses the singular string only for exactly one video.
            holder.numVideos.setText(getStringCorrect(noticia.getPublicacao().getArtigo().getMultimediaVideoCount(), holder.numVideos.getContext()));
        }
        holder.title.setText(noticia.getPublicacao().getArtigo().getTitulo());
        holder.title.setTypeface(bold);
        holder.data.setText(TimeUtils.getFormattedDate((noticia.getPublicacao().getArtigo().getLongDate())));
        holder.data.setTypeface(regular);
        // With 20 entries, building position 19 triggers the refresh.
        if (position == noticias.size() - 1)
            refreshListener.refresh();
        return convertView;
    }

    /**
     * Builds a video row from the same layout as articles, but it shows the duration box and keeps
     * the video footer hidden. The duration view is bound only here. This relies on the list view
     * recycling type-2 rows only into this method, because holders made by getViewArtigo leave
     * duration unset.
     */
    private View getViewMultimedia(final int position, View convertView, ViewGroup parent) {
        Noticia noticia = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.opiniaoultimos_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.capa = (ImageView) convertView.findViewById(R.id.opul_llcapa);
            holder.nome = (TextView) convertView.findViewById(R.id.opul_nome);
            holder.data = (TextView) convertView.findViewById(R.id.opul_data);
            holder.title = (TextView) convertView.findViewById(R.id.opul_titulo);
            holder.numVideos = (TextView) convertView.findViewById(R.id.opul_video);
            holder.icVideo = (TextView) convertView.findViewById(R.id.opul_bolavideo);
            holder.rlVideo = (RelativeLayout) convertView.findViewById(R.id.opul_llRodape);
            holder.videoDuration = (LinearLayout) convertView.findViewById(R.id.opul_videoDuration);
            holder.duration = (TextView) convertView.findViewById(R.id.opul_txtV_duracao);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.videoDuration.setVisibility(View.VISIBLE);
        holder.rlVideo.setVisibility(View.GONE);
        holder.nome.setTypeface(regular);
        holder.numVideos.setTypeface(regular);
        holder.icVideo.setTypeface(icon);

        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(holder.capa.getContext()));
        }
        // The name falls back from personality to the other-author text, and then to an empty
        // string so that text from a recycled row does not linger.
        if (noticia.getPublicacao().getVideo().getPersonalidade() != null) {
            holder.nome.setText(noticia.getPublicacao().getVideo().getPersonalidade().getNome());

        }
        else {
            if(noticia.getPublicacao().getVideo().getOutroAutor()!=null)
                holder.nome.setText(noticia.getPublicacao().getVideo().getOutroAutor());
            else
                holder.nome.setText("");
        }
        holder.nome.setTextColor(holder.nome.getResources().getColor(R.color.preto));
        // The cover logic is the same three-way choice as for articles, using the video's image
        // path.
        if (noticia.getPublicacao().getVideo().containsCapa()) {
            if (noticia.getPublicacao().getVideo().getCaminhoImagem() != null) {
                try {
                    String url = IOLService2Volley.getImageUrl(noticia.getPublicacao().getVideo().getCaminhoImagem(), imageWidth);
                    imageLoader.displayImage(url, holder.capa, options);
                } catch (NullPointerException e) {
                }
            } else {
                imageLoader.displayImage("drawable://" + R.drawable.placeholder_cover, holder.capa, options);
            }
        } else {
            imageLoader.displayImage(null, holder.capa, options);
        }
        holder.title.setText(noticia.getPublicacao().getVideo().getTitulo());
        holder.title.setTypeface(bold);
        holder.data.setText(TimeUtils.getFormattedDate((noticia.getPublicacao().getVideo().getLongDate())));
        holder.data.setTypeface(regular);
        // The duration text comes from TimeUtils.getVideoDuration applied to the video's raw
        // duration value.
        holder.duration.setText(TimeUtils.getVideoDuration(noticia.getPublicacao().getVideo().getDuracao()));
        holder.duration.setTypeface(regular);
        if (position == noticias.size() - 1)
            refreshListener.refresh();
        return convertView;
    }

    private static class ViewHolderPub {
        LinearLayout viewPub;
    }

    /**
     * Shared by article and video rows; duration is filled only by getViewMultimedia.
     */
    private static class ViewHolder {
        ImageView capa;
        TextView data, nome, title, numVideos, icVideo, duration;
        RelativeLayout rlVideo;
        LinearLayout videoDuration;
    }

    /**
     * Only a count of exactly 1 takes the singular string; 0, 2 and every other value use the
     * plural, e.g. 3 gives "3 " followed by the opiniao_videos text.
     */
    private String getStringCorrect(int number, Context context) {
        if (number == 1)
            return number + " " + context.getResources().getString(R.string.opiniao_video);
        else
            return number + " " + context.getResources().getString(R.string.opiniao_videos);
    }

}
