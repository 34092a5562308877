/*
 * Robolectric tests for polls (the home barometer box, the poll pager and single poll pages), for
 * the timeline screen in its "ao minuto" and daily forms, and for dossiers. Some tests reach these
 * through the app's own screens against the stub ContentServer. Others build the fragments or
 * adapters directly in a bare FragmentActivity from model objects made by the poll and item
 * helpers. Server-backed tests check both the views and ContentServer.requests, a shared log of
 * request strings that count() scans under its lock. closedBeforeTheAnswer holds the request queue
 * while a screen is created and destroyed, then releases it so that the answers arrive late.
 */
package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pt.iol.tvi24.android.AppTestSupport.waitFor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.gemius.sdk.audience.AudienceEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Dossier;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.model.Opcoes;
import pt.iol.iolservice2.android.model.Personalidade;
import pt.iol.iolservice2.android.model.Sondagem;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.ui.activities.dossiers.DossiersActivity;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.ImageFullActivity;
import pt.iol.tvi24.android.ui.activities.timeline.TimelineActicity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.DossiersChooserAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.DossiersListAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.TimelineAdapter;
import pt.iol.tvi24.android.ui.adapters.viewpageradapters.DossiersAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.fragments.MenuFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.ChooseDossiersFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoComOpiniaoFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoComVideoFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoSimplesFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.CapaFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.GaleriaSimplesFragment;
import pt.iol.tvi24.android.ui.fragments.sondagem.SondagemItemFragment;
import pt.iol.tvi24.android.ui.fragments.sondagem.SondagemPagerFragment;
import pt.iol.tvi24.android.ui.fragments.timeline.TimelinePagerFragment;
import pt.iol.tvi24.android.utils.SondagemHelper;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.server.ContentServer;

/** Polls, "ao minuto" and daily timelines, and dossiers, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class PollsTimelinesDossiersJobsTest {

    /**
     * The same id opens the "ao minuto" timeline and identifies the dossier chosen from the menu,
     * so it also appears in the dossier's share link.
     */
    private static final String TIMELINE = "55d4aecc0cf27c890ef3e282";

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
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeBarometerVotesShowsResultsAndStaysVoted() {
        // A fresh main activity loads the home list, whose header holds the barometer box once the
        // poll arrives.
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        View home = pollBox(main);
        assertEquals("Deve o IVA da eletricidade baixar?", text(home.findViewById(R.id.sdhome_TituloBarometro)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.sond_ll_homepage_barometro).getVisibility());
        assertEquals("Não", text(home.findViewById(R.id.sond_home_bola2)));
        // Before any vote, the option's result text is empty.
        assertEquals("", text(home.findViewById(R.id.sond_home_textbola1)));

        home.findViewById(R.id.sond_home_bola1).performClick();
        // Right after the tap the share shows with two decimals and a percent sign; the pattern
        // accepts either decimal separator.
        assertTrue(text(home.findViewById(R.id.sond_home_textbola1)).matches("\\d+[.,]\\d\\d %"));
        // The vote is posted with the chosen option's id as its answer parameter.
        waitFor(() -> ContentServer.requests.contains("POST /services.media.example/proxy/services2/Sondagem/s3?answer=s3o1"));

        // Opened again, the poll shows as voted: results at once and no vote on the buttons
        View again = pollBox(Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get());
        waitFor(() -> text(again.findViewById(R.id.sond_home_textbola1)).endsWith("%"));
        // A voted poll leaves its option buttons without click listeners, so no second vote can be
        // cast.
        assertFalse(again.findViewById(R.id.sond_home_bola1).hasOnClickListeners());
    }

    @Test
    public void allPollsOpenFromHomeAndEachTakesAVote() {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        View home = pollBox(main);
        ViewPager pager = openPolls(main, home);

        // This stays -1 unless the loop meets poll s3, whose vote count is recorded for the check
        // after reopening.
        int before = -1;
        for (int i = 0; i < 3; i++) {
            SondagemItemFragment page = pollPage(pager, i);
            View v = page.getView();
            // The pager's order is not assumed; each page is identified by the poll held in its
            // "param1" argument.
            String id = ((Sondagem) page.getArguments().getSerializable("param1")).getId();
            if (id.equals("s1")) {
                // Three options: a button each; "SEMPRE" shows every option's share after the vote
                ViewGroup options = v.findViewById(R.id.so_ll_sondagem);
                // Poll s1 has three options, so it is laid out as a list of buttons rather than
                // the yes/no pair.
                assertEquals(3, options.getChildCount());
                options.getChildAt(0).performClick();
                assertEquals(View.VISIBLE, v.findViewById(R.id.so_ll_resultados).getVisibility());
                assertEquals(3, ((ViewGroup) v.findViewById(R.id.so_ll_resultados)).getChildCount());
            } else if (id.equals("s2")) {
                // Yes/no with "NUNCA": thanks, no results
                v.findViewById(R.id.sond_bola2).performClick();
                assertEquals("", text(v.findViewById(R.id.sond_textbola2)));
            } else {
                assertEquals("s3", id);
                assertEquals(View.VISIBLE, v.findViewById(R.id.rr_sondagem_yesno).getVisibility());
                v.findViewById(R.id.sond_bola1).performClick();
                assertTrue(text(v.findViewById(R.id.sond_textbola1)).endsWith("%"));
                // The counter reads "N votos", and its first word is the count.
                before = Integer.parseInt(text(v.findViewById(R.id.txtsondNvotos)).split(" ")[0]);
            }
            // Whatever the mode, each poll thanks the voter in the observations line.
            assertEquals(main.getString(R.string.sond_observacoes_obrigado), text(v.findViewById(R.id.txtsondObs)));
        }
        // All three votes reach the server, each with the id of the option that was tapped.
        waitFor(() -> ContentServer.requests.contains("POST /services.media.example/proxy/services2/Sondagem/s3?answer=s3o1")
                && ContentServer.requests.contains("POST /services.media.example/proxy/services2/Sondagem/s1?answer=s1o1")
                && ContentServer.requests.contains("POST /services.media.example/proxy/services2/Sondagem/s2?answer=s2o2"));

        // Opened again, the voted poll shows the results with the vote counted
        main.onBackPressed();
        ViewPager reopened = openPolls(main, home);
        SondagemItemFragment s3 = pollPage(reopened, 0);
        // The expression adds before and 1 as integers before appending text, so a count of 41 is
        // expected to read "42 votos".
        assertEquals(before + 1 + " votos", text(s3.getView().findViewById(R.id.txtsondNvotos)));
    }

    @Test
    public void aoMinutoTimelineShowsItsEventsAndStopsAtTheEnd() {
        // As the home "ao minuto" row (AoMinutoListAdapter) opens it
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TimelineActicity.class)
                .putExtra("EXTRA_ID_TIMELINE", TIMELINE).putExtra("EXTRA_TEXT_TIMELINE", "Orçamento do Estado");
        TimelineActicity activity = AppTestSupport.<TimelineActicity>launch(intent).get();
        StickyListHeadersListView list = activity.findViewById(R.id.list_sticky);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Orçamento do Estado", text(activity.findViewById(R.id.section_title)));
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Votação concluída", ((TimeLine) list.getAdapter().getItem(0)).getTitulo());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertNotNull(list.getAdapter().getView(i, null, list.getWrappedList()));

        // The end of the list asks for the next page; it comes back empty and no more are asked
        waitFor(() -> count("_pagina=2") == 1);
        // Repeated scrolls to the last row must not ask for page 3, because page 2 came back
        // empty.
        for (int i = 0; i < 5; i++) list.getWrappedList().smoothScrollToPosition(5);
        // With an always-true condition, waitFor is used only as a pause before the assertions.
        waitFor(() -> true);
        assertEquals(0, count("_pagina=3"));
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void dailyTimelineCountsTheWeekAndPagesTheDaysWithEvents() {
        // Without the timeline extras, the activity opens in its daily form.
        TimelineActicity activity = AppTestSupport.<TimelineActicity>launch(
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TimelineActicity.class)).get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof TimelinePagerFragment);
        // The daily form counts the events of each of the seven days with its own request.
        assertEquals(7, count("_contar=true"));
        ViewPager pager = activity.findViewById(R.id.pager);
        // Events 1, 2, 26, 50 and 74 hours old fall on four or five calendar days
        int pages = pager.getAdapter().getCount();
        // Depending on the hour the test runs, the events span four or five calendar days; the
        // pager opens on the last page, the newest day.
        assertTrue(pages == 4 || pages == 5);
        assertEquals(pages - 1, pager.getCurrentItem());
        StickyListHeadersListView list = pager.findViewById(R.id.list_sticky);
        // visibleList is null until the current page's view exists, so it is checked before its
        // adapter.
        waitFor(() -> visibleList(pager) != null && visibleList(pager).getAdapter() != null && visibleList(pager).getAdapter().getCount() > 0);
        assertEquals("Votação concluída", ((TimeLine) visibleList(pager).getAdapter().getItem(0)).getTitulo());
    }

    @Test
    public void dossiersFromTheMenuOpenPageShareAndShowGallery() {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        // The menu is found by its tag "MenuFrag"; row 6 of its list is the dossiers entry.
        MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("MenuFrag");
        ListView menuList = menu.getView().findViewById(android.R.id.list);
        menuList.performItemClick(null, 6, 6); // DOSSIERS
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof ChooseDossiersFragment);
        GridView grid = main.findViewById(R.id.dossier_grid_chooser);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // The chooser's order is not assumed; the position holding the TIMELINE dossier is looked
        // up.
        int pos = TIMELINE.equals(((DossiersChooserAdapter) grid.getAdapter()).getItem(0).getId()) ? 0 : 1;
        // The grid's child views must exist, so performItemClick receives the real row view.
        waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        Intent open = AppTestSupport.nextStarted(main);
        assertEquals(DossiersActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TIMELINE, open.getStringExtra("dossier_id"));

        DossiersActivity dossiers = AppTestSupport.<DossiersActivity>launch(open).get();
        ViewPager pager = dossiers.findViewById(R.id.dossier_pager);
        waitFor(() -> pager.getAdapter() != null);
        // Cover, then the events oldest first: opinion, text, text (poll), video, gallery, video
        List<Class<?>> expected = Arrays.asList(CapaFragment.class, ArtigoComOpiniaoFragment.class, ArtigoSimplesFragment.class,
                ArtigoSimplesFragment.class, ArtigoComVideoFragment.class, GaleriaSimplesFragment.class, ArtigoComVideoFragment.class);
        // The pager has one cover page plus one page for each of the six events.
        assertEquals(expected.size(), pager.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++) {
            // Each page is made current so that its fragment is created before
            // getRegisteredFragment reads it.
            pager.setCurrentItem(i);
            waitFor(() -> true);
            Fragment page = ((DossiersAdapter) pager.getAdapter()).getRegisteredFragment(i);
            assertEquals(expected.get(i), page.getClass());
            View v = page.getView();
            assertNotNull(v);
            if (i == 1) {
                // The opinion page shows its item with the personality header
                assertEquals("O comentário de João Pereira", text(v.findViewById(R.id.artigo_simples_title)));
                assertEquals(View.VISIBLE, v.findViewById(R.id.dossier_artigo_header_opiniao_pai).getVisibility());
            } else if (i == 5) {
                // The gallery page opens the photo full screen
                GridView photos = v.findViewById(R.id.dossier_galeria_grid);
                assertEquals(3, photos.getAdapter().getCount());
                // Tapping the second photo opens it full screen with the gallery id and position
                // 1.
                photos.performItemClick(null, 1, 1);
                Intent full = AppTestSupport.nextStarted(dossiers);
                assertEquals(ImageFullActivity.class.getName(), full.getComponent().getClassName());
                assertEquals("g1", full.getStringExtra("GALERIAID"));
                assertEquals(1, full.getIntExtra("POSITION", -1));
            }
        }

        // Share the dossier: the plain share button offers its link
        ViewGroup shares = dossiers.findViewById(R.id.ll_shares);
        // The last child of ll_shares is the plain share button; it starts a chooser that wraps
        // the SEND intent in EXTRA_INTENT.
        shares.getChildAt(shares.getChildCount() - 1).performClick();
        Intent chooser = AppTestSupport.nextStarted(dossiers);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/" + TIMELINE));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void screensLeftBeforeTheirAnswerCloseQuietly() {
        // All polls, opened from home and left at once
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        pollBox(main).findViewById(R.id.sdhome_btnOpen).performClick();
        // Pending transactions are run so the poll pager is in place at once and can be left
        // before any answer arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SondagemPagerFragment);
        main.onBackPressed();
        // The test passes when every request finishes without the closed screen failing on its
        // answer.
        waitFor(() -> AppTestSupport.requestsInFlight().isEmpty());

        // The daily timeline and a dossier, closed before their answers come
        closedBeforeTheAnswer(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TimelineActicity.class));
        // The dossier is opened through its launch intent, with the TIMELINE id and a title.
        closedBeforeTheAnswer(DossiersActivity.getLaunchIntent(org.robolectric.RuntimeEnvironment.getApplication(), TIMELINE, "Dossier"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletDossierClosedBeforeItsEventsComeClosesQuietly() {
        closedBeforeTheAnswer(DossiersActivity.getLaunchIntent(org.robolectric.RuntimeEnvironment.getApplication(), TIMELINE, "Dossier"));
    }

    @Test
    public void dossierPagesKeepSecureLinksAndOpenSecureYouTubeLinksInYouTube() {
        // A bare FragmentActivity hosts the page, so no server or main activity takes part.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Video video = new Video();
        video.setTitulo("Vídeo");
        video.setVideoUrl("https://vod.media.example/vod/smil:v1-L/playlist.m3u8");
        TimeLine t = item(null, null, video, null);
        // The text holds an https link with a double slash in its path and an image with a
        // protocol-relative source.
        t.setTexto("<p>Veja o <a href=\"https://www.news.example/a//b\">documento</a> e a <img src=\"//img.media.example/i1\"></p>");
        ArtigoComVideoFragment page = ArtigoComVideoFragment.newInstance(false, t);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.getView().findViewById(R.id.layout_webviews)).getChildAt(0);
        String html = org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("href=\"https://www.news.example/a//b\""));
        // The link is kept exactly as written, while the protocol-relative image gains the http
        // scheme.
        assertTrue(html, html.contains("src=\"http://img.media.example/i1\""));

        // The page's WebViewClient is called directly with a YouTube link, which must start an
        // external fullscreen intent carrying the video id.
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=hab2026");
        Intent youtube = AppTestSupport.nextStarted(host);
        assertTrue(youtube.getBooleanExtra("fullscreen", false));
        assertTrue(youtube.getDataString().contains("hab2026"));
    }

    @Test
    public void pollLayoutResultsModeAndRememberedVote() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Two options are yes/no; "DATA FIM" without an end date shows the results after the vote
        View yesNo = show(host, poll("r1", "DATA FIM", "30", "10"));
        assertEquals(View.VISIBLE, yesNo.findViewById(R.id.rr_sondagem_yesno).getVisibility());
        assertEquals(View.GONE, yesNo.findViewById(R.id.so_ll_sondagem).getVisibility());
        yesNo.findViewById(R.id.sond_bola2).performClick();
        assertEquals("25.00%", text(yesNo.findViewById(R.id.sond_textbola2)));
        assertEquals("40 votos", text(yesNo.findViewById(R.id.txtsondNvotos)));

        // Three options are a list; "NUNCA" only thanks
        View options = show(host, poll("r2", "NUNCA", "1", "2", "3"));
        assertEquals(View.GONE, options.findViewById(R.id.rr_sondagem_yesno).getVisibility());
        ViewGroup buttons = options.findViewById(R.id.so_ll_sondagem);
        View last = buttons.getChildAt(buttons.getChildCount() - 1);
        last.performClick();
        assertEquals(View.GONE, options.findViewById(R.id.so_ll_resultados).getVisibility());

        // The vote is remembered: shown again, the poll has its results and no buttons to vote
        assertEquals(last.getTag(), new SondagemHelper(host, null).isAlreadyVoted("r2"));
        View again = show(host, poll("r2", "NUNCA", "1", "2", "3"));
        assertEquals(View.GONE, again.findViewById(R.id.so_ll_sondagem).getVisibility());
        assertEquals(3, ((ViewGroup) again.findViewById(R.id.so_ll_resultados)).getChildCount());
        assertEquals("6 votos", text(again.findViewById(R.id.txtsondNvotos)));
    }

    @Test
    public void pollWithNoVotesYetShowsZeroPercentAfterTheVote() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With both counts at zero the shares must come out as 0.00% for each option rather than
        // failing on the zero total.
        View yesNo = show(host, poll("r3", "SEMPRE", "0", "0"));
        yesNo.findViewById(R.id.sond_bola1).performClick();
        assertEquals("0.00%", text(yesNo.findViewById(R.id.sond_textbola1)));
        assertEquals("0.00%", text(yesNo.findViewById(R.id.sond_textbola2)));
    }

    @Test
    public void dossierArticlePageShowsItsTextOnceAfterConsent() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Artigo artigo = new Artigo();
        artigo.setTitulo("Artigo");
        artigo.setTexto("Resumo");
        artigo.setConteudo("<p>Conteúdo do artigo.</p>");
        TimeLine t = item(artigo, null, null, null);
        t.setTexto("<p>Texto do evento.</p>");
        ArtigoSimplesFragment page = ArtigoSimplesFragment.newInstance(t);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Consent arrives after the page has been built, and each web view container must still
        // end up with exactly one child.
        EventBus.getDefault().post(new ConsentReceivedEvent());
        assertEquals(1, ((ViewGroup) page.getView().findViewById(R.id.layout_webviews_timeline)).getChildCount());
        assertEquals(1, ((ViewGroup) page.getView().findViewById(R.id.layout_webviews_artigo)).getChildCount());
    }

    @Test
    public void dossierGalleryPageOpensWithAnImageSizedByItsStyle() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Galeria galeria = new Galeria();
        galeria.setTitulo("Galeria");
        galeria.setMultimedias(new ArrayList<>());
        TimeLine t = item(null, galeria, null, null);
        // The image's size is given only in its inline style, and the page must still build its
        // single web view from it.
        t.setTexto("<p><img src=\"https://img.media.example/i1\" style=\"width:600px;height:400px\"></p>");
        GaleriaSimplesFragment page = GaleriaSimplesFragment.newInstance(t);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(1, ((ViewGroup) page.getView().findViewById(R.id.layout_webviews)).getChildCount());
    }

    @Test
    public void dailyPagerPagesNonEmptyDaysNewestLastAndTracksTheDayShown() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        // Day keys run from day0 to day6 with these counts; only days 0, 2 and 6 have events, so
        // there are three pages.
        int[] counts = {5, 0, 3, 0, 0, 0, 2};
        for (int i = 0; i < counts.length; i++) args.putInt("day" + i, counts[i]);
        TimelinePagerFragment fragment = new TimelinePagerFragment();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewPager pager = fragment.getView().findViewById(R.id.pager);

        assertEquals(3, pager.getAdapter().getCount());
        // The newest day comes last, so page 2 is day0, page 1 is day2 and page 0 is day6.
        assertEquals(2, pager.getCurrentItem());
        // Earlier events are cleared, so only the two page changes below are counted.
        AudienceEvent.clearSentEvents();
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        List<String> screens = new ArrayList<>();
        for (AudienceEvent e : AudienceEvent.getSentEvents()) {
            String screen = e.getExtraParameters().get("screenName");
            if (screen != null && screen.startsWith("Diario - ")) screens.add(screen);
        }
        // Each page change reports its day index: page 1 gives "Diario - 2" and page 0 gives
        // "Diario - 6".
        assertEquals(Arrays.asList("Diario - 2", "Diario - 6"), screens);
    }

    @Test
    public void dossierItemGetsTheSamePageAndListRowForEachKind() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Personalidade person = new Personalidade();
        person.setNome("Marta Sousa");
        Video video = new Video();
        video.setVideoUrl("https://vod.media.example/v.m3u8");
        Galeria galeria = new Galeria();
        Artigo plain = new Artigo();
        Artigo withGallery = new Artigo();
        withGallery.setGalerias(new ArrayList<>(List.of(galeria)));
        Artigo withImages = new Artigo();
        withImages.setMultimedias(new ArrayList<>(List.of(new Multimedias())));
        Artigo withVideo = new Artigo();
        withVideo.setVideo(video);
        Video image = new Video();

        // Each case gives an item, the page class expected for it and the list row type; an
        // article with only images gets row type 0.
        Object[][] cases = {
                // item, page, list row (1 text, 2 video, 3 opinion, 4 gallery)
                {item(plain, null, null, null), ArtigoSimplesFragment.class, 1},
                {item(withGallery, null, null, null), GaleriaSimplesFragment.class, 4},
                {item(null, galeria, null, null), GaleriaSimplesFragment.class, 4},
                {item(withVideo, null, null, null), ArtigoComVideoFragment.class, 2},
                {item(null, null, video, null), ArtigoComVideoFragment.class, 2},
                {item(withImages, null, null, null), ArtigoComOpiniaoFragment.class, 0},
                {item(null, null, image, person), ArtigoComOpiniaoFragment.class, 3},
        };
        List<Dossier> dossiers = new ArrayList<>();
        // Each item is wrapped in a Dossier with the other arguments left null, so the item alone
        // decides its page and row.
        for (Object[] c : cases) dossiers.add(new Dossier((TimeLine) c[0], null, null, "1"));
        DossiersAdapter pages = new DossiersAdapter(host, dossiers, host.getSupportFragmentManager(), "Dossier", null);
        DossiersListAdapter rows = new DossiersListAdapter(host, dossiers, null, "Dossier", null, null);
        for (int i = 0; i < cases.length; i++) {
            // Page and row are checked for every case against the same dossier list.
            assertEquals("page " + i, cases[i][1], pages.getItem(i).getClass());
            assertEquals("row " + i, cases[i][2], rows.getItemViewType(i));
        }
    }

    @Test
    public void timelineEntryWithAnUnclosedIframeShowsAsItsText() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimeLine entry = new TimeLine();
        entry.setTitulo("Declarações do ministro");
        // The entry ends with an iframe tag that is never closed, yet the row shows its title and
        // one web view for the text.
        entry.setTexto("<p>O ministro falou aos jornalistas.</p><iframe src=\"https://www.youtube.com/embed/v1\">");
        TimelineAdapter rows = new TimelineAdapter(host, ImageLoader.getInstance(), new ArrayList<>(List.of(entry)), null, null, false, false, null);
        View row = rows.getView(0, null, new ListView(host));
        assertEquals("Declarações do ministro", text(row.findViewById(R.id.tl_titulo)));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.tl_layout_webviews)).getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the screen with the app's requests held, closes it, then lets the answers come. */
    private static void closedBeforeTheAnswer(Intent intent) {
        // The service singleton is obtained before the test queue is taken and stopped.
        pt.iol.iolservice2.android.IOLService2Volley.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        com.android.volley.RequestQueue requests = AppTestSupport.queue();
        // While the queue is stopped, requests made during launch wait; the activity is paused,
        // stopped and destroyed before start() lets them go and the answers arrive.
        requests.stop();
        AppTestSupport.launch(intent).pause().stop().destroy();
        requests.start();
        waitFor(() -> AppTestSupport.requestsInFlight().isEmpty());
    }

    private static String text(View v) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) v).getText().toString();
    }

    /**
     * Counts the timeline event requests whose text contains part, such as a page number or the
     * counting flag.
     */
    private static int count(String part) {
        int n = 0;
        // The log is shared with the server, so it is iterated under its own lock.
        synchronized (ContentServer.requests) {
            for (String r : ContentServer.requests) if (r.contains("TimelineEvento") && r.contains(part)) n++;
        }
        return n;
    }

    /** The home poll box, a header of the home list, once the poll has come. */
    private static View pollBox(MainSmartphoneActivity main) {
        // The single-cell array lets the waitFor lambda keep the header it rendered last, since a
        // lambda cannot assign a local variable.
        StickyListHeadersListView list = main.findViewById(R.id.list_sticky);
        View[] box = new View[1];
        // The header is rendered as adapter row 0, and the wait ends only when its barometer title
        // is no longer empty.
        waitFor(() -> list.getHeaderViewsCount() > 0 && list.getWrappedList().getAdapter() != null
                && text((box[0] = list.getWrappedList().getAdapter().getView(0, null, list.getWrappedList()))
                        .findViewById(R.id.sdhome_TituloBarometro)).length() > 0);
        return box[0];
    }

    private static ViewPager openPolls(MainSmartphoneActivity main, View home) {
        // The box's open button replaces the main fragment with the poll pager; the wait covers
        // that swap and the pager's adapter, which must hold 3 polls.
        home.findViewById(R.id.sdhome_btnOpen).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SondagemPagerFragment);
        ViewPager pager = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        return pager;
    }

    private static SondagemItemFragment pollPage(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        waitFor(() -> true);
        // After setCurrentItem, instantiateItem returns the fragment already made for that
        // position.
        return (SondagemItemFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static StickyListHeadersListView visibleList(ViewPager pager) {
        // Returns null while the current page's fragment has no view.
        Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        View v = ((Fragment) page).getView();
        return v == null ? null : v.findViewById(R.id.list_sticky);
    }

    private static View show(FragmentActivity host, Sondagem sondagem) {
        SondagemItemFragment f = SondagemItemFragment.newInstance(sondagem);
        // replace keeps a single poll on screen, and commitNow builds its view before it is
        // returned.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
        return f.getView();
    }

    /**
     * Option ids are the poll id, "o" and the index, so poll r2 has r2o0 to r2o2; the vote counts
     * are passed as strings.
     */
    private static Sondagem poll(String id, String mode, String... votes) {
        Sondagem s = new Sondagem();
        s.setId(id);
        s.setTitulo("Pergunta " + id);
        s.setMostrarResultados(mode);
        List<Opcoes> opcoes = new ArrayList<>();
        for (int i = 0; i < votes.length; i++) {
            Opcoes o = new Opcoes();
            o.setId(id + "o" + i);
            o.setTitulo("Opção " + i);
            o.setNumeroVotos(votes[i]);
            opcoes.add(o);
        }
        s.setOpcoes(opcoes);
        return s;
    }

    /**
     * Item with the fixed title "Item"; any of the four parts may be null, and which ones are set
     * decides the dossier page and list row.
     */
    private static TimeLine item(Artigo artigo, Galeria galeria, Video multimedia, Personalidade personalidade) {
        TimeLine t = new TimeLine();
        t.setTitulo("Item");
        t.setArtigo(artigo);
        t.setGaleria(galeria);
        t.setMultimedia(multimedia);
        t.setPersonalidade(personalidade);
        return t;
    }
}
