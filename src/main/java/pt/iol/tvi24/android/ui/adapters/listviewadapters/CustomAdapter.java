/*
 * Generic ArrayAdapter base that gathers pieces shared by news-card lists: three typefaces, a
 * shared ImageLoader with grey placeholder options, and helpers that look up a TextView and apply
 * a font to it. getViewVideo binds a video card (cartao_video) from a Noticia's Video, creating a
 * ViewHolderVideo on first inflation and reusing it through the view tag. Its four-argument
 * overload also makes sure the dynamic section menu is present in Utils, reading it from JSON in
 * SharedPreferences when it is not. The image helpers initialise the loader on first use and
 * append a fixed size segment to the URL before loading.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Type;
import java.util.List;

import pt.iol.iolservice2.android.model.MenuSeccao;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

public class CustomAdapter<T> extends ArrayAdapter<T> {

    protected Typeface icon, bold, regular;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    private boolean isTabletMode;
    private int menuSeccaosize=0;

    /**
     * The grey colour resource stands in while loading, for an empty URI and on failure, and
     * images are cached in memory and on disk; isTabletMode is true when either tablet flag
     * resource is true.
     */
    public CustomAdapter(Context context, int resource, ImageLoader imageLoader, List<T> items) {
        super(context, resource, items);

        this.imageLoader = imageLoader;
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading( R.color.bg_cinza)
                .showImageForEmptyUri( R.color.bg_cinza)
                .showImageOnFail( R.color.bg_cinza)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        this.bold = Utils.getFontGoodHeadlinePro(context);
        this.icon = Utils.getIconsFont(context);
        this.regular = Utils.getFontRegular(context);

        isTabletMode = context.getResources().getBoolean(R.bool.tablet_full)
                || context.getResources().getBoolean(R.bool.tablet_seven);
    }


    /**
     * Builds the holder only for a freshly inflated card; a recycled card is re-bound through the
     * holder from its tag without any further findViewById calls.
     */
    public View getViewVideo(Noticia noticia, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate( R.layout.cartao_video, parent, false);
            ViewHolderVideo viewHolder = new ViewHolderVideo();
            viewHolder.text_titulo = getTextBold(convertView,  R.id.textView_titulo_noticia);
            viewHolder.text_tempo = getTextRegular(convertView,  R.id.textView_tempo);
            viewHolder.capa = (ImageView) convertView.findViewById( R.id.imageView_capa);
            viewHolder.bolaVideo = getTextIcon(convertView,  R.id.bolaVideo);
            viewHolder.duracao = getTextRegular(convertView,  R.id.textView_duracao);
            convertView.setTag(viewHolder);
        }

        ViewHolderVideo viewHolder = (ViewHolderVideo) convertView.getTag();

        // Assumes the Noticia carries a publicacao with a video; title, date and duration are all
        // read from that Video.
        Video video = noticia.getPublicacao().getVideo();

        setTextView(viewHolder.text_titulo, video.getTitulo());
        setTextView(viewHolder.text_tempo, TimeUtils.getFormattedDate(video.getLongDate()));
        setTextView(viewHolder.duracao, TimeUtils.getVideoDuration(video.getDuracao()));
        viewHolder.duracao.setTypeface(Utils.getFontRegular(viewHolder.duracao.getContext()));

        // A card with no cover cancels any load still pending on this recycled ImageView, so an
        // earlier row's image cannot land over the grey placeholder set next.
        if (video.containsCapa()) {
            displayImage(video.getCaminhoImagem(), viewHolder.capa);
        } else {
            if (imageLoader.isInited()) {
                imageLoader.cancelDisplayTask(viewHolder.capa);
            }
            viewHolder.capa.setImageResource(R.color.bg_cinza);
        }

        return convertView;
    }

    /**
     * Binds the same way as the three-argument overload, but first refreshes menuSeccaosize from
     * the section menu.
     */
    public View getViewVideo(Noticia noticia, View convertView, ViewGroup parent , boolean fromDynamicMenu) {

        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate( R.layout.cartao_video, parent, false);

            ViewHolderVideo viewHolder = new ViewHolderVideo();
            viewHolder.text_titulo = getTextBold(convertView,  R.id.textView_titulo_noticia);
            viewHolder.text_tempo = getTextRegular(convertView,  R.id.textView_tempo);
            viewHolder.capa = (ImageView) convertView.findViewById( R.id.imageView_capa);
            viewHolder.bolaVideo = getTextIcon(convertView,  R.id.bolaVideo);
            viewHolder.duracao = getTextRegular(convertView,  R.id.textView_duracao);
            convertView.setTag(viewHolder);
        }

        ViewHolderVideo viewHolder = (ViewHolderVideo) convertView.getTag();

        Video video = noticia.getPublicacao().getVideo();

        // When Utils already holds the menu, only its size is taken. Otherwise the JSON under
        // "menuDinamico" is parsed with a TypeToken, which keeps the List<MenuSeccao> element type
        // that erasure would lose, and the result is stored in Utils so later binds skip the
        // parse.
        if (Utils.getMenuSeccao() !=null){
            menuSeccaosize = Utils.getMenuSeccao().size();
        }else{
            SharedPreferences sharedPrefs = parent.getContext().getSharedPreferences("SharedPref_DinamicMenu", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String string = sharedPrefs.getString("menuDinamico", "");
            Type authorsListType = new TypeToken<List<MenuSeccao>>() {}.getType();
            List<MenuSeccao> menuSeccaos = gson.fromJson(string, authorsListType);
            Utils.setMenuSeccao(menuSeccaos);
            // an empty stored menu parses to null
            menuSeccaosize = menuSeccaos != null ? menuSeccaos.size() : 0;
        }

        setTextView(viewHolder.text_titulo, video.getTitulo());
        setTextView(viewHolder.text_tempo, TimeUtils.getFormattedDate(video.getLongDate()));
        setTextView(viewHolder.duracao, TimeUtils.getVideoDuration(video.getDuracao()));
        viewHolder.duracao.setTypeface(Utils.getFontRegular(parent.getContext()));

        if (video.containsCapa()) {
            displayImage(video.getCaminhoImagem(), viewHolder.capa);
        } else {
            if (imageLoader.isInited()) {
                imageLoader.cancelDisplayTask(viewHolder.capa);
            }
            viewHolder.capa.setImageResource(R.color.bg_cinza);
        }

        return convertView;
    }

    private static class ViewHolderVideo {
        ImageView capa;
        TextView bolaVideo;
        TextView duracao;
        TextView text_titulo;
        TextView text_tempo;
    }

    /**
     * A null text hides the view; non-null text makes it visible again, which a recycled view
     * needs after an earlier bind hid it.
     */
    public void setTextView(TextView textView, String text) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        }else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public TextView getTextBold(View convertView,int id){
        TextView tv=(TextView)convertView.findViewById(id);
        tv.setTypeface(bold);
        return tv;
    }

    public TextView getTextRegular(View convertView,int id){
        TextView tv=(TextView)convertView.findViewById(id);
        tv.setTypeface(regular);
        return tv;
    }

    /**
     * Only the icon helper checks for null, so a layout without that view gets null back here
     * instead of failing inside the helper.
     */
    public TextView getTextIcon(View convertView,int id){
        TextView tv=(TextView)convertView.findViewById(id);
        if (tv!=null) {
            tv.setTypeface(icon);
        }
        return tv;
    }

    /**
     * Appends "/400" to the given URL before loading; displayImageGallery does the same with
     * "/250".
     */
    public void displayImage(String imageUrl, ImageView imageView) {
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext()));
        }
        imageLoader.displayImage(imageUrl + "/400", imageView, options);// todo - libertar este WxH Harcoded
    }

    public void displayImageGallery(String imageUrl, ImageView imageView) {
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext()));
        }
        imageLoader.displayImage(imageUrl + "/250", imageView, options);// todo - libertar este WxH Harcoded
    }


}
