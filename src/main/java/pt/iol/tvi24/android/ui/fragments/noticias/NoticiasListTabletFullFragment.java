/*
 * Tablet list variant whose host must be a `MainTabletFullActivity`. It fills the loader, client
 * and tablet flag in `onCreate()`, before the inherited view setup runs.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.os.Bundle;

import pt.iol.tvi24.android.ui.activities.main.MainTabletFullActivity;

public class NoticiasListTabletFullFragment extends NoticiasListTabletFragment {
    private MainTabletFullActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainTabletFullActivity) getActivity();
        isTabletMode = activity.isTabletMode;
        imageLoader = activity.getImageLoader();
        service = activity.getAPIClient();
    }
}
