/*
 * Runs the full tablet home screen with the same startup as the phone screen (drawer, flipper,
 * header, interstitial counter event, news list, menu drawer) plus a back button wired to
 * onBackButtonPressed, but with no orientation lock. performTransactionTablet swaps the content
 * for a tablet news fragment configured with a button id, article id and widget flag, and keeps a
 * reference to it. System back first asks that fragment to close an open article and falls back to
 * the default behaviour only when the fragment does not consume the press.
 */
package pt.iol.tvi24.android.ui.activities.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.MenuFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.NoticiasListTabletSevenFragment;

public class MainTabletFullActivity extends BaseMainActivity implements MenuFragment.OnFragmentInteractionListener {

    /**
     * This field hides the inherited mDrawerLayout; this class uses this one, and onCreate assigns
     * only this one.
     */
    public DrawerLayout mDrawerLayout;
    /**
     * Null until performTransactionTablet runs; onBackPressed checks for that.
     */
    private NoticiasListTabletSevenFragment noticiasList;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        viewFlipper = (ViewFlipper)findViewById(R.id.viewflipper);
        viewFlipper.setAnimation(null);
        Button btn = (Button)findViewById(R.id.main_backbutton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the base class back handler rather than the system back press.
                onBackButtonPressed();
            }
        });
        performTransactionEmptyHeader();
        shareButton = (Button)findViewById(R.id.main_sharebutton);
        //publicity
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());

        // A fresh ListNoticiasFragment is made on each onCreate, unlike the phone activity, which
        // builds one in its constructor.
        performTransaction(new ListNoticiasFragment());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.left_drawer, new MenuFragment(), "MenuFrag");

        fragmentTransaction.commit();
    }

    @Override
    public void performTransactionTablet(int buttonId, String artigoId, boolean widgetMode) {
        // Every call builds a new fragment and overwrites the reference, so back handling always
        // targets the most recent one.
        noticiasList =  new NoticiasListTabletSevenFragment();
        Bundle args = new Bundle();
        args.putInt("BUTTONID", buttonId);
        args.putString("ARTIGOID", artigoId);
        args.putBoolean("WIDGETMODE",widgetMode);
        noticiasList.setArguments(args);
        performTransaction(noticiasList);
    }

    @Override
    public void onBackPressed() {
        // fecharNoticia returns whether the fragment consumed the press; when it returns false, or
        // no fragment exists, the default back behaviour runs.
        boolean consumed = false;
        if (noticiasList != null)
            consumed = noticiasList.fecharNoticia();
        if (!consumed)
            super.onBackPressed();
    }

    public void onClickBtn_(View v) {
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
            slidingContent();
        else
            slidingMenu();
    }

    @Override
    public void onFragmentInteraction(String id) {
        return;
    }

    @Override
    public void slidingContent(){
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public void slidingMenu(){
        mDrawerLayout.openDrawer(GravityCompat.START);
    }
}
