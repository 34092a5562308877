/*
 * Shows one dossier item with a video: an optional personalidade block, a player sized to the
 * screen, a title, and the item's text and content, each rendered as HTML in its own WebView
 * inside layoutWebviews. onCreate reads the item and the personalidade flag from the arguments
 * that newInstance stores, and onCreateView picks the video that startPlay and stopPlay later pass
 * to the player. Every HTML string goes through checkConteudo: protocol-relative links get http:,
 * images are rescaled, YouTube and tubechop embeds become an icon link, other iframes are
 * rescaled, and addHeaderHTML wraps it in a styled page. A ConsentReceivedEvent received between
 * onStart and onStop rebuilds the WebViews.
 */
package pt.iol.tvi24.android.ui.fragments.dossiers.items;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeIntents;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.views.PlayerManagerView;
import pt.iol.tvi24.android.utils.ColorFonts;
import pt.iol.tvi24.android.utils.RoundedImageViewUtils;
import pt.iol.tvi24.android.utils.Utils;

public class ArtigoComVideoFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static String DOSSIER_ITEM = "dossier_item";
    public static String HAVE_PERSONALIDADE = "have_personalidade";

    private PlayerManagerView playerView;
    private TimeLine dossierItem;
    private int maxHeight;
    private LinearLayout opiniaoPai;
    private boolean havePersonalidade;
    public ImageLoader imageLoader;
    private Context context;
    public boolean isTabletMode;
    public boolean isTabletFull;
    private Video videoTocar;
    private LinearLayout layoutWebviews;
    private WebView webView;
    private int marginBottomVideo = 30;
    /**
     * Prefix put before the video id in the links that checkYouTubeVideos builds;
     * shouldOverrideUrlLoading tests clicked links against it after turning https: into http:.
     */
    private static final String YOUTUBE = "http://www.youtube.com/";


    /**
     * onCreate casts the item back from these arguments, so the fragment depends on being built
     * here.
     */
    public static ArtigoComVideoFragment newInstance(boolean isPersonalidade, TimeLine artigoSimples) {
        Bundle args = new Bundle();
        args.putBoolean(HAVE_PERSONALIDADE, isPersonalidade);
        args.putSerializable(DOSSIER_ITEM, artigoSimples);

        ArtigoComVideoFragment fragment = new ArtigoComVideoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        // Tablet mode holds for either the seven-inch or the full tablet resource flag.
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
        havePersonalidade = getArguments().getBoolean(HAVE_PERSONALIDADE);
        dossierItem = (TimeLine) getArguments().getSerializable(DOSSIER_ITEM);

        imageLoader = ImageLoader.getInstance();
        // Uses the Context stored by onAttach, which the fragment lifecycle runs before onCreate.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for font and image loader calls; onDetach sets it back to null.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.context = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // playerView is set only in onCreateView, so these lifecycle forwards rely on the view
        // having been created.
        playerView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        playerView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent WebView is held in webView; it is stopped and given a blank page
        // before the player is released.
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.loadDataWithBaseURL("about:blank", "<html></html>", "text/html", "UTF-8", null);
        }
        playerView.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dossier_artigo_video, container, false);

        // Opiniao
        personalidadeLayout(view);

        // Player
        playerView = (PlayerManagerView) view.findViewById(R.id.player_manager_view);
        maxHeight = (isTabletMode) ? 800 : 600;
        // The artigo's own video is chosen before the item's multimedia; with neither, videoTocar
        // stays null.
        if (dossierItem.getArtigo() != null && dossierItem.getArtigo().getVideo() != null) {
            videoTocar = dossierItem.getArtigo().getVideo();
        } else if (dossierItem.getMultimedia() != null) {
            videoTocar = dossierItem.getMultimedia();
        }
        // Sizes the player for the inline case now; the listener resizes it on each fullscreen
        // change.
        setupPlayerSize(false);
        playerView.setFullscreenListener(new PlayerManagerView.FullScreenListener() {
            @Override
            public void onFullscreen(boolean isFullscreen) {
                setupPlayerSize(isFullscreen);
            }
        });

        // Titulo
        TextView titulo = (TextView) view.findViewById(R.id.dossier_artigo_video_titulo);
        titulo.setTypeface(Utils.getFontGoodHeadlinePro(context));
        // Title falls back from the item's title to the artigo's, then to the multimedia's; the
        // artigo branch is taken only when its title is non-empty, and an empty or null final
        // title hides the view.
        if (dossierItem.getTitulo() != null && !dossierItem.getTitulo().isEmpty()) {
            setTextOrDisapear(titulo, dossierItem.getTitulo());
        } else if (dossierItem.getArtigo() != null && !dossierItem.getArtigo().getTitulo().isEmpty()) {
            setTextOrDisapear(titulo, dossierItem.getArtigo().getTitulo());
        } else {
            setTextOrDisapear(titulo, dossierItem.getMultimedia().getTitulo());
        }

        //Texto e Conteudo
        layoutWebviews = (LinearLayout) view.findViewById(R.id.layout_webviews);
        // Text block: the item's text, else the artigo's, else the multimedia's. Once an artigo
        // exists its text is used or skipped, and the multimedia's text is not consulted.
        if (dossierItem.getTexto() != null && !dossierItem.getTexto().isEmpty()){
            checkConteudo(dossierItem.getTexto());
        }else if (dossierItem.getArtigo() != null){
            if (!dossierItem.getArtigo().getTexto().isEmpty()){
                checkConteudo(dossierItem.getArtigo().getTexto());
            }
        }else if (dossierItem.getMultimedia() != null){
            if (dossierItem.getMultimedia().getTexto() != null && !dossierItem.getMultimedia().getTexto().isEmpty()) {
                checkConteudo(dossierItem.getMultimedia().getTexto());
            }
        }

        // Content uses the same artigo-before-multimedia choice; each non-empty block adds its own
        // WebView, so an item shows at most two.
        if (dossierItem.getArtigo() != null){
            if (!dossierItem.getArtigo().getConteudo().isEmpty()){
                checkConteudo(dossierItem.getArtigo().getConteudo());
            }
        }else if (dossierItem.getMultimedia() != null) {
            if (dossierItem.getMultimedia().getConteudo() != null && !dossierItem.getMultimedia().getConteudo().isEmpty()) {
                checkConteudo(dossierItem.getMultimedia().getConteudo());
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so consent events sent while the fragment is stopped do
        // not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        // Repeats the text and content pass from onCreateView, in place of the WebViews already
        // in layoutWebviews.
        layoutWebviews.removeAllViews();
        // Same branches as onCreateView, so the rebuilt WebViews match the first ones in number
        // and order.
        if (dossierItem.getTexto() != null && !dossierItem.getTexto().isEmpty()){
            checkConteudo(dossierItem.getTexto());
        }else if (dossierItem.getArtigo() != null){
            if (!dossierItem.getArtigo().getTexto().isEmpty()){
                checkConteudo(dossierItem.getArtigo().getTexto());
            }
        }else if (dossierItem.getMultimedia() != null){
            if (dossierItem.getMultimedia().getTexto() != null && !dossierItem.getMultimedia().getTexto().isEmpty()) {
                checkConteudo(dossierItem.getMultimedia().getTexto());
            }
        }

        if (dossierItem.getArtigo() != null){
            if (!dossierItem.getArtigo().getConteudo().isEmpty()){
                checkConteudo(dossierItem.getArtigo().getConteudo());
            }
        }else if (dossierItem.getMultimedia() != null) {
            if (dossierItem.getMultimedia().getConteudo() != null && !dossierItem.getMultimedia().getConteudo().isEmpty()) {
                checkConteudo(dossierItem.getMultimedia().getConteudo());
            }
        }
    }


    private void setupPlayerSize(boolean isFullscreen) {
        int width = Utils.getScreenWidth();
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        if (isFullscreen) {
            int height = Utils.getScreenHeight(getActivity());
            params.width = width;
            params.height = height;
        } else {
            params.width = width;
            // For a 1280 px wide screen this gives round(1280 / 1.7777778) = 720 px.
            params.height = Math.round(width / 1.7777778f); // 16:9 ratio (1.7777778)
        }
        playerView.setLayoutParams(params);
    }

    /**
     * Shows the opinion block only when the personalidade flag is set and a non-empty name is
     * found, taken from the item's personalidade or else the artigo's. If the item has no
     * personalidade of its own, the artigo must be present.
     */
    public void personalidadeLayout(View view) {
        opiniaoPai = (LinearLayout) view.findViewById(R.id.opiniao_pai_ll);
        if(!havePersonalidade) {
            opiniaoPai.setVisibility(View.GONE);
        }else {

            RoundedImageView foto = RoundedImageViewUtils.setupRoundedImageView(view, R.id.opiniao_imageview);
            //Nome

            TextView nome = (TextView) view.findViewById(R.id.personalidade_nome);
            // Empty defaults: no name hides the block, and no photo leaves an empty image path.
            String nomePersonalidade="";
            String caminhoFoto="";
            if (dossierItem.getPersonalidade() != null) {
                nomePersonalidade = dossierItem.getPersonalidade().getNome();
                if (dossierItem.getPersonalidade().getFoto() != null) {
                    caminhoFoto = dossierItem.getPersonalidade().getFoto().getCaminho();
                }
            } else if (dossierItem.getArtigo().getPersonalidade() != null) {
                nomePersonalidade = dossierItem.getArtigo().getPersonalidade().getNome();
                if (dossierItem.getArtigo().getPersonalidade().getFoto() != null) {
                    caminhoFoto = dossierItem.getArtigo().getPersonalidade().getFoto().getCaminho();
                }
            }


        if (nomePersonalidade != null && !nomePersonalidade.isEmpty()) {
            nome.setText(nomePersonalidade);
            imageLoader.displayImage(IOLService2Volley.getImageUrl(caminhoFoto, 80), foto);
        } else {
            opiniaoPai.setVisibility(View.GONE);
            }
        }
    }


    public void startPlay(){
        // A share link is built only when the video has a non-empty first keyword, title and id;
        // otherwise an empty string goes to the player. Call only after onCreateView has set
        // playerView and videoTocar.
        String facebookUrl = "";
        if (videoTocar.getPrimeiraPalavraChave() != null && !videoTocar.getPrimeiraPalavraChave().isEmpty()) {
            if (videoTocar.getTitulo() != null && !videoTocar.getTitulo().isEmpty()) {
                if (videoTocar.getId() != null && !videoTocar.getId().isEmpty()) {
                    facebookUrl = IOLService2Volley.getVideoTVI24LinkShare(
                            videoTocar.getPrimeiraPalavraChave(),
                            videoTocar.getTitulo(),
                            videoTocar.getId());
                }
            }
        }

        playerView.setVod(videoTocar,facebookUrl);
        playerView.startVOD(videoTocar);
    }


    public void stopPlay(){
        playerView.stopPlaying();
    }

    /**
     * Hides the view instead of showing a null or empty text.
     */
    private void setTextOrDisapear(TextView textView, String text) {
        if (text != null && !text.isEmpty()) {
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void checkConteudo(String conteudo){
        // Links that start with "//" get "http:"; http and https links are kept as they are.
        conteudo = conteudo.replaceAll("(?<=[\"'=(])//", "http://");

        checkRegexVideos(checkImages(conteudo));
    }

    private String addHeaderHTML(String conteudoInterface) {


        // Body font size in px: 18 on a full tablet, 15 on a seven-inch tablet, 13 otherwise; the
        // blockquote rule uses the same size.
        int fontSize = 18;
        if (getResources().getBoolean(R.bool.tablet_full)) {
            fontSize = 18;
        } else if (getResources().getBoolean(R.bool.tablet_seven)) {
            fontSize = 15;
        } else {
            fontSize = 13;
        }

        // The blockquote's opening quote mark takes the Opiniao colour when a personalidade is
        // shown and the Outros colour otherwise.
        String css = "<html>"
                + "<head><title></title></head>"
                + "<style type=\"text/css\"> "

                + "@font-face { font-family: MyFont; src: url(\"file:///android_asset/Font/Roboto-Regular.ttf\")}"
                + "@bold-face { bold-family: MyFontRegular; src: url(\"file:///android_asset/Font/Montserrat-Regular.ttf\")}"

                + "body { font-family: MyFont; text-align: left; background:black; font-size:" + fontSize + "px; color:white; }"
                + "#pubtitle { bold-family: MyFont; bold-size: 12; color:#555555; }"
                + "#primary { float: left; width: 100%; } "
                + "#secondary { float: right; margin-left:45px; }"
                + "#youtubeicone { float: left; width: 100%; margin-bottom:45px; } "
                + "#imagemargin { margin-bottom:50px; }"
                + "a {color:15b2f0; text-decoration:none}  "
                + "blockquote { position: relative;    margin-left: 0;   padding-left: 60px;  bold-family:MyFontRegular;  bold-size:" + fontSize + "px; bold-style: italic;}"
                + "blockquote:before {"
                + "color: "+ (havePersonalidade?ColorFonts.getCor("Opiniao",getActivity()):ColorFonts.getCor("Outros",getActivity())) + ";"
                + "                                       position: absolute;"
                + "                                      left: -5px;"
                + "                                     top: -10px;"
                + "bold-style: normal;"
                + "                                    content: '\\201C';"
                + "                                       bold-size: 160px;"
                + "                                      line-height: 140px;"
                + "                                 }"

                + "</style>"

                + "<body link='B60808'>";
        // Content goes straight after the opening body tag, and two line breaks end the page.
        String tbc = css + conteudoInterface;
        return tbc + "<br><br></body></html>";
    }

    public String checkYouTubeVideos(String content, String regexTag, String regexId, boolean buscaIframe) {
        int limit = content.length();
        Pattern pattern = Pattern.compile(regexTag);
        Matcher matcher = pattern.matcher(content);
        String check = matcher.find() ? matcher.group(0) : null;

        if (check == null) {
            return content;
        }

        int si = matcher.start();
        int ei = matcher.end();

        String inicio = content.substring(0, si);

        Pattern pat2 = Pattern.compile(regexId);
        Matcher mat2 = pat2.matcher(check);
        String id2 = "";

        if (mat2.find()) {
            id2 = mat2.group(1);
            if (id2.contains("?")) {
                id2 = id2.substring(0, id2.indexOf("?"));
            }
        }

        // The icon comes from the app's drawable resources through the WebView's android_res file
        // URL.
        String iconeUrl = "file:///android_res/drawable/icon_video_lista.png";

        String tmpYoutubeVideo = inicio + "<div id=\"youtubeicone\"><center><a href='" + YOUTUBE + id2 + "' align='center'><img src=\"" + iconeUrl + "\" width='55' height='55' ><br>" + "Veja o video" + "</a><br><br></center></div>";

        inicio = tmpYoutubeVideo + checkYouTubeVideos(content.substring(ei, limit), buscaIframe);

        return inicio;
    }


    /**
     * buscaIframe picks YouTube iframes, with the id after embed/ up to the closing quote, or
     * tubechop objects, with the id after vurl= up to the next &.
     */
    private String checkYouTubeVideos(String video, boolean buscaIframe) {
        if (buscaIframe) {
            return checkYouTubeVideos(video, "<iframe[^>]*youtube[^>]*></iframe>", "embed/(.*?)\"", buscaIframe);
        }
        return checkYouTubeVideos(video, "<object(.+?)tubechop(.+?)</object>", "vurl=(.*?)&", buscaIframe);
    }

    /**
     * YouTube iframes are replaced before the general iframe pass, so checkOtherVideos only
     * resizes the iframes that remain.
     */
    public void checkRegexVideos(String conteudo) {
        if (conteudo.contains("youtube")) {
            conteudo = checkYouTubeVideos(conteudo, true);
        }

        if (conteudo.contains("tubechop")) {
            conteudo = checkYouTubeVideos(conteudo, false);
        }
        if (conteudo.contains("<iframe")) {
            conteudo = checkOtherVideos(conteudo);
        }
        conteudo = addHeaderHTML(conteudo);

        createWebView(conteudo);
    }

    /**
     * Rewrites the first <img> tag, keeps the text before it and processes the text after it
     * again, so every tag is handled. The target width is the screen width minus 45 px, written in
     * dp.
     */
    private String checkImages(String text) {
        int limit = text.length();

        Pattern expression = Pattern.compile("<img(.*?)>");

        Matcher matcher = expression.matcher(text);

        String check = matcher.find() ? matcher.group(0) : null;

        if (check == null) {
            return text;
        }
        int si = matcher.start();
        int ei = matcher.end();


        String img = check;

        int maxScreenWidth = Utils.getScreenWidth() - 45;

        if (img.contains("height") && img.contains("width")) {
            boolean height_estilo = false;
            boolean width_estilo = false;

            if (img.contains("height") && img.contains("width")) {
                if (img.contains("height:")) {
                    height_estilo = true;
                }
                if (img.contains("width:")) {
                    width_estilo = true;
                }
            }

            String heightRegex = "";
            String widthRegex = "";

            // CSS values (height: ...;) are read only when both sizes appear as CSS; otherwise the
            // height="..." and width="..." attributes are read.
            if (height_estilo && width_estilo) {
                heightRegex = "height:(.*?);";
                widthRegex = "width:(.*?);";
            } else {
                heightRegex = "height=\"(.*?)\"";
                widthRegex = "width=\"(.*?)\"";
            }

            String heightTag = checkRegexId(img, heightRegex);
            String widthTag = checkRegexId(img, widthRegex);

            // An image whose sizes can't be read as numbers is left as it is.
            String heightNum = heightTag == null ? null : checkRegexId(heightTag, "[0-9]*\\.?[0-9]+");
            String widthNum = widthTag == null ? null : checkRegexId(widthTag, "[0-9]*\\.?[0-9]+");
            if (heightNum == null || widthNum == null) {
                return text.substring(0, ei) + checkImages(text.substring(ei, limit));
            }
            float heightValue = Float.parseFloat(heightNum);
            float widthValue = Float.parseFloat(widthNum);

            //regra de 3
            // width     ->    heigth
            // 600      ->     x
            int newHeightComputed = (int) (Math.abs(heightValue / widthValue) * maxScreenWidth);
            // The height keeps the aspect ratio at the new width: a 600 x 400 image on a 1125 px
            // screen gets width 1080 and height (400 / 600) * 1080 = 720, both converted to dp.
            String width = "width=\"" + Utils.convertPixelsToDp(maxScreenWidth, getActivity()) + "\"";
            String height = " height=\"" + Utils.convertPixelsToDp(newHeightComputed, getActivity()) + "\"";

            // For CSS sizes the whole style attribute is replaced by width and height attributes,
            // so any other rules in it are lost.
            if (height_estilo && width_estilo) {
                img = img.replaceAll("style=\"(.*?)\"", "XXX");
                img = img.replaceAll("XXX", width + height);
            } else {
                img = img.replaceAll("width=\"(.*?)\"", width);
                img = img.replaceAll("height=\"(.*?)\"", height);
            }
        } else {
            // Without both sizes, only a width attribute is inserted after <img.
            img = img.replaceAll("<img", "<img width=" + Utils.convertPixelsToDp(maxScreenWidth, getActivity()));
        }

        String tmpImg = text.substring(0, si) + img;

        String returnText = tmpImg + checkImages(text.substring(ei, limit));

        return returnText;
    }

    /**
     * Same recursive pass as checkImages over every <iframe>...</iframe>, reading only the
     * width="..." and height="..." attributes.
     */
    private String checkOtherVideos(String text) {
        int limit = text.length();

        Pattern expression = Pattern.compile("<iframe(.*?)</iframe>");


        Matcher matcher = expression.matcher(text);

        String check = matcher.find() ? matcher.group(0) : null;

        if (check == null) {
            return text;
        }
        int si = matcher.start();
        int ei = matcher.end();


        String img = check;

        int maxScreenWidth = Utils.getScreenWidth() - 45;

        float newWidthComputed;
        int newHeightComputed;

        if (img.contains("height") && img.contains("width")) {

            String heightTag = checkRegexId(img, "height=\"(.*?)\"");
            String widthTags = checkRegexId(img, "width=\"(.*?)\"");

            String heightNum = heightTag == null ? null : checkRegexId(heightTag, "[0-9]*\\.?[0-9]+");
            String widthNum = widthTags == null ? null : checkRegexId(widthTags, "[0-9]*\\.?[0-9]+");
            if (heightNum == null || widthNum == null) {
                // An iframe whose sizes can't be read as numbers stays unchanged, and the search
                // resumes after it.
                return text.substring(0, ei) + checkOtherVideos(text.substring(ei, limit));
            }
            float heightValue = Float.parseFloat(heightNum);
            float widthValue = Float.parseFloat(widthNum);

            newWidthComputed = maxScreenWidth;
            newHeightComputed = (int) (Math.abs(heightValue / widthValue) * newWidthComputed);

            img = img.replaceAll("width=\"(.*?)\"", "width=" + "\"" + Utils.convertPixelsToDp(newWidthComputed, getActivity()) + "\"");
            img = img.replaceAll("height=\"(.*?)\"", "height=" + "\"" + Utils.convertPixelsToDp(newHeightComputed, getActivity()) + "\"");
        } else {
            // Without both attributes the iframe gets a square box whose sides are the screen
            // width minus 45 px.
            newWidthComputed = maxScreenWidth;
            newHeightComputed = (int) (newWidthComputed * 1.0f);
            img = img.replaceAll("<iframe", "<iframe width=" + Utils.convertPixelsToDp(newWidthComputed, getActivity())
                    + " height=" + Utils.convertPixelsToDp(newHeightComputed, getActivity()));
        }


        String tmpImg = text.substring(0, si) + img;

        String returnText = tmpImg + checkOtherVideos(text.substring(ei, limit));

        return returnText;
    }

    /**
     * Returns the whole first match (group 0, not a capture group) with every "px" removed, or
     * null when nothing matches. For example height="250px" gives height="250", from which the
     * number pattern then takes 250.
     */
    private String checkRegexId(String tag, String regex) {
        Pattern pat2 = Pattern.compile(regex);
        Matcher mat2 = pat2.matcher(tag);
        String ret = null;

        if (mat2.find()) {
            ret = mat2.group();
            ret = ret.replace("px", "");
        }

        return ret;
    }

    private void createWebView(String conteudoInterface) {
        SharedPreferences sharedPreferences = Utils.getMySharedPreferences(getContext());
        if (sharedPreferences != null) {
            sharedPreferences.getBoolean("consent", false);
        }

        // Each call makes a new WebView and appends it to layoutWebviews below earlier ones;
        // webView keeps only the latest.
        webView = new WebView(getActivity());


        final WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        int uniqueId = Utils.generateViewId();
        webView.setId(uniqueId);
        webView.loadDataWithBaseURL("", conteudoInterface, "text/html", "UTF-8", "");

        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setDomStorageEnabled(true);
        // enableSlowWholeDocumentDraw exists from Lollipop, the first API level above
        // KITKAT_WATCH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            WebView.enableSlowWholeDocumentDraw();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // Returning true keeps every link out of this WebView. YouTube links, http or
                // https, open in the YouTube app, with the v parameter or else the text after
                // YOUTUBE used as the video id, and fall back to a browser when no app handles
                // them or there is no id. Links without http: or https: are ignored.
                String httpUrl = url.replace("https:", "http:");
                // Returning true below keeps every link out of this WebView. YouTube links open in
                // the YouTube app and fall back to a browser; other links open only with http: or
                // https:.
                if (httpUrl.contains(YOUTUBE)) {
                    try {
                        Intent getVideoIntent = new Intent(Intent.ACTION_PICK, null);
                        getVideoIntent.setType("video/*");
                        // A null id sends the original link to the browser instead.
                        String videoId = Utils.getYoutubeVideoId(httpUrl, YOUTUBE);
                        if (videoId == null) {
                            startIntent(url);
                            return true;
                        }
                        // Plays fullscreen in the YouTube app without closing it at the end;
                        // ActivityNotFoundException falls back to the browser.
                        Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(getActivity(), videoId, true, false);
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        getActivity().startActivity(intent);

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
            }

        });

        // Kept unfocusable so it does not take focus from the rest of the layout.
        webView.setFocusable(false);

        layoutWebviews.addView(webView);
    }



    private void startIntent(String url) {
        // Opens the link with ACTION_VIEW in whatever app the system picks.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
        launchBrowser.setData(Uri.parse(url));
        getActivity().startActivity(launchBrowser);
    }
}
