package pt.iol.tvi24.android.ui.activities.main.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.misc.EmptyHeaderFragment;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Main screen shell shared by the phone and the tablet activity: the drawer layout with the menu,
 * the header and the main_fragment container where every content fragment is placed. It runs the
 * ad consent flow that the list fragments wait for, and it handles the extras a push notification
 * sends to the main screen.
 */
public abstract class BaseMainActivity extends FragmentActivity {

    public boolean isTabletFull;
    /**
     * True on full and on seven-inch tablets.
     */
    public boolean isTabletMode;
    public boolean isFromNotification;

    /**
     * The subclasses look the views up in their onCreate, after this class has set the layout.
     */
    public DrawerLayout mDrawerLayout;
    public ViewFlipper viewFlipper;
    public Button shareButton;

    protected ImageLoader imageLoader;
    protected IOLService2Volley service;

    View blockView;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    /**
     * Runs only while registered, between onStart and onStop.
     */
    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event) {
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = isTabletFull || getResources().getBoolean(R.bool.tablet_seven);

        service = IOLService2Volley.getInstance(this);
        // The first interstitial: the gates and showInterstitial only ever request the next one.
        if (Publicity.getInterstitial() == null) Publicity.getIntertitalAds(this, "hp", "hp");

        requestConsent();
        readNotificationExtras();
    }

    /**
     * Same flow as OnliveActivity and PhotoGalleryActivity: the cached "consent" flag skips the
     * update request; otherwise the consent SDK is asked and the form shown while consent is
     * REQUIRED. Whenever consent is obtained the flag is stored and ConsentReceivedEvent posted,
     * so the fragments can show their banners.
     */
    private void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        SharedPreferences customPreferences = Utils.getMySharedPreferences(this);
        boolean isConsented = false;
        if (customPreferences != null) {
            isConsented = customPreferences.getBoolean("consent", false);
        }
        blockView = findViewById(R.id.blockView);
        if (!isConsented) {
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                if (blockView != null) blockView.setVisibility(View.GONE);
                isConsented = true;
                saveConsent();
            } else {
                if (blockView != null) blockView.setVisibility(View.VISIBLE);
            }
        } else {
            if (blockView != null) blockView.setVisibility(View.GONE);
        }

        if (!isConsented) {
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                saveConsent();
                            }
                            if (blockView != null) blockView.setVisibility(View.GONE);
                            if (consentInformation.isConsentFormAvailable()) {
                                loadForm();
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            // A failed update never leaves the screen blocked.
                            if (blockView != null) blockView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public void loadForm() {
        SharedPreferences customPreferences = Utils.getMySharedPreferences(this);
        boolean isConsented = true;
        if (customPreferences != null)
            isConsented = customPreferences.getBoolean("consent", false);
        if (!isConsented) {
            if (blockView != null) blockView.setVisibility(View.VISIBLE);
        }

        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        if (blockView != null) blockView.setVisibility(View.GONE);
                        consentForm = form;
                        // Shown while consent is REQUIRED; dismissing reloads it until the status
                        // changes.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            form.show(
                                    BaseMainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadForm();
                                        }
                                    });
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            saveConsent();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        if (blockView != null) blockView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Without preferences nothing is stored, but the event is still posted.
     */
    private void saveConsent() {
        SharedPreferences customPreferences = Utils.getMySharedPreferences(this);
        if (customPreferences != null) {
            SharedPreferences.Editor editor = customPreferences.edit();
            editor.putBoolean("consent", true);
            editor.commit();
        }
        EventBus.getDefault().post(new ConsentReceivedEvent());
    }

    /**
     * A "url" push opens the main screen with NOTIF_URL, NOTIF_ID and EXTRA_IS_NOTIFICATION. The
     * notification id counts as one interstitial step and sends the conversion hit, and the URL is
     * opened over the main screen, as the other screens opened from a notification do.
     */
    private void readNotificationExtras() {
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras == null) return;

        isFromNotification = extras.getBoolean("EXTRA_IS_NOTIFICATION", false);
        String notifId = extras.getString("NOTIF_ID");
        String notifUrl = extras.getString("NOTIF_URL");

        if (notifId != null) {
            Utils.sendNotificationConversion(notifId);
        }
        if (notifUrl != null) {
            // A URL that no installed app can open is ignored; the main screen stays.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notifUrl)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * The loader is shared by every screen, and some fragments destroy it when they go, so it is
     * initialised again whenever needed.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        return imageLoader;
    }

    public IOLService2Volley getAPIClient() {
        if (service == null) service = IOLService2Volley.getInstance(this);
        return service;
    }

    /**
     * Replaces the content of main_fragment, with no back-stack entry. Unlike
     * MenuFragment.performTransaction it does not count an interstitial step; the callers do that
     * themselves.
     */
    public void performTransaction(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, fragment);
        transaction.commit();
    }

    /**
     * Puts the empty header into the header container.
     */
    public void performTransactionEmptyHeader() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_header, new EmptyHeaderFragment());
        transaction.commit();
    }

    public abstract void performTransactionTablet(int buttonId, String artigoId, boolean widgetMode);

    /**
     * Closes the drawer so the content shows.
     */
    public void slidingContent() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Opens the drawer over the content.
     */
    public void slidingMenu() {
        if (mDrawerLayout != null)
            mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * The on-screen back button: plain back handling (back stack first, then leaving), without
     * what a subclass adds to onBackPressed.
     */
    public void onBackButtonPressed() {
        super.onBackPressed();
    }
}
