/*
 * Feeds a sticky-header list with news cards, choosing one of four row kinds from each item's
 * publication type: article, video, gallery or advertisement. Items that are null, lack a
 * publication, or have an unknown type become ad rows, which show a banner only when the stored
 * "consent" preference is true and collapse to zero size otherwise. Every item shares one header,
 * which holds the "latest" / "most read" tabs or, in menu mode, a 1-pixel separator.
 * notifyDataSetChanged recomputes firstAdIndex, which the ad rows use to flag the first banner
 * after the top row. In tablet search or menu mode, binding the sixth-from-last row calls
 * refreshListener to load more items.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.MenuSeccao;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.utils.Utils;
import pt.iol.utils.TimeUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NoticiasListAdapter extends CustomAdapter<Noticia>implements StickyListHeadersAdapter {

    /**
     * Row type ids returned by getItemViewType; they must stay below getViewTypeCount for ListView
     * recycling.
     */
    private final static int ARTIGO = 0;
    private final static int VIDEO = 1;
    private final static int GALERIA = 2;
    private final static int PUBLICIDADE = 3;

    private boolean isTablet;

    /**
     * Tab click handlers and the tab selection flag, used only when building the header.
     */
    private View.OnClickListener onClickUltimas, onClickMaisLidas;
    private boolean selectUltimas;
    private RefreshListener refreshListener;
    private String categoria;

    public boolean isTabletFull, isTabletMode;
    protected boolean isListView;

    /**
     * Adapter position of the first ad row after position 0, recomputed after each data change.
     */
    private int firstAdIndex;
    /**
     * Filled from the cached menu sections while binding articles and galleries.
     */
    private int menuSeccaosize = 0;

    public NoticiasListAdapter(Activity activity, ImageLoader imageLoader, List<Noticia> listItems, boolean selectUltimas,
                               boolean isTablet, String categoria, View.OnClickListener onClickUltimas, View.OnClickListener onClickMaisLidas,
                               RefreshListener refreshListener, boolean isListView) {
        super(activity, R.layout.cartao_artigo, imageLoader, listItems);
        this.onClickUltimas = onClickUltimas;
        this.onClickMaisLidas = onClickMaisLidas;
        this.selectUltimas = selectUltimas;
        this.refreshListener = refreshListener;
        isTabletFull = activity.getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = activity.getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
        this.isTablet = isTablet;
        this.isListView = isListView;
        this.categoria = categoria;
    }

    /**
     * Updates which tab is highlighted, then refreshes the data through the override below, so the
     * header and firstAdIndex are rebuilt together.
     */
    public void notifyDataSetChanged(boolean selectUltimas) {
        this.selectUltimas = selectUltimas;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Notifies first so that getCount and getItemViewType reflect the new data before the
        // scan.
        super.notifyDataSetChanged();
        // remember the first ad position after the top item
        for (int i = 0; i < getCount(); i++) {
            // Position 0 (the placeholder row) is skipped, so this scan never sets firstAdIndex to
            // 0. If no later ad row exists, the previous value is kept, which is 0 at first.
            if (i == 0) {
                continue;
            }
            if (getItemViewType(i) == PUBLICIDADE) {
                firstAdIndex = i;
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: a missing item or publication is treated as an ad before the type
        // title is read, so those rows never reach getTipo().
        if (getItem(position) == null) {
            return PUBLICIDADE;
        } else if (getItem(position).getPublicacao() == null) {
            return PUBLICIDADE;
        } else if (getItem(position).getPublicacao().getTipo().getTitulo().equals("Artigo")) {
            return ARTIGO;
        } else if (getItem(position).getPublicacao().getTipo().getTitulo().equals("MultimediaVideo")) {
            return VIDEO;
        } else if (getItem(position).getPublicacao().getTipo().getTitulo().equals("Galeria")) {
            return GALERIA;
        } else {
            return PUBLICIDADE;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Sized from the publication type enum plus one extra for ads; this must cover ids 0 to 3
        // used above.
        return Publicacao.Tipo.values().length + 1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        // Outside menu mode the header is the two-tab bar; in menu mode it is a thin separator.
        if (!Utils.isMenu()) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.opcoes_topo, parent, false);
            Button btn_ultimas = (Button) view.findViewById(R.id.btn_ultimas);
            Button btn_mais_lidas = (Button) view.findViewById(R.id.btn_mais_lidas);
            ImageView imageView_ultimas = (ImageView) view.findViewById(R.id.imageView_ultimas);
            ImageView imageView_mais_lidas = (ImageView) view.findViewById(R.id.imageView_mais_lidas);

            btn_ultimas.setTypeface(bold);
            btn_mais_lidas.setTypeface(bold);

            btn_ultimas.setOnClickListener(onClickUltimas);
            btn_mais_lidas.setOnClickListener(onClickMaisLidas);

            // The selected tab's indicator is drawn red and the other grey; calling
            // notifyDataSetChanged(boolean) swaps them.
            if (selectUltimas) {
                imageView_ultimas.setBackgroundColor(Color.parseColor("#BE0000"));
                imageView_mais_lidas.setBackgroundColor(Color.parseColor("#E8E8E8"));
            } else {
                imageView_mais_lidas.setBackgroundColor(Color.parseColor("#BE0000"));
                imageView_ultimas.setBackgroundColor(Color.parseColor("#E8E8E8"));
            }
        } else {
            view = getSeparador(parent.getContext());
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // A first item with no publication is a placeholder and is drawn as an empty layout
        // instead of an ad row.
        if (position == 0) {
            if (getItem(position).getPublicacao() == null) {
                return new LinearLayout(parent.getContext());
            }
        }
        // Paging trigger for tablet search and menu lists. For example, with 30 items, binding
        // position 24 calls refresh(); with fewer than 6 items the target is negative and never
        // fires.
        if (isTabletMode && Utils.isPesquisa()) {
            if (refreshListener != null && position == getCount() - 6) {
                refreshListener.refresh();
            }
        } else if (isTabletMode && Utils.isMenu()) {
            if (refreshListener != null && position == getCount() - 6) {
                refreshListener.refresh();
            }
        }

        if (type == ARTIGO) {
            return getViewArtigo(getItem(position), convertView, parent);
        } else if (type == VIDEO) {
            return getViewVideo(getItem(position), convertView, parent, isListView);
        } else if (type == GALERIA) {
            return getViewGaleria(getItem(position), convertView, parent);
        } else if (type == PUBLICIDADE) {
            // List mode uses the phone banner layout; grid mode uses the tablet one.
            if (isListView) {
                return getViewPublicidade(convertView, parent, position);
            } else {
                return getViewPublicidadeTablet(convertView, parent, position);
            }
        }
        return convertView;
    }

    /**
     * Inflates a new row on every call; convertView is not reused.
     */
    private View getViewPublicidade(View convertView, ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.publicity, parent, false);
        SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(parent.getContext());
        boolean consent = false;
        if (mySharedPreferences != null) {
            consent = mySharedPreferences.getBoolean("consent", false);
        }
        if (consent) {
            ViewHolderPub viewHolder = new ViewHolderPub();
            viewHolder.viewPub = (LinearLayout) view.findViewById(R.id.pub_viewPubLayout);

            // The flag passed to the banner is true only for the first ad row and only outside the
            // "hp" category, e.g. categoria "desporto" at position firstAdIndex gives true.
            boolean hp = !categoria.equals("hp") && position == firstAdIndex;
            viewHolder.viewPub.addView(Publicity.getBannerMREQ(parent.getContext(), categoria, "listagem",
                    hp, ""));
        } else {
            // Without consent the row keeps no size, so it takes no space in the list.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
            view.setLayoutParams(params);
        }

        return view;
    }

    /**
     * Like the list version, but also requires a network connection before adding the banner.
     */
    private View getViewPublicidadeTablet(View convertView, ViewGroup parent, int position) {
        SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(getContext());
        boolean consent = false;
        if (mySharedPreferences != null) {
            consent = mySharedPreferences.getBoolean("consent", false);
        }
        Activity activity = (Activity) parent.getContext();
        View row_layout = activity.getLayoutInflater().inflate(R.layout.publicity_tablet, parent, false);

        if (consent) {
            // An invisible strip at least 20px high, added after the banner as spacing below it.
            LinearLayout placeholder = new LinearLayout(parent.getContext());
            placeholder.setVisibility(View.INVISIBLE);
            placeholder.setMinimumHeight(20);
            LinearLayout pubSecondLayer = (LinearLayout) row_layout.findViewById(R.id.nvp_pubSecondLayer);

            if (Utils.isOnline(parent.getContext())) {
                boolean hp = !categoria.equals("hp") && position == firstAdIndex;
                pubSecondLayer.addView(Publicity.getBannerMREQ(getContext(), categoria, "listagem",
                        hp, ""));
                pubSecondLayer.setVisibility(View.VISIBLE);
                pubSecondLayer.addView(placeholder);
            } else {
                pubSecondLayer.setVisibility(View.GONE);
            }
        } else {
            // Zero-size list layout params hide the row when consent is missing.
            ViewGroup.LayoutParams params = new AbsListView.LayoutParams(0, 0);
            row_layout.setLayoutParams(params);
        }

        return row_layout;
    }

    /**
     * Binds an article card, reusing convertView's holder when a view is passed in.
     */
    private View getViewArtigo(Noticia item, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartao_artigo, parent, false);
            ViewHolderArtigo viewHolder = new ViewHolderArtigo();

            viewHolder.text_titulo = getTextBold(view, R.id.textView_titulo_noticia);
            viewHolder.text_tempo = getTextRegular(view, R.id.textView_tempo);
            viewHolder.capa = (ImageView) view.findViewById(R.id.imageView_capa);
            viewHolder.bolaVideo = getTextIcon(view, R.id.bolaVideo);
            viewHolder.bolaFoto = getTextIcon(view, R.id.bolaFoto);

            view.setTag(viewHolder);
        }

        ViewHolderArtigo viewHolder = (ViewHolderArtigo) view.getTag();

        Artigo artigo = item.getPublicacao().getArtigo();

        // Takes the menu section count from the in-memory menu or, when absent, from the JSON
        // cached in "SharedPref_DinamicMenu" and stores the parsed list back into Utils. An empty
        // stored string parses to null, so the count becomes 0 and the next call parses again.
        if (Utils.getMenuSeccao() != null) {
            menuSeccaosize = Utils.getMenuSeccao().size();
        } else {
            SharedPreferences prefs = getContext().getSharedPreferences("SharedPref_DinamicMenu", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            Type listMenuSeccao = new TypeToken<List<MenuSeccao>>() {
            }.getType();
            List<MenuSeccao> cachedMenu = gson.fromJson(prefs.getString("menuDinamico", ""), listMenuSeccao);
            Utils.setMenuSeccao(cachedMenu);
            menuSeccaosize = cachedMenu != null ? cachedMenu.size() : 0;
        }

        setTextView(viewHolder.text_titulo, artigo.getTitulo());
        setTextView(viewHolder.text_tempo, TimeUtils.getFormattedDate(artigo.getLongDate()));

        // Photo and video markers are set in both directions because recycled cards may carry the
        // previous item's state.
        if (artigo.containsGaleria()) {
            viewHolder.bolaFoto.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bolaFoto.setVisibility(View.GONE);
        }

        if (artigo.getVideo() != null) {
            viewHolder.bolaVideo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bolaVideo.setVisibility(View.GONE);
        }

        if (artigo.containsCapa()) {
            displayImage(artigo.getCapa().getCaminho(), viewHolder.capa);
        } else {
            // Clears the image so a recycled card does not show the previous article's cover.
            viewHolder.capa.setImageDrawable(null);
        }

        return view;
    }

    private View getViewGaleria(Noticia item, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Tablet list mode uses its own gallery layout; phone lists and grid mode use the
            // standard card.
            if (isListView) {
                if (isTabletMode) {
                    view = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.cartao_galeria_tablet_listview, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cartao_galeria, parent, false);
                }
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cartao_galeria,
                        parent, false);

            }
            ViewHolderGaleria viewHolder = new ViewHolderGaleria();

            viewHolder.text_titulo = getTextBold(view, R.id.textView_titulo_noticia);
            viewHolder.text_tempo = getTextRegular(view, R.id.textView_tempo);
            viewHolder.nr = getTextRegular(view, R.id.textView_nr);
            viewHolder.bolaFoto = getTextIcon(view, R.id.bolaFoto);
            viewHolder.img_esquerda = (ImageView) view.findViewById(R.id.imageView_Esquerda);
            viewHolder.img_centro = (ImageView) view.findViewById(R.id.imageView_Centro);
            viewHolder.img_direita = (ImageView) view.findViewById(R.id.imageView_Direita);

            view.setTag(viewHolder);
        }

        ViewHolderGaleria viewHolder = (ViewHolderGaleria) view.getTag();

        Galeria galeria = item.getPublicacao().getGaleria();

        // Same menu-size refresh as in getViewArtigo.
        if (Utils.getMenuSeccao() != null) {
            menuSeccaosize = Utils.getMenuSeccao().size();
        } else {
            SharedPreferences prefs = getContext().getSharedPreferences("SharedPref_DinamicMenu", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            Type listMenuSeccao = new TypeToken<List<MenuSeccao>>() {
            }.getType();
            List<MenuSeccao> cachedMenu = gson.fromJson(prefs.getString("menuDinamico", ""), listMenuSeccao);
            Utils.setMenuSeccao(cachedMenu);
            menuSeccaosize = cachedMenu != null ? cachedMenu.size() : 0;
        }

        setTextView(viewHolder.text_titulo, galeria.getTitulo());
        setTextView(viewHolder.text_tempo, TimeUtils.getFormattedDate(galeria.getLongDate()));
        setTextView(viewHolder.nr, String.valueOf(galeria.getTamanho()));

        List<Multimedias> multimedias = galeria.getMultimedias();
        // A gallery with no media hides the whole card.
        if (multimedias == null || multimedias.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // Images fill from the right: one item uses only the right slot, two use centre and
            // right, three or more show the first three.
            if (multimedias.size() == 1) {
                viewHolder.img_esquerda.setVisibility(View.GONE);
                viewHolder.img_centro.setVisibility(View.GONE);
                displayImage(multimedias.get(0).getCaminhoAbsoluto(), viewHolder.img_direita);
            }
            if (multimedias.size() == 2) {
                viewHolder.img_esquerda.setVisibility(View.GONE);
                viewHolder.img_centro.setVisibility(View.VISIBLE);
                displayImageGallery(multimedias.get(0).getCaminhoAbsoluto(), viewHolder.img_centro);
                displayImageGallery(multimedias.get(1).getCaminhoAbsoluto(), viewHolder.img_direita);
            }
            if (multimedias.size() > 2) {
                viewHolder.img_esquerda.setVisibility(View.VISIBLE);
                viewHolder.img_centro.setVisibility(View.VISIBLE);
                displayImageGallery(multimedias.get(0).getCaminhoAbsoluto(), viewHolder.img_esquerda);
                displayImageGallery(multimedias.get(1).getCaminhoAbsoluto(), viewHolder.img_centro);
                displayImageGallery(multimedias.get(2).getCaminhoAbsoluto(), viewHolder.img_direita);
            }
        }
        return view;
    }

    /**
     * Full-width row exactly 1 pixel high, used as the header in menu mode.
     */
    private View getSeparador(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        frameLayout.setLayoutParams(layoutParams);
        return frameLayout;
    }

    @Override
    public long getHeaderId(int position) {
        // Every position returns the same id, so the whole list sits under one sticky header.
        return 1L;
    }

    /**
     * Holder for the ad container; ad rows are inflated fresh each time, so it is not stored in a
     * tag.
     */
    private static class ViewHolderPub {
        LinearLayout viewPub;
    }

    private static class ViewHolderArtigo {
        ImageView capa;
        TextView text_titulo, text_tempo, bolaVideo, bolaFoto;
    }

    private static class ViewHolderGaleria {
        ImageView img_esquerda, img_centro, img_direita;
        TextView text_titulo, text_tempo, bolaFoto, nr;
    }

}
