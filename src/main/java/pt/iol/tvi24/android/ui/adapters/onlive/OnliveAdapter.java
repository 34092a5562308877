/*
 * Fills a RecyclerView of live-stream items, each row showing a title, a thumbnail, a broadcast
 * badge and, when on Wi-Fi, a muted HLS preview. The constructor copies the items and builds one
 * player per item, so the player at index i serves position i. A bind on Wi-Fi goes through
 * loadOnliveItemVideo and loadVideo, then either a cached or a freshly requested token, and
 * finally playVideo. Each started preview gets a PlaybackStateListener that hides or shows the
 * thumbnail. A click goes to the owning fragment if there is one, otherwise it opens
 * OnliveActivity, possibly after an interstitial ad; clearExoPlayer releases the players.
 */
package pt.iol.tvi24.android.ui.adapters.onlive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.WMSTokenListener;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.fragments.onlive.base.BaseOnliveCustomFragment;
import pt.iol.tvi24.android.utils.Utils;

public class OnliveAdapter extends RecyclerView.Adapter<OnliveAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    private List<Onlive> onliveList;

    /**
     * Index-aligned with onliveList; filled only in createOnliveList and released only by
     * clearExoPlayer.
     */
    private List<SimpleExoPlayer> onliveItemPlayerList;
    /**
     * Holds listeners in the order playVideo created them, not by position, so removal matches on
     * the thumbnail view instead.
     */
    private List<PlaybackStateListener> onliveItemPlayerListenerList;
    /**
     * The badge is shown for the item with this id; null or "-1" means no item gets it.
     */
    private String tvi24Id;
    /**
     * When non-null, clicks are handed to it and no activity is started.
     */
    private BaseOnliveCustomFragment fragment;

    public OnliveAdapter(Context context, Activity activity, List<Onlive> onliveList, String tvi24Id, BaseOnliveCustomFragment fragment) {
        this.context = context;
        this.activity = activity;
        this.tvi24Id = tvi24Id;
        this.fragment = fragment;
        createOnliveList(onliveList);
    }

    /**
     * Copies the caller's list, so later changes to it don't alter the item count, and builds a
     * player per item with the activity as its context; an empty list yields no rows and no
     * players.
     */
    private void createOnliveList(List<Onlive> onliveList) {
        this.onliveList = new ArrayList<>();
        onliveItemPlayerList = new ArrayList<>();
        onliveItemPlayerListenerList = new ArrayList<>();

        for (Onlive onlive : onliveList) {
            this.onliveList.add(onlive);

            SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(activity).build();
            onliveItemPlayerList.add(exoPlayer);
        }
    }

    @Override
    public int getItemCount() {
        return onliveList.size();
    }


    /**
     * Inflates without attaching to the parent, because RecyclerView attaches the row itself.
     */
    @Override
    public OnliveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View signedUserView = inflater.inflate(R.layout.onlive_item, parent, false);

        // Return a new holder instance
        return new ViewHolder(signedUserView, context);

    }

    /**
     * Nothing is bound when context or the item is null, so a recycled holder keeps whatever the
     * previous item put in it.
     */
    @Override
    public void onBindViewHolder(OnliveAdapter.ViewHolder viewHolder, int position) {

        // Get the data model based on position
        final Onlive onliveItem = onliveList.get(position);

        if (context != null && onliveItem != null) {


            if (tvi24Id != null && !tvi24Id.equals("-1") && tvi24Id.equals(onliveItem.getId())) {
                viewHolder.onliveItemTextEmissao.setVisibility(View.VISIBLE);
            } else {
                viewHolder.onliveItemTextEmissao.setVisibility(View.GONE);
            }


            viewHolder.onliveItemText.setTypeface(Utils.getFontGoodHeadlinePro(context));

            viewHolder.onliveItemText.setText(onliveItem.getTitle());

            if(onliveItem.getImageId()!=null){
                // The thumbnail URL is the image id with "/400" appended; the placeholder shows
                // until Picasso finishes loading.
                Picasso.get().load(onliveItem.getImageId() + "/400").placeholder(context.getResources().getDrawable(R.drawable.placeholder_direto)).into(viewHolder.onliveItemImage);
            }else{
                viewHolder.onliveItemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_direto));
            }


            // A live broadcast gets a red row background, any other item dark grey.
            if (onliveItem.isEmissaoOnlive()) {
                viewHolder.onliveItemLayout.setBackgroundColor(getColor(R.color.onlive_vermelho));
            } else {
                viewHolder.onliveItemLayout.setBackgroundColor(getColor(R.color.cinzaescuro));
            }

            // Relies on the index alignment between onliveList and onliveItemPlayerList.
            SimpleExoPlayer onliveItemPlayer = onliveItemPlayerList.get(position);

            //Autoplay only on Wi-Fi
            if(hasWifiConnection(context)) {
                // Off Wi-Fi no player is attached during this bind, so only the thumbnail is
                // shown.
                loadOnliveItemVideo(onliveItemPlayer, viewHolder.onliveItemImage, viewHolder.onliveItemVideo, onliveItem);
            }

            //If last item remove divider
            if (position == (onliveList.size() - 1)) {
                viewHolder.onliveItemDivider.setVisibility(View.GONE);
            } else {
                viewHolder.onliveItemDivider.setVisibility(View.VISIBLE);
            }

            // The listener captures onliveItem and onliveItemPlayer, so it acts on the item bound
            // at this moment even if the holder is later reused.
            viewHolder.onliveItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment != null) {
                        fragment.loadOnliveItem(onliveItem);
                    } else if (activity != null) {

                        // The preview is stopped before leaving so it does not keep playing behind
                        // the new screen.
                        if (onliveItemPlayer != null && onliveItemPlayer.isPlaying()) {
                            onliveItemPlayer.stop(false);
                        }

                        final Intent intent = new Intent(activity, OnliveActivity.class);
                        try {
                            intent.putExtra("ONLIVE", onliveItem);
                            // The counter grows on every click. When Publicity says an ad is due
                            // and one is loaded, the activity starts only in onAdClosed, after the
                            // ad; the counter is then reset and a new ad is requested.
                            Publicity.incrementCounterInterstitials();
                            if (Publicity.checkIfIsToShowInterstitialActivity(activity)) {
                                InterstitialAd interstitial = Publicity.getInterstitial();

                                if (interstitial != null) {
                                    if (interstitial.isLoaded()) {
                                        interstitial.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdOpened() {
                                                // Makes the analytics manager skip its next event
                                                // while the ad is on screen.
                                                TVI24App.get(activity).getAnalyticsManager().ignoreNextEvent();
                                            }


                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                activity.startActivity(intent);
                                            }
                                        });
                                        interstitial.show();
                                        Publicity.resetCounterInterstitials();
                                        Publicity.getIntertitalAds(activity, "hp","hp");
                                    } else {
                                        // An ad that exists but isn't loaded yet is skipped.
                                        // Another is requested only if the earlier load finished,
                                        // and the activity then opens at once.
                                        if (Publicity.getInterstititialCompleted())
                                            Publicity.getIntertitalAds(activity, "hp","hp");
                                        activity.startActivity(intent);
                                    }
                                } else {
                                    activity.startActivity(intent);
                                }
                            } else {
                                activity.startActivity(intent);
                            }
                        }catch (Exception e){
                            // Any failure here is only printed, and the new screen is not opened.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }

    /**
     * Returns true only when the Wi-Fi network info exists, is available and is in the CONNECTED
     * state; a null context, manager or info gives false.
     */
    private boolean hasWifiConnection(Context context) {
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0, a fully transparent colour, when context or resources are missing; API 23 and
     * later use ContextCompat.
     */
    public int getColor(int id) {
        if(context!=null && context.getResources()!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ContextCompat.getColor(context, id);
            } else {
                //noinspection deprecation
                return context.getResources().getColor(id);
            }
        }
        return 0;
    }

    /**
     * ButterKnife fills the annotated fields inside the constructor, so they are usable right
     * after super, as the typeface line needs.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.onliveItemLayout)
        ConstraintLayout onliveItemLayout;

        @BindView(R.id.onliveItemVideo)
        PlayerView onliveItemVideo;

        @BindView(R.id.onliveItemImage)
        ImageView onliveItemImage;

        @BindView(R.id.onliveItemText)
        TextView onliveItemText;

        @BindView(R.id.onliveItemTextEmissao)
        TextView onliveItemTextEmissao;

        @BindView(R.id.onliveItemDivider)
        View onliveItemDivider;

        public ViewHolder(View view, Context context) {
            super(view);
            ButterKnife.bind(this, view);

            onliveItemText.setTypeface(Utils.getFontGoodHeadlinePro(context));

        }
    }


    /**
     * Shows the player view, mutes the preview with volume 0, attaches the item's player and hides
     * its controls, then starts loading the item's popin stream.
     */
    private void loadOnliveItemVideo(SimpleExoPlayer itemPlayer,ImageView itemImage, PlayerView itemPlayerView, Onlive onliveItem) {

        if (itemPlayerView != null && itemPlayer != null) {

            itemPlayerView.setVisibility(View.VISIBLE);
            itemPlayer.setVolume(0);
            itemPlayerView.setPlayer(itemPlayer);
            itemPlayerView.hideController();

            loadVideo(itemPlayer,itemImage, onliveItem.getUrlPopin());
        }

    }

    /**
     * A null or empty cached token triggers a network request, and playback then starts later in
     * that request's callback instead of in this call.
     */
    private void loadVideo(SimpleExoPlayer itemPlayer,ImageView itemImage, String urlStream) {
        String videoWMSToken = getCachedWMSToken();

        if (videoWMSToken == null || videoWMSToken.isEmpty()) {
            getNewWMSToken(itemPlayer,itemImage,urlStream);
        } else {
            playVideo(itemPlayer,itemImage,urlStream, videoWMSToken);
        }
    }

    /**
     * A token is reused for 20 hours, that is 20*60*60*1000 = 72,000,000 ms. With a token saved at
     * t, a call at t+19h returns it and a call at t+21h returns "". A missing timestamp defaults
     * to 0, which is always too old.
     */
    private String getCachedWMSToken() {
        if (context != null) {
            SharedPreferences sharedPreferences = Utils.getMySharedPreferences(context);
            if (sharedPreferences != null) {
                Date now = new Date();
                long videoWMSTS = sharedPreferences.getLong("videowmsts", 0);

                if ((now.getTime() - videoWMSTS) < (20 * 60 * 60 * 1000)) {
                    return sharedPreferences.getString("videowmstk", "");
                }

            }
        }
        return "";
    }

    private URLService getURLWMSToken(String deviceId) {
        URLService service = new URLService();
        service.setURLWMSToken(deviceId);
        return service;
    }

    /**
     * The device's ANDROID_ID is sent as the id for the token request.
     */
    private void getNewWMSToken(SimpleExoPlayer itemPlayer, ImageView itemImage,String urlStream) {
        if (context != null) {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            IOLService2Volley service = IOLService2Volley.getInstance(context);
            if (service != null) {
                service.addRequest(getURLWMSToken(android_id), (WMSTokenListener) json -> {
                    // Only a non-empty response is stored, together with the current time, and
                    // played. The write is done with commit, so the timestamp is on disk before
                    // playVideo runs. On an empty response nothing plays and the thumbnail stays.
                    if (json != null && !json.isEmpty()) {
                        SharedPreferences sharedPrefs = Utils.getMySharedPreferences(context);
                        if (sharedPrefs != null) {
                            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
                            sharedPrefsEditor.putString("videowmstk", json);
                            sharedPrefsEditor.putLong("videowmsts", new Date().getTime());
                            sharedPrefsEditor.commit();
                        }

                        playVideo(itemPlayer,itemImage,urlStream, json);
                    }
                });
            }
        }
    }


    private void playVideo(SimpleExoPlayer itemPlayer, ImageView itemImage, String urlStream, String wmsToken) {
        if (urlStream != null && context != null) {
            // Everything after the auth marker is replaced by the token, so
            // "stream.m3u8?wmsAuthSign=old" with token "abc" becomes
            // "stream.m3u8?wmsAuthSign=abc". A URL without the marker gets the marker and the
            // token appended.
            String[] urlPart = urlStream.split("wmsAuthSign=");
            if (urlPart.length > 0) {
                String wmsUrl = urlPart[0] + "wmsAuthSign=";
                wmsUrl = wmsUrl + wmsToken;

                // The string argument is the user agent sent with the HLS requests.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, "exoplayer-codelab");
                HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).
                        createMediaSource(Uri.parse(wmsUrl));

                // A new listener is created on every call and appended in call order. Earlier
                // listeners on the same image are first removed from every player.
                // clearExoPlayer removes them all from every player.
                removeImageListeners(itemImage);
                PlaybackStateListener playbackStateListener = new PlaybackStateListener(itemImage);
                onliveItemPlayerListenerList.add(playbackStateListener);

                itemPlayer.addListener(playbackStateListener);
                itemPlayer.setPlayWhenReady(true);
                // Both flags are false, so the player keeps its position and state instead of
                // resetting them; playWhenReady makes it start as soon as it is ready.
                itemPlayer.prepare(mediaSource, false, false);
            }
        }

    }

    /**
     * Matches listeners by view identity, not equality. Because it is unknown which player each
     * listener was added to, it is removed from every player before being dropped from the list.
     * Without this, a recycled row's thumbnail would still follow a previous item's player.
     */
    private void removeImageListeners(ImageView itemImage) {
        Iterator<PlaybackStateListener> iterator = onliveItemPlayerListenerList.iterator();
        while (iterator.hasNext()) {
            PlaybackStateListener listener = iterator.next();
            if (listener.onliveItemImage == itemImage) {
                for (SimpleExoPlayer exoPlayer : onliveItemPlayerList) {
                    if (exoPlayer != null) {
                        exoPlayer.removeListener(listener);
                    }
                }
                iterator.remove();
            }
        }
    }

    /**
     * Maps player state to thumbnail visibility: READY hides it so the video frames show through,
     * and every other state shows it. INVISIBLE keeps the thumbnail's space in the layout.
     */
    private class PlaybackStateListener implements Player.EventListener {

        private ImageView onliveItemImage;

        PlaybackStateListener(ImageView onliveItemImage) {
            this.onliveItemImage = onliveItemImage;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    if (onliveItemImage != null) {
                        onliveItemImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case Player.STATE_ENDED:
                    if (onliveItemImage != null) {
                        onliveItemImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case Player.STATE_IDLE:
                    if (onliveItemImage != null) {
                        onliveItemImage.setVisibility(View.VISIBLE);
                    }
                    break;
                case Player.STATE_READY:
                    if (onliveItemImage != null) {
                        onliveItemImage.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    if (onliveItemImage != null) {
                        onliveItemImage.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * The owner calls this when the list is done with. It removes the listeners (added in call
     * order, not by position) and then releases every player, played or not. Released players
     * cannot be prepared again.
     */
    public void clearExoPlayer() {
        for (int i = 0; i < onliveItemPlayerList.size(); i++) {
            SimpleExoPlayer exoPlayer = onliveItemPlayerList.get(i);
            if (exoPlayer != null) {
                for (PlaybackStateListener playbackStateListener : onliveItemPlayerListenerList) {
                    exoPlayer.removeListener(playbackStateListener);
                }
                exoPlayer.release();
            }
        }
    }
}
