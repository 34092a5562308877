/*
 * Builds a dossier cover page from a title and an image key. newInstance stores both in the
 * arguments bundle, and onCreateView reads them back. It then starts an asynchronous load of the
 * cover image through the shared ImageLoader singleton and shows the title in the headline font.
 */
package pt.iol.tvi24.android.ui.fragments.dossiers.items;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;

public class CapaFragment extends Fragment {

    private static final String ARG_DOSSIER_CAPA = "ARG_DOSSIER_CAPA";
    private static final String ARG_DOSSIER_TITLE = "ARG_DOSSIER_TITLE";


    /**
     * Use this rather than the constructor, because onCreateView reads both values from the
     * arguments bundle set here. A fragment made without it has no arguments to read.
     */
    public static CapaFragment newInstance(String title, String capa) {
        Bundle args = new Bundle();
        args.putString(ARG_DOSSIER_TITLE, title);
        args.putString(ARG_DOSSIER_CAPA, capa);
        CapaFragment fragment = new CapaFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View finalview = inflater.inflate(R.layout.dossier_capa, container, false);

        String title = getArguments().getString(ARG_DOSSIER_TITLE);
        String capa = getArguments().getString(ARG_DOSSIER_CAPA);
        ImageLoader imageLoader;
        DisplayImageOptions options;

        imageLoader = ImageLoader.getInstance();
        // The process-wide singleton is initialised again on every view creation, with a default
        // configuration tied to the hosting activity.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Shows a blank drawable while loading and the placeholder for an empty URI or a failed
        // load. Images are cached in memory only, and RGB_565 uses 2 bytes per pixel instead of 4
        // for ARGB_8888.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.branco).showImageForEmptyUri(R.drawable.placeholder_novo).showImageOnFail(R.drawable.placeholder_novo)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)// Quality
                .build();


        // With a null or empty key no load starts, so the image view keeps whatever the layout
        // gives it.
        if (capa != null && !capa.isEmpty()) {
            ImageView imageView = (ImageView) finalview.findViewById(R.id.dossier_capa_background);
            // Builds the image URL from the key, passing 480 as the second argument.
            String capaFinalImage = IOLService2Volley.getImageUrl(capa, 480);
            imageLoader.displayImage(capaFinalImage, imageView, options);
        }

        TextView tituloTextView = finalview.findViewById(R.id.dossier_capa_title);
         tituloTextView.setTypeface(Utils.getFontGoodHeadlinePro(getActivity()));
        tituloTextView.setText(title);

        return finalview;
    }


}
