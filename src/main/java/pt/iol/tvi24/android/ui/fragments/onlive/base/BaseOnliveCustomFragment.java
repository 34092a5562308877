/*
 * Base screen for live broadcasts. It plays the chosen live in a PlayerManagerView, shows its
 * title in a header, and shows a strip of the other active lives: a single card with a muted Wi-Fi
 * preview, or a horizontal list. Below that is a list of popular videos that can be played
 * instead. The live comes from the "ONLIVE" argument or from the broadcast endpoint. Every switch
 * sets `onlive`, refreshes the header, starts playback, asks for a poll, and then refreshes the
 * strip through getCachedOnlive and getOnlive. initFragment must run before setOnActivityCreated,
 * because it inflates `view` and wires the lists; a per-minute Timer resets the rating limit used
 * by rate().
 */
package pt.iol.tvi24.android.ui.fragments.onlive.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigosPopularesListener;
import pt.iol.iolservice2.android.listeners.OnliveListListener;
import pt.iol.iolservice2.android.listeners.OnlivePollListener;
import pt.iol.iolservice2.android.listeners.OnliveRateListener;
import pt.iol.iolservice2.android.listeners.WMSTokenListener;
import pt.iol.iolservice2.android.listeners.tvi.CanalEmissaoListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.adapters.onlive.OnliveAdapter;
import pt.iol.tvi24.android.ui.fragments.onlive.OnlivePollFragment;
import pt.iol.tvi24.android.ui.fragments.videos.base.BasePlayerFragment;
import pt.iol.tvi24.android.ui.views.PlayerManagerView;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Onlive Fragment
 */
public abstract class BaseOnliveCustomFragment extends BasePlayerFragment {

    /**
     * Views of the single-item card, bound by updateHeader and read by updateOnlive,
     * clearExoPlayer and PlaybackStateListener; each may stay null if the layout lacks it.
     */
    private ImageView onlive1ItemImage;
    private PlayerView onlive1ItemVideo;
    private TextView onlive1ItemText, onlive1ItemTextEmissao;
    private ConstraintLayout onlive1ItemLayout;
    /**
     * Live being played; listClick sets it to null while a popular video plays, and rate and
     * getPoll then do nothing.
     */
    protected Onlive onlive;
    /**
     * Id of the channel's own broadcast, compared with live ids to show the broadcast label in the
     * header, the card and the adapter; taken from the last cached entry or from the fetched
     * broadcast.
     */
    private String tvi24Id = "-1";  // -1 nunca vai corresponder a um id real
    /**
     * True while a live plays; only then does updateOnlive drop the playing live from the strip,
     * so after listClick every active live is listed.
     */
    protected boolean onlivePlaying = true;
    /**
     * Popular videos in list order, so a list position indexes straight into it in listClick;
     * loadView recreates it empty and getPopulares appends to it.
     */
    protected List<Video> listaVideos;
    /**
     * Created empty in initFragment; onBackPressed reloads the screen only when it holds entries.
     */
    protected List<Noticia> videosVistos;

    // emissões onlive
    private SimpleExoPlayer onlive1ItemPlayer;
    /**
     * Strip container, hidden when no other live is active; while it is null updateOnlive changes
     * nothing and onResume skips the refresh.
     */
    private RelativeLayout onliveLayout;
    /**
     * Horizontal list used when two or more lives remain after filtering.
     */
    private RecyclerView onliveList;
    /**
     * Edge shadow of the horizontal list, hidden once the list cannot scroll further right.
     */
    private View onliveListShadow;
    private OnliveAdapter onliveAdapter;

    // list
    protected HListView listView;
    /**
     * Phone playlist; its first row is the header, so click positions are shifted down by one.
     */
    protected ListView nlistView;

    // font
    protected Typeface fontIcones, fontNormal;

    // player
    protected PlayerManagerView playerView;
    /**
     * Image loader options with the live placeholder for loading, empty and failed images.
     */
    public DisplayImageOptions options;

    // utils
    protected int widthDevice, heightPlayer;

    /**
     * When true, the next setOnActivityCreated skips loadView once and clears the flag.
     */
    private boolean ignoreFirst;

    // Rating bar
    private int emotionsCurrentCount = 0;
    /**
     * Request bodies sent by rate for a like and a dislike.
     */
    private static final String RATING_LIKE = "1";
    private static final String RATING_DISLIKE = "0";
    /**
     * Base of the rate and poll addresses; the live id and then "/rate" or "/poll" are appended to
     * it.
     */
    private static final String ONLIVE_FRONT = "https://services.newsapp.example/onlive-front/v2/onLive/";
    /**
     * Ratings allowed per window; the 100th one dims both buttons.
     */
    private static int maxEmotionsPerMinute = 100;
    /**
     * Window length in milliseconds: 60000 ms is one minute, used as the timer period.
     */
    private static int perMinute = 60000;
    /**
     * Replaced in initFragment and cancelled in onDestroy, so one view has only one reset timer.
     */
    private Timer timer = new Timer(); //EVERY MINUTE;
    private TimerTask timerTask;

    /**
     * Builds the reset task for the given view; the task runs on the Timer's own thread, which is
     * why it posts its work to the view.
     */
    private TimerTask newTimerTask(final View view) {
        return new TimerTask() {
        @Override
        public void run() {
            // The per-minute reset clears the count and restores full opacity on both rating
            // buttons; the buttons may be absent from the layout. Views change on the UI thread.
            view.post(() -> {
            emotionsCurrentCount = 0;
            ImageView likeButton = view.findViewById(R.id.rating_like);
            ImageView dislikeButton = view.findViewById(R.id.rating_dislike);
            if (likeButton != null) {
                likeButton.setAlpha(1f);
            }
            if (dislikeButton != null) {
                dislikeButton.setAlpha(1f);
            }
            });
        }
    };
    }

    /**
     * Initialize fragment
     */
    public void initFragment(LayoutInflater inflater, ViewGroup container) {
        // Every later findViewById in this class searches this inflated view.
        this.view = inflater.inflate(R.layout.fragmentonlive, container, false);
        this.playerView = view.findViewById(R.id.player_manager_view);

        // initialize global variables
        initVariables();

        // The player's back button closes the hosting activity.
        this.playerView.enableBackButton(getActivity()::finish);

        // Initialize loader
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(getResources().getDrawable(R.drawable.placeholder_direto))
                .showImageForEmptyUri(getResources().getDrawable(R.drawable.placeholder_direto))
                .showImageOnFail(getResources().getDrawable(R.drawable.placeholder_direto))
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // fonts
        this.fontNormal = Utils.getFontRegular(getActivity());
        this.fontIcones = Utils.getIconsFont(getActivity());
        this.videosVistos = new ArrayList<>();

        // A caller may hand over the live to play as a Serializable under "ONLIVE".
        if (getArguments() != null) {
            this.onlive = (Onlive) getArguments().getSerializable("ONLIVE");
        }

        // With no live handed over, the channel's current broadcast is fetched. On reply the
        // preview is cleared, an Onlive marked as not emissaoOnlive is built, its id becomes
        // tvi24Id, and playback, the header and the poll follow. A null reply leaves nothing
        // playing.
        if (onlive == null) {
            URLService urlService = new URLService();
            urlService.setURL("https://front-api.broadcast-portal.example/api/v1/live/broadcast?canal=TVI24");
            IOLService2Volley.getInstance(getContext()).addRequest(urlService, (CanalEmissaoListener) canalEmissao -> {
                clearExoPlayer();
                if (canalEmissao != null) {
                    Onlive onlive = new Onlive();
                    onlive.setId(canalEmissao.getId());
                    onlive.setImageId(canalEmissao.getCover());
                    onlive.setTitle(canalEmissao.getTitle());
                    onlive.setUrlVideo(canalEmissao.getVideoUrl());
                    onlive.setUrlPopin(canalEmissao.getVideoUrlSmall());
                    onlive.setEmissaoOnlive(false);
                    this.onlive = onlive;
                    // Recording the id before updateHeaderText makes the header show the broadcast
                    // label for this live.
                    tvi24Id = onlive.getId();
                    updateHeaderText(onlive);
                    playerView.startOnlive(this.onlive);
                    getPoll();
                    // analytics
                    if (getActivity() != null) {
                        TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Direto - " + this.onlive.getTitle());
                        TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(this.onlive.getUrlVideo()), this.onlive.getTitle(), FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel()));
                    }
                }
            });
        }
        // A view made again gets a new timer and task; the old timer stops.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timerTask = newTimerTask(view);
        // Delay 0 runs the first reset at once; after that a reset runs every 60000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, perMinute);

        // Rating bar: each tap on like or dislike rates the live being played, at most
        // maxEmotionsPerMinute times a minute.
        View.OnClickListener rateClick = v -> rate(v.getId() == R.id.rating_like ? RATING_LIKE : RATING_DISLIKE);
        // Each button is optional; the shared listener tells the two apart by view id.
        if (view.findViewById(R.id.rating_like) != null) view.findViewById(R.id.rating_like).setOnClickListener(rateClick);
        if (view.findViewById(R.id.rating_dislike) != null) view.findViewById(R.id.rating_dislike).setOnClickListener(rateClick);

        // Wired after inflation because initList searches `view`.
        initList();
    }

    /**
     * Initialize app content
     */
    private void loadView() {
        listaVideos = new ArrayList<>();
        onlivePlaying = true;
        // se já temos info do onlive guardada, colocamos essa info no header
        getCachedOnlive();

        // The reply appends to the list that was just recreated above, so an old list is not mixed
        // in.
        getPopulares();

        if (onlive != null) {
            playerView.startOnlive(onlive);
            getPoll();
            // analytics
            TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Direto - " + onlive.getTitle());
            TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(this.onlive.getUrlVideo()), onlive.getTitle(), FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel()));
        }
        lockScreen = true;
        afterLoad();
        // Builds the list with whatever is loaded so far; getPopulares calls setAdapter(-1) again
        // once its reply arrives.
        setAdapter(-1);

    }

    /**
     * Get UI header
     */
    public View getHeader(View v) {
        if (v != null) {
           updateHeader(v);
        }
        return v;
    }

    /**
     * Update UI header Text
     */
    public void updateHeaderText(Onlive onlive) {

        ImageView onliveIcon = view.findViewById(R.id.onliveIcon);
        TextView onliveText = view.findViewById(R.id.onliveText);
        TextView onliveTextEmissao = view.findViewById(R.id.onliveTextEmissao);

        if (onliveText == null || onliveIcon == null || onliveTextEmissao == null) {
            return;
        }

        onliveText.setTypeface(Utils.getFontGoodHeadlinePro(getContext()));
        if (onlive != null) {
            if (tvi24Id != null && tvi24Id.equals(onlive.getId())) {
                onliveTextEmissao.setVisibility(View.VISIBLE);
            } else {
                onliveTextEmissao.setVisibility(View.GONE);
            }

            if (onlive.isEmissaoOnlive()) {
                onliveIcon.setVisibility(View.VISIBLE);
            } else {
                onliveIcon.setVisibility(View.GONE);
            }

            onliveText.setText(onlive.getTitle());
        }
    }

    /**
     * Update UI header
     */
    public void updateHeader(View v) {
        updateHeaderText(onlive);
        onliveLayout = v.findViewById(R.id.onliveLayout);
        onliveList = v.findViewById(R.id.onliveList);
        onliveListShadow = v.findViewById(R.id.onliveListShadow);

        // onlive 1 item
        onlive1ItemLayout = v.findViewById(R.id.onlive1ItemLayout);
        onlive1ItemImage = v.findViewById(R.id.onlive1ItemImage);
        onlive1ItemText = v.findViewById(R.id.onlive1ItemText);
        onlive1ItemTextEmissao = v.findViewById(R.id.onlive1ItemTextEmissao);
        onlive1ItemVideo = v.findViewById(R.id.onlive1ItemVideo);

        if (onlive1ItemText != null) {
            onlive1ItemText.setTypeface(Utils.getFontGoodHeadlinePro(getContext()));
        }

        TextView txtView = null;
        // Tablets title the playlist in one view, phones in another that is also made visible;
        // both get the same text.
        if (isTabletMode) {
            txtView = v.findViewById(R.id.fv_playlistmaisvistos);
        } else {
            txtView = v.findViewById(R.id.fvct_titulo);
            if (txtView != null)
                txtView.setVisibility(View.VISIBLE);
        }

        if (txtView != null) {
            txtView.setTypeface(fontNormal);
            txtView.setText(R.string.maisvistos);
        }

    }

    /**
     * List click
     */
    private void listClick(int position) {
        if (position >= 0 && position < listaVideos.size()) {
            Video v = listaVideos.get(position);

            // onlive - change header text
            ImageView onliveIcon = view.findViewById(R.id.onliveIcon);
            onliveIcon.setVisibility(View.GONE);
            TextView onliveText = view.findViewById(R.id.onliveText);
            TextView onliveTextEmissao = view.findViewById(R.id.onliveTextEmissao);

            onliveText.setTypeface(Utils.getFontGoodHeadlinePro(getContext()));
            onliveText.setText(v.getTitulo());
            onliveTextEmissao.setVisibility(View.GONE);

            this.playerView.startVOD(v);
            onlive = null;
            onlivePlaying = false;
            if (getActivity() != null) {
                TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Video - " + v.getTitulo());
                TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(v.getVideoUrl()), v.getTitulo(), FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel()));
            }
            // onlive - atualizar lista para mostrar a emissão onlive ativa
            getCachedOnlive();
            getOnlive();
        }
    }

    // get urls

    /**
     * Get onlive URL
     */
    private URLService getURLOnlive() {
        URLService urlService = new URLService();
        urlService.setOnliveURL();
        return urlService;
    }

    /**
     * Get popular videos URL
     */
    private URLService getURLPopulares() {
        URLService urlService = new URLService();
        urlService.setURLPopularesVideo();
        return urlService;
    }


    // get data

    /**
     * Get popular videos
     */
    public void getPopulares() {
        service.addRequest(getURLPopulares(), (ArtigosPopularesListener) artigos -> {
            if (artigos != null && !artigos.isEmpty()) {
                List<Video> list = new ArrayList<>();
                for (int m = 0; m < artigos.size(); m++) {
                    Artigo artigo = artigos.get(m);
                    if (artigo != null && artigo.getVideo() != null)
                        list.add(artigo.getVideo());
                }
                addList(list);
            }
            view.setBackgroundResource(R.drawable.cinza_fundo);
            setAdapter(-1);
        });
    }

    /**
     * Get cached onlive
     */
    private void getCachedOnlive() {
        clearExoPlayer();
        List<Onlive> onlives = new ArrayList<>();
        if (getContext() != null) {
            SharedPreferences pref = Utils.getMySharedPreferences(getContext());
            if (pref != null) {
                try {
                    List<Onlive> aux = (new Gson()).fromJson(pref.getString("cachedOnlive", "[]"), new TypeToken<List<Onlive>>() {
                    }.getType());
                    if (aux != null && !aux.isEmpty()) {
                        onlives = aux;
                    }
                } catch (Exception ex) {
                    Log.e("APP", "error", ex);
                }
            }
        }

        if (!onlives.isEmpty()) {
            tvi24Id = onlives.get(onlives.size() - 1).getId();
        }

        updateOnlive(onlives);
    }

    /**
     * Get onlive
     */
    public void getOnlive() {
        clearExoPlayer();
        URLService urlService = new URLService();
        urlService.setURL("https://front-api.broadcast-portal.example/api/v1/live/broadcast?canal=TVI24");

        IOLService2Volley.getInstance(getContext()).addRequest(urlService, (CanalEmissaoListener) canalEmissao -> {
            // The preview is cleared again on reply, because the strip may have started one in the
            // meantime.
            clearExoPlayer();
            Onlive onlive = null;
            if (canalEmissao != null) {
                onlive = new Onlive();
                onlive.setId(canalEmissao.getId());
                onlive.setImageId(canalEmissao.getCover());
                onlive.setTitle(canalEmissao.getTitle());
                onlive.setUrlVideo(canalEmissao.getVideoUrl());
                onlive.setUrlPopin(canalEmissao.getVideoUrlSmall());
                onlive.setEmissaoOnlive(false);
            }
            final Onlive onliveCriado = onlive;

            service.addRequest(getURLOnlive(), (OnliveListListener) onlivesList -> {

                // A null list becomes empty so the channel broadcast alone can still be shown.
                if (onlivesList == null) {
                    onlivesList = new ArrayList<>();
                }

                if (onliveCriado != null) {
                    onlivesList.add(onliveCriado);
                    tvi24Id = onliveCriado.getId();
                }

                updateOnlive(onlivesList);
            });

        });
    }

    /**
     * Atualizar a lista de emissões ativas, com base na lista passada por parâmetro
     */
    private void updateOnlive(List<Onlive> onlives) {
        if (onlives != null && onlivePlaying) {
            for (int m = 0; m < onlives.size(); m++) {
                // An entry without an id never matches, and an entry whose id is null is compared
                // through the playing live's id.
                if (onlives.get(m) != null && onlive != null && onlive.getId() != null && onlive.getId().equals(onlives.get(m).getId())) {
                    onlives.remove(m);
                    break;
                }
            }
        }

        if (onlives == null || onlives.isEmpty()) {
            if (onliveLayout != null) {
                onliveLayout.setVisibility(View.GONE);
            }
        } else if (onliveLayout != null) {
            onliveLayout.setVisibility(View.VISIBLE);

            if (onlives.size() == 1) {
                if (onliveList != null) {
                    onliveList.setVisibility(View.GONE);
                }
                if (onliveListShadow != null) {
                    onliveListShadow.setVisibility(View.GONE);
                }
                if (onlive1ItemLayout != null) {
                    onlive1ItemLayout.setVisibility(View.VISIBLE);
                }
                // A null single entry cannot fill the card, so the strip is hidden.
                final Onlive firstOnlive = onlives.get(0);
                if (firstOnlive != null) {
                    if (onlive1ItemTextEmissao != null) {
                        if (tvi24Id != null && tvi24Id.equals(firstOnlive.getId())) {
                            onlive1ItemTextEmissao.setVisibility(View.VISIBLE);
                        } else {
                            onlive1ItemTextEmissao.setVisibility(View.GONE);
                        }
                    }
                    // Tapping the card stops its preview and runs the same switch steps as
                    // loadOnliveItem, which then refreshes the strip so the new live leaves it.
                    onlive1ItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onlive1ItemPlayer != null && onlive1ItemPlayer.isPlaying()) {
                                onlive1ItemPlayer.stop(false);
                            }
                            onlive = firstOnlive;
                            updateHeaderText(onlive);
                            playerView.startOnlive(onlive);
                            getPoll();

                            // analytics
                            if (getActivity() != null) {
                                TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Direto - " + onlive.getTitle());
                                TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(onlive.getUrlVideo()), onlive.getTitle(), FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel()));
                            }
                            onlivePlaying = true;
                            // onlive - atualizar lista para ativar essa emissão e colocar a tvi24 nessa lista
                            getCachedOnlive();
                            getOnlive();
                        }
                    });

                    onlive1ItemText.setText(firstOnlive.getTitle());

                    if (getContext() != null) {
                        Picasso.get().load(firstOnlive.getImageId() + "/400").placeholder(getContext().getResources().getDrawable(R.drawable.placeholder_direto)).into(onlive1ItemImage);
                    }

                    // The preview plays only on Wi-Fi; older players are released first so only
                    // one card player exists. It is muted with its controls hidden, and loadVideo
                    // supplies the token.
                    if (onlive1ItemVideo != null && getActivity() != null && hasWifiConnection(getContext())) {
                        // WIFI mode
                        clearExoPlayer();
                        onlive1ItemVideo.setVisibility(View.VISIBLE);
                        onlive1ItemPlayer = new SimpleExoPlayer.Builder(getActivity()).build();
                        onlive1ItemPlayer.setVolume(0f);
                        onlive1ItemVideo.setPlayer(onlive1ItemPlayer);
                        onlive1ItemVideo.hideController();
                        loadVideo(firstOnlive.getUrlPopin());
                    }

                    // Background colour follows isEmissaoOnlive; getColor returns 0 when the
                    // fragment is detached.
                    if (firstOnlive.isEmissaoOnlive()) {
                        onlive1ItemLayout.setBackgroundColor(getColor(R.color.onlive_vermelho));
                    } else {
                        onlive1ItemLayout.setBackgroundColor(getColor(R.color.preto_app_bar_live));
                    }
                } else {
                    // ui incorreta
                    if (onliveLayout != null) {
                        onliveLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (onliveList != null) {
                    onliveList.setVisibility(View.VISIBLE);
                }
                if (onliveListShadow != null) {
                    onliveListShadow.setVisibility(View.VISIBLE);
                }
                if (onlive1ItemLayout != null) {
                    onlive1ItemLayout.setVisibility(View.GONE);
                }
                if (onlive1ItemTextEmissao != null) {
                    onlive1ItemTextEmissao.setVisibility(View.GONE);
                }


                // A new adapter is built on each refresh with the current tvi24Id and this
                // fragment. Clearing the scroll listeners first stops them from piling up across
                // refreshes.
                if (getContext() != null) {
                    // Lista horizontal
                    onliveAdapter = new OnliveAdapter(getContext(), getActivity(), onlives, tvi24Id, this);

                    LinearLayoutManager horizontalLayoutManagaer
                            = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                    onliveList.setLayoutManager(horizontalLayoutManagaer);

                    // set the adapter object to the Recyclerview
                    onliveList.setAdapter(onliveAdapter);
                    onliveList.clearOnScrollListeners();
                    onliveList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (onliveListShadow != null) {
                                // canScrollHorizontally(1) is false at the right end, which hides
                                // the shadow there.
                                if (!recyclerView.canScrollHorizontally(1)) {
                                    onliveListShadow.setVisibility(View.GONE);
                                } else {
                                    onliveListShadow.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Switches to the given live with the same steps as the card click, but without stopping a
     * preview first; getCachedOnlive clears the previews anyway. A null live is ignored.
     */
    public void loadOnliveItem(Onlive onliveToLoad) {
        if (onliveToLoad != null) {
            onlive = onliveToLoad;
            updateHeaderText(onlive);
            playerView.startOnlive(onliveToLoad);
            getPoll();
            // analytics
            if (getActivity() != null) {
                TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Direto - " + onliveToLoad.getTitle());
                TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(onliveToLoad.getUrlVideo()), onliveToLoad.getTitle(), FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel()));
            }
            onlivePlaying = true;
            // onlive - atualizar lista para ativar essa emissão e colocar a tvi24 nessa lista
            getCachedOnlive();
            getOnlive();
        }
    }

    /**
     * Returns 0 without an activity; from Marshmallow on the colour is read through ContextCompat.
     */
    public int getColor(int id) {
        int color = 0;
        if (getActivity() != null && getActivity().getResources() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = ContextCompat.getColor(getActivity(), id);
            } else {
                color = getActivity().getResources().getColor(id);
            }
        }
        return color;
    }

    // add to list
    private void addList(List<Video> exploasoList) {
        for (Video v : exploasoList) {
            listaVideos.add(v);
        }
    }

    /**
     * Initialize the list associated with the onlives playlist
     */
    private void initList() {
        if (isTabletMode) {
            this.listView = (HListView) view.findViewById(R.id.hlistview);

            if (listView != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listClick(position);
                    }
                });
            }
        } else {
            this.nlistView = (ListView) view.findViewById(android.R.id.list);

            if (nlistView != null) {
                nlistView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                        // Row 0 is the header, so row 3 plays listaVideos entry 2 and a header tap
                        // gives -1, which listClick ignores.
                        listClick(i - 1); // 1 for header
                    }
                });
            }
        }
    }

    /**
     * Set screen portrait
     */
    @Override
    public void setScreenPortrait() {
        showActioBar();

        if (isTabletMode) {
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            if (nlistView != null) {
                nlistView.setVisibility(View.VISIBLE);
            }
        }

        if (!isTabletMode) {
            playerView.removeFullscreen();
        }
        isFullscreen = false;
    }

    /**
     * Set screen landscape
     */
    @Override
    public void setScreenLanscape() {
        hideActioBar();

        if (isTabletMode) {
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        } else {
            if (nlistView != null) {
                nlistView.setVisibility(View.GONE);
            }
        }

        if (!isTabletMode) {
            playerView.setLandscape();
        }
        isFullscreen = true;
    }

    /**
     * Resume the fragment
     */
    @Override
    public void onResume() {
        playerView.onResume();

        // onlive
        if (onliveLayout != null) {
            getOnlive();
        }
        super.onResume();
    }

    /**
     * Pause the fragment
     */
    @Override
    public void onPause() {
        // The preview is released before the main player pauses, so it does not keep playing in
        // the background.
        clearExoPlayer();
        playerView.onPause();
        super.onPause();
    }

    /**
     * Destroy the fragment
     */
    @Override
    public void onDestroy() {
        // Purging and nulling the timer stops further resets; initFragment creates a new one if
        // the view is made again.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        clearExoPlayer();
        playerView.onDestroy();
        super.onDestroy();
    }

    /**
     * Configuration changed
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The player adapts to the new orientation before the base class handles the change.
        playerView.setFullscreen(newConfig);
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Sends one rating of the live being played (none while a video plays). Reaching the limit
     * dims both buttons until the timer's next reset.
     */
    private void rate(String rating) {
        // With no live, no id or the limit reached, nothing is counted or sent. Example: at count
        // 99 a tap makes 100 and dims the buttons, and the 101st tap returns here until the reset.
        if (onlive == null || onlive.getId() == null || emotionsCurrentCount >= maxEmotionsPerMinute) {
            return;
        }
        emotionsCurrentCount++;
        if (emotionsCurrentCount == maxEmotionsPerMinute) {
            for (int id : new int[]{R.id.rating_like, R.id.rating_dislike}) {
                if (view.findViewById(id) != null) view.findViewById(id).setAlpha(0.5f);
            }
        }
        URLService urlService = new URLService();
        urlService.setURL(ONLIVE_FRONT + onlive.getId() + "/rate");
        // 1 = POST; the layout has no place for the average that comes back.
        service.addRequest(Request.Method.POST, urlService, rating, (OnliveRateListener) onliveRate -> {
        });
    }

    /**
     * Asks for the poll of the live that started playing, for this device, and shows it in
     * OnlivePollFragment. No poll, no dialog.
     */
    private void getPoll() {
        if (onlive == null || onlive.getId() == null || getContext() == null) {
            return;
        }
        // The id is copied so the reply can be checked against whatever live is playing when it
        // arrives.
        final String onliveId = onlive.getId();
        // The device's ANDROID_ID is the request body.
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        URLService urlService = new URLService();
        urlService.setURL(ONLIVE_FRONT + onliveId + "/poll");
        // 1 = POST
        service.addRequest(Request.Method.POST, urlService, androidId, (OnlivePollListener) onlivePoll -> {
            // Dropped when the screen is gone or another live started meanwhile.
            if (onlivePoll == null || !isAdded() || isStateSaved() || onlive == null || !onliveId.equals(onlive.getId())
                    || getChildFragmentManager().findFragmentByTag(OnlivePollFragment.ONLIVE_POLL) != null) {
                return;
            }
            // The dialog receives the live id and the poll, and its tag also serves as the
            // duplicate check above.
            Bundle args = new Bundle();
            args.putString(OnlivePollFragment.ONLIVE_ID, onliveId);
            args.putSerializable(OnlivePollFragment.ONLIVE_POLL, onlivePoll);
            OnlivePollFragment pollFragment = new OnlivePollFragment();
            pollFragment.setArguments(args);
            pollFragment.show(getChildFragmentManager(), OnlivePollFragment.ONLIVE_POLL);
        });
    }

    /**
     * Subclass hook that builds the playlist adapter; this class always passes -1.
     */
    public abstract void setAdapter(int step);

    /**
     * Subclass hook run at the end of loadView, after playback has started.
     */
    public abstract void afterLoad();

    public abstract void portraitMode();

    /**
     * First load of the screen, run unless ignoreFirst asks to skip this one call.
     */
    public void setOnActivityCreated() {
        if (!ignoreFirst) {
            loadView();
        } else {
            this.ignoreFirst = false;
        }
    }

    /**
     * Returns true when it handled back: leaving fullscreen comes first, then reloading the screen
     * when videosVistos holds entries. False leaves back to the caller.
     */
    public boolean onBackPressed() {
        if (isFullscreen) {
            this.playerView.removeFullscreen();
            isFullscreen = false;
            return true;
        } else if (videosVistos != null && !videosVistos.isEmpty()) {
            loadView();
            return true;
        } else {
            return false;
        }
    }


    //ONLIVE ITEM

    private void clearExoPlayer() {
        if (onliveAdapter != null) {
            onliveAdapter.clearExoPlayer();
        }
        if (onlive1ItemVideo != null) {
            onlive1ItemVideo.setVisibility(View.GONE);
        }
        if (onlive1ItemImage != null) {
            onlive1ItemImage.setVisibility(View.VISIBLE);
        }
        if (onlive1ItemPlayer != null) {
            if (playbackStateListener != null) {
                onlive1ItemPlayer.removeListener(playbackStateListener);
            }
            onlive1ItemPlayer.release();
            onlive1ItemPlayer = null;
        }
    }

    /**
     * Uses the stored token while it is under 20 hours old; otherwise a new one is fetched and
     * played once it arrives.
     */
    private void loadVideo(String url) {
        String wmsToken = getCachedWMSToken();
        if (wmsToken != null && !wmsToken.isEmpty()) {
            playVideo(url, wmsToken);
        } else {
            getNewWMSToken(url);
        }
    }

    /**
     * URL video WMS Token
     */
    private URLService getURLWMSToken(String androidId) {
        URLService urlService = new URLService();
        urlService.setURLWMSToken(androidId);
        return urlService;
    }

    /**
     * Get a new token for video
     */
    private void getNewWMSToken(String url) {
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        IOLService2Volley tokenService = IOLService2Volley.getInstance(getContext());
        if (tokenService != null) {
            tokenService.addRequest(getURLWMSToken(androidId), (WMSTokenListener) obj -> {
                if (obj != null && !obj.isEmpty()) {
                    SharedPreferences pref = Utils.getMySharedPreferences(getContext());
                    if (pref != null) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("videowmstk", obj);
                        editor.putLong("videowmsts", (new Date()).getTime());
                        editor.commit();
                    }
                    playVideo(url, obj);
                }
            });
        }
    }

    /**
     * Play video
     */
    private void playVideo(String url, String token) {
        if (url != null && getActivity() != null) {
            String[] urlAux = url.split("wmsAuthSign=");
            if (urlAux.length > 0) {
                String urlHLS = urlAux[0] + "wmsAuthSign=";
                urlHLS += token;
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), "exoplayer-codelab");

                // Create a HLS media source pointing to a playlist uri.
                HlsMediaSource hlsMediaSource =
                        new HlsMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(Uri.parse(urlHLS));

                if (onlive1ItemPlayer != null) {
                    onlive1ItemPlayer.addListener(playbackStateListener);
                    onlive1ItemPlayer.setPlayWhenReady(true);
                    // Prepared with neither position nor state reset, after the listener and
                    // play-when-ready are set, so the first state change already reaches the
                    // listener.
                    onlive1ItemPlayer.prepare(hlsMediaSource, false, false);
                }
            }
        }
    }

    /**
     * Keeps the card image over the preview in every state except READY, where the image turns
     * INVISIBLE so the video shows while the layout space is kept.
     */
    private class PlaybackStateListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {

                case Player.STATE_IDLE: {
                    if (onlive1ItemImage != null) {
                        onlive1ItemImage.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case Player.STATE_ENDED: {
                    if (onlive1ItemImage != null) {
                        onlive1ItemImage.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case Player.STATE_READY: {
                    if (onlive1ItemImage != null) {
                        onlive1ItemImage.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
                case Player.STATE_BUFFERING: {
                    if (onlive1ItemImage != null) {
                        onlive1ItemImage.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default: {
                    if (onlive1ItemImage != null) {
                        onlive1ItemImage.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * One shared instance, so clearExoPlayer removes the same listener object that playVideo
     * added.
     */
    private PlaybackStateListener playbackStateListener = new PlaybackStateListener();

    /**
     * The age limit is 20 * 60 * 60 * 1000 = 72,000,000 ms. A missing timestamp reads as 0, so the
     * age is far larger and the empty token is returned, which makes loadVideo fetch a new one.
     */
    private String getCachedWMSToken() {
        String token = "";
        SharedPreferences pref = Utils.getMySharedPreferences(getContext());
        if (pref != null) {
            Date now = new Date();
            long timestamp = pref.getLong("videowmsts", 0);

            if ((now.getTime() - timestamp) < (20 * 60 * 60 * 1000)) {
                // atualizar de 20 em 20h
                token = pref.getString("videowmstk", "");
            }
        }

        return token;
    }

    /**
     * True only when the Wi-Fi network is reported available and in the CONNECTED state; a null
     * context or missing service gives false.
     */
    private boolean hasWifiConnection(Context context) {
        if (context != null) {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null) {
                    if (netInfo.isAvailable() && netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
