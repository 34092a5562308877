/*
 * Shows a list of related photo galleries, one row per Galeria, each with the gallery title, its
 * photo count and up to three thumbnails. getView inflates each row once, keeps its views in a
 * ViewHolder tag, resets all three image slots, and then loads thumbnails according to how many
 * media items the gallery has. Thumbnail URLs come from IOLService2Volley.getImageUrl with a size
 * argument of 150. All images go through the shared ImageLoader using options built in the
 * constructor, and the loader is first given a default configuration if it has not been
 * initialised.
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
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.Utils;

public class FotoGaleriaRelacionadoAdapter extends BaseAdapter {

    private Typeface bold;
    private Typeface regular;
    private Context context;
    private ImageLoader imageLoader;
    private List<Galeria> galeria;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;
    private int imageWidth;
    private boolean isOpiniao;
    private String categoria;

    public FotoGaleriaRelacionadoAdapter(Context context, List<Galeria> galeria, ImageLoader imageLoader, boolean isOpiniao, String categoria) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
        this.galeria = galeria;

        this.isOpiniao = isOpiniao;
        this.categoria = categoria;
        // Empty URIs and failed loads both show the bg_cinza colour. Results are cached in memory
        // and on disk and decoded as RGB_565, which uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        regular = Utils.getFontRegular(context);
        bold = Utils.getFontGoodHeadlinePro(context);


    }

    public void notifyDataSetChanged(int width) {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // Views are inflated and cached only for a new row; a recycled row reuses the holder from
        // its tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.fotogaleriarelacionado, parent, false);
            holder = new ViewHolder();
            holder.imageView_Esquerda = ((ImageView) view.findViewById(R.id.nv_llrvimageView_Esquerda));
            holder.imageView_Centro = ((ImageView) view.findViewById(R.id.nv_llrvimageView_Centro));
            holder.imageView_Direita = ((ImageView) view.findViewById(R.id.nv_llrvimageView_Direita));
            holder.nv_llrvtextView_nr = ((TextView) view.findViewById(R.id.nv_llrvFotogaleriaTotalFotos));
            holder.nv_llrvbolaFoto = ((TextViewIcon) view.findViewById(R.id.nv_llrvbolaFoto));
            holder.nv_FotogaleriaTitulo = ((TextView) view.findViewById(R.id.nv_FotogaleriaTitulo));
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        final Galeria relacionado = galeria.get(position);
        // A null entry returns the view unchanged, so a recycled row keeps whatever the previous
        // gallery put there.
        if (relacionado != null) {

            TextView title = holder.nv_llrvtextView_nr;
            title.setTypeface(regular);
            // The count is shown as plain text in the regular font, while the title uses the
            // headline font.
            title.setText(relacionado.getTamanho() + "");
            TextView texto = holder.nv_FotogaleriaTitulo;
            texto.setTypeface(bold);
            texto.setText(relacionado.getTitulo());

            // The ImageLoader must be initialised before displayImage. This check creates a
            // default configuration from the context only the first time.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration
                        .createDefault(context));
            }
            // Slots that get no image below show the empty-URI colour instead of an earlier thumbnail.
            imageLoader.displayImage(null, holder.imageView_Esquerda, options);
            imageLoader.displayImage(null, holder.imageView_Centro, options);
            imageLoader.displayImage(null, holder.imageView_Direita, options);
            // Three or more items fill the left, centre and right slots with the first three; any
            // further items are not shown.
            if (relacionado.getMultimedias().size() >= 3) {

                String url0 = IOLService2Volley.getImageUrl(relacionado
                                .getMultimedias().get(0).getCaminhoAbsoluto(),
                        150);
                String url1 = IOLService2Volley.getImageUrl(relacionado
                                .getMultimedias().get(1).getCaminhoAbsoluto(),
                        150);
                String url2 = IOLService2Volley.getImageUrl(relacionado
                                .getMultimedias().get(2).getCaminhoAbsoluto(),
                        150);

                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration
                            .createDefault(context));
                }

                imageLoader.displayImage(url0, holder.imageView_Esquerda,
                        options);

                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration
                            .createDefault(context));
                }

                imageLoader.displayImage(url1, holder.imageView_Centro, options);

                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration
                            .createDefault(context));
                }

                imageLoader.displayImage(url2, holder.imageView_Direita, options);


            } else if (relacionado.getMultimedias().size() == 2) {
                String url0 = IOLService2Volley.getImageUrl(relacionado
                                .getMultimedias().get(0).getCaminhoAbsoluto(),
                        150);
                String url1 = IOLService2Volley.getImageUrl(relacionado
                                .getMultimedias().get(1).getCaminhoAbsoluto(),
                        150);

                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration
                            .createDefault(context));
                }

                imageLoader.displayImage(url0, holder.imageView_Esquerda,
                        options);

                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration
                            .createDefault(context));
                }

                imageLoader.displayImage(url1, holder.imageView_Centro, options);
            } else if (relacionado.getMultimedias().size() == 1) {
                String url0 = IOLService2Volley.getImageUrl(relacionado
                                .getMultimedias().get(0).getCaminhoAbsoluto(),
                        150);

                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration
                            .createDefault(context));
                }

                imageLoader.displayImage(url0, holder.imageView_Centro, options);
            }
        }
        return view;
    }

    /**
     * One row per list entry, null entries included.
     */
    @Override
    public int getCount() {
        return galeria.size();
    }

    /**
     * Returns null and id 0 for every position, so callers cannot look up a gallery through the
     * adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Cached child views for one row, built once per inflated view.
     */
    private class ViewHolder {
        ImageView imageView_Esquerda;
        ImageView imageView_Direita;
        ImageView imageView_Centro;
        TextViewIcon nv_llrvbolaFoto;
        TextView nv_llrvtextView_nr;
        TextView nv_FotogaleriaTitulo;

    }
}
