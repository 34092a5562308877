/*
 * Tablet list variant for any `BaseMainActivity` host. It copies the tablet flag, image loader and
 * API client in `onCreate()`, so they are in place before the inherited `onCreateView()`.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.os.Bundle;

import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;

public class NoticiasListTabletSevenFragment extends NoticiasListTabletFragment {
    private BaseMainActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (BaseMainActivity) getActivity();
        isTabletMode = activity.isTabletMode;
        imageLoader = activity.getImageLoader();
        service = activity.getAPIClient();
    }
}
