/*
 * Hosts a programme view on tablets inside a frame with a close button. performTransaction swaps
 * the fragment shown in that frame, and the close button asks the listener to close the programme.
 */
package pt.iol.tvi24.android.ui.fragments.programas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import pt.iol.tvi24.android.R;

public class ProgramaViewTabletFragment extends Fragment{
	
    private ProgramaTabletListener listener;

    /**
     * The listener is kept in a field, not in the fragment's arguments.
     */
    public static ProgramaViewTabletFragment newInstance(ProgramaTabletListener listener){
        ProgramaViewTabletFragment f = new ProgramaViewTabletFragment();
        f.setTabletListener(listener);
        return f;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.programaview_tablet, container, false);
		Button fechar = (Button)view.findViewById(R.id.pvt_fechar);
		fechar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener, the close button does nothing.
				if(listener!=null)listener.fecharPrograma();
			}
		});
        return(view);
    }

    private void setTabletListener(ProgramaTabletListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the child fragment manager to replace whatever is in the frame with the given fragment.
     * The frame comes from onCreateView, so it must exist by the time the transaction runs.
     */
    public void performTransaction(Fragment fragment){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout, fragment);
        transaction.commit();
    }
    
    public interface ProgramaTabletListener{
    	public void fecharPrograma();
    }
}
