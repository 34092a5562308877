/*
 * Exercises the library's request methods against a local ContentServer that is started once for
 * the class, with its base address stored in the URLService.BASE_PROPERTY system property. Each
 * test builds a URLService query and passes a listener made from a Consumer. The await helper then
 * idles the Robolectric main looper until that listener fires, and awaitRequest does the same for
 * calls with no callback by watching ContentServer.requests. setUp recreates the IOLService2Volley
 * singleton for every test. Some tests depend on state the server keeps between calls in one test,
 * such as averaged ratings, a repeated registration or an updated user.
 */
package pt.iol.iolservice2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.Request;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.iol.iolservice2.android.listeners.AoMinutoListener;
import pt.iol.iolservice2.android.listeners.AppControlListener;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.listeners.ArtigosListener;
import pt.iol.iolservice2.android.listeners.ArtigosPopularesListener;
import pt.iol.iolservice2.android.listeners.AutorListener;
import pt.iol.iolservice2.android.listeners.DestaquesListener;
import pt.iol.iolservice2.android.listeners.DireitosListener;
import pt.iol.iolservice2.android.listeners.EuViPostListener;
import pt.iol.iolservice2.android.listeners.GaleriaListener;
import pt.iol.iolservice2.android.listeners.GaleriasListener;
import pt.iol.iolservice2.android.listeners.MenuSeccaoListener;
import pt.iol.iolservice2.android.listeners.MultimediaImagemListener;
import pt.iol.iolservice2.android.listeners.OnliveListListener;
import pt.iol.iolservice2.android.listeners.OnliveRateListener;
import pt.iol.iolservice2.android.listeners.OpcoesListener;
import pt.iol.iolservice2.android.listeners.PersonalidadeListener;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.listeners.SondagemListener;
import pt.iol.iolservice2.android.listeners.SondagensListener;
import pt.iol.iolservice2.android.listeners.TimelineCounterListener;
import pt.iol.iolservice2.android.listeners.TimelineListener;
import pt.iol.iolservice2.android.listeners.UserListener;
import pt.iol.iolservice2.android.listeners.VideoContarListener;
import pt.iol.iolservice2.android.listeners.VideoListener;
import pt.iol.iolservice2.android.listeners.VideosListener;
import pt.iol.iolservice2.android.listeners.WMSTokenListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.ClassificacoesListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.CompeticoesListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.ConvocadosListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.EventosListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.JogoListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.JogosGTListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.JogosLTListener;
import pt.iol.iolservice2.android.listeners.maisfutebol.JogosListener;
import pt.iol.iolservice2.android.listeners.tvi.CanalEmissaoListener;
import pt.iol.iolservice2.android.listeners.tvi.EmissoesListener;
import pt.iol.iolservice2.android.listeners.tvi.EpisodiosContarListener;
import pt.iol.iolservice2.android.listeners.tvi.EpisodiosListener;
import pt.iol.iolservice2.android.listeners.tvi.HoraCanalListener;
import pt.iol.iolservice2.android.listeners.tvi.ProgramasContarListener;
import pt.iol.iolservice2.android.listeners.tvi.ProgramasListener;
import pt.iol.iolservice2.android.model.AppControl;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.EmissaoTVI24;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.MenuSeccao;
import pt.iol.iolservice2.android.model.MultimediaImagem;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Sondagem;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.maisfutebol.Classificacao;
import pt.iol.iolservice2.android.model.maisfutebol.Convocado;
import pt.iol.iolservice2.android.model.maisfutebol.Evento;
import pt.iol.iolservice2.android.model.maisfutebol.Jogo;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.iolservice2.android.model.onlive.OnliveRate;
import pt.iol.iolservice2.android.model.tvi.Emissao;
import stubs.server.ContentServer;

/**
 * Each job of the library, through its own public call, against the stand-in of the content services
 * (stubs/server) under the iol.services.base setting; then the error paths the clients handle.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Base of the onlive endpoints; the rate test appends "rate" and posts through at(), so this
     * full address is used instead of a type-based query.
     */
    private static final String ONLIVE = "https://services.newsapp.example/onlive-front/v2/onLive/live1/";
    private Context context;
    /**
     * Replaced in setUp, so no test sees a request queue left by another test.
     */
    private IOLService2Volley service;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before any test builds a URLService, because URLs read this property. With it set,
        // the original host becomes the first path segment under the server base, as the awaited
        // request strings and the last image URL assertion show.
        System.setProperty(URLService.BASE_PROPERTY, ContentServer.start(0));
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server first and then removes the property, so test classes that run later
        // build URLs with their normal hosts again.
        ContentServer.stop();
        System.clearProperty(URLService.BASE_PROPERTY);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing first makes getInstance build a new instance bound to this test's application,
        // not return one created earlier.
        IOLService2Volley.clearInstance();
        service = IOLService2Volley.getInstance(context);
    }

    /** Runs call, idling the main looper (where Volley delivers) until the callback hands a value. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<Consumer<T>> call) {
        // Each value is wrapped in a one-element array so that a listener handing back null still
        // counts as delivered. The error tests rely on this: an empty box means the callback has
        // not run, while a boxed null is a real result.
        AtomicReference<Object[]> box = new AtomicReference<>();
        call.accept(v -> box.set(new Object[]{v}));
        // The 15-second limit turns a callback that never fires into an assertion failure instead
        // of a hung test.
        long end = System.currentTimeMillis() + 15000;
        while (box.get() == null && System.currentTimeMillis() < end) {
            // Robolectric runs posted main-looper work only when the looper is idled, so without
            // this call the listener would never run. The short sleep gives the network threads
            // time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertNotNull("listener not called", box.get());
        // The cast is unchecked, so a listener handing back the wrong type shows up only as a
        // ClassCastException where the test assigns the result.
        return (T) box.get()[0];
    }

    /** For calls that hand nothing back: waits until the stand-in has seen the request. */
    private static void awaitRequest(String request) {
        // Same deadline as await, but success is seen by the server, not by a callback, because
        // these calls take no listener.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Server threads add to this collection while the test reads it, so the check runs
            // under the collection's own lock. Entries read like "METHOD /host/path?query".
            synchronized (ContentServer.requests) {
                if (ContentServer.requests.contains(request)) return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Reached only when the deadline passes before the exact request string appears, so the
        // query must match character for character.
        throw new AssertionError("not requested: " + request);
    }

    private static URLService url(String type) {
        // A query built from a service type only; filters are added afterwards by the calling
        // test.
        return new URLService(type);
    }

    /**
     * For endpoints outside the type-based scheme: the whole address is given and still goes to
     * the server through the base setting.
     */
    private static URLService at(String address) {
        URLService u = new URLService();
        u.setURL(address);
        return u;
    }

    // ---------------------------------------------------------------- articles and publications

    @Test
    public void oneArticleById() {
        // Casting the lambda to a listener interface picks the matching addRequest overload; this
        // (type, id) form fetches a single element and expects nested author, personality and two
        // related articles.
        Artigo a = await(done -> service.addRequest("Artigo", "5a1b2c3d4e5f60718293c0a1", (ArtigoListener) done::accept));
        assertEquals("Parlamento aprova orçamento na generalidade", a.getTitulo());
        assertEquals("Marta Sousa", a.getAutor().getNome());
        assertEquals("Marta Sousa", a.getPersonalidade().getNome());
        assertTrue(a.containsVideo() && a.containsGaleria());
        assertEquals(2, a.getArtigosRelacionados().size());
    }

    @Test
    public void articleListForAQuery() {
        URLService u = url("Artigo");
        // The two ctag calls add to the same query rather than replacing each other; the result
        // must come back in the order given by ordenar(false), with only two entries matching all
        // filters.
        u.ctag("tvi24");
        u.ctag("NE::semsite");
        u.tag("Política");
        u.dataLE("agora");
        u.ordenar(false);
        List<Artigo> l = await(done -> service.addRequest(u, (ArtigosListener) done::accept));
        assertEquals(2, l.size());
        assertEquals("5a1b2c3d4e5f60718293c0a1", l.get(0).getId());
        assertEquals("5a1b2c3d4e5f60718293c0a6", l.get(1).getId());
    }

    @Test
    public void mostReadArticlesComeByVisits() {
        // Asks for three of the most-read entries; the assertions fix the ranking order the server
        // returns, checking only the first two ids.
        List<Artigo> l = await(done -> service.addRequestMaisLidas(3, "tvi24", done::accept));
        assertEquals(3, l.size());
        assertEquals("5a1b2c3d4e5f60718293c0a4", l.get(0).getId());
        assertEquals("5a1b2c3d4e5f60718293c0a3", l.get(1).getId());
    }

    @Test
    public void popularArticlesAndVideos() {
        URLService u = new URLService();
        u.setURLPopulares();
        // Popular articles and popular videos share one listener type and model, so video entries
        // also arrive as Artigo objects, with ids such as "v2".
        List<Artigo> l = await(done -> service.addRequest(u, (ArtigosPopularesListener) done::accept));
        assertEquals("5a1b2c3d4e5f60718293c0a4", l.get(0).getId());
        URLService v = new URLService();
        v.setURLPopularesVideo();
        List<Artigo> videos = await(done -> service.addRequest(v, (ArtigosPopularesListener) done::accept));
        assertEquals(8, videos.size());
        assertEquals("v2", videos.get(0).getId());
    }

    @Test
    public void publicationsOfEachType() {
        URLService u = url("Publicacao");
        u.local("Artigo");
        u.local("Multimedia");
        u.local("Galeria");
        u.campo("Multimedia.tipoMultimedia", "VIDEO|IMAGEM");
        u.ordenar(false);
        // quantidadeTodos asks for every entry instead of a page, which is why all 42 publications
        // come back in one list.
        u.quantidadeTodos();
        List<Publicacao> l = await(done -> service.addRequest(u, (PublicacoesListener) done::accept));
        assertEquals(42, l.size());
        assertEquals("v1", l.get(1).getVideo().getId());
        assertEquals(Publicacao.Tipo.GALERIA, l.get(2).getTipo());
        URLService page = url("Publicacao");
        page.local("Galeria");
        page.quantidade(1);
        page.pagina(2);
        // The paging query goes through the String overload by passing page.getURL(). With one
        // item per page, page 2 holds the second gallery, "g2".
        List<Publicacao> second = await(done -> service.addRequest(page.getURL(), (PublicacoesListener) done::accept));
        assertEquals("g2", second.get(0).getGaleria().getId());
    }

    @Test
    public void opinionAuthorsAndPersonalities() {
        URLService u = url("Autor");
        // The tag is passed with its space already written as %20.
        u.tag("Comentadores%20TVI24");
        List<?> autores = await(done -> service.addRequest(u, (AutorListener) done::accept));
        assertEquals(2, autores.size());
        // No filters, so every personality the server holds comes back.
        List<?> pessoas = await(done -> service.addRequest(url("Personalidade"), (PersonalidadeListener) done::accept));
        assertEquals(2, pessoas.size());
    }

    // ---------------------------------------------------------------- galleries, images, videos

    @Test
    public void galleriesAndOneImage() {
        // One gallery by id, then the full list, then one image, each through its own listener
        // type.
        Galeria g = await(done -> service.addRequest("Galeria", "g1", (GaleriaListener) done::accept));
        assertEquals(3, g.getMultimedias().size());
        List<Galeria> all = await(done -> service.addRequest(url("Galeria"), (GaleriasListener) done::accept));
        assertEquals(3, all.size());
        MultimediaImagem i = await(done -> service.addRequest("Multimedia", "i7", (MultimediaImagemListener) done::accept));
        assertEquals(960, i.getAltura());
        assertEquals("Ana Leitora", i.getOutroAutor());
        // getImageUrl appends the requested size as a last path segment (see the unset-setting
        // test). The two zeros are the limits passed to addImageRequest, and the asserted width is
        // that of the image the server returns.
        Bitmap b = await(done -> service.addImageRequest(IOLService2Volley.getImageUrl(i.getCaminhoImagem(), 300), 0, 0, done::accept));
        assertEquals(160, b.getWidth());
    }

    @Test
    public void videosWithTheirCount() {
        URLService u = url("Multimedia");
        // VideoListener and VideosListener both receive List<Video>; this first query adds a ctag,
        // so only seven of the eight videos match.
        u.tipoMultimedia("VIDEO");
        u.ctag("NE::programaintegra");
        List<Video> l = await(done -> service.addRequest(u, (VideoListener) done::accept));
        assertEquals(7, l.size());
        List<Video> all = await(done -> service.addRequest(videos(), (VideosListener) done::accept));
        assertEquals(8, all.size());
        URLService c = videos();
        // contar with quantidade(1) returns a one-item page plus the total, 8, as a second
        // argument; that total arrives boxed, so it compares equal to the int 8.
        c.contar();
        c.quantidade(1);
        Object[] r = await(done -> service.addRequest(c, (VideoContarListener) (list, n) -> done.accept(new Object[]{list, n})));
        assertEquals(1, ((List<?>) r[0]).size());
        assertEquals(8, r[1]);
    }

    /**
     * Built fresh on each call because contar and quantidade change the object they are called on.
     */
    private static URLService videos() {
        URLService u = url("Multimedia");
        u.tipoMultimedia("VIDEO");
        return u;
    }

    // ---------------------------------------------------------------- home: highlights, menu, lives

    @Test
    public void homeHighlightsOfEachKind() {
        URLService u = url("Destaque");
        u.ctag("tvi24");
        u.ctag("manchete");
        u.quantidadeTodos();
        u.ordenar("posicao");
        // The dataLE value carries extra filters: everything after "&" becomes further query
        // parameters, so one call sets the start date, an end date and the active flag.
        u.dataLE("agora::nullable&dataFim=GE::agora::nullable&ativo=true");
        List<Pagina.Destaque> l = await(done -> service.addRequest(u, (DestaquesListener) done::accept));
        // Six highlights in position order, one of each kind checked below, from article to web
        // link.
        assertEquals(6, l.size());
        assertTrue(l.get(0).containsArtigo());
        assertTrue(l.get(1).containsGaleria());
        assertTrue(l.get(2).containsVideo());
        assertTrue(l.get(3).containsTimeLine());
        assertTrue(l.get(4).isLive());
        assertTrue(l.get(5).isWebLink());
    }

    @Test
    public void aoMinutoAndMenuSections() {
        URLService u = url("Destaque");
        u.ctag("tvi24");
        u.ctag("homeaominuto");
        // Same technique as the dataLE value above: the sort field string also carries the active
        // filter and a timeline refresh parameter.
        u.ordenar("posicao&ativo=true&_atualizar=timeline");
        List<Pagina.Destaque> l = await(done -> service.addRequest(u, (AoMinutoListener) done::accept));
        assertEquals("Orçamento do Estado", l.get(0).getTimeLine().getTitulo());
        URLService m = url("Destaque");
        m.ctag("tvi24");
        m.ctag("menutopo");
        m.ordenar("posicao");
        // campo sets a plain field filter, here the same active flag that the ao minuto query
        // wrote into its sort string.
        m.campo("ativo", "true");
        List<MenuSeccao> menu = await(done -> service.addRequest(m, (MenuSeccaoListener) done::accept));
        assertEquals(6, menu.size());
        assertEquals("Política", menu.get(0).getSeccao());
    }

    @Test
    public void livesBroadcastTokenAndPing() {
        URLService u = new URLService();
        u.setOnliveURL();
        List<Onlive> lives = await(done -> service.addRequest(u, (OnliveListListener) done::accept));
        assertEquals(2, lives.size());
        // The broadcast endpoint is given as a full address; its model carries the channel's
        // broadcast title.
        EmissaoTVI24 e = await(done -> service.addRequest(at("https://front-api.news.example/api/v1/live/broadcast?canal=TVI24"), (CanalEmissaoListener) done::accept));
        assertEquals("TVI24 em direto", e.getTitle());
        URLService w = new URLService();
        w.setURLWMSToken("android-1");
        String token = await(done -> service.addRequest(w, (WMSTokenListener) done::accept));
        // Only checks that a token string came back, not its value.
        assertFalse(token.isEmpty());
        URLService s = new URLService();
        s.setURLSmartTopEncoded("abc");
        // No listener is passed, so completion is seen only through the server's request log
        // below.
        service.addRequest(s);
        awaitRequest("GET /services.media.example/smartTopEncoded?token=abc");
    }

    @Test
    public void appVersionCheck() {
        // Each version string is compared against the server's thresholds: 3.4.0 is allowed, 3.1
        // gets a warning and 2.9.9 is blocked. The three calls run one after another because each
        // await returns first.
        AppControl.AppStatus ok = await(done -> service.addRequest("3.4.0", control(done)));
        AppControl.AppStatus warn = await(done -> service.addRequest("3.1", control(done)));
        AppControl.AppStatus blocked = await(done -> service.addRequest("2.9.9", control(done)));
        assertEquals(AppControl.AppStatus.ALLOWED, ok);
        assertEquals(AppControl.AppStatus.WARNING, warn);
        assertEquals(AppControl.AppStatus.BLOCKED, blocked);
    }

    private static AppControlListener control(Consumer<AppControl.AppStatus> done) {
        return new AppControlListener() {
            @Override public void onReceiveAppState(AppControl appControl) { done.accept(appControl.getAppStatus()); }
            // An error hands null on, so await returns and the enum assertion fails with a visible
            // mismatch instead of a timeout.
            @Override public void onReceiveError() { done.accept(null); }
        };
    }

    // ---------------------------------------------------------------- polls, timelines, dossiers

    @Test
    public void pollsWithOptions() {
        URLService u = new URLService();
        u.ultimasSondagens();
        List<Sondagem> l = await(done -> service.addRequest(u, (SondagensListener) done::accept));
        assertEquals(3, l.size());
        // Vote counts come back as strings, so the expected value is "132", not a number.
        assertEquals("132", l.get(1).getOpcoes().get(0).getNumeroVotos());
        Sondagem s = await(done -> service.addRequest("Sondagem", "s2", (SondagemListener) done::accept));
        assertEquals(2, s.getOpcoes().size());
        URLService o = url("Opcoes");
        o.campo("sondagemId", "s1");
        List<?> opcoes = await(done -> service.addRequest(o, (OpcoesListener) done::accept));
        assertEquals(3, opcoes.size());
    }

    @Test
    public void timelineEventsAndTheirCount() {
        URLService u = new URLService();
        u.setURL("https://services.media.example/proxy/services2/TimelineEvento");
        // The timeline id filters events from the one timeline, reached by a full address instead
        // of a type-based query.
        u.setTimeLineId("55d4aecc0cf27c890ef3e282");
        u.ordenar(false);
        List<TimeLine> l = await(done -> service.addRequest(u, (TimelineListener) done::accept));
        assertEquals(6, l.size());
        assertNotNull(l.get(0).getArtigo());
        assertNotNull(l.get(3).getSondagem());
        // The same URLService is changed in place after the first request into a count query; the
        // counter listener gets the total as the string "6".
        u.contar();
        u.quantidade(1);
        String n = await(done -> service.addRequest(u.getURL(), (TimelineCounterListener) done::accept));
        assertEquals("6", n);
        URLService d = url("Timeline");
        // Dossiers are timelines selected by tag, read through the same TimelineListener as the
        // events.
        d.tag("dossier");
        List<TimeLine> dossiers = await(done -> service.addRequest(d, (TimelineListener) done::accept));
        assertEquals(2, dossiers.size());
    }

    // ---------------------------------------------------------------- TV

    @Test
    public void todaysScheduleAndChannelStartHour() {
        URLService u = url("tv.Emissao");
        u.campo("canal", "tvi24");
        // The two integer bounds, 0 and 1, limit broadcasts to the day the test name describes,
        // sorted ascending by ordenar(true).
        u.dataGE(0);
        u.dataLT(1);
        u.ordenar(true);
        List<Emissao> l = await(done -> service.addRequest(u, (EmissoesListener) done::accept));
        assertEquals(6, l.size());
        assertEquals("Bom Dia", l.get(0).getPrograma().getTitulo());
        URLService h = url("tv.Emissao");
        // setURLToGetEnum switches the query to a channel lookup; the start hour arrives as the
        // string "06-00".
        h.setURLToGetEnum("Canal/TVI24");
        assertEquals("06-00", await(done -> service.addRequest(h, (HoraCanalListener) done::accept)));
    }

    @Test
    public void programmesAndEpisodesWithCounts() {
        List<?> p = await(done -> service.addRequest(url("tv.Programa"), (ProgramasListener) done::accept));
        assertEquals(4, p.size());
        URLService pc = url("tv.Programa");
        pc.contar();
        // A count query with page size 2 returns two programmes together with the total of 4.
        pc.quantidade(2);
        Object[] pr = await(done -> service.addRequest(pc, (ProgramasContarListener) (list, n) -> done.accept(new Object[]{list, n})));
        assertEquals(2, ((List<?>) pr[0]).size());
        assertEquals(4, pr[1]);
        URLService e = url("tv.Episodio");
        e.campo("programa.id", "pr1");
        List<?> ep = await(done -> service.addRequest(e, (EpisodiosListener) done::accept));
        assertEquals(1, ep.size());
        URLService ec = url("tv.Episodio");
        // Without quantidade the episode count still reports the total, 3, as the second callback
        // argument.
        ec.contar();
        Object[] er = await(done -> service.addRequest(ec, (EpisodiosContarListener) (list, n) -> done.accept(new Object[]{list, n})));
        assertEquals(3, er[1]);
    }

    // ---------------------------------------------------------------- maisfutebol

    @Test
    public void maisfutebolGamesTablesSquadsAndEvents() {
        List<Jogo> jogos = await(done -> service.addRequest(url("maisfutebol.Jogo"), (JogosListener) done::accept));
        assertEquals(3, jogos.size());
        // The (type, id) constructor addresses one game; its nested teams and tactics are read
        // back.
        Jogo j = await(done -> service.addRequest(new URLService("maisfutebol.Jogo", "j1"), (JogoListener) done::accept));
        assertEquals("j1", j.getId());
        assertEquals("Finalizado", j.getEstado());
        assertEquals("4x4x2", j.getTacticaA());
        assertEquals("Atlético do Norte", j.getEquipaB().getNome());
        URLService gt = url("maisfutebol.Jogo");
        // dataGT and dataLT with "agora" split games into future and past: one upcoming game is
        // first, two past games are counted.
        gt.dataGT("agora");
        List<Jogo> next = await(done -> service.addRequest(gt, (JogosGTListener) done::accept));
        assertEquals("j3", next.get(0).getId());
        URLService lt = url("maisfutebol.Jogo");
        lt.dataLT("agora");
        List<Jogo> past = await(done -> service.addRequest(lt, (JogosLTListener) done::accept));
        assertEquals(2, past.size());
        URLService cl = url("maisfutebol.Classificacao");
        // ordenarAsc sorts ascending by the named field, so the table leader comes first with 35
        // points.
        cl.ordenarAsc("posicao");
        List<Classificacao> tabela = await(done -> service.addRequest(cl, (ClassificacoesListener) done::accept));
        assertEquals(3, tabela.size());
        assertEquals("Atlético do Norte", tabela.get(0).getEquipa().getNome());
        assertEquals(35, tabela.get(0).getPontos());
        List<?> comp = await(done -> service.addRequest(url("maisfutebol.Competicao"), (CompeticoesListener) done::accept));
        assertEquals(1, comp.size());
        URLService cv = url("maisfutebol.Convocado");
        cv.campo("jogo", "j1");
        // The game id given here is handed back unchanged as the listener's second argument, which
        // the assertion on squad[1] checks.
        Object[] squad = await(done -> service.addRequest(cv, "j1", (ConvocadosListener) (list, id) -> done.accept(new Object[]{list, id})));
        assertEquals(2, ((List<?>) squad[0]).size());
        // Unchecked cast: the list element type is only known from the listener's declaration.
        Convocado titular = ((List<Convocado>) squad[0]).get(0);
        assertEquals("Rui Costa", titular.getPessoa().getNome());
        assertEquals("Clube da Casa", titular.getEquipa().getNome());
        assertEquals("j1", squad[1]);
        URLService ev = url("maisfutebol.Evento");
        ev.campo("jogo", "j1");
        List<Evento> eventos = await(done -> service.addRequest(ev, (EventosListener) done::accept));
        assertEquals(2, eventos.size());
        // A description may hold several lines joined by a newline, which the expected string
        // shows.
        assertEquals("GOOOOOOOOOOOOOLO de Rui Costa\nGolo de Rui Costa", eventos.get(0).getDescricao());
    }

    // ---------------------------------------------------------------- onlive rate, rights

    @Test
    public void onliveRatesAreAveragedAndRightsAnswered() {
        // The first rating's result is discarded, but awaiting it makes sure the server has stored
        // it before the second post. Averaging 4 and 2 gives (4 + 2) / 2 = 3.0 over two users.
        await(done -> service.addRequest(Request.Method.POST, at(ONLIVE + "rate"), "4", (OnliveRateListener) done::accept));
        OnliveRate r = await(done -> service.addRequest(Request.Method.POST, at(ONLIVE + "rate"), "2", (OnliveRateListener) done::accept));
        assertEquals(2, r.getUsersCount());
        assertEquals(3.0, r.getRating(), 0.001);
        URLService d = new URLService();
        d.setURLDireitos();
        // The rights endpoint answers with a plain string, expected to be "OK".
        assertEquals("OK", await(done -> service.addRequest(d, (DireitosListener) done::accept)));
    }

    // ---------------------------------------------------------------- uploads and push

    @Test
    public void euViUploadPartsJoinTheFirstId() throws Exception {
        File f = File.createTempFile("euvi", ".jpg");
        // The file's content is arbitrary; only that a file is sent matters.
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4});
        String up = "https://upload.media.example/euvi/upload";
        // A null id starts a new upload, and the server's new id comes back. The last argument is
        // a no-op progress callback.
        String id = await(done -> service.sendEuViItem(up, "Ana", "Lisboa", "ana@mail.example", "Cheia", f, null, (EuViPostListener) done::accept, (b, p) -> { }));
        // Passing the first id marks this as a further part of the same item, so the same id must
        // come back.
        String second = await(done -> service.sendEuViItem(up, "Ana", "Lisboa", "ana@mail.example", "Cheia", f, id, (EuViPostListener) done::accept, (b, p) -> { }));
        assertEquals(id, second);
    }

    @Test
    public void pushTokenRegistrationReachesTheService() {
        URLService u = new URLService();
        u.registerAWSToken("push-token-1");
        // sendNotification takes no listener, so success is judged by the exact subscribe request
        // the server logs.
        service.sendNotification(u);
        awaitRequest("POST /externalservices.media.example/notification-service/v1/subscribe?&platform=ANDROID&host=TVI24&token=push-token-1");
    }

    // ---------------------------------------------------------------- users

    @Test
    public void userLoginUpdateAndLogout() {
        // Constructed with the test context before the static login call below; the instance
        // itself is not kept.
        new UserService(context);
        // Login results arrive as a user and an error pair, wrapped together so both can be
        // checked.
        Object[] login = await(done -> UserService.loginUser("ana@mail.example", "segredo1", User.TipoLogin.IOL, context, null, (UserListener) (u, e) -> done.accept(new Object[]{u, e})));
        assertEquals("Ana Silva", ((User) login[0]).getNome());
        Map<String, String> fields = new HashMap<>();
        fields.put("localidade", "Coimbra");
        // A null error signals success; the change is checked through the next login, which must
        // show the new locality.
        Object[] update = await(done -> service.addUserUpdateRequest("ana@mail.example", "segredo1", fields, null, (u, e) -> done.accept(new Object[]{u, e})));
        assertNull(update[1]);
        Object[] again = await(done -> service.addUserLoginRequest("ana@mail.example", "segredo1", (u, e) -> done.accept(new Object[]{u, e})));
        assertEquals("Coimbra", ((User) again[0]).getLocalidade());
        Object[] foto = await(done -> service.addUserDeleteFotoRequest("ana@mail.example", "segredo1", (u, e) -> done.accept(new Object[]{u, e})));
        assertNull(foto[1]);
        // Logout hands back neither a user nor an error.
        Object[] logout = await(done -> service.addUserLogoutRequest("ana@mail.example", "segredo1", (u, e) -> done.accept(new Object[]{u, e})));
        assertNull(logout[0]);
        assertNull(logout[1]);
    }

    @Test
    public void userRegisterThenSameEmailIsRegistered() {
        Map<String, String> fields = new HashMap<>();
        fields.put("nome", "Nova Pessoa");
        fields.put("email", "nova@mail.example");
        fields.put("password", "p4ss");
        Object[] first = await(done -> service.addUserRegisterRequest(fields, (u, e) -> done.accept(new Object[]{u, e})));
        assertEquals("nova@mail.example", ((User) first[0]).getEmail());
        // The server keeps registrations between calls, so the same email a second time gives
        // error status 409.
        Object[] second = await(done -> service.addUserRegisterRequest(fields, (u, e) -> done.accept(new Object[]{u, e})));
        assertEquals(409, ((UserError) second[1]).getStatuscode());
        Map<String, String> social = new HashMap<>();
        social.put("nome", "Rui Santos");
        social.put("email", "rui@mail.example");
        // The social sign-up gets the same user and error pair as the other user calls; null is
        // passed as its second argument.
        Object[] s = await(done -> service.addUserSocialRequest(social, null, (u, e) -> done.accept(new Object[]{u, e})));
        assertEquals("Rui Santos", ((User) s[0]).getNome());
    }

    // ---------------------------------------------------------------- blocking clients

    @Test
    public void blockingClientsFetchAndParse() throws Exception {
        // The blocking clients run on the test thread and return parsed models directly, with no
        // looper idling.
        List<Artigo> maisLidas = new IOLService1(context, 2).parseMaisLidas();
        assertEquals(2, maisLidas.size());
        assertEquals("5a1b2c3d4e5f60718293c0a4", maisLidas.get(0).getId());
        Artigo a = (Artigo) new IOLService2(context, "Artigo", "5a1b2c3d4e5f60718293c0a2").parseElement();
        assertEquals("Inflação abranda pelo terceiro mês", a.getTitulo());
        IOLService2 jogos = new IOLService2(context, url("maisfutebol.Jogo"));
        // With setAllElements(true), parseElement returns the whole list instead of one element.
        jogos.setAllElements(true);
        assertEquals(3, ((List<?>) jogos.parseElement()).size());
        // The Context-taking version returns a different host from UtilsService.chooseServerVideo,
        // which has no Context and returns a fixed default.
        assertEquals("vod.media.example", IOLService2.chooseServerVideo(context));
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void serverErrorAndUnknownIdGiveNull() {
        URLService broken = at("https://services.media.example/status/500");
        // An HTTP 500 reaches the listener as a null list, which the boxing in await lets the test
        // receive.
        Object[] r = await(done -> service.addRequest(broken, (ArtigosListener) l -> done.accept(new Object[]{l})));
        assertNull(r[0]);
        // An unknown id also yields null rather than an exception.
        Object[] missing = await(done -> service.addRequest("Artigo", "nao-existe", (ArtigoListener) a -> done.accept(new Object[]{a})));
        assertNull(missing[0]);
        // A 503 from the broadcast host gives a null broadcast.
        Object[] state = await(done -> service.addRequest(at("https://front-api.news.example/status/503"), (CanalEmissaoListener) e -> done.accept(new Object[]{e})));
        assertNull(state[0]);
    }

    @Test
    public void wrongPasswordAndUnknownUser() {
        // A wrong password gives no user and an error with status 400; an unknown email gives 404.
        Object[] wrong = await(done -> service.addUserLoginRequest("ana@mail.example", "errada", (u, e) -> done.accept(new Object[]{u, e})));
        assertNull(wrong[0]);
        assertEquals(400, ((UserError) wrong[1]).getStatuscode());
        Object[] unknown = await(done -> service.addUserLoginRequest("ninguem@mail.example", "x", (u, e) -> done.accept(new Object[]{u, e})));
        assertEquals(404, ((UserError) unknown[1]).getStatuscode());
    }

    @Test
    public void unsetSettingKeepsTheHosts() {
        // clearProperty returns the previous value, which the finally block restores so the later
        // assertion still uses the server base.
        String base = System.clearProperty(URLService.BASE_PROPERTY);
        try {
            // URLs are built from the property as it is at call time, so with the property cleared
            // the real host stays in place.
            assertEquals("https://services.media.example/proxy/services2/Artigo?", url("Artigo").getURL());
            assertEquals("https://images.media.example/img/i1/300", IOLService2Volley.getImageUrl("https://images.media.example/img/i1", 300));
        } finally {
            System.setProperty(URLService.BASE_PROPERTY, base);
        }
        // With the base restored, the image host moves under the base as the first path segment,
        // with the size still appended.
        assertEquals(base + "/images.media.example/img/i1/300", IOLService2Volley.getImageUrl("https://images.media.example/img/i1", 300));
    }
}
