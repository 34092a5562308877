/*
 * Shows a paged grid of news items for one section, or for a search, inside a BaseMainActivity
 * host. onCreateView reads the arguments into the static Utils flags, creates the backing list and
 * adapter, and fires the first request. Each response is turned into Noticia entries, with null
 * publicity slots mixed in, and appended to the same list. Tapping a cell builds an Intent from
 * that list, sometimes after an interstitial ad. The adapter's refresh callback asks for the next
 * page, and swipe-to-refresh clears the list and restarts at page 1.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasInfiniteViewPagerActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivityViewPagerActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.NoticiasListAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.utils.Utils;

public class ListNoticiasSeccoesTabletFragment extends Fragment {

    private static final String NOTICIAS="NOTICIASLIST-";

    /**
     * Backed by the shared noticias list through noticia_Adapter, so grid positions equal indexes
     * into that list.
     */
    private GridView gridView;
    private LinearLayout loadingPB;

    private NoticiasListAdapter noticia_Adapter;
    private ImageLoader imageLoader;
    /**
     * Holds the items in display order and may contain null entries, which stand for publicity
     * slots. Every click and adapter call indexes into this list.
     */
    private List<Noticia> noticias;
    /**
     * Rebuilt on each article or gallery tap as the filtered subset that is sent to the viewer
     * activity.
     */
    private List<Noticia> noticiasViewPager;
    private List<Video> noticiasVideos;
    private List<Publicacao> publicacoes;

    private IOLService2Volley service;

    private Utils utils;
    /**
     * Category argument after accent removal and space escaping. The adapter's paging callback
     * reuses it so later pages hit the same query.
     */
    private String sem_acentos;
    private TextView txt_semResultados;

    private LinearLayout view;
    BaseMainActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Page number sent to the service, starting at 1. It is raised by the adapter's refresh
     * callback and capped at 25, and reset to 1 by swipe-to-refresh.
     */
    private int pagina;
    /**
     * Count of publications after which the first publicity slot is inserted.
     */
    private int publicityInterval = 4;
    /**
     * Spacing between later publicity slots, once the first one has been placed.
     */
    private int secondPublicityInterval = 8;
    private String categoriaCor = "3E3E3E";
    /**
     * Set by get_Noticias_FromService to "pesquisa", "seccao" or "home", and read by send_GA to
     * pick the tracked screen. The empty start value tracks nothing.
     */
    private String listFLAG = "";
    private boolean analyticsFlag = false;
    /**
     * Publications counted since the last publicity slot. It carries across pages, so slots keep
     * their spacing over page boundaries.
     */
    int itemCounterPub = 0;
    /**
     * True until the first publicity slot has been inserted, which selects between the 4 and 8
     * intervals.
     */
    boolean firstPub = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = (LinearLayout) inflater.inflate(R.layout.videos, container, false);

        gridView = (GridView)view.findViewById(R.id.mygrid);

        // Requires the host activity to be a BaseMainActivity; any other host fails this cast.
        activity = (BaseMainActivity) getActivity();
        service = IOLService2Volley.getInstance(activity);

        loadingPB = (LinearLayout) view.findViewById(R.id.progressBar);
        txt_semResultados = (TextView)view.findViewById(R.id.txt_semResultados);

        imageLoader = activity.getImageLoader();

        utils = new Utils();

        TextView section_title = (TextView)view.findViewById(R.id.section_title);
        // The static Utils flags must be set before initGrid below, because
        // get_Noticias_FromService reads Utils.isPesquisa to choose between the search and section
        // queries.
        if(getArguments()!=null) {
            Utils.setIsMenu(getArguments().getBoolean("menu"));
            Utils.setIsPesquisa(getArguments().getBoolean("pesquisa"));
        }
        if(getArguments()!=null) {
            section_title.setText(getArguments().getString("categoria"));
            section_title.setTypeface(Utils.getFontRegular(getActivity()));
            // Only non-search lists show the gradient logo image.
            if(!getArguments().getBoolean("pesquisa")){
                ImageView imageViewLogo = (ImageView) view.findViewById(R.id.imageViewlogo);

                ImageView imageViewLogoGrad = (ImageView) view.findViewById(R.id.imageViewlogoGrad);
                imageViewLogoGrad.setVisibility(View.VISIBLE);
            }
        }

        // Runs before swipeRefreshLayout is assigned. That is why the offline branch of
        // get_Noticias_FromService null-checks it before stopping the indicator.
        initGrid();

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
        // When online, the list, page and publicity counters are reset so the slot pattern
        // restarts from the top. When offline, the list is kept and makeRequest still runs, which
        // shows the error dialog and stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (Utils.isOnline(activity)) {
                noticias.clear();
                pagina = 1;
                itemCounterPub = 0;
                firstPub = true;
                noticia_Adapter.notifyDataSetChanged();
            }
            ListNoticiasSeccoesTabletFragment.this.makeRequest();
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // The service cache is cleared only when more than the first page was loaded.
        if(pagina>1)
            service.clearCache();
        // The loader comes from the activity. It is stopped and destroyed here only if it was
        // initialised.
        if (imageLoader != null) {
            if(imageLoader.isInited()){
                imageLoader.stop();
                imageLoader.destroy();
            }

        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        send_GA();
    }

    /**
     * For "seccao" the screen name is the category stored by makeRequest in Utils. Lists flagged
     * "home" send no screen event.
     */
    private void send_GA(){
        if(listFLAG.equals("pesquisa")){
            TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.PESQUISA);
            TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.PESQUISA.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
        }else if(listFLAG.equals("seccao")){
            TVI24App.get(activity).getAnalyticsManager().trackScreen(Utils.getCategoria_menu());
            TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Utils.getCategoria_menu(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
        }
    }

    private void initGrid(){
        // The list must exist before setGridView, because the adapter built there wraps this same
        // instance.
        noticias = new ArrayList<Noticia>();

        pagina=1;

        setGridView();

        makeRequest();
    }

    /**
     * Stores the raw category in Utils for analytics, passes it through Utils.removerAcentos, and
     * replaces each space with %20, so "a b" becomes "a%20b". Without a Bundle no request is made.
     */
    private void makeRequest(){
        if (getArguments() != null) {
            Utils.setCategoria_menu(getArguments().getString("categoria"));
            sem_acentos = getArguments().getString("categoria");
            sem_acentos = Utils.removerAcentos(sem_acentos);
            sem_acentos = sem_acentos.replace(" ", "%20");
            get_Noticias_FromService(sem_acentos);
        }
    }

    private void setGridView() {

        // Positions index straight into noticias, so this relies on the adapter showing that list
        // without reordering it.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            boolean online = Utils.isOnline(activity);
            if (!online) {
                Utils.showDialogError(activity, false, false);
            } else {
                Noticia noticia = noticias.get(position);

                // Null entries and PUBLICIDADE items are publicity slots and open nothing.
                if (noticia == null || noticia.getCategoria().equals(Categoria.PUBLICIDADE)) {
                    // publicity slots open nothing
                } else {
                    // The viewer gets only the entries that carry an Artigo. LIST_POSITION is the
                    // tapped item's index within that subset, not within the grid. For example,
                    // with [A0, A1, G2, null, A4] a tap on position 4 gives the subset [A0, A1,
                    // A4] and LIST_POSITION 2.
                    if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.ARTIGO) {
                        final Intent intent = new Intent(activity, NoticiasInfiniteViewPagerActivity.class);
                        noticiasViewPager = new ArrayList<Noticia>();
                        for (int i = 0; i < noticias.size(); i++) {
                            if (noticias.get(i) != null && noticias.get(i).getPublicacao() != null && noticias.get(i).getPublicacao().getArtigo() != null) {
                                noticiasViewPager.add(noticias.get(i));
                                if (position == i) {
                                    intent.putExtra("LIST_POSITION", noticiasViewPager.size() - 1);
                                }
                            }
                        }
                        for (int i = 0; i < noticiasViewPager.size(); i++) {
                            // Items are passed one per extra, keyed ARTIGO_0 up to
                            // ARTIGO_(FIRST_MAX-1).
                            intent.putExtra("ARTIGO_" + i, noticiasViewPager.get(i));
                        }
                        intent.putExtra("from", getResources().getString(R.string.menu_tag_ultimas));
                        if (getArguments().getString("categoria") != null)
                            intent.putExtra("categoria", getArguments().getString("categoria"));
                        intent.putExtra("FIRST_MAX", noticiasViewPager.size());
                        intent.putExtra("FROM", getResources().getString(R.string.menu_tag_ultimas));
                        // Each tap raises the interstitial counter before Publicity decides
                        // whether an ad is due.
                        Publicity.incrementCounterInterstitials();
                        if(Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                            InterstitialAd mAd=Publicity.getInterstitial();
                            if(mAd!=null){
                                // With a loaded ad, navigation is deferred to onAdClosed. It is
                                // skipped there if the fragment was detached meanwhile, since
                                // startActivity needs an attached fragment. The counter is reset
                                // and a new ad is requested straight after show.
                                if(mAd.isLoaded()){
                                    mAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdOpened() {
                                            TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (!isAdded()) return;
                                            startActivity(intent);
                                        }
                                    });
                                    mAd.show();
                                    Publicity.resetCounterInterstitials();
                                    Publicity.getIntertitalAds(getContext(),"hp","hp");
                                }else {
                                    // When the ad is not ready, a new load is requested only if
                                    // the previous one has completed, and the article opens right
                                    // away.
                                    if(Publicity.getInterstititialCompleted()) {
                                        Publicity.getIntertitalAds(getContext(),"hp","hp");
                                    }
                                    startActivity(intent);
                                }
                            }else {
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    } else if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.GALERIA) {
                        // Works like the article branch, but filters on Galeria. Each match adds
                        // its gallery id as ID_i and its item as NOTICIA_i, and LIST_POSITION
                        // indexes the id list.
                        final Intent intent = new Intent(activity, PhotoGalleryActivityViewPagerActivity.class);
                        noticiasViewPager = new ArrayList<Noticia>();
                        List<String> ids = new ArrayList<String>();
                        for (int i = 0; i < noticias.size(); i++) {
                            if (noticias.get(i) != null && noticias.get(i).getPublicacao() != null && noticias.get(i).getPublicacao().getGaleria() != null) {
                                noticiasViewPager.add(noticias.get(i));
                                ids.add(noticias.get(i).getPublicacao().getGaleria().getId());
                                if (position == i)
                                    intent.putExtra("LIST_POSITION", ids.size() - 1);
                            }
                        }
                        for (int i = 0; i < ids.size(); i++) {
                            intent.putExtra("ID_" + i, ids.get(i));
                            intent.putExtra("NOTICIA_" + i, noticiasViewPager.get(i));
                        }
                        if (getArguments().getString("categoria") != null)
                            intent.putExtra("categoria", getArguments().getString("categoria"));
                        intent.putExtra("FIRST_MAX", ids.size());
                        intent.putExtra("FROM", getResources().getString(R.string.menu_tag_ultimas));
                        Publicity.incrementCounterInterstitials();
                        if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                            InterstitialAd mAd = Publicity.getInterstitial();
                            if (mAd != null) {
                                if (mAd.isLoaded()) {
                                    mAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdOpened() {
                                            TVI24App.get(activity).getAnalyticsManager().ignoreNextEvent();
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (!isAdded()) return;
                                            startActivity(intent);
                                        }
                                    });
                                    mAd.show();
                                    Publicity.resetCounterInterstitials();
                                    Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                } else {
                                    if (Publicity.getInterstititialCompleted()) {
                                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                    }
                                    startActivity(intent);
                                }
                            } else {
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    } else if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.VIDEO) {
                        // Videos open alone, with TOTALNOTICIAS fixed at 1 and the Video object
                        // passed directly. Any exception while building or launching is printed
                        // and the tap does nothing.
                        final Intent intent = new Intent(activity, PlayerActivity.class);
                        try {
                            intent.putExtra("IDNOTICIA", noticia);
                            intent.putExtra("TOTALNOTICIAS", 1);
                            intent.putExtra("VIDEOATOCAR",
                                    noticia.getPublicacao().getVideo());
                            Publicity.incrementCounterInterstitials();
                            if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                                InterstitialAd mAd = Publicity.getInterstitial();
                                if (mAd != null) {
                                    if (mAd.isLoaded()) {
                                        mAd.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdOpened() {
                                                TVI24App.get(activity).getAnalyticsManager().ignoreNextEvent();
                                            }

                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                if (!isAdded()) return;
                                                startActivity(intent);
                                            }
                                        });
                                        mAd.show();
                                        Publicity.resetCounterInterstitials();
                                        Publicity.getIntertitalAds(activity, "hp", "hp");
                                    } else {
                                        if (Publicity.getInterstititialCompleted()) {
                                            Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                        }
                                        startActivity(intent);
                                    }
                                } else {
                                    startActivity(intent);
                                }
                            } else {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        });

        // Needs gridView and noticias already set, since the adapter wraps the list and is
        // attached to the grid.
        setNoticia_Adapter();
    }

    /**
     * A null categoria means no section filter: the home query, or a search with a null term. The
     * adapter's menu callbacks pass null. Each response appends to noticias, shows the grid, hides
     * the progress bar and stops the swipe indicator.
     */
    public void get_Noticias_FromService(String categoria) {
        if (Utils.isOnline(activity)) {
            if(service==null)
                return;
            if(Utils.isPesquisa()){
                listFLAG = "pesquisa";
                if(categoria!=null) {
                    service.addRequest(getURL_Pesquisa(categoria), new PublicacoesListener() {
                        @Override
                        public void getList(List<Publicacao> publicacoes_list) {
                            // Search results that come back empty show the no-results text only
                            // while the list is still empty. An empty later page therefore leaves
                            // the shown results alone.
                            if (publicacoes_list == null || publicacoes_list.isEmpty()) {
                                if (noticias.size() <= 0)
                                    txt_semResultados.setVisibility(View.VISIBLE);
                            } else {
                                // The list is copied before it is parsed into the grid.
                                publicacoes = new ArrayList<Publicacao>(publicacoes_list);
                                checkNoticias(publicacoes);
                            }

                            gridView.setVisibility(View.VISIBLE);
                            loadingPB.setVisibility(View.GONE);
                            setNotRefreshing();
                        }
                    });
                }else{
                    service.addRequest(getURL_Pesquisa(null), new PublicacoesListener() {
                        @Override
                        public void getList(List<Publicacao> publicacoes_list) {
                            if (publicacoes_list == null || publicacoes_list.isEmpty()) {
                                if (noticias.size() <= 0)
                                    txt_semResultados.setVisibility(View.VISIBLE);
                            } else {
                                publicacoes = new ArrayList<Publicacao>(publicacoes_list);
                                checkNoticias(publicacoes);
                            }

                            gridView.setVisibility(View.VISIBLE);
                            loadingPB.setVisibility(View.GONE);
                            setNotRefreshing();
                        }
                    });
                }
            }
            else {
                if (categoria != null) {
                    listFLAG = "seccao";
                    service.addRequest(getURL_UltimasPublicacao(categoria), new PublicacoesListener() {
                        @Override
                        public void getList(List<Publicacao> publicacoes_list) {
                            // Section and home requests treat only a null list as failure and pass
                            // the current online state to the error dialog. An empty list simply
                            // adds nothing.
                            if (publicacoes_list == null) {
                                Utils.showDialogError(activity, Utils.isOnline(activity), false);
                            } else {
                                publicacoes = new ArrayList<Publicacao>(publicacoes_list);
                                checkNoticias(publicacoes);
                            }

                            gridView.setVisibility(View.VISIBLE);
                            loadingPB.setVisibility(View.GONE);
                            setNotRefreshing();
                        }
                    });
                } else {
                    listFLAG = "home";
                    service.addRequest(getURL_UltimasPublicacao(null), new PublicacoesListener() {
                        @Override
                        public void getList(List<Publicacao> publicacoes_list) {
                            if (publicacoes_list == null) {
                                Utils.showDialogError(activity, Utils.isOnline(activity), false);
                            } else {
                                publicacoes = new ArrayList<Publicacao>(publicacoes_list);
                                checkNoticias(publicacoes);
                            }

                            gridView.setVisibility(View.VISIBLE);
                            loadingPB.setVisibility(View.GONE);
                            setNotRefreshing();
                        }
                    });
                }
            }
        }else{
            Utils.showDialogError(activity, false, false);
            if (swipeRefreshLayout != null) setNotRefreshing();
        }
    }

    /**
     * Search query over Publicacao: the two ctags, a LIKE on titulo, texto and palavrasChave, the
     * three local types, capa false, dataLE "agora", 14 items per page, and the current pagina.
     */
    private URLService getURL_Pesquisa(String pesquisa){
        URLService urlService=new URLService("Publicacao");
        urlService.ctag("tvi24");
        urlService.ctag("maisfutebol");
        urlService.campoLIKE("titulo|texto|palavrasChave",pesquisa);
        urlService.ctag("NE::semsite");
        urlService.ctag("NE::semlista");
        urlService.coperador("OR");
        urlService.local("Artigo");
        urlService.local("Multimedia");
        urlService.local("Galeria");
        urlService.campo("capa",false);
        urlService.ordenar(false);
        urlService.dataLE("agora");
        // Only the search query sets a page size. The section query leaves it to the service
        // default.
        urlService.quantidade(14);
        urlService.pagina(pagina);
        return urlService;
    }

    private URLService getURL_UltimasPublicacao(String tag){
        URLService urlService=new URLService("Publicacao");
        urlService.ordenar(false);
        urlService.dataLE("agora");
        // "Desporto" filters by the maisfutebol ctag alone. Any other tag is combined with the
        // tvi24 ctag. A null tag, the home list, uses both ctags.
        if(tag!=null){

            if(tag.equals("Desporto")){
                urlService.ctag("maisfutebol");
            }
            else {
                urlService.tag(tag);
                urlService.ctag("tvi24");
            }

        }
        else{
            urlService.ctag("tvi24");
            urlService.ctag("maisfutebol");
        }
        urlService.ctag("NE::semsite");
        urlService.ctag("NE::semlista");
        urlService.coperador("OR");
        urlService.local("Artigo");
        urlService.local("Multimedia");
        urlService.local("Galeria");
        urlService.campo("capa",false);
        // Adds the Multimedia.tipoMultimedia filters with VIDEO|IMAGEM and a not-equal on IMAGEM.
        urlService.campo("Multimedia.tipoMultimedia","VIDEO|IMAGEM");
        urlService.campoNEValue("Multimedia.tipoMultimedia", "IMAGEM");
        urlService.pagina(pagina);
        return urlService;
    }

    private void checkNoticias(List<Publicacao> publicacoes) {
        addNoticias_Publicacao(publicacoes);
        // The adapter must be notified after appending, or the grid keeps showing the old row
        // count.
        noticia_Adapter.notifyDataSetChanged();
    }

    private void addNoticias_Publicacao(List<Publicacao> publicacoes) {
        if (publicacoes != null) {
            for (Publicacao noticia : publicacoes) {
                // The counter rises for every publication, including ones dropped for a null
                // category or an unmatched type. Slot spacing therefore follows the server list,
                // not the visible items.
                itemCounterPub++;
                if (noticia.getTipo().equals(Publicacao.Tipo.ARTIGO)) {
                    // Items whose typed payload has no category are skipped.
                    if(noticia.getArtigo().getCategoria()!=null)
                        this.noticias.add(new Noticia(noticia, getCategoria(noticia.getArtigo().getCategoria())));
                }
                else if (noticia.getTipo().equals(Publicacao.Tipo.GALERIA)) {
                    if(noticia.getGaleria().getCategoria()!=null)
                        this.noticias.add(new Noticia(noticia, getCategoria(noticia.getGaleria().getCategoria())));
                }
                else if (noticia.getTipo().equals(Publicacao.Tipo.VIDEO)) {
                    if(noticia.getVideo().getCategoria()!=null)
                        this.noticias.add(new Noticia(noticia, getCategoria(noticia.getVideo().getCategoria())));
                }
                // a null entry marks a publicity slot
                if (itemCounterPub == publicityInterval && firstPub) {
                    itemCounterPub = 0;
                    noticias.add(null);
                    firstPub = false;
                } else if (itemCounterPub == secondPublicityInterval && !firstPub) {
                    itemCounterPub = 0;
                    noticias.add(null);
                }
            }
        }

    }

    /**
     * Maps the service's category string to a Categoria through Categoria.parse.
     */
    private Categoria getCategoria(String categoria_iol){
        Categoria categoria;
        categoria = Categoria.parse(categoria_iol);
        return categoria;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onConsentReceivedEvent (ConsentReceivedEvent event){
    }

    public void setNoticia_Adapter() {
        // The adapter topic is the category argument, with "hp" used when there are no arguments
        // or no category.
        String topic = getArguments() != null ? getArguments().getString("categoria", "hp") : "hp";
        noticia_Adapter = new NoticiasListAdapter(activity, imageLoader, noticias, false, true, topic,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListNoticiasSeccoesTabletFragment.this.noticia_Adapter.notifyDataSetChanged(true);
                        ListNoticiasSeccoesTabletFragment.this.get_Noticias_FromService(null);
                        Utils.setIsMenu(false);
                        FragmentTransaction ft = ListNoticiasSeccoesTabletFragment.this.getFragmentManager().
                                beginTransaction();
                        ft.replace(R.id.main_fragment, new ListNoticiasFragment());
                        ft.commit();
                    }
                }, new View.OnClickListener() {
            // Same as the first listener but passes false and stays in this fragment. The
            // unfiltered results are appended to the current list.
            @Override
            public void onClick(View v) {
                ListNoticiasSeccoesTabletFragment.this.noticia_Adapter.notifyDataSetChanged(false);
                ListNoticiasSeccoesTabletFragment.this.get_Noticias_FromService(null);
                Utils.setIsMenu(false);
            }
        }, new RefreshListener() {
            // Paging stops once pagina reaches 25. The page is advanced only when online, so an
            // offline call re-requests the same page and ends in the offline error dialog. For
            // example, pagina 24 becomes 25 and loads; at 25 nothing happens.
            @Override
            public void refresh() {
                if (pagina < 25 && pagina>0){
                    if (Utils.isOnline(activity)) pagina++;
                    get_Noticias_FromService(sem_acentos);
                }
            }
        }, false);

        gridView.setAdapter(noticia_Adapter);
    }

    /**
     * Called only from response callbacks and from the null-checked offline path, once
     * swipeRefreshLayout exists.
     */
    private void setNotRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

}
