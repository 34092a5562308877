/*
 * Shows a preview of one file the user picked, which newInstance passes in as a parcelable
 * argument. When the view is created, the fragment locks the screen to landscape on tablet
 * configurations and to portrait otherwise. It then shows either a downsampled, rotation-corrected
 * image or a video that starts playing with media controls; any other type shows a toast and goes
 * back. The close control only goes back, while the trash control first asks the hosting
 * EuViActivity to drop the file from its list, so the fragment must be hosted by that activity.
 */
package pt.iol.tvi24.android.ui.fragments.euvi;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.io.File;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.activities.euvi.EuViActivity;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.Utils;

import timber.log.Timber;

public class EuViMediaPreviewFragment extends Fragment {


    /**
     * Bundle key that newInstance writes the file under and onCreate reads it back from.
     */
    private static final String EXTRA_CHOSENFILE = "extra_chosenfile";
    private ChosenFile chosenFile;

    public boolean isTabletFull;
    public boolean isTabletMode;

    /**
     * Use this factory rather than the constructor, because onCreate reads the file from the
     * arguments without checking for null; keeping it in arguments also lets it survive fragment
     * recreation.
     */
    public static EuViMediaPreviewFragment newInstance(ChosenFile chosenFile) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CHOSENFILE, chosenFile);
        EuViMediaPreviewFragment fragment = new EuViMediaPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chosenFile = getArguments().getParcelable(EXTRA_CHOSENFILE);
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        // Tablet mode is on when either tablet resource flag is true, so a full tablet always
        // counts as tablet mode.
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The first pass, with inJustDecodeBounds set, reads only the image dimensions; the second
     * pass decodes at the largest power-of-two sample that keeps both sides at or above reqSize.
     * Example: a 4000x3000 image with reqSize 1080 passes at sample 1 (2000 and 1500 are both ≥
     * 1080), so sample becomes 2; the next check gives 4000/4 = 1000 < 1080, so the decode is
     * about 2000x1500. An image already smaller than reqSize stays at sample 1.
     */
    private static Bitmap decodeSampled(String path, int reqSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= reqSize && opts.outHeight / (sample * 2) >= reqSize) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;

        // Recomputed here as well as in onCreate, and used to request sensor-based landscape for
        // tablets and sensor-based portrait for phones.
        if (isTabletMode) {
            if (isAdded()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (isAdded()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        View v = inflater.inflate(R.layout.euvi_fragment_preview, container, false);

        TextViewIcon close = (TextViewIcon) v.findViewById(R.id.euvi_preview_formClose);
        close.setClickable(true);
        close.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });

        TextViewIcon trash = (TextViewIcon) v.findViewById(R.id.euvi_preview_trash);
        trash.setClickable(true);
        trash.setOnClickListener(view -> {
            // The cast assumes the host is EuViActivity; the file is removed from the activity's
            // list before going back, so the previous screen no longer holds it.
            EuViActivity ea = (EuViActivity) getActivity();
            ea.deleteFromList(chosenFile);
            getActivity().onBackPressed();
        });
        if ("image".equals(chosenFile.getType())) {
            File imgFile = new File(chosenFile.getOriginalPath());
            if (imgFile.exists()) {
                ImageView img = (ImageView) v.findViewById(R.id.preview_photo);
                img.setVisibility(View.VISIBLE);
                // reqSize is the shorter screen side, so the sampled bitmap keeps its shorter side
                // at least that large when the source is bigger.
                int reqSize = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                // The sampled bitmap is handed, with its path and the tablet flag, to
                // Utils.getCorrectRotationBitMap, and its result is what gets displayed.
                Bitmap getRightBitMap = Utils.getCorrectRotationBitMap(decodeSampled(imgFile.getAbsolutePath(), reqSize), imgFile.getAbsolutePath(), isTabletMode);
                img.setImageBitmap(getRightBitMap);
            }else Timber.e("imagem nao existe");
        }else if("video".equals(chosenFile.getType())){
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_video_preview);
            ll.setVisibility(View.VISIBLE);
            VideoView vv = (VideoView) v.findViewById(R.id.video_preview);
            // Plays straight from the original path as soon as the view is built; the
            // MediaController supplies playback controls over the video.
            vv.setVideoPath(chosenFile.getOriginalPath());
            vv.setMediaController(new MediaController(getActivity()));
            vv.start();
        } else {
            Toast.makeText(getContext(),"Formato media desconhecido",Toast.LENGTH_SHORT).show();
            Timber.e("Unknown Chosen File type: %s", chosenFile.getType());
            // For an unknown type the fragment still returns its inflated view, but the back
            // action removes this preview.
            getActivity().onBackPressed();
        }

        return v;
    }
}
