package pt.iol.tvi24.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Grelha;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.tvi24.android.models.ItemMenu;
import pt.iol.tvi24.android.models.ItemPrograma;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.activities.programas.ProgramaViewActivity;
import pt.iol.tvi24.android.ui.fragments.opiniao.OpiniaoComentadorFragment;
import pt.iol.tvi24.android.ui.fragments.opiniao.OpiniaoListFragment;
import pt.iol.tvi24.android.ui.fragments.programas.GrelhaListFragment;
import pt.iol.tvi24.android.ui.fragments.programas.GrelhaViewPagerFragment;
import pt.iol.tvi24.android.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class OpinionTvGuideJobsTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Robolectric installs no manifest provider by itself; Picasso (the home's live row) takes its context from one. */
    @Before
    public void providers() {
        Robolectric.setupContentProvider(PicassoProvider.class, "pt.iol.tvi24.android.com.squareup.picasso");
    }

    @Test
    public void opinionOnPhone() {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        Fragment list = openFromMenu(main, "Opinião");
        assertTrue(list instanceof OpiniaoListFragment);
        View v = list.getView();
        AdapterView<?> autores = v.findViewById(R.id.oplist_ListAutores);
        AdapterView<?> ultimas = v.findViewById(R.id.oplist_GridUltimas);
        AppTestSupport.waitFor(() -> autores.getAdapter() != null && ultimas.getAdapter().getCount() > 0);

        // the commentators tab first, then the latest columns
        assertEquals(View.VISIBLE, v.findViewById(R.id.ol_rlListComentadores).getVisibility());
        v.findViewById(R.id.ol_ultimos).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ol_rlGridUltimas).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ol_rlListComentadores).getVisibility());

        // a column opens as an article page, a commented video in the player
        Noticia first = (Noticia) ultimas.getAdapter().getItem(0);
        ultimas.performItemClick(null, 0, 0);
        Intent open = AppTestSupport.nextStarted(main);
        assertEquals(NoticiasViewPagerDoisActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("O orçamento possível", ((Noticia) open.getSerializableExtra("ARTIGO_0")).getPublicacao().getArtigo().getTitulo());
        assertTrue(open.getBooleanExtra("ISOPINIAO", false));
        ultimas.performItemClick(null, 2, 2);
        open = AppTestSupport.nextStarted(main);
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A semana em comentário", ((Video) open.getSerializableExtra("VIDEOATOCAR")).getTitulo());

        // a commentator's own columns, on a screen of their own
        v.findViewById(R.id.ol_comentadores).performClick();
        assertEquals("João Pereira", ((TextView) autores.getAdapter().getView(0, null, autores).findViewById(R.id.opcomp_nome)).getText().toString());
        autores.performItemClick(null, 0, 0);
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof OpiniaoComentadorFragment);
        View c = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView();
        assertEquals("João Pereira", ((TextView) c.findViewById(R.id.opcom_nome)).getText().toString());
        AdapterView<?> colunas = c.findViewById(R.id.opcom_GridOpiniaoComentador);
        AppTestSupport.waitFor(() -> colunas.getAdapter().getCount() > 0);
        colunas.performItemClick(null, 0, 0);
        open = AppTestSupport.nextStarted(main);
        assertEquals("Depois da cimeira", ((Noticia) open.getSerializableExtra("ARTIGO_0")).getPublicacao().getArtigo().getTitulo());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void opinionOnTablet() {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        View v = openFromMenu(main, "Opinião").getView();
        AdapterView<?> autores = v.findViewById(R.id.oplist_ListAutores);
        AdapterView<?> ultimas = v.findViewById(R.id.oplist_GridUltimas);
        AppTestSupport.waitFor(() -> autores.getAdapter() != null && ultimas.getAdapter().getCount() > 0);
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
        v.findViewById(R.id.op_backbutton).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.opcom_rlGridUltimas).getVisibility());
        assertEquals(main.getString(R.string.opiniao_ultimos), tab.getText().toString());
    }

    @Test
    public void tvGuideOnPhone() throws Exception {
        MainSmartphoneActivity main = Robolectric.buildActivity(MainSmartphoneActivity.class).setup().get();
        Fragment guia = openFromMenu(main, "GUIA TV");
        assertTrue(guia instanceof GrelhaViewPagerFragment);
        ViewPager pager = guia.getView().findViewById(R.id.myviewpager);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("HOJE", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("06-00", Utils.getMySharedPreferences(main).getString("HORAINICIO", null));
        assertEquals(7, ((List<?>) new Utils().getCacheObject(main, "GreLHA")).size());

        // today's list, a programme tapped: its page, closed with its button
        GrelhaListFragment hoje = (GrelhaListFragment) dayPage(main, "HOJE");
        hoje.getListView().performItemClick(null, 4, 4);
        Intent open = AppTestSupport.nextStarted(main);
        assertEquals(ProgramaViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Jornal da Noite", ((Programa) open.getSerializableExtra("PROGRAMA")).getTitulo());
        ProgramaViewActivity page = AppTestSupport.<ProgramaViewActivity>launch(open).get();
        ListView rows = page.findViewById(R.id.mylist);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Toda a atualidade.", ((ItemPrograma) rows.getAdapter().getItem(2)).getSinopse());
        page.findViewById(R.id.pv_backbutton).performClick();
        assertTrue(page.isFinishing());

        // the player banner sends to the player app's store page
        guia.getView().findViewById(R.id.pubTviplayer).performClick();
        assertEquals("market://details?id=pt.iol.tviplayer.android", AppTestSupport.nextStarted(main).getDataString());
    }

    /** The schedule page of the day with this title. */
    private static Fragment dayPage(MainSmartphoneActivity main, String dia) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof GrelhaListFragment && ((Grelha) f.getArguments().getSerializable("GRELHA")).getDiaSemana().equals(dia)) return f;
        return null;
    }

    /** Taps the menu entry with this title once the menu has it, and returns what fills main_fragment. */
    private static Fragment openFromMenu(MainSmartphoneActivity main, String title) {
        Fragment menu = main.getSupportFragmentManager().findFragmentByTag("MenuFrag");
        ListView list = menu.getView().findViewById(android.R.id.list);
        int[] pos = {-1};
        AppTestSupport.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (title.equals(((ItemMenu) list.getAdapter().getItem(i)).getTitulo())) pos[0] = i;
            return pos[0] >= 0;
        });
        list.performItemClick(null, pos[0], 0);
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }
}
