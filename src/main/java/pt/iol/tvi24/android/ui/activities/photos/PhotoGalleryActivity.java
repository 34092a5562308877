/*
 * Shows one photo gallery, fetched by the id passed in the launch intent, and gates the screen
 * behind ad-consent handling. onCreate runs the steps in a fixed order: consent check, intent
 * extras, tablet mode, view lookup, then the asynchronous fetch whose callback fills the views.
 * Consent state is shared between the UMP callbacks and a cached "consent" preference, and the
 * blockView overlay covers the content while consent is pending. Back, close and grid taps feed an
 * interstitial counter through Publicity and EventBus. Grid taps open ImageFullActivity, sometimes
 * only after an interstitial ad has closed.
 */
package pt.iol.tvi24.android.ui.activities.photos;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.GaleriaListener;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.ImageFullActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.PhotoAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.views.ArticleShareView;
import pt.iol.tvi24.android.utils.Utils;

public class PhotoGalleryActivity extends Activity {
    /**
     * Read by onCreate, by its update callback and by loadForm to branch on the current consent
     * status.
     */
    ConsentInformation consentInformation;
    private ConsentForm consentForm;
    public static final String DUMMYCHARS = "A12FFA";
    public static final String SPLITCHAR = "Z";
    /**
     * Content type written into the server analytics payload built by
     * sendServerAnalyticsGalleryEvent.
     */
    private static final String TIPO_GALERIA = "galeria";

    /**
     * Maps a value from 0 to 15 to its uppercase hex digit for bytesToHex.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Portuguese-locale pattern used only by getFormattedDate, which lowercases the result and
     * then uppercases its first character.
     */
    public static SimpleDateFormat sdfData = new SimpleDateFormat("E, d MMM yyyy", new Locale("PT"));

    /**
     * Stays null until the fetch callback sets it; analytics and the ImageFullActivity launch read
     * it.
     */
    Galeria galeria;
    private boolean isTabletFull;
    private boolean isTabletMode;
    private String galeriaid;

    /**
     * When true, the close button and the back key open the main screen in a fresh task instead of
     * just leaving this screen.
     */
    private boolean isFromNotification;

    private GridView gridView;
    private PhotoAdapter gridAdapter;
    private TextView sinopseTextView, titleTextView, dateTextView, totalPhotosTextView;

    private ImageView plusButton;

    /**
     * Stays false until the first successful load, so the first onResume (which runs before data
     * arrives) does not track the screen a second time; later resumes re-track it.
     */
    private boolean onResumeFlagAnalytics = false;

    /**
     * Overlay shown while consent is unknown and hidden once the status is known or a consent
     * request fails.
     */
    View blockView;

    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented e) {
        // Runs for every InterstitialCounterIncremented posted while this activity is registered,
        // including the ones it posts itself.
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the time the
        // activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Function to run when the back button is pressed
     */
    @Override
    public void onBackPressed() {
        // The activity is still registered at this point, so its own subscriber sees this event
        // before the default back handling finishes the activity.
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_gallery);

        // The boolean "consent" preference caches a past OBTAINED status, so later launches can
        // skip the blocking overlay.
        SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(PhotoGalleryActivity.this);
        boolean hasConsent = false;

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        if (mySharedPreferences != null) {
            hasConsent = mySharedPreferences.getBoolean("consent", false);
        }

        // There are three outcomes: a cached flag hides the overlay; an OBTAINED status is stored,
        // announced and hides the overlay; any other status shows the overlay until the update
        // below resolves.
        if (!hasConsent) {
            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                blockView = findViewById(R.id.blockView);
                if (blockView != null) {
                    blockView.setVisibility(View.GONE);
                }
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putBoolean("consent", true);
                editor.commit();
                // onCreate runs before onStart registers this activity, so only other subscribers
                // receive this event.
                EventBus.getDefault().post(new ConsentReceivedEvent());
                hasConsent = true;
            } else {
                blockView = findViewById(R.id.blockView);
                if (blockView != null) {
                    blockView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            blockView = findViewById(R.id.blockView);
            if (blockView != null) {
                blockView.setVisibility(View.GONE);
            }
        }

        // Without consent, the status is refreshed asynchronously. On success the flag is stored
        // if OBTAINED, the overlay is hidden and a form is loaded if one exists. On failure the
        // overlay is only hidden, so the gallery is not blocked.
        if (!hasConsent) {
            consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                        SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(PhotoGalleryActivity.this);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        editor.putBoolean("consent", true);
                        editor.commit();
                        EventBus.getDefault().post(new ConsentReceivedEvent());
                    }
                    if (blockView != null) {
                        blockView.setVisibility(View.GONE);
                    }

                    if (consentInformation.isConsentFormAvailable()) {
                        loadForm();
                    }
                }
            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public void onConsentInfoUpdateFailure(FormError formError) {
                    if (blockView != null) {
                        blockView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            blockView = findViewById(R.id.blockView);
            if (blockView != null) {
                blockView.setVisibility(View.GONE);
            }
        }

        // The extras must come first because fetchAndPopulate uses galeriaid. setupViews must
        // precede the fetch because its callback writes to the text views and the grid.
        this.loadIntentExtras();
        this.setupTabletMode();
        this.setupViews();
        this.fetchAndPopulate();
    }

    /**
     * Shows the overlay again when no consent is cached, then loads the UMP form. With REQUIRED
     * status the form is shown, and dismissing it calls loadForm again, so the form keeps
     * returning until the status changes. With OBTAINED the flag is stored and
     * ConsentReceivedEvent is posted.
     */
    public void loadForm() {
        SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(PhotoGalleryActivity.this);
        boolean hasConsent = false;

        if (mySharedPreferences != null) {
            hasConsent = mySharedPreferences.getBoolean("consent", false);
        }

        if (hasConsent == false) {
            blockView = findViewById(R.id.blockView);
            if (blockView != null) {
                blockView.setVisibility(View.VISIBLE);
            }
        }

        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (blockView != null) {
                            blockView.setVisibility(View.GONE);
                        }
                        // Keeps the loaded form in the field; nothing else in this class reads it.
                        PhotoGalleryActivity.this.consentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    PhotoGalleryActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadForm();
                                        }
                                    });
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(PhotoGalleryActivity.this);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.putBoolean("consent", true);
                            editor.commit();
                            EventBus.getDefault().post(new ConsentReceivedEvent());
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        if (blockView != null) {
                            blockView.setVisibility(View.GONE);
                        }
                    }
                });
    }



    /**
     * "ID_" supplies the gallery id. A notification launch may also carry "NOTIF_ID", which counts
     * toward an interstitial and reports a conversion, and "NOTIF_URL", which is opened in another
     * app on top of this screen.
     */
    private void loadIntentExtras() {
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                this.galeriaid = b.getString("ID_");
                this.isFromNotification = b.getBoolean("EXTRA_IS_NOTIFICATION", false);

                String notidId = b.getString("NOTIF_ID");
                String notifUrl = b.getString("NOTIF_URL");

                if (notidId != null) {
                    Publicity.incrementCounterInterstitials();
                    EventBus.getDefault().post(new InterstitialCounterIncremented());

                    // The conversion request is fire-and-forget: failures are ignored, and the
                    // response is closed at once so its connection is released.
                    OkHttpClient httpClient = new OkHttpClient();
                    String url = "https://notifications.example/notification-producer/v1/conversion?target=android&id=" + notidId;
                    Request.Builder builder = new Request.Builder();
                    // The URL is passed through URLService.rewrite before the request is built, so
                    // the address that is called may differ from the literal.
                    builder.url(URLService.rewrite(url));
                    Request request = builder.build();
                    httpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.close();
                        }
                    });
                }

                if (notifUrl != null) {
                    try {
                        // ACTION_VIEW lets the system choose a handler. Any exception, such as no
                        // app being able to open the URL, is caught so the gallery still loads.
                        Intent goToLink = new Intent(Intent.ACTION_VIEW, Uri.parse(notifUrl));
                        startActivity(goToLink);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    private void setupTabletMode() {
        this.isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        // Either tablet resource flag turns on tablet mode. Tablet mode locks the screen to sensor
        // landscape and later leaves the synopsis toggle button alone.
        this.isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || this.isTabletFull;

        if (this.isTabletMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void setupViews() {
        Button closeButton = findViewById(R.id.photogal_closebutton);
        this.gridView = findViewById(R.id.photogal_gridView);
        this.sinopseTextView = findViewById(R.id.photogal_sinopse);
        this.titleTextView = findViewById(R.id.photogal_titulo);
        this.dateTextView = findViewById(R.id.photogal_datapub);
        this.totalPhotosTextView = findViewById(R.id.photogal_totalphoto);
        this.plusButton = findViewById(R.id.photogal_btnplus);

        Typeface regularFont = Utils.getFontRegular(PhotoGalleryActivity.this);

        this.titleTextView.setTypeface(regularFont);
        this.dateTextView.setTypeface(regularFont);
        this.sinopseTextView.setTypeface(regularFont);
        this.totalPhotosTextView.setTypeface(regularFont);

        // A close from a notification launch goes to the main screen. Otherwise the tap counts
        // toward an interstitial like a back press and finishes the activity.
        closeButton.setOnClickListener(v -> {
            if (isFromNotification) {
                openMenuPrincipal();
            } else {
                Publicity.incrementCounterInterstitials();
                EventBus.getDefault().post(new InterstitialCounterIncremented());
                PhotoGalleryActivity.this.finish();
            }
        });
    }

    /**
     * Despite the name, this only hex-encodes the text's bytes in the platform default charset,
     * after the DUMMYCHARS prefix and "Z". For example, "AB" gives bytes 0x41 0x42, so the result
     * is DUMMYCHARS + "Z4142". A null input returns "".
     */
    public static String encryptHex(String input) {
        if (input == null) {
            return "";
        } else {
            return DUMMYCHARS + "Z" + bytesToHex(input.getBytes());
        }
    }

    /**
     * Writes two characters per byte, high nibble first, so the output is twice the input length,
     * and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask is needed because Java bytes are signed. Byte -1 becomes 255, which gives
            // "FF". Unmasked, -1 >>> 4 would be 0x0FFFFFFF and the lookup would go out of bounds.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Builds the JSON text by concatenation, putting each argument between quotes as it stands (a
     * null argument appears as the text null). The result is then passed through encryptHex.
     */
    public static String encryptSmartTop(String idConteudo, String tipoConteudo, String plataforma, String origem, String programa, String idUser) {

        String json = "{" +
                "\"idConteudo\": \"" + idConteudo + "\"," +
                "\"tipoConteudo\": \"" + tipoConteudo + "\"," +
                "\"plataforma\": \"" + plataforma + "\"," +
                "\"origem\": \"" + origem + "\"," +
                "\"programa\": \"" + programa + "\"," +
                "\"idUser\": \"" + idUser + "\"" +
                "}";

        return encryptHex(json);
    }

    /**
     * Wraps the encoded payload in a URLService so the Volley queue can send it as a request.
     */
    private URLService setURLSmartTopEncoded(String encoded) {
        URLService service = new URLService();
        service.setURLSmartTopEncoded(encoded);
        return service;
    }

    private void sendServerAnalyticsGalleryEvent() {
        // The id falls back to "" when no gallery is loaded. The payload marks the content as a
        // gallery from the app with origin tvi24 and an empty program and user.
        String idEnconded = galeria != null ? galeria.getId() : "";
        String uniqueID = encryptSmartTop(idEnconded, TIPO_GALERIA, "app", "tvi24", "", "");
        IOLService2Volley instance = IOLService2Volley.getInstance(this);
        if (instance != null) {
            instance.addRequest(setURLSmartTopEncoded(uniqueID));
        }
    }

    private void fetchAndPopulate() {
        // The listener receives the parsed Galeria, or null on failure. A null result only opens
        // the error dialog, and every view update below depends on a non-null gallery.
        IOLService2Volley.getInstance(this).addRequest("Galeria", galeriaid, (GaleriaListener) galeria -> {
            this.galeria = galeria;
            if (this.galeria != null) {
                TVI24App.get(this).getAnalyticsManager().trackScreen("Galeria - " + this.galeria.getTitulo());
                this.sendServerAnalyticsGalleryEvent();

                //Firebase analytics Request
                String idFragment = FirebaseAnalyticsEvent.trimUrl(null);
                String tittleFragment = galeria.getTitulo();
                String categoryFragment = FirebaseAnalyticsEvent.ContentType.GALLERY.getLabel();
                TVI24App.get(this).getFirebaseAnalyticsManager()
                        .trackScreenEvent(new FirebaseAnalyticsEvent(idFragment, tittleFragment, categoryFragment));
                // Later resumes now repeat the screen tracking, using the title text set just
                // below.
                onResumeFlagAnalytics = true;

                this.titleTextView.setText(galeria.getTitulo());
                int galeriaTamanho = galeria.getTamanho();
                // A size of 12 is shown as "12 FOTOS". The number is formatted with the device
                // locale.
                this.totalPhotosTextView.setText(String.format(Locale.getDefault(), "%d FOTOS", galeriaTamanho));

                String data = "";
                // A timestamp of zero or less counts as missing and leaves the date text empty.
                if (galeria.getLongDate() > 0) {
                    String dataformat = getFormattedDate(galeria.getLongDate());
                    data = dataformat != null ? dataformat : data;
                }
                this.dateTextView.setText(data);

                // The synopsis is shown only when the summary is non-empty; otherwise its view is
                // hidden.
                this.setTextInTextViewOrHideIt(this.sinopseTextView, galeria.getResumo());
                // On phones, a non-null summary shows the plus button. Each tap hides or shows the
                // synopsis and rotates the button in the matching direction.
                if (!isTabletMode) {
                    if (galeria.getResumo() != null) {
                        this.plusButton.setVisibility(View.VISIBLE);
                        this.plusButton.setOnClickListener(view -> {
                            // isShown is true only when the view and all its ancestors are
                            // visible.
                            if (sinopseTextView.isShown()) {
                                sinopseTextView.setVisibility(View.GONE);
                                plusButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotatemenos180));
                            } else {
                                sinopseTextView.setVisibility(View.VISIBLE);
                                plusButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate180));
                            }
                        });
                    } else {
                        plusButton.setVisibility(View.GONE);
                    }
                }

                if (this.galeria.getMultimedias() != null) {
                    this.gridAdapter = new PhotoAdapter(PhotoGalleryActivity.this, this.galeria.getMultimedias());
                    this.gridView.setAdapter(this.gridAdapter);
                    // Each tap raises the counter without posting an event. When Publicity says an
                    // interstitial is due and a loaded ad exists, the full image opens only after
                    // the ad closes; then the counter resets and the next ad is requested. In
                    // every other branch the full image opens at once, and an unloaded ad is
                    // re-requested only if the previous load has completed.
                    this.gridView.setOnItemClickListener((adapterView, view, i, l) -> {
                        Publicity.incrementCounterInterstitials();
                        if (Publicity.checkIfIsToShowInterstitialActivity(PhotoGalleryActivity.this)) {
                            InterstitialAd interstitialAd = Publicity.getInterstitial();
                            if (interstitialAd != null) {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdOpened() {
                                            // Tells the analytics manager to skip its next event
                                            // while the ad is on screen.
                                            TVI24App.get(PhotoGalleryActivity.this).getAnalyticsManager().ignoreNextEvent();
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            // The tapped position and the loaded gallery let
                                            // ImageFullActivity open at the photo that was tapped.
                                            PhotoGalleryActivity.this.startActivity(ImageFullActivity.getLaunchIntent(PhotoGalleryActivity.this, i, PhotoGalleryActivity.this.galeria));
                                        }
                                    });
                                    interstitialAd.show();
                                    Publicity.resetCounterInterstitials();
                                    Publicity.getIntertitalAds(PhotoGalleryActivity.this, "hp", "hp");
                                } else {
                                    if (Publicity.getInterstititialCompleted()) {
                                        Publicity.getIntertitalAds(PhotoGalleryActivity.this, "hp", "hp");
                                    }
                                    PhotoGalleryActivity.this.startActivity(ImageFullActivity.getLaunchIntent(PhotoGalleryActivity.this, i, PhotoGalleryActivity.this.galeria));
                                }
                            } else {
                                PhotoGalleryActivity.this.startActivity(ImageFullActivity.getLaunchIntent(PhotoGalleryActivity.this, i, PhotoGalleryActivity.this.galeria));
                            }
                        } else {
                            PhotoGalleryActivity.this.startActivity(ImageFullActivity.getLaunchIntent(PhotoGalleryActivity.this, i, PhotoGalleryActivity.this.galeria));
                        }
                    });
                    // The share bar is set up only when the gallery has a multimedia list, with
                    // "galeria" as the share type.
                    final ArticleShareView articleShareView = findViewById(R.id.ll_shares);
                    articleShareView.init(PhotoGalleryActivity.this);
                    articleShareView.configShares(this.galeria, "galeria");
                }
            } else {
                Utils.showDialogError(PhotoGalleryActivity.this, true, true);
            }
        });
    }

    /**
     * Returns "Hoje" when the timestamp falls on today's calendar day and "Ontem" when it falls on
     * the previous day. Any other day gets the Portuguese pattern, lowercased, with only the first
     * character (the weekday abbreviation) capitalised.
     */
    private String getFormattedDate(long longDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(longDate);
        Calendar agora = Calendar.getInstance();
        // Both the year and the day of the year are compared.
        if (agora.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && agora.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return "Hoje";
        }

        // Yesterday means the publication day plus one day is today, across month and year ends.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        if (agora.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && agora.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            return "Ontem";
        }

        // Formats the original millis, not cal, because cal was moved forward a day for the
        // yesterday check.
        String dateFormatted = sdfData.format(new Date(longDate));
        StringBuilder sb = new StringBuilder(dateFormatted);
        String ret = sb.toString().toLowerCase();
        StringBuilder sb2 = new StringBuilder(ret);
        sb2.setCharAt(0, Character.toUpperCase(sb2.charAt(0)));

        return sb2.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.onResumeFlagAnalytics) {
            // Uses the title shown in the view, not the galeria field, to match the label that was
            // tracked when the gallery loaded.
            TVI24App.get(this).getAnalyticsManager().trackScreen("Galeria - " + this.titleTextView.getText());

            //Firebase analytics Request
            String idFragment = FirebaseAnalyticsEvent.trimUrl(null);
            String tittleFragment = this.titleTextView.getText().toString();
            String categoryFragment = FirebaseAnalyticsEvent.ContentType.GALLERY.getLabel();

            TVI24App.get(this).getFirebaseAnalyticsManager()
                    .trackScreenEvent(new FirebaseAnalyticsEvent(idFragment, tittleFragment, categoryFragment));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null or empty text hides the view. Otherwise the text is set and the regular font is
     * applied again.
     */
    private void setTextInTextViewOrHideIt(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setTypeface(Utils.getFontRegular(PhotoGalleryActivity.this));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void openMenuPrincipal() {
        Intent i = new Intent(PhotoGalleryActivity.this, MainSmartphoneActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing task, including this gallery, so the main
        // screen becomes the new root.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is still passed on, so after the main screen is launched the default back
        // handling also runs for this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromNotification) {
                openMenuPrincipal();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
