/*
 * Shows the news list on phones. The host activity supplies the image loader and API client, and
 * the base class fills `noticias`. Clicks open a progress dialog and then run
 * `verifyMaisFutebol()`. A notification can pick a row through the ARTIGOID argument. Each time
 * the fragment is destroyed, the shared interstitial counter goes up and an event is posted on the
 * default EventBus.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.NoticiasSPAdapter;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.noticias.base.BaseNoticiasListFragment;
import pt.iol.tvi24.android.utils.Utils;

public class NoticiasListSmartphoneFragment extends BaseNoticiasListFragment {

    private ListView listView;
    private BaseMainActivity activity;
    private NoticiasSPAdapter adapter;

    /**
     * Builds the fragment with its three arguments under fixed keys. Any reader must use the same
     * keys; `openItemNotification()` reads ARTIGOID.
     */
    public static NoticiasListSmartphoneFragment newInstance(int pos,
                                                             String artigoId, boolean widgetMode) {
        NoticiasListSmartphoneFragment f = new NoticiasListSmartphoneFragment();
        Bundle args = new Bundle();
        args.putInt("BUTTONID", pos);
        args.putString("ARTIGOID", artigoId);
        args.putBoolean("WIDGETMODE", widgetMode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each destroy counts once toward interstitials. The event follows the increment, so
        // subscribers see the counter already raised.
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.noticiaslist, container, false);
        // The host must be a `BaseMainActivity`, or this cast throws. The loader and client are
        // taken from it before `initVariables()` and `initLayout()` run.
        activity = (BaseMainActivity) getActivity();
        isTabletMode = activity.isTabletMode;
        setActivity(activity);
        imageLoader = activity.getImageLoader();

        service = activity.getAPIClient();

        initVariables();
        listView = (ListView) view.findViewById(R.id.mylist);
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(position));

        initLayout();

        LinearLayout nl_layout = (LinearLayout) view.findViewById(R.id.nl_layout);
        SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(getContext());
        // Missing preferences count as no consent, as does an absent "consent" key, since it
        // defaults to false. In either case no MREC banner is added.
        boolean hasConsent = mySharedPreferences != null && mySharedPreferences.getBoolean("consent", false);
        if (hasConsent) {
            nl_layout.addView(Publicity.getBannerMREQ(getContext(), "unknown", "listagem", true, ""));
        }
        return view;
    }

    @Override
    public void notifyAdapter() {
        // `adapter` exists only after `setAdapter()`, so calls before that do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(boolean criterios, boolean futebol) {
        // Each call replaces the adapter. The adapter gets the shared `noticias` list and
        // `getOldNoticias` as a callback it can invoke.
        adapter = new NoticiasSPAdapter(activity, imageLoader, noticias,
                criterios, futebol, this::getOldNoticias);
        listView.setAdapter(adapter);
    }

    /**
     * This layout keeps no open-row position, so this tablet hook and `refreshTablet` below do
     * nothing here.
     */
    @Override
    public void notifyAdapter(int positionAberta) {
    }

    @Override
    public void refreshTablet(int posAberta) {
    }


    private void onListItemClick(int position) {
        // `position` is not passed on. The click shows a non-cancellable-flagged progress dialog
        // and then hands control to `verifyMaisFutebol()`.
        Utils.getMyProgressDialog(activity, false);
        verifyMaisFutebol();
    }


    @Override
    public void openItemNotification() {
        // A null ARTIGOID skips the search. Otherwise the first entry whose article id matches is
        // clicked, and the `break` stops there, so a duplicate id opens only the earliest row.
        // Null entries and null articles or ids are skipped.
        String id = getArguments().getString("ARTIGOID");

        if (id != null) {
            for (int i = 0; i < noticias.size(); i++) {
                Noticia noticia = noticias.get(i);
                if (noticia != null
                        && noticia.getPublicacao().getArtigo() != null
                        && noticia.getPublicacao().getArtigo().getId() != null
                        && noticia.getPublicacao().getArtigo().getId().equals(id)) {
                    onListItemClick(i);
                    break;
                }
            }
        }

    }
}
