/*
 * Lists opinion authors as rows with a round avatar and a name. The caller passes the selected
 * index and a tablet flag through notifyDataSetChanged(int, boolean). Only in tablet mode does
 * getView highlight the selected row, with a white background and a larger avatar. Rows are
 * recycled through a ViewHolder in the row tag, and avatars load through the shared ImageLoader at
 * a width scaled from the screen.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.RoundedImageViewUtils;
import pt.iol.tvi24.android.utils.Utils;

public class OpiniaoListAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int imageWidth;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Selected index. It is 0 until set and is read only when isTablet is true.
     */
    private int curSelected;
    private List<Autor> autores;
    private boolean isTablet = false;
    private Typeface regular;

    public OpiniaoListAdapter(Context context, List<Autor> autores,
                              ImageLoader imageLoader) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = imageLoader;
        this.autores = autores;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Integer arithmetic, e.g. a 1080 px wide screen gives 1080*200/480 = 450 px.
        imageWidth = Utils.getScreenWidth() * 200 / 480;
        regular = Utils.getFontRegular(context);
    }

    /**
     * Both values are stored before the redraw so that each rebound row reads the new selection
     * and mode.
     */
    public void notifyDataSetChanged(int curSelected, boolean tablet) {
        this.curSelected = curSelected;
        this.isTablet = tablet;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        if (row == null) {

            row = layoutInflater.inflate(R.layout.opiniaocomentador_principal,
                    parent, false);
            holder = new ViewHolder();

            holder.capaCirculo = RoundedImageViewUtils.setupRoundedImageView(row, R.id.opcomp_img);

            holder.nome = (TextView) row.findViewById(R.id.opcomp_nome);
            holder.nome.setTypeface(regular);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Autor autor = autores.get(position);

        // A null author leaves the name and avatar as the recycled row had them.
        if (autor != null) {

            holder.nome.setTypeface(regular);
            holder.nome.setText(autor.getNome());

            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration
                        .createDefault(context));

            // Without a cover the avatar is GONE. The VISIBLE call undoes that on recycled rows.
            if (autor.getCapa() != null) {
                holder.capaCirculo.setVisibility(View.VISIBLE);
                imageLoader
                        .displayImage(
                                IOLService2Volley.getImageUrl(autor.getCapa().getCaminho(),
                                        imageWidth), holder.capaCirculo, options);
            } else {
                holder.capaCirculo.setVisibility(View.GONE);

            }
        }

        if(isTablet){
            // Unselected rows are reset to transparent so that a recycled row drops an earlier
            // highlight.
            row.setBackgroundColor(position == curSelected ? Color.WHITE : Color.TRANSPARENT);

            if(position == curSelected){
                // The selected avatar grows by 30 px in each direction, e.g. a 100 px base becomes
                // 130 px. Other rows are set back to the base size because views are recycled.
                holder.capaCirculo.getLayoutParams().height=context.getResources().getDimensionPixelSize(R.dimen.opiniao_rimgview)+30;
                holder.capaCirculo.getLayoutParams().width=context.getResources().getDimensionPixelSize(R.dimen.opiniao_rimgview)+30;
            } else {
                holder.capaCirculo.getLayoutParams().height=context.getResources().getDimensionPixelSize(R.dimen.opiniao_rimgview);
                holder.capaCirculo.getLayoutParams().width=context.getResources().getDimensionPixelSize(R.dimen.opiniao_rimgview);
            }
            // The layout params were changed in place, so a new layout pass is requested for the
            // new size to take effect.
            row.requestLayout();
        }

        return row;
    }

    @Override
    public int getCount() {
        return autores.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        RoundedImageView capaCirculo;
        TextView nome;

    }

}
