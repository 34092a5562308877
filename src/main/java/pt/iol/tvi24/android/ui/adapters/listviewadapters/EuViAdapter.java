/*
 * Supplies the rows of a sticky-header list of publications, choosing a card for each item from
 * the title of its publication type: an image card, a video card or a gallery card, and an ad slot
 * for any other item, including null ones. getView asks getItemViewType for the row's type and
 * calls the matching builder. Each builder inflates its card layout once, keeps the child views in
 * a holder stored as the view's tag, and rebinds text and images on every call. Building the row
 * six places from the end asks the RefreshListener to load more. Every row shares one header id,
 * so the header is a single one-pixel separator.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.MultimediaImagem;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Items come from the list passed to CustomAdapter. The tablet flags are read once from bool
 * resources and are used only to size image cards on larger screens.
 */
public class EuViAdapter extends CustomAdapter<Noticia> implements StickyListHeadersAdapter {

    /**
     * Called when the row six places before the end is built, so more items can be fetched before
     * the user reaches the bottom.
     */
    private RefreshListener refreshListener;
    private ImageView expandedImageView;
    private FrameLayout frameContainer;
    /**
     * True on both tablet configurations (tablet_seven or tablet_full). Image cards get a fixed
     * container size only when this is set.
     */
    public boolean isTabletMode;
    /**
     * Chooses the larger of the two tablet sizes when isTabletMode is set.
     */
    public boolean isTabletFull;
    /**
     * Stored by notifyDataSetChanged(boolean) before the refresh; none of the row builders here
     * reads it.
     */
    private boolean selectUltimas;
    /**
     * Each image card sets this as it binds, so it holds the orientation of the most recently
     * bound image row rather than that of any particular row.
     */
    private boolean isVerticalImage = false;
    private Animator mCurrentAnimator;

    public EuViAdapter(Activity context, ImageLoader imageLoader, ImageView expandedImageView,
                       FrameLayout frameContainer,
                       List<Noticia> noticias, RefreshListener
            refreshListener) {
        super(context, R.layout.cartao_artigo,  imageLoader, noticias);
        this.refreshListener = refreshListener;
        isTabletFull = context.getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = context.getResources().getBoolean(R.bool.tablet_seven) ||
                context.getResources().getBoolean(R.bool.tablet_full);
        this.expandedImageView = expandedImageView;
        this.frameContainer = frameContainer;


    }

    /**
     * Records the flag first so that it is already in place when the list re-binds its rows after
     * the base notify.
     */
    public void notifyDataSetChanged(boolean selectUltimas) {
        this.selectUltimas = selectUltimas;
        super.notifyDataSetChanged();
    }

    /**
     * Type 3 is an image, 1 a video and 2 a gallery. Type 0 covers a null item, a null publication
     * and any other type title, and those rows become ad slots. Titles are compared as exact
     * strings, so a title that differs only in case falls to 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) == null)
            return 0;
        // Checked before the type is read, so items without a publication fall into the ad type
        // instead of throwing.
        if (getItem(position).getPublicacao()==null) return 0;
            if (getItem(position).getPublicacao().getTipo().getTitulo().equals("MultimediaImagem")) {
            return 3;
        } else if (getItem(position).getPublicacao().getTipo().getTitulo().equals("MultimediaVideo")) {
            return 1;
        } else if (getItem(position).getPublicacao().getTipo().getTitulo().equals("Galeria")) {
            return 2;
        }
        return 0;
    }

    /**
     * Android requires every value from getItemViewType (here up to 3) to be below this count. It
     * is one more than the number of Publicacao.Tipo constants.
     */
    @Override
    public int getViewTypeCount() {
        return Publicacao.Tipo.values().length + 1;
    }

    /**
     * Every position gets a new separator and convertView is not reused.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return getSeparador(parent.getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // A null first item, or one with no publication, produces an empty LinearLayout rather
        // than an ad slot, so the list can start with a blank row.
        if (position == 0)
        {
            if (getItem(position) == null || getItem(position).getPublicacao()==null) return new LinearLayout(getContext());
        }
        // Example: with 20 items, binding position 14 calls refresh. This fires each time that row
        // is bound, including when scrolling back up to it. It never fires with fewer than six
        // items, because the target position would be negative.
        if (position == getCount() - 6) {
            refreshListener.refresh();
        }
        // Each builder receives a convertView from the pool of its own type, so the holder in its
        // tag matches the layout the builder expects.
        if (type==3 ) {
            convertView = getViewImagem_euvi(getItem(position), convertView, parent);
            return convertView;
        } else if (type==1) {
            convertView = getViewVideo_euvi(getItem(position), convertView, parent);
            return convertView;
        } else if (type==2) {
            convertView = getViewGaleria_euvi(getItem(position), convertView, parent);
            return convertView;
        }
        else if (type==0) {

            convertView= getViewPublicidade(convertView, parent);
            return convertView;
        }

        return convertView;
    }

    /**
     * Always inflates a new publicity layout and ignores convertView, so each ad row gets its own
     * banner. The banner is added only when the stored "consent" flag is true. Missing preferences
     * count as no consent, and then a zero-size plain View takes the slot so the row has no
     * height.
     */
    private View getViewPublicidade(View convertView, ViewGroup parent) {
        SharedPreferences sharedPreferences = Utils.getMySharedPreferences(getContext());
        boolean consentient = false;
        if (sharedPreferences != null) {
            consentient = sharedPreferences.getBoolean("consent", false);
        }
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.publicity, parent, false);
        if (consentient) {
            ViewHolderPub vHolderPub = new ViewHolderPub();
            vHolderPub.viewPub = (LinearLayout) convertView.findViewById(R.id.pub_viewPubLayout);

            vHolderPub.viewPub.addView(Publicity.getBannerMREQ(getContext(), "eu-vi", "hp", false, ""));
        } else {
            convertView = new View(getContext());
            convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        }
        return convertView;

    }
    /**
     * Tablet version of the ad row. With consent, the banner is added to nvp_pubSecondLayer only
     * while the device is online, and that layer is hidden when offline. Without consent, the
     * inflated layout is kept but given zero width and height.
     */
    private View getViewPublicidadeTablet(View convertView, ViewGroup parent) {
        SharedPreferences sharedPreferences = Utils.getMySharedPreferences(getContext());
        boolean consentient = false;
        if (sharedPreferences != null) {
            consentient = sharedPreferences.getBoolean("consent", false);
        }
        convertView = LayoutInflater.from(getContext())
                .inflate(R.layout.publicity_tablet, parent, false);

        if (consentient) {
            LinearLayout pub = new LinearLayout(getContext());
            pub.setVisibility(View.INVISIBLE);
            pub.setMinimumHeight(20);
            // PUB
            LinearLayout publayer = (LinearLayout) convertView.findViewById(R.id.nvp_pubSecondLayer);
            if (Utils.isOnline(getContext())) {

                publayer.addView(Publicity.getBannerMREQ(getContext(), "eu-vi", "hp", false, ""));
                publayer.setVisibility(View.VISIBLE);
            } else
                publayer.setVisibility(View.GONE);
        } else {
            convertView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        }
        return convertView;

    }
    /**
     * Binds an image card. The holder is created once per inflated view. The author label and its
     * caption are looked up on every call and are hidden together when the image has no other
     * author.
     */
    public View getViewImagem_euvi(final Noticia noticia, View convertView, ViewGroup parent
    ) {

        ViewHolderImagem vHolderImagem;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cartao_imagem_euvi,
                    parent, false);
            vHolderImagem = new ViewHolderImagem();
            vHolderImagem.text_titulo = getTextBold(convertView, R.id.textView_titulo_noticia);
            vHolderImagem.text_tempo = getTextRegular(convertView, R.id.textView_tempo);
            vHolderImagem.capa = (ImageView) convertView.findViewById(R.id.imageView_capa);
            vHolderImagem.capaVertical = (ImageView) convertView.findViewById(R.id.imageView_capa_vertical);
            convertView.setTag(vHolderImagem);
        }
        vHolderImagem = (ViewHolderImagem) convertView.getTag();

        final MultimediaImagem multimediaImagem = noticia.getPublicacao().getMultimediaImagem();
        TextView textView_OutroAutor = (TextView) convertView.findViewById(R.id.textView_OutroAutor);
        Typeface font_boldSlab = Utils.getFontSlabBold(getContext());
        textView_OutroAutor.setTypeface(font_boldSlab);

        TextView textView_enviadoPor = (TextView) convertView.findViewById(R.id.textView_enviadoPor);
        textView_enviadoPor.setTypeface(font_boldSlab);

        if (multimediaImagem.getOutroAutor() == null) {
            textView_OutroAutor.setVisibility(View.GONE);
            textView_enviadoPor.setVisibility(View.GONE);
        } else {
            textView_OutroAutor.setVisibility(View.VISIBLE);
            textView_enviadoPor.setVisibility(View.VISIBLE);
            textView_OutroAutor.setText(multimediaImagem.getOutroAutor());
        }

        setTextView(vHolderImagem.text_titulo, multimediaImagem.getTitulo());
        setTextView(vHolderImagem.text_tempo, TimeUtils.getFormattedDate(multimediaImagem
                .getLongDate()));

        RelativeLayout rl_container = (RelativeLayout) convertView.findViewById(R.id.rl_container);

        // A card with a cover uses the portrait view when height exceeds width; a square image
        // counts as landscape. The chosen view is shown and the other hidden on every bind,
        // because a recycled card may still carry the other orientation.
        if (multimediaImagem.containsCapa()) {
            if (multimediaImagem.getAltura() > multimediaImagem.getLargura()) {
                isVerticalImage = true;
                vHolderImagem.capaVertical.setVisibility(View.VISIBLE);
                vHolderImagem.capa.setVisibility(View.GONE);
                // On tablets the container gets a fixed size converted from dp to pixels: 425x570
                // dp for portrait on full tablets and 328x440 dp otherwise. At density 2.0 the
                // full-tablet portrait box becomes 850x1140 px, and the int cast drops any
                // fraction. On phones the container keeps the size from its layout.
                if (isTabletMode) {
                    int width;
                    int height;
                    if (isTabletFull) {
                        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                425, getContext().getResources().getDisplayMetrics());
                        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                570, getContext().getResources().getDisplayMetrics());
                    } else {
                        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                328, getContext().getResources().getDisplayMetrics());
                        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                440, getContext().getResources().getDisplayMetrics());
                    }
                    rl_container.getLayoutParams().width = width;
                    rl_container.getLayoutParams().height = height;
                }
                displayImage(multimediaImagem.getCaminhoImagem(), vHolderImagem.capaVertical);
            } else {
                isVerticalImage = false;
                vHolderImagem.capaVertical.setVisibility(View.GONE);
                vHolderImagem.capa.setVisibility(View.VISIBLE);
                // Landscape boxes are 760x570 dp on full tablets and 630x472 dp on smaller ones.
                if (isTabletMode) {
                    int width;
                    int height;
                    if (isTabletFull) {
                        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                760, getContext().getResources().getDisplayMetrics());
                        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                570, getContext().getResources().getDisplayMetrics());
                    } else {
                        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                630, getContext().getResources().getDisplayMetrics());
                        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                472, getContext().getResources().getDisplayMetrics());
                    }
                    rl_container.getLayoutParams().width = width;
                    rl_container.getLayoutParams().height = height;
                }
                displayImage(multimediaImagem.getCaminhoImagem(), vHolderImagem.capa);

            }
        } else {
            // Without a cover, the landscape view stays visible but its drawable is cleared, so a
            // recycled card does not show the previous item's picture. The container size is left
            // as it was.
            vHolderImagem.capaVertical.setVisibility(View.GONE);
            vHolderImagem.capa.setVisibility(View.VISIBLE);
            vHolderImagem.capa.setImageDrawable(null);
        }
        return convertView;

    }

    /**
     * Binds a video card in the same way as the image card, without orientation handling. It has
     * one cover view, which is cleared when the video has no cover.
     */
    public View getViewVideo_euvi(final Noticia noticia, View convertView, ViewGroup parent) {
        ViewHolderVideo vHolderVideo;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cartao_video_euvi,
                    parent, false);

            vHolderVideo = new ViewHolderVideo();
            vHolderVideo.text_titulo = getTextBold(convertView, R.id.textView_titulo_noticia);
            vHolderVideo.text_tempo = getTextRegular(convertView, R.id.textView_tempo);
            vHolderVideo.capa = (ImageView) convertView.findViewById(R.id.imageView_capa);
            vHolderVideo.bolaVideo = getTextIcon(convertView, R.id.bolaVideo);

            convertView.setTag(vHolderVideo);
        }
        vHolderVideo = (ViewHolderVideo) convertView.getTag();

        final Video video = noticia.getPublicacao().getVideo();
        TextView textView_OutroAutor = (TextView) convertView.findViewById(R.id.textView_OutroAutor);
        Typeface font_boldSlab = Utils.getFontSlabBold(getContext());
        textView_OutroAutor.setTypeface(font_boldSlab);

        TextView textView_enviadoPor = (TextView) convertView.findViewById(R.id.textView_enviadoPor);
        textView_enviadoPor.setTypeface(font_boldSlab);

        if (video.getOutroAutor() == null) {
            textView_OutroAutor.setVisibility(View.GONE);
            textView_enviadoPor.setVisibility(View.GONE);
        } else {
            textView_OutroAutor.setVisibility(View.VISIBLE);
            textView_enviadoPor.setVisibility(View.VISIBLE);
            textView_OutroAutor.setText(video.getOutroAutor());
        }

        setTextView(vHolderVideo.text_titulo, video.getTitulo());
        setTextView(vHolderVideo.text_tempo, TimeUtils.getFormattedDate(video.getLongDate()));
        if (video.containsCapa()) {
            displayImage(video.getCaminhoImagem(), vHolderVideo.capa);
        } else {
            vHolderVideo.capa.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Binds a gallery card: the title, the date, the photo count and up to three thumbnails taken
     * from the gallery's media list.
     */
    private View getViewGaleria_euvi(final Noticia noticia, View convertView, ViewGroup parent) {

        ViewHolderGaleria vHolderGaleria;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cartao_galeria_euvi,
                    parent, false);
            vHolderGaleria = new ViewHolderGaleria();
            vHolderGaleria.text_titulo = getTextBold(convertView, R.id.textView_titulo_noticia);
            vHolderGaleria.text_tempo = getTextRegular(convertView, R.id.textView_tempo);
            vHolderGaleria.nr = getTextRegular(convertView, R.id.textView_nr);
            vHolderGaleria.bolaFoto = getTextIcon(convertView, R.id.bolaFoto);
            vHolderGaleria.img_esquerda = (ImageView) convertView.findViewById(R.id.imageView_Esquerda);
            vHolderGaleria.img_centro = (ImageView) convertView.findViewById(R.id.imageView_Centro);
            vHolderGaleria.img_direita = (ImageView) convertView.findViewById(R.id.imageView_Direita);
            // Saves the layout's original caption in the view's tag. The caption is overwritten
            // below for galleries without a single author and must be restored when the view is
            // reused for a gallery that has one.
            TextView enviadoPor = (TextView) convertView.findViewById(R.id.textView_enviadoPor);
            enviadoPor.setTag(enviadoPor.getText());

            convertView.setTag(vHolderGaleria);
        }
        vHolderGaleria = (ViewHolderGaleria) convertView.getTag();

        final Galeria galeria = noticia.getPublicacao().getGaleria();

        TextView textView_OutroAutor = (TextView) convertView.findViewById(R.id.textView_OutroAutor);
        TextView textView_enviadoPor = (TextView) convertView.findViewById(R.id.textView_enviadoPor);

        // With no author, the caption is replaced by a fixed multi-reader text and the author line
        // is hidden.
        if (galeria.getOutroAutor() == null) {
            textView_OutroAutor.setVisibility(View.GONE);
            textView_enviadoPor.setText("Fotos enviadas por vários leitores");
        } else {
            textView_OutroAutor.setVisibility(View.VISIBLE);
            textView_enviadoPor.setText((CharSequence) textView_enviadoPor.getTag());
            textView_OutroAutor.setText(galeria.getOutroAutor());
        }

        setTextView(vHolderGaleria.text_titulo, galeria.getTitulo());
        setTextView(vHolderGaleria.text_tempo, TimeUtils.getFormattedDate(galeria
                .getLongDate()));
        setTextView(vHolderGaleria.nr, String.valueOf(galeria.getTamanho()));

        List<Multimedias> multimedias = galeria.getMultimedias();
        // A null or empty media list hides the whole card. A later bind that has media makes the
        // card visible again.
        if (multimedias != null && !multimedias.isEmpty()) {
            convertView.setVisibility(View.VISIBLE);
            // One item fills only the right slot, two fill the centre and right slots, and three
            // or more show the first three from left to right. The right slot is never hidden
            // here.
            if (multimedias.size() == 1) {
                {
                    vHolderGaleria.img_esquerda.setVisibility(View.GONE);
                    vHolderGaleria.img_centro.setVisibility(View.GONE);
                    displayImage(multimedias.get(0).getCaminhoAbsoluto(),
                            vHolderGaleria.img_direita);
                }
            }
            if (multimedias.size() == 2) {
                {
                    vHolderGaleria.img_esquerda.setVisibility(View.GONE);
                    vHolderGaleria.img_centro.setVisibility(View.VISIBLE);
                    displayImageGallery(multimedias.get(0)
                                    .getCaminhoAbsoluto(),
                            vHolderGaleria.img_centro);
                    displayImageGallery(multimedias.get(1)
                                    .getCaminhoAbsoluto(),
                            vHolderGaleria.img_direita);
                }
            }
            if (multimedias.size() > 2) {
                    vHolderGaleria.img_esquerda.setVisibility(View.VISIBLE);
                    vHolderGaleria.img_centro.setVisibility(View.VISIBLE);
                    displayImageGallery(multimedias.get(0)
                                    .getCaminhoAbsoluto(),
                            vHolderGaleria.img_esquerda);
                   displayImageGallery(multimedias.get(1)
                                    .getCaminhoAbsoluto(),
                            vHolderGaleria.img_centro);
                    displayImageGallery(multimedias.get(2)
                                    .getCaminhoAbsoluto(),
                            vHolderGaleria.img_direita);
            }

        } else
            convertView.setVisibility(View.GONE);
        return convertView;


    }

    /**
     * Header view: a full-width FrameLayout one pixel tall, used as a thin divider.
     */
    private View getSeparador(Context context) {

        FrameLayout sep = new FrameLayout(context);
        sep.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        return sep;
    }

    /**
     * All rows share id 1, so the sticky list treats them as one section under a single header.
     */
    @Override
    public long getHeaderId(int position) {
        return 1;
    }

    /**
     * Row ids equal positions, so they shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Cached child views of an image card. capa shows landscape covers and capaVertical shows
     * portrait ones.
     */
    private static class ViewHolderImagem {
        TextView text_titulo;
        TextView text_tempo;
        ImageView capa;
        ImageView capaVertical;
    }

    /**
     * Cached child views of a video card.
     */
    private static class ViewHolderVideo {
        TextView text_titulo;
        TextView text_tempo;
        TextView duracao;
        ImageView capa;
        TextView bolaVideo;
    }

    /**
     * Cached child views of a gallery card. The three image slots are filled from the right
     * according to the item count.
     */
    private static class ViewHolderGaleria {
        TextView text_titulo;
        TextView text_tempo;
        TextView nr;
        TextView bolaFoto;
        ImageView img_esquerda;
        ImageView img_centro;
        ImageView img_direita;
    }

    /**
     * Holder for the ad layout. It is created for each ad row and is not stored as a tag.
     */
    private static class ViewHolderPub {
        LinearLayout viewPub;
    }

}
