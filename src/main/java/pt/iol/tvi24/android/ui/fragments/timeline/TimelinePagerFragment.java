/*
 * Shows a swipeable set of day timelines and logs the day being viewed to the app's analytics and
 * to Firebase. There is one page for each day slot that the arguments mark as non-zero. onCreate
 * reads seven day values from the arguments and keeps the indices of the non-zero ones in
 * dayDifZero. The pager adapter and the page listener both map a pager position to an index
 * counted from the end of that list, so the rightmost page shows the first kept slot. The pager
 * opens on its last page, and day holds the slot on screen so that AnalyticsScreen can name it.
 */
package pt.iol.tvi24.android.ui.fragments.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.utils.Utils;

public class TimelinePagerFragment extends Fragment {

    /**
     * Argument key for the string passed unchanged to every ListTimelineFragment page.
     */
    private static final String ARG_BUNDLE = "aoMinutoID";

    private TextView title_bar;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private String argsBundle;
    /**
     * Seven values read from keys day0 to day6; a value's list position is its slot, and slot 0 is
     * today.
     */
    ArrayList<Integer> days = new ArrayList<Integer>();
    /**
     * Slot indices whose value in days is non-zero, in ascending order; its size is the page
     * count.
     */
    ArrayList<Integer> dayDifZero = new ArrayList<Integer>();
    private boolean isFirstResume = true;
    /**
     * Slot index of the page on screen, kept in step by the page listener and read by
     * AnalyticsScreen.
     */
    private int day = 0;//0 - hoje , todos os outros dias a partir daqui

    /**
     * This factory puts only the forwarded string into the arguments, so day0 to day6 read as 0
     * unless they are added to the arguments afterwards.
     */
    public static TimelinePagerFragment newInstance(String sArg) {
        TimelinePagerFragment fragment = new TimelinePagerFragment();
        Bundle args = new Bundle();

        args.putString(ARG_BUNDLE, sArg);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            argsBundle = bundle.getString(ARG_BUNDLE);
            // Bundle.getInt returns 0 for an absent key, so a missing day key counts as an empty
            // day and is dropped by the loop below.
            days.add(bundle.getInt("day0"));
            days.add(bundle.getInt("day1"));
            days.add(bundle.getInt("day2"));
            days.add(bundle.getInt("day3"));
            days.add(bundle.getInt("day4"));
            days.add(bundle.getInt("day5"));
            days.add(bundle.getInt("day6"));

        }

        // With no arguments, days stays empty and there are no pages. Example: days
        // [5,0,3,0,0,0,1] keeps slots [0,2,6].
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i) != 0) {
               dayDifZero.add(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timeline_viewpager, container, false);
        title_bar = (TextView) view.findViewById(R.id.section_title);
        title_bar.setText(R.string.menu_diario);
        title_bar.setTypeface(Utils.getFontRegular(getActivity()));
        title_bar.setTextColor(getResources().getColor(R.color.branco));


        mPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pages run back from the last one. With [0,2,6], position 2 gives day 0 and
                // position 0 gives day 6, the slot value the page shows.
                day = dayDifZero.get(dayDifZero.size()-1 - position);
                AnalyticsScreen();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Passing the size, one past the last position, makes ViewPager clamp to the last page.
        // That page maps to dayDifZero.get(0), the lowest kept slot.
        mPager.setCurrentItem(dayDifZero.size());
        if (!dayDifZero.isEmpty()) {
            // Sets day directly for the opening page so that later analytics calls name the right
            // slot; the guard avoids calling get on an empty list.
            day = dayDifZero.get(dayDifZero.size()-1 - mPager.getCurrentItem());
        }


        return view;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the page's slot (counted from the end of dayDifZero), the forwarded string,
            // the last position and the position itself. With slots [0,2,6], position 1 gets slot
            // 2 and last position 2.
            return ListTimelineFragment.newInstance(dayDifZero.get(dayDifZero.size()-1-position), argsBundle , dayDifZero.size()-1, position);
        }

        @Override
        public int getCount() {
            return dayDifZero.size();
        }



    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume logs nothing; each later resume, such as returning from another screen,
        // logs the day still shown.
        if(isFirstResume){
            isFirstResume = false;
        } else {
            AnalyticsScreen();
        }
    }

    /*
      Logs no Analytics e no Firebase
     */
    private void AnalyticsScreen(){
        // Slot 0 is logged as today and slot 1 as yesterday; any other slot is logged by its
        // number, so slot 6 gives "Diario - 6".
        if(day == 0){
            TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Diario - Hoje");
            TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent("Diario - Hoje", FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
        }else if(day == 1){
            TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Diario - Ontem");
            TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent("Diario - Ontem", FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
        }else{
            TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Diario - "+day);
            TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent("Diario - "+day, FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
        }
    }


}
