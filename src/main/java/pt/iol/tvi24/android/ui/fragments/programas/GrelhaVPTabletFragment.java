/*
 * Tablet TV guide that puts two pages in a non-swipeable pager: page 0 shows program details at
 * 55% width and page 1 the schedule pager. It is the listener for both children. Opening a program
 * loads it into the detail page and scrolls to page 0, and closing scrolls back to page 1.
 * programaViewOpened makes sure the schedule is told about the detail view only when that state
 * changes.
 */
package pt.iol.tvi24.android.ui.fragments.programas;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.views.NonSwipeableViewPager;
import pt.iol.tvi24.android.utils.Utils;

public class GrelhaVPTabletFragment extends Fragment implements GrelhaViewPagerFragment.OnProgramaListener, ProgramaViewTabletFragment.ProgramaTabletListener{
	private View view;
	private Activity activity;
	private GrelhaViewPagerFragment grelhaViewPagerFragment;
	private ProgramaViewTabletFragment programaViewTabletFragment;
	
	private MyPageFragmentAdapter adapter;
	private NonSwipeableViewPager viewPager;
	/**
	 * True while the detail page is on screen; it stops setIsProgramaView from being called again
	 * with the same value.
	 */
	private boolean programaViewOpened;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.grelhanonviewpager, container, false);
		activity = getActivity();
		// Both children are created here and getItem returns these instances; instantiateItem swaps in any the pager restores.
		programaViewTabletFragment = ProgramaViewTabletFragment.newInstance(this);
		grelhaViewPagerFragment = GrelhaViewPagerFragment.newInstance(this);
	
		viewPager = (NonSwipeableViewPager) view.findViewById(R.id.nonviewpager);
		
		adapter = new MyPageFragmentAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// The guide opens on the schedule page, with the detail page off to the left.
		viewPager.setCurrentItem(1, true);
		
		TextView title = (TextView) view.findViewById(R.id.section_title);
		title.setText(R.string.menu_guiatv);
		title.setTypeface(Utils.getFontRegular(activity));
		title.setTextColor(getResources().getColor(R.color.branco));
		return view;
	}

	@Override
	public void fecharPrograma() {
		viewPager.setCurrentItem(1, true);
		if(programaViewOpened){
			programaViewOpened = false;
			grelhaViewPagerFragment.setIsProgramaView(false);
		}
	}

	@Override
	public void getProgramaViewGrelha(ProgramaViewFragment programaViewFragment) {
		// The new program is loaded into the detail page before scrolling, so the page already
		// shows it as it slides in.
		programaViewTabletFragment.performTransaction(programaViewFragment);
		viewPager.setCurrentItem(0, true);
		if(!programaViewOpened){
			programaViewOpened = true;
			grelhaViewPagerFragment.setIsProgramaView(true);
		}
	}
	
	public class MyPageFragmentAdapter extends FragmentStatePagerAdapter {

		public MyPageFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position==0) {
				return programaViewTabletFragment;
			} else
				return grelhaViewPagerFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns a fragment the manager restored when one exists, so the fields are
			// re-pointed to the instances actually on screen and the listener callbacks reach
			// them.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				programaViewTabletFragment = (ProgramaViewTabletFragment) item;
			} else
				grelhaViewPagerFragment = (GrelhaViewPagerFragment) item;
			return item;
		}

		@Override
		public int getCount() {
			// The pager always has these two pages.
			return 2;
		}
		
		@Override
		public float getPageWidth(int position) {
			if (position == 0) {
				// Page 0 takes 55% of the pager width, so while it is current the schedule page
				// shows in the remaining 45%.
				return 0.55f;
			}
			return 1f;
		}
	}

}
