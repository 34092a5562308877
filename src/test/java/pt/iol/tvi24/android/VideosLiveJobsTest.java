package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

/** Issue 10: videos and live TV, each job from the screen that opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideosLiveJobsTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    private static MainSmartphoneActivity main() {
        return Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
    }

    private static MenuFragment menu(MainSmartphoneActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MenuFragment) return (MenuFragment) f;
        throw new AssertionError("no menu");
    }

    private static long requests(String part) {
        return ContentServer.requests.stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void browseVideosFromTheMenu() throws Exception {
        MainSmartphoneActivity main = main();
        long pages2 = requests("_pagina=2");
        menu(main).onItemClick(null, null, 3, 3); // "VÍDEOS"
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof VideosGridFragment);
        GridView grid = main.findViewById(R.id.mygrid);
        // the first page (5 videos and an ad slot) is shown and, laid out, asks for the older page
        AppTestSupport.waitFor(() -> requests("_pagina=2") > pages2 && grid.getAdapter().getCount() > 6);
        Noticia first = (Noticia) grid.getAdapter().getItem(0);
        assertEquals("Declarações após a votação", first.getPublicacao().getVideo().getTitulo());

        // pull to refresh starts again from the first page
        int from = ContentServer.requests.size();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppTestSupport.waitFor(() -> ContentServer.requests.stream().skip(from).anyMatch(r -> r.contains("tipoMultimedia=VIDEO")));
        assertTrue(ContentServer.requests.stream().skip(from).filter(r -> r.contains("tipoMultimedia=VIDEO")).findFirst().get().contains("_pagina=1"));
        AppTestSupport.waitFor(() -> !swipe.isRefreshing());

        // tapping a video opens the player with the video
        AppTestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
        grid.performItemClick(null, 1, 1);
        Intent open = AppTestSupport.nextStarted(main);
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("TOTALNOTICIAS", 0));
        assertEquals("Os golos da partida", ((Video) open.getSerializableExtra("VIDEOATOCAR")).getTitulo());
    }
}
