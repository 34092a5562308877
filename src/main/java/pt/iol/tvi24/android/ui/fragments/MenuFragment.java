/*
 * Builds and runs the side navigation menu. onCreate creates a fixed set of top entries, then
 * fetches the news sections from the service and appends them, or reads them back from a JSON copy
 * in SharedPreferences when the device is offline. onItemClick routes taps by item type and exact
 * title; most taps replace the fragment in main_fragment through performTransaction, which also
 * raises the interstitial counter and posts InterstitialCounterIncremented. The DIRETO entry
 * instead requests the live broadcast and opens OnliveActivity, possibly after a loaded
 * interstitial is shown. Loading and click handling share the item list, the adapter and the
 * current position.
 */
package pt.iol.tvi24.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.MenuSeccaoListener;
import pt.iol.iolservice2.android.listeners.tvi.CanalEmissaoListener;
import pt.iol.iolservice2.android.model.Capa;
import pt.iol.iolservice2.android.model.MenuSeccao;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.models.ItemMenu;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.MenuListAdapter;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.dossiers.ChooseDossiersFragment;
import pt.iol.tvi24.android.ui.fragments.euvi.EuViIntroFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasSeccoesTabletFragment;
import pt.iol.tvi24.android.ui.fragments.opiniao.OpiniaoListFragment;
import pt.iol.tvi24.android.ui.fragments.programas.GrelhaVPTabletFragment;
import pt.iol.tvi24.android.ui.fragments.programas.GrelhaViewPagerFragment;
import pt.iol.tvi24.android.ui.fragments.videos.VideosGridFragment;
import pt.iol.tvi24.android.utils.Utils;

/**
 * Activities that contain this fragment must implement the
 * {@link MenuFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Preferences file that holds the cached dynamic menu, written after every non-empty service
     * response and read when offline.
     */
    private static final String SHARED_PREFERENCES_DYNAMIC_MENU_NAME = "SharedPref_DinamicMenu";
    /**
     * Key under which the section list is stored as a Gson JSON array.
     */
    private static final String SHARED_PREFERENCES_DYNAMIC_MENU_KEY = "menuDinamico";
    private OnFragmentInteractionListener mListener;
    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView mListView;
    /**
     * Backing list of the adapter; its indices are the ListView positions used in onItemClick, so
     * the static entries added in onCreate always come first.
     */
    private List<ItemMenu> lista_menu;
    private MenuListAdapter menu_Adapter;
    /**
     * Position of the entry shown in main_fragment. It starts at 0, the logo, which onItemClick
     * ignores, so the first real tap never counts as a repeat.
     */
    private int posicaoAtual = 0;
    private ImageLoader imageLoader;
    public IOLService2Volley service;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = Utils.getInstance().getImageLoader(getContext());
        service = IOLService2Volley.getInstance(getContext());
        // The titles below are matched by exact string in onItemClick, so a label changed here
        // must also be changed there.
        lista_menu = new ArrayList<>();
        lista_menu.add(new ItemMenu(ItemMenu.Tipo.LOGOTIPO));
        lista_menu.add(new ItemMenu("ÚLTIMAS", getResources().getString(R.string.home)));
        lista_menu.add(new ItemMenu("DIRETO", ItemMenu.Tipo.TOPO));
        lista_menu.add(new ItemMenu("VÍDEOS", ItemMenu.Tipo.TOPO));
        lista_menu.add(new ItemMenu("GUIA TV", ItemMenu.Tipo.TOPO));
        lista_menu.add(new ItemMenu("EU VI", ItemMenu.Tipo.TOPO));
        lista_menu.add(new ItemMenu("DOSSIERS", ItemMenu.Tipo.TOPO));
        lista_menu.add(new ItemMenu("", ItemMenu.Tipo.SEPARADOR1));
        lista_menu.add(new ItemMenu("", ItemMenu.Tipo.SEPARADOR2));

        // The adapter is created here, not in onCreateView, so a rebuilt view reuses the same list
        // and the dynamic items already loaded.
        menu_Adapter = new MenuListAdapter(getActivity(), lista_menu, imageLoader);
        // Runs asynchronously when online; the menu first shows only the static entries, and the
        // sections arrive later through the listener.
        get_Menu_FromService();
    }

    /**
     * Appends one SECCAO-style item per section, in the order received, then a separator and the
     * "Ficha técnica" footer. Each call appends and nothing removes earlier dynamic items. Any
     * exception, for example from a null list, is caught and shown as the generic error dialog
     * instead of crashing.
     */
    public void addDinamicContentToMenu(List<MenuSeccao> menuSeccoes) {
        try {
            for (int i = 0; i < menuSeccoes.size(); i++) {
                // Uses the section's title and colour, plus its cover when it has one; see
                // getVerifyCapa.
                ItemMenu item = new ItemMenu(menuSeccoes.get(i).getSeccao(), menuSeccoes.get(i).getColor(), getVerifyCapa(i, menuSeccoes));
                lista_menu.add(item);
            }
            lista_menu.add(new ItemMenu("", ItemMenu.Tipo.SEPARADOR2));
            lista_menu.add(new ItemMenu("Ficha técnica", ItemMenu.Tipo.FOOTER));
            menu_Adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Utils.showDialogError(getActivity(), false, false);
        }
    }

    /**
     * Returns the cover of section i only when containsCapa reports one; otherwise null, which the
     * menu item then receives.
     */
    public Capa getVerifyCapa(int i, List<MenuSeccao> menuSeccoes) {
        if (menuSeccoes.get(i).containsCapa()) {
            return menuSeccoes.get(i).getCapa();
        }
        return null;
    }

    /**
     * Builds the query for the menu sections: type "Destaque", tags "tvi24" and "menutopo", sorted
     * by "posicao", and only entries whose "ativo" field is "true".
     */
    public URLService getURL_MenuSeccao() {
        URLService url = new URLService("Destaque");
        url.ctag("tvi24");
        url.ctag("menutopo");
        url.ordenar("posicao");
        url.campo("ativo", "true");
        return url;
    }

    /**
     * Online, the response updates the in-memory sections, the visible menu and the cache, in that
     * order. Offline, it shows the error dialog and then rebuilds the sections from the cache.
     */
    public void get_Menu_FromService() {
        if (Utils.isOnline(getContext())) {
            URLService url = getURL_MenuSeccao();
            service.addRequest(url, new MenuSeccaoListener() {

                @Override
                public void getMenuSeccao(final List<MenuSeccao> result) {
                    // The response can arrive after the fragment was detached; without this check
                    // getActivity and getContext used further down could be null.
                    if (!isAdded()) {
                        return;
                    }

                    // A null or empty response leaves the menu with only its static entries and no
                    // footer, and the cache keeps its previous content.
                    if (result != null && !result.isEmpty()) {
                        Utils.setMenuSeccao(result);
                        addDinamicContentToMenu(result);
                        addDinamicContentToSharedPreferences(result);
                    }
                }
            });
        } else {
            Utils.showDialogError(getActivity(), false, false);
            getDinamicContentFromSharedPreferences();
        }
    }

    /**
     * Guarda parte (dinâmica) dos items do menu em sharedpreferences
     *
     * @param menuSeccoes
     */
    public void addDinamicContentToSharedPreferences(List<MenuSeccao> menuSeccoes) {
        // Serialises the whole list with default Gson settings;
        // getDinamicContentFromSharedPreferences reads it back with the matching List<MenuSeccao>
        // type.
        Gson gson = new Gson();
        String json = gson.toJson(menuSeccoes);
        SharedPreferences.Editor editor = getSharedPreferencesForDynamicMenu().edit();
        editor.putString(SHARED_PREFERENCES_DYNAMIC_MENU_KEY, json);
        editor.apply();
    }

    /**
     * Obtem os items dinâmicos do menu armazenados em sharedpreferences e
     * atualiza o menu
     */
    public void getDinamicContentFromSharedPreferences() {
        // If nothing was ever cached, the default is read instead; any failure in the later menu
        // step is caught by addDinamicContentToMenu.
        String json = getSharedPreferencesForDynamicMenu().getString(SHARED_PREFERENCES_DYNAMIC_MENU_KEY, "");
        // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // MenuSeccao objects rather than untyped maps.
        Type listType = new TypeToken<List<MenuSeccao>>() {
        }.getType();
        List<MenuSeccao> seccoes = new Gson().fromJson(json, listType);
        addDinamicContentToMenu(seccoes);
        Utils.setMenuSeccao(seccoes);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 is the logo and is ignored. Tapping the current entry only calls
        // slidingContent on the activity instead of rebuilding the same screen.
        ItemMenu item = lista_menu.get(position);
        if (position != 0) {
            if (posicaoAtual == position) {
                ((BaseMainActivity) getActivity()).slidingContent();
            } else {

                // Section items open the news list filtered by their title. "Opinião" has its own
                // fragment, and on tablets every section except ÚLTIMAS uses the tablet list.
                if (item.getTipo() == ItemMenu.Tipo.SECCAO) {
                    Utils.setIsMenu(true);
                    if (item.getTitulo().equals("Opinião")) {
                        performTransaction(new OpiniaoListFragment());
                    } else {
                        // "categoria" carries the section title; "menu" true and "pesquisa" false
                        // mark the list as opened from the menu rather than from a search.
                        Bundle args = new Bundle();
                        args.putString("categoria", item.getTitulo());
                        args.putBoolean("menu", true);
                        args.putBoolean("pesquisa", false);
                        if (((BaseMainActivity) getActivity()).isTabletMode && !item.getTitulo().equals("ÚLTIMAS")) {
                            Fragment listNoticiasT = new ListNoticiasSeccoesTabletFragment();
                            listNoticiasT.setArguments(args);
                            // Done by hand here because this path calls the transaction directly
                            // instead of performTransaction, which would otherwise do the counter
                            // increment and event post.
                            Publicity.incrementCounterInterstitials();
                            EventBus.getDefault().post(new InterstitialCounterIncremented());
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.main_fragment, listNoticiasT)
                                    .commit();
                        } else {
                            ListNoticiasFragment listNoticias = new ListNoticiasFragment();
                            listNoticias.setArguments(args);
                            Publicity.incrementCounterInterstitials();
                            EventBus.getDefault().post(new InterstitialCounterIncremented());
                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.main_fragment, listNoticias)
                                    .commit();
                        }
                    }
                } else if (item.getTipo() == ItemMenu.Tipo.TOPO || item.getTipo() == ItemMenu.Tipo.TOPO_ESPECIAL || item.getTipo() == ItemMenu.Tipo.FOOTER) {
                    // These checks are separate ifs on the exact title, so an item of these types
                    // whose title matches none of them changes no screen but is still recorded as
                    // the current position.
                    if (item.getTitulo().equals("GUIA TV")) {
                        if (!((BaseMainActivity) getActivity()).isTabletMode) {
                            performTransaction(new GrelhaViewPagerFragment());
                        } else {
                            performTransaction(new GrelhaVPTabletFragment());
                        }
                    }
                    if (item.getTitulo().equals("ÚLTIMAS")) {
                        final Bundle args = new Bundle();
                        // Unlike the section branch, ÚLTIMAS is opened with "menu" false and
                        // resets the global search flag.
                        args.putBoolean("menu", false);
                        args.putBoolean("pesquisa", false);
                        Utils.setIsPesquisa(false);
                        Fragment listNoticias = new ListNoticiasFragment();
                        listNoticias.setArguments(args);
                        performTransaction(listNoticias);
                    }
                    if (item.getTitulo().equals("VÍDEOS")) {
                        Utils.setIsPesquisa(true);
                        performTransaction(new VideosGridFragment());
                    }
                    if (item.getTitulo().equals("Ficha técnica")) {
                        Utils.showNotificationDialog(getActivity(), getActivity());
                    }
                    if (item.getTitulo().equals("EU VI")) {
                        performTransaction(EuViIntroFragment.newInstance());
                    }
                    if (item.getTitulo().equals("DOSSIERS")) {
                        performTransaction(ChooseDossiersFragment.newInstance());
                    }
                    if (item.getTitulo().equals("DIRETO")) {
                        // Asks the live endpoint for the TVI24 broadcast. The listener converts
                        // the answer into an Onlive; when the answer is null, OnliveActivity still
                        // receives a null "ONLIVE" extra.
                        URLService url = new URLService();
                        url.setURL("https://front-api.media.example/api/v1/live/broadcast?canal=TVI24");
                        IOLService2Volley.getInstance(getContext()).addRequest(url, (CanalEmissaoListener) result -> {
                            Onlive onlive = null;
                            if (result != null) {
                                onlive = new Onlive();
                                onlive.setId(result.getId());
                                onlive.setImageId(result.getCover());
                                onlive.setTitle(result.getTitle());
                                onlive.setUrlVideo(result.getVideoUrl());
                                onlive.setUrlPopin(result.getVideoUrlSmall());
                                // Marks the object as built from this endpoint; OnliveActivity
                                // reads this flag.
                                onlive.setEmissaoOnlive(false);
                            }
                            Activity activity = getActivity();
                            // The request is asynchronous, so the fragment may be detached by now;
                            // without an activity no Intent can be started.
                            if (activity == null) {
                                return;
                            }
                            final Intent i = new Intent(getActivity(), OnliveActivity.class);
                            try {
                                i.putExtra("ONLIVE", onlive);
                                // The counter is raised directly and no
                                // InterstitialCounterIncremented event is posted on this path. An
                                // interstitial is shown only when Publicity allows it and an ad is
                                // already loaded; in every other case the activity opens at once.
                                Publicity.incrementCounterInterstitials();
                                if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                                    InterstitialAd mInterstitialAd = Publicity.getInterstitial();
                                    if (mInterstitialAd != null) {
                                        if (mInterstitialAd.isLoaded()) {
                                            // The activity is started from onAdClosed, so the live
                                            // screen opens only after the user closes the ad.
                                            // onAdOpened tells analytics to skip its next event.
                                            mInterstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdOpened() {
                                                    if (getContext() != null) {
                                                        TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                                    }
                                                }

                                                @Override
                                                public void onAdClosed() {
                                                    super.onAdClosed();
                                                    if (!isAdded()) return;
                                                    startActivity(i);
                                                }
                                            });
                                            mInterstitialAd.show();
                                            // After showing, the counter restarts and a new "hp"
                                            // interstitial is requested, so a later DIRETO tap can
                                            // show an ad again.
                                            Publicity.resetCounterInterstitials();
                                            Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                        } else {
                                            // The ad is not loaded yet; a new request is made only
                                            // when the previous load has finished, which avoids
                                            // overlapping loads.
                                            if (Publicity.getInterstititialCompleted()) {
                                                Publicity.getIntertitalAds(getContext(), "hp", "hp");
                                            }
                                            startActivity(i);
                                        }
                                    } else {
                                        startActivity(i);
                                    }
                                } else {
                                    startActivity(i);
                                }
                            } catch (Exception e) {
                                // Any failure while preparing or showing the ad is only logged, so
                                // in that case the live screen does not open.
                                e.printStackTrace();
                            }
                        });
                    }
                }

                // DIRETO opens another screen and "Ficha técnica" a dialog; main_fragment keeps the
                // earlier entry, which stays the current one, so a second tap opens them again.
                if (!item.getTitulo().equals("DIRETO") && !item.getTitulo().equals("Ficha técnica")) {
                    posicaoAtual = position;
                    // Passes the new position to the adapter, which can mark the selected row.
                    menu_Adapter.notifyDataSetChanged(position);
                }
                // Only the smartphone activity has the drawer; on tablets the menu stays as it is.
                if (getActivity() != null && getActivity() instanceof MainSmartphoneActivity) {
                    MainSmartphoneActivity activity = (MainSmartphoneActivity) getActivity();
                    if (activity.mDrawerLayout != null) {
                        activity.mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                }
            }
        }
    }

    /**
     * Each screen change through the menu raises the interstitial counter and notifies subscribers
     * before the swap. The replace is not added to the back stack.
     */
    public void performTransaction(Fragment fg) {
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, fg);
        transaction.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exampleitem_list, container, false);

        // Set the adapter
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        // menu_Adapter is always set here because onCreate runs before onCreateView.
        mListView.setAdapter(menu_Adapter);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Fails fast with a clear message when the host activity does not implement
        // OnFragmentInteractionListener.
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        // Stops and destroys the loader only when it was initialised; otherwise there is nothing
        // to release.
        if (imageLoader != null && imageLoader.isInited()) {
            imageLoader.stop();
            imageLoader.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Needs an attached fragment, because getContext is null after detach.
     */
    private SharedPreferences getSharedPreferencesForDynamicMenu() {
        return getContext().getSharedPreferences(SHARED_PREFERENCES_DYNAMIC_MENU_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets the text of the list's empty view, if that view is a TextView.
     */
    public void setEmptyText(CharSequence emptyText) {
        // Valid only after onCreateView, which assigns mListView.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives an identifier string from the fragment.
         */
        public void onFragmentInteraction(String id);
    }

}
