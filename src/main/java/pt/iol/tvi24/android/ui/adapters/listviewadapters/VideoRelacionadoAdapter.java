/*
 * Fills a list of related videos; each row shows a title, a formatted duration and a cover. The
 * cover width comes from imageWidth, set by notifyDataSetChanged(int); until that gives a positive
 * value, the cover ImageView's layout width is used instead. getItem and getItemId return fixed
 * values, so callers must work from their own list.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

public class VideoRelacionadoAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;
    private Context context;
    private Typeface regular, bold;
    /**
     * May hold null entries, which getView leaves unbound.
     */
    private List<Video> video;
    /**
     * Zero until notifyDataSetChanged(int) stores a width; that value is then reused on every
     * later bind.
     */
    private int imageWidth;

    public VideoRelacionadoAdapter(Context context, List<Video> video, ImageLoader imageLoader) {
        super();
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
        this.video = video;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        regular = Utils.getFontRegular(context);
        bold = Utils.getFontGoodHeadlinePro(context);
    }


    /**
     * Stores the width before redrawing, so that the redraw already uses it for cover URLs.
     */
    public void notifyDataSetChanged(int width) {
        imageWidth = width;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated only when none is recycled; its holder is kept in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.videorelacionado, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.capa = (ImageView) convertView.findViewById(R.id.vr_capa);
            holder.titulo = (TextView) convertView.findViewById(R.id.vr_titulo);
            holder.duracao = (TextView) convertView.findViewById(R.id.vr_duracao);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        Video relacionados = video.get(position);
        // A null entry returns the view without rebinding it, so a recycled row keeps the content
        // it had before.
        if (relacionados == null)
            return convertView;

        TextView titulo = holder.titulo;
        titulo.setTypeface(bold);
        titulo.setText(relacionados.getTitulo());

        TextView duracao = holder.duracao;
        duracao.setTypeface(regular);
        duracao.setText(TimeUtils.getVideoDuration(relacionados.getDuracao()));

        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }

        // With a cover, the URL is sized to imageWidth if positive, else to the ImageView's layout
        // width; for example, imageWidth 0 and a layout width of 300 request 300. Without a cover,
        // a null URI shows the grey empty image.
        if (relacionados.containsCapa()) {
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }
            String url = IOLService2Volley.getImageUrl(relacionados.getCaminhoImagem(), imageWidth > 0 ? imageWidth : holder.capa.getLayoutParams().width);
            imageLoader.displayImage(url, holder.capa, options);
        } else {
            imageLoader.displayImage(null, holder.capa, options);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return video.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        ImageView capa;
        TextView titulo, duracao;
    }

}
