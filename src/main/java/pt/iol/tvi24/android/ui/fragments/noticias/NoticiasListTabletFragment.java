/*
 * Shows the news list on tablets as sticky headers, where clicking a header expands that item
 * inline. `positionAberta` holds the expanded index, with -1 meaning none. The adapter reads that
 * index through a supplier, so each refresh draws the current state. A scroll listener watches
 * whether the expanded row sits near the top. When scrolling stops with it there, the list snaps
 * back to it. This class does not set `imageLoader` or `service`; its subclasses assign them in
 * `onCreate()`, which runs before `onCreateView()`.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.NoticiasTabletAdapter;
import pt.iol.tvi24.android.ui.fragments.noticias.base.BaseNoticiasListFragment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NoticiasListTabletFragment extends BaseNoticiasListFragment {

    /**
     * These describe what occupies child index 1 in the visible list. The scroll listener stores
     * one of them in `viewActual`.
     */
    private static final int NOTICIA_ABERTA = 0;
    private static final int CONTEUDO = 1;
    private static final int OUTRO = 2;

    private StickyListHeadersListView stickyList;
    private int positionAberta;
    private Activity activity;
    private NoticiasTabletAdapter adapter;
    private int viewActual;
    private int positionY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.noticiaslist, container, false);
        activity = getActivity();
        setActivity(activity);

        initVariables();

        stickyList = (StickyListHeadersListView) view.findViewById(R.id.pinnedListView);
        stickyList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header,
                                      int itemPosition, long headerId, boolean currentlySticky) {
                onListHeaderClick(itemPosition);
            }

            // Returning false leaves header long-presses unconsumed.
            public boolean onHeaderLongClick(StickyListHeadersListView l,
                                             View header, int itemPosition, long headerId,
                                             boolean currentlySticky) {
                return false;
            }
        });

        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setFastScrollEnabled(false);
        stickyList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Snapping happens only once scrolling is idle. For example, an expanded row at
                // y=30 is under 50, so the list smooth-scrolls back to `positionAberta`; at y=80
                // it stays put.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (positionY < 50 && viewActual == NOTICIA_ABERTA) {
                        stickyList.smoothScrollToPosition(positionAberta);
                    } else if (positionY > 0 && viewActual == CONTEUDO) {
                        stickyList.smoothScrollToPosition(positionAberta);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only the second visible child is checked for the expanded layout. If there is no
                // such child, or it is not expanded, the code stores 60 and OUTRO; 60 is above the
                // 50 threshold, so no snap can follow.
                if (visibleItemCount > 1) {
                    if (view.getChildAt(1).findViewById(R.id.rowAbertalayout) != null) {
                        positionY = (int) view.getChildAt(1).getY();
                        viewActual = NOTICIA_ABERTA;
                    } else {
                        positionY = 60;
                        viewActual = OUTRO;
                    }
                } else {
                    positionY = 60;
                    viewActual = OUTRO;
                }
            }
        });

        // Starts with nothing expanded.
        positionAberta = -1;

        initLayout();
        return view;
    }

    @Override
    public void notifyAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(boolean criterios, boolean futebol) {
        // The lambda reads `positionAberta` on every call rather than copying it now, so later
        // changes reach the adapter.
        adapter = new NoticiasTabletAdapter(activity, noticias,
                imageLoader, criterios, futebol, this::getOldNoticias,
                () -> positionAberta);
        stickyList.setAdapter(adapter);
    }

    @Override
    public void notifyAdapter(int positionAberta) {
        // This only records the index. The list is not redrawn until `notifyAdapter()` runs.
        this.positionAberta = positionAberta;
    }

    private void onListHeaderClick(int position) {
        abrirNoticia(position);
    }

    @Override
    public void openItemNotification() {
        String id = getArguments().getString("ARTIGOID");

        if (id != null) {
            for (int i = 0; i < noticias.size(); i++) {
                Noticia noticia = noticias.get(i);
                // Same search as on phones, but a match goes through the header-click path. If
                // that item is already expanded, it collapses instead.
                if (noticia != null
                        && noticia.getPublicacao().getArtigo() != null
                        && noticia.getPublicacao().getArtigo().getId() != null
                        && noticia.getPublicacao().getArtigo().getId().equals(id)) {
                    onListHeaderClick(i);
                    break;
                }
            }
        }

    }

    private void abrirNoticia(int position) {
        // Clicking the expanded item again collapses it.
        if (position == positionAberta) {
            positionAberta = -1;
            notifyAdapter();
            return;
        }
        // Positions after an expanded entry are reduced by one. For example, with item 3 open,
        // clicking 5 stores 4. The list then jumps to it with `setSelection()`.
        if (position > positionAberta && positionAberta != -1) {
            position--;
        }
        positionAberta = position;
        notifyAdapter();
        stickyList.setSelection(position);
    }

    /**
     * Closes by re-clicking the open position, which takes the toggle branch in `abrirNoticia()`.
     * Returns whether anything was open.
     */
    public boolean fecharNoticia() {
        if (positionAberta != -1) {
            onListHeaderClick(positionAberta);
            return true;
        }
        return false;
    }

    @Override
    public void refreshTablet(int posAberta) {
        // Shifts the open index by `posAberta`, so with 2 open, `refreshTablet(5)` gives 7. A
        // value of -1 stays -1, and no redraw is triggered.
        if (positionAberta != -1) positionAberta += posAberta;


    }
}
