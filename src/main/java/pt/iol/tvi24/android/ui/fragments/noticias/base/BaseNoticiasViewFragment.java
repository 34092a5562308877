/*
 * Renders one news article in a fragment: the cover, title, date, category and author footer, the
 * article HTML rewritten into a styled WebView, ad slots, related videos, galleries and articles,
 * and a strip of live broadcasts. The host fills the public fields, calls setActivity and then
 * setVariables; onViewCreated then reads artigo from noticia, runs setLayout and shows the cached
 * live list. onResume, on the visible page only, reports analytics or first fetches the full
 * article, then refreshes the live list. Gallery, video, related-article and live screens open
 * through the same interstitial-ad gate.
 */
package pt.iol.tvi24.android.ui.fragments.noticias.base;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.HListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.listeners.OnliveListListener;
import pt.iol.iolservice2.android.listeners.WMSTokenListener;
import pt.iol.iolservice2.android.listeners.tvi.CanalEmissaoListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.AnalyticsManager;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.listeners.NoticiaLoadListener;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.ArtigoRelacionadoAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.FotoGaleriaRelacionadoAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.VideoRelacionadoAdapter;
import pt.iol.tvi24.android.ui.adapters.onlive.OnliveAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.views.ArticleShareView;
import pt.iol.tvi24.android.ui.views.ScrollViewX;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.BlurBitmap;
import pt.iol.tvi24.android.utils.ColorFonts;
import pt.iol.tvi24.android.utils.RoundedImageViewUtils;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

import timber.log.Timber;

/**
 * Holds all page state in fields that the setup helpers fill and the callbacks read later, so the
 * helpers depend on one another's order inside setLayout.
 */
public class BaseNoticiasViewFragment extends Fragment {
    public static final String KEY_REFERRER = "REFERRER";
    /**
     * Placed, with SPLITCHAR after it, in front of the hex digits of every non-null result of
     * encryptHex.
     */
    public static final String DUMMYCHARS = "A12FFA";
    public static final String SPLITCHAR = "Z";
    /**
     * Maps a value from 0 to 15 to its uppercase hex digit; bytesToHex indexes it with each half
     * of a byte.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Set in onViewCreated from noticia and replaced when getArtigoFromService returns; onResume
     * uses its content to choose between reporting analytics and fetching the full article.
     */
    public Artigo artigo;
    public boolean isOpiniao;
    /**
     * True for either tablet resource flag; set in setVariables and read for orientation, font
     * size, iframe width, the cover blur, ad placement and the title-bar fade threshold.
     */
    public boolean isTabletMode;
    /**
     * Root layout of the page; every findViewById in setLayout and its helpers searches it, and
     * onDestroy unbinds its drawables.
     */
    public RelativeLayout view;
    public NoticiaLoadListener noticiaLoadListener;
    /**
     * Ad view supplied from outside; createMRECView returns at once while it is null.
     */
    public PublisherAdView mrecView;
    /**
     * Computed in setTopNew; when true, clearImageLoader wipes the image loader's disc and memory
     * caches on destroy.
     */
    public boolean containsGaleria;
    public boolean isFullGallery;
    /**
     * Request queue for article and live-list calls; getArtigoFromService, openArtigoRelacionado
     * and requestOnlive dereference it without a null check, so it has to be set before those run.
     */
    public IOLService2Volley service;
    public boolean isTabletFull;
    public boolean isFromNotification;
    /**
     * Read only by createMRECView on tablets, together with isLandscape, to choose the ad's top
     * margin.
     */
    public boolean containsImageUrl;
    public boolean isLandscape;
    /**
     * Shared loader for the cover, author photos and list adapters; each display call first
     * initialises it with the default configuration if it is not yet initialised.
     */
    public ImageLoader imageLoader;
    public Noticia noticia;
    private Activity activity;
    private AnalyticsManager analyticsManager;
    private Typeface regularTypeface;
    private Typeface lightTypefaceBold;
    private Typeface boldTypeface;
    private Typeface iconTypeface;
    private HListView videoRelacionadoList;
    private HListView opiniaoComentadoresList;
    private HListView fotoRelacionadoList;
    private TextView tDate;
    private TextView categoria;
    private TextView rodap;
    private TextView texto;
    private WebView webView;
    private ScrollViewX scrollView;
    /**
     * Main video followed by the article's multimedia videos; positions tapped in the
     * related-videos list index straight into it.
     */
    private ArrayList<Video> arMultimedias;
    private List<Galeria> arGaleria;
    private List<Artigo> artigosRel;
    private ImageView capa;
    private String referrer;

    private String imageTablet;
    private TextView title;
    private String rodape;
    private DisplayImageOptions options;

    private RelativeLayout layoutWebviews;
    private String capaCaminho;
    private ListView recommendationsListView;

    //onlive
    private RelativeLayout onliveLayout;

    private RecyclerView onliveList;
    private ConstraintLayout onlive1ItemLayout;
    private ImageView onlive1ItemImage;
    private TextView onlive1ItemText;
    private TextView onlive1ItemTextEmissao;
    private PlayerView onlive1ItemVideo;
    private SimpleExoPlayer onlive1ItemPlayer;
    private View onliveListShadow;
    /**
     * One listener instance, so clearExoPlayer removes the same object that playVideo added.
     */
    private PlaybackStateListener playbackStateListener = new PlaybackStateListener();
    private OnliveAdapter onliveAdapter;
    private String videoId;
    private int videoDuration;
    /**
     * Prefix that shouldOverrideUrlLoading looks for, together with a v query parameter, before
     * handing a link to the YouTube app.
     */
    private static final String YOUTUBE = "https://www.youtube.com/";

    /**
     * Needs to run before setVariables, because the typefaces, analytics manager, intents and
     * WebView built later all use this activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVariables() {

        // tablet_full implies tablet mode, so isTabletMode is true for either flag; the requested
        // orientation follows, sensor landscape on tablets and sensor portrait otherwise, and is
        // skipped when no activity was set.
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
        if (isTabletMode && activity != null)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else if (activity != null)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        regularTypeface = Utils.getFontRegular(activity);
        lightTypefaceBold = Utils.getFontGoodHeadlinePro(activity);
        boldTypeface = Utils.getFontBold(activity);
        iconTypeface = Utils.getIconsFont(activity);

        // Shared display options: a grey colour for empty or failed URIs, stretched scaling, no
        // memory or disc caching, and RGB_565 bitmaps at two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.color.bg_cinza).showImageOnFail(R.color.bg_cinza)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();

        imageTablet = "<div id=\"secondary\">";

        //Analytics
        analyticsManager = TVI24App.get(activity).getAnalyticsManager();
    }

    /**
     * Stops the muted live preview whenever the page leaves the foreground; onResume starts it
     * again through requestOnlive.
     */
    @Override
    public void onPause() {
        clearExoPlayer();
        super.onPause();
    }

    /**
     * Releases in order the live player, the gallery image caches and the WebView before unbinding
     * the view's drawables.
     */
    @Override
    public void onDestroy() {
        //parar exoplayer onlive
        clearExoPlayer();

        clearImageLoader();

        // Stopping the load, detaching both clients and loading an empty page keeps the article
        // page from calling back into this fragment once it is destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.loadDataWithBaseURL("about:blank", "<html></html>", "text/html", "UTF-8", null);
        }

        // memory release
        Utils.unbindDrawables(view);
        System.gc();

        super.onDestroy();
    }


    /**
     * artigo is read from noticia here, so noticia must already be set; setLayout then builds
     * every section and requestCachedOnlive shows the live strip from the last saved list before
     * onResume fetches a fresh one.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        artigo = noticia.getPublicacao().getArtigo();

        recommendationsListView = view.findViewById(R.id.recommendations_list);
        // Asking the parent not to intercept lets the recommendations list scroll inside the outer
        // scroll view; returning false leaves the touch itself to the list.
        recommendationsListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        setLayout();
        requestCachedOnlive();
    }

    /**
     * Pager pages can stay resumed while off screen, so the visible-only work in onResume runs
     * here when an already resumed page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page reports the article, so neighbouring pages kept alive by a pager
        // stay silent.
        if (getUserVisibleHint()) {
            // Default referrer, replaced by the KEY_REFERRER argument whenever one was passed.
            referrer = "https://news.example/";

            Bundle args = this.getArguments();
            if (args != null && args.containsKey(KEY_REFERRER)) {
                referrer = args.getString(KEY_REFERRER);
            }

            // An article without body content is fetched in full first; getArtigoFromService
            // reports analytics once the full article arrives, so each view is counted once.
            if (artigo != null) {
                if (artigo.getConteudo() != null) {
                    sendDataToAnalytics();
                } else {
                    getArtigoFromService();
                }
            }

        }
        // onliveLayout is only set after setLayout has run, so the network refresh waits until the
        // view exists.
        if (onliveLayout != null) {
            requestOnlive();
        }
    }

    /**
     * Hex-encodes the text's bytes in the platform default charset behind DUMMYCHARS and
     * SPLITCHAR: "Hi" gives bytes 0x48 0x69 and so "A12FFAZ4869". A null text gives an empty
     * string.
     */
    public static String encryptHex(String text) {
        if (text != null) {
            return DUMMYCHARS + SPLITCHAR + bytesToHex(text.getBytes());
        } else {
            return "";
        }
    }

    /**
     * Two output characters per byte, high half first; masking with 0xFF turns a negative byte
     * such as -1 into 255, which gives "FF" instead of a negative array index.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Builds a JSON object by string concatenation of the six values under the keys shown and
     * hands the text to encryptHex.
     */
    public static String encryptSmartTop(String idContent, String type, String platform, String message, String subType, String idUser) {
        String text = "{\"idConteudo\": \"" + idContent + "\",\"tipoConteudo\": \"" + type + "\",\"plataforma\": \"" + platform + "\",\"origem\": \"" + message + "\"," +
                "\"programa\": \"" + subType + "\",\"idUser\": \"" + idUser + "\"}";
        return encryptHex(text);
    }

    /**
     * Wraps the encoded payload in a URLService so it can go on the request queue.
     */
    private URLService setURLSmartTopEncoded(String encText) {
        URLService urlService = new URLService();
        urlService.setURLSmartTopEncoded(encText);
        return urlService;
    }

    /**
     * Sends one article view to the server counter: the id is empty when any link from noticia to
     * the article is missing, and nothing is sent when getInstance returns no service.
     */
    private void sendServerAnalyticsArticleEvent() {
        String idArticle = "";
        if (noticia != null && noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null) {
            idArticle = noticia.getPublicacao().getArtigo().getId();
        }
        String smartTopEncodedString = encryptSmartTop(idArticle, "artigo", "app", "tvi24", "", "");
        IOLService2Volley service = IOLService2Volley.getInstance(getContext());
        if(service != null) {
            service.addRequest(setURLSmartTopEncoded(smartTopEncodedString));
        }
    }

    /**
     * Reports one article view to three places: the server counter, screen tracking plus the
     * Firebase screen event when there is a title, and trackArtigo with the referrer chosen in
     * onResume. It returns early before the fragment has an activity or before setVariables
     * created analyticsManager.
     */
    private void sendDataToAnalytics() {
        if (getActivity() == null || analyticsManager == null || noticia == null || noticia.getPublicacao() == null || noticia.getPublicacao().getArtigo() == null) {
            return;
        }
        sendServerAnalyticsArticleEvent();
        if (noticia.getPublicacao().getArtigo().getTitulo() != null) {
            analyticsManager.trackScreen("Artigo - " + noticia.getPublicacao().getArtigo().getTitulo());

            String title = noticia.getPublicacao().getArtigo().getTitulo();
            String contentType = FirebaseAnalyticsEvent.ContentType.ARTICLE.getLabel();
            TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(
                    new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(noticia.getPublicacao().getArtigo().getCaminhoAbsoluto()), title, contentType));
        }

        analyticsManager.trackArtigo(noticia.getPublicacao().getArtigo(), referrer);
    }

    /**
     * Fetches the full article by id; on arrival it rebuilds noticia and artigo, redraws the page
     * and reports analytics.
     */
    private void getArtigoFromService() {
        service.addRequest("Artigo", artigo.getId(), new ArtigoListener() {
            @Override
            public void getArtigo(Artigo artigo) {

                Categoria categoria;

                // The category is parsed from the first keyword. A null or empty list throws and
                // falls back to OUTROS.
                try {
                    // The category is taken from the first keyword; a null or empty keyword list
                    // throws and falls to OUTROS.
                    categoria = Categoria.parse(artigo.getPalavrasChave().get(0));
                } catch (Exception e) {
                    categoria = Categoria.OUTROS;
                }

                // The answer can arrive after the fragment was detached; returning here keeps
                // setLayout from touching a view that is gone.
                if (!isAdded()) return;
                noticia = new Noticia(new Publicacao(artigo), categoria);
                BaseNoticiasViewFragment.this.artigo = artigo;
                // Runs the whole layout again with the full article; createWebView replaces the
                // earlier WebView instead of stacking a second one.
                setLayout();
                sendDataToAnalytics();
            }
        });
    }

    /**
     * Clears the caches on a background thread, only for gallery articles and only when the loader
     * has been initialised.
     */
    public void clearImageLoader() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (imageLoader != null) {
                    if (containsGaleria) {
                        if (imageLoader.isInited()) imageLoader.clearDiscCache();
                        if (imageLoader.isInited()) imageLoader.clearMemoryCache();
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Body pipeline: checkImages walks the img tags, then checkRegexVideos rewrites embedded
     * videos and wraps the result in the styled page for the WebView.
     */
    public void checkConteudo(String conteudo) {
        String textoConteudo = checkImages(conteudo);
        checkRegexVideos(textoConteudo);
    }

    private String addHeaderHTML(String textoConteudo) {

        //Check corhtml
        String cor;

        // Body font size by device: 17 on phones, 19 on seven-inch tablets and 21 on full tablets,
        // with tablet_full checked first.
        int tamanhoFonte = 17;
        if (getResources() != null && getResources().getBoolean(R.bool.tablet_full)) {
            tamanhoFonte = 21;
        } else if (getResources() != null && getResources().getBoolean(R.bool.tablet_seven)) {
            tamanhoFonte = 19;
        }

        // Link and quote-mark colour comes from the opinion palette for opinion pieces and from
        // the article's category title otherwise.
        if (isOpiniao) {
            cor = ColorFonts.getCor("Opiniao", getActivity());
        } else {
            cor = ColorFonts.getCor(noticia.getCategoria().getTitulo(), getActivity());
        }
        // Wraps the content in a full page whose styles load the bundled Roboto fonts from the app
        // assets, float the primary and secondary blocks, and draw a large coloured opening quote
        // before each blockquote.
        textoConteudo = "<html><head><title></title></head><style type=\"text/css\"> @font-face { font-family: MyFont; " + "src: url(\"file:///android_asset/Font/Roboto-Regular.ttf" + "\")}" +
                "@font-face { font-family: MyFontMedium; " + "src: url(\"file:///android_asset/Font/Roboto-Medium.ttf" + "\")}" +
                "@font-face { font-family: MyFontSlabBold; " + "src: url(\"file:///android_asset/Font/RobotoSlab-Bold.ttf" + "\")}" +

                "body { font-family: MyFont; text-align: left; background:transparent; font-size:" + tamanhoFonte + " }" +

                "#pubtitle { font-family: MyFont; font-size: 12; color:#555555; }" +
                "#primary { float: left; width: 100%; } " +
                "#secondary { float: right; margin-left:45px; }" +

                "#youtubeicone { float: left; width: 100%; margin-bottom:45px; } " +
                "#imagemargin { margin-bottom:50px; }" +

                "a {font-family: MyFontMedium; color:" + cor + ";}" +
                "h2 {    display: block;    font-size: 20;    margin-top: 0;    margin-bottom: 10;    margin-left: 0;    margin-right: 10;    font-weight: regular;}" +
                "blockquote {              position: relative;              margin-left: 0;              margin-top: 10;              margin-bottom: 10;              padding-left: 55px;              font-family:MyFont;              font-size:" + tamanhoFonte + "px;}" +

                "blockquote:before {                      color: " + cor + ";                      font-family:MyFontSlabBold;                      position: absolute;                      left: -5px;                      top: -35px;                      font-style: normal;                      content: '\\201C';                      font-size: 100px;                      font-weight: lighter;                      line-height: 140px;}" +
                "</style><body link='B60808'>" + textoConteudo;

        // Two line breaks after the content leave space below the last paragraph before the page
        // closes.
        textoConteudo += "<br><br>";
        textoConteudo += "</body></html>";

        return textoConteudo;
    }

    /**
     * Picks the pattern pair: iframes that embed youtube, with the id after embed/, or tubechop
     * object tags, with the id after vurl= up to the next ampersand.
     */
    private String checkYouTubeVideos(String textoConteudo, boolean isNewTVI) {
        if (isNewTVI) {
            return checkYouTubeVideos(textoConteudo, "<iframe[^>]*www.youtube[^>]*></iframe>", "embed/(.*?)\"", isNewTVI);
        } else {
            return checkYouTubeVideos(textoConteudo, "<object(.+?)tubechop(.+?)</object>", "vurl=(.*?)&", isNewTVI);
        }
    }

    /**
     * YouTube tags are replaced first, so checkOtherVideos only resizes the iframes left
     * afterwards; each step runs only when its marker text appears. The page is built only while
     * attached, since createWebView needs the activity and layout.
     */
    public void checkRegexVideos(String textoConteudo) {
        if (textoConteudo.contains("youtube"))
            textoConteudo = checkYouTubeVideos(textoConteudo, true);
        if (textoConteudo.contains("tubechop"))
            textoConteudo = checkYouTubeVideos(textoConteudo, false);
        if (textoConteudo.contains("<iframe"))
            textoConteudo = checkOtherVideos(textoConteudo);

        if (isAdded())
            createWebView(addHeaderHTML(textoConteudo));
    }

    /**
     * Replaces the first matching tag with a centred play icon linking to a short YouTube address
     * for the extracted id, then recurses on the text after the tag, so matches are replaced from
     * left to right. With no match the text comes back as it is, which ends the recursion.
     */
    public String checkYouTubeVideos(String textoConteudo, String regex1, String regex2, boolean isNewTVI) {
        int length = textoConteudo.length();
        Pattern p = Pattern.compile(regex1);
        Matcher m = p.matcher(textoConteudo);
        String tagAtual = null;

        if (m.find()) {
            tagAtual = m.group(0);
        }
        String tagRemover;
        if (tagAtual != null) {
            tagRemover = tagAtual;
        } else {
            return textoConteudo;
        }

        int indexStart = m.start();
        int indexStop = m.end();

        String textoAAdd = textoConteudo.substring(0, indexStart);

        String youID;
        p = Pattern.compile(regex2);
        m = p.matcher(tagRemover);
        // Trims the id: for a capture of "abc123?rel=0" the part before the question mark,
        // "abc123", is kept; otherwise a capture containing /embed/ keeps the text before it.
        // Without an id match the link carries an empty id.
        if (m.find()) {
            youID = m.group(1);
            if (youID.contains("?")) {
                int indexhttpstart = youID.indexOf("?");
                youID = youID.substring(0, indexhttpstart);
            } else if (m.group(1).contains("/embed/")) {
                int indexhttpstart = m.group(1).indexOf("/embed/");
                youID = m.group(1).substring(0, indexhttpstart);
            }
        } else {
            youID = "";
        }

        textoAAdd += "<div id=\"youtubeicone\"><center><a href='https://youtu.be/" + youID + "' align='center'>" +
                "<img src=\"file:///android_res/drawable/icon_video_lista.png\" width='55' height='55' >" +
                "<br>Veja o video</a><br><br></center></div>";

        // Only the text after the tag is searched again, so the inserted icon markup is never
        // rescanned.
        textoConteudo = textoAAdd + checkYouTubeVideos(textoConteudo.substring(indexStop, textoConteudo.length()), isNewTVI);

        return textoConteudo;

    }

    /**
     * Walks the img tags one at a time, recursing on the text after each match, and reassembles
     * the text with every tag kept at its place.
     */
    private String checkImages(String textoConteudo) {
        int length = textoConteudo.length();
        Pattern p = Pattern.compile("<img(.*?)>");
        Matcher m = p.matcher(textoConteudo);
        String tagAtual = null;

        if (m.find()) {
            tagAtual = m.group(0);
        }
        if (tagAtual == null) {
            return textoConteudo;
        }

        int indexStart = m.start();
        int indexStop = m.end();

        textoConteudo = textoConteudo.substring(0, indexStart) + tagAtual + checkImages(textoConteudo.substring(indexStop, textoConteudo.length()));
        return textoConteudo;
    }

    /**
     * Resizes each iframe that is left to the article column, recursing on the text after each
     * one.
     */
    private String checkOtherVideos(String textoConteudo) {
        int length = textoConteudo.length();
        Pattern p = Pattern.compile("<iframe(.*?)</iframe>");
        Matcher m = p.matcher(textoConteudo);
        String tagAtual = null;

        if (m.find()) {
            tagAtual = m.group(0);
        }
        if (tagAtual == null) {
            return textoConteudo;
        }

        int indexStart = m.start();
        int indexStop = m.end();

        // Usable width is the screen width less 45 px; on tablets the article takes half the
        // screen, so a 1080 px screen gives 1035 px on phones and 1035 / 2 - 35 = 482 px on
        // tablets.
        int maxPixel = Utils.getScreenWidth() - 45;

        if (isTabletMode) {
            //as noticias passam para 1/2 do ecrã
            maxPixel = (maxPixel / 2) - 35;
        }

        String replace = "";
        // When both attributes begin with a number, the width becomes the column and the height
        // keeps the original ratio: width 560 and height 315 give 0.5625, so a 1035 px column gets
        // 582 px, both passed through Utils.convertPixelsToDp.
        if (checkRegexId(tagAtual, "height=\"[0-9]*\\.?[0-9]+") != null && checkRegexId(tagAtual, "width=\"[0-9]*\\.?[0-9]+") != null) {
            String height = checkRegexId(tagAtual, "height=\"(.*?)\"");
            String width = checkRegexId(tagAtual, "width=\"(.*?)\"");

            float h = Float.parseFloat(checkRegexId(height, "[0-9]*\\.?[0-9]+"));
            float w = Float.parseFloat(checkRegexId(width, "[0-9]*\\.?[0-9]+"));

            float ratio = Math.abs(h / w);

            replace = tagAtual.replaceAll("width=\"(.*?)\"", "width=\"" + Utils.convertPixelsToDp(maxPixel, activity) + "\"");
            replace = replace.replaceAll("height=\"(.*?)\"", "height=\"" + Utils.convertPixelsToDp((int) (ratio * maxPixel), activity) + "\"");

        } else {
            // Without usable dimensions the iframe is made square, as wide and as tall as the
            // column, by inserting both attributes right after the tag name.
            float width = maxPixel;
            int height = (int) (1.0f * width);

            replace = tagAtual.replaceAll("<iframe", "<iframe width=" + Utils.convertPixelsToDp(width, activity) + " height=" + Utils.convertPixelsToDp(height, activity));
        }


        textoConteudo = textoConteudo.substring(0, indexStart) + replace + checkOtherVideos(textoConteudo.substring(indexStop, textoConteudo.length()));
        return textoConteudo;
    }

    /**
     * Returns the whole first match of the regex with every "px" removed, or null when there is
     * none; checkOtherVideos uses the null result to detect a missing attribute.
     */
    private String checkRegexId(String conteudoHtml, String regex) {
        String caminhoAbsoluto = null;

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(conteudoHtml);

        if (m.find()) {
            caminhoAbsoluto = m.group();
            caminhoAbsoluto = caminhoAbsoluto.replace("px", "");

        }
        return caminhoAbsoluto;
    }

    /**
     * Builds the page in order: setButtons resolves the category that the footer, ads and gallery
     * list read, setTopNew fills the cover, and the share bars come last. setTopNew returns true
     * on every path, so the sections inside the if always run.
     */
    public void setLayout() {
        setButtons();

        if (setTopNew()) {
            setFooter();
            setPublicidade();
            hListVideosRelacionados();
            dynamicallyLayoutsFotos();
            hListViewArtRel();
        }

        // Only finds the live-strip views and hides the strip; updateOnlive fills it later.
        setOnlive();

        // Runs after setTopNew because the fade distance is measured against the cover image it
        // assigned to capa.
        setAnimation();

        ArticleShareView topShareView = this.view.findViewById(R.id.ll_shares);
        topShareView.init(getActivity());
        topShareView.configShares(noticia, "artigo");

        ArticleShareView bottomShareView = this.view.findViewById(R.id.ll_shares_2);
        bottomShareView.init(getActivity());
        bottomShareView.configShares(noticia, "artigo");
    }

    /**
     * Caches the live-strip views and hides the strip until updateOnlive has a non-empty list;
     * setting onliveLayout here is what lets onResume start a refresh.
     */
    private void setOnlive() {
        onliveLayout = (RelativeLayout) view.findViewById(R.id.onliveLayout);
        onliveLayout.setVisibility(View.GONE);

        onliveList = (RecyclerView) view.findViewById(R.id.onliveList);

        onliveListShadow = view.findViewById(R.id.onliveListShadow);

        onlive1ItemLayout = (ConstraintLayout) view.findViewById(R.id.onlive1ItemLayout);
        onlive1ItemImage = (ImageView) view.findViewById(R.id.onlive1ItemImage);
        onlive1ItemText = (TextView) view.findViewById(R.id.onlive1ItemText);
        onlive1ItemTextEmissao = (TextView) view.findViewById(R.id.onlive1ItemTextEmissao);
        onlive1ItemVideo = (PlayerView) view.findViewById(R.id.onlive1ItemVideo);
    }

    /**
     * Fades the title bar in as the page scrolls over the cover: the bar background, category text
     * and both logos start fully transparent and their alpha follows the scroll offset.
     */
    private void setAnimation() {
        final ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.preto_app_bar));
        cd.setAlpha(0);
        final RelativeLayout llTitulo = (RelativeLayout) view.findViewById(R.id.section_title2);

        llTitulo.setBackgroundDrawable(cd);

        //Text ToolBar
        final TextView tvCat = (TextView) view.findViewById(R.id.section_title);
        final int color = tvCat.getCurrentTextColor();
        // Keeps the category text colour but with alpha zero, so onScrollChanged only has to raise
        // the alpha.
        tvCat.setTextColor(Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)));

        //Back ToolBar
        final TextViewIcon back = (TextViewIcon) view.findViewById(R.id.pv_backbutton);
        final TextViewIcon back2 = (TextViewIcon) view.findViewById(R.id.pv_backbutton_2);

        //Logo ToolBar
        final ImageView logoGrad = (ImageView) view.findViewById(R.id.imageViewlogoGrad);
        final ImageView logo = (ImageView) view.findViewById(R.id.imageViewlogo);
        logo.setAlpha(0);
        logoGrad.setAlpha(0);

        // Two back buttons: the bar's own one starts hidden and transparent, while the second one
        // shows over the cover until the bar is opaque enough.
        back.setAlpha(0);
        back.setVisibility(View.INVISIBLE);
        back2.setVisibility(View.VISIBLE);

        scrollView = (ScrollViewX) view.findViewById(R.id.nv_layout_scroll);
        scrollView.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {

            private ArgbEvaluator argbEvaluator;
            private int whiteColor = 0;
            private int grayColor = 0;

            @Override
            public void onScrollChanged(final ScrollViewX v, final int l,
                                        final int t, final int oldl, final int oldt) {
                // Every alpha is recomputed from the current scroll offset rather than from the
                // deltas passed in.
                int fixedColor = Color.argb(getAlphaForActionBar(v.getScrollY()), Color.red(color), Color.green(color), Color.blue(color));
                tvCat.setTextColor(fixedColor);
                cd.setAlpha(getAlphaForActionBar(v.getScrollY()));
                logo.setAlpha(getAlphaForActionBar(v.getScrollY()));
                logoGrad.setAlpha(getAlphaForActionBar(v.getScrollY()));
                final int backGroundDP;
                // The threshold is compared with an alpha, not a distance: tablets swap back
                // buttons once the alpha reaches 55, phones once it reaches 125. On phones the
                // bar's back button also fades in 200 px later than the rest.
                if (isTabletMode) {
                    backGroundDP = 55;
                    back.setAlpha(getAlphaForActionBar(v.getScrollY()));
                } else {
                    back.setAlpha(getAlphaForActionBar(v.getScrollY() - 200));
                    backGroundDP = 125;
                }
                if (getAlphaForActionBar(v.getScrollY()) >= backGroundDP) {
                    back.setVisibility(View.VISIBLE);
                    back2.setVisibility(View.INVISIBLE);

                } else {
                    back.setVisibility(View.INVISIBLE);
                    back2.setVisibility(View.VISIBLE);
                }
            }


            // Maps the offset linearly onto 0 to 255 over the distance from the top to where the
            // cover's bottom meets the title bar: a 600 px cover and a 100 px bar give 500 px, so
            // scrollY 250 yields 127 and anything past 500 yields 255.
            private int getAlphaForActionBar(int scrollY) {
                int minDist = 0, maxDist = llTitulo.getHeight();
                maxDist = capa.getHeight() - maxDist;
                Timber.d("min: " + minDist + "; max: " + maxDist + "; scrollY: " + scrollY);
                if (scrollY > maxDist) {
                    return 255;
                } else if (scrollY < minDist) {
                    return 0;
                } else {
                    int alpha;
                    alpha = (int) (255.0 / maxDist * scrollY);
                    return alpha;
                }
            }

            private int interpolateColor(int startValue, int endValue, float fraction) {
                if (fraction < 0) {
                    return startValue;
                } else if (fraction > 1) {
                    return endValue;
                }
                return (int) getArgbEvaluatorInstance().evaluate(fraction, startValue, endValue);
            }

            private ArgbEvaluator getArgbEvaluatorInstance() {
                if (argbEvaluator == null) {
                    argbEvaluator = new ArgbEvaluator();
                }
                return argbEvaluator;
            }

            private int getWhiteColor() {
                if (whiteColor == 0) {
                    whiteColor = Color.parseColor("#FFFFFF");
                }
                return whiteColor;
            }

            private int getGrayColor() {
                if (grayColor == 0) {
                    grayColor = Color.parseColor("#808080");
                }
                return grayColor;
            }
        });
    }

    /**
     * Resolves the category from the keyword and control-keyword lists, falling back to OUTROS
     * when any link in the chain is null, and stores it in noticia before the footer, ads and
     * lists read it.
     */
    private void setButtons( ) {

        Categoria categoria;
        //Categoria Tap
        if (noticia.getPublicacao() == null)
            categoria = Categoria.OUTROS;
        else if (noticia.getPublicacao().getArtigo() == null)
            categoria = Categoria.OUTROS;
        else if (noticia.getPublicacao().getArtigo().getPalavrasChave() == null)
            categoria = Categoria.OUTROS;
        else if (noticia.getPublicacao().getArtigo().getPalavrasChave() != null && noticia.getPublicacao().getArtigo().getPalavrasChaveControlo() != null) {
            categoria = Categoria.parseMartelo(noticia.getPublicacao().getArtigo().getPalavrasChave(), noticia.getPublicacao().getArtigo().getPalavrasChaveControlo());
        } else {
            categoria = Categoria.OUTROS;
        }
        noticia.setCategoria(categoria);

        TextViewIcon back = (TextViewIcon) view.findViewById(R.id.pv_backbutton);
        if (back != null) {
            // All three back targets share one action: an article opened from a notification
            // restarts the main screen, otherwise the activity's own back handling runs.
            back.setOnClickListener(v -> {
                if (isFromNotification) {
                    openMenuPrincipal();
                } else {
                    activity.onBackPressed();
                }
            });
        } else {
            Timber.e("back is null");
        }

        TextViewIcon back2 = (TextViewIcon) view.findViewById(R.id.pv_backbutton_2);
        if (back2 != null) {
            back2.setOnClickListener(v -> {
                if (isFromNotification) {
                    openMenuPrincipal();
                } else {
                    activity.onBackPressed();
                }
            });
        } else {
            Timber.e("back2 is null");
        }

        ImageView backlogo = (ImageView) view.findViewById(R.id.imageViewlogo);
        if (backlogo != null) {
            backlogo.setOnClickListener(v -> {
                if (isFromNotification) {
                    openMenuPrincipal();
                } else {
                    activity.onBackPressed();
                }
            });
        } else {
            Timber.e("backlogo is null");
        }

        //Nome da Categoria
        TextView categoria2 = (TextView) view.findViewById(R.id.section_title);
        if (categoria2 != null) {
            // Category title in white in the top bar; setAnimation then takes this colour and
            // hides it until the page scrolls.
            categoria2.setText(noticia.getCategoria().getTitulo());
            categoria2.setTypeface(Utils.getFontRegular(activity));
            categoria2.setTextColor(getResources().getColor(R.color.branco));
        } else {
            Timber.e("txtTitulo is null");
        }


    }

    /**
     * NEW_TASK with CLEAR_TASK empties the current task, so the main screen starts as its only
     * activity.
     */
    private void openMenuPrincipal() {
        Intent intent = new Intent(activity, MainSmartphoneActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /**
     * Tablets only: a blurred copy of the cover, radius 30, is sized to the cover's current height
     * so it fills the band behind it.
     */
    private void setBlurCapa(final Bitmap bitmap) {

        if (isTabletMode) {
            ImageView imageViewDeviceBlur = (ImageView) view.findViewById(R.id.nv_blur);
            if(imageViewDeviceBlur != null && capa != null) {
                imageViewDeviceBlur.getLayoutParams().height = capa.getHeight();
                Bitmap blurredBitmap = BlurBitmap.fastblur(bitmap, 30);
                imageViewDeviceBlur.setImageBitmap(blurredBitmap);
            }
        }
    }

    /**
     * Fills title, date, category, author footer and plain text, then renders the body. Opinion
     * pieces show the columnist block instead of the author footer; the author part sits in a try,
     * so an error there is logged and the body is still rendered.
     */
    private void setFooter() {
        rodape = "";

        LinearLayout llopiniao = (LinearLayout) view.findViewById(R.id.nv_llopiniao);
        LinearLayout llrodape = (LinearLayout) view.findViewById(R.id.nv_llrodape);

        if (isOpiniao) {
            if (llopiniao != null)
                llopiniao.setVisibility(View.VISIBLE);
            if (llrodape != null)
                llrodape.setVisibility(View.GONE);

            // Columnist name and photo at size 60; without a photo the image is hidden and an
            // empty path is still handed to the loader.
            if (noticia.getPublicacao().getArtigo().getPersonalidade() != null) {
                rodape = noticia.getPublicacao().getArtigo().getPersonalidade().getNome();

                RoundedImageView imagemopiniao = RoundedImageViewUtils.setupRoundedImageView(view, R.id.nv_imagemopiniao);

                String imagemopiniaoCaminho;
                if (noticia.getPublicacao().getArtigo().getPersonalidade().getFoto() != null) {
                    imagemopiniaoCaminho = noticia.getPublicacao().getArtigo().getPersonalidade().getFoto().getCaminho();
                    if (imagemopiniao != null)
                        imagemopiniao.setVisibility(View.VISIBLE);
                } else {
                    imagemopiniaoCaminho = "";
                    if (imagemopiniao != null)
                        imagemopiniao.setVisibility(View.GONE);
                }
                if (!imageLoader.isInited())
                    imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
                if (imagemopiniao != null)
                    imageLoader.displayImage(IOLService2Volley.getImageUrl(imagemopiniaoCaminho, 60), imagemopiniao, options);

                TextView nomeopiniao = (TextView) view.findViewById(R.id.nv_nomeopiniao);
                if (nomeopiniao != null) {
                    nomeopiniao.setText(rodape);
                    nomeopiniao.setTypeface(regularTypeface);
                }
            }
        } else {
            if (llopiniao != null)
                llopiniao.setVisibility(View.GONE);
            if (llrodape != null)
                llrodape.setVisibility(View.VISIBLE);
        }

        //Titulo
        title = (TextView) view.findViewById(R.id.nv_titulo);
        if (title != null) {
            if (noticia.getPublicacao().getArtigo() != null)
                title.setText(noticia.getPublicacao().getArtigo().getTitulo());
            title.setTypeface(lightTypefaceBold);
        }

        if (noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().getData() != null) {
            tDate = (TextView) view.findViewById(R.id.nv_data);
            if (tDate != null) {
                tDate.setText(TimeUtils.getFormattedDate(noticia.getPublicacao().getArtigo().getLongDate()));
                tDate.setTypeface(regularTypeface);
            }
        }

        if (noticia.getCategoria() != null) {
            categoria = (TextView) view.findViewById(R.id.nv_categoria);
            if (categoria != null) {
                categoria.setText(noticia.getCategoria().getTitulo().toUpperCase());
            }
        }

        try {
            if (noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().getAutor() != null) {
                // The first author's name becomes the footer text; the newsroom byline hides the
                // footer instead of showing it.
                rodape = noticia.getPublicacao().getArtigo().getAutor().getNome();

                RoundedImageView imagemrodape = RoundedImageViewUtils.setupRoundedImageView(view, R.id.nv_imagemrodape);

                //APENAS MOSTRA SE NAO FOR REDAÇÃO
                if (rodape.equals("Reda\u00e7\u00e3o")) {
                    if (llrodape != null)
                        llrodape.setVisibility(View.GONE);
                } else {
                    String imagemrodapeCaminho;
                    if (noticia.getPublicacao().getArtigo().getAutor().containsCapa()) {
                        imagemrodapeCaminho = noticia.getPublicacao().getArtigo().getAutor().getCapa().getCaminho();
                        if (imagemrodape != null)
                            imagemrodape.setVisibility(View.VISIBLE);
                    } else {
                        imagemrodapeCaminho = "";
                        if (imagemrodape != null)
                            imagemrodape.setVisibility(View.GONE);
                    }

                    if (!imageLoader.isInited())
                        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
                    if (imagemrodape != null)
                        imageLoader.displayImage(IOLService2Volley.getImageUrl(imagemrodapeCaminho, 40), imagemrodape, options);

                    rodap = (TextView) view.findViewById(R.id.nv_rodape);
                    if (rodap != null) {
                        String rodapeText = rodape;
                        String fonte = noticia.getPublicacao().getArtigo().getFonte();
                        // A non-empty source is appended after the author, so an author A with
                        // source S reads "A / Fonte: S".
                        if (fonte != null && !fonte.isEmpty()) {
                            rodapeText += " / Fonte: " + fonte;
                        }
                        rodap.setText(rodapeText);
                        rodap.setTypeface(regularTypeface);
                        rodap.setGravity(Gravity.CENTER_VERTICAL);
                    }


                    String imagemrodapeCaminho2 = "";
                    TextView nomerodape2 = (TextView) view.findViewById(R.id.nv_rodape2);
                    RoundedImageView imagemrodape2;
                    imagemrodape2 = RoundedImageViewUtils.setupRoundedImageView(view, R.id.nv_imagemrodape2);

                    // With two or more authors the second one is shown below the first with its
                    // own photo, and the first name is top-aligned to make room.
                    if (noticia.getPublicacao().getArtigo().getAutores().size() >= 2) {
                        rodap.setGravity(Gravity.TOP);

                        Autor autor = noticia.getPublicacao().getArtigo().getAutores().get(1);
                        if (autor.containsCapa()) {
                            imagemrodapeCaminho2 = autor.getCapa().getCaminho();
                            if (imagemrodape2 != null)
                                imagemrodape2.setVisibility(View.VISIBLE);
                        } else if (imagemrodape2 != null)
                            imagemrodape2.setVisibility(View.GONE);

                        if (!imageLoader.isInited())
                            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

                        if (imagemrodape2 != null)
                            imageLoader.displayImage(IOLService2Volley.getImageUrl(imagemrodapeCaminho2, 40), imagemrodape2, options);

                        nomerodape2.setText(autor.getNome());
                        nomerodape2.setTypeface(regularTypeface);
                        nomerodape2.setVisibility(View.VISIBLE);

                    } else {
                        nomerodape2.setVisibility(View.GONE);

                        if (imagemrodape2 != null)
                            imagemrodape2.setVisibility(View.GONE);
                    }
                }
            } else {
                //SEM AUTOR ESCONDE RODAPE
                if (llrodape != null)
                    llrodape.setVisibility(View.GONE);

                // Without an author the footer returns only to carry a non-empty source line, with
                // the photo hidden.
                if (noticia.getPublicacao().getArtigo() != null) {
                    String fonte = noticia.getPublicacao().getArtigo().getFonte();
                    if (llrodape != null && fonte != null && !fonte.isEmpty()) {
                        llrodape.setVisibility(View.VISIBLE);
                        ImageView imagemrodape = (ImageView) view.findViewById(R.id.nv_imagemrodape);
                        if (imagemrodape != null) imagemrodape.setVisibility(View.GONE);

                        String fonteText = "Fonte: " + fonte;
                        rodap = (TextView) view.findViewById(R.id.nv_rodape);
                        if (rodap != null) {
                            rodap.setVisibility(View.VISIBLE);
                            rodap.setText(fonteText);
                            rodap.setTypeface(regularTypeface);
                            rodap.setGravity(Gravity.CENTER_VERTICAL);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        //Texto
        texto = (TextView) view.findViewById(R.id.nv_texto);
        if (texto != null) {
            if (noticia != null && noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().getTexto() != null) {
                texto.setText(noticia.getPublicacao().getArtigo().getTexto());
                texto.setTypeface(regularTypeface);
            }
        }

        // Container for the article WebView and the tablet ad; createWebView needs it, so it is
        // found before checkConteudo runs.
        layoutWebviews = (RelativeLayout) view.findViewById(R.id.layout_webviews);

        //Webview
        if (noticia != null && noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().getConteudo() != null) {
            checkConteudo(noticia.getPublicacao().getArtigo().getConteudo());
        }
    }

    /**
     * Renders the body again once consent arrives; createWebView replaces the existing WebView,
     * and on tablets createMRECView can now add the ad because consent is stored.
     */
    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent consentReceivedEvent) {
        if (noticia != null && noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().getConteudo() != null)
            checkConteudo(noticia.getPublicacao().getArtigo().getConteudo());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so consent events sent while the page is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the gallery badge with the photo count of the given gallery; a tap opens the article's
     * first gallery by id through launchGalleryIntent.
     */
    private void setIconeGallery(Galeria gal) {
        RelativeLayout galeria = (RelativeLayout) view.findViewById(R.id.nv_gallery_rodape);

        if (galeria != null) {
            galeria.setVisibility(View.VISIBLE);
            galeria.setOnClickListener(v -> {
                String id = noticia.getPublicacao().getArtigo().getGalerias().get(0).getId();
                launchGalleryIntent(id);
            });
        }

        //Icone galeria
        TextView fotosContagem = (TextView) view.findViewById(R.id.nv_fotoscontagem);
        if (fotosContagem != null)
            fotosContagem.setTypeface(iconTypeface);

        //++ Galeria
        TextView nfotos = (TextView) view.findViewById(R.id.nv_fotostotal);
        if (nfotos != null) {
            nfotos.setTypeface(regularTypeface);
            nfotos.setText("" + gal.getTamanho());
        }
    }

    /**
     * Shows the video badge with the multimedia video count; a tap plays the article's main video
     * at position 0, or -1 when there are no multimedia videos.
     */
    private void setIconeVideo() {

        RelativeLayout video = (RelativeLayout) view.findViewById(R.id.nv_layoutvideo);
        if (video != null) {
            video.setVisibility(View.VISIBLE);
            video.setOnClickListener(v -> {
                int positionSelected = 0;
                if (noticia.getPublicacao().getArtigo().getMultimediaVideoCount() == 0) {
                    positionSelected = -1;
                }

                launchVideoIntent(noticia.getPublicacao().getArtigo().getVideo(), positionSelected);
            });
        }

        //Icone video
        TextView nvVideo = (TextView) view.findViewById(R.id.nv_minicapa);
        if (nvVideo != null)
            nvVideo.setTypeface(iconTypeface);

        //++ video
        TextView nvideos = (TextView) view.findViewById(R.id.nv_imagevideototal);
        if (nvideos != null) {
            nvideos.setTypeface(regularTypeface);
            nvideos.setText(Integer.toString(noticia.getPublicacao().getArtigo().getMultimediaVideoCount()));
        }
    }

    /**
     * Chooses the cover: a gallery article shows its cover with the gallery badge, plus the video
     * badge beside it; a video article shows its badge; any non-gallery article with a cover shows
     * a screen-width image; without one, a videoless article hides the cover area and a video
     * article gets a placeholder.
     */
    private boolean setTopNew() {
        capa = (ImageView) view.findViewById(R.id.nv_capa);
        Artigo artigo = noticia.getPublicacao().getArtigo();

        if (artigo != null) {
            Video video = artigo.getVideo();
            List<Galeria> galerias = artigo.getGalerias();

            // Counts as a gallery only when the first gallery has its multimedia list; the same
            // flag later drives clearImageLoader.
            containsGaleria = artigo.containsGaleria() && galerias.get(0).getMultimedias() != null;

            if (containsGaleria) //GALERIA
            {
                if (artigo.getCapa() != null) {
                    capaCaminho = artigo.getCapa().getCaminho();
                    if (!imageLoader.isInited())
                        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

                    if (capa != null) {
                        // The cover is requested twice: once displayed directly and once loaded as
                        // a bitmap for the tablet blur.
                        imageLoader.displayImage(capaCaminho, capa, options);
                        imageLoader.loadImage(capaCaminho, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    setBlurCapa(loadedImage);
                                }
                            }
                        });
                    }
                }

                //Busca o 1º
                Galeria gal = galerias.get(0);
                setIconeGallery(gal);

                // With both a gallery and a video, the video badge moves from the right edge to
                // the left of the gallery badge so both stay visible.
                if (artigo.containsVideo()) {
                    setIconeVideo();
                    RelativeLayout videoLayout = (RelativeLayout) view.findViewById(R.id.nv_layoutvideo);

                    RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                    videoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    videoLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.nv_gallery_rodape);
                    videoLayout.setLayoutParams(videoLayoutParams);
                }
                return true;

            } else if (artigo.containsVideo()) //VIDEO
            {
                // A video article falls through to the cover check below, so a cover image is
                // still shown when the article has one.
                videoId = video.getId2();
                videoDuration = video.getDuracao();

                setIconeVideo();
            } //IMAGEM
            if (artigo.containsCapa() && !containsGaleria) {
                if (artigo.getCapa() != null) {
                    capaCaminho = artigo.getCapa().getCaminho();
                    int widthScreen = Utils.getScreenWidth();
                    // Requests the cover at the screen width, so a 1080 px screen asks the image
                    // service for a 1080 px wide image.
                    String capaUrl = IOLService2Volley.getImageUrl(capaCaminho, widthScreen);

                    if (!imageLoader.isInited())
                        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

                    if (capa != null) {
                        imageLoader.displayImage(capaUrl, capa, options);
                        imageLoader.loadImage(capaUrl, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    setBlurCapa(loadedImage);
                                }
                            }
                        });
                    }
                }
                return true;

            } else {
                // Reached when there is neither a usable cover nor a gallery; the video decides
                // between hiding the area and the bundled placeholder.
                if (video == null) {
                    view.findViewById(R.id.nv_capalayout).setVisibility(View.GONE);
                } else {
                    if (!imageLoader.isInited())
                        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
                    if (capa != null)
                        imageLoader.displayImage("drawable://" + R.drawable.placeholder_cover, capa, options);
                }
            }
        }
        return true;
    }

    /**
     * Any earlier WebView is stopped, removed and destroyed first, because the body can be
     * rendered more than once: after a full fetch or after a consent event.
     */
    private void createWebView(String textoConteudo) {
        boolean consent = false;
        SharedPreferences sharedPreferences = Utils.getMySharedPreferences(getContext());
        if (sharedPreferences != null)
            consent = sharedPreferences.getBoolean("consent", false);

        if (webView != null) {
            webView.stopLoading();
            layoutWebviews.removeView(webView);
            webView.destroy();
        }
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A generated id keeps the new WebView distinct from the other views in the layout.
        int id = Utils.generateViewId();
        webView.setId(id);

        String baseUrl = "https://www.news.example/";
        // The base URL gives relative links and resources in the article a host to resolve
        // against.
        webView.loadDataWithBaseURL(baseUrl, textoConteudo, "text/html", "UTF-8", "");
        //activates inline video player
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            WebView.enableSlowWholeDocumentDraw();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link tap is handled here and returns true, so the WebView never navigates
                // itself: YouTube watch links with a v parameter open in the YouTube app, or in
                // another viewer when that fails; other http and https links open outside, other
                // schemes are ignored.
                if (url.contains(YOUTUBE) && Uri.parse(url).getQueryParameter("v") != null) {
                    try {
                        // The v query parameter, for example "abc" in "watch?v=abc", is handed to
                        // the YouTube intent as the video id.
                        Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(activity, Uri.parse(url).getQueryParameter("v"), true, false);
                        // The v value, for example "abc" in "watch?v=abc", is passed to the
                        // YouTube intent as the video id.
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startIntent(url);
                    }
                } else {
                    if (url.contains("http:") || url.contains("https:")) {
                        startIntent(url);
                    }

                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Tells the listener the article has finished rendering, once per page load.
                if (noticiaLoadListener != null)
                    noticiaLoadListener.loaded();

            }
        });

        webView.setFocusable(false);

        layoutWebviews.addView(webView);

        // Tablets place the ad beside the text, so it is added again after each new WebView.
        if (isTabletMode)
            createMRECView();
    }

    private void startIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Tablets pin the ad to the right edge of the WebView container, 8 dp in, with a top margin of
     * 325 dp in landscape or 500 dp in portrait when containsImageUrl is set and 50 dp otherwise;
     * it is added only once consent is stored.
     */
    private void createMRECView() {
        if (mrecView == null) return;
        boolean consent = false;
        SharedPreferences sharedPreferences = Utils.getMySharedPreferences(getContext());
        if (sharedPreferences != null)
            consent = sharedPreferences.getBoolean("consent", false);
        if (isTabletMode) {


            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (containsImageUrl) {
                if (isLandscape)
                    layout.setMargins(0, (int) Utils.convertDpToPixel(325.0f, activity), (int) Utils.convertDpToPixel(8.0f, activity), 0);
                else
                    layout.setMargins(0, (int) Utils.convertDpToPixel(500.0f, activity), (int) Utils.convertDpToPixel(8.0f, activity), 0);

            } else
                layout.setMargins(0, (int) Utils.convertDpToPixel(50.0f, activity), (int) Utils.convertDpToPixel(8.0f, activity), 0);
            mrecView.setLayoutParams(layout);

            if (consent)
                layoutWebviews.addView(mrecView);

        } else {
            // Phone branch: a bundled banner image that opens the site in a viewer, with the ad
            // view in the same centred container when consent is stored, and the advert title made
            // visible.
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_noticiasview);

            ImageView image = new ImageView(activity);
            image.setImageResource(R.drawable.mrec);
            image.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.news.example/"))));
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.setGravity(Gravity.CENTER);
            relativeLayout.addView(image);

            if (consent)
                relativeLayout.addView(mrecView);
            layout.addView(relativeLayout);

            TextView pubTitle = (TextView) view.findViewById(R.id.pub_title);
            pubTitle.setTypeface(regularTypeface);
            pubTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each launch counts toward the interstitial counter; when Publicity says one is due and it
     * has loaded, it is shown and the gallery opens only when it closes, if the fragment is still
     * attached, then the counter is reset and a new one requested. In every other case the gallery
     * opens at once.
     */
    public void launchGalleryIntent(String id) {
        final Intent galeria = new Intent(activity, PhotoGalleryActivity.class);
        galeria.putExtra("ID_", id);

        Publicity.incrementCounterInterstitials();

        if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
            InterstitialAd interstitial = Publicity.getInterstitial();
            //check if interstitial is null, only if we want to show an interstitial
            if (interstitial != null) {
                if (interstitial.isLoaded()) {
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            // Code to be executed when the interstitial ad is displayed.
                            if (getContext() != null) {
                                // Asks analytics to skip its next event, the one the ad's own
                                // screen would trigger.
                                TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            if (!isAdded()) return;
                            startActivity(galeria);
                        }

                    });

                    interstitial.show();
                    //Reset sessions
                    Publicity.resetCounterInterstitials();
                    //re-get
                    Publicity.getIntertitalAds(getContext(), "hp", "hp");
                } else {
                    //re-get
                    if (Publicity.getInterstititialCompleted()) {
                        // A new interstitial is requested only when getInterstititialCompleted
                        // reports true, then the gallery opens without waiting.
                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                    }

                    startActivity(galeria);
                }
            } else {
                startActivity(galeria);
            }


        } else {
            startActivity(galeria);
        }
    }

    /**
     * Offline an error dialog is shown instead; online the player gets the whole noticia, the
     * video count, the chosen video and its list position, then goes through the same interstitial
     * gate as launchGalleryIntent.
     */
    private void launchVideoIntent(Video video, int positionSelected) {
        //verificar network, mostrar erro
        if (Utils.isOnline(activity)) {

            final Intent vid = new Intent(activity, PlayerActivity.class);
            vid.putExtra("IDNOTICIA", noticia);
            vid.putExtra("TOTALNOTICIAS", noticia.getPublicacao().getArtigo().getMultimediaVideoCount());
            vid.putExtra("VIDEOATOCAR", video);
            vid.putExtra("POSITIONSELECTED",positionSelected);

            Publicity.incrementCounterInterstitials();

            if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                InterstitialAd interstitial = Publicity.getInterstitial();
                //check if interstitial is null, only if we want to show an interstitial
                if (interstitial != null) {
                    if (interstitial.isLoaded()) {
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdOpened() {
                                // Code to be executed when the interstitial ad is displayed.
                                if (getContext() != null) {
                                    TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                if (!isAdded()) return;
                                startActivity(vid);
                            }

                        });
                        interstitial.show();
                        //Reset sessions
                        Publicity.resetCounterInterstitials();
                        //re-get
                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                    } else {
                        //re-get
                        if (Publicity.getInterstititialCompleted()) {
                            Publicity.getIntertitalAds(getContext(), "hp", "hp");
                        }

                        startActivity(vid);
                    }
                } else {
                    startActivity(vid);
                }

            } else {
                startActivity(vid);
            }
        } else {
            Utils.showDialogError(activity, false, false);
        }
    }

    /**
     * Offline every slot is hidden; online phones get a top and a second banner only with consent
     * and hide the first and second slots without it, while tablets get one banner in the second
     * slot when consent is stored.
     */
    private void setPublicidade()
    {
        boolean consent = false;
        SharedPreferences sharedPreferences = Utils.getMySharedPreferences(getContext());
        if (sharedPreferences != null)
            consent = sharedPreferences.getBoolean("consent", false);

        LinearLayout publicidadeSecond = (LinearLayout) view.findViewById(R.id.nvp_pubSecond);
        LinearLayout publicidadeSecondLayer = (LinearLayout) view.findViewById(R.id.nvp_pubSecondLayer);

        if (Utils.isOnline(activity)) {
            String pathURL;
            // Banners are requested with the category title, the content type and the article
            // path, which is empty when the article has none.
            if (noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().getCaminhoAbsoluto() != null)
                pathURL = noticia.getPublicacao().getArtigo().getCaminhoAbsoluto();
            else
                pathURL = "";


            publicidadeSecond.setVisibility(View.VISIBLE);
            publicidadeSecondLayer.setVisibility(View.VISIBLE);

            if (!isTabletMode) {
                if (getContext() != null) {
                    LinearLayout publicidadeFirst = (LinearLayout) view.findViewById(R.id.nvp_pubFirst);
                    LinearLayout publicidade = (LinearLayout) view.findViewById(R.id.nvp_pub);

                    publicidade.setVisibility(View.VISIBLE);
                    publicidadeFirst.setVisibility(View.VISIBLE);

                    if (consent) {
                        publicidade.addView(Publicity.getBannerMREQ(getContext(), noticia.getCategoria().getTitulo(), "artigo", true, pathURL));
                        publicidadeSecondLayer.addView(Publicity.getBannerMREQ(getContext(), noticia.getCategoria().getTitulo(), "artigo", false, pathURL));
                    } else {
                        publicidadeFirst.setVisibility(View.GONE);
                        publicidadeSecond.setVisibility(View.GONE);
                    }
                }
            } else {
                if (getContext() != null && consent)
                    publicidadeSecondLayer.addView(Publicity.getBannerMREQ(getContext(), noticia.getCategoria().getTitulo(), "artigo", true, pathURL));

            }

        } else {
            if (!isTabletMode) {
                LinearLayout publicidadeFirst = (LinearLayout) view.findViewById(R.id.nvp_pubFirst);
                LinearLayout publicidade = (LinearLayout) view.findViewById(R.id.nvp_pub);
                publicidade.setVisibility(View.GONE);
                publicidadeFirst.setVisibility(View.GONE);
            }

            publicidadeSecond.setVisibility(View.GONE);
            publicidadeSecondLayer.setVisibility(View.GONE);

        }
    }


    /**
     * Lists the main video first and then the multimedia videos, so a tap at position 0 plays the
     * main video; the section is hidden when the list is empty, and a tap while offline shows the
     * error dialog.
     */
    private void hListVideosRelacionados() {
        LinearLayout llrvVideos = (LinearLayout) view.findViewById(R.id.nv_llrvVideo);

        arMultimedias = new ArrayList<>();

        if (noticia != null && noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().containsVideo())
            arMultimedias.add(noticia.getPublicacao().getArtigo().getVideo());

        if (noticia != null && noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().getMultimediaVideos() != null)
            arMultimedias.addAll(noticia.getPublicacao().getArtigo().getMultimediaVideos());

        int size = arMultimedias.size();

        final TextView nVideosRel = (TextView) view.findViewById(R.id.tv_nvNumVideos);
        // The header count comes from Utils.getNumeroVideos for the combined list size.
        nVideosRel.setText(Utils.getNumeroVideos(activity, size, true));
        nVideosRel.setTypeface(regularTypeface);

        //Esconder relacionados
        if (size > 0) {
            llrvVideos.setVisibility(View.VISIBLE);
            videoRelacionadoList = (HListView) view.findViewById(R.id.nv_hlistviewvideosrel);
            videoRelacionadoList.setVisibility(View.VISIBLE);

            VideoRelacionadoAdapter adapter_rel = new VideoRelacionadoAdapter(activity, arMultimedias, imageLoader);
            videoRelacionadoList.setAdapter(adapter_rel);

            videoRelacionadoList.setOnItemClickListener((parent, v, position, id) -> {
                if (!Utils.isOnline(activity)) {
                    Utils.showDialogError(activity, false, false);
                    return;
                }

                videoRelacionadoList.setSelection(position);
                //Lança intent do video


                launchVideoIntent(arMultimedias.get(position), position);

            });
        } else {
            llrvVideos.setVisibility(View.GONE);
            //Não tem nada escondo
        }
    }

    /*Lista HListView Relacionadas End*/

    private void dynamicallyLayoutsFotos() {
        // Shows one horizontal entry per gallery; a tap sends that gallery and its id to the
        // gallery screen through the interstitial gate.
        LinearLayout llrvfotos = (LinearLayout) view.findViewById(R.id.nv_llrvFotogaleria);

        if (noticia != null && noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().containsGaleria()) {
            llrvfotos.setVisibility(View.VISIBLE);

            arGaleria = noticia.getPublicacao().getArtigo().getGalerias();

            final TextView nfotosRel = (TextView) view.findViewById(R.id.nv_llrvNumFotogaleria);
            nfotosRel.setText(Utils.getNumeroFotos(activity, arGaleria.size(), true));
            nfotosRel.setTypeface(regularTypeface);

            fotoRelacionadoList = (HListView) view.findViewById(R.id.nv_llrvFotogaleriaDynamic);
            fotoRelacionadoList.setVisibility(View.VISIBLE);

            FotoGaleriaRelacionadoAdapter adapter_foto = new FotoGaleriaRelacionadoAdapter(activity, arGaleria, imageLoader, isOpiniao, noticia.getCategoria().getTitulo());
            fotoRelacionadoList.setAdapter(adapter_foto);

            fotoRelacionadoList.setOnItemClickListener((parent, v, position, id) -> {
                if (!Utils.isOnline(activity)) {
                    Utils.showDialogError(activity, false, false);
                    return;
                }

                fotoRelacionadoList.setSelection(position);

                final Intent adicionar = new Intent(activity, PhotoGalleryActivity.class);

                try {

                    // Any failure while filling or starting the intent is logged instead of ending
                    // the tap with a crash.
                    adicionar.putExtra("ARTIGO", arGaleria.get(position));
                    adicionar.putExtra("ID_", arGaleria.get(position).getId());

                    Publicity.incrementCounterInterstitials();

                    if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                        InterstitialAd interstitial = Publicity.getInterstitial();
                        //check if interstitial is null, only if we want to show an interstitial
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdOpened() {
                                        // Code to be executed when the interstitial ad is displayed.
                                        if (getContext() != null) {
                                            TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                        }
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        if (!isAdded()) return;
                                        startActivity(adicionar);
                                    }

                                });

                                interstitial.show();
                                //Reset sessions
                                Publicity.resetCounterInterstitials();
                                //re-get
                                Publicity.getIntertitalAds(getContext(), "hp", "hp");
                            } else {
                                //re-get
                                if (Publicity.getInterstititialCompleted()) {
                                    Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                }

                                startActivity(adicionar);
                            }
                        } else {
                            startActivity(adicionar);
                        }


                    } else {
                        startActivity(adicionar);
                    }

                } catch (Exception e) {
                    Timber.e(e);
                }
            });
        } else {
            llrvfotos.setVisibility(View.GONE);
            //Não tem nada escondo
        }

    }

    /*Lista HListView Relacionadas End*/

    /*Artigos Relacionados Start*/

    private void openArtigoRelacionado(final String id) {
        // Fetches the tapped related article first, so the pager opens with the full article as
        // its only page: MAXNOTICIAS 1 at FRAGPOSITION 0. A null answer opens nothing.
        try {
            service.addRequest("Artigo", id, (ArtigoListener) artigo -> {
                if (artigo != null) {

                    Categoria categoria;

                    try {
                        // Same rule as getArtigoFromService: the first keyword, or OUTROS when it
                        // cannot be read.
                        categoria = Categoria.parse(artigo.getPalavrasChave().get(0));
                    } catch (Exception e) {
                        categoria = Categoria.OUTROS;
                    }

                    Noticia noticia = new Noticia(new Publicacao(artigo), categoria);

                    final Intent adicionar = new Intent(activity, NoticiasViewPagerDoisActivity.class);

                    try {
                        adicionar.putExtra("ARTIGO_0", noticia);

                        adicionar.putExtra("MAXNOTICIAS", 1);
                        adicionar.putExtra("FRAGPOSITION", 0);

                        Publicity.incrementCounterInterstitials();

                        // Same interstitial gate as launchGalleryIntent, ending in the article
                        // pager.
                        if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                            InterstitialAd interstitial = Publicity.getInterstitial();
                            //check if interstitial is null, only if we want to show an interstitial
                            if (interstitial != null) {
                                if (interstitial.isLoaded()) {
                                    interstitial.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdOpened() {
                                            // Code to be executed when the interstitial ad is displayed.
                                            if (getContext() != null) {
                                                TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                            }
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            if (!isAdded()) return;
                                            startActivity(adicionar);
                                        }

                                    });

                                    interstitial.show();
                                    //Reset sessions
                                    Publicity.resetCounterInterstitials();
                                    //re-get
                                    Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                } else {
                                    //re-get
                                    if (Publicity.getInterstititialCompleted()) {
                                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                    }

                                    startActivity(adicionar);
                                }
                            } else {
                                startActivity(adicionar);
                            }

                        } else {
                            startActivity(adicionar);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Shows the related articles with their count in the header, for example "3 ARTIGOS
     * RELACIONADOS"; hidden when the list is null or empty, and a tap while offline shows the
     * error dialog.
     */
    private void hListViewArtRel() {
        LinearLayout llrvartrel = (LinearLayout) view.findViewById(R.id.nv_llrvArtigos);

        if (noticia != null && noticia.getPublicacao() != null && noticia.getPublicacao().getArtigo() != null && noticia.getPublicacao().getArtigo().getArtigosRelacionados() != null) {
            artigosRel = noticia.getPublicacao().getArtigo().getArtigosRelacionados();

            int tamanho = artigosRel.size();

            if (tamanho > 0) {
                llrvartrel.setVisibility(View.VISIBLE);

                final TextView nArtigosRel = (TextView) view.findViewById(R.id.tv_nvNumArtigosRelacionados);
                nArtigosRel.setText(tamanho + " ARTIGOS RELACIONADOS");
                nArtigosRel.setTypeface(regularTypeface);

                opiniaoComentadoresList = (HListView) view.findViewById(R.id.nv_hlistviewartrel);
                opiniaoComentadoresList.setVisibility(View.VISIBLE);

                ArtigoRelacionadoAdapter adapter_rel = new ArtigoRelacionadoAdapter(activity, artigosRel, imageLoader);
                opiniaoComentadoresList.setAdapter(adapter_rel);

                opiniaoComentadoresList.setOnItemClickListener((parent, v, position, id) -> {
                    if (!Utils.isOnline(activity)) {
                        Utils.showDialogError(activity, false, false);
                        return;
                    }

                    opiniaoComentadoresList.setSelection(position);

                    //abre artigo
                    openArtigoRelacionado(artigosRel.get(position).getId());
                });
            } else {
                llrvartrel.setVisibility(View.GONE);
                //Não tem nada escondo
            }

        } else {
            llrvartrel.setVisibility(View.GONE);
            //Não tem nada escondo
        }

    }

    /*Artigos Relacionados End*/


    private URLService getURLOnlive() {
        // Wraps the live-list address in a URLService for the request queue.
        URLService urlService = new URLService();
        urlService.setOnliveURL();
        return urlService;
    }

    /**
     * Shows the live strip at once from the JSON saved by requestOnlive, before any network
     * answer. An unreadable or empty cache gives an empty list, which hides the strip; otherwise
     * the last entry is selected, the place where requestOnlive appends the channel broadcast when
     * there is one.
     */
    private void requestCachedOnlive() {
        //parar exoplayer onlive
        clearExoPlayer();

        List<Onlive> onliveList = new ArrayList<>();
        if (getContext() != null) {
            SharedPreferences settings = Utils.getMySharedPreferences(getContext());
            if (settings != null) {
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Onlive>>() {
                    }.getType();

                    // A missing key parses as the empty JSON array, which leaves the list empty.
                    String cachedOnlive = settings.getString("cachedOnlive", "[]");

                    List<Onlive> cached = gson.fromJson(cachedOnlive, listType);
                    if (cached != null && !cached.isEmpty()) {
                        onliveList = cached;
                    }
                } catch (Exception e) {
                    Log.e("APP", "error", e);
                }
            }
        }

        if (onliveList.isEmpty()) {
            updateOnlive(onliveList, "-1");
        } else {
            updateOnlive(onliveList, onliveList.get(onliveList.size() - 1).getId());
        }
    }

    /**
     * Two chained requests: the channel broadcast first, then the live list. A broadcast, when
     * present, becomes an Onlive appended to the end of the list; the combined list is cached as
     * JSON and the strip redrawn with the broadcast selected, or with "-1" when there is none.
     */
    public void requestOnlive() {
        //parar exoplayer onlive
        clearExoPlayer();

        URLService urlService = new URLService();
        urlService.setURL("https://api.example/api/v1/live/broadcast" + "?canal=" + "TVI24");
        IOLService2Volley service = IOLService2Volley.getInstance(getContext());

        service.addRequest(urlService, (CanalEmissaoListener) canalEmissao -> {
            //parar exoplayer onlive
            clearExoPlayer();

            Onlive onliveBroadcast = null;
            //Construir onlive emissao
            if (canalEmissao != null) {
                onliveBroadcast = new Onlive();
                onliveBroadcast.setId(canalEmissao.getId());
                onliveBroadcast.setImageId(canalEmissao.getCover());
                onliveBroadcast.setTitle(canalEmissao.getTitle());
                onliveBroadcast.setUrlVideo(canalEmissao.getVideoUrl());
                onliveBroadcast.setUrlPopin(canalEmissao.getVideoUrlSmall());
                // Marked as not an onlive emission, so updateOnlive gives it the dark background
                // when it is the only item.
                onliveBroadcast.setEmissaoOnlive(false);
            }

            Onlive finalOnliveBroadcast = onliveBroadcast;
            this.service.addRequest(getURLOnlive(), (OnliveListListener) list -> {
                // A null list is replaced with an empty one so the broadcast can still be appended
                // and shown alone.
                if (list == null) list = new ArrayList<>();

                //insere a emissao no fim da lista
                if (finalOnliveBroadcast != null)
                    list.add(finalOnliveBroadcast);

                if (getContext() != null) {
                    //Ler e atualizar preferências partilhadas
                    SharedPreferences settings = Utils.getMySharedPreferences(getContext());
                    if (settings != null) {
                        SharedPreferences.Editor editor = settings.edit();

                        Gson gson = new Gson();
                        String json = gson.toJson(list, new TypeToken<List<Onlive>>() {
                        }.getType());
                        editor.putString("cachedOnlive", json);

                        // commit writes synchronously, so the next page's requestCachedOnlive
                        // reads this list.
                        editor.commit();
                    }
                }
                if (finalOnliveBroadcast != null) {
                    //devolve emissao selecionada
                    updateOnlive(list, finalOnliveBroadcast.getId());
                } else {
                    //devolve primeira selecionada
                    updateOnlive(list, "-1");
                }
            });
        });

    }

    /**
     * A single item gets its own card with title, image, tap handler and, on Wi-Fi while resumed,
     * a muted preview; two or more go into a horizontal list where selectedId marks the chosen
     * one. A null or empty list hides the strip.
     */
    private void updateOnlive(List<Onlive> list, String selectedId) {
        if (list != null && !list.isEmpty() && onliveLayout != null) {
            onliveLayout.setVisibility(View.VISIBLE);

            if (list.size() == 1) {
                onliveList.setVisibility(View.GONE);
                onliveListShadow.setVisibility(View.GONE);

                onlive1ItemLayout.setVisibility(View.VISIBLE);
                onlive1ItemTextEmissao.setVisibility(View.VISIBLE);

                Onlive onlive = list.get(0);

                if (onlive != null) {
                    onlive1ItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preview is stopped before the full live screen opens, then the
                            // same interstitial gate as launchGalleryIntent follows.
                            if (onlive1ItemPlayer != null && onlive1ItemPlayer.isPlaying()) {
                                onlive1ItemPlayer.stop(false);
                            }

                            final Intent onliveIntent = new Intent(activity, OnliveActivity.class);

                            try {

                                onliveIntent.putExtra("ONLIVE", onlive);

                                Publicity.incrementCounterInterstitials();

                                if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                                    InterstitialAd interstitial = Publicity.getInterstitial();
                                    //check if interstitial is null, only if we want to show an interstitial
                                    if (interstitial != null) {
                                        if (interstitial.isLoaded()) {
                                            interstitial.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdOpened() {
                                                    // Code to be executed when the interstitial ad is displayed.
                                                    if (getContext() != null) {
                                                        TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                                    }
                                                }

                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    if (!isAdded()) return;
                                                    startActivity(onliveIntent);
                                                }

                                            });

                                            interstitial.show();
                                            //Reset sessions
                                            Publicity.resetCounterInterstitials();
                                            //re-get
                                            Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                        } else {
                                            //re-get
                                            if (Publicity.getInterstititialCompleted()) {
                                                Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                            }

                                            startActivity(onliveIntent);
                                        }
                                    } else {
                                        startActivity(onliveIntent);
                                    }


                                } else {
                                    startActivity(onliveIntent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    onlive1ItemText.setTypeface(Utils.getFontGoodHeadlinePro(activity));
                    onlive1ItemText.setText(onlive.getTitle());

                    //Controlo exoplayer

                    Log.d("debug_dev: ", onlive.getImageId() + "/400");
                    // The image id is used as a URL with "/400" appended; the live placeholder
                    // shows while loading and on failure.
                    Picasso
                            .get()
                            .load(onlive.getImageId() + "/400")
                            .error(activity.getResources().getDrawable(R.drawable.placeholder_direto))
                            .placeholder(activity.getResources().getDrawable(R.drawable.placeholder_direto))
                            .into(onlive1ItemImage);

                    // Autoplay needs the player view, a resumed fragment and a connected Wi-Fi
                    // network; any earlier player is released first so only one exists at a time.
                    if (onlive1ItemVideo != null && isResumed() && hasWifiConnection((getContext()))) {
                        clearExoPlayer();
                        onlive1ItemVideo.setVisibility(View.VISIBLE);
                        onlive1ItemPlayer = new SimpleExoPlayer.Builder(activity).build();
                        // Volume 0 and a hidden controller keep the preview silent and free of
                        // on-screen controls.
                        onlive1ItemPlayer.setVolume(0);
                        onlive1ItemVideo.setPlayer(onlive1ItemPlayer);
                        onlive1ItemVideo.hideController();
                        //Go...
                        loadVideo(onlive.getUrlPopin());
                    }

                    // A live emission gets the red background, anything else the dark live
                    // background.
                    if (onlive.isEmissaoOnlive()) {
                        onlive1ItemLayout.setBackgroundColor(getColor(R.color.onlive_vermelho));
                    } else {
                        onlive1ItemLayout.setBackgroundColor(getColor(R.color.preto_app_bar_live));
                    }
                } else {
                    onliveLayout.setVisibility(View.GONE);
                    //não tem nada escondo
                }
            } else {
                onliveList.setVisibility(View.VISIBLE);
                onliveListShadow.setVisibility(View.VISIBLE);

                onlive1ItemLayout.setVisibility(View.GONE);
                onlive1ItemTextEmissao.setVisibility(View.GONE);

                if (getContext() != null) {
                    onliveAdapter = new OnliveAdapter(getContext(), activity, list, selectedId, null);

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                    onliveList.setLayoutManager(mLayoutManager);

                    onliveList.setAdapter(onliveAdapter);

                    // Clearing first keeps repeated updates from stacking scroll listeners; the
                    // right-edge shadow hides once the list cannot scroll further right.
                    onliveList.clearOnScrollListeners();
                    onliveList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            if (!recyclerView.canScrollHorizontally(1)) {
                                onliveListShadow.setVisibility(View.GONE);
                            } else {
                                onliveListShadow.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        } else {
            if (onliveLayout != null)
                onliveLayout.setVisibility(View.GONE);
            //não tem nada escondo
        }
    }

    /**
     * Uses ContextCompat on API 23 and later and the resources call before that; returns 0, fully
     * transparent, when the activity or its resources are missing.
     */
    public int getColor(int id) {
        if (activity != null && activity.getResources() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ContextCompat.getColor(activity, id);
            } else {
                return activity.getResources().getColor(id);
            }
        } else {
            return 0;
        }
    }

    /**
     * Stops both preview sources, the list adapter's and the single-card player, and shows the
     * still image again; the listener is removed before release and the field nulled, so a second
     * call finds nothing to release.
     */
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
            if (playbackStateListener != null)
                onlive1ItemPlayer.removeListener(playbackStateListener);
            onlive1ItemPlayer.release();
            onlive1ItemPlayer = null;
        }

    }

    /**
     * Plays at once with a cached token, otherwise fetches a new one and plays when it arrives.
     */
    private void loadVideo(String url) {
        String token = getCachedWMSToken();
        if (token == null || token.isEmpty()) {
            getNewWMSToken(url);
        } else {
            playVideo(url, token);
        }
    }

    private URLService getURLWMSToken(String id) {
        URLService urlService = new URLService();
        urlService.setURLWMSToken(id);
        return urlService;
    }

    /**
     * The token is requested for the device's ANDROID_ID and saved with the time it was received,
     * which getCachedWMSToken checks against its 20-hour limit. A null or empty answer leaves the
     * preview unplayed.
     */
    private void getNewWMSToken(final String url) {
        String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        IOLService2Volley service = IOLService2Volley.getInstance(getContext());
        if (service != null) {

            service.addRequest(getURLWMSToken(android_id), (WMSTokenListener) wmsToken -> {
                if (wmsToken != null && !wmsToken.isEmpty()) {
                    //Ler e atualizar preferências partilhadas
                    SharedPreferences settings = Utils.getMySharedPreferences(getContext());
                    if (settings != null) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("videowmstk", wmsToken);
                        editor.putLong("videowmsts", new Date().getTime());
                        editor.commit();
                    }


                    playVideo(url, wmsToken);
                }
            });
        }

    }

    /**
     * Swaps the signature in the URL: the text before "wmsAuthSign=" is kept and the new token
     * appended, so "a/b.m3u8?wmsAuthSign=old" becomes "a/b.m3u8?wmsAuthSign=" plus the token; a
     * URL without the marker gets "wmsAuthSign=" and the token added to its end.
     */
    private void playVideo(String url, String wmsToken) {
        if (url != null) {
            String[] tempUrl = url.split("wmsAuthSign=");

            if (tempUrl.length > 0) {
                String urlCompare = tempUrl[0];
                urlCompare += "wmsAuthSign=";
                urlCompare += wmsToken;


                // Produces DataSource instances through which media data is loaded.
                DefaultDataSourceFactory dataSourceFactory =
                        new DefaultDataSourceFactory(activity,
                                "exoplayer-codelab");

                // This is the MediaSource representing the media to be played.
                HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(urlCompare));

                // The player may have been released by clearExoPlayer while the token request ran;
                // then nothing is prepared.
                if (onlive1ItemPlayer != null) {
                    onlive1ItemPlayer.addListener(playbackStateListener);
                    // Prepare the player with the source.
                    onlive1ItemPlayer.setPlayWhenReady(true);
                    onlive1ItemPlayer.prepare(videoSource, false, false);
                }

            }
        }
    }

    /**
     * Shows the still image over the preview in every state except READY, when frames are ready to
     * display.
     */
    private class PlaybackStateListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_READY: //READY: 3
                    if (onlive1ItemImage != null)
                        onlive1ItemImage.setVisibility(View.INVISIBLE);
                    break;
                case Player.STATE_ENDED: //4
                    if (onlive1ItemImage != null)
                        onlive1ItemImage.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_BUFFERING: //BUFFERING: 2
                    if (onlive1ItemImage != null)
                        onlive1ItemImage.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_IDLE: //IDLE: 1
                    if (onlive1ItemImage != null)
                        onlive1ItemImage.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (onlive1ItemImage != null)
                        onlive1ItemImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A token is reused for 20 * 60 * 60 * 1000 = 72,000,000 ms after it was saved; with no saved
     * time the default 0 makes the age far larger, so an empty string is returned and a new token
     * fetched.
     */
    private String getCachedWMSToken() {
        SharedPreferences settings = Utils.getMySharedPreferences(getContext());
        if (settings != null) {
            long refreshToken = settings.getLong("videowmsts", 0);
            long now = new Date().getTime();

            if (now - refreshToken < 20 * 60 * 60 * 1000) //20 horas
            {
                return settings.getString("videowmstk", "");
            }
        }

        return "";
    }

    /**
     * True only when the Wi-Fi network exists, is available and is in the CONNECTED state; a null
     * context or connectivity manager gives false.
     */
    private boolean hasWifiConnection(Context context) {
        boolean wifiStatus = false;
        if (context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null) {
                NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    wifiStatus = true;
                }
            }
        }
        return wifiStatus;
    }

}
