/*
 * Exercises article reading under Robolectric at SDK 35. Helpers fetch the latest and most-read
 * lists through IOLService2Volley, fetch single articles by id, and build the extras the two pager
 * activities read. The tests launch NoticiasInfiniteViewPagerActivity or
 * NoticiasViewPagerDoisActivity and wait on the main looper for pages and answers. They then check
 * page texts, the intents that taps and link loads start, and how many matching requests
 * ContentServer recorded. The server starts once per class, the Picasso provider is set up before
 * each test, and in-flight requests are cancelled after each test.
 */
package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.listeners.ArtigosPopularesListener;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasInfiniteViewPagerActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.iolservice2.android.model.Video;
import it.sephiroth.android.library.widget.HListView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.ContentServer;

/** Reading articles, from the screens that open them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ArticlesJobsTest {

    @After
    public void cancelRequests() {
        AppTestSupport.cancelRequests();
    }

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** The system starts the Picasso AAR's provider with the app (Robolectric does not): it gives Picasso.get() its context. */
    @Before
    public void picasso() {
        // This runs before every test because each test gets its own application instance, and the
        // provider binds to it.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    // ------------------------------------------------------------ helpers

    private static IOLService2Volley service() {
        // The shared client for the current application; it is created on first call.
        return IOLService2Volley.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The Últimas list as ListNoticiasFragment gets it: the articles of the latest publications. */
    private static List<Noticia> ultimas() {
        // The listener runs on the main looper. The done flag is what waitFor polls, and
        // publications without an article are left out.
        List<Noticia> out = new ArrayList<>();
        boolean[] done = {false};
        URLService url = new URLService();
        url.setURLUltimas();
        // The cast to PublicacoesListener chooses the listener type that addRequest delivers the
        // parsed list to.
        service().addRequest(url, (PublicacoesListener) list -> {
            for (Publicacao p : list)
                if (p.getArtigo() != null) out.add(new Noticia(p, Categoria.parse(p.getArtigo().getCategoria())));
            done[0] = true;
        });
        AppTestSupport.waitFor(() -> done[0]);
        return out;
    }

    /** The Mais lidas list as ListNoticiasFragment gets it: the popular feed. */
    private static List<Noticia> maisLidas() {
        List<Noticia> out = new ArrayList<>();
        boolean[] done = {false};
        URLService url = new URLService();
        url.setURLPopulares();
        service().addRequest(url, (ArtigosPopularesListener) list -> {
            // Popular items arrive as bare articles, so each one is wrapped in a Publicacao to
            // build the same Noticia as the latest list.
            for (Artigo a : list) out.add(new Noticia(new Publicacao(a), Categoria.parse(a.getCategoria())));
            done[0] = true;
        });
        AppTestSupport.waitFor(() -> done[0]);
        return out;
    }

    /**
     * The pager receives only the first n items, as extras ARTIGO_0 to ARTIGO_(n-1). For example,
     * with PLANO at index 3, n is 4 and position 3 opens PLANO as the last page, so the activity
     * has to load more items to go further.
     */
    private static Intent pagerIntent(List<Noticia> noticias, int n, int position, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticiasInfiniteViewPagerActivity.class);
        for (int i = 0; i < n; i++) intent.putExtra("ARTIGO_" + i, noticias.get(i));
        intent.putExtra("LIST_POSITION", position);
        intent.putExtra("FIRST_MAX", n);
        intent.putExtra("FROM", from);
        return intent;
    }

    private static Fragment page(ViewPager pager) {
        // instantiateItem returns the fragment the adapter already holds for that position rather
        // than making a new page.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static int requests(String part) {
        int n = 0;
        // The server's threads append to this list while the test reads it, so it is read under
        // its own lock.
        synchronized (ContentServer.requests) {
            for (String r : ContentServer.requests) if (r.contains(part)) n++;
        }
        return n;
    }

    /**
     * The ids are collected in pager order from each page's "NOTICIA" argument.
     */
    private static List<String> ids(ViewPager pager) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            out.add(((Noticia) f.getArguments().getSerializable("NOTICIA")).getPublicacao().getArtigo().getId());
        }
        return out;
    }

    /**
     * Two article ids that the test looks up in the fetched lists and fetches directly through
     * artigo().
     */
    private static final String PLANO = "5a1b2c3d4e5f60718293a4b1", ESCOLAS = "5a1b2c3d4e5f60718293a4b2";

    private static int indexOf(List<Noticia> l, String id) {
        for (int i = 0; i < l.size(); i++) if (id.equals(l.get(i).getPublicacao().getArtigo().getId())) return i;
        // Fails the test when the id is absent, instead of returning -1.
        throw new AssertionError(id + " not in list");
    }

    private static Artigo artigo(String id) {
        Artigo[] out = {null};
        // The request names the "Artigo" type and the id. The wait ends once the listener has set
        // the result.
        service().addRequest("Artigo", id, (ArtigoListener) a -> out[0] = a);
        AppTestSupport.waitFor(() -> out[0] != null);
        return out[0];
    }

    private static Noticia noticia(Artigo a) {
        return new Noticia(new Publicacao(a), Categoria.parse(a.getCategoria()));
    }

    /** The intent every single-article opener sends (MainSmartphoneActivity.openArtigo, related, opinion, Eu Vi, push). */
    private static Intent doisIntent(Noticia n) {
        // A single-article pager: one item, at position 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticiasViewPagerDoisActivity.class);
        intent.putExtra("ARTIGO_0", n);
        intent.putExtra("MAXNOTICIAS", 1);
        intent.putExtra("FRAGPOSITION", 0);
        return intent;
    }

    private static Fragment shownPage(android.app.Activity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The adapter is set and its page is built asynchronously, so the test waits for each in
        // turn before returning the page.
        AppTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Fragment page = page(pager);
        AppTestSupport.waitFor(() -> page.getView() != null);
        return page;
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void swipeThroughUltimasFetchesOlderArticles() {
        List<Noticia> list = ultimas();
        int at = indexOf(list, PLANO);
        // Only items 0 to at are passed, so PLANO is the last page and the count can only grow
        // through a fetch of older publications.
        NoticiasInfiniteViewPagerActivity a = AppTestSupport.<NoticiasInfiniteViewPagerActivity>launch(pagerIntent(list, at + 1, at, "ultimas")).get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        AppTestSupport.waitFor(() -> pager.getAdapter().getCount() > at + 1);
        Fragment page = page(pager);
        assertEquals("Governo apresenta plano para a habitação", text(page, R.id.nv_titulo));
        assertEquals("Medidas chegam ao parlamento em janeiro.", text(page, R.id.nv_texto));
        assertEquals("João Pereira / Fonte: Agência", text(page, R.id.nv_rodape));
        List<String> ids = ids(pager);
        // A set of the same size proves that no article appears twice after the list grows.
        assertEquals(ids.size(), new HashSet<>(ids).size());
        assertTrue(ids.indexOf(ESCOLAS) > at);
    }

    @Test
    public void swipeThroughMaisLidasAddsOnlyArticlesNotYetShown() {
        List<Noticia> list = maisLidas();
        int at = indexOf(list, PLANO);
        // The baseline lets the wait below count only the article requests made after launch.
        int before = requests("services2/Artigo?");
        NoticiasInfiniteViewPagerActivity a = AppTestSupport.<NoticiasInfiniteViewPagerActivity>launch(pagerIntent(list, at + 1, at, "mais lidas")).get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        AppTestSupport.waitFor(() -> pager.getAdapter().getCount() > at + 1);
        assertEquals("Governo apresenta plano para a habitação", text(page(pager), R.id.nv_titulo));
        // near the end the most-read list is asked again: nothing shown twice
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // The test waits for exactly two more "services2/Artigo?" requests than the baseline.
        AppTestSupport.waitFor(() -> requests("services2/Artigo?") == before + 2);
        List<String> ids = ids(pager);
        assertEquals(ids.size(), new HashSet<>(ids).size());
        assertTrue(ids.contains(ESCOLAS));
    }

    @Test
    public void readAHighlightedArticleWithItsLinks() {
        MainSmartphoneActivity main = AppTestSupport.<MainSmartphoneActivity>launch(new Intent(RuntimeEnvironment.getApplication(), MainSmartphoneActivity.class)).get();
        // Consent is saved before the article opens; the MREC assertion below depends on it.
        Utils.getMySharedPreferences(main).edit().putBoolean("consent", true).commit();
        // Drains the intents that the main activity queued while starting, so the next one read is
        // the one from openArtigo.
        while (AppTestSupport.nextStarted(main) != null) { }
        main.openArtigo(PLANO);
        Intent[] next = {null};
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(main)) != null);
        NoticiasViewPagerDoisActivity a = AppTestSupport.<NoticiasViewPagerDoisActivity>launch(next[0]).get();
        Fragment page = shownPage(a);
        View v = page.getView();
        assertEquals("Governo apresenta plano para a habitação", text(page, R.id.nv_titulo));
        assertEquals("Medidas chegam ao parlamento em janeiro.", text(page, R.id.nv_texto));
        assertEquals("João Pereira / Fonte: Agência", text(page, R.id.nv_rodape));
        // the content-view hit, its payload in the protocol's own encoding
        AppTestSupport.waitFor(() -> requests("smartTopEncoded?token=A12FFAZ") > 0);
        // the MREC slot, with consent
        assertTrue(((ViewGroup) v.findViewById(R.id.nvp_pub)).getChildCount() > 0);
        // the live card
        AppTestSupport.waitFor(() -> v.findViewById(R.id.onliveLayout).getVisibility() == View.VISIBLE);

        v.findViewById(R.id.nv_gallery_rodape).performClick();
        // Tapping the gallery footer starts PhotoGalleryActivity with the gallery id in "ID_".
        Intent gallery = AppTestSupport.nextStarted(a);
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("g2", gallery.getStringExtra("ID_"));

        v.findViewById(R.id.nv_layoutvideo).performClick();
        Intent video = AppTestSupport.nextStarted(a);
        assertEquals(PlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v1", ((Video) video.getSerializableExtra("VIDEOATOCAR")).getId());

        HListView videos = v.findViewById(R.id.nv_hlistviewvideosrel);
        // The related-video list starts its player with the tapped index, here 0, in
        // "POSITIONSELECTED".
        videos.performItemClick(null, 0, 0);
        assertEquals(0, AppTestSupport.nextStarted(a).getIntExtra("POSITIONSELECTED", -1));

        HListView galleries = v.findViewById(R.id.nv_llrvFotogaleriaDynamic);
        galleries.performItemClick(null, 0, 0);
        assertEquals("g2", AppTestSupport.nextStarted(a).getStringExtra("ID_"));

        ViewGroup shares = v.findViewById(R.id.ll_shares);
        // The last share button starts a chooser, and the share intent itself travels in
        // EXTRA_INTENT.
        shares.getChildAt(shares.getChildCount() - 1).performClick();
        Intent share = AppTestSupport.nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("economia/plano-habitacao"));

        WebView web = (WebView) ((ViewGroup) v.findViewById(R.id.layout_webviews)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A YouTube link loaded in the body is diverted to an intent with the "fullscreen" extra.
        // Any other link is diverted to an intent whose data is the URL itself.
        client.shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=hab2026");
        Intent youtube = AppTestSupport.nextStarted(a);
        assertTrue(youtube.getBooleanExtra("fullscreen", false));
        assertTrue(youtube.getDataString().contains("hab2026"));
        client.shouldOverrideUrlLoading(web, "https://www.news.example/documento");
        assertEquals("https://www.news.example/documento", AppTestSupport.nextStarted(a).getDataString());

        HListView related = v.findViewById(R.id.nv_hlistviewartrel);
        // Tapping the first related article starts another single-article pager, which is launched
        // and read like the first.
        related.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted(a)) != null);
        NoticiasViewPagerDoisActivity rel = AppTestSupport.<NoticiasViewPagerDoisActivity>launch(next[0]).get();
        Fragment relPage = shownPage(rel);
        assertEquals("Escolas reabrem depois do temporal", text(relPage, R.id.nv_titulo));
        assertEquals("Rita Lopes / Fonte: Redação", text(relPage, R.id.nv_rodape));
    }

    @Test
    public void relatedVideoCoversAreAskedAtTheirThumbnailWidth() {
        NoticiasViewPagerDoisActivity a = AppTestSupport.<NoticiasViewPagerDoisActivity>launch(doisIntent(noticia(artigo(PLANO)))).get();
        HListView videos = shownPage(a).getView().findViewById(R.id.nv_hlistviewvideosrel);
        AppTestSupport.waitFor(() -> videos.findViewById(R.id.vr_capa) != null);
        // The cover URL embeds the thumbnail view's layout width. For example, a width of 320 must
        // produce a request containing /img/i1/320.
        String cover = "/img/i1/" + videos.findViewById(R.id.vr_capa).getLayoutParams().width;
        AppTestSupport.waitFor(() -> requests(cover) > 0);
    }

    @Test
    public void opinionArticleFromItsSummaryFetchesTheTextAndShowsThePersonality() {
        // the opinion lists pass the item as listed; without its text the page fetches it
        Artigo resumo = new Artigo();
        resumo.setId("5a1b2c3d4e5f60718293a4b3");
        resumo.setTitulo("Uma casa para cada família");
        // This summary has an id and a title but no text or author, so the page must fetch the
        // full article.
        Intent intent = doisIntent(new Noticia(new Publicacao(resumo), Categoria.OUTROS));
        intent.putExtra("ISOPINIAO", true);
        NoticiasViewPagerDoisActivity a = AppTestSupport.<NoticiasViewPagerDoisActivity>launch(intent).get();
        Fragment page = shownPage(a);
        // The text is filled in only after the fetch answers, so the test waits for it instead of
        // asserting right away.
        AppTestSupport.waitFor(() -> "O plano chega tarde.".equals(text(page, R.id.nv_texto)));
        assertEquals("João Pereira", text(page, R.id.nv_nomeopiniao));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.nv_llopiniao).getVisibility());
    }

    @Test
    public void articleFromAPushGoesBackToTheMainScreen() {
        Intent intent = doisIntent(noticia(artigo(ESCOLAS)));
        // With this extra, leaving the page starts the main screen with NEW_TASK and CLEAR_TASK,
        // whether the page's back button is used or system back.
        intent.putExtra("EXTRA_IS_NOTIFICATION", true);
        NoticiasViewPagerDoisActivity a = AppTestSupport.<NoticiasViewPagerDoisActivity>launch(intent).get();
        Fragment page = shownPage(a);
        assertEquals("Escolas reabrem depois do temporal", text(page, R.id.nv_titulo));
        page.getView().findViewById(R.id.pv_backbutton_2).performClick();
        Intent back = AppTestSupport.nextStarted(a);
        assertEquals(MainSmartphoneActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        a.onBackPressed();
        assertEquals(MainSmartphoneActivity.class.getName(), AppTestSupport.nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void articleWithAnEmptyControlKeywordListTakesItsCategoryFromItsKeywords() {
        Artigo artigo = artigo(ESCOLAS);
        // Empties the control keyword list so the category must come from the ordinary keywords,
        // which must give SOCIEDADE.
        artigo.setPalavrasChaveControlo(new ArrayList<>());
        NoticiasViewPagerDoisActivity a = AppTestSupport.<NoticiasViewPagerDoisActivity>launch(doisIntent(noticia(artigo))).get();
        Fragment page = shownPage(a);
        assertEquals("Escolas reabrem depois do temporal", text(page, R.id.nv_titulo));
        assertEquals(Categoria.SOCIEDADE, ((Noticia) page.getArguments().getSerializable("NOTICIA")).getCategoria());
    }

    @Test
    public void olderPagesAreAskedOnceWhileARequestIsPending() {
        List<Noticia> list = ultimas();
        int before = requests("services2/Publicacao?");
        // page 1 of 2 is near the end and the list is short: both ask, one request goes
        NoticiasInfiniteViewPagerActivity a = AppTestSupport.<NoticiasInfiniteViewPagerActivity>launch(pagerIntent(list, 2, 1, "ultimas")).get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        AppTestSupport.waitFor(() -> pager.getAdapter().getCount() > 2);
        // Exactly one new request, even though two pages asked for older items, proves that a
        // request already pending blocks a second one.
        assertEquals(before + 1, requests("services2/Publicacao?"));
    }
}
