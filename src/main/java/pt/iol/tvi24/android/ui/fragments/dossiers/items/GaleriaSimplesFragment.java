/*
 * Shows one dossier gallery: a photo count, a title, a photo grid and an HTML text in a WebView.
 * Tapping a photo opens the full-screen viewer at that position. The text passes through
 * checkConteudo, then checkImages, then checkRegexVideos. checkRegexVideos swaps YouTube and
 * tubechop embeds for link blocks and resizes other iframes, then hands the page to addHeaderHTML
 * and createWebView, which adds a WebView to layoutWebviews. The fragment is registered on
 * EventBus from onCreateView until onDestroyView. While registered, a ConsentReceivedEvent clears
 * the container and builds the WebView again.
 */
package pt.iol.tvi24.android.ui.fragments.dossiers.items;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeIntents;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.activities.noticias.ImageFullActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.PhotoAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.views.ScrollableGridView;
import pt.iol.tvi24.android.utils.Utils;

public class GaleriaSimplesFragment extends Fragment {


    /**
     * Holds the text WebView. It is emptied before each rebuild so that only one WebView stays in
     * it.
     */
    private LinearLayout layoutWebviews;
    private Context context;
    private TimeLine dossierItem;
    public static String DOSSIER_ITEM = "dossier_item";
    private Galeria galeria;
    private List<Multimedias> multimedias;
    private PhotoAdapter gridAdapter;
    ImageLoader imageLoader;
    /**
     * Used to build the link blocks and to spot those links again in shouldOverrideUrlLoading. The
     * scheme is http because clicked https URLs are rewritten to http before the match.
     */
    private static final String YOUTUBE = "http://www.youtube.com/";
    private WebView webView;

    /**
     * The TimeLine must be Serializable to go into the bundle. onCreate reads it back under
     * DOSSIER_ITEM.
     */
    public static GaleriaSimplesFragment newInstance(TimeLine dossierItem) {
        Bundle args = new Bundle();
        args.putSerializable(DOSSIER_ITEM, dossierItem);
        GaleriaSimplesFragment fragment = new GaleriaSimplesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so dossierItem, galeria, context and imageLoader are
        // already set when the view is built.
        dossierItem = (TimeLine) getArguments().getSerializable(DOSSIER_ITEM);
        // An article item (DossiersViewTypeSelector.isGaleria) brings its gallery in the article.
        galeria = dossierItem.getGaleria() != null ? dossierItem.getGaleria() : dossierItem.getArtigo().getGalerias().get(0);
        context = getActivity();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dossier_galeria, container, false);

        TextView nrPhotos = view.findViewById(R.id.dossier_galeria_photo_count);
        TextView titleTextView = view.findViewById(R.id.dossier_galeria_titulo);
        titleTextView.setTypeface(Utils.getFontGoodHeadlinePro(context));
        layoutWebviews = (LinearLayout) view.findViewById(R.id.layout_webviews);


        ScrollableGridView gridView = (ScrollableGridView) view.findViewById(R.id.dossier_galeria_grid);

        // For example, a gallery whose getTamanho returns 12 shows "12 FOTOS".
        nrPhotos.setText(galeria.getTamanho() + " FOTOS");

        //Titulo Galeria
        if (dossierItem.getTitulo() != null && !dossierItem.getTitulo().isEmpty()) {
            // The item's own title wins; the gallery title is used only when the item title is
            // null or empty.
            titleTextView.setText(dossierItem.getTitulo());
        } else {
            titleTextView.setText(galeria.getTitulo());
        }

        //Recupera texto ou resumo
        if (dossierItem.getTexto() != null && !dossierItem.getTexto().isEmpty()){
            // The item text takes precedence over the gallery summary. When both are null or
            // empty, no WebView is added at all.
            checkConteudo(dossierItem.getTexto());
        }else if (galeria.getResumo() != null && !galeria.getResumo().isEmpty()){
            checkConteudo(galeria.getResumo());
        }

        multimedias = galeria.getMultimedias();
        gridAdapter = new PhotoAdapter(context, multimedias);
        gridView.setAdapter(gridAdapter);

        // Passes the tapped grid index and the gallery id to the viewer as the POSITION and
        // GALERIAID extras.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, ImageFullActivity.class);
                intent.putExtra("POSITION", position);
                intent.putExtra("GALERIAID", galeria.getId());
                startActivity(intent);

            }
        });


        // Registration is paired with the unregister in onDestroyView. Events therefore arrive
        // only while layoutWebviews belongs to a live view.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event){
        // Clears the old WebView first; without this each consent event would stack another copy
        // of the text.
        layoutWebviews.removeAllViews();
        //Recupera texto ou resumo
        if (dossierItem.getTexto() != null && !dossierItem.getTexto().isEmpty()){
            checkConteudo(dossierItem.getTexto());
        }else if (galeria.getResumo() != null && !galeria.getResumo().isEmpty()){
            checkConteudo(galeria.getResumo());
        }
    }


    public void checkConteudo(String noticia) {
        // Links that start with "//" get "http:"; http and https links are kept as they are.
        String newNoticia = noticia.replaceAll("(?<=[\"'=(])//", "http://");
        // Images are resized before any video handling, working on the text whose scheme-relative
        // links were already completed.
        checkRegexVideos(checkImages(newNoticia));
    }

    /**
     * Picks the regex pair for checkYouTubeVideos. The iframe form takes the video id between
     * "embed/" and the next quote. The tubechop object form takes the text between "vurl=" and the
     * next "&".
     */
    private String checkYouTubeVideos(String noticia, boolean isiframe) {

        if (isiframe == true) {
            String regexIframe = "<iframe[^>]*youtube[^>]*></iframe>";
            String regexSRC = "embed/(.*?)\"";
            return checkYouTubeVideos(noticia, regexIframe, regexSRC, isiframe);

        } else {
            String regexIframe = "<object(.+?)tubechop(.+?)</object>";
            String regexSRC = "vurl=(.*?)&";
            return checkYouTubeVideos(noticia, regexIframe, regexSRC, isiframe);
        }

    }

    public void checkRegexVideos(String noticia) {

        boolean isyoutube = false;

        // YouTube embeds are replaced first, then tubechop objects, then any remaining iframes are
        // resized. The YouTube pattern needs "></iframe>" right after the opening tag. A YouTube
        // iframe with content inside it is therefore not replaced and is resized as an ordinary
        // iframe instead.
        if (noticia.contains("youtube")) {

            isyoutube = true;
            noticia = checkYouTubeVideos(noticia, isyoutube);
        }

        if (noticia.contains("tubechop")) {
            noticia = checkYouTubeVideos(noticia, false);
        }

        if (noticia.contains("<iframe")) {
            noticia = checkOtherVideos(noticia);
        }

        String newNoticia = addHeaderHTML(noticia);
        createWebView(newNoticia);
    }

    public String checkYouTubeVideos(String noticia, String regexIframe, String regexSRC, boolean isiframe) {

        String retorno = "";
        String iframe = null;

        Pattern pattern = Pattern.compile(regexIframe);
        Matcher matcher = pattern.matcher(noticia);

        if (matcher.find()) {
            iframe = matcher.group(0);
        }

        if (iframe == null) {
            return noticia;
        }


        int inicio = matcher.start();
        int fim = matcher.end();


        retorno = noticia.substring(0, inicio);

        String src = iframe;

        pattern = Pattern.compile(regexSRC);
        matcher = pattern.matcher(src);
        String youtubecode = "";
        // When no id is found, youtubecode stays empty and the link points at the bare YOUTUBE
        // prefix.
        if (matcher.find()) {

            youtubecode = matcher.group(1);


            if (youtubecode.contains("?"))
                youtubecode = youtubecode.substring(0, youtubecode.indexOf("?"));

        }

        String novo_vurl = "<div id=\"youtubeicone\"><center><a href='" + YOUTUBE + youtubecode + "' align='center'><img src=\"file:///android_res/drawable/icon_video_lista.png\" width='55' height='55' ><br>Veja o video</a>" + "<br><br></center></div>";

        retorno += novo_vurl;

        String novostring = noticia.substring(fim, noticia.length());


        retorno += checkYouTubeVideos(novostring, isiframe);


        return retorno;
    }


    /**
     * Handles one <img> tag per call and recurses on the rest of the text. Each tag is rescaled to
     * the screen width minus a 45 px margin, keeping its aspect ratio when both sizes can be read.
     */
    private String checkImages(String noticia) {

        String retorno = "";
        String img = null;

        Pattern pattern = Pattern.compile("<img(.*?)>");
        Matcher matcher = pattern.matcher(noticia);

        if (matcher.find()) {
            img = matcher.group(0);
        }

        if (img == null) {
            return noticia;
        }

        int inicio = matcher.start();
        int fim = matcher.end();

        int marginParam = 45;

        if (img.contains("height") && img.contains("width")) {

            boolean isStyle = false;
            String heightOrig;
            String widthOrig;


            // The CSS form is chosen only when both "height:" and "width:" appear. For example,
            // style="width:600px;height:400px;" yields "height:400;", and the second pass below
            // pulls out 400.
            if (img.contains("height:") && img.contains("width:")) {
                isStyle = true;

                heightOrig = checkRegexId(img, "height:(.*?);");
                widthOrig = checkRegexId(img, "width:(.*?);");
            } else {

                heightOrig = checkRegexId(img, "height=\"(.*?)\"");
                widthOrig = checkRegexId(img, "width=\"(.*?)\"");
            }

            // A size with no digits, such as "auto", gives null. The tag is then copied unchanged
            // and scanning resumes after it.
            String heightNum = heightOrig == null ? null : checkRegexId(heightOrig, "[0-9]*\\.?[0-9]+");
            String widthNum = widthOrig == null ? null : checkRegexId(widthOrig, "[0-9]*\\.?[0-9]+");
            if (heightNum == null || widthNum == null) {
                return noticia.substring(0, fim) + checkImages(noticia.substring(fim));
            }

            float height = Float.parseFloat(heightNum);
            float width = Float.parseFloat(widthNum);

            // For example, width 600 and height 400 give a ratio of 0.6667. On a 1080 px screen
            // the target is 1035 px wide and 690 px high, and both values are converted with
            // convertPixelsToDp.
            float ratio = height / width;
            ratio = Math.abs(ratio);
            float screenWidth = Utils.getScreenWidth() - marginParam;

            String newWidth = "width=\"" + Utils.convertPixelsToDp(screenWidth, getActivity()) + "\"";
            String newHeight2 = " height=\"" + Utils.convertPixelsToDp((int) (ratio * screenWidth), getActivity()) + "\"";


            // The whole style attribute is replaced by width and height attributes, so any other
            // style properties on the tag are dropped. newHeight2 starts with a space so the two
            // attributes stay separated.
            if (isStyle) {

                String regex = "style=\"(.*?)\"";
                String novaImg = img.replaceAll(regex, "XXX");
                novaImg = novaImg.replaceAll("XXX", newWidth + newHeight2);
                retorno = noticia.substring(0, inicio) + novaImg;

            } else {

                String regex = "width=\"[^\"]*\"";
                String regex2 = "height=\"[^\"]*\"";
                // In the attribute form the existing width and height values are replaced in
                // place, and the rest of the tag is kept.
                String novaImg = img.replaceAll(regex, newWidth);
                novaImg = novaImg.replaceAll(regex2, newHeight2);
                retorno = noticia.substring(0, inicio) + novaImg;
            }


        } else {

            // No size given: use the screen width
            int screenWidth = Utils.getScreenWidth() - marginParam;

            // Inserts an unquoted width attribute right after "<img", leaving the height to the
            // browser.
            String imgNew = "<img width=" + Utils.convertPixelsToDp(screenWidth, getActivity());

            String regex = "<img";
            String novaImg = img.replaceAll(regex, imgNew);
            retorno = noticia.substring(0, inicio) + novaImg;
        }

        String novostring = noticia.substring(fim, noticia.length());
        retorno += checkImages(novostring);

        return retorno;
    }


    /**
     * Works like checkImages for iframes, one per call with recursion on the remainder. Only the
     * width="..." and height="..." attribute form is read here.
     */
    private String checkOtherVideos(String noticia) {

        String retorno = "";
        String iframe = null;

        Pattern pattern = Pattern.compile("<iframe(.*?)</iframe>");
        Matcher matcher = pattern.matcher(noticia);

        if (matcher.find()) {
            iframe = matcher.group(0);
        }

        if (iframe == null) {
            return noticia;
        }

        int inicio = matcher.start();
        int fim = matcher.end();

        int marginParam = 45;

        if (iframe.contains("height") && iframe.contains("width")) {

            String heightOrig;
            String widthOrig;

            heightOrig = checkRegexId(iframe, "height=\"(.*?)\"");
            widthOrig = checkRegexId(iframe, "width=\"(.*?)\"");

            String heightNum = heightOrig == null ? null : checkRegexId(heightOrig, "[0-9]*\\.?[0-9]+");
            String widthNum = widthOrig == null ? null : checkRegexId(widthOrig, "[0-9]*\\.?[0-9]+");
            if (heightNum == null || widthNum == null) {
                return noticia.substring(0, fim) + checkOtherVideos(noticia.substring(fim));
            }

            float height = Float.parseFloat(heightNum);
            float width = Float.parseFloat(widthNum);

            float ratio = height / width;
            ratio = Math.abs(ratio);
            float screenWidth = Utils.getScreenWidth() - marginParam;

            String newWidth = "width=\"" + Utils.convertPixelsToDp(screenWidth, getActivity()) + "\"";
            String newHeight2 = "height=\"" + Utils.convertPixelsToDp((int) (ratio * screenWidth), getActivity()) + "\"";
            String regex = "width=\"[^\"]*\"";
            String regex2 = "height=\"[^\"]*\"";
            String novaImg = iframe.replaceAll(regex, newWidth);
            novaImg = novaImg.replaceAll(regex2, newHeight2);
            retorno = noticia.substring(0, inicio) + novaImg;


        } else {

            // No size given: use the screen width and a square height
            float screenWidth = Utils.getScreenWidth() - marginParam;

            // A factor of 1 makes the height equal to the width; for example, 1035 px wide becomes
            // 1035 px high before conversion.
            int newHeight2 = (int) (screenWidth * 1);

            String imgNew = "<iframe width=" + Utils.convertPixelsToDp(screenWidth, getActivity()) + " height=" + Utils.convertPixelsToDp(newHeight2, getActivity());

            String regex = "<iframe";
            String novaImg = iframe.replaceAll(regex, imgNew);
            retorno = noticia.substring(0, inicio) + novaImg;
        }

        String novostring = noticia.substring(fim, noticia.length());
        retorno += checkOtherVideos(novostring);


        return retorno;
    }

    /**
     * Returns the whole match, not a group, with every "px" removed. For example, "height:400px;"
     * becomes "height:400;", which is why the callers run a second, numeric pattern on the result.
     * No match gives null.
     */
    private String checkRegexId(String iframe, String reg) {
        String tag = reg;
        Pattern pattern = Pattern.compile(tag);
        Matcher matcher = pattern.matcher(iframe);

        if (matcher.find()) {
            iframe = matcher.group();
            iframe = iframe.replace("px", "");
            return iframe;
        }

        return null;
    }


    /**
     * Wraps the fragment text in a full HTML page with an embedded stylesheet and a transparent
     * body, so the WebView shows it over the fragment's own background.
     */
    private String addHeaderHTML(String description) {
        String start = "<html><head><title></title></head>";
        String contentTypeStyle = "<style type=\"text/css\">"
                + " @font-face { font-family: MyFont; src: url(\"file:///android_asset/Font/Roboto-Regular.ttf\")}"
                + "body { font-family: MyFont; text-align: left; background-color:transparent; bold-size:";

        // tablet_full is checked before tablet_seven, so a device with both flags gets 18; all
        // other devices get 13.
        if (this.getResources().getBoolean(R.bool.tablet_full)) {
            contentTypeStyle += 18;
        } else if (this.getResources().getBoolean(R.bool.tablet_seven)) {
            contentTypeStyle += 15;
        } else {
            contentTypeStyle += 13;
        }

        contentTypeStyle += "; color: White; }";
        contentTypeStyle += "#pubtitle { bold-family: MyFont; bold-size: 12; color:#555555; }";
        contentTypeStyle += "#primary { "
                + "        float: left;"
                + "         width: 100%; } ";

        contentTypeStyle += "#secondary { "
                + "        float: right;"
                + "         margin-left:45px; }"
                + "";
        contentTypeStyle += "#youtubeicone { "
                + "        float: left;"
                + "         width: 100%;"
                + "         margin-bottom:45px; }"

                + "   "
                + "";

        contentTypeStyle += "#imagemargin {"
                + " margin-bottom:50px; }";

        contentTypeStyle += "a {color:15b2f0; text-decoration:none} ";
        contentTypeStyle += " blockquote { "
                + "       position: relative;"
                + "        margin-left: 0;"
                + "        padding-left: 50px;"
                + "        bold-size: 16px;"
                + "        bold-style: italic;}";


        contentTypeStyle += " blockquote:before { "
                + "       color: #FF0000;"
                + "        position: absolute;"
                + "        left: -5px;"
                + "        top: -10px;"
                + "        bold-style: normal;"
                + "        content: '\\201C';"
                + "        bold-size: 160px;"
                + "        line-height: 140px;}</style>";

        String headerHTML = start + contentTypeStyle + "<body link='B60808'>";
        headerHTML += description;
        headerHTML += "<br><br></body></html>";
        return headerHTML;
    }

    /**
     * Each call creates and adds a new WebView. JavaScript, plugins and DOM storage are turned on,
     * and the page loads with an empty base URL.
     */
    private void createWebView(String desc) {
        Utils.getMySharedPreferences(getContext()).getBoolean("consent", false);

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setId(Utils.generateViewId());

        webView.loadDataWithBaseURL("", desc, "text/html", "UTF-8", "");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);

        // Above API 20, whole-document drawing is turned on process-wide, so the entire page can
        // be drawn and not only the visible part.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
            WebView.enableSlowWholeDocumentDraw();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The https-to-http rewrite is used only to match the YOUTUBE prefix. The original
                // URL is still the one passed to startIntent.
                String httpUrl = url.replace("https:", "http:");
                if (httpUrl.contains(YOUTUBE)) {

                    try {

                        String videoId = Utils.getYoutubeVideoId(httpUrl, YOUTUBE);
                        if (videoId == null) {
                            startIntent(url);
                            return true;
                        }
                        // Asks the YouTube app to play the video. If no activity can handle the
                        // intent, the catch opens the URL with a plain view intent instead.
                        Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(getActivity(), videoId, true, false);
                        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                        getActivity().startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        startIntent(url);
                    }


                } else if (url.contains("http:") || url.contains("https:")) {

                    startIntent(url);
                }

                // Returning true on every path stops the WebView from navigating itself. URLs that
                // are neither YouTube nor http(s) are simply ignored.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Once loaded, the page is drawn in software with a transparent background so the
                // styled body blends with the layout.
                view.setDrawingCacheEnabled(false);
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        });

        webView.setFocusable(false);
        layoutWebviews.addView(webView);
    }

    /**
     * Hands the link to whatever activity handles ACTION_VIEW for that URI.
     */
    private void startIntent(String link) {
        Intent openLink = new Intent(android.content.Intent.ACTION_VIEW);
        openLink.setData(Uri.parse(link));
        getActivity().startActivity(openLink);
    }


}
