/*
 * Shows a loading placeholder: a white, full-size LinearLayout with a progress bar centred in it,
 * built in code without a layout file and released in onDestroy.
 */
package pt.iol.tvi24.android.ui.fragments.misc;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.utils.Utils;

public class EmptyFragment extends Fragment {

    private LinearLayout layout;
    /**
     * Retorna uma barra de progresso
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = new LinearLayout(getActivity());
        ProgressBar myProgressBar = Utils.getMyProgressBar(getActivity());
        // MATCH_PARENT in both directions, so the white background covers the whole container and
        // the centre gravity puts the bar in its middle.
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(params);
        layout.addView(myProgressBar);
        layout.setBackgroundResource(R.color.branco);
        return layout;
    }

    @Override
    public void onDestroy() {
        // Unbinds the drawables of the layout built in onCreateView before the fragment is
        // destroyed; layout is still null if onCreateView never ran.
        Utils.unbindDrawables(layout);
        super.onDestroy();
    }

}
