/*
 * Loads a section's list of Noticia items from the IOL service and hands display to subclasses
 * through the abstract adapter hooks. Callers set the activity, view, tag, titleId, service and
 * imageLoader, then call initVariables and initLayout; initLayout starts the first fetch. Fetches
 * fall back to cached lists when in widget mode or offline, and every result goes through
 * checkNoticias, which fills noticias, calls the hooks and caches the raw Artigo list.
 * generateIntent copies noticias into an Intent for NoticiasViewPagerActivity as a MAXNOTICIAS
 * count plus ARTIGO_i extras. In the opiniao section an author strip narrows each request to one
 * author, while pull-to-refresh and paging add items before or after the list using date bounds
 * taken from existing entries.
 */
package pt.iol.tvi24.android.ui.fragments.noticias.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigosListener;
import pt.iol.iolservice2.android.listeners.ArtigosPopularesListener;
import pt.iol.iolservice2.android.listeners.AutorListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.NoticiasOpiniaoAdapter;
import pt.iol.tvi24.android.utils.Utils;

public abstract class BaseNoticiasListFragment extends Fragment {

    /**
     * Cache-key prefix, joined with the int tag resource id (for example "NOTICIASLIST-" + tag),
     * with "AUTORES" for the author list, or with tag plus an Autor for per-author lists.
     */
    private static final String NOTICIAS = "NOTICIASLIST-";
    public List<Noticia> noticias;
    public View view;
    public boolean isTabletMode;
    /**
     * String resource id that selects the section; it is compared with the R.string.menu_tag_* ids
     * and resolved with getString to build the request tag.
     */
    public
    @StringRes
    int tag;
    public
    @StringRes
    int titleId;
    public Utils utils;
    public IOLService2Volley service;
    public ImageLoader imageLoader;
    /**
     * Targets NoticiasViewPagerActivity and collects the current list as extras; generateIntent
     * rewrites it whenever noticias changes.
     */
    public Intent intent;
    public SwipeRefreshLayout refresh;
    private Activity activity;
    private TextView tituloSeccao;
    private HListView opiniaoComentadoresList;
    /**
     * Blocks overlapping pull-to-refresh requests; it is set in refreshNoticias and cleared
     * wherever the spinner is stopped.
     */
    private boolean isRefresh;
    /**
     * Set once a paging or refresh request goes out; onDestroy then clears the service cache.
     */
    public boolean updateList;

    /**
     * Index into opiniaoAutores of the selected author; 0 is the added entry that means no author
     * filter.
     */
    private int positionAutor;
    private List<Autor> opiniaoAutores;
    private NoticiasOpiniaoAdapter opiniaoAdapter;

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setActivity(Activity mActivity) {
        this.activity = mActivity;
    }


    /**
     * Needs activity and view to be assigned first, and imageLoader for the background task; it
     * resets noticias and the Intent so that earlier extras are dropped.
     */
    public void initVariables() {
        noticias = new ArrayList<>();
        intent = new Intent(activity, NoticiasViewPagerActivity.class);
        utils = new Utils();
        tituloSeccao = view.findViewById(R.id.section_title);
        tituloSeccao.setText(titleId);
        tituloSeccao.setTypeface(Utils.getFontRegular(activity));
        // Clearing the image caches runs in an AsyncTask so the disk work stays off the main
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // isInited is checked so that an ImageLoader that was never configured is left
                // alone.
                if (imageLoader.isInited()) imageLoader.clearDiscCache();
                if (imageLoader.isInited()) imageLoader.clearMemoryCache();
                return null;
            }
        }.execute();

    }

    public void initLayout() {
        refresh = view.findViewById(R.id.swipe_container);
        if (refresh != null) {
            // Pull-to-refresh is turned off for the desporto and maislidas sections.
            if (tag == R.string.menu_tag_desporto || tag == R.string.menu_tag_maislidas) {
                refresh.setEnabled(false);
            } else {
                refresh.setOnRefreshListener(() -> {
                    // A swipe during a refresh that is still running is ignored; when offline the
                    // spinner stops at once.
                    if (!isRefresh) {
                        if (Utils.isOnline(activity)) {
                            refreshNoticias();
                        } else {
                            refresh.setRefreshing(false);
                        }
                    }
                });

                refresh.setColorSchemeResources(R.color.branco);
                refresh.setProgressBackgroundColor(R.color.amarelo);
                // Tablets get the large spinner.
                if (isTabletMode) refresh.setSize(SwipeRefreshLayout.LARGE);
            }
        }

        // The opiniao section requests its author strip before the article list.
        if (tag == R.string.menu_tag_opiniao) getAutores();

        getNoticiasFromService();
    }

    public abstract void setAdapter(boolean isMaisLidas, boolean isOpiniao);

    public abstract void notifyAdapter();

    public abstract void notifyAdapter(int position);

    public abstract void refreshTablet(int numberNewNoticias);

    public abstract void openItemNotification();

    /**
     * Sources are tried in order: widget cache, then offline cache, then the network for 30 items.
     * In widget mode a cache miss (RepositoryException) falls through to normal loading. Needs
     * getArguments() to be non-null.
     */
    public void getNoticiasFromService() {
        if (getArguments().getBoolean("WIDGETMODE")) {
            try {
                checkNoticias((List<Artigo>) utils.getCacheObject(activity, "WIDGET_NOTICIAS_" + tag), false);
                return;
            } catch (Utils.RepositoryException e) {

            }
        }


        // Offline with no cached list shows an error dialog instead.
        if (!Utils.isOnline(activity)) {
            try {
                checkNoticias((List<Artigo>) utils.getCacheObject(activity, NOTICIAS + tag), false);
            } catch (Utils.RepositoryException e) {
                Utils.showDialogError(activity, false, false);
            }
            return;
        }

        // Without a service nothing loads and no error is shown.
        if (service == null) return;

        // maislidas uses the popular-articles listener; both listeners pass the response to
        // checkNoticias with isService true.
        if (tag != R.string.menu_tag_maislidas) {
            service.addRequest(getURLService(30), new ArtigosListener() {
                @Override
                public void getList(List<Artigo> list) {
                    BaseNoticiasListFragment.this.checkNoticias(list, true);
                }
            });
        } else {
            service.addRequest(getURLService(30), new ArtigosPopularesListener() {
                @Override
                public void getList(List<Artigo> list) {
                    BaseNoticiasListFragment.this.checkNoticias(list, true);
                }
            });
        }

    }


    /**
     * A null or empty list shows an error dialog and, in opiniao, empties the list so the previous
     * author's items disappear.
     */
    private void checkNoticias(List<Artigo> list, boolean isService) {
        if ((list != null) && (!list.isEmpty())) {
            if (tag != R.string.menu_tag_maislidas) {
                noticias = addNoticias(list);
                setNoticias();

                openItemNotification();
            } else {
                noticias = addNoticias(list);
                setNoticiasMaisLidas(noticias, true);
            }

            // Only network results are cached here; opiniao results are cached per author in
            // opiniaoItemClick instead.
            if ((isService) && (tag != R.string.menu_tag_opiniao))
                utils.cacheObject(activity, NOTICIAS + tag, list);
        } else {
            Utils.showDialogError(activity, isService, false);
            if (tag == R.string.menu_tag_opiniao) {
                noticias = new ArrayList<>();
                notifyAdapter();
            }
        }
    }

    private void setNoticias() {
        if (tag == R.string.menu_tag_opiniao)
            setAdapter(false, true);
        else
            setAdapter(false, false);
        // Every index may have changed, so all extras are rewritten from 0.
        generateIntent(0);
    }

    /**
     * Loads up to 15 older items, taking the date bound from the second-to-last entry, or from the
     * third-to-last if that entry has no Artigo. Expects noticias to hold at least two entries.
     * The last entry is removed when the response arrives, whether or not new items came back.
     */
    public void getOldNoticias() {
        updateList = true;

        final URLService urlService;
        if (tag != R.string.menu_tag_opiniao)
            urlService = getURLService(15);
        else
            urlService = getURLServiceOpiniao(positionAutor, 15);

        Artigo artigo = noticias.get(noticias.size() - 2).getPublicacao().getArtigo();
        if (artigo != null) {
            urlService.dataLT(URLService.dataMiliseconds(artigo.getLongDate()));
        } else {
            urlService.dataLT(URLService.dataMiliseconds(noticias.get(noticias.size() - 3).getPublicacao().getArtigo().getLongDate()));
        }

        service.addRequest(urlService, new ArtigosListener() {
            @Override
            public void getList(List<Artigo> list) {

                if ((list != null) && (!list.isEmpty())) {
                    if (!noticias.isEmpty()) {
                        noticias.remove(noticias.size() - 1);
                    }

                    List<Noticia> listAdd = addNoticias(list);
                    noticias.addAll(listAdd);
                    // Only the new items get extras. For example, with 20 entries the last is
                    // removed (19), 15 are added (34), so extras are written from index 19 and
                    // MAXNOTICIAS becomes 34.
                    generateIntent(noticias.size() - listAdd.size());
                } else {
                    if (!noticias.isEmpty()) {
                        noticias.remove(noticias.size() - 1);
                    }
                }

                notifyAdapter();
            }
        });
    }

    /**
     * Fetches up to 15 items newer (dataGT) than the first entry. With an empty list there is no
     * date to compare, so the spinner stops. A null response also stops it; any non-null list,
     * even an empty one, goes to the private overload.
     */
    public void refreshNoticias() {
        updateList = true;
        isRefresh = true;
        final URLService urlService;
        if (tag == R.string.menu_tag_opiniao) {
            urlService = getURLServiceOpiniao(positionAutor, 15);
        } else {
            urlService = getURLService(15);
        }

        if ((noticias == null) || noticias.isEmpty()) {
            if (refresh != null) {
                isRefresh = false;
                refresh.setRefreshing(false);
            }

            return;
        }

        urlService.dataGT(URLService.dataMiliseconds(noticias.get(0).getPublicacao().getArtigo().getLongDate()));
        service.addRequest(urlService, new ArtigosListener() {
            @Override
            public void getList(List<Artigo> list) {
                if (list != null) {
                    List<Noticia> listAdd = addNoticias(list);
                    refreshNoticias(listAdd);
                } else {
                    if (refresh != null) {
                        isRefresh = false;
                        refresh.setRefreshing(false);
                    }
                }

            }
        });
    }

    /**
     * Inserts from the end at index 0 to keep listAdd's order on top. For example, [a,b] into
     * [x,y]: adding b gives [b,x,y], then adding a gives [a,b,x,y]. All indexes shift, so extras
     * are regenerated from 0, and refreshTablet gets the count of new items.
     */
    private void refreshNoticias(List<Noticia> listAdd) {
        for (int i = listAdd.size() - 1; i >= 0; i--) {
            noticias.add(0, listAdd.get(i));
        }

        generateIntent(0);
        notifyAdapter();
        refreshTablet(listAdd.size());

        if (refresh != null) {
            isRefresh = false;
            refresh.setRefreshing(false);
        }
    }

    /**
     * Copies the list, caches it under the section key, rewrites all extras, then sets the adapter
     * in maislidas mode and calls openItemNotification.
     */
    private void setNoticiasMaisLidas(List<Noticia> list, boolean isService) {
        noticias = new ArrayList<>(list);
        if (isService)
            utils.cacheObject(activity, NOTICIAS + tag, list);
        generateIntent(0);
        setAdapter(true, false);
        openItemNotification();
    }

    /**
     * Builds an Artigo query sorted with ordenar(false), bounded by dataLE("agora") and limited to
     * the listed fields. desporto uses its own ctag and a fixed 10 items, whatever maxItems is.
     */
    private URLService getURLService(int maxItems) {
        URLService urlService = new URLService("Artigo");
        urlService.ordenar(false);
        urlService.dataLE("agora");
        if (tag == R.string.menu_tag_desporto) {
            urlService.ctag("maisfutebol");
            urlService.quantidade(10);
        } else {
            urlService.ctag("tvi24");
            // ultimas adds a second ctag joined with OR; other sections filter by the section
            // name, with spaces encoded, so "A B" becomes "A%20B".
            if (tag != R.string.menu_tag_ultimas) {
                urlService.tag((getString(tag)).replaceAll(" ", "%20"));
            } else {
                urlService.ctag("maisfutebol");
                urlService.coperador("OR");
                urlService.considerar("palavrasChaveControlo");
            }
            urlService.quantidade(maxItems);

        }
        urlService.considerar(new String[]{"caminho", "data", "id", "texto", "titulo", "conteudo", "capa.id", "capa.oldId", "autor1.nome", "video", "galerias"});

        return urlService;
    }

    /**
     * Shows the author strip and fills it from cache first, ignoring a miss. When online it then
     * requests authors by tag sorted by name and replaces both the cache and the strip; when
     * offline it reads the cache again and shows an error on a miss.
     */
    public void getAutores() {
        opiniaoComentadoresList = view.findViewById(R.id.nl_opiniao_listview);
        opiniaoComentadoresList.setVisibility(View.VISIBLE);
        try {
            setAutoresList((List<Autor>) utils.getCacheObject(activity, NOTICIAS + "AUTORES"));
        } catch (Utils.RepositoryException e) {

        }
        if (Utils.isOnline(activity)) {
            URLService aUrlService = new URLService("Autor");
            aUrlService.tag("Comentadores%20TVI24");
            aUrlService.ordenar("nome");
            aUrlService.considerar(new String[]{"id", "nome", "email", "foto.id", "foto.oldId"});
            service.addRequest(aUrlService, new AutorListener() {

                @Override
                public void getList(List<Autor> list) {
                    if (list != null && !list.isEmpty()) {
                        utils.cacheObject(activity, NOTICIAS + "AUTORES", list);
                        setAutoresList(list);
                    } else {
                        Utils.showDialogError(activity, true, false);
                    }

                }
            });
        } else {
            try {
                setAutoresList((List<Autor>) utils.getCacheObject(activity, NOTICIAS + "AUTORES"));
            } catch (Utils.RepositoryException e) {
                Utils.showDialogError(activity, false, false);
            }
        }


    }

    /**
     * Changes the list passed in by inserting the no-filter entry at index 0, so strip positions
     * match opiniaoAutores indexes. Resets the selection to 0.
     */
    private void setAutoresList(List<Autor> list) {
        Autor autor = new Autor();
        autor.setNome("Todos os comentadores");
        list.add(0, autor);
        positionAutor = 0;

        opiniaoAutores = new ArrayList<>(list);
        opiniaoAdapter = new NoticiasOpiniaoAdapter(activity, list, imageLoader);
        opiniaoComentadoresList.setAdapter(opiniaoAdapter);
        opiniaoComentadoresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected author does nothing. Otherwise the list is cleared and the
                // adapter reset before the request; position 0 reloads the whole section and other
                // positions filter by author.
                if (positionAutor == position) {
                    return;
                }

                noticias = new ArrayList<>();
                setAdapter(false, true);
                opiniaoComentadoresList.setSelection(position);
                opiniaoAdapter.notifyDataSetChanged(position);
                positionAutor = position;

                if (position == 0) {
                    getNoticiasFromService();
                } else {
                    opiniaoItemClick(position);
                }
            }
        });
    }

    /**
     * Online, fetches 30 items for the author and calls notifyAdapter(-1) before processing them.
     * Offline, reads that author's cached list and shows an error if it is missing or empty.
     */
    public void opiniaoItemClick(final int position) {
        if (Utils.isOnline(activity)) {
            URLService autorUrlService = getURLServiceOpiniao(position, 30);
            service.addRequest(autorUrlService, new ArtigosListener() {
                @Override
                public void getList(List<Artigo> list) {
                    BaseNoticiasListFragment.this.notifyAdapter(-1);
                    if ((list != null) && (!list.isEmpty()))
                        utils.cacheObject(activity, NOTICIAS + tag + opiniaoAutores.get(position), list);

                    checkNoticias(list, true);
                }
            });
        } else {
            try {
                List<Artigo> lista = (List<Artigo>) utils.getCacheObject(activity, NOTICIAS + tag + opiniaoAutores.get(position));
                if (lista != null && !lista.isEmpty())
                    checkNoticias(lista, false);
                else
                    Utils.showDialogError(activity, false, false);
            } catch (Utils.RepositoryException e) {
                Utils.showDialogError(activity, false, false);
            }
        }
    }

    /**
     * Position 0 leaves the section query unchanged; other positions add the author's name as a
     * tag, with accents removed and spaces encoded.
     */
    private URLService getURLServiceOpiniao(int position, int maxItems) {
        final URLService autorUrlService = getURLService(maxItems);
        if (position != 0) {
            String nomeAuthor = replaceAccentAndWhiteSpaces(opiniaoAutores.get(position).getNome());
            autorUrlService.tag(nomeAuthor);
        }
        return autorUrlService;
    }

    private List<Noticia> addNoticias(List<Artigo> list) {
        return new ArrayList<>();

    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, the regex removes the
     * marks, and spaces become %20. For example, "Ação Nova" becomes "Acao%20Nova".
     */
    public String replaceAccentAndWhiteSpaces(String text) {
        final String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD);
        final Pattern r = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return r.matcher(normalizedText).replaceAll("").replace(" ", "%20");
    }

    /**
     * If the companion package is installed, it is launched through its launcher Intent. A null
     * launch Intent is turned into NameNotFoundException so the catch falls back to the store
     * details URI; if the package is not installed, the store page opens directly.
     */
    public void verifyMaisFutebol() {
        if (Utils.isPackageInstalled("pt.iol.maisfutebol.android", activity)) {
            Intent intent = null;
            final PackageManager pm = activity.getPackageManager();
            try {
                intent = pm.getLaunchIntentForPackage("pt.iol.maisfutebol.android");
                if (intent == null) {
                    throw new PackageManager.NameNotFoundException();
                }
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            } catch (final PackageManager.NameNotFoundException ignored) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=pt.iol.maisfutebol.android"));
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=pt.iol.maisfutebol.android"));
            startActivity(intent);
        }
    }

    /**
     * Sets MAXNOTICIAS to the current size and writes ARTIGO_i for each non-null entry from
     * startPosition on. Any exception is printed and swallowed, so the extras may be only partly
     * written.
     */
    private void generateIntent(int startPosition) {
        try {
            intent.putExtra("MAXNOTICIAS", noticias.size());
            for (int i = startPosition; i < noticias.size(); i++) {
                if (noticias.get(i) != null) {
                    intent.putExtra("ARTIGO_" + i, noticias.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and destroys the ImageLoader if it was initialised, and clears the service cache only
     * if a paging or refresh request was made.
     */
    @Override
    public void onDestroy() {
        if (imageLoader != null && imageLoader.isInited()) {
            imageLoader.stop();
            imageLoader.destroy();
        }

        if (updateList) {
            updateList = false;
            service.clearCache();
        }
        super.onDestroy();
    }
}
