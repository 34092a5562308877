/*
 * Hosts the live-coverage screen. On creation it settles ad consent, reports a notification open,
 * picks a tablet or phone fragment and orientation, and places that fragment in the frame. Consent
 * is tracked in two places, the User Messaging Platform state and a "consent" flag in the app's
 * shared preferences, and the block view covers the screen while consent is unsettled. Whenever
 * the code sees OBTAINED, it writes the flag and posts ConsentReceivedEvent. The activity listens
 * on the default EventBus only between onStart and onStop. Back presses bump the interstitial
 * counter unless the screen was opened from a notification, and the fragment gets the press first.
 */
package pt.iol.tvi24.android.ui.activities.onlive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.onlive.OnliveFragment;
import pt.iol.tvi24.android.ui.fragments.onlive.OnliveTabletFragment;
import pt.iol.tvi24.android.ui.fragments.onlive.base.BaseOnliveCustomFragment;
import pt.iol.tvi24.android.utils.Utils;

public class OnliveActivity extends AppCompatActivity {

    /**
     * The fragment placed in the frame by onCreate. onBackPressed asks it first whether it
     * consumed the press.
     */
    private BaseOnliveCustomFragment fragment;
    protected ImageLoader imageLoader;
    public IOLService2Volley service;
    /**
     * isTabletFull comes from R.bool.tablet_full. isTabletMode is true when either tablet_full or
     * tablet_seven is true, and it selects landscape with the tablet fragment.
     */
    public boolean isTabletFull, isTabletMode;
    /**
     * Overlay shown while consent is unknown or still required. It is hidden once consent is
     * stored, the update fails, or a form loads or fails to load.
     */
    View blockView;
    /**
     * Set from the EXTRA_IS_NOTIFICATION extra. When true, back skips the interstitial counter and
     * the back key also starts the main activity in a fresh task.
     */
    public boolean isFromNotification;

    /**
     * Runs for each InterstitialCounterIncremented posted while this activity is registered,
     * including the ones it posts itself from onCreate and onBackPressed.
     */
    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event){
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events reach this activity only while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frameactivity);

        Utils.getMySharedPreferences(this);

        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        SharedPreferences customPreferences = Utils.getMySharedPreferences(this);
        // The stored flag wins: if it is already true, the consent update request below is skipped
        // entirely.
        boolean isConsented = false;
        if(customPreferences != null) {
            isConsented = customPreferences.getBoolean("consent", false);
        }
        if(!isConsented) {
            // The platform already reports consent but the flag is not yet stored, so it is
            // mirrored into preferences and later launches skip the update request.
            if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                blockView = findViewById(R.id.blockView);
                if(blockView != null) blockView.setVisibility(View.GONE);
                isConsented = true;
                SharedPreferences.Editor editor = customPreferences.edit();
                editor.putBoolean("consent", true);
                // commit stores the flag synchronously, before the event is posted.
                editor.commit();
                EventBus.getDefault().post(new ConsentReceivedEvent());
            } else {
                blockView = findViewById(R.id.blockView);
                // Consent is not known yet, so content stays blocked until the update request
                // below resolves.
                if(blockView != null) blockView.setVisibility(View.VISIBLE);
            }
        } else {
            blockView = findViewById(R.id.blockView);
            if(blockView != null) blockView.setVisibility(View.GONE);
        }

        // Fresh consent info is requested only when neither the stored flag nor the current status
        // showed consent. For example, a first launch with status UNKNOWN reaches here with
        // isConsented false.
        if(!isConsented) {
            consentInformation.requestConsentInfoUpdate(
                    this,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // The consent information state was updated.
                            // You are now ready to check if a form is available.
                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                SharedPreferences.Editor editor = Utils.getMySharedPreferences(OnliveActivity.this).edit();
                                editor.putBoolean("consent", true);
                                editor.commit();
                                EventBus.getDefault().post(new ConsentReceivedEvent());
                            }
                            // The block is lifted whether or not consent was obtained. If a form
                            // is available, loadForm may show the block again while the stored
                            // flag is still false.
                            if(blockView != null) blockView.setVisibility(View.GONE);
                            if (consentInformation.isConsentFormAvailable()) {
                                loadForm();
                            }
                        }

                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            // On failure the screen is unblocked rather than left covered, and no
                            // form is loaded.
                            if(blockView != null) blockView.setVisibility(View.GONE);
                        }
                    });
        } else {
            blockView = findViewById(R.id.blockView);
            if(blockView != null) blockView.setVisibility(View.GONE);
        }

        // Exposed through getService; onDestroy clears its cache.
        service = IOLService2Volley.getInstance(this);


        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = isTabletFull || getResources().getBoolean(R.bool.tablet_seven);
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            // NOTIF_ID triggers a conversion report and one interstitial counter step. NOTIF_URL
            // opens that address in another app. Both may be present together.
            String notifId = extras.getString("NOTIF_ID");
            String notifUrl = extras.getString("NOTIF_URL");
            if(notifId != null) {
                Publicity.incrementCounterInterstitials();
                EventBus.getDefault().post(new InterstitialCounterIncremented());
                // Fire-and-forget request: enqueue runs it off the main thread and both callbacks
                // ignore the outcome. Closing the response releases its connection.
                OkHttpClient client = new OkHttpClient();
                String url = "https://conversions.example/notification-producer/v1/conversion?target=android&id="+notifId;
                Request request = new Request.Builder()
                        .url(URLService.rewrite(url))
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //nothing to do
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //nothing to do
                        response.close();
                    }
                });
            }
            // Any failure to start the viewer, such as no app handling the URI, is swallowed so
            // creation continues.
            if(notifUrl != null){
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notifUrl)));
                } catch(Exception e){

                }
            }
        }

        isFromNotification = false;
        if(getIntent() != null && getIntent().getExtras() != null){
            isFromNotification = getIntent().getExtras().getBoolean("EXTRA_IS_NOTIFICATION", false);
        }

        // Called only for its side effect: it initialises the shared loader and empties its caches
        // before the fragment loads images.
        getImageLoader();

        // Tablet layouts lock to landscape with the tablet fragment, and all others lock to
        // portrait with the phone fragment. Both fragments receive the launch extras.
        if (isTabletMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fragment = OnliveTabletFragment.getInstance(getIntent().getExtras());
            performTransaction(fragment);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            fragment = OnliveFragment.newInstance(getIntent().getExtras());
            performTransaction(fragment);
        }
    }

    /**
     * Covers the screen again while the stored flag is false; a missing preferences object counts
     * as consented. It then loads the form: if status is REQUIRED the form is shown, and dismissal
     * calls loadForm again. The cycle stops once status is no longer REQUIRED, and OBTAINED then
     * writes the flag and posts ConsentReceivedEvent.
     */
    public void loadForm() {
        SharedPreferences customPreferences = Utils.getMySharedPreferences(this);
        boolean isConsented = true;
        if(customPreferences != null)
            isConsented = customPreferences.getBoolean("consent", false);
        if(!isConsented) {
            blockView = findViewById(R.id.blockView);
            if(blockView != null) blockView.setVisibility(View.VISIBLE);
        }

        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        // The block is lifted as soon as any form loads, before deciding whether
                        // to show it.
                        if(blockView != null) blockView.setVisibility(View.GONE);
                        consentForm = form;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            form.show(
                                    OnliveActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    });
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            SharedPreferences.Editor editor = Utils.getMySharedPreferences(OnliveActivity.this).edit();
                            editor.putBoolean("consent", true);
                            editor.commit();
                            EventBus.getDefault().post(new ConsentReceivedEvent());
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // A load failure unblocks the screen and leaves the stored flag unchanged.
                        if(blockView != null) blockView.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * NEW_TASK together with CLEAR_TASK replaces the whole task, so leaving a
     * notification-launched screen lands on the main menu.
     */
    public void openMenuPrincipal()
    {
        Intent intent = new Intent(this, MainSmartphoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is still passed on to the default handling afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK && isFromNotification)
            openMenuPrincipal();
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {

        // Notification launches do not add to the interstitial counter on back.
        if(!isFromNotification)
        {
            Publicity.incrementCounterInterstitials();
            EventBus.getDefault().post(new InterstitialCounterIncremented());
        }

        // A fragment that returns true has handled back itself, so the activity stays open.
        if (fragment.onBackPressed()) return;

        super.onBackPressed();
    }

    /**
     * Initialises the singleton with defaults if needed and empties its disk and memory caches on
     * every call. Each caller therefore gets a loader with cleared caches.
     */
    public ImageLoader getImageLoader() {
        if (imageLoader == null) imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();

        return imageLoader;
    }

    public IOLService2Volley getService() {
        return service;
    }

    public boolean isTabletMode() {
        return isTabletMode;
    }

    public boolean isTabletFull() {
        return this.isTabletFull;
    }

    /**
     * Routing close through onBackPressed gives it the same counter step and fragment handling as
     * back.
     */
    public void onClose() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Image caches and the service cache are emptied before the activity is destroyed.
        clearImageLoader();
        service.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unlike getImageLoader, this does nothing if no loader was ever fetched. It initialises first
     * so the clear calls run on an initialised loader.
     */
    public void clearImageLoader() {
        if (imageLoader != null) {
            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Replaces whatever occupies R.id.frameactivity with f. commit is asynchronous, so the
     * fragment attaches when the transaction runs, not on return.
     */
    public void performTransaction(Fragment f) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.frameactivity, f);
        ft.commit();
    }
}
