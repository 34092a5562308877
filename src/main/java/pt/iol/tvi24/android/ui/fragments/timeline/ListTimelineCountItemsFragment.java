/*
 * Counts timeline items for each of the last seven days, one request at a time, and then either
 * opens TimelinePagerFragment with those counts or shows a no-results view. onCreate picks the
 * timeline id from the arguments and starts the chain with day 0. Each response appends its count
 * to daysWithTimelineItems, bumps PAGES_COUNTER and requests the next day, so the counts are
 * stored in day order. After the seventh response, goToTimeline decides using those counts and the
 * views found in onCreateView.
 */
package pt.iol.tvi24.android.ui.fragments.timeline;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.TimelineCounterListener;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.utils.Utils;

public class ListTimelineCountItemsFragment extends Fragment {

    private static final String ARG_DATE = "param1";
    /**
     * Same key as the literal "aoMinutoID" that onCreate reads; the two must stay equal or the id
     * passed to newInstance is ignored.
     */
    private static final String ARG_BUNDLE = "aoMinutoID";


    private Activity activity;
    public View view;
    public Noticia not;
    private IOLService2Volley service;

    protected Typeface icon;
    protected Typeface regular;
    /**
     * Must match the seven entries in days and the day0..day6 keys in goToTimeline, which reads
     * indices 0 through 6.
     */
    private static final int NUM_PAGES = 7;

    public boolean isTabletFull;
    public boolean isTabletMode;
    public Utils utils;

    //UI
    private LinearLayout noItemsTextView;
    private LinearLayout progressBar;

    /**
     * Built-in timeline id, kept unless the arguments supply another one.
     */
    private String timelineId = "55d4aecc0cf27c890ef3e282";

    //List
    ArrayList<Integer> days = new ArrayList<>();
    /**
     * Holds one count per day in response order. That is day order, because each request is only
     * sent from the previous callback.
     */
    ArrayList<Integer> daysWithTimelineItems = new ArrayList<>();
    /**
     * Index into days of the request in flight, which also equals the number of responses recorded
     * so far.
     */
    private int PAGES_COUNTER = 0;

    public List<Noticia> videos = new ArrayList<>();

    /**
     * True only when the arguments carry an id other than null or "default"; goToTimeline then
     * forwards that id.
     */
    private boolean IS_AO_MINUTO = false;

    public static ListTimelineCountItemsFragment newInstance(int date, String aoMinutoID) {
        ListTimelineCountItemsFragment fragment = new ListTimelineCountItemsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATE, date);
        args.putString(ARG_BUNDLE, aoMinutoID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Populate days

        days.add(0);
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);

        activity = getActivity();
        utils = new Utils();
        service = IOLService2Volley.getInstance(activity);

        // A null or "default" argument keeps the built-in id, and any other value replaces it.
        // getArguments() is dereferenced directly, so the fragment must be built through
        // newInstance.
        if (getArguments().getString("aoMinutoID") == null) {
            IS_AO_MINUTO = false;
        } else {
            if ("default".equals(getArguments().getString("aoMinutoID"))) {
                IS_AO_MINUTO = false;
            } else {
                IS_AO_MINUTO = true;
                timelineId = getArguments().getString("aoMinutoID");
            }
        }

        // Starts the chain at day 0; the other six requests are sent from the listener.
        get_TimeLine_FromService(days.get(PAGES_COUNTER));
    }

    @Override
    public void onDestroy() {
        Utils.setIsMenu(false);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.timeline_viewpager_loader, container, false);

        TextView title = view.findViewById(R.id.section_title);

        title.setText(R.string.menu_diario);
        title.setTypeface(Utils.getFontRegular(getActivity()));
        title.setTextColor(getResources().getColor(R.color.branco));

        progressBar = view.findViewById(R.id.progressBar);
        noItemsTextView = view.findViewById(R.id.txt_semResultados);

        return view;
    }

    /**
     * Gets the number of timeline items of the day
     */
    public void get_TimeLine_FromService(final int day) {
        // When offline, only the error dialog is shown and no request is made, so the chain stops
        // and goToTimeline is not reached; the same happens without a dialog if service is null.
        if (Utils.isOnline(activity)) {
            if (service != null) {
                service.addRequest(getURL_TimeLine(day), new TimelineCounterListener() {

                    @Override
                    public void getList(String count) {
                        // A response that arrives after the fragment is detached ends the chain
                        // without recording a count.
                        if (!isAdded()) return;
                        // A null count is stored as 0, so that day counts as empty; otherwise the
                        // string is parsed as an int.
                        if(count == null){
                             daysWithTimelineItems.add( 0);
                        }else{
                            final int arrayCount = Integer.parseInt(count);
                            daysWithTimelineItems.add(arrayCount);
                        }

                        PAGES_COUNTER++;

                        // Example: after the third response PAGES_COUNTER is 3, so day 3 is
                        // requested; after the seventh it is 7, nothing more is sent and
                        // goToTimeline runs once.
                        if (PAGES_COUNTER < NUM_PAGES) {
                            get_TimeLine_FromService(days.get(PAGES_COUNTER));
                        }

                        if(PAGES_COUNTER == NUM_PAGES) {
                            goToTimeline();
                        }
                    }

                });
            }
        } else {
            Utils.showDialogError(activity, false, false);
        }
    }

    /**
     * Shows the empty view if there is no item.
     * Called to go to the timeline pager fragment if at least one item is found.
     */
    private void goToTimeline() {
        Bundle bundle = new Bundle();
        Boolean hasItems = false;

        // check if there's some item in the given dates
        for (int i = 0; i < daysWithTimelineItems.size(); i++) {
            // One non-zero day is enough: counts 0,0,3,0,0,0,0 open the pager.
            if (daysWithTimelineItems.get(i) != 0) {
                hasItems = true;
            }
        }

        // if has at least one timeline item go to timeline pager
        if (hasItems) {
            if (IS_AO_MINUTO) {
                // The id is only forwarded in aoMinutoID mode, so for the built-in timeline the
                // pager gets no id key.
                bundle.putString("aoMinutoID", timelineId);
            }
            // Each count goes under its own key, with day0 holding the count for offset 0.
            bundle.putInt("day0", daysWithTimelineItems.get(0));
            bundle.putInt("day1", daysWithTimelineItems.get(1));
            bundle.putInt("day2", daysWithTimelineItems.get(2));
            bundle.putInt("day3", daysWithTimelineItems.get(3));
            bundle.putInt("day4", daysWithTimelineItems.get(4));
            bundle.putInt("day5", daysWithTimelineItems.get(5));
            bundle.putInt("day6", daysWithTimelineItems.get(6));

            TimelinePagerFragment nextFrag= new TimelinePagerFragment();
            nextFrag.setArguments(bundle);

            // replace swaps this fragment out of R.id.main_fragment, so this loader is removed
            // once the pager is shown.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment, nextFrag);
            transaction.commit();

        } else {
            // if it doesn't have any item don't go to timeline pager
            progressBar.setVisibility(View.GONE);
            // With all seven counts zero the loader stays in place and its spinner is swapped for
            // the no-results layout.
            noItemsTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the url string to count the timeline items of the given day.
     *
     * @return return the url to consume.
     */
    private String getURL_TimeLine(int day) {

        URLService urlService = new URLService("TimelineEvento");
        urlService.setURL(getResources().getString(R.string.iol) + "TimelineEvento");
        urlService.setTimeLineId(timelineId);
        urlService.ordenar("-data");
        // One item plus contar(): the response goes to TimelineCounterListener, which yields a
        // count string rather than items.
        urlService.quantidade(1);
        urlService.contar();


        // Days become non-positive offsets. For day 2, dataGE gets -2 and dataLT gets -1, a window
        // one unit wide; day 0 gives 0 and 1.
        int dateInterval = day * -1;

        urlService.dataGE(dateInterval);
        urlService.dataLT(dateInterval + 1);


        String mUrl = urlService.getURL();

        return mUrl;
    }

}
