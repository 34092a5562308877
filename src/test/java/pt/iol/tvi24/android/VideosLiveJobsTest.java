/*
 * Robolectric tests that open the video and live screens through their UI and check the results in
 * the views, in the Intents the activities start and in the request log of ContentServer. The
 * server is started once for the class, and the Picasso provider is set up before each test.
 * Pending requests are cancelled after each test. Tests wait on conditions with
 * AppTestSupport.waitFor instead of fixed delays. They count requests against a baseline they take
 * themselves, because ContentServer.requests is static and is not cleared here. Shared helpers
 * read the URI a player was given, fetch a video through IOLService2Volley and find the menu and
 * poll fragments. Some tests seed SharedPreferences values, such as the live token and its save
 * time or the consent flag, before launching a screen, so that it takes one branch.
 */
package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowNetworkInfo;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.tvi24.android.ui.fragments.onlive.OnlivePollFragment;
import androidx.recyclerview.widget.RecyclerView;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.utils.Utils;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.VideoListener;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.tvi24.android.models.Categoria;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.fragments.MenuFragment;
import pt.iol.tvi24.android.ui.fragments.videos.VideosGridFragment;
import stubs.server.ContentServer;

/** Videos and live TV, each job from the screen that opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideosLiveJobsTest {

    /**
     * Cancelling pending requests after each test keeps a late response from one test from
     * reaching the views of the next.
     */
    @After
    public void cancelRequests() {
        AppTestSupport.cancelRequests();
    }

    /**
     * The server is started once for the class, and its request log keeps growing across tests, so
     * every count below is compared with a baseline read in the same test.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** The system starts the Picasso AAR's provider with the app, Robolectric does not: it gives Picasso.get() its context. */
    @Before
    public void picasso() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its fragments, the
     * drawer menu among them, are attached when this returns.
     */
    private static MainSmartphoneActivity main() {
        return Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
    }

    /**
     * The menu is found by type among the top-level fragments. An AssertionError here makes a
     * missing menu fail at the lookup and not as a later NullPointerException.
     */
    private static MenuFragment menu(MainSmartphoneActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MenuFragment) return (MenuFragment) f;
        throw new AssertionError("no menu");
    }

    private static long requests(String part) {
        // The log is copied before it is streamed, so the count is taken over a snapshot and not
        // over a list that requests may still be added to.
        return new ArrayList<>(ContentServer.requests).stream().filter(r -> r.contains(part)).count();
    }


    /** What a player view was given to play (ExoPlayer decodes nothing here). */
    private static String playing(android.view.View root, int playerId) {
        // The id may name the PlayerView itself or a container whose first child is the
        // PlayerView, so both layouts are handled. Any other view fails with a ClassCastException.
        android.view.View v = root.findViewById(playerId);
        com.google.android.exoplayer2.ui.PlayerView pv = v instanceof com.google.android.exoplayer2.ui.PlayerView
                ? (com.google.android.exoplayer2.ui.PlayerView) v
                : (com.google.android.exoplayer2.ui.PlayerView) ((android.view.ViewGroup) v).getChildAt(0);
        com.google.android.exoplayer2.Player p = pv.getPlayer();
        // This returns null while no player is attached or the player holds no media item, which
        // lets waits poll it until playback is set up. Otherwise it returns the current item's URI
        // as text.
        return p == null || p.getCurrentMediaItem() == null ? null : p.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * Fetches one video by id with the same service the app uses, a "Multimedia" request carrying
     * an id field, and blocks until the listener has answered.
     */
    private static Video video(String id) {
        URLService url = new URLService("Multimedia");
        url.campo("id", id);
        // The one-slot array lets the listener lambda hand its result back, because a lambda
        // cannot assign a local variable.
        List<Video>[] out = new List[1];
        IOLService2Volley.getInstance(RuntimeEnvironment.getApplication()).addRequest(url, (VideoListener) l -> out[0] = l);
        AppTestSupport.waitFor(() -> out[0] != null);
        // The first video of the answer is returned. An empty answer fails here with an
        // IndexOutOfBoundsException.
        return out[0].get(0);
    }

    private static String text(android.app.Activity a, int id) {
        // Fails with a NullPointerException if the id is not in the current layout, and with a
        // ClassCastException if it is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void browseVideosFromTheMenu() throws Exception {
        MainSmartphoneActivity main = main();
        // The "_pagina=2" count is read before the grid opens, so only the request caused by the
        // scroll below can make it grow.
        long pages2 = requests("_pagina=2");
        // Position and id 3 go straight to MenuFragment.onItemClick with a null parent and view,
        // without going through the drawer's ListView.
        menu(main).onItemClick(null, null, 3, 3); // "VÍDEOS"
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof VideosGridFragment);
        GridView grid = main.findViewById(R.id.mygrid);
        // the first page (its videos and an ad slot) is shown and, scrolled to its sixth-last row, asks for the older page
        AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 6);
        // With a count of 12, for example, row 6 is selected, which is the sixth-last row (rows 6
        // to 11). Waiting for more than 6 rows keeps this index at 1 or more.
        grid.setSelection(grid.getAdapter().getCount() - 6);
        AppTestSupport.waitFor(() -> requests("_pagina=2") > pages2);
        Noticia first = (Noticia) grid.getAdapter().getItem(0);
        assertEquals("Declarações após a votação", first.getPublicacao().getVideo().getTitulo());

        // pull to refresh starts again from the first page
        int from = ContentServer.requests.size();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // SwipeRefreshLayout has no getter for its OnRefreshListener, so the private mListener
        // field is read by reflection and called directly, which is the call a pull gesture ends
        // in.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Only requests logged after index from are looked at, so the first-page request made when
        // the grid opened cannot satisfy this wait.
        AppTestSupport.waitFor(() -> new ArrayList<>(ContentServer.requests).stream().skip(from).anyMatch(r -> r.contains("tipoMultimedia=VIDEO")));
        // The first video-list request after the refresh must be page 1. A refresh that went on
        // from the page reached before would carry "_pagina=2" or a later page.
        assertTrue(new ArrayList<>(ContentServer.requests).stream().skip(from).filter(r -> r.contains("tipoMultimedia=VIDEO")).findFirst().get().contains("_pagina=1"));
        AppTestSupport.waitFor(() -> !swipe.isRefreshing());

        // tapping a video opens the player with the video
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
        // Position and id 1 are the second grid item. Its title, "Os golos da partida", differs
        // from the row-0 title checked above, so the extras show which row was opened.
        grid.performItemClick(null, 1, 1);
        Intent open = AppTestSupport.nextStarted(main);
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        // A video opened from the grid is passed as a set of one, so TOTALNOTICIAS is 1 and not
        // the grid size.
        assertEquals(1, open.getIntExtra("TOTALNOTICIAS", 0));
        assertEquals("Os golos da partida", ((Video) open.getSerializableExtra("VIDEOATOCAR")).getTitulo());
    }

    @Test
    public void playAVideoFromTheGrid() {
        // The player is launched with the same three extras a grid tap puts on its Intent, using
        // video v2 fetched from the server instead of a grid row.
        Video v2 = video("v2");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        open.putExtra("IDNOTICIA", new Noticia(new Publicacao(v2), Categoria.parse(v2.getPrimeiraPalavraChave())));
        open.putExtra("TOTALNOTICIAS", 1);
        open.putExtra("VIDEOATOCAR", v2);
        PlayerActivity player = AppTestSupport.<PlayerActivity>launch(open).get();
        assertEquals("Os golos da partida", text(player, R.id.photogal_titulo));
        // The synopsis is trimmed, so whitespace around the shown text does not affect the
        // comparison.
        assertEquals("Resumo do jogo.", text(player, R.id.photogal_sinopse).trim());
        assertEquals(v2.getVideoUrl(), playing(player.getWindow().getDecorView(), R.id.player_manager_view));

        // not a playlist: the popular videos are listed under the header, most seen first
        ListView list = player.findViewById(android.R.id.list);
        // More than two rows are needed so that rows 1 and 2, used below, both exist. Row 0 is the
        // header.
        AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
        assertTrue(requests("contentType=video") > 0);
        // Row 1, the most-seen video, is the same one that is already playing.
        assertEquals("Os golos da partida", ((Video) list.getAdapter().getItem(1)).getTitulo());

        // the next one tapped plays in the same player
        Video next = (Video) list.getAdapter().getItem(2);
        list.performItemClick(null, 2, 2);
        // No new Intent is expected. The title changing to the tapped video's title shows that the
        // same activity and player took the tap.
        AppTestSupport.waitFor(() -> text(player, R.id.photogal_titulo).equals(next.getTitulo()));
        assertEquals(next.getVideoUrl(), playing(player.getWindow().getDecorView(), R.id.player_manager_view));

        // and it is the one shared
        ViewGroup shares = player.findViewById(R.id.ll_shares);
        // The last child of ll_shares is the share button whose chooser is checked below.
        shares.getChildAt(shares.getChildCount() - 1).performClick();
        Intent chooser = AppTestSupport.nextStarted(player);
        // The chooser carries the real send Intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text must start with the next video's title followed by a space and the link, which
        // shows that the share follows the video now playing and not v2.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(next.getTitulo() + " http"));
    }

    @Test
    public void watchLiveFromTheMenusDireto() {
        MainSmartphoneActivity main = main();
        menu(main).onItemClick(null, null, 2, 2); // "DIRETO"
        Intent[] open = new Intent[1];
        // The Intent is captured inside the condition, so the one that ended the wait is the one
        // checked and launched.
        AppTestSupport.waitFor(() -> (open[0] = AppTestSupport.nextStarted(main)) != null);
        assertEquals(OnliveActivity.class.getName(), open[0].getComponent().getClassName());
        // Robolectric does not run a started Intent by itself, so the live screen is launched from
        // it explicitly.
        OnliveActivity live = AppTestSupport.<OnliveActivity>launch(open[0]).get();
        android.view.View root = live.getWindow().getDecorView();
        assertEquals("TVI24 em direto", text(live, R.id.onliveText));
        // the channel plays once the token arrives, signed with it
        AppTestSupport.waitFor(() -> playing(root, R.id.player_manager_view) != null);
        // The token is read only after playback has started, since the URL is signed once the
        // token is stored under "videowmstk". Read earlier, it could still be the empty default.
        String token = Utils.getMySharedPreferences(live).getString("videowmstk", "");
        assertTrue(playing(root, R.id.player_manager_view).startsWith("https://live.media.example/tvi24/playlist.m3u8"));
        // The URL must end with wmsAuthSign= followed by exactly the stored token, so the stream
        // is signed with the token the app kept.
        assertTrue(playing(root, R.id.player_manager_view).endsWith("wmsAuthSign=" + token));

        // the other lives are listed, and the popular videos under the player
        RecyclerView others = live.findViewById(R.id.onliveList);
        // Item count 2 and child count 2 together mean both lives are bound to views, so
        // findViewHolderForAdapterPosition(0) below does not return null.
        AppTestSupport.waitFor(() -> others.getAdapter() != null && others.getAdapter().getItemCount() == 2 && others.getChildCount() == 2);
        ListView videos = live.findViewById(android.R.id.list);
        AppTestSupport.waitFor(() -> videos.getAdapter().getCount() > 1);

        // a live tapped plays in the same player
        others.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.onliveItemLayout).performClick();
        assertEquals("Parlamento em direto", text(live, R.id.onliveText));
        assertTrue(playing(root, R.id.player_manager_view).startsWith("https://live.media.example/parlamento/playlist.m3u8"));
    }

    /**
     * Builds a live with a fixed id, title and two stream URLs, so that tests can open
     * OnliveActivity straight from its "ONLIVE" extra. Its id, live1, is the one in the rate
     * request path.
     */
    private static Onlive live1() {
        Onlive o = new Onlive();
        o.setId("live1");
        o.setTitle("Parlamento em direto");
        o.setImageId("https://images.media.example/img/i1");
        o.setUrlVideo("https://live.media.example/parlamento/playlist.m3u8");
        o.setUrlPopin("https://live.media.example/parlamento/small.m3u8");
        return o;
    }

    @Test
    public void voteInTheLivePollAndRateTheLive() {
        // a device has an ANDROID_ID, which the poll request and the vote carry
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the channel, opened from the menu's DIRETO, shows its poll with a button per answer
        MainSmartphoneActivity main = main();
        menu(main).onItemClick(null, null, 2, 2); // "DIRETO"
        Intent[] open = new Intent[1];
        AppTestSupport.waitFor(() -> (open[0] = AppTestSupport.nextStarted(main)) != null);
        OnliveActivity live = AppTestSupport.<OnliveActivity>launch(open[0]).get();
        // The wait ends only when the poll fragment's view shows this question, so the answer
        // buttons read below are already there.
        AppTestSupport.waitFor(() -> "Quem esteve melhor no debate?".equals(pollTitle(live)));
        ViewGroup answers = poll(live).getView().findViewById(R.id.pollAnswers);
        TextView first = answers.getChildAt(0).findViewById(R.id.pollAnswerOption);
        assertEquals("Candidato A", first.getText().toString());

        // the vote (A 40 + 1, B 35) comes back as each answer's share, in place of the buttons
        first.performClick();
        // A pollAnswerValue view appears in the answer row only once the result of the vote is
        // drawn, so its presence ends the wait.
        AppTestSupport.waitFor(() -> answers.getChildAt(0).findViewById(R.id.pollAnswerValue) != null);
        // After the vote, A has 41 and B has 35, out of 76. 41/76 is 0.53947, shown as 53,95%, and
        // 35/76 is 0.46053, shown as 46,05%, with a comma as the decimal mark.
        assertEquals("53,95%", share(answers, 0));
        assertEquals("46,05%", share(answers, 1));

        // opened again on this device, the poll shows the results at once
        OnliveActivity again = AppTestSupport.<OnliveActivity>launch(open[0]).get();
        // A new activity from the same Intent must show the results with no click, so the vote is
        // remembered beyond the first activity.
        AppTestSupport.waitFor(() -> pollTitle(again) != null);
        assertEquals("53,95%", share(poll(again).getView().findViewById(R.id.pollAnswers), 0));

        // a live from the list has its own poll
        poll(again).dismiss();
        RecyclerView others = again.findViewById(R.id.onliveList);
        // The wait needs both lives bound and no poll showing, so the poll that appears after the
        // tap can only be the one the tapped live loads.
        AppTestSupport.waitFor(() -> others.getChildCount() == 2 && pollTitle(again) == null);
        others.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.onliveItemLayout).performClick();
        AppTestSupport.waitFor(() -> "Concorda com a medida?".equals(pollTitle(again)));

        // like and dislike rate the live being played
        long rated = requests("POST /services.newsapp.example/onlive-front/v2/onLive/live1/rate");
        // Like and dislike each send one rate POST for live1, so two clicks must add exactly two
        // requests to the baseline taken just before.
        again.findViewById(R.id.rating_like).performClick();
        again.findViewById(R.id.rating_dislike).performClick();
        AppTestSupport.waitFor(() -> requests("POST /services.newsapp.example/onlive-front/v2/onLive/live1/rate") == rated + 2);
    }

    /**
     * The poll is a child fragment of the screen fragment in frameactivity, kept under the
     * ONLIVE_POLL tag. The result is null when that screen has no poll.
     */
    private static OnlivePollFragment poll(OnliveActivity live) {
        Fragment screen = live.getSupportFragmentManager().findFragmentById(R.id.frameactivity);
        return (OnlivePollFragment) screen.getChildFragmentManager().findFragmentByTag(OnlivePollFragment.ONLIVE_POLL);
    }

    private static String pollTitle(OnliveActivity live) {
        OnlivePollFragment poll = poll(live);
        // This returns null when the poll is absent or its view has not been made yet, so waits
        // can call it repeatedly without throwing.
        return poll == null || poll.getView() == null ? null : ((TextView) poll.getView().findViewById(R.id.pollTitle)).getText().toString();
    }

    private static String share(ViewGroup answers, int i) {
        return ((TextView) answers.getChildAt(i).findViewById(R.id.pollAnswerValue)).getText().toString();
    }

    @Test
    public void mutedLivePreviewsOnWifi() {
        // Robolectric's connectivity shadow is set to report a connected Wi-Fi network before the
        // home is built, the network this test expects live previews on.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the home lists the lives and the channel, each with a muted preview signed with the token
        MainSmartphoneActivity main = main();
        RecyclerView[] lives = new RecyclerView[1];
        // The live strip is looked up inside the wait because it may be filled after setup. Its
        // three items are the two lives and the channel, and the first child must already hold a
        // preview player with media.
        AppTestSupport.waitFor(() -> (lives[0] = main.findViewById(R.id.onliveList)) != null && lives[0].getAdapter() != null
                && lives[0].getAdapter().getItemCount() == 3 && lives[0].getChildCount() > 0
                && playing(lives[0].getChildAt(0), R.id.onliveItemVideo) != null);
        // each item bound before a token is kept asks for one; the last one is kept
        assertTrue(Utils.getMySharedPreferences(main).getString("videowmstk", "").length() > 0);
        String signed = playing(lives[0].getChildAt(0), R.id.onliveItemVideo);
        // The first item previews the small parlamento stream, with the stored token appended as
        // the wmsAuthSign query value.
        assertTrue(signed.matches("https://live.media.example/parlamento/small.m3u8\\?wmsAuthSign=.+"));
        com.google.android.exoplayer2.ui.PlayerView preview = lives[0].getChildAt(0).findViewById(R.id.onliveItemVideo);
        // The preview player is cast to SimpleExoPlayer to read its volume. An expected 0 with
        // zero tolerance means fully muted.
        assertEquals(0f, ((com.google.android.exoplayer2.SimpleExoPlayer) preview.getPlayer()).getVolume(), 0f);
    }

    @Test
    public void playlistIsTheArticlesVideosElseThePopularOnes() {
        Artigo[] artigo = new Artigo[1];
        // The article is fetched by id through the service, so the Noticia below carries the same
        // content the article page would pass to the player.
        IOLService2Volley.getInstance(RuntimeEnvironment.getApplication()).addRequest("Artigo", "5a1b2c3d4e5f60718293c0a1", (ArtigoListener) a -> artigo[0] = a);
        AppTestSupport.waitFor(() -> artigo[0] != null);
        Noticia noticia = new Noticia(new Publicacao(artigo[0]), Categoria.parse(artigo[0].getPrimeiraPalavraChave()));
        // an article with more than one video, as the article page opens it: its videos, no popular request
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("IDNOTICIA", noticia).putExtra("TOTALNOTICIAS", artigo[0].getMultimediaVideoCount())
                .putExtra("VIDEOATOCAR", artigo[0].getVideo()).putExtra("POSITIONSELECTED", 0);
        // This baseline of popular-video requests ("contentType=video") must not grow while the
        // playlist screen loads.
        long popular = requests("contentType=video");
        PlayerActivity player = AppTestSupport.<PlayerActivity>launch(open).get();
        ListView list = player.findViewById(android.R.id.list);
        // The 1 is the list's header row, and the 2 is the article's two videos.
        AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
        assertEquals("Playlist", text(player, R.id.fvct_titulo));
        assertEquals(popular, requests("contentType=video"));

        // one video only: the popular ones
        PlayerActivity single = AppTestSupport.<PlayerActivity>launch(new Intent(open).putExtra("TOTALNOTICIAS", 1)).get();
        // new Intent(open) copies every extra, and only TOTALNOTICIAS is changed to 1, so the
        // single-video path is the only difference from the case above.
        ListView popularList = single.findViewById(android.R.id.list);
        AppTestSupport.waitFor(() -> popularList.getAdapter().getCount() > 1);
        assertEquals("Mais vistos", text(single, R.id.fvct_titulo));
    }

    /**
     * Seeds the token "cached" with a save time tokenAgeHours ago, opens live1 and returns the
     * wmsAuthSign value its stream was signed with. For 19 hours, the save time is 19 × 3,600,000
     * = 68,400,000 ms before now.
     */
    private String liveSignedWith(long tokenAgeHours) {
        SharedPreferences prefs = Utils.getMySharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the activity launched next reads the seeded token and
        // time.
        prefs.edit().putString("videowmstk", "cached").putLong("videowmsts", System.currentTimeMillis() - tokenAgeHours * 3600_000L).commit();
        OnliveActivity live = AppTestSupport.<OnliveActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), OnliveActivity.class).putExtra("ONLIVE", live1())).get();
        AppTestSupport.waitFor(() -> playing(live.getWindow().getDecorView(), R.id.player_manager_view) != null);
        String url = playing(live.getWindow().getDecorView(), R.id.player_manager_view);
        return url.substring(url.indexOf("wmsAuthSign=") + "wmsAuthSign=".length());
    }

    @Test
    public void liveTokenIsKeptFor20Hours() {
        long asked = requests("matrix?userId=");
        // A 19-hour-old token is under the 20-hour limit, so "cached" signs the URL and no
        // "matrix?userId=" request is made.
        assertEquals("cached", liveSignedWith(19));
        assertEquals(asked, requests("matrix?userId="));

        // At 21 hours the token is too old. A new one is requested, used for the signature and
        // stored in place of "cached".
        String fresh = liveSignedWith(21);
        assertTrue(requests("matrix?userId=") > asked);
        assertEquals(fresh, Utils.getMySharedPreferences(RuntimeEnvironment.getApplication()).getString("videowmstk", ""));
        assertTrue(!fresh.equals("cached") && !fresh.isEmpty());
    }

    /**
     * Counts ConsentReceivedEvent posts on the default EventBus. The same instance stays
     * registered for every case of one test, so the count adds up across cases.
     */
    public static class ConsentEvents {
        public int count;

        @Subscribe
        public void onConsent(ConsentReceivedEvent event) {
            count++;
        }
    }

    /**
     * Sets the status UserMessagingPlatform will report and the stored "consent" flag, then opens
     * live1. It checks that the block view ends hidden and returns the flag as the screen left it.
     */
    private boolean consentAfterOpeningLive(boolean stored, int status) {
        UserMessagingPlatform.setConsentStatus(status);
        SharedPreferences prefs = Utils.getMySharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("consent", stored).commit();
        OnliveActivity live = AppTestSupport.<OnliveActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), OnliveActivity.class).putExtra("ONLIVE", live1())).get();
        // Idling the main looper runs the tasks the launch queued, so consent handling has
        // finished before the view and the flag are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, live.findViewById(R.id.blockView).getVisibility());
        return prefs.getBoolean("consent", false);
    }

    @Test
    public void consentBranchesOfTheLiveScreen() {
        ConsentEvents events = new ConsentEvents();
        EventBus.getDefault().register(events);
        // The block view is hidden in all four cases. Only NOT_REQUIRED leaves the flag false, and
        // only the OBTAINED and REQUIRED cases without a stored flag post an event.
        try {
            assertTrue(consentAfterOpeningLive(true, ConsentInformation.ConsentStatus.REQUIRED)); // stored: nothing asked
            assertEquals(0, events.count);
            assertTrue(consentAfterOpeningLive(false, ConsentInformation.ConsentStatus.OBTAINED)); // the SDK has it
            assertEquals(1, events.count);
            assertTrue(consentAfterOpeningLive(false, ConsentInformation.ConsentStatus.REQUIRED)); // the form asks
            assertEquals(2, events.count);
            assertFalse(consentAfterOpeningLive(false, ConsentInformation.ConsentStatus.NOT_REQUIRED)); // not needed
            assertEquals(2, events.count);
        } finally {
            // Unregistering and restoring REQUIRED keep this test's subscriber and status out of
            // later tests, whatever assert failed.
            EventBus.getDefault().unregister(events);
            UserMessagingPlatform.setConsentStatus(ConsentInformation.ConsentStatus.REQUIRED);
        }
    }

    @Test
    public void liveViewMadeAgainGetsItsOwnRatingTimer() {
        OnliveActivity live = AppTestSupport.<OnliveActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), OnliveActivity.class).putExtra("ONLIVE", live1())).get();
        Fragment screen = live.getSupportFragmentManager().findFragmentById(R.id.frameactivity);
        // detached and attached again, the fragment makes its view again (the timer task was scheduled twice)
        live.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        live.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        long rated = requests("POST /services.newsapp.example/onlive-front/v2/onLive/live1/rate");
        screen.getView().findViewById(R.id.rating_like).performClick();
        // One click must add exactly one rate request. The wait passes only on equality with rated
        // + 1.
        AppTestSupport.waitFor(() -> requests("POST /services.newsapp.example/onlive-front/v2/onLive/live1/rate") == rated + 1);
    }
}
