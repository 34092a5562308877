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
import stubs.server.ContentServer;

/** Issue 8: reading articles, from the screens that open them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ArticlesJobsTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** The system starts the Picasso AAR's provider with the app (Robolectric does not): it gives Picasso.get() its context. */
    @Before
    public void picasso() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    // ------------------------------------------------------------ helpers

    private static IOLService2Volley service() {
        return IOLService2Volley.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The Últimas list as ListNoticiasFragment gets it: the articles of the latest publications. */
    private static List<Noticia> ultimas() {
        List<Noticia> out = new ArrayList<>();
        boolean[] done = {false};
        URLService url = new URLService();
        url.setURLUltimas();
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
            for (Artigo a : list) out.add(new Noticia(new Publicacao(a), Categoria.parse(a.getCategoria())));
            done[0] = true;
        });
        AppTestSupport.waitFor(() -> done[0]);
        return out;
    }

    private static Intent pagerIntent(List<Noticia> noticias, int n, int position, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticiasInfiniteViewPagerActivity.class);
        for (int i = 0; i < n; i++) intent.putExtra("ARTIGO_" + i, noticias.get(i));
        intent.putExtra("LIST_POSITION", position);
        intent.putExtra("FIRST_MAX", n);
        intent.putExtra("FROM", from);
        return intent;
    }

    private static Fragment page(ViewPager pager) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static int requests(String part) {
        int n = 0;
        synchronized (ContentServer.requests) {
            for (String r : ContentServer.requests) if (r.contains(part)) n++;
        }
        return n;
    }

    private static List<String> ids(ViewPager pager) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            out.add(((Noticia) f.getArguments().getSerializable("NOTICIA")).getPublicacao().getArtigo().getId());
        }
        return out;
    }

    private static final String PLANO = "5a1b2c3d4e5f60718293a4b1", ESCOLAS = "5a1b2c3d4e5f60718293a4b2";

    private static int indexOf(List<Noticia> l, String id) {
        for (int i = 0; i < l.size(); i++) if (id.equals(l.get(i).getPublicacao().getArtigo().getId())) return i;
        throw new AssertionError(id + " not in list");
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void swipeThroughUltimasFetchesOlderArticles() {
        List<Noticia> list = ultimas();
        int at = indexOf(list, PLANO);
        NoticiasInfiniteViewPagerActivity a = AppTestSupport.<NoticiasInfiniteViewPagerActivity>launch(pagerIntent(list, at + 1, at, "ultimas")).get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        AppTestSupport.waitFor(() -> pager.getAdapter().getCount() > at + 1);
        Fragment page = page(pager);
        assertEquals("Governo apresenta plano para a habitação", text(page, R.id.nv_titulo));
        assertEquals("Medidas chegam ao parlamento em janeiro.", text(page, R.id.nv_texto));
        assertEquals("João Pereira / Fonte: Agência", text(page, R.id.nv_rodape));
        List<String> ids = ids(pager);
        System.out.println(ids + " " + ContentServer.requests);
        assertEquals(ids.size(), new HashSet<>(ids).size());
        assertTrue(ids.indexOf(ESCOLAS) > at);
    }
}
