/*
 * Loads the poll list from SondagemHelper.getUrl() and shows it in a ViewPager, one
 * SondagemItemFragment per poll, with a circle page indicator. The adapter and indicator are set
 * up only in the response callback. Tapping the base layout navigates back.
 */
package pt.iol.tvi24.android.ui.fragments.sondagem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.listeners.SondagensListener;
import pt.iol.iolservice2.android.model.Sondagem;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.views.CirclePageIndicator;
import pt.iol.tvi24.android.utils.SondagemHelper;

public class SondagemPagerFragment extends Fragment {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    IOLService2Volley service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = IOLService2Volley.getInstance(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sondagem_base, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.so_ll_sondagembase);
        // Clicks that reach the base layout act as back navigation.
        ll.setOnClickListener(v -> getActivity().onBackPressed());

        service.addRequest(SondagemHelper.getUrl(), (SondagensListener) sondagens -> {
            // The response may arrive after the fragment is detached. Returning here avoids using
            // the child fragment manager and resources then.
            if (!isAdded()) return;
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), sondagens);
            mPager.setAdapter((ScreenSlidePagerAdapter) mPagerAdapter);
            // The indicator is configured only once polls arrive, after the adapter is attached to
            // mPager.
            createCircleIndicator(view);
        });

        return view;
    }

    private void createCircleIndicator(View view) {
        CirclePageIndicator mIndicator = (CirclePageIndicator) view.findViewById(R.id.sond_circlepageIndicator);
        // All three page callbacks are empty, so page changes trigger nothing here.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mIndicator.setStrokeWidth(3);
        mIndicator.setStrokeColor(getResources().getColor(R.color.preto));
        mIndicator.setFillColor(getResources().getColor(R.color.preto));
        mIndicator.setPageColor(getResources().getColor(R.color.branco));
        mIndicator.setRadius(5);
        mIndicator.setViewPager(mPager);
    }

    /**
     * Turns each poll into a page. The state adapter can destroy pages that are off screen and
     * recreate them from getItem.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        List<Sondagem> lstSondagem;

        public ScreenSlidePagerAdapter(FragmentManager fm, List<Sondagem> sondagem) {
            super(fm);
            lstSondagem = sondagem;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its poll through newInstance arguments, so the item fragment binds it
            // without making its own request.
            return SondagemItemFragment.newInstance(lstSondagem.get(position));
        }

        @Override
        public int getCount() {
            // A null response gives zero pages rather than failing.
            return lstSondagem == null ? 0 : lstSondagem.size();
        }
    }
}
