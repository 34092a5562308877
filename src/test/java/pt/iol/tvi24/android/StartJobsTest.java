/*
 * Robolectric tests run the app against a local content server and check four things: the
 * application's start-up, the splash's version check, the main screen's drawer menu (its entries,
 * search and tablet layout), and the copy of the menu kept for offline use. The server is started
 * once for the class, the client instance is cleared before each test, and pending requests are
 * cancelled after each test. The helpers find a menu entry by its title, tap it and read the
 * fragment then placed in main_fragment. They also count the server's recorded requests by
 * substring, which shows whether a screen asked the server for something.
 */
package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cxense.content.CxenseContent;
import com.cxense.insight.CxenseInsight;
import com.facebook.FacebookSdk;
import com.gemius.sdk.audience.AudienceConfig;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.MenuSeccao;
import pt.iol.tvi24.android.models.ItemMenu;
import pt.iol.tvi24.android.ui.activities.SplashScreenActivity;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.fragments.MenuFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.ChooseDossiersFragment;
import pt.iol.tvi24.android.ui.fragments.euvi.EuViIntroFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasSeccoesTabletFragment;
import pt.iol.tvi24.android.ui.fragments.opiniao.OpiniaoListFragment;
import pt.iol.tvi24.android.ui.fragments.programas.GrelhaViewPagerFragment;
import pt.iol.tvi24.android.ui.fragments.videos.VideosGridFragment;
import stubs.server.ContentServer;

/** The application's start-up, the splash's version check, the main screen's drawer menu. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Runs after every test, so requests one test left pending are cancelled before the next test
     * starts.
     */
    @After
    public void cancelRequests() {
        AppTestSupport.cancelRequests();
    }

    /**
     * The server lives for the whole class, so its request list accumulates across tests; that is
     * why tests compare against a count taken just before acting rather than against a fixed
     * number.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /**
     * Runs before every test, so each test's screens use a client instance built afresh.
     */
    @Before
    public void freshClient() {
        IOLService2Volley.clearInstance();
    }

    @Test
    public void applicationStartsItsServices() {
        TVI24App app = (TVI24App) RuntimeEnvironment.getApplication();
        // The providers are installed before any SDK is checked; the assertions below depend on
        // that start-up having run.
        AppTestSupport.installProviders();
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(CxenseContent.isInitialized());
        assertEquals("YOUR_GEMIUS_SCRIPT_ID", AudienceConfig.getSingleton().getScriptIdentifier());
        // Only the last registered tracker is checked, the one appended most recently to the
        // trackers list.
        assertEquals("YOUR_CXENSE_SITE_ID", CxenseInsight.getTrackers().get(CxenseInsight.getTrackers().size() - 1).getSiteId());
        assertNotNull(app.getAnalyticsManager());
        assertNotNull(app.getFirebaseAnalyticsManager());
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().getOptions().getApplicationId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("misc"));
    }

    @Test
    public void splashWarningAndBlockedAnswers() {
        // The try/finally resets the server's versions answer even when an assertion fails, so
        // later tests get its default answer.
        try {
            // With these two versions the splash only warns, so choosing the negative button must
            // still lead on to the main screen.
            ContentServer.appControlVersions("9.0.0", "4.0.0");
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // Passing null accepts any latest dialog as the warning.
            AlertDialog warning = waitForDialog(null);
            assertEquals("Está disponível uma nova versão da aplicação.", shadowOf(warning).getMessage().toString());
            assertEquals("Ir para Google Play", warning.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // A one-element array lets the lambda store the started intent, because a lambda can
            // only capture effectively final locals.
            Intent[] next = new Intent[1];
            AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(splash)) != null);
            assertEquals(MainSmartphoneActivity.class.getName(), next[0].getComponent().getClassName());

            // Raising the second value from 4.0.0 to 5.0.0 turns the answer into a block: the
            // dialog can't be cancelled, its positive button is hidden and its negative button
            // opens the store.
            ContentServer.appControlVersions("9.0.0", "5.0.0");
            SplashScreenActivity blocked = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // The warning is still the latest dialog until the new one shows, so it is passed in
            // to be skipped.
            AlertDialog store = waitForDialog(warning);
            assertEquals("Esta versão deixou de ser suportada. Atualize a aplicação.", shadowOf(store).getMessage().toString());
            assertFalse(shadowOf(store).isCancelable());
            assertEquals(View.GONE, store.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
            store.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The click's work is posted to the main looper; idling it first lets the market
            // intent and finish() happen before they are checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent market = AppTestSupport.nextStarted(blocked);
            assertEquals("market://details?id=pt.iol.tvi24.android", market.getDataString());
            assertTrue(blocked.isFinishing());
        } finally {
            ContentServer.appControlVersions(null, null);
        }
    }

    /**
     * Recreating the splash while its first check is still pending gives two appControl requests,
     * one for each instance, yet only one start of the next screen.
     */
    @Test
    public void splashMadeAgainWhileItsCheckIsPendingOpensTheMainScreenOnce() throws Exception {
        int controls = count("appControl");
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        controller.recreate();
        SplashScreenActivity splash = controller.get();
        AppTestSupport.waitFor(() -> count("appControl") == controls + 2);
        AppTestSupport.waitFor(() -> AppTestSupport.nextStarted(splash) != null);
        // The sleep lets answers on other threads arrive, and idleFor then advances the main
        // looper by 2 s so that delayed posts run too. After the first start was taken, a null
        // from nextStarted shows nothing else was started.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(AppTestSupport.nextStarted(splash));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletLauncherOpensTheMainScreenItsHighlightsAndItsMenu() {
        // The real launcher intent goes through the splash, and the intent the splash starts is
        // then launched as the main screen, as on a device.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("pt.iol.tvi24.android");
        SplashScreenActivity splash = AppTestSupport.<SplashScreenActivity>launch(launcher).get();
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(splash)) != null);
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(next[0]).get();
        assertTrue(main.isTabletMode);

        // a tap on the highlights pager's page opens its screen
        AppTestSupport.waitFor(() -> main.findViewById(R.id.destaques_viewpager) != null
                && ((ViewPager) main.findViewById(R.id.destaques_viewpager)).getAdapter() != null);
        ((ViewPager) main.findViewById(R.id.destaques_viewpager)).getChildAt(0).findViewById(R.id.rl_dr_capa).performClick();
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(main)) != null);
        assertEquals(NoticiasViewPagerDoisActivity.class.getName(), next[0].getComponent().getClassName());

        // the menu button opens the drawer, a choice closes it (the screen drawn as it slides)
        ArrayList<View> button = new ArrayList<>();
        View screen = main.getWindow().getDecorView();
        screen.findViewsWithText(button, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        // The bitmap matches the 1280x800 qualifiers, so drawing covers the whole screen on each
        // poll while the drawer slides.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888));
        AppTestSupport.waitFor(() -> { screen.draw(canvas); return main.mDrawerLayout.isDrawerOpen(GravityCompat.START); });
        assertTrue(AppTestSupport.openFromMenu(main, "Política") instanceof ListNoticiasSeccoesTabletFragment);
        // isDrawerVisible stays true while the drawer is still sliding shut, so this waits for it
        // to be fully closed.
        AppTestSupport.waitFor(() -> { screen.draw(canvas); return !main.mDrawerLayout.isDrawerVisible(GravityCompat.START); });
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), MainSmartphoneActivity.class)).get();
        ListView menu = menuList(main);
        // Nine entries are fixed (the offline test sees exactly 9), so a count above 9 means the
        // sections from the server have arrived.
        AppTestSupport.waitFor(() -> menu.getAdapter().getCount() > 9);

        assertTrue(click(main, menu, "GUIA TV") instanceof GrelhaViewPagerFragment);
        assertTrue(click(main, menu, "EU VI") instanceof EuViIntroFragment);
        assertTrue(click(main, menu, "DOSSIERS") instanceof ChooseDossiersFragment);
        Fragment seccao = click(main, menu, "Economia");
        assertTrue(seccao instanceof ListNoticiasFragment);
        // A section entry passes its own title as "categoria" and sets "menu"; ÚLTIMAS also opens
        // a ListNoticiasFragment, but with "menu" false.
        assertEquals("Economia", seccao.getArguments().getString("categoria"));
        assertTrue(seccao.getArguments().getBoolean("menu"));
        Fragment ultimas = click(main, menu, "ÚLTIMAS");
        assertTrue(ultimas instanceof ListNoticiasFragment);
        assertFalse(ultimas.getArguments().getBoolean("menu"));
        MenuFragment menuFragment = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("MenuFrag");
        MenuSeccao opiniao = new MenuSeccao();
        opiniao.setSeccao("Opinião");
        // The entry added at runtime joins the same adapter, so position() finds it by title like
        // any fixed entry.
        menuFragment.addDinamicContentToMenu(List.of(opiniao));
        assertTrue(click(main, menu, "Opinião") instanceof OpiniaoListFragment);

        click(main, menu, "Ficha técnica");
        // The technical-sheet entry shows a dialog instead of a fragment, so the latest dialog is
        // read and its message must contain the version text.
        AlertDialog ficha = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ficha).getMessage().toString().contains("4.6.0"));
        // neither the dialog nor DIRETO takes main_fragment's place: a second tap opens each again
        click(main, menu, "Ficha técnica");
        assertNotSame(ficha, ShadowAlertDialog.getLatestAlertDialog());

        click(main, menu, "DIRETO");
        Intent[] live = new Intent[1];
        AppTestSupport.waitFor(() -> (live[0] = AppTestSupport.nextStarted(main)) != null);
        assertEquals(OnliveActivity.class.getName(), live[0].getComponent().getClassName());
        // The live screen is started with a serializable "ONLIVE" extra.
        assertNotNull(live[0].getSerializableExtra("ONLIVE"));
        click(main, menu, "DIRETO");
        // A second DIRETO tap starts the live screen again, showing the first tap left the menu
        // able to start it.
        AppTestSupport.waitFor(() -> AppTestSupport.nextStarted(main) != null);

        // Row 0 of the adapter holds the search field; a fresh row is built here, and
        // IME_ACTION_DONE on its text view runs the search.
        View logo = menu.getAdapter().getView(0, null, menu);
        ((TextView) logo.findViewById(R.id.edt_rounded)).setText("inflação");
        ((TextView) logo.findViewById(R.id.edt_rounded)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // A search reuses ListNoticiasFragment: the query goes in as "categoria" with "pesquisa"
        // set.
        Fragment pesquisa = mainFragment(main);
        assertTrue(pesquisa instanceof ListNoticiasFragment);
        assertEquals("inflação", pesquisa.getArguments().getString("categoria"));
        assertTrue(pesquisa.getArguments().getBoolean("pesquisa"));

        // a main screen made again in the same process (back from a notification's article) shows the home
        int homes = count("manchete");
        AppTestSupport.launch(new Intent(main, MainSmartphoneActivity.class));
        // A rise in "manchete" requests is the sign that the new main screen loaded its home.
        AppTestSupport.waitFor(() -> count("manchete") > homes);

        // last, and without waiting for its answer: the stand-in's few videos are fewer than the grid's
        // ad slots need (a fault of the videos screen, not of the menu)
        int videos = position(menu, "VÍDEOS");
        menu.performItemClick(menu.getAdapter().getView(videos, null, menu), videos, videos);
        // Only the pending transactions are run, with no looper idle as in mainFragment(), so the
        // videos fragment is checked as placed without letting its loading go on.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof VideosGridFragment);
    }

    @Test
    public void menuKeepsItsSectionsForOffline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The starting network info is kept so that "online" can later be restored to it.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        Intent intent = new Intent(app, MainSmartphoneActivity.class);

        // offline, nothing kept yet: the error dialog and the fixed entries only; the splash goes straight on
        shadowOf(cm).setActiveNetworkInfo(null);
        int controls = count("appControl");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.nextStarted(splash) != null);
        // An unchanged appControl count shows that the splash made no version request while
        // offline.
        assertEquals(controls, count("appControl"));
        MainSmartphoneActivity first = AppTestSupport.<MainSmartphoneActivity>launch(intent).get();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(9, menuList(first).getAdapter().getCount());

        // online: the sections come and are kept
        shadowOf(cm).setActiveNetworkInfo(online);
        ListView onlineMenu = menuList(AppTestSupport.<MainSmartphoneActivity>launch(intent).get());
        AppTestSupport.waitFor(() -> onlineMenu.getAdapter().getCount() > 9);

        // offline again: the kept sections, without asking the stand-in
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no new "menutopo" request, the offline menu can only come from what was kept while
        // online.
        int menus = count("menutopo");
        ListView offlineMenu = menuList(AppTestSupport.<MainSmartphoneActivity>launch(intent).get());
        assertEquals(menus, count("menutopo"));
        assertEquals(onlineMenu.getAdapter().getCount(), offlineMenu.getAdapter().getCount());
        // Index 9 is the first entry after the nine fixed ones, and the kept list still ends with
        // the technical sheet.
        assertEquals("Política", ((ItemMenu) offlineMenu.getAdapter().getItem(9)).getTitulo());
        assertEquals("Ficha técnica", ((ItemMenu) offlineMenu.getAdapter().getItem(offlineMenu.getAdapter().getCount() - 1)).getTitulo());
    }

    private static ListView menuList(FragmentActivity main) {
        // findFragmentByTag gives null when no fragment carries "MenuFrag", and this line then
        // throws a NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag("MenuFrag").getView().findViewById(android.R.id.list);
    }

    private static Fragment mainFragment(FragmentActivity main) {
        // Idling the main looper lets a committed fragment transaction run before main_fragment is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Taps the menu entry with this title, as the drawer's list does, and gives the fragment then shown. */
    private static Fragment click(FragmentActivity main, ListView menu, String titulo) {
        int i = position(menu, titulo);
        // The row view is built fresh and passed with both position and id set to i, so listeners
        // that read either one see that index.
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        return mainFragment(main);
    }

    private static int position(ListView menu, String titulo) {
        // A linear scan by title in which the first match wins; a missing title fails the test
        // with that title in the message.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (titulo.equals(((ItemMenu) menu.getAdapter().getItem(i)).getTitulo())) return i;
        }
        throw new AssertionError("no menu entry " + titulo);
    }

    private static int count(String part) {
        // The shared list is locked while it is streamed; matching is by substring, so two
        // recorded requests containing "appControl" give a count of 2.
        synchronized (ContentServer.requests) {
            return (int) ContentServer.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    private static AlertDialog waitForDialog(AlertDialog previous) {
        // The comparison is by reference, so a new dialog is accepted only when it is a different
        // object from previous.
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
