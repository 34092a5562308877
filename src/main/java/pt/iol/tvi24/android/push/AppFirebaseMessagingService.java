/*
 * Receives Firebase push messages and turns them into system notifications that open the matching
 * screen. onMessageReceived reads the data payload and acknowledges receipt to a reception
 * endpoint after a random delay. It then dispatches on the type field to one handler per content
 * kind. The article, gallery, video and live-broadcast handlers first fetch content through the
 * shared IOLService2Volley service and build the notification in its listener, while the timeline
 * and URL handlers build it at once. Each handler ends in createNotificationAndShow, which posts
 * on the "misc" channel that the NotificationHelper built in onCreate registers.
 */
package pt.iol.tvi24.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.listeners.GaleriaListener;
import pt.iol.iolservice2.android.listeners.VideoListener;
import pt.iol.iolservice2.android.listeners.tvi.CanalEmissaoListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.EmissaoTVI24;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.notifications.NotificationHelper;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.timeline.TimelineActicity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;

import timber.log.Timber;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Intent extra keys read by the opened activities. The id tells them which notification
     * launched them.
     */
    public static final String EXTRA_NOTIFICATION_ID = "NOTIF_ID";
    public static final String EXTRA_NOTIFICATION_URL = "NOTIF_URL";

    /**
     * Keys of the push data payload.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_TYPE_ID = "type_id";
    private static final String KEY_BODY = "body";
    private static final String KEY_TITLE = "title";
    /**
     * Payload key of the notification id. Messages without it are ignored entirely.
     */
    private static final String NOTIF_ID = "notiId";

    private static final String TYPE_URL = "url";
    private static final String KEY_TARGET = "target";

    /**
     * Same id as NotificationHelper.MISCELLANEOUS_CHANNEL. Any other value would name a channel
     * that NotificationHelper never creates.
     */
    private static final String CHANNEL_MISC = "misc";

    /**
     * Values of the type field, compared after lower-casing.
     */
    private static final String TYPE_GALLERY = "galeria";
    private static final String TYPE_ARTICLE = "artigo";
    private static final String TYPE_TIMELINE = "timeline";
    private static final String TYPE_VIDEO = "multimedia";
    private static final String TYPE_CANAL = "tv.canalemissao";

    private NotificationHelper notificationHelper;

    /**
     * Cleared in onDestroy so that subscriptions added to it end with the service.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here so the "misc" channel exists before any message is shown.
        notificationHelper = new NotificationHelper(this);
    }

    @Override
    public void onNewToken(String token) {
        // A non-empty token is registered directly. Otherwise the current token is fetched
        // asynchronously and registered only if it is non-empty.
        if (token != null && !token.isEmpty()) {
            onTokenRefresh(token);
        } else {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(instanceIdResult -> {
                        String newToken = instanceIdResult.getToken();
                        if (newToken != null && !newToken.isEmpty()) {
                            onTokenRefresh(newToken);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.i("Received push notification: %s", remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();

        // Map lookups give null for absent keys. A null type means no notification is built, and
        // null or empty title and body are filled in by createNotificationAndShow.
        String notiId = data.get(NOTIF_ID);
        String type = data.get(KEY_TYPE);
        String title = data.get(KEY_TITLE);
        String body = data.get(KEY_BODY);

        // Without a notification id, neither the receipt call nor a notification happens.
        if (notiId != null && !notiId.isEmpty()) {
            // Create client instance
            OkHttpClient client = new OkHttpClient();

            // Create a new Handler instance
            Handler handler = new Handler(Looper.getMainLooper());

            // Create final client instance to be used within inner class
            final OkHttpClient finalClient = client;

            // Construct url
            String urlNotification = "https://externalservices.tvnews.example/notification-producer/v1/reception?target=android&id=" + notiId;

            // Construct GET request
            final Request requestNotification = new Request.Builder()
                    .url(URLService.rewrite(urlNotification))
                    .build();

            // Call the request after a random delay of 1 to 5 seconds
            int delay = 1000 + new Random().nextInt(4001);
            // nextInt(4001) returns 0 to 4000, so the delay is 1000 to 5000 ms, which spreads out
            // the calls from devices receiving the same push. The Runnable runs on the main
            // looper, but enqueue performs the request on OkHttp's own threads.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Call request
                    finalClient.newCall(requestNotification).enqueue(new Callback() {
                        // Failures are dropped. The acknowledgement is fire-and-forget and does
                        // not affect the notification.
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        // Closing the response releases its connection. The body is not needed.
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.close();
                        }

                    });
                }
            }, delay);

            // Type matching ignores case, so "Artigo" reaches openArtigoNotification. An unknown
            // type produces no notification, although the acknowledgement above is still
            // scheduled.
            if (type != null) {
                if (type.toLowerCase().equals(TYPE_ARTICLE)) {
                    openArtigoNotification(notiId, data.get(KEY_TYPE_ID), title, body);
                } else if (type.toLowerCase().equals(TYPE_GALLERY)) {
                    openGaleriaNotification(notiId, data.get(KEY_TYPE_ID), title, body);
                } else if (type.toLowerCase().equals(TYPE_VIDEO)) {
                    openVideoNotification(notiId, data.get(KEY_TYPE_ID), title, body);
                } else if (type.toLowerCase().equals(TYPE_CANAL)) {
                    openDireto(notiId, title, body);
                } else if (type.toLowerCase().equals(TYPE_TIMELINE)) {
                    openTimeLine(notiId, data.get(KEY_TYPE_ID),title,body);
                }else if (type.toLowerCase().equalsIgnoreCase(TYPE_URL)) {
                    //Open URL Notification...
                    openUrlNotification(notiId, data.get(KEY_TARGET),title,body);
                }
            }
        }
    }

    /**
     * Registers the token through URLService and sends it with the shared request service.
     * onNewToken calls this only with a non-empty token.
     */
    public void onTokenRefresh(String s) {
        URLService urlService = new URLService();
        urlService.registerAWSToken(s);
        getService().sendNotification(urlService);
    }

    /**
     * The notification is posted from the fetch listener and only for a non-null article.
     * Exceptions thrown while queuing the request are printed, and nothing is shown.
     */
    private void openArtigoNotification(String notiId, String id, String title, String body) {

        try {
            getService().addRequest("Artigo", id, new ArtigoListener() {
                @Override
                public void getArtigo(Artigo artigo) {
                    if (artigo != null) {

                        Categoria categoria;
                        try {
                            // Parsed from the first keyword. A missing list, an empty list or no
                            // match all give OUTROS.
                            categoria = Categoria.parse(artigo.getPalavrasChave().get(0));
                        } catch (Exception e) {
                            categoria = Categoria.OUTROS;
                        }
                        Noticia noticia = new Noticia(new Publicacao(artigo), categoria);
                        Intent openArticleIntent = new Intent(getApplication(), NoticiasViewPagerDoisActivity.class);
                        if (!TextUtils.isEmpty(notiId)) {
                            openArticleIntent.putExtra(EXTRA_NOTIFICATION_ID, notiId);
                        }
                        // These extras describe a one-item list: key suffix 0, count 1 and start
                        // position 0.
                        openArticleIntent.putExtra("ARTIGO_" + 0, noticia);
                        openArticleIntent.putExtra("MAXNOTICIAS", 1);
                        openArticleIntent.putExtra("FRAGPOSITION", 0);
                        openArticleIntent.putExtra("EXTRA_IS_NOTIFICATION", true);
                        createNotificationAndShow(notiId, title, body, openArticleIntent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a non-null target and title, otherwise nothing is shown. The URL is handed to the main
     * activity as an extra rather than opened here.
     */
    private void openUrlNotification(String notiId, String targetUri,String title, String body){

        if(targetUri != null){
            if(title != null){
                try {

                    Intent openUrlIntent = new Intent(getApplication(), MainSmartphoneActivity.class);

                    if(!TextUtils.isEmpty(targetUri)) {
                        openUrlIntent.putExtra(EXTRA_NOTIFICATION_URL, targetUri);
                    }

                    if (!TextUtils.isEmpty(notiId)) {
                        openUrlIntent.putExtra(EXTRA_NOTIFICATION_ID, notiId);
                    }

                    openUrlIntent.putExtra("EXTRA_IS_NOTIFICATION", true);

                    createNotificationAndShow(notiId, title, body, openUrlIntent);

                } catch (Exception e ){
                    Timber.e("Error parsing Uri: %s", e.getMessage());
                }
            }
        }
    }

    /**
     * Builds and posts a notification that starts toBeExecuted when tapped.
     */
    private void createNotificationAndShow(String notiId, String title, String body, Intent toBeExecuted) {
        // The request code comes from the clock, so intents posted in different milliseconds get
        // separate PendingIntents and FLAG_UPDATE_CURRENT does not overwrite an earlier one's
        // extras. FLAG_IMMUTABLE keeps those extras fixed after creation.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                createID(), toBeExecuted, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder;
        // Before O the builder takes no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_MISC);
        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        // Fallbacks that keep the title line non-empty. Title "" with body "B" gives app name /
        // "B". Title "T" with body "" gives app name / "T". Both empty gives app name / "". Two
        // non-empty values pass through unchanged.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
            title = getString(R.string.app_name);
        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            body = title;
            title = getString(R.string.app_name);
        } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            title = getString(R.string.app_name);
            body = "";
        }
        // BigTextStyle lets a long body expand past one line, and auto-cancel removes the
        // notification once tapped.
        notificationBuilder
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentText(body);
        notificationBuilder.setContentIntent(pendingIntent);
        // Posted under the tag notiId and a second clock-based id, so successive pushes appear
        // side by side instead of replacing each other.
        getNotificationManager().notify(notiId, createID(), notificationBuilder.build());
    }
    /**
     * Truncates the millisecond clock to int. The low 32 bits change every millisecond, so two ids
     * only repeat when taken in the same millisecond or about 49.7 days apart (2^32 ms).
     */
    public int createID() {
        return (int) System.currentTimeMillis();
    }

    /**
     * Shows the notification only when the gallery loads non-null. The gallery screen receives the
     * loaded gallery's id.
     */
    private void openGaleriaNotification(String notifId, String id, String title, String body) {

        try {
            getService().addRequest("Galeria", id, new GaleriaListener() {
                @Override
                public void getGaleria(Galeria galeria) {
                    if (galeria != null) {
                        Intent openGalleryIntent = new Intent(getApplication(), PhotoGalleryActivity.class);
                        openGalleryIntent.putExtra("ID_", galeria.getId());
                        openGalleryIntent.putExtra("EXTRA_IS_NOTIFICATION", true);
                        if (!TextUtils.isEmpty(notifId)) {
                            openGalleryIntent.putExtra(EXTRA_NOTIFICATION_ID, notifId);
                        }
                        createNotificationAndShow(notifId, title, body, openGalleryIntent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queries the Multimedia service for a published video with this id and uses the first result.
     * A null or empty list shows nothing. The video is passed both inside a Noticia with category
     * OUTROS and as the video to play.
     */
    private void openVideoNotification(String notifId, String id, String title, String body) {
        try {
            URLService urlService = new URLService("Multimedia");
            urlService.tipoMultimedia("VIDEO");
            urlService.campo("id", id);
            urlService.campo("_publicados", "true");
            getService().addRequest(urlService, new VideoListener() {
                @Override
                public void getList(List<Video> list) {
                    if (list != null && !list.isEmpty()) {
                        Intent openVideoIntent = new Intent(getApplication(), PlayerActivity.class);
                        openVideoIntent.putExtra("IDNOTICIA", new Noticia(new Publicacao(list.get(0)), Categoria.OUTROS));
                        openVideoIntent.putExtra("TOTALNOTICIAS", 1);
                        openVideoIntent.putExtra("VIDEOATOCAR", list.get(0));
                        if (!TextUtils.isEmpty(notifId)) {
                            openVideoIntent.putExtra(EXTRA_NOTIFICATION_ID, notifId);
                        }
                        openVideoIntent.putExtra("EXTRA_IS_NOTIFICATION", true);
                        createNotificationAndShow(notifId, title, body, openVideoIntent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the TVI24 live broadcast and copies its fields into an Onlive item. The notification
     * is shown even when the broadcast is null, and then the ONLIVE extra is null.
     */
    private void openDireto(String notifId, String title, String body) {
        try {
            URLService urlService = new URLService();
            urlService.setURL("https://front-api.tvnews.example/api/v1/live/broadcast?canal=TVI24");
            IOLService2Volley.getInstance(this).addRequest(urlService, new CanalEmissaoListener() {

                @Override
                public void getItem(EmissaoTVI24 tvi) {
                    Onlive onlive = null;
                    if (tvi != null) {
                        onlive = new Onlive();
                        onlive.setId(tvi.getId());
                        onlive.setImageId(tvi.getCover());
                        onlive.setTitle(tvi.getTitle());
                        onlive.setUrlVideo(tvi.getVideoUrl());
                        onlive.setUrlPopin(tvi.getVideoUrlSmall());
                        onlive.setEmissaoOnlive(false);
                    }

                    Intent openDiretoIntent = new Intent(getApplication(), OnliveActivity.class);
                    openDiretoIntent.putExtra("ONLIVE", onlive);
                    if (!TextUtils.isEmpty(notifId)) {
                        openDiretoIntent.putExtra(EXTRA_NOTIFICATION_ID, notifId);
                    }
                    openDiretoIntent.putExtra("EXTRA_IS_NOTIFICATION", true);
                    createNotificationAndShow(notifId, title, body, openDiretoIntent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs no fetch, because the timeline id travels as an extra. Here the tag given to
     * createNotificationAndShow is the timeline id, not notifId.
     */
    public void openTimeLine(String notifId, String id, String title, String body) {
        Intent openTimeLineIntent = new Intent(getApplication(), TimelineActicity.class);
        openTimeLineIntent.putExtra("EXTRA_ID_TIMELINE", id);
        if (!TextUtils.isEmpty(notifId)) {
            openTimeLineIntent.putExtra(EXTRA_NOTIFICATION_ID, notifId);
        }
        createNotificationAndShow(id, title, body, openTimeLineIntent);
    }

    /**
     * Single shared request service, used for content fetches and token registration.
     */
    private IOLService2Volley getService() {
        return IOLService2Volley.getInstance(this);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
