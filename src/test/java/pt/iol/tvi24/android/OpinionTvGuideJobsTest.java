/*
 * Robolectric tests drive the main activity through its menu into the opinion screens and the TV
 * guide, on a phone and on a tablet configuration, and check which activity each tap starts and
 * with which extras. Each test builds a fresh MainSmartphoneActivity, opens a section by its menu
 * label with AppTestSupport.openFromMenu, and polls with waitFor until the stub ContentServer's
 * answers have filled the views. It then reads each started intent with nextStarted. The server is
 * started once for the class, providers are installed before each test, and requests are cancelled
 * after each one. The helpers dayPage, find and findAll search fragment trees for the schedule
 * page of a given day.
 */
package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import pt.iol.iolservice2.android.model.tvi.Grelha;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tvi24.android.models.ItemPrograma;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.activities.programas.ProgramaViewActivity;
import pt.iol.tvi24.android.ui.fragments.opiniao.OpiniaoComentadorFragment;
import pt.iol.tvi24.android.ui.fragments.opiniao.OpiniaoListFragment;
import pt.iol.tvi24.android.ui.fragments.programas.GrelhaListFragment;
import pt.iol.tvi24.android.ui.fragments.programas.GrelhaVPTabletFragment;
import pt.iol.tvi24.android.ui.fragments.programas.GrelhaViewPagerFragment;
import pt.iol.tvi24.android.ui.fragments.programas.ProgramaViewFragment;
import pt.iol.tvi24.android.ui.fragments.programas.ProgramaViewTabletFragment;
import pt.iol.tvi24.android.utils.Utils;
import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class OpinionTvGuideJobsTest {

    /**
     * Requests still in flight would otherwise answer into the next test's activity.
     */
    @After
    public void cancelRequests() {
        AppTestSupport.cancelRequests();
    }

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Picasso (the home's live row) takes its context from its manifest provider. */
    @Before
    public void providers() {
        AppTestSupport.installProviders();
    }

    @Test
    public void opinionOnPhone() {
        // setup() takes the activity through create, start and resume, so its menu and main
        // fragment container exist before openFromMenu is used.
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        Fragment list = AppTestSupport.openFromMenu(main, "Opinião");
        assertTrue(list instanceof OpiniaoListFragment);
        View v = list.getView();
        AdapterView<?> autores = v.findViewById(R.id.oplist_ListAutores);
        AdapterView<?> ultimas = v.findViewById(R.id.oplist_GridUltimas);
        // Both lists are filled asynchronously from the server, so nothing is tapped until the
        // commentators' adapter exists and the latest grid has rows.
        AppTestSupport.waitFor(() -> autores.getAdapter() != null && ultimas.getAdapter().getCount() > 0);

        // the commentators tab first, then the latest columns
        assertEquals(View.VISIBLE, v.findViewById(R.id.ol_rlListComentadores).getVisibility());
        // Tapping the "últimos" tab swaps which container is visible, leaving the commentators'
        // container gone.
        v.findViewById(R.id.ol_ultimos).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ol_rlGridUltimas).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ol_rlListComentadores).getVisibility());

        // a column opens as an article page, a commented video in the player
        Noticia first = (Noticia) ultimas.getAdapter().getItem(0);
        // Position 0 holds a written column and position 2 holds a commented video, so the two
        // taps reach the two different targets.
        ultimas.performItemClick(null, 0, 0);
        // nextStarted yields the next intent the activity started; the test further down shows it
        // returns null when nothing was started.
        Intent open = AppTestSupport.nextStarted(main);
        assertEquals(NoticiasViewPagerDoisActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("O orçamento possível", ((Noticia) open.getSerializableExtra("ARTIGO_0")).getPublicacao().getArtigo().getTitulo());
        // The article pager is told by this extra that it is showing opinion content.
        assertTrue(open.getBooleanExtra("ISOPINIAO", false));
        ultimas.performItemClick(null, 2, 2);
        open = AppTestSupport.nextStarted(main);
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A semana em comentário", ((Video) open.getSerializableExtra("VIDEOATOCAR")).getTitulo());

        // a commentator's own columns, on a screen of their own
        v.findViewById(R.id.ol_comentadores).performClick();
        // The row is rendered directly through the adapter's getView, so its name can be read
        // without a layout pass.
        assertEquals("João Pereira", ((TextView) autores.getAdapter().getView(0, null, autores).findViewById(R.id.opcomp_nome)).getText().toString());
        autores.performItemClick(null, 0, 0);
        // The commentator's screen replaces the list in the main_fragment container, and the swap
        // happens asynchronously, hence the wait.
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof OpiniaoComentadorFragment);
        View c = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
        assertEquals("João Pereira", ((TextView) c.findViewById(R.id.opcom_nome)).getText().toString());
        AdapterView<?> colunas = c.findViewById(R.id.opcom_GridOpiniaoComentador);
        // The commentator's columns arrive in a separate answer after the screen is shown.
        AppTestSupport.waitFor(() -> colunas.getAdapter().getCount() > 0);
        colunas.performItemClick(null, 0, 0);
        open = AppTestSupport.nextStarted(main);
        assertEquals("Depois da cimeira", ((Noticia) open.getSerializableExtra("ARTIGO_0")).getPublicacao().getArtigo().getTitulo());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void opinionOnTablet() {
        // The sw720dp-land qualifier selects the tablet layouts, while the same main activity is
        // built.
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        View v = AppTestSupport.openFromMenu(main, "Opinião").getView();
        AdapterView<?> autores = v.findViewById(R.id.oplist_ListAutores);
        AdapterView<?> ultimas = v.findViewById(R.id.oplist_GridUltimas);
        AppTestSupport.waitFor(() -> autores.getAdapter() != null && ultimas.getAdapter().getCount() > 0);
        // On the tablet both lists are on screen at once, and the latest columns sit in the
        // opcom_rlGridUltimas container.
        assertEquals(View.VISIBLE, v.findViewById(R.id.opcom_rlGridUltimas).getVisibility());

        // the commentator's columns take the place of the latest, until the back button
        autores.performItemClick(null, 1, 1);
        Button tab = v.findViewById(R.id.ol_ultimos);
        assertEquals("Marta Sousa", tab.getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.opcom_rlGridUltimas).getVisibility());
        AdapterView<?> colunas = v.findViewById(R.id.opcom_GridOpiniaoComentador);
        AppTestSupport.waitFor(() -> colunas.getAdapter() != null && colunas.getAdapter().getCount() > 0);
        colunas.performItemClick(null, 0, 0);
        Intent open = AppTestSupport.nextStarted(main);
        assertEquals("O orçamento possível", ((Noticia) open.getSerializableExtra("ARTIGO_0")).getPublicacao().getArtigo().getTitulo());
        // The back button restores the latest columns and the tab's own label from
        // R.string.opiniao_ultimos.
        v.findViewById(R.id.op_backbutton).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.opcom_rlGridUltimas).getVisibility());
        assertEquals(main.getString(R.string.opiniao_ultimos), tab.getText().toString());
    }

    @Test
    public void latestColumnsPageOnAndAdRowsOpenNothing() {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        View v = AppTestSupport.openFromMenu(main, "Opinião").getView();
        v.findViewById(R.id.ol_ultimos).performClick();
        AdapterView<?> ultimas = v.findViewById(R.id.oplist_GridUltimas);
        AppTestSupport.waitFor(() -> ultimas.getAdapter().getCount() > 0);
        // a page of 15 columns, an ad row before the seventh and the fourteenth
        assertEquals(17, ultimas.getAdapter().getCount());
        // An ad row is a Noticia with no publication, which is how the two rows are recognised
        // here.
        assertNull(((Noticia) ultimas.getAdapter().getItem(6)).getPublicacao());
        assertNull(((Noticia) ultimas.getAdapter().getItem(14)).getPublicacao());
        // Tapping an ad row must start no activity at all.
        ultimas.performItemClick(null, 6, 6);
        assertNull(AppTestSupport.nextStarted(main));

        // scrolled to the end: the older columns of page 2
        ultimas.setSelection(16);
        AppTestSupport.waitFor(() -> ultimas.getAdapter().getCount() == 18);
        assertEquals("A última palavra", ((Noticia) ultimas.getAdapter().getItem(17)).getPublicacao().getArtigo().getTitulo());

        // the commentator's screen has its ad row too
        v.findViewById(R.id.ol_comentadores).performClick();
        ((AdapterView<?>) v.findViewById(R.id.oplist_ListAutores)).performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof OpiniaoComentadorFragment);
        AdapterView<?> colunas = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView().findViewById(R.id.opcom_GridOpiniaoComentador);
        // The commentator's screen shows 10 rows, and row 6 is again an ad row that opens nothing.
        AppTestSupport.waitFor(() -> colunas.getAdapter().getCount() == 10);
        colunas.performItemClick(null, 6, 6);
        assertNull(AppTestSupport.nextStarted(main));
    }

    @Test
    public void tvGuideOnPhone() throws Exception {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        Fragment guia = AppTestSupport.openFromMenu(main, "GUIA TV");
        assertTrue(guia instanceof GrelhaViewPagerFragment);
        ViewPager pager = guia.getView().findViewById(R.id.myviewpager);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        // The guide has seven day pages and opens on page 1, titled "HOJE", so one page comes
        // before today.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("HOJE", pager.getAdapter().getPageTitle(1).toString());
        // The channel's start hour is saved in preferences, and the seven fetched days are cached
        // under the key "GreLHA" for offline use.
        assertEquals("06-00", Utils.getMySharedPreferences(main).getString("HORAINICIO", null));
        assertEquals(7, ((List<?>) new Utils().getCacheObject(main, "GreLHA")).size());

        // today's list, a programme tapped: its page, closed with its button
        GrelhaListFragment hoje = dayPage(guia, "HOJE");
        // Row 4 of today's list is "Jornal da Noite".
        hoje.getListView().performItemClick(null, 4, 4);
        Intent open = AppTestSupport.nextStarted(main);
        assertEquals(ProgramaViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Jornal da Noite", ((Programa) open.getSerializableExtra("PROGRAMA")).getTitulo());
        // The programme intent is launched as a real activity so that its page can be inspected.
        ProgramaViewActivity page = AppTestSupport.<ProgramaViewActivity>launch(open).get();
        ListView rows = page.findViewById(R.id.mylist);
        assertEquals("Toda a atualidade.", ((ItemPrograma) rows.getAdapter().getItem(2)).getSinopse());
        // the video the programme carries in a row after the synopsis (no request for it), played when tapped
        assertEquals(4, rows.getAdapter().getCount());
        // The programme's video comes from data already held, so the request log (copied before
        // the stream reads it) must have no programme lookup.
        assertTrue(new ArrayList<>(ContentServer.requests).stream().noneMatch(r -> r.contains("programa.id=")));
        View row = rows.getAdapter().getView(3, null, rows);
        assertEquals("Jornal da noite: resumo", ((TextView) row.findViewById(R.id.pvvr_titulo)).getText().toString());
        // Row 3 is the video row after the synopsis, and it starts the player with video "v3".
        rows.performItemClick(row, 3, 3);
        Intent play = AppTestSupport.nextStarted(page);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v3", ((Video) play.getSerializableExtra("VIDEOATOCAR")).getId());
        page.findViewById(R.id.pv_backbutton).performClick();
        // The back button finishes the programme activity rather than navigating inside it.
        assertTrue(page.isFinishing());

        // the player banner sends to the player app's store page
        guia.getView().findViewById(R.id.pubTviplayer).performClick();
        assertEquals("market://details?id=pt.iol.tviplayer.android", AppTestSupport.nextStarted(main).getDataString());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tvGuideOnTablet() {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        Fragment tablet = AppTestSupport.openFromMenu(main, "GUIA TV");
        assertTrue(tablet instanceof GrelhaVPTabletFragment);
        // On the tablet the guide is a page of an outer pager, with the day pager nested in it.
        ViewPager outer = tablet.getView().findViewById(R.id.nonviewpager);
        // dayPage returns null until today's page has a view, so it serves as the readiness test.
        AppTestSupport.waitFor(() -> dayPage(tablet, "HOJE") != null);
        GrelhaViewPagerFragment guia = find(tablet, GrelhaViewPagerFragment.class);
        ViewPager days = guia.getView().findViewById(R.id.myviewpager);
        assertEquals(7, days.getAdapter().getCount());
        // The outer pager rests on item 1 while the grid is shown.
        assertEquals(1, outer.getCurrentItem());

        // a programme opens beside the grid, and its button closes it
        dayPage(tablet, "HOJE").getListView().performItemClick(null, 4, 4);
        // Both the fragment and its view must exist before its list can be read.
        AppTestSupport.waitFor(() -> find(tablet, ProgramaViewFragment.class) != null && find(tablet, ProgramaViewFragment.class).getView() != null);
        assertEquals(0, outer.getCurrentItem());
        // While a programme is open, the outer pager moves to item 0 and the day pager's adapter
        // reports 8 pages; closing it restores 1 and 7.
        assertEquals(8, days.getAdapter().getCount());
        ListView rows = find(tablet, ProgramaViewFragment.class).getView().findViewById(R.id.mylist);
        assertEquals("Toda a atualidade.", ((ItemPrograma) rows.getAdapter().getItem(2)).getSinopse());
        // The close button lives in the tablet wrapper fragment, not in ProgramaViewFragment
        // itself.
        find(tablet, ProgramaViewTabletFragment.class).getView().findViewById(R.id.pvt_fechar).performClick();
        assertEquals(1, outer.getCurrentItem());
        assertEquals(7, days.getAdapter().getCount());
    }

    @Test
    public void scheduleDaysSplitByTheChannelStartHour() throws Exception {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        // an earlier visit stored another start hour; the channel now says 06-00
        Utils.getMySharedPreferences(main).edit().putString("HORAINICIO", "07-00").commit();
        Fragment guia = AppTestSupport.openFromMenu(main, "GUIA TV");
        AppTestSupport.waitFor(() -> dayPage(guia, "HOJE") != null);
        List<?> dias = (List<?>) new Utils().getCacheObject(main, "GreLHA");
        // Every cached day must be cut at the fresh 06-00 start: 6 programmes, beginning with "Bom
        // Dia".
        for (Object d : dias) {
            List<Emissao> programas = ((Grelha) d).getProgramas();
            assertEquals(6, programas.size());
            assertEquals("Bom Dia", programas.get(0).getPrograma().getTitulo());
        }
        for (String r : new ArrayList<>(ContentServer.requests))
            if (r.contains("tv.Emissao?")) assertTrue(r, r.matches(".*GE::[0-9-]+_06-00&data=LT::[0-9-]+_06-00.*"));
    }

    @Test
    public void scheduleOfflineFromTheCache() {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        Fragment online = AppTestSupport.openFromMenu(main, "GUIA TV");
        AppTestSupport.waitFor(() -> dayPage(online, "HOJE") != null);
        // Leaving the guide makes the next opening build a new guide fragment instead of reusing
        // the online one.
        AppTestSupport.openFromMenu(main, "Opinião");

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the guide has to fall back to its cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The current size of the log marks where the offline requests begin.
        int asked = ContentServer.requests.size();
        Fragment offline = AppTestSupport.openFromMenu(main, "GUIA TV");
        AppTestSupport.waitFor(() -> dayPage(offline, "HOJE") != null);
        ViewPager pager = offline.getView().findViewById(R.id.myviewpager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(6, dayPage(offline, "HOJE").getListAdapter().getCount());
        List<String> log = new ArrayList<>(ContentServer.requests);
        // After going offline no schedule request is made, yet the guide still shows 7 days and 6
        // programmes today.
        for (String r : log.subList(asked, log.size())) assertTrue(r, !r.contains("tv.Emissao"));
    }

    @Test
    public void leavingTheGuideLeavesNoPagesBehind() {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        Fragment guia = AppTestSupport.openFromMenu(main, "GUIA TV");
        AppTestSupport.waitFor(() -> dayPage(guia, "HOJE") != null);
        AppTestSupport.openFromMenu(main, "Opinião");
        // Once the guide is left, none of its day pages may linger in the activity's fragment
        // manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            assertTrue(f.toString(), !(f instanceof GrelhaListFragment));
    }

    /** The schedule page of the day with this title, within the guide fragment. */
    private static GrelhaListFragment dayPage(Fragment guia, String dia) {
        // A page matches when its "GRELHA" argument's day title equals dia and its view exists;
        // otherwise null is returned, which callers poll with waitFor.
        for (GrelhaListFragment f : findAll(guia, GrelhaListFragment.class))
            if (((Grelha) f.getArguments().getSerializable("GRELHA")).getDiaSemana().equals(dia) && f.getView() != null) return f;
        return null;
    }

    /**
     * Returns the first match in findAll's breadth-first order, or null when there is none.
     */
    private static <T extends Fragment> T find(Fragment root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Fragments of this type under the root: its children and, as the guide's pagers once did, the activity's. */
    private static <T extends Fragment> List<T> findAll(Fragment root, Class<T> type) {
        // The search is breadth-first: it starts from the root's children and from its own
        // manager's fragments, which include the root and its siblings.
        List<T> out = new ArrayList<>();
        List<Fragment> todo = new ArrayList<>(root.getChildFragmentManager().getFragments());
        todo.addAll(root.getParentFragmentManager().getFragments());
        // A fragment can be reached from more than one manager, so the seen set keeps it from
        // being counted or expanded twice.
        java.util.Set<Fragment> seen = new java.util.HashSet<>();
        while (!todo.isEmpty()) {
            // Taking from the front keeps the order breadth-first.
            Fragment f = todo.remove(0);
            if (!seen.add(f)) continue;
            if (type.isInstance(f)) out.add(type.cast(f));
            // Only added fragments are descended into, because getChildFragmentManager throws for
            // a fragment that has no host.
            if (f.isAdded()) todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return out;
    }
}
