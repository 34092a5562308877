/*
 * Lists one day's TV schedule taken from a Grelha stored in the arguments. On tablets it shows a
 * day title, highlighted when the day is "HOJE", and a click builds a ProgramaViewFragment handed
 * to the listener. On phones a click opens ProgramaViewActivity, possibly after an interstitial.
 * When the day is today, onStart scrolls to the broadcast currently on air until the user has
 * clicked an item.
 */
package pt.iol.tvi24.android.ui.fragments.programas;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Grelha;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.activities.programas.ProgramaViewActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.GrelhaListAdapter;
import pt.iol.tvi24.android.utils.Utils;

public class GrelhaListFragment extends ListFragment {
	private GrelhaListAdapter adapter;
	private BaseMainActivity activity;
	private View view;
	private Grelha grelha;
	private String diaDaSemana;
	private boolean isTabletFull;
	private TextView title;
	private GrelhaListener listener;
	private boolean isListItemClick;
	
	/**
	 * Only the listener is set here; the caller must still supply arguments holding a Grelha under
	 * "GRELHA", or onCreateView fails.
	 */
	public static GrelhaListFragment newInstance(GrelhaListener listener) {
		GrelhaListFragment f = new GrelhaListFragment();
		f.setGrelhaListener(listener);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.grelhadia, container, false);
		activity = (BaseMainActivity) getActivity();
		isTabletFull = getResources().getBoolean(R.bool.tablet_full);
		
		grelha = (Grelha) getArguments().getSerializable("GRELHA");
		// The day name is compared later with the literal "HOJE" to decide the highlight and the
		// scroll to now.
		diaDaSemana = grelha.getDiaSemana();
		if(activity.isTabletMode){
			title = (TextView) view.findViewById(R.id.gd_title);
			title.setText(diaDaSemana);
			title.setTypeface(Utils.getFontRegular(activity));
			if(diaDaSemana.equals("HOJE")){
				title.setTextColor(getResources().getColor(R.color.branco));
				title.setBackgroundResource(R.color.vermelho);
			}
		}
		
		adapter = new GrelhaListAdapter(activity, grelha.getProgramas(),
				diaDaSemana, isTabletFull, activity.isTabletMode);
		
		setListAdapter(adapter);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart also runs when returning from a program screen; isListItemClick keeps the list
		// where the user left it instead of jumping back to the current broadcast.
		if (diaDaSemana.equals("HOJE")&&!isListItemClick) {
			getListView().setSelection(getTodayPosition());
		}
		if(!activity.isTabletMode){
			// Phones refresh the adapter with -1 on every start, while tablets pass the clicked
			// position after a click.
			notifyListAdapter();
		}
	}
	
	public void notifyListAdapter(){
		if (adapter != null)
			adapter.notifyDataSetChanged(-1);
	}
	
	/**
	 * Linear scan where the first broadcast reporting isNow wins; for programs [a, b(now), c] it
	 * returns 1, and it returns -1 when none is on air.
	 */
	private int getTodayPosition() {
		int temp = -1;
		for (int i = 0; i < grelha.getProgramas().size(); i++) {
			Emissao emissao = grelha.getProgramas().get(i);
			if (emissao.isNow()) {
				temp = i;
				break;
			}
		}
		return temp;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Set before navigating so the next onStart skips the scroll to now.
		isListItemClick = true;
		Programa programa = grelha.getProgramas().get(position).getPrograma();
		if(activity.isTabletMode){
			ProgramaViewFragment programaViewFragment = new ProgramaViewFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("PROGRAMA", programa);
			programaViewFragment.setArguments(bundle);
			
			// With no listener, the built fragment is simply dropped.
			if(listener != null)
				listener.getProgramaView(programaViewFragment);
		}else{
			Intent intent = new Intent(activity, ProgramaViewActivity.class);
			intent.putExtra("PROGRAMA", programa);

			// Same pacing as the gallery grid: a loaded ad delays the launch until it closes, then
			// the counter is reset and a new ad requested; otherwise the activity starts
			// immediately.
			Publicity.incrementCounterInterstitials();
			if(Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
				InterstitialAd interstitial = Publicity.getInterstitial();
				if(interstitial != null) {
					if(interstitial.isLoaded()) {
						interstitial.setAdListener(new AdListener() {
							@Override
							public void onAdOpened() {
								if(getContext() != null) {
									TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
								}
							}

							@Override
							public void onAdClosed() {
								super.onAdClosed();
								// Skips the launch if the fragment was detached while the ad was
								// showing.
								if (!isAdded()) return;
								startActivity(intent);
							}
						});
						interstitial.show();
						Publicity.resetCounterInterstitials();
						Publicity.getIntertitalAds(getContext(), "hp", "hp");
					} else {
						if(Publicity.getInterstititialCompleted()){
							Publicity.getIntertitalAds(getContext(), "hp", "hp");
						}
						startActivity(intent);
					}
				} else {
					startActivity(intent);
				}
			} else {
				startActivity(intent);
			}
		}
		
		// The listener hears about every click in both modes; only tablets pass the clicked
		// position on to the adapter.
		if(listener!=null)
			listener.getPosition();
		if(activity.isTabletMode)
			adapter.notifyDataSetChanged(position);
	}
	
	private void setGrelhaListener(GrelhaListener l){
		listener = l;
	}
	
	public interface GrelhaListener{
		void getProgramaView(ProgramaViewFragment programaViewFragment);
		void getPosition();
	}
	
}
