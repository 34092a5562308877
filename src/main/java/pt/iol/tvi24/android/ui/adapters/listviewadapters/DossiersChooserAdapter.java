/*
 * Lists dossier timelines for selection, with a cover image, title and formatted date in each row.
 * getView reuses or inflates the row and fills it from the timeline at that position. Image
 * options and the loader are created lazily on the first displayImage call, using the context of
 * the row's ImageView.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

public class DossiersChooserAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports no rows.
     */
    private List<TimeLine> dossierList;

    private ImageLoader         imageLoader;
    private DisplayImageOptions options;

    public DossiersChooserAdapter(List<TimeLine> dossierList) {
        this.dossierList = dossierList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dossier_chooser_adapter, parent, false);
        }

        ImageView cooserIMGV = convertView.findViewById(R.id.dossier_cooser_img);
        TextView cooserTxtV = convertView.findViewById(R.id.dossier_cooser_text);
        TextView cooserDateTxtV = convertView.findViewById(R.id.dossier_cooser_date);

        // Requests a 480-sized image URL built from the cover path. A missing cover or path passes
        // a null URL, which makes the loader show the empty-URI placeholder and clears any image
        // left from a recycled row.
        if (dossierList.get(position).getCapa() != null && dossierList.get(position).getCapa().getCaminho() != null) {
            displayImage(IOLService2Volley.getImageUrl(dossierList.get(position).getCapa().getCaminho(), 480), cooserIMGV);
        } else {
            displayImage(null, cooserIMGV);
        }

        setTextView(cooserTxtV, dossierList.get(position).getTitulo(), Utils.getFontGoodHeadlinePro(cooserTxtV.getContext()));
        // The date is formatted from the timeline's long date, and its first letter is
        // upper-cased.
        setTextView(cooserDateTxtV, Utils.firstLetterToCaps(TimeUtils.getFormattedDate(dossierList.get(position).getLongDate())), Utils.getFontRegular(cooserDateTxtV.getContext()));

        // The row's tag holds its adapter position.
        convertView.setTag(position);
        return convertView;
    }

    public void setTextView(TextView textView, String text, Typeface font) {
        // A null text hides the view; otherwise it is made visible again, which matters for
        // recycled rows that were hidden before.
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setTypeface(font);
        }
    }

    @Override
    public int getCount() {
        if (dossierList != null) {
            return dossierList.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int pos) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public TimeLine getItem(int pos) {
        return dossierList.get(pos);
    }

    private void displayImage(String url, ImageView imageView) {
        // Built once and kept. Unlike the highlights list, this one caches in memory and on disk,
        // and one placeholder covers loading, empty URI and failure.
        if (options == null) {
            Drawable loadingImage = imageView.getContext().getResources().getDrawable(R.drawable.placeholder_drawable);
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(loadingImage)
                    .showImageForEmptyUri(loadingImage)
                    .showImageOnFail(loadingImage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        imageLoader(imageView.getContext()).displayImage(url, imageView, options);
    }

    /**
     * Uses the shared ImageLoader singleton and initialises it with the default configuration the
     * first time this adapter needs it.
     */
    private ImageLoader imageLoader(Context mContext) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }
        return imageLoader;
    }
}
