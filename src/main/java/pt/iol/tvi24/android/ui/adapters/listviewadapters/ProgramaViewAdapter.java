/*
 * Lays out a programme page as a list of ItemPrograma rows: an empty spacer header, video rows
 * with a cover and a title, a synopsis rendered from HTML with clickable links, and a fixed "about
 * the programme" title. The row type is the ordinal of the item's Tipo, so views are recycled only
 * within one kind, and getView branches on the Tipo to pick a builder. Text size and padding
 * depend on the tablet_full and tablet_seven boolean resources, which are read once in the
 * constructor.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.ItemPrograma;
import pt.iol.tvi24.android.models.ItemPrograma.Tipo;
import pt.iol.tvi24.android.utils.Utils;

public class ProgramaViewAdapter extends ArrayAdapter<ItemPrograma> {

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater layoutInflater;
    private Typeface regular;
    private Resources resources;
    private boolean isTabletFull;
    private boolean isTabletMode;

    public ProgramaViewAdapter(Context context, List<ItemPrograma> objects, ImageLoader imageLoader) {
        super(context, R.layout.programaview_videorow, objects);
        this.context = context;
        this.imageLoader = imageLoader;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        regular = Utils.getFontRegular(context);
        resources = context.getResources();
        isTabletFull = resources.getBoolean(R.bool.tablet_full);
        // Tablet mode is on when either resource flag is true; tablet_full on its own selects the
        // largest sizes.
        isTabletMode = isTabletFull || resources.getBoolean(R.bool.tablet_seven);

    }

    /**
     * getItemViewType returns the enum ordinal directly, so this count must stay above every Tipo
     * ordinal.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        ItemPrograma item = getItem(position);
        Tipo tipo = item.getTipo();
        // Reordering the Tipo constants changes these type numbers.
        return tipo.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemPrograma item = getItem(position);
        // A null item gets back whatever view was passed in, which may be null.
        if (item == null)
            return convertView;

        // Both branches create the same empty FrameLayout, 200 dp tall, which acts as a spacer; a
        // recycled header is returned unchanged.
        if (item.getTipo() == Tipo.HEADER) {
            if (convertView == null) {
                final View frame;
                if (isTabletMode) {
                    frame = new FrameLayout(context);
                } else {
                    frame = new FrameLayout(context);
                }
                int height = (int) Utils.convertDpToPixel(200, frame.getContext());
                frame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return frame;
            }
            return convertView;
        }

        if (item.getTipo() == Tipo.VIDEO) {

            Video video = item.getVideo();
            return setRowVideo(parent, convertView, video);

        }

        if (item.getTipo() == Tipo.SINOPSE) {
            return setRowSinopse(convertView, item.getSinopse());
        }

        if (item.getTipo() == Tipo.TITLE) {
            return setRowSobrePrograma(convertView);
        }

        // A Tipo without a branch above returns the recycled view unchanged.
        return convertView;
    }

    private View setRowVideo(ViewGroup parent, View convertView, Video video) {

        // A video item without a Video returns the recycled view unchanged.
        if (video == null)
            return convertView;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.programaview_videorow, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.pvvr_titulo);
            holder.capa = (ImageView) convertView.findViewById(R.id.pvvr_capa);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        TextView title = holder.title;
        title.setText(video.getTitulo());
        title.setTypeface(regular);

        // A fixed three lines keeps every video row the same height whatever the title length.
        title.setLines(3);
        // Multiplying before dividing keeps integer precision; a 1080 px screen gives 1080 × 200 /
        // 480 = 450.
        int imageWidth = Utils.getScreenWidth() * 200 / 480;

        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // The placeholder drawable is the default, replaced by the sized cover URL when the video
        // has a cover.
        String url = "drawable://" + R.drawable.placeholder_cover;
        if (video.containsCapa()) {
            url = IOLService2Volley.getImageUrl(video.getCaminhoImagem(), imageWidth);
            imageLoader.displayImage(url, holder.capa, options);
        } else {
            imageLoader.displayImage(url, holder.capa, options);
        }

        return convertView;
    }

    /**
     * The title's content never changes, so the TextView is built only once and recycled views are
     * returned as they are. The size is 18, 21 in tablet mode, or 24 on full tablets, in the
     * setTextSize default unit of sp.
     */
    private View setRowSobrePrograma(View convertView) {

        if (convertView == null) {
            int textSize = 18;
            if (isTabletFull)
                textSize = 24;
            else if (isTabletMode)
                textSize = 21;
            TextView textView = new TextView(context);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setText(R.string.sobreoprograma);
            textView.setTextColor(resources.getColor(R.color.branco));
            textView.setTextSize(textSize);
            textView.setPadding(40, 60, 40, 50);
            textView.setTypeface(regular);
            textView.setBackgroundResource(R.drawable.px_white80);
            convertView = textView;
        }
        return convertView;
    }

    /**
     * The text is set only when the view is created; a recycled convertView is returned as it is.
     * Sizes are 17, 20 in tablet mode, or 23 on full tablets.
     */
    private View setRowSinopse(View convertView, String sinopse) {

        if (convertView == null) {

            int textSize = 17;
            if (isTabletFull) {
                textSize = 23;
            } else if (isTabletMode) {
                textSize = 20;
            }
            // A null synopsis becomes an empty string before HTML parsing.
            if (sinopse == null)
                sinopse = "";

            TextView textView = new TextView(context);
            textView.setText(Html.fromHtml(sinopse));
            textView.setLinkTextColor(context.getResources().getColor(R.color.vermelho));
            // LinkMovementMethod makes links in the parsed HTML respond to taps; their colour
            // comes from R.color.vermelho.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setTypeface(regular);
            textView.setTextSize(textSize);
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundResource(R.drawable.px_white80);

            // Full tablets get a wider right padding of 90 instead of 40.
            if (isTabletFull) {
                textView.setPadding(40, 0, 90, 40);
            } else {
                textView.setPadding(40, 0, 40, 40);
            }
            convertView = textView;
        }
        return convertView;
    }


    private static class ViewHolder {
        ImageView capa;
        TextView title;
    }

}
