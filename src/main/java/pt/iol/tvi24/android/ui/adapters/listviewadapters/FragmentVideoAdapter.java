/*
 * Binds a list of Video items to card rows that show a title, an hh:mm:ss duration and a cover
 * image loaded through Universal Image Loader. One row, chosen by the index given at construction,
 * is marked by a visible watermark and a dimmed cover. The constructor builds the shared display
 * options and typefaces once. getView reuses each row's ViewHolder through the view tag and
 * initialises the image loader lazily before the first cover is requested.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.utils.Utils;

public class FragmentVideoAdapter extends ArrayAdapter<Video> {

    /**
     * Caches the card's child views in the row tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView titulo;
        TextView duracao;
        TextView watermark;
        ImageView capa;
    }

    private Context context;
    /**
     * Position of the highlighted row; a value outside the list's range highlights no row.
     */
    private int index = 0;
    private Typeface bold;
    private Typeface fontRegular;
    private Typeface fontIcone;
    private ImageLoader imageLoader;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;

    public FragmentVideoAdapter(Context context, List<Video> videos, int index, ImageLoader imageLoader) {
        super(context, R.layout.video_card, videos);
        this.context = context;
        this.index = index;
        this.imageLoader = imageLoader;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Shared by every row: a grey colour stands in while loading, for a missing URI and on
        // failure, and RGB_565 stores two bytes per pixel instead of four.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.cinzafundo)
                .showImageForEmptyUri(R.color.cinzafundo)
                .showImageOnFail(R.color.cinzafundo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        bold = Utils.getFontGoodHeadlinePro(context);
        fontRegular = Utils.getFontRegular(context);
        fontIcone = Utils.getIconsFont(context);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View rowView = contentView;
        final ViewHolder holder = new ViewHolder();
        // Only a freshly inflated row gets its views looked up and its fonts set; a recycled row
        // already carries its holder in the tag, which is read below.
        if (rowView == null) {
            rowView = layoutInflater.inflate(R.layout.fragmentvideo_card, parent, false);
            holder.titulo = (TextView) rowView.findViewById(R.id.fvc_titulo);
            holder.titulo.setTypeface(bold);
            holder.duracao = (TextView) rowView.findViewById(R.id.fvc_duracao);
            holder.duracao.setTypeface(fontRegular);
            holder.capa = (ImageView) rowView.findViewById(R.id.fvc_capa);
            holder.watermark = (TextView) rowView.findViewById(R.id.fvc_watermark);
            rowView.setTag(holder);
        }

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        Video video = getItem(position);

        // Both branches set visibility and alpha because a recycled row may still show the
        // previous row's highlight; alpha 80 of 255 leaves the cover at about a third of full
        // opacity.
        if (position == index) {
            viewHolder.watermark.setVisibility(View.VISIBLE);
            viewHolder.capa.setAlpha(80);
        } else {
            viewHolder.watermark.setVisibility(View.GONE);
            viewHolder.capa.setAlpha(255);
        }

        if (video != null) {
            viewHolder.titulo.setText(video.getTitulo());

            viewHolder.duracao.setText(getFormattedTime(video.getDuracao()));

            Categoria.parse(video.getCategoria());

            if (video.containsCapa()) {
                // The loader is initialised with its default configuration on first use, so
                // displayImage never runs on an uninitialised loader.
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                }
                // The cover URL is requested for the full screen width and loaded asynchronously
                // into the holder's ImageView.
                imageLoader.displayImage(IOLService2Volley.getImageUrl(video.getCaminhoImagem(), Utils.getScreenWidth()), viewHolder.capa, options);
            } else {
                viewHolder.capa.setImageResource(R.color.bg_cinza);
            }
        } else {
            // A null item still resets the cover to the grey colour, so a recycled row does not
            // keep the previous cover.
            viewHolder.capa.setImageResource(R.color.bg_cinza);
        }

        return rowView;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each zero-padded to at least two digits; for
     * example 3725 gives 1 hour, a remainder of 125, then 2 minutes and 5 seconds, so "01:02:05".
     * Hours are not capped, so 360000 seconds gives "100:00:00".
     */
    public String getFormattedTime(int seconds) {
        int h = seconds / 3600;
        seconds = seconds % 3600;
        int m = seconds / 60;
        int s = seconds % 60;
        return String.format(new Locale("pt"),
                "%02d:%02d:%02d",
                h,
                m,
                s);
    }
}
