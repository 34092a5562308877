/*
 * Robolectric tests that drive the app's push, analytics and ad code against a shared
 * ContentServer and then assert on the recorded requests, notifications, started intents and SDK
 * event logs. Push tests feed data messages through the messaging service. The `receive` helper
 * checks the notification and returns its tap intent, and `backLeadsToMain` replays it and presses
 * back. Analytics and ad tests launch the main screen and reach the article or gallery through its
 * open methods. All tests share the server started once per class and the request cancelling after
 * each test. Because of that, request checks either match by substring anywhere in the log or
 * count against a baseline.
 */
package pt.iol.tvi24.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cxense.insight.CxenseInsight;
import com.cxense.insight.PageViewEvent;
import com.cxense.insight.Tracker;
import com.gemius.sdk.audience.AudienceEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.messaging.RemoteMessage;
import com.longtailvideo.jwplayer.utils.lifecycle.LifecycleEventDispatcher;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.AppTestSupport;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.CxenseAnalyticsTracker;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.timeline.TimelineActicity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.utils.Utils;
import stubs.server.ContentServer;

/** Pushes, token registration, analytics, the interstitial gate and the video-ad error ping. */
@RunWith(RobolectricTestRunner.class)
public class PushAdsAnalyticsJobsTest {

    /** A stand-in article with a service-style (hexadecimal) id, as the Cxense tracker needs. */
    private static final String ARTIGO = "5a1b2c3d4e5f60718293a4b2";

    /**
     * Runs after every test so that requests still pending from one test cannot land in the shared
     * request log of the next.
     */
    @After
    public void cancelRequests() {
        AppTestSupport.cancelRequests();
    }

    /**
     * Starts the content server once for the whole class, so every test sees the request log
     * accumulated by the tests before it.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    // ------------------------------------------------------------------ push

    /**
     * Delivers a data message as Firebase does, waits for the notification and the reception
     * acknowledgement, and returns the intent its tap starts.
     */
    private static Intent receive(String notiId, String type, String typeIdKey, String typeId) {
        // `setupService` creates and initialises the service through its lifecycle, so
        // `onMessageReceived` runs on a service built the way the system builds one.
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        RemoteMessage.Builder m = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("notiId", notiId).addData("type", type).addData("title", "Titulo").addData("body", "Corpo");
        // The live-broadcast push carries no id, so callers pass a null key to leave that data
        // entry out.
        if (typeIdKey != null) m.addData(typeIdKey, typeId);
        service.onMessageReceived(m.build());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, which lets the checks below read it at index 0.
        AppTestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // The acknowledgement is matched as an exact request line carrying the push's notiId as
        // the `id` parameter.
        AppTestSupport.waitFor(() -> ContentServer.requests.contains(
                "GET /externalservices.tvnews.example/notification-producer/v1/reception?target=android&id=" + notiId));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("misc", n.getChannelId());
        assertEquals("Titulo", n.extras.getString(Notification.EXTRA_TITLE));
        // The tap's PendingIntent must be immutable.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        // Timeline taps are exempt from the notification flag, so only the other types are held to
        // it.
        if (!"timeline".equals(type)) assertTrue(i.getBooleanExtra("EXTRA_IS_NOTIFICATION", false));
        assertEquals(notiId, i.getStringExtra("NOTIF_ID"));
        return i;
    }

    /** Opens the screen as a tap on the notification does, presses back, and checks that the main screen follows. */
    private static void backLeadsToMain(Intent tap) {
        // The controller from `launch` is unwrapped with `get()` to reach the started activity.
        Activity screen = AppTestSupport.launch(tap).get();
        // A full back press is a key-down followed by a key-up, and both are dispatched so the
        // screen sees a complete press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent next = AppTestSupport.nextStarted(screen);
        assertNotNull(next);
        assertEquals(MainSmartphoneActivity.class.getName(), next.getComponent().getClassName());
        // The flags are compared for equality, so any extra flag on the main-screen intent fails
        // the test just as a missing one does.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    /**
     * Matches `part` as a substring of any logged request, so a path fragment or an id is enough;
     * `count` below needs the whole line instead.
     */
    private static boolean requested(String part) {
        // Reads the shared list while holding its monitor, the same lock `count` takes.
        synchronized (ContentServer.requests) {
            return ContentServer.requests.stream().anyMatch(r -> r.contains(part));
        }
    }

    @Test
    public void artigoPushOpensTheArticle() {
        Intent i = receive("na1", "artigo", "type_id", ARTIGO);
        // The article fetch is checked right after `receive`, so it has to happen before the
        // notification is shown.
        assertTrue(requested("/Artigo/" + ARTIGO));
        assertEquals(NoticiasViewPagerDoisActivity.class.getName(), i.getComponent().getClassName());
        // A single-article pager: one article in total, shown at position 0, stored under the key
        // `ARTIGO_0`.
        assertEquals(1, i.getIntExtra("MAXNOTICIAS", 0));
        assertEquals(0, i.getIntExtra("FRAGPOSITION", -1));
        assertEquals(ARTIGO, ((Noticia) i.getSerializableExtra("ARTIGO_0")).getPublicacao().getArtigo().getId());
        backLeadsToMain(i);
    }

    @Test
    public void galeriaPushOpensTheGallery() {
        Intent i = receive("ng1", "galeria", "type_id", "g1");
        assertTrue(requested("/Galeria/g1"));
        assertEquals(PhotoGalleryActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("g1", i.getStringExtra("ID_"));
        backLeadsToMain(i);
    }

    @Test
    public void multimediaPushOpensThePlayer() {
        Intent i = receive("nv1", "multimedia", "type_id", "v1");
        assertTrue(requested("Multimedia"));
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("TOTALNOTICIAS", 0));
        assertEquals("v1", ((Video) i.getSerializableExtra("VIDEOATOCAR")).getId());
        assertNotNull(i.getSerializableExtra("IDNOTICIA"));
        backLeadsToMain(i);
    }

    @Test
    public void canalEmissaoPushOpensTheLive() {
        Intent i = receive("nl1", "tv.canalemissao", null, null);
        // With no type id given, the live push is expected to fetch the broadcast list instead.
        assertTrue(requested("api/v1/live/broadcast"));
        assertEquals(OnliveActivity.class.getName(), i.getComponent().getClassName());
        Onlive onlive = (Onlive) i.getSerializableExtra("ONLIVE");
        // The Onlive carried in the intent must match the broadcast served for the id "tvi24",
        // including the exact video URL.
        assertEquals("tvi24", onlive.getId());
        assertEquals("https://live.media.example/tvi24/playlist.m3u8?wmsAuthSign=", onlive.getUrlVideo());
        backLeadsToMain(i);
    }

    @Test
    public void timelinePushOpensTheTimeline() {
        Intent i = receive("nt1", "timeline", "type_id", "tl2");
        assertEquals(TimelineActicity.class.getName(), i.getComponent().getClassName());
        assertEquals("tl2", i.getStringExtra("EXTRA_ID_TIMELINE"));
        backLeadsToMain(i);
        // The timeline id is checked only after the screen has been opened and left, unlike the
        // other push types, which check right after `receive`.
        assertTrue(requested("tl2"));
    }

    @Test
    public void urlPushOpensTheMainScreenWhichOpensTheUrl() {
        Intent i = receive("nu1", "url", "target", "https://news-portal.example/especial");
        assertEquals(MainSmartphoneActivity.class.getName(), i.getComponent().getClassName());
        // The tap is replayed into the main screen, which must then start an ACTION_VIEW for the
        // pushed target URL.
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(i).get();
        Intent view = AppTestSupport.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news-portal.example/especial", view.getDataString());
    }

    @Test
    public void newTokenIsSentToTheSubscribeEndpoint() {
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        service.onNewToken("tok-push-1");
        // The subscribe request is sent asynchronously, so the test polls the log for the exact
        // POST line carrying the token.
        AppTestSupport.waitFor(() -> requested(
                "POST /externalservices.media.example/notification-service/v1/subscribe?&platform=ANDROID&host=TVI24&token=tok-push-1"));
    }

    // ------------------------------------------------------------------ analytics

    /** The intent the main screen starts for a highlighted article. */
    private static Intent articleIntent(MainSmartphoneActivity main) {
        // Resets the interstitial counter so that opening the article cannot reach the ad
        // threshold and divert the start.
        Publicity.resetCounterInterstitials();
        main.openArtigo(ARTIGO);
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda store the intent it polled for, since a lambda
        // cannot assign to a local variable.
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(main)) != null);
        return next[0];
    }

    private static NoticiasViewPagerDoisActivity openArticle(MainSmartphoneActivity main) {
        // Launches the very intent the main screen produced, so the article screen gets the extras
        // the app itself built.
        return AppTestSupport.<NoticiasViewPagerDoisActivity>launch(articleIntent(main)).get();
    }

    private static List<String> gemiusScreens() {
        List<String> screens = new ArrayList<>();
        // Collects one `screenName` per sent Gemius event, in send order.
        for (AudienceEvent e : AudienceEvent.getSentEvents()) screens.add(e.getExtraParameters().get("screenName"));
        return screens;
    }

    @Test
    public void articleScreenReachesGemiusAndCxenseAndAnAdSkipsOneScreen() {
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), MainSmartphoneActivity.class)).get();
        // Clears the Gemius log after the main screen has launched, so only the article's event is
        // counted.
        AudienceEvent.clearSentEvents();
        openArticle(main);
        String screen = "Artigo - Escolas reabrem depois do temporal";
        assertEquals(Collections.singletonList(screen), gemiusScreens());
        // `gA` must carry the app-and-build tag exactly.
        assertEquals("tvi24_4.6.0_prod", AudienceEvent.getSentEvents().get(0).getExtraParameters().get("gA"));
        List<Tracker> trackers = CxenseInsight.getTrackers();
        // Takes the most recently registered Cxense tracker, on the expectation that the article
        // screen's tracker is the last one created.
        List<PageViewEvent> cx = trackers.get(trackers.size() - 1).getTrackedEvents();
        assertEquals(1, cx.size());
        assertEquals(CxenseAnalyticsTracker.BASE_URL + "sociedade/escolas-reabrem", cx.get(0).getLocation());
        // The `recs:articleid` parameter is expected to be the hexadecimal article id rewritten as
        // a base-10 number through `BigInteger`.
        assertEquals(new BigInteger(ARTIGO, 16).toString(), cx.get(0).getCustomParameters().get("recs:articleid"));
        assertEquals("news", cx.get(0).getCustomParameters().get("iol-pagetype"));

        // An ad opening (every gate's onAdOpened) skips the next screen only, whichever overload reports it.
        TVI24App.get(main).getAnalyticsManager().ignoreNextEvent();
        // Clears the log after `ignoreNextEvent`, so the two openings below are the only screens
        // counted. The first must be dropped and the second reported.
        AudienceEvent.clearSentEvents();
        openArticle(main);
        assertTrue(gemiusScreens().isEmpty());
        openArticle(main);
        assertEquals(Collections.singletonList(screen), gemiusScreens());
    }

    /**
     * An interstitial shown on a back press opens with Publicity's own listener, which the app hands in; the served
     * SDK loads no ad here, so its onAdOpened is called as the SDK calls it. The home under the ad is not counted.
     */
    @Test
    public void interstitialShownOnBackHidesTheScreenUnderIt() {
        org.robolectric.android.controller.ActivityController<MainSmartphoneActivity> main = AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), MainSmartphoneActivity.class));
        // Opens the article over the main screen.
        NoticiasViewPagerDoisActivity article = openArticle(main.get());
        // The main screen is paused and stopped, as it would be under the article.
        main.pause().stop();
        article.onBackPressed();
        // Calls the interstitial's own listener directly, as the SDK would when the ad opens.
        Publicity.getInterstitial().getAdListener().onAdOpened();
        // Clearing here drops the article's events, so only what the main screen reports on
        // `restart()`/`resume()` is checked.
        AudienceEvent.clearSentEvents();
        main.restart().resume();
        assertFalse(gemiusScreens().contains("Home"));
    }

    /**
     * The expected result keeps the path only: the scheme and host up to the literal ".pt/" are
     * removed.
     */
    @Test
    public void firebaseUrlIsCutAtTheLiteralDotPt() {
        // "egypt/" holds "ypt/", which the regular expression ".pt/" also matched.
        assertEquals("internacional/egypt/artigo", FirebaseAnalyticsEvent.trimUrl("https://news.example.pt/internacional/egypt/artigo"));
    }

    // ------------------------------------------------------------------ ads

    private static void opensGalleryAtOnce(MainSmartphoneActivity main) {
        main.openGaleria("g1");
        // The gallery intent must be the one started right away.
        Intent next = AppTestSupport.nextStarted(main);
        assertEquals(PhotoGalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("ID_"));
    }

    @Test
    public void interstitialGateBranches() {
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), MainSmartphoneActivity.class)).get();
        // Consumes whatever the main screen started on launch, so the next `nextStarted` in
        // `opensGalleryAtOnce` sees only the gallery intent.
        AppTestSupport.nextStarted(main);
        assertNotNull(Publicity.getInterstitial());

        // Below the threshold: no ad is looked at, the target starts at once.
        Publicity.getIntertitalAds(main, "hp", "hp");
        // Keeps the interstitial made by `getIntertitalAds`, so later `assertSame`/`assertNotSame`
        // can tell whether a new request replaced it.
        InterstitialAd pending = Publicity.getInterstitial();
        Publicity.resetCounterInterstitials();
        opensGalleryAtOnce(main);
        assertSame(pending, Publicity.getInterstitial());

        // Threshold reached (4 steps) while the ad is still loading: the target starts at once and no second request is made.
        Publicity.resetCounterInterstitials();
        // Three increments from zero still leave the check false. The gallery opening in
        // `opensGalleryAtOnce` is the fourth step, after which the check turns true, as asserted
        // below.
        for (int k = 0; k < 3; k++) Publicity.incrementCounterInterstitials();
        assertFalse(Publicity.checkIfIsToShowInterstitialActivity(main));
        opensGalleryAtOnce(main);
        assertSame(pending, Publicity.getInterstitial());
        assertTrue(Publicity.checkIfIsToShowInterstitialActivity(main));

        // The served SDK gets no ad here and never answers; its no-fill callback, as it makes it on a device:
        pending.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        // After the no-fill callback, the pending request counts as completed.
        assertTrue(Publicity.getInterstititialCompleted());
        // Threshold with the last request finished and no ad: a new ad is requested, the target starts at once.
        opensGalleryAtOnce(main);
        // With the threshold reached and the last request completed, opening the gallery must
        // replace the interstitial with a new, not yet completed one.
        assertNotSame(pending, Publicity.getInterstitial());
        assertFalse(Publicity.getInterstititialCompleted());
    }

    private static List<PublisherAdView> banners(View v, List<PublisherAdView> out) {
        // Walks the view tree depth-first in child order, so the list follows layout order and
        // index 0 is the first slot.
        if (v instanceof PublisherAdView) out.add((PublisherAdView) v);
        else if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) banners(((ViewGroup) v).getChildAt(k), out);
        return out;
    }

    /** The article's two MREC slots get banners only with the "consent" pref; the served SDK fills none here, so they stay hidden. */
    @Test
    public void articleBannersOnlyWithConsent() {
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), MainSmartphoneActivity.class)).get();
        Intent article = articleIntent(main);
        // The same article intent is launched twice, first without consent and then with it, so
        // only the preference differs between the two screens.
        for (boolean consent : new boolean[] {false, true}) {
            // `commit()` writes synchronously, so the preference is in place before the screen
            // launches and reads it.
            Utils.getMySharedPreferences(main).edit().putBoolean("consent", consent).commit();
            NoticiasViewPagerDoisActivity screen = AppTestSupport.<NoticiasViewPagerDoisActivity>launch(article).get();
            AppTestSupport.waitFor(() -> true);
            List<PublisherAdView> ads = banners(screen.getWindow().getDecorView(), new ArrayList<>());
            if (!consent) {
                assertTrue(ads.isEmpty());
                continue;
            }
            // With consent there must be exactly two banners, the first ending in "/artigo/MPU"
            // and the second in "/artigo/MPU2".
            assertEquals(2, ads.size());
            assertTrue(ads.get(0).getAdUnitId().endsWith("/artigo/MPU"));
            assertTrue(ads.get(1).getAdUnitId().endsWith("/artigo/MPU2"));
            for (PublisherAdView ad : ads) {
                // Each banner uses the MREC size and stays GONE because no fill arrives.
                assertEquals(Publicity.MREQSize, ad.getAdSize());
                assertEquals(View.GONE, ad.getVisibility());
            }
        }
    }

    // ------------------------------------------------------------------ video-ad error ping

    @Test
    public void errorPingSendsUncachedGetsUntilDestroyed() throws Exception {
        LifecycleEventDispatcher lifecycle = new LifecycleEventDispatcher();
        // The object under test is built with the application context and a lifecycle dispatcher
        // the test controls, so destruction can be fired later.
        com.longtailvideo.jwplayer.vast.a.a ping = new com.longtailvideo.jwplayer.vast.a.a(RuntimeEnvironment.getApplication(), lifecycle);
        // The URL carries the literal "[REASON]" placeholder; the log line below expects it
        // replaced by 303.
        String url = ContentServer.baseUrl() + "/ads.example/vast/error?code=[REASON]&ad=1";
        String logged = "GET /ads.example/vast/error?code=303&ad=1";
        // Counts from a baseline, since earlier tests may already have logged the same request
        // line.
        int before = count(logged);
        ping.a(url, 303);
        ping.a(url, 303);
        // Two identical calls must produce two requests in the log.
        AppTestSupport.waitFor(() -> count(logged) == before + 2);
        // The host goes away later than its last ping: let the queue's threads finish those two first.
        Thread.sleep(500);
        AppTestSupport.waitFor(() -> true);

        // Dispatches ON_DESTROY through the dispatcher passed to the constructor.
        lifecycle.dispatch(com.longtailvideo.jwplayer.utils.lifecycle.a.ON_DESTROY);
        Thread.sleep(500); // the interrupted queue threads end
        // A distinct `ad=2` URL and code 402 make any request after destruction recognisable in
        // the log.
        ping.a(url.replace("ad=1", "ad=2"), 402);
        Thread.sleep(1000);
        AppTestSupport.waitFor(() -> true);
        // No request with "code=402&ad=2" may appear once the destroy event has been dispatched.
        assertFalse(requested("code=402&ad=2"));
    }

    /**
     * Counts only log lines equal to `request`, so a longer line that merely contains it is not
     * counted.
     */
    private static int count(String request) {
        synchronized (ContentServer.requests) {
            return (int) ContentServer.requests.stream().filter(request::equals).count();
        }
    }
}
