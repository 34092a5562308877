/*
 * Shows one dossier timeline item: a cover image or article photo, an optional author header,
 * title and body text, and up to two WebViews holding HTML from the item and from its article.
 * onCreate reads the TimeLine argument and sets up the shared ImageLoader. onCreateView fills the
 * views and passes each HTML string to checkConteudo, which rewrites links, images and embedded
 * videos, wraps the result in a styled page and hands it to createWebView. createWebView attaches
 * the WebView to whichever of the two container fields is non-null, so callers set exactly one
 * before each call. While started, the fragment listens on EventBus for ConsentReceivedEvent and
 * rebuilds both WebViews the same way.
 */
package pt.iol.tvi24.android.ui.fragments.dossiers.items;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeIntents;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.utils.RoundedImageViewUtils;
import pt.iol.tvi24.android.utils.Utils;

import timber.log.Timber;

public class ArtigoSimplesFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the TimeLine and onCreate reads it back.
     */
    private static String DOSSIER_ITEM = "dossier_item";
    private static final String TAG = ArtigoSimplesFragment.class.getSimpleName();
    /**
     * Prefix used both for the video links built in checkYouTubeVideos and to recognise YouTube
     * links in shouldOverrideUrlLoading, after https has been turned into http there.
     */
    private static final String YOUTUBE = "http://www.youtube.com/";

    private WebView webView;
    /**
     * True on either tablet layout (tablet_seven or tablet_full); addHeaderHTML uses it to pick
     * 18px fonts instead of 13px.
     */
    public boolean isTabletMode;
    public boolean isTabletFull;
    private TimeLine dossierItem;
    /**
     * Set in onCreate when the item or its article has a personalidade; it shows the author header
     * and shrinks the spacer in displayImage.
     */
    private boolean havePersonalidade = false;
    /**
     * CSS colour name for the HTML body; when it equals "White" it also selects the white colour
     * resource for title and body. It is set to White for items with their own cover and to Black
     * when only the article has one.
     */
    private String textColor = "Black";
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private View shadowMask;
    /**
     * Target containers for createWebView; before each WebView is built, the other field is nulled
     * so only one receives it.
     */
    private RelativeLayout layoutWebviewsArtigo;
    private RelativeLayout layoutWebviewsTimeline;
    /**
     * Set in onAttach and cleared in onDetach; the font helpers in onCreate and onCreateView read
     * it, so they rely on the fragment being attached.
     */
    private Context context;
    /**
     * Overlay faded in over the cover background by displayImageBackground and fadeInIfNedded.
     */
    private ImageView capaBackgroundOver;
    private Typeface regular;
    private RoundedImageView imgopiniao;
    private LinearLayout opiniaoHeader;
    /**
     * Its alpha is set to 0 for items with their own cover and animated back to 1 once the cover
     * loads.
     */
    private RelativeLayout fadeRR;

    /**
     * Puts the item in the arguments as a Serializable so it is kept with the fragment's state;
     * onCreate casts it back and dereferences it, so t must not be null.
     */
    public static ArtigoSimplesFragment newInstance(TimeLine t) {
        Bundle args = new Bundle();
        args.putSerializable(DOSSIER_ITEM, t);

        ArtigoSimplesFragment f = new ArtigoSimplesFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tablet_full also counts as tablet mode, so on a full tablet both flags are true.
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
        dossierItem = (TimeLine) getArguments().getSerializable(DOSSIER_ITEM);
        // Either the item's own personalidade or its article's one makes the author header appear.
        if (dossierItem.getPersonalidade() != null || (dossierItem.getArtigo() != null && dossierItem.getArtigo().getPersonalidade() != null)) {
            havePersonalidade = true;
        }

        regular = Utils.getFontRegular(context);

        // The loader is a process-wide singleton initialised here with defaults; displayImage and
        // displayImageBackground check isInited again before each load.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Shared options for cover loads: a white placeholder while loading, on failure and for an
        // empty URI, caching in memory and on disk, and RGB_565 bitmaps, which use two bytes per
        // pixel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.branco)
                .showImageForEmptyUri(R.color.branco)
                .showImageOnFail(R.drawable.branco)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dossier_artigo_simples, container, false);
        ImageView capaImage;
        ImageView capaBackground;
        LinearLayout scrollViewBackground;
        View semCapaMargin;
        View semCapaSemeTexto;
        capaImage = (ImageView) view.findViewById(R.id.artigo_capa);
        capaBackground = (ImageView) view.findViewById(R.id.artigo_simples_background);
        capaBackgroundOver = (ImageView) view.findViewById(R.id.artigo_simples_background_over);
        semCapaMargin = view.findViewById(R.id.empty_image_space);
        semCapaSemeTexto = view.findViewById(R.id.empty_margin_onlytext);
        scrollViewBackground = (LinearLayout) view.findViewById(R.id.scroll_view_background);
        fadeRR = (RelativeLayout) view.findViewById(R.id.fade_animation_rr);
        opiniaoHeader = (LinearLayout) view.findViewById(R.id.dossier_artigo_header_opiniao_pai);
        imgopiniao = RoundedImageViewUtils.setupRoundedImageView(view, R.id.dossier_artigo_opiniao_imageview);


        // Three cover cases. The item's own cover fills the background, with white text and fadeRR
        // hidden until the load completes. Otherwise the background turns white and the article's
        // cover, if any, shows as a fixed-height image with black text. With neither, only the
        // text-only margin stays.
        if (dossierItem.containsCapa()) {
            fadeRR.setAlpha(0);
            textColor = "White";
            // The cover path gets "/480" appended before loading; displayImage also receives its
            // path with that suffix.
            displayImageBackground(dossierItem.getCapa().getCaminho() + "/480", capaBackground);
            capaImage.setVisibility(View.GONE);
            semCapaMargin.setVisibility(View.GONE);
            semCapaSemeTexto.setVisibility(View.VISIBLE);
        } else {
            scrollViewBackground.setBackgroundColor(getResources().getColor(R.color.branco));
            if (dossierItem.getArtigo() != null) {
                if (dossierItem.getArtigo().containsCapa()) {
                    textColor = "Black";
                    displayImage(dossierItem.getArtigo().getCapa().getCaminho() + "/480", capaImage, semCapaMargin);
                } else {
                    capaImage.setVisibility(View.GONE);
                    semCapaMargin.setVisibility(View.GONE);
                    semCapaSemeTexto.setVisibility(View.VISIBLE);
                }
            } else {
                capaImage.setVisibility(View.GONE);
                semCapaMargin.setVisibility(View.GONE);
                semCapaSemeTexto.setVisibility(View.VISIBLE);
            }
        }

        if (!havePersonalidade) {
            opiniaoHeader.setVisibility(View.GONE);
        } else {
            opiniaoHeader.setVisibility(View.VISIBLE);
            TextView nome;
            String nomePersonalidade = "";
            String imgPersonalidade = "";
            // The item's own personalidade wins over the article's. If the chosen one has no photo
            // path, both name and photo stay empty strings, even when a name exists.
            if (dossierItem.getPersonalidade() != null) {
                if (dossierItem.getPersonalidade().getFoto() != null && dossierItem.getPersonalidade().getFoto().getCaminho() != null) {
                    imgPersonalidade = dossierItem.getPersonalidade().getFoto().getCaminho();
                    nomePersonalidade = dossierItem.getPersonalidade().getNome();
                }
            } else {
                if (dossierItem.getArtigo() != null && dossierItem.getArtigo().getPersonalidade() != null &&
                        dossierItem.getArtigo().getPersonalidade().getFoto() != null &&
                        dossierItem.getArtigo().getPersonalidade().getFoto().getCaminho() != null) {
                    imgPersonalidade = dossierItem.getArtigo().getPersonalidade().getFoto().getCaminho();
                    nomePersonalidade = dossierItem.getArtigo().getPersonalidade().getNome();
                }
            }

            // The photo URL is requested at size 80 and loaded without the shared options used for
            // covers.
            imageLoader.displayImage(IOLService2Volley.getImageUrl(imgPersonalidade, 80), imgopiniao);
            nome = (TextView) view.findViewById(R.id.dossier_artigo_personalidade_nome);
            nome.setText(nomePersonalidade);
            nome.setTypeface(this.regular);
        }

        // Local int shadowing the String field: it holds the colour resource for title and body,
        // white only when the field is "White".
        int textColor = R.color.preto;
        if (this.textColor.equals("White")) {
            textColor = R.color.branco;
        }

        TextView titulo = (TextView) view.findViewById(R.id.artigo_simples_title);
        titulo.setTypeface(Utils.getFontGoodHeadlinePro(context));
        titulo.setTextColor(getResources().getColor(textColor));
        // The title falls back from the item to its article; with neither, the view turns
        // INVISIBLE and keeps its space.
        if (dossierItem.getTitulo() != null && !dossierItem.getTitulo().isEmpty()) {
            titulo.setText(dossierItem.getTitulo());
        } else {
            if (dossierItem.getArtigo() != null && !dossierItem.getArtigo().getTitulo().isEmpty()) {
                titulo.setText(dossierItem.getArtigo().getTitulo());
            } else {
                titulo.setVisibility(View.INVISIBLE);
            }
        }

        TextView texto = (TextView) view.findViewById(R.id.artigo_simples_text);
        texto.setTypeface(Utils.getFontMontserratRegular(context));
        texto.setTextColor(getResources().getColor(textColor));
        if (dossierItem.getArtigo() != null && !dossierItem.getArtigo().getTexto().isEmpty()) {
            texto.setText(dossierItem.getArtigo().getTitulo());
        } else {
            texto.setVisibility(View.INVISIBLE);
        }

        // Timeline pass: only layoutWebviewsTimeline is set, so createWebView puts the item's HTML
        // there. A null texto hides that container; an empty one leaves it visible with no
        // WebView.
        layoutWebviewsArtigo = null;
        layoutWebviewsTimeline = (RelativeLayout) view.findViewById(R.id.layout_webviews_timeline);

        if (dossierItem.getTexto() != null) {
            if (!dossierItem.getTexto().isEmpty()) {
                checkConteudo(dossierItem.getTexto());
            }
        } else {
            layoutWebviewsTimeline.setVisibility(View.GONE);
            layoutWebviewsTimeline = null;
        }

        // This block sets the body view's final state: the article's texto, or GONE when there is
        // no article or its text is empty, so it takes no space, unlike the INVISIBLE title.
        texto.setTextColor(getResources().getColor(textColor));
        if (dossierItem.getArtigo() != null) {
            if (!dossierItem.getArtigo().getTexto().isEmpty()) {
                texto.setText(dossierItem.getArtigo().getTexto());
            } else {
                texto.setVisibility(View.GONE);
            }
        } else {
            texto.setVisibility(View.GONE);
        }

        // Article pass: the timeline field is nulled first so the second WebView can't also land
        // in the timeline container. A missing article or a null or empty conteudo hides the
        // container and nulls the field.
        layoutWebviewsTimeline = null;
        layoutWebviewsArtigo = (RelativeLayout) view.findViewById(R.id.layout_webviews_artigo);
        if (dossierItem.getArtigo() != null) {
            if (dossierItem.getArtigo().getConteudo() != null) {
                if (!dossierItem.getArtigo().getConteudo().isEmpty()) {
                    checkConteudo(dossierItem.getArtigo().getConteudo());
                } else {
                    layoutWebviewsArtigo.setVisibility(View.GONE);
                    layoutWebviewsArtigo = null;
                }
            } else {
                layoutWebviewsArtigo.setVisibility(View.GONE);
                layoutWebviewsArtigo = null;
            }
        } else {
            layoutWebviewsArtigo.setVisibility(View.GONE);
            layoutWebviewsArtigo = null;
        }
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so consent events sent while the fragment is
        // stopped are not delivered and the WebViews keep their earlier content.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This looks both containers up again, clears them and fills them in the same order as
     * onCreateView, so each WebView lands in its own container.
     */
    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent event) {
        // Events arrive only after onStart, which follows onCreateView, so getView returns the
        // created view here.
        View view = getView();
        layoutWebviewsArtigo = null;
        layoutWebviewsTimeline = (RelativeLayout) view.findViewById(R.id.layout_webviews_timeline);
        // Clearing first keeps the rebuilt WebView from being added next to the one built by the
        // previous pass.
        layoutWebviewsTimeline.removeAllViews();
        if (dossierItem.getTexto() != null) {
            if (!dossierItem.getTexto().isEmpty()) {
                checkConteudo(dossierItem.getTexto());
            }
        } else {
            layoutWebviewsTimeline.setVisibility(View.GONE);
            layoutWebviewsTimeline = null;
        }

        layoutWebviewsTimeline = null;
        layoutWebviewsArtigo = (RelativeLayout) view.findViewById(R.id.layout_webviews_artigo);
        layoutWebviewsArtigo.removeAllViews();
        if (dossierItem.getArtigo() != null) {
            if (dossierItem.getArtigo().getConteudo() != null) {
                if (!dossierItem.getArtigo().getConteudo().isEmpty()) {
                    checkConteudo(dossierItem.getArtigo().getConteudo());
                } else {
                    layoutWebviewsArtigo.setVisibility(View.GONE);
                    layoutWebviewsArtigo = null;
                }
            } else {
                layoutWebviewsArtigo.setVisibility(View.GONE);
                layoutWebviewsArtigo = null;
            }
        } else {
            layoutWebviewsArtigo.setVisibility(View.GONE);
            layoutWebviewsArtigo = null;
        }
    }

    /**
     * The listener is passed with this load only. It fades the overlay and fadeRR in 500 ms after
     * the load completes, over 700 ms.
     */
    public void displayImageBackground(String imageUrl, ImageView image) {
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }
        imageLoader.displayImage(imageUrl, image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The null checks guard fields assigned in onCreateView. A failed or cancelled
                // load runs no animation, so fadeRR stays at the alpha 0 set for covered items.
                if (capaBackgroundOver != null) {
                    capaBackgroundOver.animate()
                            .setStartDelay(500)
                            .alpha(1)
                            .setInterpolator(new LinearInterpolator())
                            .setDuration(700)
                            .start();
                }

                if (fadeRR != null) {
                    fadeRR.animate()
                            .setStartDelay(500)
                            .alpha(1)
                            .setInterpolator(new LinearInterpolator())
                            .setDuration(700)
                            .start();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

    }

    /**
     * Replays the cover fade for items with their own cover. It resets both views to transparent,
     * then after a 200 ms delay and over 1000 ms animates the overlay's int alpha from 0 to 255
     * and fadeRR's view alpha from 0 to 1. It reads views set in onCreateView, so the view must
     * have been created first.
     */
    public void fadeInIfNedded() {
        if (dossierItem.containsCapa()) {
            capaBackgroundOver.setImageAlpha(0);
            fadeRR.setAlpha(0);
            ObjectAnimator fadeAnim = ObjectAnimator.ofPropertyValuesHolder(capaBackgroundOver, PropertyValuesHolder.ofInt("alpha", 0, 255));
            fadeAnim.setTarget(capaBackgroundOver);
            fadeAnim.setStartDelay(200);
            fadeAnim.setDuration(1000);
            fadeAnim.start();

            fadeRR.animate()
                    .setStartDelay(200)
                    .alpha(1)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(1000)
                    .start();
        }
    }

    /**
     * Sizes the article cover to the full screen width and 400 pixels tall. The spacer below
     * (semCapa) gets 400, or 400 minus what Utils.convertPixelsToDp returns for 160 when the
     * author header is shown. The image URL is then requested from IOLService2Volley at the screen
     * width and loaded with the shared options.
     */
    public void displayImage(String imageUrl, ImageView image, View semCapa) {
        int width = Utils.getScreenWidth();
        int heigth = 400;
        int margin = 160;
        image.setLayoutParams(new RelativeLayout.LayoutParams(width, heigth));
        ViewGroup.LayoutParams params = semCapa.getLayoutParams();
        int spaceHeight = havePersonalidade ? heigth - (int) Utils.convertPixelsToDp(margin, getActivity()) : heigth;
        params.height = spaceHeight;

        semCapa.setLayoutParams(params);

        imageUrl = IOLService2Volley.getImageUrl(imageUrl, width);

        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }
        imageLoader.displayImage(imageUrl, image, options);
    }

    /**
     * Runs one HTML string through the pipeline: protocol-relative links, image resizing, video
     * replacement or resizing, the styled page wrapper, then the WebView. Each call builds exactly
     * one WebView for whichever container field is currently set.
     */
    public void checkConteudo(String text) {
        // Links that start with "//" get "http:"; http and https links are kept as they are.
        text = text.replaceAll("(?<=[\"'=(])//", "http://");
        // Images are rewritten before videos, so the play-icon img tags that the video step
        // inserts are left as written.
        text = checkImages(text);

        checkRegexVideos(text);
    }

    private String addHeaderHTML(String html) {
        String pubfontSize = "13px", fontSize = "18px";
        // Worked cases: on a tablet pubtitle rises to 18px and the body keeps 18px; on a phone
        // pubtitle keeps 13px and the body drops to 13px, so the two sizes end up equal either
        // way.
        if (isTabletMode) {
            pubfontSize = "18px";
        } else {
            fontSize = "13px";
        }

        // The body uses the textColor field so the HTML matches the title's colour, and its
        // transparent background lets the cover show through; both fonts load from the app's
        // assets.
        html = "<html><head><title></title></head>" +
                "<style type=\"text/css\"> @font-face { font-family: MyFont; " +
                "src: url(\"file:///android_asset/Font/Roboto-Regular.ttf\")}" +
                "@font-face { font-family: QuoteFont; " +
                "src: url(\"file:///android_asset/Font/Merriweather-Regular.ttf\")}" +
                "body { font-family: MyFont; text-align: left; background-color:transparent; font-size:" + fontSize + "; color:" + textColor + "; }" +
                "#pubtitle { font-family: MyFont; font-size:" + pubfontSize + "; color:#555555; }" +
                "#primary {         float: left;         width: 100%; }" +
                " #secondary {         float: right;         margin-left:45px; }" +
                "#youtubeicone {         float: left;         width: 100%;         margin-bottom:45px; }" +
                " #imagemargin { margin-bottom:50px; }" +
                ".image {text-align: center; } " +
                " a {color:#FF0000; } " +
                " blockquote {" +
                "        position: relative;" +
                "        margin-left: 0;" +
                "        padding-left: 50px;" +
                "        font-family: QuoteFont;" +
                "        font-size: 16px;" +
                "        font-style: normal;}" +
                " blockquote:before {" +
                "        color: #FF0000;" +
                "        position: absolute;" +
                "        left: -10px;" +
                "        top: -35px;" +
                "        font-family: QuoteFont;" +
                "        font-style: normal;" +
                "        content: '\\201C';" +
                "        font-size: 80px;" +
                "        line-height: 140px;}" +
                ".image > figcaption {padding: 8px 0px;border-bottom: 1px solid #ccc;font-style: italic;color: #808080;font-size: 14px;}" +
                "a {color:15b2f0; text-decoration:none}"
                + "</style><body link='B60808'>" + html;

        // figure tags become div tags that keep their attributes; the .image rules above select by
        // class, so they still apply.
        html = html.replaceAll("<figure(.*?)>", "<div$1>");
        html = html.replaceAll("</figure>", "</div>");
        // The full page is logged before the closing tags are added.
        Timber.i("Final Html: %s", html);
        html = html + "<br><br></body></html>";

        return html;
    }

    /**
     * Two pattern pairs: YouTube iframes, whose id follows embed/ up to the closing quote, and
     * tubechop object blocks, whose id follows vurl= up to the next &. The flag is passed on so
     * the recursion keeps using the same pair.
     */
    private String checkYouTubeVideos(String html, boolean iframe) {
        if (iframe) {
            return checkYouTubeVideos(html, "<iframe[^>]*youtube[^>]*></iframe>", "embed/(.*?)\"", iframe);
        } else {
            return checkYouTubeVideos(html, "<object(.+?)tubechop(.+?)</object>", "vurl=(.*?)&", iframe);
        }
    }

    /**
     * YouTube iframes are swapped for a link before checkOtherVideos runs, so that step only
     * resizes the iframes left over. The contains checks skip each regex pass when its keyword is
     * absent.
     */
    public void checkRegexVideos(String texto) {

        if (texto.contains("youtube")) {
            texto = checkYouTubeVideos(texto, true);
        }

        if (texto.contains("tubechop")) {
            texto = checkYouTubeVideos(texto, false);
        }
        if (texto.contains("<iframe")) {
            texto = checkOtherVideos(texto);
        }

        texto = addHeaderHTML(texto);
        createWebView(texto);
    }


    /**
     * Replaces the first match with a centred play icon linking to YOUTUBE plus the id, then
     * recurses on the text after the match only. The inserted link, which itself contains youtube,
     * is therefore never matched again, and the recursion depth equals the number of matches.
     */
    public String checkYouTubeVideos(String html, String regex, String regex_id, boolean iframe) {
        int htmlSize = html.length();
        String id = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        String before;
        String after;
        int i_start;
        int i_end;

        String value = null;
        if (matcher.find()) {
            value = matcher.group(0);
        }
        if (value == null)
            return html;

        // Only the first match is used; its bounds split the text into the part kept as it is and
        // the rest handed to the recursion.
        i_start = matcher.start();
        i_end = matcher.end();
        before = html.substring(0, i_start);

        // faço isto novamente para obter apenas o id do youtube
        pattern = Pattern.compile(regex_id);
        matcher = pattern.matcher(value);

        if (matcher.find()) {
            id = matcher.group(1);

            if (id.contains("?")) {
                id = id.substring(0, id.indexOf("?"));
            }
        }


        // When tapped, this link reaches shouldOverrideUrlLoading, which extracts the id again
        // with Utils.getYoutubeVideoId.
        after = before + "<div id=\"youtubeicone\"><center><a href='"
                + YOUTUBE
                + id
                + "' align='center'>" +
                "<img src=\"file:///android_res/drawable/icon_video_lista.png\" width='55' height='55' >" +
                "<br>Veja o video</a><br><br></center></div>";

        after = after + checkYouTubeVideos(html.substring(i_end, htmlSize), iframe);
        return after;
    }

    /**
     * Rewrites each img tag to span the full width with no fixed height, one tag per recursion
     * level. The pattern stops at the first >, and because . excludes line breaks without DOTALL,
     * a tag split across lines isn't matched.
     */
    private String checkImages(String html) {

        String regex = "<img(.*?)>";
        String valueImg = "";
        String before;
        String after;

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        String value = null;
        if (matcher.find()) {
            value = matcher.group(0);
        }
        if (value == null)
            return html;
        int i_start = matcher.start();
        int i_end = matcher.end();
        before = html.substring(0, i_start);

        // Worked case: <img src="a.jpg" width="300" height="200"> becomes <img src="a.jpg"
        // width="100%" >. A width given in a style attribute (width:) replaces the whole style
        // attribute with width="100%"; with no width at all, the attribute is inserted after <img.
        if (value.contains("width")) {
            if (value.contains("width:")) {
                valueImg = value.replaceAll("style=\"(.*?)\"", "width=\"100%\"");
            } else {
                valueImg = value.replaceAll("width=\"(.*?)\"", "width=\"100%\"");
            }
        } else {
            valueImg = value.replaceAll("<img", "<img width=\"100%\"");
        }

        // The height is removed so the image scales from the new width: a style containing height:
        // is dropped whole, otherwise only the height attribute.
        if (valueImg.contains("height")) {
            if (valueImg.contains("height:")) {
                valueImg = valueImg.replaceAll("style=\"(.*?)\"", "");
            } else {
                valueImg = valueImg.replaceAll("height=\"(.*?)\"", "");
            }
        }

        valueImg = replaceImageSrc(valueImg);


        after = before + valueImg;
        String r = checkImages(html.substring(i_end, html.length()));
        html = after + r;

        return html;
    }

    private String replaceImageSrc(String imgSRC) {
        int size = Math.round(Utils.getScreenWidth() * 0.5f);
        Pattern pattern = Pattern.compile("src=\"[^>]*?\"");
        Matcher matcher = pattern.matcher(imgSRC);
        if (matcher.find()) {
            // Splitting on src= plus any one character drops the opening quote, leaving
            // elements[1] as the URL with its closing quote, which the next line trims. The
            // replace below swaps every occurrence of that quoted URL in the tag.
            String[] elements = matcher.group().split("src=.");
            String src = elements[1].substring(0, elements[1].length() - 1);
            // only images served by iol.pt get the size appended
            if (src.contains("iol.pt")) {
                src = src + String.valueOf(size);
                imgSRC = imgSRC.replace(elements[1], src + "\"");
            }
        }
        return imgSRC;
    }

    private String checkOtherVideos(String html) {
        int htmlSize = html.length();
        String regex = "<iframe(.*?)</iframe>", valueIframe = "";
        String before;
        String after;

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        String value = null;
        if (matcher.find()) {
            value = matcher.group(0);
        }
        if (value == null)
            return html;
        int i_start = matcher.start();
        int i_end = matcher.end();
        before = html.substring(0, i_start);

        // The target width is the screen width minus 45.
        float largura = Utils.getScreenWidth() - 45;
        // checkRegexId returns the whole attribute text with px removed, such as width="600", so a
        // second, numeric pattern extracts 600 from it.
        String height = checkRegexId(value, "height=\"(.*?)\"");
        String width = checkRegexId(value, "width=\"(.*?)\"");
        if (height != null && width != null) {
            // The height keeps the original aspect ratio. For width="600" height="300" on a 1080
            // screen, largura is 1035, h is 0.5 and altura is 517.5, which is truncated to 517
            // before the dp conversion.
            float w = Float.parseFloat(checkRegexId(width, "[0-9]*\\.?[0-9]+"));
            float h = Float.parseFloat(checkRegexId(height, "[0-9]*\\.?[0-9]+")) / w;
            float altura = Math.abs(h * largura);

            // Both attributes are replaced with the values that Utils.convertPixelsToDp returns,
            // written inside quotes.
            valueIframe = value.replaceAll("width=\"(.*?)\"", "width=\"" + Utils.convertPixelsToDp(largura, getActivity()) + "\"");
            valueIframe = valueIframe.replaceAll("height=\"(.*?)\"", "height=\"" + Utils.convertPixelsToDp((int) altura, getActivity()) + "\"");
        } else {
            // Without both attributes in double quotes, the frame is made square, with height equal to width.
            int altura = (int) (1f * largura);
            // The inserted attributes are unquoted and placed directly after <iframe.
            valueIframe = value.replaceAll("<iframe", "<iframe width=" + Utils.convertPixelsToDp(largura, getActivity()) + " height=" + Utils.convertPixelsToDp(altura, getActivity()));
        }
        after = before + valueIframe;

        // Recurses on the text after this iframe, so each iframe is rewritten once.
        String r = checkOtherVideos(html.substring(i_end, htmlSize));
        html = after + r;

        return html;
    }

    /**
     * Returns the first match with every px removed, or null when nothing matches;
     * checkOtherVideos treats null as a missing attribute.
     */
    private String checkRegexId(String valueImg, String pattern) {
        Pattern p = Pattern.compile(pattern);
        Matcher m1 = p.matcher(valueImg);
        String imgWdthString = null;
        if (m1.find()) {
            imgWdthString = m1.group().replace("px", "");
        }
        return imgWdthString;
    }

    /**
     * Builds a new WebView with JavaScript, DOM storage and plugins on, loads the HTML with an
     * empty base URL and adds it to the non-null container. Tapped links never navigate inside it:
     * YouTube links open the YouTube app when possible, other http and https links go out as an
     * ACTION_VIEW intent, and any other scheme is ignored.
     */
    private void createWebView(String text) {
        SharedPreferences sharedPreferences = Utils.getMySharedPreferences(getContext());
        boolean consentGiven = false;

        if (sharedPreferences != null)
            consentGiven = sharedPreferences.getBoolean("consent", false);

        webView = new WebView(getActivity());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // A generated id keeps the WebViews distinct, since onCreateView can build two and the
        // consent event rebuilds them.
        int id = Utils.generateViewId();
        webView.setId(id);
        webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        // Above KITKAT_WATCH, that is from Lollipop on, this static call enables whole-document
        // drawing for every WebView in the process.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            WebView.enableSlowWholeDocumentDraw();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the lookup uses the http form; the browser fallbacks open the URL as it was
                // tapped.
                String httpUrl = url.replace("https:", "http:");
                if (httpUrl.contains(YOUTUBE)) {
                    try {
                        String videoId = Utils.getYoutubeVideoId(httpUrl, YOUTUBE);
                        if (videoId == null) {
                            startIntent(url);
                            return true;
                        }
                        // Asks the YouTube app to play fullscreen (true) and not to finish when
                        // the video ends (false). If the app is missing, ActivityNotFoundException
                        // sends the link to startIntent instead.
                        Intent openIntent = YouTubeIntents.createPlayVideoIntentWithOptions
                                (getActivity(), videoId, true, false);
                        openIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        getActivity().startActivity(openIntent);
                    } catch (ActivityNotFoundException e) { // youtube is not installed.Will load your video in the  browser
                        startIntent(url);
                    }
                } else if (url.contains("http:") || url.contains("https:")) {
                    startIntent(url);
                }
                // Returning true for every URL keeps the WebView from loading any link itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setDrawingCacheEnabled(false);
                // The transparent background after loading lets the cover or white layout behind
                // show through, matching the body's transparent CSS.
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        webView.setFocusable(false);

        // Both fields are checked here; callers null one before each pass so the same WebView
        // isn't added to two parents.
        if (layoutWebviewsTimeline != null) {
            layoutWebviewsTimeline.addView(webView);
        }

        if (layoutWebviewsArtigo != null) {
            layoutWebviewsArtigo.addView(webView);
        }

    }

    /**
     * Opens the URL with ACTION_VIEW through the hosting activity, leaving the choice of app to
     * the system.
     */
    private void startIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);
    }

}
