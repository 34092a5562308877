/*
 * Shows a list of Multimedias as full-width images in a ViewPager, one ImageView page each,
 * inflated from the imageadapter layout. Images are loaded through the shared ImageLoader with
 * black placeholders and memory and disk caching, after lazily initialising the loader. Each page
 * reports taps to the ImageListener with its position. notifyDataSetChanged(List) swaps in a new
 * list before notifying the pager.
 */
package pt.iol.tvi24.android.ui.adapters.viewpageradapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.ImageListener;
import pt.iol.tvi24.android.utils.Utils;

public class ImageAdapter extends PagerAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<Multimedias> multimedias;
    private ImageListener imageListener;

    public ImageAdapter(Context context, ImageLoader imageLoader, List<Multimedias> multimedias,
                        ImageListener imageListener) {
        this.context = context;
        this.imageLoader = imageLoader;


        this.multimedias = multimedias;
        this.imageListener = imageListener;

        options = new DisplayImageOptions.Builder()
                .showStubImage(R.color.preto)
                .showImageForEmptyUri(R.color.preto)
                .showImageOnFail(R.color.preto)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * The list is replaced before notifying, so getCount already returns the new size.
     * getItemPosition is not overridden, so the default POSITION_UNCHANGED leaves pages that
     * already exist showing their old images.
     */
    public void notifyDataSetChanged(List<Multimedias> multimedias) {
        this.multimedias = multimedias;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return multimedias.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = (ImageView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.imageadapter, container, false);

        if (imageView != null) {

            // Asks the service for an image URL sized to the screen width, so each page loads a
            // full-width image.
            int width = Utils.getScreenWidth();

            String url = IOLService2Volley.getImageUrl(multimedias.get(position).getCaminhoAbsoluto(), width);

            // position is captured when the page is created, so the listener receives that page's
            // index.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageListener.onClick(position);
                }
            });

            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }

            imageLoader.displayImage(url, imageView, options);
        }
        // Index 0 only sets the child order; the returned view is the key the pager hands back to
        // destroyItem.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

}
