package pt.iol.tvi24.android.ui.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsManager;
import pt.iol.tvi24.android.models.Noticia;

/**
 * The share bar of articles, videos and galleries (ids ll_shares / ll_shares_2). init builds one
 * button per network; configShares works out the public link of what is shown. A tap sends the
 * link through ACTION_SEND, straight to the network's app when it is installed and otherwise
 * through the system chooser, and logs a Firebase "socialshare" event.
 */
public class ArticleShareView extends LinearLayout {

    private static final String TIPO_ARTIGO = "artigo";
    private static final String TIPO_VIDEO = "video";
    private static final String TIPO_GALERIA = "galeria";

    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_TWITTER = "com.twitter.android";
    private static final String PACKAGE_WHATSAPP = "com.whatsapp";

    private Activity activity;
    private boolean buttonsAdded;
    private String link = "";
    private String titulo = "";
    private String tipo = TIPO_ARTIGO;

    public ArticleShareView(Context context) {
        super(context);
    }

    public ArticleShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the activity that starts the share intents and adds the buttons. Callers may call it
     * again before every configShares; the buttons are added only once.
     */
    public void init(Activity activity) {
        this.activity = activity;
        if (buttonsAdded) {
            return;
        }
        buttonsAdded = true;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addButton("Facebook", FirebaseAnalyticsEvent.SocialNetworkType.FACEBOOK, PACKAGE_FACEBOOK);
        addButton("Twitter", FirebaseAnalyticsEvent.SocialNetworkType.TWITTER, PACKAGE_TWITTER);
        addButton("WhatsApp", FirebaseAnalyticsEvent.SocialNetworkType.WHATSAPP, PACKAGE_WHATSAPP);
        addButton("Partilhar", FirebaseAnalyticsEvent.SocialNetworkType.NATIVE, null);
    }

    private void addButton(String text, final FirebaseAnalyticsEvent.SocialNetworkType network, final String packageName) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        button.setClickable(true);
        button.setOnClickListener(v -> share(network, packageName));
        // The four buttons share the width equally.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * tipo "artigo" shares the article of the publication, "video" its video (the callers put the
     * video being played into the publication first) and "galeria" its gallery. With nothing to
     * link to, the bar is hidden.
     */
    public void configShares(Noticia noticia, String tipo) {
        this.tipo = tipo != null ? tipo : TIPO_ARTIGO;
        Publicacao publicacao = noticia != null ? noticia.getPublicacao() : null;
        if (publicacao == null) {
            setLink("", "");
        } else if (TIPO_VIDEO.equals(this.tipo)) {
            Video video = publicacao.getVideo();
            setLink(video != null ? videoLink(video) : "", video != null ? video.getTitulo() : "");
        } else if (TIPO_GALERIA.equals(this.tipo)) {
            Galeria galeria = publicacao.getGaleria();
            setLink(galeria != null ? galeriaLink(galeria) : "", galeria != null ? galeria.getTitulo() : "");
        } else {
            Artigo artigo = publicacao.getArtigo();
            setLink(artigo != null ? artigoLink(artigo) : "", artigo != null ? artigo.getTitulo() : "");
        }
    }

    /**
     * Shares a gallery (tipo "galeria").
     */
    public void configShares(Galeria galeria, String tipo) {
        this.tipo = tipo != null ? tipo : TIPO_GALERIA;
        setLink(galeria != null ? galeriaLink(galeria) : "", galeria != null ? galeria.getTitulo() : "");
    }

    private void setLink(String link, String titulo) {
        this.link = link != null ? link : "";
        this.titulo = titulo != null ? titulo : "";
        setVisibility(this.link.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The article path under the host of its control keyword ("maisfutebol" or the news site).
     * No path, no link.
     */
    private static String artigoLink(Artigo artigo) {
        if (isEmpty(artigo.getCaminho())) {
            return "";
        }
        return IOLService2Volley.getArtigoLinkShare(artigo.getPalavraChaveControlo(), artigo.getCaminho());
    }

    /**
     * Built like the player's share link: first keyword, title and id must all be present.
     */
    private static String videoLink(Video video) {
        if (isEmpty(video.getPrimeiraPalavraChave()) || isEmpty(video.getTitulo()) || isEmpty(video.getId())) {
            return "";
        }
        return IOLService2Volley.getVideoTVI24LinkShare(video.getPrimeiraPalavraChave(), video.getTitulo(), video.getId());
    }

    /**
     * The gallery id is needed; the title only names the page on the sports host.
     */
    private static String galeriaLink(Galeria galeria) {
        if (isEmpty(galeria.getId())) {
            return "";
        }
        String titulo = galeria.getTitulo() != null ? galeria.getTitulo() : "";
        return IOLService2Volley.getGaleriaTVI24LinkShare(galeria.getPalavraChaveControlo(), titulo, galeria.getId());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private void share(FirebaseAnalyticsEvent.SocialNetworkType network, String packageName) {
        if (link.isEmpty()) {
            return;
        }
        Context context = activity != null ? activity : getContext();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, titulo);
        send.putExtra(Intent.EXTRA_TEXT, titulo.isEmpty() ? link : titulo + " " + link);

        Intent intent = null;
        if (packageName != null) {
            Intent direct = new Intent(send).setPackage(packageName);
            if (direct.resolveActivity(context.getPackageManager()) != null) {
                intent = direct;
            }
        }
        // Without the network's app (or for the plain share button) the user picks the app.
        if (intent == null) {
            intent = Intent.createChooser(send, "Partilhar");
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        trackShare(context, network);
    }

    private void trackShare(Context context, FirebaseAnalyticsEvent.SocialNetworkType network) {
        if (!(context.getApplicationContext() instanceof TVI24App)) {
            return;
        }
        FirebaseAnalyticsManager firebase = TVI24App.get(context).getFirebaseAnalyticsManager();
        if (firebase != null) {
            firebase.trackSocialEvent(new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(link), titulo,
                    contentType(), network.getLabel(), FirebaseAnalyticsEvent.SocialActionType.SHARE.getLabel()));
        }
    }

    private String contentType() {
        if (TIPO_VIDEO.equals(tipo)) {
            return FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel();
        } else if (TIPO_GALERIA.equals(tipo)) {
            return FirebaseAnalyticsEvent.ContentType.GALLERY.getLabel();
        }
        return FirebaseAnalyticsEvent.ContentType.ARTICLE.getLabel();
    }
}
