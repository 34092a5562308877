package pt.iol.tvi24.android.ui.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.Date;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.WMSTokenListener;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.AnalyticsEvent;
import pt.iol.tvi24.android.analytics.AnalyticsManager;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsManager;
import pt.iol.tvi24.android.utils.Utils;

/**
 * The video player of the live, video and dossier screens: an ExoPlayer PlayerView (with its own
 * play/pause and seek controls) under a bar with back, title, share and fullscreen buttons. It
 * plays a live broadcast (HLS, signed with the WMS token) or a video on demand (HLS or MP4), and
 * reports plays, completions and errors to the analytics managers.
 *
 * Fullscreen: the bar's button toggles it, and a rotation between portrait and landscape follows
 * it; both tell the FullScreenListener. setLandscape and removeFullscreen are what the screens call
 * back to change the layout, so they never call the listener.
 */
public class PlayerManagerView extends FrameLayout {

    public interface FullScreenListener {
        void onFullscreen(boolean fullscreen);
    }

    /**
     * The same user agent as the live previews of the home and article pages.
     */
    private static final String USER_AGENT = "exoplayer-codelab";

    /**
     * The WMS token is reused for 20 hours, in the same preferences as the previews.
     */
    private static final long WMS_TOKEN_VALIDITY = 20 * 60 * 60 * 1000L;

    private PlayerView playerView;
    private LinearLayout controlBar;
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton shareButton;
    private ImageButton fullscreenButton;

    private SimpleExoPlayer player;
    private final PlayerEventListener playerEventListener = new PlayerEventListener();
    private FullScreenListener fullscreenListener;
    private Runnable backAction;

    // what is playing
    private Onlive onlive;
    private Video video;
    private String url;
    private String titulo = "";
    private boolean playReported;
    // the video given to setVod and its share link
    private Video vodVideo;
    private String shareUrl = "";
    private String currentShareUrl = "";
    // Bumped on every start, so a token that arrives late does not start an older broadcast.
    private int startCount;

    private boolean fullscreen;
    private boolean sizeSaved;
    private int savedWidth;
    private int savedHeight;
    private boolean orientationForced;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int lastOrientation;
    private boolean resumePlaying;
    private boolean paused;

    public PlayerManagerView(Context context) {
        super(context);
        init(context);
    }

    public PlayerManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        lastOrientation = getResources().getConfiguration().orientation;

        playerView = new PlayerView(context);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        controlBar = new LinearLayout(context);
        controlBar.setOrientation(LinearLayout.HORIZONTAL);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        controlBar.setBackgroundColor(0x66000000);
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        int buttonSize = dp(40);
        backButton = newButton(context, R.drawable.exo_ic_chevron_left);
        backButton.setVisibility(GONE);
        backButton.setOnClickListener(v -> {
            if (backAction != null) {
                backAction.run();
            }
        });
        controlBar.addView(backButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(dp(8), 0, dp(8), 0);
        controlBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        shareButton = newButton(context, android.R.drawable.ic_menu_share);
        shareButton.setVisibility(GONE);
        shareButton.setOnClickListener(v -> share());
        controlBar.addView(shareButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

        fullscreenButton = newButton(context, R.drawable.exo_ic_fullscreen_enter);
        fullscreenButton.setOnClickListener(v -> toggleFullscreen());
        controlBar.addView(fullscreenButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

        // The bar shows and hides together with the player's own controls.
        playerView.setControllerVisibilityListener(visibility -> controlBar.setVisibility(visibility));
    }

    private ImageButton newButton(Context context, int drawable) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setColorFilter(Color.WHITE);
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // listeners and buttons

    public void setFullscreenListener(FullScreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    /**
     * Shows the back button of the bar; a tap runs the action (the screens pass their activity's
     * finish).
     */
    public void enableBackButton(Runnable backAction) {
        this.backAction = backAction;
        backButton.setVisibility(backAction != null ? VISIBLE : GONE);
    }

    // playback

    /**
     * Plays a live broadcast. Its HLS URL must carry a fresh WMS token after "wmsAuthSign=": the
     * token cached in the preferences when younger than 20 hours, otherwise a new one is asked for
     * and the broadcast starts when it arrives.
     */
    public void startOnlive(Onlive onlive) {
        int start = ++startCount;
        stopPlayer();
        this.onlive = onlive;
        this.video = null;
        this.url = null;
        this.currentShareUrl = "";
        if (onlive == null) {
            showData("");
            return;
        }
        showData(onlive.getTitle());
        if (TextUtils.isEmpty(onlive.getUrlVideo())) {
            return;
        }
        String token = getCachedWMSToken();
        if (!token.isEmpty()) {
            playOnlive(onlive, token);
        } else {
            requestWMSToken(onlive, start);
        }
    }

    /**
     * Keeps the video about to be played with its share link; startVOD with the same video shows
     * the share button, or hides it when the link is empty.
     */
    public void setVod(Video video, String shareUrl) {
        this.vodVideo = video;
        this.shareUrl = shareUrl != null ? shareUrl : "";
    }

    /**
     * Plays a video on demand: HLS when the URL is an .m3u8 playlist, otherwise a progressive file
     * such as MP4.
     */
    public void startVOD(Video video) {
        ++startCount;
        stopPlayer();
        this.onlive = null;
        this.video = video;
        this.url = null;
        this.currentShareUrl = video != null && video == vodVideo ? shareUrl : "";
        if (video == null) {
            showData("");
            return;
        }
        showData(video.getTitulo());
        if (TextUtils.isEmpty(video.getVideoUrl())) {
            return;
        }
        String videoUrl = video.getVideoUrl();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), USER_AGENT);
        MediaSource mediaSource;
        if (videoUrl.toLowerCase(Locale.ROOT).contains(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
        }
        play(videoUrl, mediaSource);
    }

    /**
     * Stops what is playing; a later start plays again.
     */
    public void stopPlaying() {
        ++startCount;
        stopPlayer();
    }

    /**
     * Carries on with a video that was playing when the screen was paused.
     */
    public void onResume() {
        paused = false;
        if (player != null && resumePlaying) {
            player.setPlayWhenReady(true);
        }
        resumePlaying = false;
    }

    public void onPause() {
        paused = true;
        if (player != null) {
            resumePlaying = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Releases the player; a token still on its way starts nothing.
     */
    public void onDestroy() {
        ++startCount;
        if (player != null) {
            player.removeListener(playerEventListener);
            player.release();
            player = null;
        }
        playerView.setPlayer(null);
    }

    private void showData(String titulo) {
        this.titulo = titulo != null ? titulo : "";
        titleView.setText(this.titulo);
        shareButton.setVisibility(currentShareUrl.isEmpty() ? GONE : VISIBLE);
    }

    private void playOnlive(Onlive onlive, String token) {
        String[] urlAux = onlive.getUrlVideo().split("wmsAuthSign=");
        if (urlAux.length == 0) {
            return;
        }
        // Any signature already in the URL is dropped and the fresh token goes after the marker.
        String urlHLS = urlAux[0] + "wmsAuthSign=" + token;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), USER_AGENT);
        HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(urlHLS));
        play(urlHLS, hlsMediaSource);
    }

    private void play(String url, MediaSource mediaSource) {
        this.url = url;
        this.playReported = false;
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.addListener(playerEventListener);
            playerView.setPlayer(player);
        }
        // A broadcast whose token arrives while the screen is paused waits for onResume.
        player.setPlayWhenReady(!paused);
        resumePlaying = paused;
        player.setMediaSource(mediaSource);
        player.prepare();
    }

    private void stopPlayer() {
        resumePlaying = false;
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
        }
    }

    private String getCachedWMSToken() {
        SharedPreferences pref = Utils.getMySharedPreferences(getContext());
        if (pref != null) {
            long timestamp = pref.getLong("videowmsts", 0);
            if (new Date().getTime() - timestamp < WMS_TOKEN_VALIDITY) {
                return pref.getString("videowmstk", "");
            }
        }
        return "";
    }

    /**
     * Asks for a token for this device (its ANDROID_ID), caches it like the previews do and plays
     * the broadcast if nothing else was started meanwhile. No token, no playback.
     */
    private void requestWMSToken(final Onlive onliveToPlay, final int start) {
        IOLService2Volley service = IOLService2Volley.getInstance(getContext());
        if (service == null) {
            return;
        }
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        URLService urlService = new URLService();
        urlService.setURLWMSToken(androidId);
        service.addRequest(urlService, (WMSTokenListener) token -> {
            if (token == null || token.isEmpty()) {
                return;
            }
            SharedPreferences pref = Utils.getMySharedPreferences(getContext());
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("videowmstk", token);
                editor.putLong("videowmsts", new Date().getTime());
                editor.commit();
            }
            if (start == startCount) {
                playOnlive(onliveToPlay, token);
            }
        });
    }

    // share

    private void share() {
        if (currentShareUrl.isEmpty()) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, titulo);
        send.putExtra(Intent.EXTRA_TEXT, titulo.isEmpty() ? currentShareUrl : titulo + " " + currentShareUrl);
        Intent chooser = Intent.createChooser(send, "Partilhar");
        if (getActivity() == null) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            getContext().startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            return;
        }
        FirebaseAnalyticsManager firebase = getFirebaseAnalyticsManager();
        if (firebase != null) {
            firebase.trackSocialEvent(new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(currentShareUrl), titulo,
                    FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel(),
                    FirebaseAnalyticsEvent.SocialNetworkType.NATIVE.getLabel(),
                    FirebaseAnalyticsEvent.SocialActionType.SHARE.getLabel()));
        }
    }

    // fullscreen

    /**
     * Follows a rotation: turning to landscape enters fullscreen and turning back to portrait
     * leaves it, and the listener is told the new state after every rotation, also when the state
     * was already right (the screen turned by the fullscreen button or by back). A configuration
     * change without a rotation (a tablet held in landscape, for one) changes nothing.
     */
    public void setFullscreen(Configuration configuration) {
        if (configuration == null || configuration.orientation == lastOrientation) {
            return;
        }
        lastOrientation = configuration.orientation;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscape();
        } else {
            removeFullscreen();
        }
        notifyFullscreen();
    }

    /**
     * Fullscreen layout: the player fills its parent (the screens hide what is around it) and the
     * button shows "exit fullscreen".
     */
    public void setLandscape() {
        if (fullscreen) {
            return;
        }
        fullscreen = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        sizeSaved = params != null;
        if (params != null) {
            savedWidth = params.width;
            savedHeight = params.height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
        fullscreenButton.setImageResource(R.drawable.exo_ic_fullscreen_exit);
    }

    /**
     * Back to the size the player had before fullscreen. On a phone the fullscreen button had
     * turned the screen to landscape: the orientation asked for before is asked for again.
     */
    public void removeFullscreen() {
        if (!fullscreen) {
            return;
        }
        fullscreen = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && sizeSaved) {
            params.width = savedWidth;
            params.height = savedHeight;
            setLayoutParams(params);
        }
        fullscreenButton.setImageResource(R.drawable.exo_ic_fullscreen_enter);
        if (orientationForced) {
            orientationForced = false;
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(savedOrientation);
            }
        }
    }

    /**
     * The bar's button. On a phone entering fullscreen also turns the screen to landscape (the
     * tablet screens ask for landscape in their listener).
     */
    private void toggleFullscreen() {
        if (fullscreen) {
            removeFullscreen();
        } else {
            setLandscape();
            Activity activity = getActivity();
            if (activity != null && !isTablet()) {
                savedOrientation = activity.getRequestedOrientation();
                orientationForced = true;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        notifyFullscreen();
    }

    private void notifyFullscreen() {
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    private boolean isTablet() {
        return getResources().getBoolean(R.bool.tablet_full) || getResources().getBoolean(R.bool.tablet_seven);
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // analytics

    private AnalyticsManager getAnalyticsManager() {
        Context app = getContext().getApplicationContext();
        return app instanceof TVI24App ? ((TVI24App) app).getAnalyticsManager() : null;
    }

    private FirebaseAnalyticsManager getFirebaseAnalyticsManager() {
        Context app = getContext().getApplicationContext();
        return app instanceof TVI24App ? ((TVI24App) app).getFirebaseAnalyticsManager() : null;
    }

    /**
     * One player event to both managers: an AnalyticsEvent (name = title, label = short URL) and
     * a Firebase "eventPlayer" with the video's type, live type, programme and id.
     */
    private void trackPlayer(AnalyticsEvent.Category category, FirebaseAnalyticsEvent.Category firebaseCategory,
                             FirebaseAnalyticsEvent.Action action, String errorMessage) {
        String shortUrl = FirebaseAnalyticsEvent.trimUrl(url);
        AnalyticsManager analyticsManager = getAnalyticsManager();
        if (analyticsManager != null) {
            analyticsManager.trackEvent(new AnalyticsEvent(category, errorMessage != null ? errorMessage : "", titulo, shortUrl));
        }
        FirebaseAnalyticsManager firebase = getFirebaseAnalyticsManager();
        if (firebase != null) {
            String programa = "";
            String id = "";
            String videoType;
            String liveType;
            if (onlive != null) {
                id = onlive.getId() != null ? onlive.getId() : "";
                videoType = FirebaseAnalyticsEvent.VideoType.LIVE.getLabel();
                liveType = onlive.isEmissaoOnlive() ? FirebaseAnalyticsEvent.LiveType.ONLIVE.getLabel()
                        : FirebaseAnalyticsEvent.LiveType.LIVE.getLabel();
            } else {
                if (video != null) {
                    id = video.getId() != null ? video.getId() : "";
                    if (video.containsPrograma() && video.getPrograma().getTitulo() != null) {
                        programa = video.getPrograma().getTitulo();
                    }
                }
                videoType = video != null && video.isProgramaIntegra() ? FirebaseAnalyticsEvent.VideoType.INTEGRA.getLabel()
                        : FirebaseAnalyticsEvent.VideoType.CLIP.getLabel();
                liveType = FirebaseAnalyticsEvent.LiveType.VOD.getLabel();
            }
            String actionLabel = action.getLabel() + (errorMessage != null ? errorMessage : "");
            firebase.trackPlayerEvent(new FirebaseAnalyticsEvent(shortUrl, titulo,
                    FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel(), titulo,
                    firebaseCategory.getLabel(), actionLabel, FirebaseAnalyticsEvent.Label.VIDEO.getLabel(),
                    programa, id, "", videoType, liveType, "", "ExoPlayer " + ExoPlayerLibraryInfo.VERSION));
        }
    }

    private class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY && !playReported && player != null && player.getPlayWhenReady()) {
                // One play per start, the first time the stream is ready to play.
                playReported = true;
                trackPlayer(onlive != null ? AnalyticsEvent.Category.PLAYER_PLAYS_LIVE : AnalyticsEvent.Category.PLAYER_PLAYS,
                        FirebaseAnalyticsEvent.Category.PLAYER_PLAYS, FirebaseAnalyticsEvent.Action.PLAY, null);
                if (video != null && video.containsPrograma()) {
                    AnalyticsManager analyticsManager = getAnalyticsManager();
                    if (analyticsManager != null) {
                        analyticsManager.trackEvent(new AnalyticsEvent(AnalyticsEvent.Category.PLAY_PROGRAMA,
                                video.getPrograma().getTitulo(), titulo));
                    }
                }
            } else if (state == Player.STATE_ENDED) {
                trackPlayer(AnalyticsEvent.Category.PLAYER_COMPLETES, FirebaseAnalyticsEvent.Category.PLAYER_COMPLETES,
                        FirebaseAnalyticsEvent.Action.COMPLETE, null);
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // A stream that became ready while paused reports its play when it starts playing.
            if (playWhenReady && player != null && player.getPlaybackState() == Player.STATE_READY) {
                onPlaybackStateChanged(Player.STATE_READY);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            String message = error.getMessage() != null ? error.getMessage() : String.valueOf(error.type);
            trackPlayer(AnalyticsEvent.Category.PLAYER_ERROR, FirebaseAnalyticsEvent.Category.PLAYER_ERROR,
                    FirebaseAnalyticsEvent.Action.ERROR, message);
        }
    }
}
