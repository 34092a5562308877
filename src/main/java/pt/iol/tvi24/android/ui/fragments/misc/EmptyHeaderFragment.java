/*
 * Inflates the emptyheader layout as this fragment's view, passing false so the fragment manager,
 * not the inflater, attaches it to the container.
 */
package pt.iol.tvi24.android.ui.fragments.misc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pt.iol.tvi24.android.R;

public class EmptyHeaderFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emptyheader, container, false);
    }

}
