/*
 * Loads the list of dossiers from the timeline service and shows them in a grid. Selecting one
 * opens that dossier's screen. onCreate takes the shared service instance, and onCreateView
 * inflates the layout and starts the request. The response listener copies the results into
 * noticiasRawDossiers, swaps the progress bar for the grid and builds the adapter. A click may
 * first show an interstitial ad, in which case the dossier screen is opened only after the ad
 * closes.
 */
package pt.iol.tvi24.android.ui.fragments.dossiers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.TimelineListener;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.ui.activities.dossiers.DossiersActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.DossiersChooserAdapter;
import pt.iol.tvi24.android.utils.Utils;

public class ChooseDossiersFragment extends Fragment {
    /**
     * Holds the fetched dossiers in service order; a click maps back to an entry through the index
     * read from the clicked view's tag.
     */
    private List<TimeLine> noticiasRawDossiers;
    private DossiersChooserAdapter adapter;
    private IOLService2Volley service;
    private GridView grid;
    private ProgressBar progressBar;

    public static ChooseDossiersFragment newInstance() {
        return new ChooseDossiersFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance; get_TimeLine_FromService returns early if this is
        // still null.
        service = IOLService2Volley.getInstance(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.dossier_chooser, container, false);
        TextView title = (TextView) view.findViewById(R.id.section_title);
        title.setText("Dossiers");
        grid = (GridView) view.findViewById(R.id.dossier_grid_chooser);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The request is sent every time the view is created, so a recreated view fetches the list
        // again.
        get_TimeLine_FromService();
        return view;
    }

    public void get_TimeLine_FromService() {
        // getContext and getActivity are needed below, so nothing happens once the fragment is
        // detached.
        if (!isAdded()) return;
        if (Utils.isOnline(getContext())) {

            if (service == null) return;
            service.addRequest(getURL_TimeLineDossier(), new TimelineListener() {
                @Override
                public void getList(List<TimeLine> timeLines) {
                    // The list is rebuilt on each response; a null response leaves it empty, and
                    // the grid is then shown with no items.
                    noticiasRawDossiers = new ArrayList<>();

                    if (timeLines != null) {

                        for (int i = 0; i < timeLines.size(); i++) {
                            noticiasRawDossiers.add(timeLines.get(i));
                        }
                    }
                    setListVisibility(true);
                    prepareGrid();
                }
            });
        } else {
            Utils.showDialogError(getActivity(), false, false);
        }
    }

    /**
     * true hides the progress bar and shows the grid; false does the reverse.
     */
    private void setListVisibility(boolean b) {
        progressBar.setVisibility(b ? View.GONE : View.VISIBLE);
        grid.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Checked again because the response may arrive after the fragment was detached.
     */
    private void prepareGrid() {
        if (!isAdded()) return;
        adapter = new DossiersChooserAdapter(noticiasRawDossiers);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (!isAdded()) return;
            // The index comes from the view's tag, not from the position argument, so the adapter
            // must tag each cell with its list index as a decimal string; any other tag makes
            // parseInt throw.
            int position_int = Integer.parseInt(view.getTag().toString());
            TimeLine line = noticiasRawDossiers.get(position_int);

            // The counter is raised before the check, so this click already counts toward the
            // decision to show an ad.
            Publicity.incrementCounterInterstitials();
            if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                InterstitialAd mInterstitialAd = Publicity.getInterstitial();
                if (mInterstitialAd != null) {
                    // With no ad ready, navigation happens at once; a new ad is requested only
                    // when the previous load has completed.
                    if (!mInterstitialAd.isLoaded()) {
                        if (Publicity.getInterstititialCompleted()) {
                            Publicity.getIntertitalAds(getContext(), "hp", "hp");
                        }
                        startActivity(DossiersActivity.getLaunchIntent(getContext(),line));
                    } else {
                        // With an ad ready, navigation moves into onAdClosed, so the dossier opens
                        // only after the user dismisses the ad.
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdOpened() {
                                if (getContext() != null) {
                                    // The ad's own screen change is kept out of the analytics
                                    // count.
                                    TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // The ad may close after the fragment is detached, and
                                // startActivity would then fail.
                                if (!isAdded()) return;
                                startActivity(DossiersActivity.getLaunchIntent(getContext(),line));
                            }
                        });
                        mInterstitialAd.show();
                        // After an ad is shown, the counter starts over and the next ad is
                        // requested right away.
                        Publicity.resetCounterInterstitials();
                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                    }
                } else {
                    startActivity(DossiersActivity.getLaunchIntent(getContext(),line));
                }

            } else {
                startActivity(DossiersActivity.getLaunchIntent(getContext(),line));
            }
        });
    }

    /**
     * Builds the query for the "Timeline" resource: items tagged "dossier" under "tvi24", sorted
     * by "-data", limited by dataLE "agora", with no limit on the count.
     */
    private URLService getURL_TimeLineDossier() {
        URLService url = new URLService("Timeline");
        url.setURL(getResources().getString(R.string.iol) + "Timeline");
        url.ctagEsp("tvi24");
        url.tag("dossier");
        url.ordenar("-data");

        url.dataLE("agora");
        url.quantidadeTodos();

        return url;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isAdded()) return;
        // Each time the fragment resumes, it reports the dossier list screen to both analytics
        // managers.
        TVI24App.get(getContext()).getAnalyticsManager().trackScreen(Screen.DOSSIERS);
        TVI24App.get(getContext()).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.DOSSIERS.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
    }
}
