/*
 * Builds the side menu's rows from ItemMenu items, choosing a layout per item type: a search box
 * row, coloured section rows, plain top and footer rows, a special top row with an icon glyph, and
 * white or grey spacer rows. Item types map to Android view types through the enum ordinal, so the
 * list only recycles a view into a row of the same type. notifyDataSetChanged(int) stores the
 * selected position that getView and getLinha compare against to highlight a row. A search started
 * from the box or its icon goes through fazerPesquisa, which reads the text of the most recently
 * built search field and replaces the main fragment with a news list.
 */
package pt.iol.tvi24.android.ui.adapters.listviewadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.ItemMenu;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasSeccoesTabletFragment;
import pt.iol.tvi24.android.ui.views.ZanyEditText;
import pt.iol.tvi24.android.utils.Utils;

public class MenuListAdapter extends ArrayAdapter<ItemMenu> {

    /**
     * Loader and display options for section images; the options show a grey colour while loading,
     * for an empty URI and on failure, and cache in memory and on disk.
     */
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    private static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

    private final Context context;
    /**
     * Set each time the search row is built and read by fazerPesquisa, so a search always takes
     * the text of the latest inflated search field.
     */
    private EditText zanyEdt;
    private ItemMenu item;
    /**
     * Selected menu position, set through notifyDataSetChanged(int); until then it is 0, so the
     * row at position 0 counts as selected.
     */
    private int positionMenu;
    private Typeface regular, bold, icon;
    private LayoutInflater inflater;

    /**
     * Both are read from boolean resources in the constructor; isTabletMode is also true whenever
     * isTabletFull is, and it decides which fragment a search opens.
     */
    public boolean isTabletFull = false;
    public boolean isTabletMode = false;

    public MenuListAdapter(Context context, List<ItemMenu> items, ImageLoader imageLoader) {
        super(context, R.layout.rowlayout_menu, items);
        this.context = context;
        this.imageLoader = imageLoader;

        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.bg_cinza)
                .showImageForEmptyUri(R.color.bg_cinza)
                .showImageOnFail(R.color.bg_cinza)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        isTabletFull = context.getResources().getBoolean(R.bool.tablet_full);
        isTabletMode = context.getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;

        regular = Utils.getFontRegular(context);
        bold = Utils.getFontGoodHeadlinePro(context);
        icon = Utils.getIconsFont(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is used as the view type; ordinals run from 0 to getViewTypeCount() minus 1,
        // the range ListView requires, so convertView always comes from a row of the same type.
        return getItem(position).getTipo().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return ItemMenu.Tipo.values().length;
    }

    public void notifyDataSetChanged(int positionMenu) {
        this.positionMenu = positionMenu;
        super.notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        item = getItem(position);
        View rowView = convertView;
        if (item.getTipo() == ItemMenu.Tipo.LOGOTIPO) {//LOGOTIPO
            // The search row is inflated anew on every call, ignoring convertView, so its
            // listeners and the zanyEdt field always refer to the current view.
            rowView = inflater.inflate(R.layout.rowlayout_menu3, parent, false);
            zanyEdt = (ZanyEditText) rowView.findViewById(R.id.edt_rounded);
            zanyEdt.clearFocus();
            zanyEdt.requestFocus();
            zanyEdt.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);

            zanyEdt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Show soft keyboard for the user to enter the searchtext
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Toggling hides the keyboard if it is already shown, so a second tap closes
                    // it; SHOW_FORCED keeps an opened keyboard up until it is explicitly hidden.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            });

            zanyEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Only the Done action starts a search; returning false leaves the event
                    // unconsumed, so the editor's default handling for the action still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        fazerPesquisa();
                    }
                    return false;
                }
            });

            TextView searchIcon = (TextView) rowView.findViewById(R.id.txt_pesquisa);
            searchIcon.setTypeface(icon);
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fazerPesquisa();
                }
            });
        } else if (item.getTipo() == ItemMenu.Tipo.SECCAO) {//SECCOES
            // Section rows get a coloured square or image and a dynamic background, while top and
            // footer rows share the same layout without them.
            rowView = getLinha(item, convertView, parent, true);
        } else if (item.getTipo() == ItemMenu.Tipo.TOPO || item.getTipo() == ItemMenu.Tipo.FOOTER) {
            rowView = getLinha(item, convertView, parent, false);
        } else if (item.getTipo() == ItemMenu.Tipo.TOPO_ESPECIAL) {
            rowView = inflater.inflate(R.layout.rowlayout_menu2, parent, false);
            TextView quadrado = (TextView) rowView.findViewById(R.id.textView_quadrado);
            TextView linha = (TextView) rowView.findViewById(R.id.textView_linha);
            quadrado.setText(item.getSimbolo());
            quadrado.setTypeface(icon);

            linha.setText(item.getTitulo());
            linha.setTypeface(regular);
            // This row is inflated on every call, so it never carries a stale highlight;
            // getPosition finds the item by equality, so among equal items only the first one's
            // index is compared with positionMenu.
            if (getPosition(item) == positionMenu)
                rowView.setBackgroundResource(R.color.linha_selecionada);
        } else if (item.getTipo() == ItemMenu.Tipo.SEPARADOR2) {
            //SEPARADOR BRANCO
            if (convertView == null) {
                // A recycled separator is returned unchanged; its view type guarantees it was
                // built by this same branch with the same colour.
                rowView = getSeparador(R.color.branco);
            }
        } else if (item.getTipo() == ItemMenu.Tipo.SEPARADOR1) {
            //SEPARADOR CINZA
            if (convertView == null) {
                rowView = getSeparador(R.color.cinza_fundo);
            }
        }
        return rowView;
    }

    private View getLinha(ItemMenu item, View rowView, ViewGroup parent, boolean useColor) {
        // Inflates the shared row layout and stores a ViewHolder only when no view is recycled;
        // because recycling stays within one view type, a recycled view here always carries that
        // holder.
        if (rowView == null) {
            ViewHolder viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.rowlayout_menu, parent, false);
            viewHolder.textView = (TextView) rowView.findViewById(R.id.textView_linha);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.imageView_quadrado);
            rowView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) rowView.getTag();

        viewHolder.textView.setText(item.getTitulo());
        viewHolder.textView.setTypeface(regular);

        if (useColor) {
            // A recycled ImageView may still have a load pending for an earlier item. Cancelling
            // it, clearing the image and resetting the grey background keeps that image off this
            // row. The cancel is skipped while the loader is not yet initialised.
            if (imageLoader.isInited()) {
                imageLoader.cancelDisplayTask(viewHolder.imageView);
            }
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.imageView.setBackgroundResource(R.color.cinza);
            // The colour is stored as hex digits without the leading '#', and Color.parseColor
            // throws IllegalArgumentException if the value is malformed. It fills the square only
            // when there is no cover; a cover takes precedence and loads asynchronously.
            if (item.getCapa() == null && item.getCor() != null) {
                viewHolder.imageView.setBackgroundColor(Color.parseColor("#" + item.getCor()));
            } else if (item.getCapa() != null) {
                displayImage(item.getCapa().getCaminho(), viewHolder.imageView);
            }

            Drawable focusedDrawable = context.getResources().getDrawable(R.drawable.cor_dinamica_menu);
            Drawable pressedDrawable = context.getResources().getDrawable(R.drawable.cor_dinamica_menu);

            if (item.getCor() != null) {
                pressedDrawable = new ColorDrawable(Color.parseColor("#" + item.getCor()));
            }

            // States are checked in the order added and the first match wins, so the empty state
            // set, which matches everything, must come last as the default white background.
            // Pressed uses the item's colour when it has one, otherwise the same drawable as
            // focused.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            sld.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
            sld.addState(new int[]{}, context.getResources().getDrawable(R.drawable.branco));

            rowView.setBackgroundDrawable(sld);

            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the square's space in the layout, and the plain
            // background replaces any state list left by a recycled section row.
            viewHolder.imageView.setVisibility(View.INVISIBLE);
            rowView.setBackgroundResource(R.drawable.cinzacinzaescuro);
        }
        // The selected row overrides the background set above. A section with a colour is filled
        // with it, a section without one keeps its state list, and top and footer rows use the
        // selection colour.
        if (getPosition(item) == positionMenu) {
            if (useColor) {
                if (item.getCor() != null)
                    rowView.setBackgroundColor(Color.parseColor("#" + item.getCor()));
            } else
                rowView.setBackgroundResource(R.color.linha_selecionada);
        }
        return rowView;
    }

    public void displayImage(String uri, ImageView imageView) {
        // Initialises the loader with its default configuration on first use, then loads the image
        // asynchronously into the view with the shared options.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        imageLoader.displayImage(uri, imageView, options);
    }

    private View getSeparador(int color) {
        FrameLayout f = new FrameLayout(context);
        // A child of a list needs AbsListView.LayoutParams; the height of 30 is in pixels, not
        // density-independent units.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
        f.setLayoutParams(params);
        f.setBackgroundResource(color);
        return f;
    }

    /**
     * Requires the context to be a BaseMainActivity, otherwise the cast throws. The two
     * branches differ only in the fragment class.
     */
    private void fazerPesquisa() {
        ((BaseMainActivity) context).slidingContent();
        // Closes the sliding menu first, then passes the search text under "categoria" together
        // with the "menu" and "pesquisa" flags; any tablet mode gets the tablet sections list
        // instead of the phone list.
        if (!isTabletMode) {
            Bundle b = new Bundle();
            b.putString("categoria", String.valueOf(zanyEdt.getText()));
            b.putBoolean("menu", true);
            b.putBoolean("pesquisa", true);
            ListNoticiasFragment fragment = new ListNoticiasFragment();
            fragment.setArguments(b);
            // The interstitial counter is stepped and subscribers are notified through EventBus
            // before the main fragment is replaced; commit schedules the replacement rather than
            // running it at once.
            Publicity.incrementCounterInterstitials();
            EventBus.getDefault().post(new InterstitialCounterIncremented());
            ((BaseMainActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commit();
        } else {
            Bundle b = new Bundle();
            b.putString("categoria", String.valueOf(zanyEdt.getText()));
            b.putBoolean("menu", true);
            b.putBoolean("pesquisa", true);
            ListNoticiasSeccoesTabletFragment fragment = new ListNoticiasSeccoesTabletFragment();
            fragment.setArguments(b);
            Publicity.incrementCounterInterstitials();
            EventBus.getDefault().post(new InterstitialCounterIncremented());
            ((BaseMainActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commit();
        }
    }
}
