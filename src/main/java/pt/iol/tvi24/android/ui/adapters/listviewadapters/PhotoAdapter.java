/*
 * Binds a list of Multimedias items to photo rows, each showing the item's image loaded through
 * the shared image loader obtained from Utils.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;

public class PhotoAdapter extends ArrayAdapter<Multimedias> {

    /**
     * Replaced by the constructor argument; getCount and getView read this list, which is also
     * handed to ArrayAdapter.
     */
    private List<Multimedias> data = new ArrayList<Multimedias>();
    private DisplayImageOptions options;

    public PhotoAdapter(Context context, List<Multimedias> data) {
        super(context, R.layout.photo_item_layout, data);
        this.data = data;
        // Failed or empty URIs show the grey background; images are cached both in memory and on
        // disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    static class ViewHolder {
        TextView imageTitle;
        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A view is inflated only when none is recycled; the holder kept in the tag saves the
        // lookups on later binds.
        if (convertView == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_item_layout, parent, false);
            holder = new ViewHolder();
            holder.imageTitle = (TextView) row.findViewById(R.id.photoitem_text);
            holder.image = (ImageView) row.findViewById(R.id.photoitem_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
          // Every photo is requested at width 400 from the item's absolute path, whatever the
          // screen size.
          String url= IOLService2Volley.getImageUrl(data.get(position).getCaminhoAbsoluto(),400);
          // The loader is fetched from the Utils singleton on each bind rather than held as a
          // field.
          ImageLoader imageLoader = Utils.getInstance().getImageLoader(holder.image.getContext());
         imageLoader.displayImage(url, holder.image, options);

        return row;
    }
}
