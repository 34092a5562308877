/*
 * Reads a count and that many serialized news items from the launch intent, builds a pager with
 * one NoticiasViewSmartphoneFragment per item, and opens it at the requested position. Each page
 * fragment gets its item plus the opinion and notification flags read in onCreate, so those fields
 * are set before the adapter is attached. Back after a notification launch restarts the main
 * screen in a fresh task. Otherwise back bumps the interstitial counter and posts an event that
 * this activity itself receives, because it stays registered from onStart to onStop.
 */
package pt.iol.tvi24.android.ui.activities.noticias;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.noticias.NoticiasViewSmartphoneFragment;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Swipeable pager over a fixed list of news items, MAXNOTICIAS of them, passed as ARTIGO_0 to
 * ARTIGO_(n-1). It opens on FRAGPOSITION. Unlike NoticiasInfiniteViewPagerActivity it never loads
 * more items.
 */
public class NoticiasViewPagerDoisActivity extends FragmentActivity {

    private NoticiasPagerAdapter adapter;
    /**
     * Filled once in onCreate and not changed afterwards, so the page count stays fixed for the
     * life of the activity.
     */
    private List<Noticia> noticias;
    private IOLService2Volley service;
    private ImageLoader imageLoader;

    /**
     * Forwarded unchanged to every page fragment as ISOPINIAO.
     */
    boolean isOpiniao;
    public boolean isFromNotification;
    /**
     * Read only in onCreate to choose the first page.
     */
    private int fragPosition;

    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event) {
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the subscriber is registered at most once and
        // gets events only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opened from a notification there may be nothing behind this screen, so back restarts the
     * main screen in a fresh task, as OnliveActivity does.
     */
    @Override
    public void onBackPressed() {
        if (isFromNotification) {
            openMenuPrincipal();
            return;
        }
        // The counter is incremented before the post, so the subscriber that the post runs sees
        // the new count.
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        // The event has already been handled here, because EventBus delivers a @Subscribe event on
        // the posting thread by default and the activity is still registered.
        super.onBackPressed();
    }

    public void openMenuPrincipal() {
        Intent intent = new Intent(this, MainSmartphoneActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK needs FLAG_ACTIVITY_NEW_TASK; together they remove every screen
        // in the task and make the main screen its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticias_viewpager_dois);

        service = IOLService2Volley.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        // The loader is shared, so it is initialised here only if no other screen has done it.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        noticias = new ArrayList<Noticia>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without MAXNOTICIAS the loop below does not run and the pager has no pages.
            int max = extras.getInt("MAXNOTICIAS", 0);
            fragPosition = extras.getInt("FRAGPOSITION", 0);
            isOpiniao = extras.getBoolean("ISOPINIAO", false);
            isFromNotification = extras.getBoolean("EXTRA_IS_NOTIFICATION", false);
            // Missing keys are skipped. For example, MAXNOTICIAS 3 with no ARTIGO_1 gives two
            // pages, and the item stored as ARTIGO_2 becomes page 1.
            for (int i = 0; i < max; i++) {
                Noticia noticia = (Noticia) extras.getSerializable("ARTIGO_" + i);
                if (noticia != null) noticias.add(noticia);
            }
            // With no NOTIF_ID the extra is null and readNotificationId returns at once.
            readNotificationId(extras.getString("NOTIF_ID"));
        }

        adapter = new NoticiasPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        // Keeps one page alive on each side of the current one.
        pager.setOffscreenPageLimit(1);
        // Page 0 is already the default. A position outside the list leaves the pager on the first
        // page: FRAGPOSITION 5 with 3 items is one example. false jumps to the page without the
        // scroll animation.
        if (fragPosition > 0 && fragPosition < noticias.size())
            pager.setCurrentItem(fragPosition, false);
    }

    /**
     * A notification id counts as one interstitial step and sends the conversion hit, as the other
     * screens opened from a notification do. The outcome is ignored.
     */
    private void readNotificationId(String notifId) {
        if (notifId == null) return;
        Utils.sendNotificationConversion(notifId);
    }

    /**
     * Makes a new fragment each time the pager adapter asks for a page. position must be inside
     * the list.
     */
    private NoticiasViewSmartphoneFragment getFragment(int position) {
        Bundle args = new Bundle();
        args.putSerializable("NOTICIA", noticias.get(position));
        args.putBoolean("ISOPINIAO", isOpiniao);
        args.putBoolean("EXTRA_IS_NOTIFICATION", isFromNotification);

        NoticiasViewSmartphoneFragment f = new NoticiasViewSmartphoneFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Destroys the fragments of pages that leave the offscreen range and keeps only their saved
     * state.
     */
    private class NoticiasPagerAdapter extends FragmentStatePagerAdapter {

        public NoticiasPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return noticias.size();
        }
    }

    /**
     * Null until onCreate has run.
     */
    public IOLService2Volley getService() {
        return service;
    }

    /**
     * Initialised again if another screen destroyed the shared loader.
     */
    public ImageLoader getImageLoader() {
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        return imageLoader;
    }
}
