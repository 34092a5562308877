/*
 * Turns a list of TimeLine entries into ListView rows for a sticky-header list. For each position
 * getTimelineViewType picks a kind, getItemViewType turns it into the recycling type, and getView
 * sends the row to one builder per kind. A builder inflates its layout and caches the views in a
 * holder tag on first use. It then rebinds every field, visibility and click listener on each
 * call, so a recycled row keeps nothing from its previous item. Taps on articles, videos and
 * galleries build intents for other screens and go through start. Taps on a cover instead show it
 * in the expanded image the host passed in.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.model.Opcoes;
import pt.iol.iolservice2.android.model.Personalidade;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Sondagem;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.CustomAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders.ViewHolder;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders.ViewHolderArtigo;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders.ViewHolderMultimedia;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders.ViewHolderOpiniao;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders.ViewHolderPub;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders.ViewHolderSondagem;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.viewholders.ViewHolderTwitter;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.utils.RoundedImageViewUtils;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of an "ao minuto" or daily timeline. Each item gets a TimelineViewTypes type from the
 * TimelineViewTypeSelector tests and is drawn with the matching view holder. null items are ad
 * slots: an MREC banner when the user has consented, otherwise a row of no size. Text, tweets and
 * YouTube players are shown in WebViews that use the WebViewClient of the fragment, so links open
 * outside the list. All rows share one sticky header, a 1px separator.
 */
public class TimelineAdapter extends CustomAdapter<TimeLine> implements StickyListHeadersAdapter {

    /**
     * Appended after the tweet markup in getViewTwitter so that the widget script can render the
     * tweet. The script needs JavaScript, which getViewTwitter turns on for its WebView.
     */
    private static final String TWITTER_SCRIPT = "<script async src=\"https://platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>";

    private final Activity activity;
    /**
     * May be null. The constructor then adds no listener and zoomImage does nothing.
     */
    private final ImageView expandedImage;
    /**
     * May be null. It is used only to bring the expanded image in front of its siblings.
     */
    private final FrameLayout container;
    public boolean isTabletFull;
    public boolean isTabletMode;
    /**
     * Set on every WebView this adapter creates or binds, so link handling stays with the host.
     */
    private final WebViewClient webViewClient;
    private final LayoutInflater inflater;

    public TimelineAdapter(Activity activity, ImageLoader imageLoader, List<TimeLine> items,
                           ImageView expandedImage, FrameLayout container,
                           boolean isTabletFull, boolean isTabletMode, WebViewClient webViewClient) {
        // No row layout id is passed, because getView inflates a layout for each row kind.
        super(activity, 0, imageLoader, items);
        this.activity = activity;
        this.expandedImage = expandedImage;
        this.container = container;
        this.isTabletFull = isTabletFull;
        this.isTabletMode = isTabletMode;
        this.webViewClient = webViewClient;
        // Created once and reused for every row.
        this.inflater = LayoutInflater.from(activity);

        // A tap on the enlarged image closes it.
        if (expandedImage != null) {
            expandedImage.setOnClickListener(v -> v.setVisibility(View.GONE));
        }
    }

    /**
     * The tests overlap, so their order decides the type: poll and personality-only items first,
     * then tweets and embedded tweets or YouTube players, then opinion before plain article (every
     * opinion is also an article), then video, and everything else is generic. An item with
     * nothing to show is invisible.
     */
    public TimelineViewTypes getTimelineViewType(int position) {
        // A null entry is an ad slot and gets no further tests.
        TimeLine item = getItem(position);
        if (item == null)
            return TimelineViewTypes.PUBLICITY;
        if (TimelineViewTypeSelector.isOnlyPersonalidade(item))
            return TimelineViewTypes.IS_ONLY_PERSONALIDADE;
        if (item.getSondagem() != null)
            return TimelineViewTypes.IS_SONDAGEM;
        if (TimelineViewTypeSelector.isTwitterItem(item))
            return TimelineViewTypes.IS_TWITTER;
        if (TimelineViewTypeSelector.isMagicTwitterItem(item))
            return TimelineViewTypes.IS_MAGIC_TWITTER;
        if (TimelineViewTypeSelector.isMagicYoutubeItem(item))
            return TimelineViewTypes.IS_MAGIC_YOUTUBE;
        if (TimelineViewTypeSelector.isOpinion(item))
            return TimelineViewTypes.IS_OPINION;
        if (TimelineViewTypeSelector.isOnlyArtigo(item))
            return TimelineViewTypes.ONLY_ARTIGO;
        if (TimelineViewTypeSelector.isOnlyVideo(item))
            return TimelineViewTypes.ONLY_VIDEO;
        // Reached only when no earlier test matched, so an item with a poll never gets here.
        // isEmpty trims, so an item with title "  ", null text and no cover, gallery or
        // personality is hidden.
        if (isEmpty(item.getTitulo()) && isEmpty(item.getTexto()) && !item.containsCapa()
                && item.getGaleria() == null && item.getPersonalidade() == null)
            return TimelineViewTypes.IS_INVISIBLE;
        return TimelineViewTypes.IS_GENERIC;
    }

    /**
     * PUBLICITY has id -1, so the ids are shifted by one to give the list 0 to 10.
     */
    @Override
    public int getItemViewType(int position) {
        // ListView needs every type in the range 0 to getViewTypeCount() - 1. A new enum constant
        // must get an id that keeps the shifted value inside that range.
        return getTimelineViewType(position).GetID() + 1;
    }

    @Override
    public int getViewTypeCount() {
        // One recycling type per enum constant, matching the shifted ids above.
        return TimelineViewTypes.values().length;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item gets a different id when items are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeLine item = getItem(position);
        // This is the same type test that getItemViewType ran on the same item. ListView only
        // returns a convertView of that type, so each builder can cast the tag to its own holder.
        switch (getTimelineViewType(position)) {
            case PUBLICITY:
                // convertView is ignored, because ad rows are always built new.
                return getViewPublicidade(parent);
            case ONLY_ARTIGO:
                return getViewArtigo(item, convertView, parent);
            case ONLY_VIDEO:
                return getViewMultimedia(item, convertView, parent);
            case IS_OPINION:
                return getViewOpiniao(item, convertView, parent);
            case IS_TWITTER:
            case IS_MAGIC_TWITTER:
                // Both tweet kinds use the same row and the same markup fallback.
                return getViewTwitter(item, convertView, parent);
            case IS_INVISIBLE:
                return getViewInvisivel(convertView, parent);
            default:
                // IS_GENERIC, IS_MAGIC_YOUTUBE, IS_SONDAGEM and IS_ONLY_PERSONALIDADE share the
                // generic row; each shows the parts its item has.
                return getViewGenerico(item, convertView, parent);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A full-width row 1px high, created once and then reused as the header of every
            // position.
            convertView = new FrameLayout(parent.getContext());
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        }
        return convertView;
    }

    /**
     * One header group for every row.
     */
    @Override
    public long getHeaderId(int position) {
        return 1;
    }

    /**
     * Always a new row, so a recycled row never holds two banners. Without consent (or without
     * preferences) the row takes no space.
     */
    private View getViewPublicidade(ViewGroup parent) {
        SharedPreferences sharedPreferences = Utils.getMySharedPreferences(getContext());
        boolean consentient = false;
        if (sharedPreferences != null) {
            consentient = sharedPreferences.getBoolean("consent", false);
        }
        View convertView = inflater.inflate(R.layout.publicity, parent, false);
        if (consentient) {
            ViewHolderPub vHolderPub = new ViewHolderPub();
            vHolderPub.viewPub = (LinearLayout) convertView.findViewById(R.id.pub_viewPubLayout);
            // A new banner view is created every time the ad slot is drawn, for example each time
            // it scrolls back into view.
            vHolderPub.pub = Publicity.getBannerMREQ(getContext(), "diario", "listagem", false, "");
            vHolderPub.viewPub.addView(vHolderPub.pub);
            convertView.setTag(vHolderPub);
        } else {
            // A 0 by 0 size keeps the slot in the list without taking any space.
            convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        }
        return convertView;
    }

    private View getViewInvisivel(View convertView, ViewGroup parent) {
        // A recycled invisible row is returned as it is; it has a height of 0 and no content to
        // rebind.
        if (convertView == null) {
            convertView = new FrameLayout(parent.getContext());
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        }
        return convertView;
    }

    private View getViewArtigo(final TimeLine item, View convertView, ViewGroup parent) {
        ViewHolderArtigo holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timeline_row_artigo, parent, false);
            holder = new ViewHolderArtigo();
            holder.date = getTextRegular(convertView, R.id.tl_date);
            holder.llArtigo = (LinearLayout) convertView.findViewById(R.id.tl_ll_artigo);
            holder.artigoBodyCapa = (ImageView) convertView.findViewById(R.id.tl_artigo_capa);
            holder.bolaArtigo = getTextIcon(convertView, R.id.tl_bola_artigo);
            holder.artigoTitulo = getTextBold(convertView, R.id.tl_artigo_titulo);
            holder.artigoTexto = getTextRegular(convertView, R.id.tl_artigo_texto);
            convertView.setTag(holder);
        }
        // Read after either branch, so new and recycled rows are bound the same way.
        holder = (ViewHolderArtigo) convertView.getTag();

        // The article is used without a null check, so this builder relies on ONLY_ARTIGO being
        // given only to items that have an article.
        final Artigo artigo = item.getArtigo();
        holder.date.setText(TimeUtils.getFormattedDate(item.getLongDate()));
        // A blank timeline title falls back to the article title. For example, "  " as the title
        // shows the article's own title.
        setTextView(holder.artigoTitulo, firstNotEmpty(item.getTitulo(), artigo.getTitulo()));
        // Html.fromHtml drops the tags, so "<b>Breaking</b> news" is shown as "Breaking news".
        setTextView(holder.artigoTexto, isEmpty(item.getTexto()) ? null : Html.fromHtml(item.getTexto()).toString());
        // Both branches set visibility, so a recycled row never keeps the previous item's cover.
        if (artigo.containsCapa()) {
            holder.artigoBodyCapa.setVisibility(View.VISIBLE);
            displayImage(artigo.getCapa().getCaminho(), holder.artigoBodyCapa);
        } else {
            holder.artigoBodyCapa.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind, so a recycled row opens its current article.
        holder.llArtigo.setOnClickListener(v -> openArtigo(artigo));
        return convertView;
    }

    private View getViewMultimedia(final TimeLine item, View convertView, ViewGroup parent) {
        ViewHolderMultimedia holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timeline_row_multimedia, parent, false);
            holder = new ViewHolderMultimedia();
            holder.date = getTextRegular(convertView, R.id.tl_date);
            holder.llMultimedia = (LinearLayout) convertView.findViewById(R.id.tl_ll_multimedia);
            holder.multimediaBodyCapa = (ImageView) convertView.findViewById(R.id.tl_multimedia_capa);
            holder.bolaVideo = getTextIcon(convertView, R.id.tl_bola_video);
            holder.multimediaTitulo = getTextBold(convertView, R.id.tl_multimedia_titulo);
            holder.multimediaTexto = getTextRegular(convertView, R.id.tl_multimedia_texto);
            holder.multimediaDuracao = getTextRegular(convertView, R.id.tl_multimedia_duracao);
            convertView.setTag(holder);
        }
        holder = (ViewHolderMultimedia) convertView.getTag();

        // Used without a null check, so this builder relies on ONLY_VIDEO being given only to
        // items with a video.
        final Video video = item.getMultimedia();
        holder.date.setText(TimeUtils.getFormattedDate(item.getLongDate()));
        setTextView(holder.multimediaTitulo, firstNotEmpty(item.getTitulo(), video.getTitulo()));
        setTextView(holder.multimediaTexto, isEmpty(item.getTexto()) ? null : Html.fromHtml(item.getTexto()).toString());
        holder.multimediaDuracao.setText(TimeUtils.getVideoDuration(video.getDuracao()));
        if (video.containsCapa()) {
            holder.multimediaBodyCapa.setVisibility(View.VISIBLE);
            displayImage(video.getCaminhoImagem(), holder.multimediaBodyCapa);
        } else {
            holder.multimediaBodyCapa.setVisibility(View.GONE);
        }
        // Replaced on every bind, like the article listener, so the tap plays this row's video.
        holder.llMultimedia.setOnClickListener(v -> openVideo(video));
        return convertView;
    }

    private View getViewOpiniao(final TimeLine item, View convertView, ViewGroup parent) {
        ViewHolderOpiniao holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timeline_row_opiniao, parent, false);
            holder = new ViewHolderOpiniao();
            holder.date = getTextRegular(convertView, R.id.tl_date);
            holder.llOpiniao = (LinearLayout) convertView.findViewById(R.id.tl_ll_opiniao);
            holder.opiniaoPersonalidade = RoundedImageViewUtils.setupRoundedImageView(convertView, R.id.tl_opiniao_personalidade);
            holder.opiniaoPersonalidadeNome = getTextBold(convertView, R.id.tl_opiniao_nome);
            holder.opiniaoPersonalidadeComentario = getTextRegular(convertView, R.id.tl_opiniao_comentario);
            holder.opiniaoQuantidade = getTextRegular(convertView, R.id.tl_opiniao_quantidade);
            holder.opiniaoSeta = getTextIcon(convertView, R.id.tl_opiniao_seta);
            holder.opiniaoBola = getTextIcon(convertView, R.id.tl_opiniao_bola);
            convertView.setTag(holder);
        }
        holder = (ViewHolderOpiniao) convertView.getTag();

        final Artigo artigo = item.getArtigo();
        // Both the article and its personality are used without checks, so IS_OPINION must imply
        // that both exist.
        Personalidade personalidade = artigo.getPersonalidade();
        holder.date.setText(TimeUtils.getFormattedDate(item.getLongDate()));
        setTextView(holder.opiniaoPersonalidadeNome, personalidade.getNome());
        setTextView(holder.opiniaoPersonalidadeComentario, firstNotEmpty(item.getTitulo(), artigo.getTitulo()));
        // The quantity view exists in the layout but is always hidden in this row.
        holder.opiniaoQuantidade.setVisibility(View.GONE);
        displayPersonalidade(personalidade, holder.opiniaoPersonalidade);
        holder.llOpiniao.setOnClickListener(v -> openArtigo(artigo));
        return convertView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View getViewTwitter(final TimeLine item, View convertView, ViewGroup parent) {
        ViewHolderTwitter holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timeline_row_twitter, parent, false);
            holder = new ViewHolderTwitter();
            holder.titulo = getTextBold(convertView, R.id.tl_titulo);
            holder.date = getTextRegular(convertView, R.id.tl_date);
            holder.texto = getTextRegular(convertView, R.id.tl_texto);
            holder.twittWebview = (WebView) convertView.findViewById(R.id.tl_twitter_webview);
            // JavaScript and the client are set once when the row is created, and a recycled row
            // keeps these settings.
            holder.twittWebview.getSettings().setJavaScriptEnabled(true);
            holder.twittWebview.setWebViewClient(webViewClient);
            convertView.setTag(holder);
        }
        holder = (ViewHolderTwitter) convertView.getTag();

        holder.date.setText(TimeUtils.getFormattedDate(item.getLongDate()));
        setTextView(holder.titulo, isEmpty(item.getTitulo()) ? null : item.getTitulo());
        // The tweet markup (a blockquote) is rendered by the widget script. The text view is not
        // needed then.
        String tweet = !isEmpty(item.getTextoTwitter()) ? item.getTextoTwitter() : item.getTexto();
        holder.texto.setVisibility(View.GONE);
        if (!isEmpty(tweet)) {
            holder.twittWebview.setVisibility(View.VISIBLE);
            // A null base URL gives the page no origin of its own; the widget script is loaded
            // from its absolute address.
            holder.twittWebview.loadDataWithBaseURL(null, tweet + TWITTER_SCRIPT, "text/html", "UTF-8", null);
        } else {
            holder.twittWebview.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View getViewGenerico(final TimeLine item, View convertView, ViewGroup parent) {
        // One layout serves four kinds of item. Each section below shows or hides its part of the
        // row from the item's own data.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timeline_row_generic, parent, false);
            holder = new ViewHolder();
            holder.titulo = getTextBold(convertView, R.id.tl_titulo);
            holder.date = getTextRegular(convertView, R.id.tl_date);
            holder.llPersonalidade = (LinearLayout) convertView.findViewById(R.id.tl_ll_personalidade);
            holder.personalidadeImg = RoundedImageViewUtils.setupRoundedImageView(convertView, R.id.tl_personalidade_img);
            holder.personalidadeNome = getTextBold(convertView, R.id.tl_personalidade_nome);
            holder.bolaPersonalidade = getTextIcon(convertView, R.id.tl_bola_personalidade);
            holder.llMainBody = (RelativeLayout) convertView.findViewById(R.id.tl_ll_main_body);
            holder.mainBodyCapa = (ImageView) convertView.findViewById(R.id.tl_main_body_capa);
            holder.layoutWebviews = (RelativeLayout) convertView.findViewById(R.id.tl_layout_webviews);
            holder.llArtigo = (LinearLayout) convertView.findViewById(R.id.tl_ll_artigo);
            holder.artigoClick = (LinearLayout) convertView.findViewById(R.id.tl_artigo_click);
            holder.artigoTituloNoticia = getTextRegular(convertView, R.id.tl_artigo_titulo_noticia);
            holder.bolaArtigoAssociado = getTextIcon(convertView, R.id.tl_bola_artigo_associado);
            holder.llGallery = (LinearLayout) convertView.findViewById(R.id.tl_ll_gallery);
            holder.bolaGaleria = getTextIcon(convertView, R.id.tl_bola_galeria);
            holder.galeriaComentario = getTextRegular(convertView, R.id.tl_galeria_comentario);
            holder.galeriaNumeroFotos = getTextRegular(convertView, R.id.tl_galeria_numero_fotos);
            holder.galeriaPreviewImgLeft = (ImageView) convertView.findViewById(R.id.tl_galeria_img_left);
            holder.galeriaPreviewImgCenter = (ImageView) convertView.findViewById(R.id.tl_galeria_img_center);
            holder.galeriaPreviewImgRight = (ImageView) convertView.findViewById(R.id.tl_galeria_img_right);
            // The poll views are kept in a nested holder so that bindSondagem can take them on
            // their own.
            holder.viewHolderSondagem = new ViewHolderSondagem();
            holder.viewHolderSondagem.llParent = (LinearLayout) convertView.findViewById(R.id.tl_ll_sondagem_parent);
            holder.viewHolderSondagem.pergunta = getTextBold(convertView, R.id.tl_sondagem_pergunta);
            holder.viewHolderSondagem.observacoes = getTextRegular(convertView, R.id.tl_sondagem_observacoes);
            holder.viewHolderSondagem.llSondagem = (LinearLayout) convertView.findViewById(R.id.tl_ll_sondagem);
            holder.viewHolderSondagem.llResultados = (LinearLayout) convertView.findViewById(R.id.tl_ll_resultados);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        holder.date.setText(TimeUtils.getFormattedDate(item.getLongDate()));
        setTextView(holder.titulo, isEmpty(item.getTitulo()) ? null : item.getTitulo());

        // Personality
        Personalidade personalidade = item.getPersonalidade();
        if (personalidade != null) {
            holder.llPersonalidade.setVisibility(View.VISIBLE);
            setTextView(holder.personalidadeNome, personalidade.getNome());
            displayPersonalidade(personalidade, holder.personalidadeImg);
        } else {
            holder.llPersonalidade.setVisibility(View.GONE);
        }

        // Cover: a tap shows it enlarged over the list.
        if (item.containsCapa()) {
            holder.mainBodyCapa.setVisibility(View.VISIBLE);
            final String caminho = item.getCapa().getCaminho();
            displayImage(caminho, holder.mainBodyCapa);
            holder.mainBodyCapa.setOnClickListener(v -> zoomImage(caminho));
        } else {
            holder.mainBodyCapa.setVisibility(View.GONE);
            // The listener is cleared so that a recycled row without a cover cannot zoom the
            // previous item's image.
            holder.mainBodyCapa.setOnClickListener(null);
        }

        // Text, or the YouTube player split off the text by isMagicYoutubeItem.
        holder.layoutWebviews.removeAllViews();
        // When a YouTube part exists, the original text is shown in place of texto and the player
        // is added after it. For example, textoYoutube set and textoOriginal "<p>x</p>" give two
        // WebViews, text first and player second; a blank textoOriginal gives only the player.
        String html = item.getTextoYoutube() != null ? item.getTextoOriginal() : item.getTexto();
        if (!isEmpty(html))
            holder.layoutWebviews.addView(createWebView(html));
        if (item.getTextoYoutube() != null)
            holder.layoutWebviews.addView(createWebView(item.getTextoYoutube()));
        // The child count decides visibility, so a row with neither text nor player has no empty
        // area.
        holder.layoutWebviews.setVisibility(holder.layoutWebviews.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // The main body is hidden only when there is no cover and no WebView.
        holder.llMainBody.setVisibility(item.containsCapa() || holder.layoutWebviews.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // Linked article
        final Artigo artigo = item.getArtigo();
        if (artigo != null) {
            holder.llArtigo.setVisibility(View.VISIBLE);
            setTextView(holder.artigoTituloNoticia, artigo.getTitulo());
            // The listener is set on the inner click area on every bind, and cleared in the other
            // branch, so a recycled row never opens a stale article.
            holder.artigoClick.setOnClickListener(v -> openArtigo(artigo));
        } else {
            holder.llArtigo.setVisibility(View.GONE);
            holder.artigoClick.setOnClickListener(null);
        }

        // Gallery
        bindGaleria(holder, item.getGaleria());

        // Poll
        bindSondagem(holder.viewHolderSondagem, item.getSondagem());

        return convertView;
    }

    /**
     * Thumbnails as in the other gallery cards: one image goes right, two go centre and right,
     * three or more fill left to right.
     */
    private void bindGaleria(ViewHolder holder, final Galeria galeria) {
        // The listener is cleared as well, so a hidden gallery from a recycled row cannot be
        // tapped.
        if (galeria == null) {
            holder.llGallery.setVisibility(View.GONE);
            holder.llGallery.setOnClickListener(null);
            return;
        }
        holder.llGallery.setVisibility(View.VISIBLE);
        setTextView(holder.galeriaComentario, galeria.getTitulo());
        // The count comes from getTamanho, not from the multimedia list, so it can differ from the
        // number of thumbnails shown.
        holder.galeriaNumeroFotos.setText(String.valueOf(galeria.getTamanho()));
        // All three thumbnails are reset to visible first, because a recycled row may have hidden
        // some of them.
        holder.galeriaPreviewImgLeft.setVisibility(View.VISIBLE);
        holder.galeriaPreviewImgCenter.setVisibility(View.VISIBLE);
        holder.galeriaPreviewImgRight.setVisibility(View.VISIBLE);
        List<Multimedias> multimedias = galeria.getMultimedias();
        if (multimedias == null || multimedias.isEmpty()) {
            holder.galeriaPreviewImgLeft.setVisibility(View.GONE);
            holder.galeriaPreviewImgCenter.setVisibility(View.GONE);
            holder.galeriaPreviewImgRight.setVisibility(View.GONE);
        } else if (multimedias.size() == 1) {
            holder.galeriaPreviewImgLeft.setVisibility(View.GONE);
            holder.galeriaPreviewImgCenter.setVisibility(View.GONE);
            displayImage(multimedias.get(0).getCaminhoAbsoluto(), holder.galeriaPreviewImgRight);
        } else if (multimedias.size() == 2) {
            holder.galeriaPreviewImgLeft.setVisibility(View.GONE);
            displayImageGallery(multimedias.get(0).getCaminhoAbsoluto(), holder.galeriaPreviewImgCenter);
            displayImageGallery(multimedias.get(1).getCaminhoAbsoluto(), holder.galeriaPreviewImgRight);
        } else {
            displayImageGallery(multimedias.get(0).getCaminhoAbsoluto(), holder.galeriaPreviewImgLeft);
            displayImageGallery(multimedias.get(1).getCaminhoAbsoluto(), holder.galeriaPreviewImgCenter);
            displayImageGallery(multimedias.get(2).getCaminhoAbsoluto(), holder.galeriaPreviewImgRight);
        }
        holder.llGallery.setOnClickListener(v -> openGaleria(galeria));
    }

    /**
     * The question, its notes and the options. Voting happens in the poll screens, not here.
     */
    private void bindSondagem(ViewHolderSondagem holder, Sondagem sondagem) {
        // The previous poll's options are cleared and the results hidden first, so a recycled row
        // shows only this poll.
        holder.llSondagem.removeAllViews();
        holder.llResultados.setVisibility(View.GONE);
        if (sondagem == null) {
            holder.llParent.setVisibility(View.GONE);
            return;
        }
        holder.llParent.setVisibility(View.VISIBLE);
        setTextView(holder.pergunta, sondagem.getTitulo());
        setTextView(holder.observacoes, isEmpty(sondagem.getTexto()) ? null : Html.fromHtml(sondagem.getTexto()).toString());
        if (sondagem.getOpcoes() != null) {
            for (Opcoes opcao : sondagem.getOpcoes()) {
                // Null entries in the option list are skipped rather than shown as empty lines.
                if (opcao == null) continue;
                TextView option = new TextView(getContext());
                option.setTypeface(regular);
                option.setText(opcao.getTitulo());
                holder.llSondagem.addView(option);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(String html) {
        // A new WebView is made on every bind, and the caller removes the previous ones before
        // adding these.
        WebView webView = new WebView(getContext());
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        return webView;
    }

    /**
     * Shows the image in the enlarged view that sits over the list in the fragment layout.
     */
    private void zoomImage(String caminho) {
        if (expandedImage == null) return;
        // The second argument is the screen width here and 80 for personality photos in
        // displayPersonalidade.
        imageLoader.displayImage(IOLService2Volley.getImageUrl(caminho, Utils.getScreenWidth()), expandedImage, options);
        expandedImage.setVisibility(View.VISIBLE);
        // Brings the image in front of the list within the container, so it is drawn above the
        // rows.
        if (container != null) container.bringChildToFront(expandedImage);
    }

    private void displayPersonalidade(Personalidade personalidade, ImageView imageView) {
        // Both the photo and its path are checked; if either is missing the image view is hidden,
        // not left with an old picture.
        if (personalidade.getFoto() != null && personalidade.getFoto().getCaminho() != null) {
            imageView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(IOLService2Volley.getImageUrl(personalidade.getFoto().getCaminho(), 80), imageView, options);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void openArtigo(Artigo artigo) {
        Intent i = new Intent(activity, NoticiasViewPagerDoisActivity.class);
        // The article is sent as a one-item list at position 0, so the pager shows a single page
        // with nothing to swipe to.
        i.putExtra("ARTIGO_0", new Noticia(new Publicacao(artigo), Categoria.parse(artigo.getCategoria())));
        i.putExtra("MAXNOTICIAS", 1);
        i.putExtra("FRAGPOSITION", 0);
        start(i);
    }

    private void openVideo(Video video) {
        Intent i = new Intent(activity, PlayerActivity.class);
        // The video is sent twice, wrapped as a news item and as it is under VIDEOATOCAR.
        // PlayerActivity passes all the extras on to its player fragment.
        i.putExtra("IDNOTICIA", new Noticia(new Publicacao(video), Categoria.parse(video.getCategoria())));
        i.putExtra("TOTALNOTICIAS", 1);
        i.putExtra("VIDEOATOCAR", video);
        start(i);
    }

    private void openGaleria(Galeria galeria) {
        Intent i = new Intent(activity, PhotoGalleryActivity.class);
        // Only the gallery id is passed.
        i.putExtra("ID_", galeria.getId());
        start(i);
    }

    /**
     * Every navigation counts one interstitial step; the host activity decides on the ad.
     */
    private void start(Intent i) {
        // The counter is incremented and the event posted before startActivity, while the current
        // screen is still started and can receive it.
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        activity.startActivity(i);
    }

    private static boolean isEmpty(String s) {
        // A string of only spaces counts as empty, just like null or "".
        return s == null || s.trim().isEmpty();
    }

    private static String firstNotEmpty(String a, String b) {
        // firstNotEmpty("  ", "Title") returns "Title". When both are empty, b is returned as it
        // is, which may be null.
        return !isEmpty(a) ? a : b;
    }
}
