/*
 * Robolectric tests of the main screen in phone layouts and, with the sw720dp-land qualifier, in
 * tablet layouts. They cover the home list and its headers, tabs, paging, pull to refresh, drawer
 * sections, search, highlights, list rows and ad slots. Each test builds MainSmartphoneActivity
 * and drives it by clicking views or by calling adapters directly. It checks titles read from
 * adapters, the Intents the activity started and the URL-decoded ContentServer request log. Titles
 * are collected by skipping rows that are not a Noticia with a publication, so ad and placeholder
 * rows do not shift the expected lists. The server starts once for the class, providers are
 * installed before each test and pending requests are cancelled after each.
 */
package pt.iol.tvi24.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.tvi24.android.AppTestSupport;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.ItemMenu;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.dossiers.DossiersActivity;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasInfiniteViewPagerActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivityViewPagerActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.AoMinutoListAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.NoticiasListAdapter;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasSeccoesTabletFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.server.ContentServer;

/** The home, its tabs and pages, sections, search, highlights and list items, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * These Robolectric resource qualifiers select a smallest width of 720dp in landscape, which
     * loads the tablet layouts and fragments the tablet tests look for.
     */
    private static final String TABLET = "sw720dp-land";

    @After
    public void cancelRequests() {
        AppTestSupport.cancelRequests();
    }

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void providers() {
        AppTestSupport.installProviders();
    }

    // ------------------------------------------------------------------ helpers

    private static MainSmartphoneActivity main() {
        // setup() takes the activity through create, start, resume and visible, so the home
        // fragments are attached and begin loading.
        return Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
    }

    private static StickyListHeadersListView list(Activity a) {
        // Returns null when the current layout has no list_sticky, which titles(Activity) turns
        // into an empty list.
        return a.findViewById(R.id.list_sticky);
    }

    private static String title(Noticia n) {
        // The kind of publication decides which title is read: the article first, then the
        // gallery, then the video. The result is null when none of them is set.
        Publicacao p = n.getPublicacao();
        if (p.getArtigo() != null) return p.getArtigo().getTitulo();
        if (p.getGaleria() != null) return p.getGaleria().getTitulo();
        return p.getVideo() != null ? p.getVideo().getTitulo() : null;
    }

    /** Titles of the rows an adapter holds, ad and placeholder rows left out. */
    private static List<String> titles(Adapter ad) {
        List<String> out = new ArrayList<>();
        // The null check lets a missing adapter give an empty list, so waits can call this before
        // the list is filled.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof Noticia && ((Noticia) o).getPublicacao() != null) out.add(title((Noticia) o));
        }
        return out;
    }

    private static List<String> titles(Activity a) {
        StickyListHeadersListView l = list(a);
        return titles(l == null ? null : l.getAdapter());
    }

    private static int indexOf(Adapter ad, String title) {
        // Returns an adapter index, so ad rows before the match are counted, unlike in titles().
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof Noticia && ((Noticia) o).getPublicacao() != null && title.equals(title((Noticia) o))) return i;
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the news row with this title, as the sticky list reports it (its header views counted). */
    private static void tapRow(Activity a, String title) {
        StickyListHeadersListView l = list(a);
        int i = indexOf(l.getAdapter(), title);
        // The wrapped ListView counts header views in item positions, so the click position is the
        // adapter index plus the header count, while the id stays the adapter index. For example,
        // index 3 with one header is clicked as position 4, id 3.
        l.getWrappedList().performItemClick(null, i + l.getHeaderViewsCount(), i);
    }

    private static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        // The Intent is captured inside the condition, so the one that ended the wait is returned.
        AppTestSupport.waitFor(() -> (i[0] = AppTestSupport.nextStarted(a)) != null);
        return i[0];
    }

    private static List<String> requests(String part) {
        List<String> out = new ArrayList<>();
        // The log is iterated under its own lock, so requests added while it is being read do not
        // interfere with the loop.
        synchronized (ContentServer.requests) {
            for (String r : ContentServer.requests) {
                // "+" is escaped to "%2B" before decoding, because URLDecoder turns a bare "+"
                // into a space. Escapes such as those for "ç" and "|" are decoded, so tests can
                // match fragments as they read.
                String d = URLDecoder.decode(r.replace("+", "%2B"), StandardCharsets.UTF_8);
                if (d.contains(part)) out.add(d);
            }
        }
        return out;
    }

    private static ListView menuList(MainSmartphoneActivity a) {
        Fragment menu = a.getSupportFragmentManager().findFragmentByTag("MenuFrag");
        ListView l = menu.getView().findViewById(android.R.id.list);
        // More than nine entries means the menu adapter has been filled, so a title lookup does
        // not miss entries that are still loading.
        AppTestSupport.waitFor(() -> l.getAdapter().getCount() > 9);
        return l;
    }

    /** Taps the drawer entry with this title, through MenuFragment.onItemClick. */
    private static void tapMenu(MainSmartphoneActivity a, String title) {
        ListView l = menuList(a);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (title.equals(((ItemMenu) l.getAdapter().getItem(i)).getTitulo())) {
                l.performItemClick(null, i, i);
                AppTestSupport.waitFor(() -> true);
                return;
            }
        }
        // An AssertionError names the missing entry, instead of a silent no-op.
        throw new AssertionError("no menu entry " + title);
    }

    private static Fragment content(MainSmartphoneActivity a) {
        // The fragment now in main_fragment, the content area that menu taps and searches replace.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static MainSmartphoneActivity homeLoaded() {
        MainSmartphoneActivity a = main();
        // The home counts as loaded once more than five news titles are listed and the highlights
        // list has an adapter.
        AppTestSupport.waitFor(() -> titles(a).size() > 5 && a.findViewById(R.id.destaques_list) != null
                && ((ListView) a.findViewById(R.id.destaques_list)).getAdapter() != null);
        return a;
    }

    private static String adUnit(View row) {
        // A row without any ad view fails here with a NullPointerException.
        return findAd(row).getAdUnitId();
    }

    /**
     * Searches the view tree depth first and returns the first PublisherAdView found, or null when
     * there is none.
     */
    private static PublisherAdView findAd(View v) {
        if (v instanceof PublisherAdView) return (PublisherAdView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                PublisherAdView p = findAd(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void phoneHomeShowsLiveStripHighlightsAoMinutoPollAndLatest() {
        MainSmartphoneActivity a = homeLoaded();
        // The live strip is filled after the rest of the home, so it gets its own wait.
        AppTestSupport.waitFor(() -> ((RecyclerView) a.findViewById(R.id.onliveList)).getAdapter() != null);

        RecyclerView lives = a.findViewById(R.id.onliveList);
        assertEquals(View.VISIBLE, a.findViewById(R.id.onliveLayout).getVisibility());
        assertEquals("two lives and the channel", 3, lives.getAdapter().getItemCount());

        ListView destaques = a.findViewById(R.id.destaques_list);
        ListAdapter d = destaques.getAdapter();
        assertEquals("six live highlights and the ad marker after the first", 7, d.getCount());
        assertTrue(((Pagina.Destaque) d.getItem(1)).isAd());
        // getView with a null convertView inflates a new row outside the list's layout, so its
        // text can be read whether or not the row is on screen.
        View first = d.getView(0, null, destaques);
        assertEquals("Parlamento aprova orçamento", ((TextView) first.findViewById(R.id.dr_titulo)).getText().toString());

        ListView aoMinuto = a.findViewById(R.id.aominuto_list);
        View row = aoMinuto.getAdapter().getView(0, null, aoMinuto);
        assertEquals("Orçamento do Estado", ((TextView) row.findViewById(R.id.amr_titulo)).getText().toString());

        assertEquals(View.VISIBLE, a.findViewById(R.id.sond_ll_homepage_masterlayout).getVisibility());
        // Only the trailing "?" is checked, so any question from the latest poll passes.
        assertTrue("the latest poll's question", ((TextView) a.findViewById(R.id.sdhome_Titulo)).getText().toString().endsWith("?"));

        List<String> latest = titles(a);
        assertEquals("Parlamento aprova orçamento na generalidade", latest.get(0));
        assertTrue(latest.contains("O debate em imagens"));
        assertTrue(latest.contains("Os golos da partida"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletHomeShowsHighlightsInThePagerWithItsIndicator() {
        MainSmartphoneActivity a = main();
        // Without homeLoaded, which needs the phone's destaques_list, the tablet waits for the
        // highlights pager and its adapter instead.
        AppTestSupport.waitFor(() -> titles(a).size() > 5 && a.findViewById(R.id.destaques_viewpager) != null
                && ((ViewPager) a.findViewById(R.id.destaques_viewpager)).getAdapter() != null);
        ViewPager pager = a.findViewById(R.id.destaques_viewpager);
        // The pager has 6 pages, one per highlight, without the ad marker the phone list holds at
        // index 1.
        assertEquals(6, pager.getAdapter().getCount());
        assertNotNull(a.findViewById(R.id.destaques_indicator));
        assertEquals("onliveview and aominutoview head the list", 2, list(a).getHeaderViewsCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.onliveLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sticky_rlayout_sondagem).getVisibility());
        assertEquals("Parlamento aprova orçamento na generalidade", titles(a).get(0));
    }

    @Test
    public void tabsSwitchOlderItemsLoadAtTheEndAndPullRefreshes() throws Exception {
        MainSmartphoneActivity a = homeLoaded();
        StickyListHeadersListView l = list(a);

        // Mais lidas from the sticky tab bar: the most visited article comes first
        View bar = ((NoticiasListAdapter) l.getAdapter()).getHeaderView(0, null, l.getWrappedList());
        // The tab bar is the list's sticky header, taken from the adapter's getHeaderView for
        // section 0 and not from the view tree.
        bar.findViewById(R.id.btn_mais_lidas).performClick();
        l.setSelection(1);
        AppTestSupport.waitFor(() -> !titles(a).isEmpty() && titles(a).get(0).equals("Equipa da casa vence e sobe ao segundo lugar"));
        assertFalse(requests("authFeeds/tops/populares").isEmpty());

        // back to Últimas
        bar = ((NoticiasListAdapter) list(a).getAdapter()).getHeaderView(0, null, l.getWrappedList());
        // The header view is fetched again from the current adapter, since the tab switch may have
        // put a different adapter on the list.
        bar.findViewById(R.id.btn_ultimas).performClick();
        list(a).setSelection(1);
        AppTestSupport.waitFor(() -> !titles(a).isEmpty() && titles(a).get(0).equals("Parlamento aprova orçamento na generalidade"));

        // the end of the list asks for items older than the last row
        List<String> before = titles(a);
        // The older item must be absent beforehand, so that its arrival shows the end-of-list
        // request was answered.
        assertFalse(before.contains("Nova linha de metro abre em março"));
        ListAdapter ad = list(a).getAdapter();
        Noticia last = (Noticia) ad.getItem(ad.getCount() - 1);
        list(a).setSelection(ad.getCount() - 1);
        AppTestSupport.waitFor(() -> titles(a).contains("Nova linha de metro abre em março"));
        // The older-items request carries the last row's date as "LT::Date(<long date>)", so only
        // items older than that row are asked for.
        assertFalse(requests("tvi24/ultimas?data=LT::Date(" + last.getPublicacao().getLongDate() + ")").isEmpty());
        // Every earlier title is still there, so the older page is added to the list and does not
        // replace it.
        assertTrue(titles(a).containsAll(before));

        // pull to refresh runs the home chain again without adding the header twice
        int broadcasts = requests("live/broadcast").size();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh);
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Refreshing is turned on first, as a pull gesture would do, so the later wait for
        // !isRefreshing passes only once the refresh has ended it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // A new "live/broadcast" request shows that the home chain ran again.
        AppTestSupport.waitFor(() -> requests("live/broadcast").size() > broadcasts && !swipe.isRefreshing());
        // After the refresh there is still one header view. Two would mean the header was added
        // again.
        assertEquals(1, list(a).getHeaderViewsCount());
        assertEquals("Parlamento aprova orçamento na generalidade", titles(a).get(0));
    }

    @Test
    public void phoneSectionFromTheMenuListsItsItemsAndAsksForOlderOnes() {
        MainSmartphoneActivity a = homeLoaded();
        tapMenu(a, "Política");
        assertTrue(content(a) instanceof ListNoticiasFragment);
        AppTestSupport.waitFor(() -> titles(a).contains("O orçamento possível"));
        assertEquals("Política", ((TextView) a.findViewById(R.id.section_title)).getText().toString());
        assertEquals(Arrays.asList("Parlamento aprova orçamento na generalidade", "Declarações após a votação",
                "O debate em imagens", "O orçamento possível"), titles(a));
        assertFalse(requests("tvi24/seccoes?_tag=Politica").isEmpty());

        // the short list asks at once for older items; the section has none, and the list stays
        ListAdapter ad = list(a).getAdapter();
        // The last adapter row holds the oldest date, which is the cursor the older-items request
        // must carry.
        long oldest = ((Noticia) ad.getItem(ad.getCount() - 1)).getPublicacao().getLongDate();
        AppTestSupport.waitFor(() -> !requests("tvi24/seccoes?_tag=Politica&data=LT::Date(" + oldest + ")").isEmpty());
        AppTestSupport.waitFor(() -> true);
        // The list still has four titles after the empty older answer, so an empty page neither
        // clears nor repeats the list.
        assertEquals(4, titles(a).size());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSectionFromTheMenuFillsTheGrid() {
        MainSmartphoneActivity a = main();
        tapMenu(a, "Política");
        assertTrue(content(a) instanceof ListNoticiasSeccoesTabletFragment);
        GridView grid = a.findViewById(R.id.mygrid);
        // The grid's adapter is read through titles(Adapter), since the tablet section has no
        // sticky list.
        AppTestSupport.waitFor(() -> titles(grid.getAdapter()).size() == 4);
        assertEquals("Política", ((TextView) content(a).getView().findViewById(R.id.section_title)).getText().toString());
        assertEquals(Arrays.asList("Parlamento aprova orçamento na generalidade", "Declarações após a votação",
                "O debate em imagens", "O orçamento possível"), titles(grid.getAdapter()));
        // Grid index 4, right after the four publications, holds null, which marks the ad slot.
        assertNull("the ad slot after four publications", grid.getAdapter().getItem(4));
        assertFalse(requests("proxy/services2/Publicacao?&_ordenar=-data&data=LE::agora&_tag=Politica").isEmpty());
    }

    @Test
    public void searchFromTheMenuFieldListsMatchesAndAsksForThePageAfter() {
        MainSmartphoneActivity a = homeLoaded();
        ListView menu = menuList(a);
        // Menu row 0 holds the search field and its button. Its view is made with getView, so the
        // text is set and clicked on that view directly.
        View logo = menu.getAdapter().getView(0, null, menu);
        ((EditText) logo.findViewById(R.id.edt_rounded)).setText("orçamento");
        logo.findViewById(R.id.txt_pesquisa).performClick();
        // The result must be a ListNoticiasFragment other than the home's noticiasListFragment, so
        // the home list's titles cannot satisfy the wait.
        AppTestSupport.waitFor(() -> content(a) instanceof ListNoticiasFragment && content(a) != a.noticiasListFragment
                && titles(a).contains("O orçamento possível"));
        assertEquals("orçamento", ((TextView) content(a).getView().findViewById(R.id.section_title)).getText().toString());
        assertTrue(titles(a).contains("Parlamento aprova orçamento na generalidade"));
        assertFalse(titles(a).contains("Os golos da partida"));
        // Because the log is decoded, the query can be matched with its "|" and "ç" as typed.
        assertFalse(requests("titulo|texto|palavrasChave=LIKE::orçamento").isEmpty());
        // The wait ends only when a "_pagina=2" search request appears, which shows that the
        // search goes on to the next page.
        AppTestSupport.waitFor(() -> !requests("LIKE::orçamento&_ctag=NE::semsite").stream().filter(r -> r.contains("_pagina=2")).findAny().isEmpty());
        assertEquals(View.GONE, content(a).getView().findViewById(R.id.txt_semResultados).getVisibility());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSearchFromTheMenuFieldFillsTheGrid() {
        MainSmartphoneActivity a = main();
        ListView menu = menuList(a);
        View logo = menu.getAdapter().getView(0, null, menu);
        ((EditText) logo.findViewById(R.id.edt_rounded)).setText("orçamento");
        logo.findViewById(R.id.txt_pesquisa).performClick();
        // The wait also requires the fragment's view, so the grid can be found in it on the next
        // line.
        AppTestSupport.waitFor(() -> content(a) instanceof ListNoticiasSeccoesTabletFragment && content(a).getView() != null);
        GridView grid = content(a).getView().findViewById(R.id.mygrid);
        AppTestSupport.waitFor(() -> titles(grid.getAdapter()).contains("O orçamento possível"));
        assertTrue(titles(grid.getAdapter()).contains("Parlamento aprova orçamento na generalidade"));
        assertFalse(titles(grid.getAdapter()).contains("Os golos da partida"));
        // Only the LIKE prefix is matched here.
        assertFalse(requests("titulo|texto|palavrasChave=LIKE::").isEmpty());
    }

    @Test
    public void eachHighlightKindOpensItsScreen() {
        MainSmartphoneActivity a = homeLoaded();
        ListView destaques = a.findViewById(R.id.destaques_list);
        List<Intent> opened = new ArrayList<>();
        // Ad markers are skipped, so opened holds one Intent per news highlight, in order:
        // article, gallery, video, dossier, live and web.
        for (int p = 0; p < destaques.getAdapter().getCount(); p++) {
            if (((Pagina.Destaque) destaques.getAdapter().getItem(p)).isAd()) continue;
            View row = destaques.getAdapter().getView(p, null, destaques);
            // Each row is made with getView and its rl_dr_capa is clicked, and its Intent is
            // collected before the next click, so the Intents cannot mix.
            row.findViewById(R.id.rl_dr_capa).performClick();
            opened.add(next(a));
        }
        assertEquals(6, opened.size());

        Intent artigo = opened.get(0);
        assertEquals(NoticiasViewPagerDoisActivity.class.getName(), artigo.getComponent().getClassName());
        assertEquals("5a1b2c3d4e5f60718293c0a1", ((Noticia) artigo.getSerializableExtra("ARTIGO_0")).getPublicacao().getArtigo().getId());
        // An article opened from a highlight comes as a set of one, so MAXNOTICIAS is 1.
        assertEquals(1, artigo.getIntExtra("MAXNOTICIAS", 0));

        assertEquals(PhotoGalleryActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("g1", opened.get(1).getStringExtra("ID_"));

        Intent video = opened.get(2);
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v2", ((Video) video.getSerializableExtra("VIDEOATOCAR")).getId());
        assertEquals(1, video.getIntExtra("TOTALNOTICIAS", 0));

        Intent dossier = opened.get(3);
        assertEquals(DossiersActivity.class.getName(), dossier.getComponent().getClassName());
        assertEquals("tl2", dossier.getStringExtra("dossier_id"));
        assertEquals("the whole title, its hyphen too", "Temporal - o mau tempo no país", dossier.getStringExtra("dossier_title"));

        Intent live = opened.get(4);
        assertEquals(OnliveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("TVI24 em direto", ((Onlive) live.getSerializableExtra("ONLIVE")).getTitle());

        Intent web = opened.get(5);
        // The web highlight opens no app screen: it starts an ACTION_VIEW Intent on its URL.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.broadcaster.example/meteorologia", web.getDataString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletHighlightOpensThePageTheIndicatorShows() {
        MainSmartphoneActivity a = main();
        AppTestSupport.waitFor(() -> a.findViewById(R.id.destaques_viewpager) != null
                && ((ViewPager) a.findViewById(R.id.destaques_viewpager)).getAdapter() != null);
        ViewPager pager = a.findViewById(R.id.destaques_viewpager);
        // Page 1 is set without smooth scrolling, so it is current at once.
        pager.setCurrentItem(1, false);
        AppTestSupport.waitFor(() -> true);
        View page = null;
        // ViewPager children do not follow page order, so the page is found by the position kept
        // as the tag of its rl_dr_capa. If no child matches, page stays null and the click fails
        // with a NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Integer.valueOf(1).equals(pager.getChildAt(i).findViewById(R.id.rl_dr_capa).getTag())) page = pager.getChildAt(i);
        page.findViewById(R.id.rl_dr_capa).performClick();
        Intent i = next(a);
        assertEquals(PhotoGalleryActivity.class.getName(), i.getComponent().getClassName());
        // Page 1 opens gallery g1, the same highlight as the phone list's second news highlight.
        assertEquals("g1", i.getStringExtra("ID_"));
    }

    @Test
    public void listItemsOpenTheArticlePagerTheGalleryPagerAndThePlayer() throws Exception {
        MainSmartphoneActivity a = homeLoaded();
        tapMenu(a, "ÚLTIMAS");
        // The ÚLTIMAS content must be a fragment other than the home's noticiasListFragment, so
        // the rows tapped belong to the new list.
        AppTestSupport.waitFor(() -> content(a) != a.noticiasListFragment && titles(a).size() > 5);

        tapRow(a, "O orçamento possível");
        Intent artigo = next(a);
        assertEquals(NoticiasInfiniteViewPagerActivity.class.getName(), artigo.getComponent().getClassName());
        // FIRST_MAX counts the articles passed as ARTIGO_0 to ARTIGO_(n-1). The checks on
        // ARTIGO_<pos> and ARTIGO_(n-1) show that the tapped article is among them and that the
        // set goes up to its last index.
        int n = artigo.getIntExtra("FIRST_MAX", 0);
        assertTrue(n > 3);
        int pos = artigo.getIntExtra("LIST_POSITION", -1);
        assertEquals("O orçamento possível", ((Noticia) artigo.getSerializableExtra("ARTIGO_" + pos)).getPublicacao().getArtigo().getTitulo());
        assertNotNull(artigo.getSerializableExtra("ARTIGO_" + (n - 1)));
        assertEquals(a.getString(R.string.menu_tag_ultimas), artigo.getStringExtra("FROM"));
        assertFalse("no section: the pager pages through all news", artigo.hasExtra("categoria"));

        // Galleries are counted among galleries only, since the gallery pager gets just the list's
        // galleries. g is the index of "Temporal pelo país" in that sub-list, not in the adapter.
        List<String> galleries = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            Noticia row = (Noticia) list(a).getAdapter().getItem(i);
            if (row.getPublicacao() != null && row.getPublicacao().getGaleria() != null) galleries.add(title(row));
        }
        int g = galleries.indexOf("Temporal pelo país");
        tapRow(a, "Temporal pelo país");
        Intent galeria = next(a);
        assertEquals(PhotoGalleryActivityViewPagerActivity.class.getName(), galeria.getComponent().getClassName());
        assertEquals(galleries.size(), galeria.getIntExtra("FIRST_MAX", 0));
        assertEquals(g, galeria.getIntExtra("LIST_POSITION", -1));
        assertEquals("g2", galeria.getStringExtra("ID_" + g));
        assertNotNull(galeria.getSerializableExtra("NOTICIA_" + g));
        // the pager opens at that page with a short list, each of which asks for older galleries: it asks once
        String older = "&_local=Galeria&capa=NENULL::";
        // This baseline of older-gallery requests is read before the pager is launched.
        int asked = requests(older).size();
        AppTestSupport.launch(galeria);
        AppTestSupport.waitFor(() -> requests(older).size() > asked);
        // After the first request, the half-second sleep and one more pass give any second request
        // time to reach the log, so the count can be checked as exactly one more.
        Thread.sleep(500);
        AppTestSupport.waitFor(() -> true);
        assertEquals(asked + 1, requests(older).size());

        tapRow(a, "Declarações após a votação");
        Intent video = next(a);
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v1", ((Video) video.getSerializableExtra("VIDEOATOCAR")).getId());
        assertEquals("v1", ((Noticia) video.getSerializableExtra("IDNOTICIA")).getPublicacao().getVideo().getId());
        // A video row is also opened as a set of one, with the same video in VIDEOATOCAR and
        // IDNOTICIA.
        assertEquals(1, video.getIntExtra("TOTALNOTICIAS", 0));
    }

    // ------------------------------------------------------------------ rules the lists rest on

    /** The first ad row of a section list carries the first MREC unit, on the phone list and the tablet grid; the home's list does not (its highlights hold it). */
    @Test
    @Config(qualifiers = TABLET)
    public void firstAdSlotOfASectionGridIsTheFirstMrec() {
        MainSmartphoneActivity a = main();
        tapMenu(a, "Política");
        GridView grid = a.findViewById(R.id.mygrid);
        AppTestSupport.waitFor(() -> titles(grid.getAdapter()).size() == 4);
        // Grid position 4, after the four publications, is the ad slot. Its ad unit id must end
        // with the section's first MREC path.
        assertTrue(adUnit(grid.getAdapter().getView(4, null, grid)).endsWith("/politica/listagem/MPU"));
    }

    @Test
    public void firstAdSlotOfAPhoneSectionIsTheFirstMrecAndTheHomeKeepsTheSecond() {
        MainSmartphoneActivity a = homeLoaded();
        NoticiasListAdapter home = (NoticiasListAdapter) list(a).getAdapter();
        home.notifyDataSetChanged();
        // The home list's first ad row must carry the "MPU2" unit. The section list below must
        // carry its first MPU.
        int homeAd = firstAdRow(home);
        assertTrue(adUnit(home.getView(homeAd, null, list(a).getWrappedList())).endsWith("/hp/listagem/MPU2"));

        tapMenu(a, "Política");
        AppTestSupport.waitFor(() -> titles(a).size() == 4);
        NoticiasListAdapter section = (NoticiasListAdapter) list(a).getAdapter();
        section.notifyDataSetChanged();
        assertTrue(adUnit(section.getView(firstAdRow(section), null, list(a).getWrappedList())).endsWith("/politica/listagem/MPU"));
    }

    /**
     * Rows are checked from index 1 on, so index 0 is never returned. A null item, or one without
     * a publication, counts as an ad row.
     */
    private static int firstAdRow(NoticiasListAdapter ad) {
        for (int i = 1; i < ad.getCount(); i++)
            if (ad.getItem(i) == null || ad.getItem(i).getPublicacao() == null) return i;
        throw new AssertionError("no ad row");
    }

    /** A recycled ao-minuto row opens the timeline it now shows. */
    @Test
    public void recycledAoMinutoRowOpensItsOwnTimeline() {
        MainSmartphoneActivity a = main();
        // Two timelines, tl1 and tl2, are wrapped as highlights: the fewest needed to move one row
        // from one item to another.
        List<Pagina.Destaque> items = new ArrayList<>();
        for (String id : new String[]{"tl1", "tl2"}) {
            TimeLine t = new TimeLine();
            t.setId(id);
            t.setTitulo("Timeline " + id);
            Pagina.Destaque d = new Pagina.Destaque();
            d.setTimeLine(t);
            items.add(d);
        }
        // The adapter is built directly from the two highlights, with no list from the activity
        // involved.
        AoMinutoListAdapter adapter = new AoMinutoListAdapter(a, null, items);
        ListView parent = new ListView(a);
        View row = adapter.getView(0, null, parent);
        // Passing the row of position 0 as convertView for position 1 is what a recycling list
        // does. The click must then open tl2 and not the timeline the row was first bound to.
        row = adapter.getView(1, row, parent);
        row.performClick();
        Intent i = next(a);
        assertEquals("tl2", i.getStringExtra("EXTRA_ID_TIMELINE"));
        assertEquals("Timeline tl2", i.getStringExtra("EXTRA_TEXT_TIMELINE"));
    }
}
