/*
 * Shows one dossier's timeline on a tablet in landscape: a ViewPager of item pages beside a
 * ListView index, with a share bar and a close button. onCreate reads the dossier id, title and
 * cover from the arguments, and onCreateView requests the dossier's timeline events. The response
 * builds two parallel lists: raw timelines with a null slot at index 0, and Dossier entries with a
 * synthetic cover at index 0. DownloadThumbsForPreview then fills preview titles, starts thumbnail
 * downloads, builds both adapters, and calls prepareView to connect page changes. A list click
 * moves the pager, and a page change highlights the list row and starts or stops video pages.
 */
package pt.iol.tvi24.android.ui.fragments.dossiers;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.TimelineListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Dossier;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.DossiersListAdapter;
import pt.iol.tvi24.android.ui.adapters.viewpageradapters.DossiersAdapter;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.dossiers.helpers.DossiersViewTypeSelector;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoComVideoFragment;
import pt.iol.tvi24.android.ui.fragments.dossiers.items.ArtigoSimplesFragment;
import pt.iol.tvi24.android.ui.views.ArticleShareView;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.Utils;

public class DossiersTabletFragment extends Fragment {

    private static final String DOSSIER_ID_BUNDLE = "dossier_id_bundle";
    private static final String BUNDLE_DOSSIER_TITLE = "dossier_title";
    private static final String BUNDLE_DOSSIER_CAPA = "dossier_capa";

    /**
     * Index 0 is a null placeholder, so raw index i lines up with index i of noticiasListDossiers.
     */
    private List<TimeLine> noticiasRawDossiers; //lista de artigos
    /**
     * Index 0 is the cover entry with position "1"; the entry at index i has position i+1, which
     * AsyncDownload uses to find it again.
     */
    private List<Dossier> noticiasListDossiers; //lista de artigos

    LinearLayout.LayoutParams linearParams;

    private DossiersListAdapter listDossierAdapter;
    private DossiersAdapter dossierAdapter;

    /**
     * One label per entry, built in prepareView with the entry's position as text and tag.
     */
    private List<TextView> listTextView;
    private ImageLoader imageLoader;
    private String dossierId;
    private String dossierTitle;
    private String dossierCapa;
    private ViewPager mPager;
    /**
     * Makes the delayed autoplay in onResume run only once, after the pager has content.
     */
    private boolean firstTimeRunning = true;


    private ListView lstDossier;
    private LinearLayout loadingPB;

    private IOLService2Volley service;
    private ArticleShareView shareView;

    private int max = 8;

    /**
     * Appended to an image path to form the thumbnail URL.
     */
    private String previewImageSize = "/320x320";

    /**
     * Packs the three values that onCreate reads back; a fragment built without this has null
     * arguments, and onCreate then fails.
     */
    public static DossiersTabletFragment newInstance(String dossier, String dossierTitle, String dossierCapa) {
        Bundle args = new Bundle();
        args.putString(DOSSIER_ID_BUNDLE, dossier);
        args.putString(BUNDLE_DOSSIER_TITLE, dossierTitle);
        args.putString(BUNDLE_DOSSIER_CAPA, dossierCapa);
        DossiersTabletFragment fragment = new DossiersTabletFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Forces landscape orientation on the hosting activity while this fragment is in use.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        dossierId = getArguments().getString(DOSSIER_ID_BUNDLE);
        dossierTitle = getArguments().getString(BUNDLE_DOSSIER_TITLE);
        dossierCapa = getArguments().getString(BUNDLE_DOSSIER_CAPA);
        listTextView = new ArrayList<>();
        service = IOLService2Volley.getInstance(getContext());

        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader with the default configuration; the loader is then
        // handed to the list adapter.
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(getActivity()));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.dossiers_fragment, container, false);
        TextView header_title = (TextView) view.findViewById(R.id.dossier_fragment_header_text);
        header_title.setText(dossierTitle);

        TextViewIcon close = (TextViewIcon) view.findViewById(R.id.artigo_simples_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing counts toward the interstitial counter and posts an event about it
                // before the activity finishes.
                Publicity.incrementCounterInterstitials();
                EventBus.getDefault().post(new InterstitialCounterIncremented());
                getActivity().finish();
            }
        });

        loadingPB = (LinearLayout) view.findViewById(R.id.progressBar);
        mPager = (ViewPager) view.findViewById(R.id.dossier_pager);
        lstDossier = (ListView) view.findViewById(R.id.dossier_tabletlist);
        // The response arrives asynchronously, so the pager and list stay empty behind the loading
        // view until DownloadThumbsForPreview runs.
        get_TimeLine_FromService(dossierId);

        shareView = (ArticleShareView) view.findViewById(R.id.ll_shares);
        shareView.init(getActivity());
        setupShares();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The one-second delay gives the pager time to register its first page. If the response
        // hasn't arrived, dossierAdapter is null, nothing plays, and firstTimeRunning stays true
        // so a later resume can try again.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(firstTimeRunning && dossierAdapter != null && dossierAdapter.getCount() != 0) {
                    Fragment f = dossierAdapter.getRegisteredFragment(0);
                    if (f != null) {
                        if(f instanceof ArtigoComVideoFragment) {
                            ((ArtigoComVideoFragment) f).startPlay();
                        }
                    }
                    firstTimeRunning = false;
                }
            }
        }, 1000L);
    }

    private void setupShares() {
        String title = Utils.normalizarString2(dossierTitle);
        String id = dossierId;
        Artigo artigo = new Artigo();
        artigo.setCaminho("dossier/" + title + "/" + id);
        artigo.setTitulo(dossierTitle);
        artigo.setPalavraChaveControlo("tvi24");
        Publicacao publicacao = new Publicacao(artigo);
        Noticia noticia = new Noticia(publicacao, Categoria.OUTROS);
        shareView.configShares(noticia, "artigo");
    }

    private void prepareView() {
        // Weight 1 makes every label take an equal share of the row.
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        // noticiasRawDossiers and noticiasListDossiers always have the same size (placeholder or
        // cover plus one per timeline), so the same index is valid in both.
        for (int i = 0; i < noticiasRawDossiers.size(); i++) {

            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(linearParams);

            textView.setTextSize(14);


            // The first label, the cover, starts highlighted in red; the rest use the tab colour.
            if (i == 0) {
                textView.setBackgroundColor(getResources()
                        .getColor(R.color.vermelho));
            } else {
                textView.setBackgroundColor(getResources()
                        .getColor(R.color.dossiers_smartphone_items_tab));
            }
            textView.setTextColor(getResources().getColor(R.color.branco));
            textView.setGravity(Gravity.CENTER);

            // Labels read "1", "2", … from each entry's position string.
            textView.setText(noticiasListDossiers.get(i).getPosition());
            textView.setTag(noticiasListDossiers.get(i).getPosition());

            listTextView.add(textView);
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Highlights the list row matching the selected page.
                listDossierAdapter.notifyDataSetChanged(position);
                // Only pages the adapter has registered are touched: the selected video page
                // starts playing, other video pages stop, and a simple article page fades in when
                // selected.
                for (int i = 0; i < dossierAdapter.getCount(); i++) {
                    Fragment frag = dossierAdapter.getRegisteredFragment(i);
                    if (frag != null) {
                        if (frag instanceof ArtigoComVideoFragment) {
                            if (i == position) {
                                ((ArtigoComVideoFragment) frag).startPlay();
                            } else {
                                ((ArtigoComVideoFragment) frag).stopPlay();
                            }
                        }
                    }
                    if (frag != null) {
                        if (frag instanceof ArtigoSimplesFragment) {
                            if (i == position) {
                                ((ArtigoSimplesFragment) frag).fadeInIfNedded();
                            }
                        }
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Requests the timeline of the given dossier.
     */
    public void get_TimeLine_FromService(final String category) {

        // When offline, an error dialog is shown, and the loading view stays visible.
        if (Utils.isOnline(getActivity())) {
            if (service == null) return;
            service.addRequest(getURL_TimeLineDossier(category), new TimelineListener() {

                @Override
                public void getList(List<TimeLine> timeLines) {
                    // Both lists are rebuilt on each response. If timeLines is null they stay
                    // empty, DownloadThumbsForPreview is not called, and the loading view remains.
                    if (!isAdded()) return;
                    noticiasRawDossiers = new ArrayList<>();
                    noticiasListDossiers = new ArrayList<>();
                    if (timeLines != null) {
                        // The placeholder keeps raw indexes aligned with the Dossier list, which
                        // begins with the cover.
                        noticiasRawDossiers.add(null);
                        for (int i = 0; i < timeLines.size(); i++) {
                            noticiasRawDossiers.add(timeLines.get(i));
                        }

                        // The synthetic cover entry has no timeline item and position "1".
                        Dossier dossierCapa = new Dossier(null, null, "Capa", "1");
                        dossierCapa.setCapa(true);
                        noticiasListDossiers.add(dossierCapa);

                        for (int i = 1; i < noticiasRawDossiers.size(); i++) {
                            TimeLine timeLine = noticiasRawDossiers.get(i);
                            // For example, the first timeline sits at raw index 1 and gets
                            // position "2".
                            noticiasListDossiers.add(new Dossier(timeLine, null, null, i + 1 + ""));
                        }

                        DownloadThumbsForPreview();
                    }
                }
            });
        } else {
            Utils.showDialogError(getActivity(), false, false);
        }
    }

    /**
     * Builds the URL for the timeline events of the given dossier.
     */

    private URLService getURL_TimeLineDossier(String category) {
        // Queries "TimelineEvento" for the given timeline id, sorted by "data", with no limit on
        // the count, passing "galeria" and "sondagem" to atualizar.
        URLService url = new URLService("TimelineEvento");
        url.setURL(getResources().getString(R.string.iol) + "TimelineEvento");
        url.setTimeLineId(category);
        url.ordenar("data");
        url.quantidadeTodos();
        url.atualizar("galeria");
        url.atualizar("sondagem");
        return url;
    }

    /**
     * Fills each entry's preview title and starts its thumbnail download, then hides the loading
     * view and builds the pager and list adapters over noticiasListDossiers.
     */
    private void DownloadThumbsForPreview() {

        Iterator it = noticiasListDossiers.iterator();
        while (it.hasNext()) {
            Dossier noticia = (Dossier) it.next();

            // The cover has no timeline item, so the selectors below are skipped for it.
            if (noticia.isCapa()) continue;

            // For simple articles, the preview text is the item title, falling back to the article
            // title. The image is the item cover, falling back to the article cover.
            if (DossiersViewTypeSelector.isArtigoSimples(noticia.getTimelineItem())) {
                // A task is created for each matching entry but executed only when an image path
                // is found.
                AsyncDownload download = new AsyncDownload(noticia.getPosition());
                if (noticia.getTimelineItem().getTitulo() != null) {
                    noticia.setTextPreview(noticia.getTimelineItem().getTitulo());
                } else if (noticia.getTimelineItem().getArtigo() != null && noticia.getTimelineItem().getArtigo().getTitulo() != null) {
                    noticia.setTextPreview(noticia.getTimelineItem().getArtigo().getTitulo());
                }

                if (noticia.getTimelineItem().getCapa() != null && noticia.getTimelineItem().getCapa().getCaminho() != null) {
                    // A cover path P becomes the URL P + "/320x320".
                    String image = noticia.getTimelineItem().getCapa().getCaminho() + previewImageSize;
                    download.execute(image);
                } else if (noticia.getTimelineItem().getArtigo() != null &&
                        noticia.getTimelineItem().getArtigo().getCapa() != null &&
                        noticia.getTimelineItem().getArtigo().getCapa().getCaminho() != null) {
                    String image = noticia.getTimelineItem().getArtigo().getCapa().getCaminho() + previewImageSize;
                    download.execute(image);
                }
            }

            // For video items, the multimedia title is a third text source. The image comes from
            // the item cover, then the article's video cover, then the multimedia cover.
            if (DossiersViewTypeSelector.isArtigoComVideoOuVideo(noticia.getTimelineItem())) {
                AsyncDownload download = new AsyncDownload(noticia.getPosition());
                if (noticia.getTimelineItem().getTitulo() != null) {
                    noticia.setTextPreview(noticia.getTimelineItem().getTitulo());
                } else if (noticia.getTimelineItem().getArtigo() != null && noticia.getTimelineItem().getArtigo().getTitulo() != null) {
                    noticia.setTextPreview(noticia.getTimelineItem().getArtigo().getTitulo());
                } else if (noticia.getTimelineItem().getMultimedia() != null && noticia.getTimelineItem().getMultimedia().getTitulo() != null) {
                    noticia.setTextPreview(noticia.getTimelineItem().getMultimedia().getTitulo());
                }

                if (noticia.getTimelineItem().getCapa() != null && noticia.getTimelineItem().getCapa().getCaminho() != null) {
                    String image = noticia.getTimelineItem().getCapa().getCaminho() + previewImageSize;
                    download.execute(image);
                } else if (noticia.getTimelineItem().getArtigo() != null &&
                        noticia.getTimelineItem().getArtigo().getVideo() != null &&
                        noticia.getTimelineItem().getArtigo().getVideo().getCapa() != null) {
                    String image = noticia.getTimelineItem().getArtigo().getVideo().getCapa().getCaminho() + previewImageSize;
                    download.execute(image);
                } else if (noticia.getTimelineItem().getMultimedia() != null &&
                        noticia.getTimelineItem().getMultimedia().getCapa() != null &&
                        noticia.getTimelineItem().getMultimedia().getCapa().getCaminho() != null) {
                    String image = noticia.getTimelineItem().getMultimedia().getCapa().getCaminho() + previewImageSize;
                    download.execute(image);
                }
            }

            if (DossiersViewTypeSelector.isArtigoComVideoOuVideoEPersonalidade(noticia.getTimelineItem())) {

            }

            // For galleries, the text comes from the item or gallery title. The image comes from
            // the item cover, then the article cover, then the gallery cover.
            if (DossiersViewTypeSelector.isGaleria(noticia.getTimelineItem())) {
                AsyncDownload download = new AsyncDownload(noticia.getPosition());
                if (noticia.getTimelineItem().getTitulo() != null) {
                    noticia.setTextPreview(noticia.getTimelineItem().getTitulo());
                } else if (noticia.getTimelineItem().getGaleria() != null && noticia.getTimelineItem().getGaleria().getTitulo() != null) {
                    noticia.setTextPreview(noticia.getTimelineItem().getGaleria().getTitulo());
                }

                if (noticia.getTimelineItem().getCapa() != null && noticia.getTimelineItem().getCapa().getCaminho() != null) {
                    String image = noticia.getTimelineItem().getCapa().getCaminho() + previewImageSize;
                    download.execute(image);
                } else if (noticia.getTimelineItem().getArtigo() != null &&
                        noticia.getTimelineItem().getArtigo().getCapa() != null &&
                        noticia.getTimelineItem().getArtigo().getCapa().getCaminho() != null) {
                    String image = noticia.getTimelineItem().getArtigo().getCapa().getCaminho() + previewImageSize;
                    download.execute(image);
                } else if (noticia.getTimelineItem().getGaleria() != null &&
                        noticia.getTimelineItem().getGaleria().getCapa() != null &&
                        noticia.getTimelineItem().getGaleria().getCapa().getCaminho() != null) {
                    String image = noticia.getTimelineItem().getGaleria().getCapa().getCaminho() + previewImageSize;
                    download.execute(image);
                }
            }
        }

        // The adapters are built right away, before the downloads finish; thumbnails are written
        // onto the Dossier objects as each task completes.
        loadingPB.setVisibility(View.GONE);

        // The pager uses the child fragment manager because its pages are nested inside this
        // fragment.
        dossierAdapter = new DossiersAdapter(getActivity(), noticiasListDossiers, getChildFragmentManager(), dossierTitle, dossierCapa);

        mPager.setAdapter(dossierAdapter);

        // The list adapter shares the same entry list as the pager, so list row i and page i are
        // the same entry.
        listDossierAdapter = new DossiersListAdapter(getActivity(),
                noticiasListDossiers,
                imageLoader,
                dossierTitle,
                dossierCapa,
                new RefreshListener() {
                    @Override
                    public void refresh() {

                    }
                });

        lstDossier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {

                // The list position is used directly as the page index, which relies on both
                // adapters sharing the same list.
                mPager.setCurrentItem(position);
                listDossierAdapter.notifyDataSetChanged(position);

            }
        });
        lstDossier.setAdapter(listDossierAdapter);

        // Runs last because its page listener uses both adapters built above.
        prepareView();
    }

    /**
     * Downloads a thumbnail off the main thread, then stores it on the entry whose position string
     * was given.
     */
    class AsyncDownload extends AsyncTask<String, Void, Drawable> {

        private String pos;

        public AsyncDownload(String position) {
            pos = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable d = null;
            try {
                // Any failure yields a null drawable, which onPostExecute still stores on the
                // entry.
                d = LoadImageFromWebOperations(params[0]);
            } catch (Exception ex) {
                return null;
            }
            return d;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            // Converts the 1-based position back to a list index: "2" becomes index 1.
            Dossier temp = noticiasListDossiers.get(Integer.parseInt(pos) - 1);
            temp.setThumbPreview(result);

        }
    }

    /**
     * Same as AsyncDownload, except the result is stored as the entry's opinion thumbnail.
     */
    class AsyncDownloadOpiniao extends AsyncTask<String, Void, Drawable> {

        private String pos;

        public AsyncDownloadOpiniao(String position) {
            pos = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable d = null;
            try {
                d = LoadImageFromWebOperations(params[0]);
            } catch (Exception ex) {
                return null;
            }
            return d;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            Dossier temp = noticiasListDossiers.get(Integer.parseInt(pos) - 1);
            temp.setThumbOpiniao(result);

        }
    }

    /**
     * Opens the URL and decodes the stream into a Drawable. It blocks on the network, so it runs
     * only inside the background tasks, and any exception gives null.
     */
    public static Drawable LoadImageFromWebOperations(String url) {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "badedas");
            return d;
        } catch (Exception e) {
            return null;
        }
    }

}
