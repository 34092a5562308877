/*
 * Drives the app from its launcher entry. The test resolves the launcher intent, launches the
 * splash, and runs the main looper until the splash starts its next activity. It then launches
 * that activity and waits until the drawer menu and the home list are filled from the local
 * content server. Both lists are printed as text rows, then the fragments, the menu entries and
 * the home items are asserted. The server starts once per class, each test begins with a fresh
 * IOLService2Volley instance, and each test ends with the queue's requests cancelled. rows,
 * collect and flush flatten an adapter's row views into strings.
 */
package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.tvi24.android.ui.activities.SplashScreenActivity;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.fragments.MenuFragment;
import pt.iol.tvi24.android.ui.fragments.misc.EmptyHeaderFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The app's start: the launcher intent opens the splash, which goes on to the main screen; the screen's
 * menu and home list are filled from the stand-in and printed, so `mvn -q test -Dtest=AppStartTest`
 * shows the first screen in text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void cancelRequests() {
        AppTestSupport.cancelRequests();
    }

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void freshClient() {
        // Drops the service singleton so this test builds its own client and queue rather than
        // reusing one from an earlier test.
        IOLService2Volley.clearInstance();
    }

    @Test
    public void launcherReachesTheMainScreen() {
        // The cast requires the manifest's application class to be TVI24App.
        TVI24App app = (TVI24App) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        SplashScreenActivity splash = AppTestSupport.<SplashScreenActivity>launch(launcher).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda store the intent it finds. waitFor keeps running the
        // main looper until the splash has started something.
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(splash)) != null);
        assertTrue(splash.isFinishing());
        // Clearing the logs here means the "interstitials" check further down only sees entries
        // written while the main activity starts.
        ShadowLog.clear();
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(next[0]).get();

        Fragment menu = main.getSupportFragmentManager().findFragmentByTag("MenuFrag");
        ListView menuList = menu.getView().findViewById(android.R.id.list);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        StickyListHeadersListView homeList = home.getView().findViewById(R.id.list_sticky);
        // Both lists fill asynchronously from server answers, so the assertions must wait until
        // each adapter has rows.
        AppTestSupport.waitFor(() -> menuList.getAdapter().getCount() > 9
                && homeList.getAdapter() != null && homeList.getAdapter().getCount() > 0);

        List<String> menuRows = rows(menuList);
        // StickyListHeadersListView wraps a plain ListView; the rows are read from that inner
        // list.
        List<String> homeRows = rows(homeList.getWrappedList());
        System.out.println("=== Main screen: menu (drawer) ===");
        menuRows.forEach(r -> System.out.println("  " + r));
        System.out.println("=== Main screen: home list ===");
        homeRows.forEach(r -> System.out.println("  " + r));

        assertTrue(menu instanceof MenuFragment);
        assertTrue(home instanceof ListNoticiasFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_header) instanceof EmptyHeaderFragment);
        assertTrue(ShadowLog.getLogsForTag("interstitials").stream().anyMatch(l -> l.msg.startsWith("incremented")));
        assertTrue(menuRows.get(0).startsWith("[Pesquisar]"));
        // Each row's texts are joined with " · ", so "⌂ · ÚLTIMAS" is one row with two text views.
        // Row 0 is the search field, which is checked separately.
        assertEquals(List.of("⌂ · ÚLTIMAS", "DIRETO", "VÍDEOS", "GUIA TV", "EU VI", "DOSSIERS", "Política", "Economia",
                "Sociedade", "Internacional", "Desporto", "Opinião", "Ficha técnica"), menuRows.subList(1, menuRows.size()));
        // The two leading spaces mark a row of a list nested inside a home row, as collect indents
        // them.
        assertTrue(homeRows.contains("  Os golos da partida"));
        assertTrue(homeRows.stream().anyMatch(r -> r.contains("Inflação abranda pelo terceiro mês")));
    }

    /** Each row the list's adapter makes, as its visible texts; lists inside a row are opened in place. */
    static List<String> rows(AdapterView<?> list) {
        // Every position is rendered with a null convertView, so each row is built fresh from the
        // adapter.
        List<String> out = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(adapter.getView(i, null, (ViewGroup) list), texts, out);
            flush(texts, out);
        }
        return out;
    }

    private static void collect(View v, List<String> texts, List<String> out) {
        // A hidden view is skipped together with all its children.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        // This check must come before the ViewGroup branch, because an AdapterView is itself a
        // ViewGroup. The texts gathered so far are flushed first, so the nested rows follow their
        // parent row in order.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            flush(texts, out);
            rows((AdapterView<?>) v).forEach(r -> out.add("  " + r));
        } else if (v instanceof EditText) {
            // This must be tested before TextView, because an EditText is a TextView. Its hint
            // shows in brackets, which produces the "[Pesquisar]" row.
            texts.add("[" + ((EditText) v).getHint() + "]");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Blank texts are dropped, so empty labels add nothing to a row.
            if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim());
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts, out);
        }
    }

    private static void flush(List<String> texts, List<String> out) {
        // The buffer is cleared even when nothing was written, so it can be reused for the next
        // row.
        if (!texts.isEmpty()) out.add(String.join(" · ", texts));
        texts.clear();
    }
}
