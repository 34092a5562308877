/*
 * Shows published videos in a paged grid that loads more pages on demand and opens a tapped video
 * in PlayerActivity, possibly after an interstitial ad. initGrid resets to page 1, builds a new
 * adapter on a fresh list and requests the first page; pull-to-refresh runs the same reset. Each
 * response becomes Noticia items appended to the shared videos list, with ad placeholders added on
 * phones. The adapter's callback asks for the next page. The fragment listens on EventBus between
 * onStart and onStop, so a consent event redraws the grid.
 */
package pt.iol.tvi24.android.ui.fragments.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import pt.iol.iolservice2.android.listeners.VideoListener;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.VideosAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Fragment destinado à criação e gestão da gridview de videos
 */
public class VideosGridFragment extends Fragment {
    private LinearLayout loadingPB;
    private VideosAdapter adapter;
    private LinearLayout view;
    private List<Noticia> videos;
    private BaseMainActivity activity;
    private ImageLoader imageLoader;
    private GridView gridView;
    private static final String NOTICIAS = "NOTICIASLIST-";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page to request next: 1 after a reset and raised by the paging callback. It becomes 0 once a
     * page comes back empty, which stops paging until a refresh.
     */
    private int pagina;

    private IOLService2Volley service;


    private Utils utils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = (LinearLayout) inflater.inflate(R.layout.videos, container, false);
        this.gridView = (GridView) view.findViewById(R.id.mygrid);
        this.activity = (BaseMainActivity) getActivity();
        this.service = IOLService2Volley.getInstance(activity);
        this.loadingPB = (LinearLayout) view.findViewById(R.id.progressBar);

        this.imageLoader = activity.getImageLoader();

        utils = new Utils();

        TextView title_bar = (TextView) view.findViewById(R.id.section_title);

        if (title_bar != null) {
            title_bar.setTypeface(Utils.getFontRegular(activity));
            title_bar.setText(R.string.menu_videos);
            title_bar.setTextColor(getResources().getColor(R.color.branco));
        }

        initGrid();


        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // A refresh replaces both videos and the adapter, so old pages are dropped rather than
        // merged.
        swipeRefreshLayout.setOnRefreshListener(() -> initGrid());
        return view;
    }

    @Override
    public void onDestroy() {
        // The service cache is cleared only when more than one page was requested; when an empty
        // response has set pagina to 0, this step is skipped too.
        if (pagina > 1) {
            service.clearCache();
        }

        // Stops and destroys the image loader taken from the activity; the guard leaves an
        // uninitialised loader alone.
        if (imageLoader != null && imageLoader.isInited()) {
            imageLoader.stop();
            imageLoader.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged on every resume, so each return to the grid counts as a new screen view.
        TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.VIDEOS);
        TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.VIDEOS.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
    }

    private void initGrid() {
        // setGridView hands this list to the new adapter, and later pages are appended to it
        // before notifyDataSetChanged.
        videos = new ArrayList<Noticia>();
        pagina = 1;
        setGridView();
        getVideos();
    }

    private void getVideos() {

        // The query is built from the current pagina, so the paging callback must change pagina
        // before calling this.
        URLService s = new URLService("Multimedia");
        s.tipoMultimedia("VIDEO");
        s.ordenar(false);
        s.ctag("tvi24");
        s.pagina(pagina);
        s.ctag("NE::ProgramaIntegra");
        s.dataLE("agora");
        s.campo("_publicados", "true");

        service.addRequest(s, (VideoListener) objects -> {
            // A null result shows an error dialog that depends on connectivity; the grid and the
            // spinner are still updated below.
            if (objects == null) {
                Utils.showDialogError(activity, Utils.isOnline(activity), false);

            } else if (objects.isEmpty()) {
                // An empty page ends paging: with pagina at 0, the guard in the adapter callback
                // rejects any further request.
                pagina = 0;
            } else {
                if (!activity.isTabletMode) {
                    // On phones, ad slots go in at offsets 2, 8 and 14 of each page, counted after
                    // the earlier inserts; a shorter page gets only the slots that fit.
                    if (objects.size() >= 2) objects.add(2, null);
                    if (objects.size() >= 8) objects.add(8, null);
                    if (objects.size() >= 14) objects.add(14, null);
                }

                addVideo(objects);

                adapter.notifyDataSetChanged();

            }
            // Runs for every outcome so the spinner and the refresh indicator are cleared after
            // each response.
            gridView.setVisibility(View.VISIBLE);
            loadingPB.setVisibility(View.GONE);

            swipeRefreshLayout.setRefreshing(false);

        });
    }

    private void addVideo(List<Video> v) {

        // Null entries are the ad placeholders inserted above and become PUBLICIDADE items; each
        // real video is wrapped with the category parsed from its first keyword.
        for (Video video : v) {
            if (video == null) {
                videos.add(new Noticia(Categoria.PUBLICIDADE));
            } else {
                videos.add(new Noticia(new Publicacao(video), Categoria.parse(video.getPrimeiraPalavraChave())));
            }

        }
    }

    private void setGridView() {
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (Utils.isOnline(activity)) {
                // The position indexes videos directly, the same list the adapter displays.
                Noticia n = videos.get(position);
                // Ad placeholders ignore taps; only real items open the player.
                if (!n.getCategoria().equals(Categoria.PUBLICIDADE)) {
                    final Intent intent = new Intent(activity, PlayerActivity.class);
                    intent.putExtra("IDNOTICIA", n);
                    intent.putExtra("TOTALNOTICIAS", 1);
                    intent.putExtra("VIDEOATOCAR", n.getPublicacao().getVideo());
                    // Every tap on a video counts toward the interstitial counter, whether or not
                    // an ad is then shown.
                    Publicity.incrementCounterInterstitials();
                    if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                        InterstitialAd interstitial = Publicity.getInterstitial();
                        if (interstitial != null) {
                            // A loaded ad is shown and the player starts only from onAdClosed; the
                            // counter resets and a new interstitial is requested at once.
                            if (interstitial.isLoaded()) {
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdOpened() {
                                        if (getContext() != null) {
                                            TVI24App app = TVI24App.get(getContext());
                                            app.getAnalyticsManager().ignoreNextEvent();
                                        }
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        // The fragment may have been detached while the ad was on
                                        // screen, and startActivity on a detached fragment throws
                                        // IllegalStateException.
                                        if (!isAdded()) return;
                                        startActivity(intent);
                                    }
                                });
                                interstitial.show();

                                Publicity.resetCounterInterstitials();

                                Publicity.getIntertitalAds(getContext(), "hp", "hp");
                            } else {
                                // With no loaded ad the video opens immediately, and a new
                                // interstitial is requested only if the previous request has
                                // completed.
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
                }
            } else {
                Utils.showDialogError(activity, false, false);
            }
        });

        this.adapter = new VideosAdapter(activity, videos, imageLoader, () -> {
            // The paging callback runs only for pages 1 to 7, so at most 8 pages load. Offline,
            // pagina stays the same and that page is requested again.
            if (pagina < 8 && pagina > 0) {
                if (Utils.isOnline(activity)) pagina += 1;
                getVideos();
            }
        });
        gridView.setAdapter(adapter);
    }

    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        // A consent event only redraws the items already held; nothing is fetched again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register EventBus subscriptions.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here mirrors the registration in onStart, so consent events arrive only
        // while the fragment is started.
        super.onStop();

        // Remove EventBus subscriptions.
        EventBus.getDefault().unregister(this);
    }


}
