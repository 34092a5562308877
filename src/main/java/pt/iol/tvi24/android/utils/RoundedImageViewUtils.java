package pt.iol.tvi24.android.utils;

import android.view.View;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * The round author pictures.
 */
public class RoundedImageViewUtils {

    /**
     * Finds the RoundedImageView with the id in root and makes it a centre-cropped circle with no
     * border, the same set-up as OpiniaoListFragment.setRoundedImageView. Null when root has no
     * such view.
     */
    public static RoundedImageView setupRoundedImageView(View root, int id) {
        RoundedImageView mask = (RoundedImageView) root.findViewById(id);
        if (mask == null)
            return null;
        mask.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mask.setCornerRadius(10f);
        // 0f: the int overload reads a dimension resource id.
        mask.setBorderWidth(0f);
        mask.mutateBackground(true);
        mask.setOval(true);
        return mask;
    }
}
