/*
 * Pages through news items, one fragment per item, starting with the list passed in the intent as
 * ARTIGO_ extras and opening at LIST_POSITION. When the user nears the end, or the starting list
 * is short, get_OldNoticias_FromService appends more items to the shared noticias list and
 * notifies the adapter, whose count is that list's size. The FROM tag picks the source: the
 * latest-news request is bounded by the date of the last item, while the most-read request returns
 * the same top articles and only unseen ones are appended. isDownloading limits it to one request
 * at a time. Back raises the interstitial counter and posts an event this activity handles while
 * registered.
 */
package pt.iol.tvi24.android.ui.activities.noticias;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigosListener;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.noticias.NoticiasViewSmartphoneInfiniteFragment;
import pt.iol.tvi24.android.utils.Utils;

public class NoticiasInfiniteViewPagerActivity extends FragmentActivity {

    private LayoutInflater mInflater;
    private NoticiasPagerAdapter adapter;
    private int realPageIndex;
    private int mSelectedPageIndex = 1;
    private List<Noticia> noticias, noticiasAux;
    private IOLService2Volley service;
    private ImageLoader imageLoader;

    Activity mActivity;
    boolean isOpiniao;
    public int count = 0;
    private int pos = 0;
    /**
     * Set when a request starts. It is cleared only in that request's callback, or at once when
     * FROM matches neither menu tag.
     */
    private boolean isDownloading = false;
    String fromTag = "";
    String categoriaTag = "";

    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event) {
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int noticiasSize = 0;
        setContentView(R.layout.noticias_infinite_viewpager);

        mActivity = this;

        service = IOLService2Volley.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(
                ImageLoaderConfiguration.createDefault(this));

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // FIRST_MAX is how many ARTIGO_ extras are read below.
            realPageIndex = extras.getInt("LIST_POSITION");
            fromTag = extras.getString("FROM");
            categoriaTag = extras.getString("categoria", null);
            isOpiniao = extras.getBoolean("ISOPINIAO", false);
            noticiasSize = extras.getInt("FIRST_MAX");
        }
        noticias = new ArrayList<Noticia>();
        // extras is read here only when it was non-null, since noticiasSize otherwise stays 0 and
        // the loop does not run.
        for (int i = 0; i < noticiasSize; i++) {
            noticias.add((Noticia) extras.getSerializable("ARTIGO_" + i));
        }


        // Fill the ViewPager with pages
        mInflater = getLayoutInflater();
        // The adapter reads noticias live, so new pages appear by appending to the list and
        // calling notifyDataSetChanged.
        adapter = new NoticiasPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                NoticiasInfiniteViewPagerActivity.this.pos = position;
                // Prefetch near the end. With 20 items the threshold is 15; pages 16 to 19 ask,
                // and only one request runs at a time.
                if (position > noticias.size() - 5) {
                    get_OldNoticias_FromService(categoriaTag);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setCurrentItem(realPageIndex, false);

        // With fewer than 7 starting items a request starts at once, without waiting for a page
        // change. For example, 4 items passed in start a fetch before any swipe.
        if (noticias.size() < 7) get_OldNoticias_FromService(categoriaTag);

    }


    /**
     * Builds a new fragment for the item at position, passing the Noticia itself and the opinion
     * flag. position is below noticias.size() because getCount returns that size.
     */
    private NoticiasViewSmartphoneInfiniteFragment getFragment(int position) {

        Bundle args = new Bundle();

        args.putSerializable("NOTICIA", noticias.get(position));
        args.putBoolean("ISOPINIAO", isOpiniao);
        args.putBoolean("EXTRA_IS_NOTIFICATION", false);

        NoticiasViewSmartphoneInfiniteFragment f = new NoticiasViewSmartphoneInfiniteFragment();
        f.setArguments(args);
        return f;
    }


    private class NoticiasPagerAdapter extends FragmentStatePagerAdapter {

        public NoticiasPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return noticias.size();
        }
    }


    public IOLService2Volley getService() {
        return service;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * When offline it shows an error dialog and returns before isDownloading is set, so a later
     * page change can try again.
     */
    public void get_OldNoticias_FromService(String categoriaTag) {

        if (!Utils.isOnline(this)) {
            Utils.showDialogError(mActivity, false, false);
            return;
        }
        // One request at a time: the pages selected while it is pending start none.
        if (isDownloading) return;
        isDownloading = true;

        // FROM is matched against the menu tag strings. Latest news is paged by date, and
        // most-read is fetched whole again.
        if (fromTag.equals(getResources().getString(R.string.menu_tag_ultimas))) {
            URLService url = getURL_OlderPublicacao(categoriaTag);
            service.addRequest(url, new PublicacoesListener() {

                @Override
                public void getList(List<Publicacao> list) {

                    if (list != null && !list.isEmpty()) {
                        List<Noticia> not = addNoticias_Publicacao(list);
                        // Only items with a Publicacao are kept. They go after the current pages,
                        // so existing page indices do not move.
                        noticiasAux = new ArrayList<Noticia>();

                        for (int i = 0; i < not.size(); i++) {
                            if (not.get(i).getPublicacao() != null) noticiasAux.add(not.get(i));
                        }

                        for (int i = 0; i < noticiasAux.size(); i++)
                            noticias.add(noticiasAux.get(i));

                        adapter.notifyDataSetChanged();
                    }
                    // Cleared after every response, including an empty one, which appends nothing.
                    isDownloading = false;
                }
            });

        } else if (fromTag.equals(getResources().getString(R.string.menu_tag_maislidas))) {
            service.addRequest(getURL_MaisLidasPublicacao(), new ArtigosListener() {

                @Override
                public void getList(List<Artigo> list) {
                    if (list != null && !list.isEmpty()) {

                        List<Noticia> not = addArtigo_Publicacao(list);
                        // The most-read list comes whole each time, so only articles not yet in the pager are added.
                        for (int i = 0; i < not.size(); i++) {
                            if (not.get(i).getPublicacao() != null && !contemArtigo(not.get(i).getPublicacao().getArtigo().getId())) noticias.add(not.get(i));
                        }

                        adapter.notifyDataSetChanged();
                    }
                    isDownloading = false;
                }
            });
        } else {
            // A FROM tag matching neither menu has nothing to fetch, so the flag set above is
            // cleared straight away.
            isDownloading = false;
        }
    }

    /**
     * Linear scan by article id. Items whose Publicacao has no Artigo, such as galleries or
     * videos, never match, and a null id matches nothing.
     */
    private boolean contemArtigo(String id) {
        for (Noticia n : noticias)
            if (n.getPublicacao().getArtigo() != null && id != null && id.equals(n.getPublicacao().getArtigo().getId())) return true;
        return false;
    }

    /* List<Artigo> => List<Noticia> */

    private List<Noticia> addArtigo_Publicacao(List<Artigo> list) {

        // Null Artigos and those with no category are skipped. Each remaining one is wrapped in a
        // new Publicacao and paired with its parsed Categoria.
        List<Noticia> listNoticias = new ArrayList<Noticia>();
        if (list == null) return listNoticias;

        for (Artigo a : list) {
            if (a == null || a.getCategoria() == null) continue;
            listNoticias.add(new Noticia(new Publicacao(a), getCategoria(a.getCategoria())));
        }
        return listNoticias;
    }


    /* Obter Url para noticia mais antiga */

    private URLService getURL_OlderPublicacao(String categoriaTag) {

        URLService url;
        url = new URLService("Publicacao");
        // Desporto asks only for the maisfutebol tag, any other category filters by its own tag
        // within tvi24, and no category asks for both tvi24 and maisfutebol.
        if (categoriaTag != null) {
            if (categoriaTag.equals("Desporto"))
                url.ctag("maisfutebol");
            else {
                url.tag(categoriaTag);
                url.ctag("tvi24");
            }
        } else {
            url.ctag("tvi24");
            url.ctag("maisfutebol");
        }

        url.ctag("NE::semsite");
        url.ctag("NE::semlista");
        url.coperador("OR");

        //Ordenar por Data
        url.ordenar(false);

        url.local("Artigo");

        url.campo("capa", false);
        // filtrar para não trazer multimedia só com imagens
        url.campo("Multimedia.tipoMultimedia", "VIDEO|IMAGEM");
        url.campoNEValue("Multimedia.tipoMultimedia", "IMAGEM");


        // Bounds the request by the date of the last item in noticias through dataLT. With an
        // empty list no date bound is added.
        if (noticias != null && noticias.size() > 0) {
            Noticia noticia = noticias.get(noticias.size() - 1);
            url.dataLT(URLService.dataMiliseconds(noticia.getPublicacao().getLongDate()));
        }

        return url;
    }


    /* Obter Url para noticia mais lida */

    private URLService getURL_MaisLidasPublicacao() {

        URLService url;
        url = new URLService("Artigo");

        //mais lidas(visitas)
        url.ordenarPorVisitas();
        // qtd de noticias
        url.quantidade(20);
        //filtrar por Categoria
        url.ctag("tvi24");
        url.ctag("maisfutebol");
        // Local
        url.local("Artigo");
        // data limite são 18 horas
        url.dataGE("-18h");
        url.coperador("OR");

        return url;
    }


    /* List<Publicacao> => List<Noticia> */
    private List<Noticia> addNoticias_Publicacao(List<Publicacao> list) {

        // A Publicacao becomes a Noticia only when its type is ARTIGO, GALERIA or VIDEO and the
        // matching item has a category. Other entries are dropped, and each p and its item must be
        // non-null.
        List<Noticia> listNoticias = new ArrayList<Noticia>();
        if (list == null) return listNoticias;

        for (Publicacao p : list) {
            if (p.getTipo().equals(Publicacao.Tipo.ARTIGO) && p.getArtigo().getCategoria() != null)
                listNoticias.add(new Noticia(p, getCategoria(p.getArtigo().getCategoria())));

            if (p.getTipo().equals(Publicacao.Tipo.GALERIA) && p.getGaleria().getCategoria() != null)
                listNoticias.add(new Noticia(p, getCategoria(p.getGaleria().getCategoria())));


            if (p.getTipo().equals(Publicacao.Tipo.VIDEO) && p.getVideo().getCategoria() != null)
                listNoticias.add(new Noticia(p, getCategoria(p.getVideo().getCategoria())));


        }
        count = 0;
        return listNoticias;
    }

    private Categoria getCategoria(String categoria) {
        return Categoria.parse(categoria);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
