/*
 * Shows a paged timeline of events in a sticky-header list and sends links tapped in its web
 * content to other apps. onCreate reads the arguments, sets up the image loader, the service and
 * the link handler, and requests page 1 before any view exists; onCreateView attaches the adapter
 * if that response has already arrived. Each response appends to noticiasAoMinuto, the one list
 * the adapter reads, inserting null rows at fixed spacing, and then either creates the adapter or
 * notifies it. Scrolling near the end requests the next page, guarded by isLoading and isLastPage,
 * and EventBus registration spans onStart to onStop.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeIntents;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.TimelineListener;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.listeners.EndlessScrollListener;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.TimelineAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListAoMinutoFragment extends Fragment {
    private static final String ARG_BUNDLE = "aoMinutoID";
    private static final String ARG_TITLE = "param0";
    private static final String ARG_DATE = "param1";
    private static final String ARG_LIST_SIZE = "param2";
    private static final String ARG_LIST_POSITION = "param3";
    private static final String ARG_TITLE_TEXT = "param4";
    /**
     * Spacing of the null rows inserted into each response: they follow the items at indexes 7,
     * 14, 21 and so on, counted within that response rather than across the whole list.
     */
    private static int pubInterval = 7;
    protected Typeface icon;
    protected Typeface regular;
    private IOLService2Volley service;
    /**
     * Shared by both response callbacks and the adapter, which is given this same reference, so
     * appending here and calling notifyDataSetChanged is how new rows reach the screen.
     */
    private List<TimeLine> noticiasAoMinuto;
    private Activity activity;
    private SharedPreferences preferences;
    private Intent intent;
    private String aoMinutoId;
    private TimelineAdapter timelineAdapter;
    private static final String YOUTUBE = "https://www.youtube.com/";
    private WebViewClient webviewClient;
    private LinearLayout loadingPB;
    private LinearLayout emptyView;
    private ImageLoader imageLoader;
    private ImageView expandedImageView;
    private FrameLayout frameContainer;
    private boolean showSectionTitle;
    private String sectionTitle;
    private int listSize;
    private int listPosition;
    private int dateInterval;
    public boolean isTabletMode;
    private StickyListHeadersListView stickyList;
    public Utils utils;
    public LinearLayout ll_sectiontitle;
    public View view;
    private View viewSticky;
    public Noticia not;
    public boolean isTabletFull;
    private boolean ultimasSelected = true;
    boolean isDownloading = false;
    boolean isPrimeiroInvisivel = true;
    boolean isFirst = true;
    boolean flagHome = false;
    boolean flagHeader = false;
    public List<Noticia> videos = new ArrayList<Noticia>();
    private EndlessScrollListener listener;
    /**
     * Number of the last page requested; it starts at 1 for the request made in onCreate and is
     * raised before each further request.
     */
    private int currentPage = 1;
    /**
     * True from sending a page request until its response is handled, so scroll events in between
     * do not send another request.
     */
    private boolean isLoading = false;
    /** Set when a page comes back empty: there are no older events to ask for. */
    private boolean isLastPage = false;

    private EndlessScrollListener getListener() {
        return listener = new EndlessScrollListener(10, 1) {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                currentPage++;
                get_AoMinuto_FromService(aoMinutoId, currentPage);

            }
        };
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static ListAoMinutoFragment newInstance(String sectionTitle, boolean showSectionTitle, int dateInterval, String aoMinutoID, int listSize, int listPosition) {
        ListAoMinutoFragment fragment = new ListAoMinutoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_TITLE, showSectionTitle);
        args.putString(ARG_TITLE_TEXT, sectionTitle);
        args.putInt(ARG_DATE, dateInterval);
        args.putInt(ARG_LIST_SIZE, listSize);
        args.putInt(ARG_LIST_POSITION, listPosition);
        args.putString(ARG_BUNDLE, aoMinutoID);
        fragment.setArguments(args);
        return fragment;
    }

    public ListAoMinutoFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTabletFull = getResources().getBoolean(R.bool.tablet_full);
        // Tablet mode holds for either the seven-inch or the full tablet resource flag; the full
        // flag is also kept on its own and passed to the adapter.
        isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
        utils = new Utils();
        Bundle bundle = getArguments();
        // Without arguments these fields keep their defaults: a null title, false, and zeros.
        if (bundle != null) {
            sectionTitle = bundle.getString(ARG_TITLE_TEXT);
            showSectionTitle = bundle.getBoolean(ARG_TITLE);
            dateInterval = bundle.getInt(ARG_DATE);
            listSize = bundle.getInt(ARG_LIST_SIZE);
            listPosition = bundle.getInt(ARG_LIST_POSITION);
        }

        // shouldOverrideUrlLoading always returns true, so the WebView never loads a tapped link
        // itself: YouTube links with a v parameter go to the player intent, other http or https
        // links go to a plain view intent, and any other scheme is dropped.
        webviewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains(YOUTUBE) && Uri.parse(url).getQueryParameter("v") != null) {
                    try {
                        Intent intentVideo = new Intent(Intent.ACTION_PICK, null);
                        intentVideo.setType("video/*");
                        // The v query parameter is used as the video id. If no activity can
                        // play it, the plain view intent is used instead.
                        Intent playIntent = YouTubeIntents.createPlayVideoIntentWithOptions(getActivity(), Uri.parse(url).getQueryParameter("v"), true, false);
                        playIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        getActivity().startActivity(playIntent);
                    } catch (ActivityNotFoundException err) {
                        startIntent(url);
                    }
                } else if (url.contains("http:") || url.contains("https:")) {
                    startIntent(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Applies the same routing to each page the WebView does finish loading, so such a
                // URL is also handed to another app.
                super.onPageFinished(view, url);
                if (url.contains(YOUTUBE) && Uri.parse(url).getQueryParameter("v") != null) {
                    try {
                        Intent intentVideo = new Intent(Intent.ACTION_PICK, null);
                        intentVideo.setType("video/*");
                        Intent playIntent = YouTubeIntents.createPlayVideoIntentWithOptions(getActivity(), Uri.parse(url).getQueryParameter("v"), true, false);
                        playIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        getActivity().startActivity(playIntent);
                    } catch (ActivityNotFoundException err) {
                        startIntent(url);
                    }
                } else if (url.contains("http:") || url.contains("https:")) {
                    startIntent(url);
                }
            }
        };

        // Initialize Universal Image Loader
        imageLoader = ImageLoader.getInstance();
        // The loader is a singleton; this same instance is handed to the adapter and has its
        // caches cleared in onDestroy.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        activity = getActivity();
        // Initialize volley
        service = IOLService2Volley.getInstance(activity);
        noticiasAoMinuto = new ArrayList<>();
        // Gets SharedPreferences
        preferences = Utils.getMySharedPreferences(activity);

        icon = Utils.getIconsFont(activity);
        regular = Utils.getFontRegular(activity);

        // Arguments are read here without a null check, so the fragment must come from
        // newInstance; the first page is then requested while no view exists yet.
        aoMinutoId = getArguments().getString(ARG_BUNDLE);
        get_AoMinuto_FromService(aoMinutoId, currentPage);
    }

    private void startIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // Opens the URI with whatever app handles ACTION_VIEW for it.
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        Utils.setIsMenu(false);
        clearImageLoader();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both trackers log the screen on every resume, including returns from the video or
        // browser apps started by the link handler.
        TVI24App.get(activity).getAnalyticsManager().trackScreen("Diario - Ao Minuto");
        TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent("Diario - Ao Minuto", FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
    }

    public void clearImageLoader() {
        // Clearing the disc cache touches storage, so both clears run on an AsyncTask thread; each
        // isInited check skips a loader that was never initialised.
        AsyncTask<Void, Void, Void> clearImageLoaderTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (imageLoader != null) {
                    if (imageLoader.isInited())
                        imageLoader.clearDiscCache();
                    if (imageLoader.isInited())
                        imageLoader.clearMemoryCache();
                }
                return null;
            }
        };
        clearImageLoaderTask.execute();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewSticky = inflater.inflate(R.layout.aominuto_stickylist, container, false);
        ll_sectiontitle = (LinearLayout) viewSticky.findViewById(R.id.ll_sectiontitle);
        // Only hides the header row; its child views are still looked up and set below.
        if (!showSectionTitle)
            ll_sectiontitle.setVisibility(View.GONE);

        TextViewIcon logoTextView = (TextViewIcon) viewSticky.findViewById(R.id.logo_icon);
        if (logoTextView != null)
            logoTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity may already be gone when the click is handled, hence the null
                    // check.
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                }
            });

        TextView mySectionTitle = (TextView) viewSticky.findViewById(R.id.section_title);
        // A missing or empty title falls back to the menu_aominuto string.
        if (sectionTitle != null && !sectionTitle.isEmpty())
            mySectionTitle.setText(sectionTitle);
        else
            mySectionTitle.setText(R.string.menu_aominuto);
        mySectionTitle.setTypeface(Utils.getFontRegular(getActivity()));
        mySectionTitle.setTextColor(getResources().getColor(R.color.branco));

        loadingPB = (LinearLayout) viewSticky.findViewById(R.id.progressBar);

        stickyList = (StickyListHeadersListView) viewSticky.findViewById(R.id.list_sticky);
        stickyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last visible row is within 10 of the end. With 30 items, first 15
                // and 6 visible, 21 >= 20 loads more. With an empty list it is always true, so
                // only isLoading, isLastPage and the connection hold back a request.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 10;
                // isLoading blocks a second request while one is in flight and isLastPage stops
                // requests after an empty page; currentPage is raised first so the request asks
                // for the page after the last one.
                if ((!isLoading && !isLastPage && loadMore && Utils.isOnline(activity))) {
                    currentPage++;
                    get_AoMinuto_FromService(aoMinutoId, currentPage);
                }

            }
        });
        emptyView = (LinearLayout) viewSticky.findViewById(R.id.txt_semResultados);
        // The page requested in onCreate may answer before this view exists, or the view may be
        // recreated later; in both cases the adapter built earlier is attached here and the
        // progress bar hidden.
        if (timelineAdapter != null) {
            loadingPB.setVisibility(View.GONE);
            stickyList.setAdapter(timelineAdapter);
            stickyList.setEmptyView(emptyView);
        }

        expandedImageView = (ImageView) viewSticky.findViewById(R.id.expanded_image);
        frameContainer = (FrameLayout) viewSticky.findViewById(R.id.container);
        return viewSticky;
    }

    public void get_AoMinuto_FromService(String aoMinutoId, int page) {
        // Offline, nothing is sent, isLoading keeps its value and an error dialog is shown
        // instead.
        if (Utils.isOnline(activity)) {
            // With no service instance the call returns quietly, leaving isLoading unchanged.
            if (service == null)
                return;

            isLoading = true;
            service.addRequest(getURL_AoMinuto(aoMinutoId, page), new TimelineListener() {
                @Override
                public void getList(List<TimeLine> listaNoticias) {

                    // Until the adapter exists the list is replaced, so the first response starts
                    // from an empty list; once the adapter holds the list it is only appended to.
                    if (timelineAdapter == null)
                        noticiasAoMinuto = new ArrayList<>();

                    if (listaNoticias != null) {
                        // An empty page marks the end; a null list leaves isLastPage as it was but
                        // still hides the progress bar and clears isLoading below.
                        isLastPage = listaNoticias.isEmpty();
                        for (int i = 0; i < listaNoticias.size(); i++) {
                            noticiasAoMinuto.add(listaNoticias.get(i));
                            // Example: a page of 20 items becomes 22 entries, with a null right
                            // after the items at indexes 7 and 14; a page of 8 items gets one null
                            // at its end, and 7 or fewer get none.
                            if (i >= pubInterval && i % pubInterval == 0) {
                                noticiasAoMinuto.add(null);
                            }
                        }
                    }
                    loadingPB.setVisibility(View.GONE);
                    // The adapter is built once, over noticiasAoMinuto, with the empty view
                    // attached at the same time; later pages only notify it.
                    if (timelineAdapter == null) {
                        timelineAdapter = new TimelineAdapter(activity, imageLoader, noticiasAoMinuto, expandedImageView, frameContainer, isTabletFull, isTabletMode, webviewClient);
                        stickyList.setAdapter(timelineAdapter);
                        stickyList.setEmptyView(emptyView);
                    } else {
                        timelineAdapter.notifyDataSetChanged();
                    }
                    isLoading = false;
                }
            });
        } else {
            Utils.showDialogError(activity, false, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so consent events are received only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onConsentReceivedEvent(ConsentReceivedEvent consentReceivedEvent) {
        // Makes the adapter rebuild its visible rows when consent arrives; nothing happens before
        // the first page has created the adapter.
        if (timelineAdapter != null)
            timelineAdapter.notifyDataSetChanged();

    }

    /**
     * Obter a lista de ao minuto
     *
     * @param aoMinutoId
     */
    public void get_OldAoMinuto_FromService(String aoMinutoId) {
        if (Utils.isOnline(activity)) {
            if (service == null)
                return;

            service.addRequest(getURL_AoMinutoOlder(aoMinutoId), new TimelineListener() {
                @Override
                public void getList(List<TimeLine> listaNoticias) {
                    if (listaNoticias != null) {
                        for (int i = 0; i < listaNoticias.size(); i++) {
                            noticiasAoMinuto.add(listaNoticias.get(i));
                            if (i >= pubInterval && i % pubInterval == 0) {
                                noticiasAoMinuto.add(null);
                            }
                        }
                    }
                    timelineAdapter.notifyDataSetChanged();
                }
            });
        } else {
            Utils.showDialogError(activity, false, false);
        }
    }

    /**
     * Geração do URL para a lista de ao minuto
     **/
    private URLService getURL_AoMinuto(String timelineId, int page) {
        // Builds the paged request: the TimelineEvento endpoint under the iol base URL, filtered
        // by timeline id, with sort key "-data" and the given page number.
        URLService url = new URLService("TimelineEvento");
        url.setURL(getResources().getString(R.string.iol) + "TimelineEvento");
        url.setTimeLineId(timelineId);
        url.ordenar("-data");
        url.pagina(page);
        return url;
    }

    /**
     * Geração do URL para a lista de ao minuto dos objetos mais antigos do que os que ja temos na lista
     **/
    private URLService getURL_AoMinutoOlder(String timelineId) {
        URLService url = new URLService("TimelineEvento");
        url.setURL(getResources().getString(R.string.iol) + "TimelineEvento");
        url.setTimeLineId(timelineId);
        url.ordenar("-data");
        // The date of the last real entry bounds the request; if the last entry is a null row the
        // one before it is used, which is always a real event since each null is added right after
        // one. An empty list makes the index negative and get throws.
        if (noticiasAoMinuto.get(noticiasAoMinuto.size() - 1) != null)
            url.dataLT(URLService.dataMiliseconds(noticiasAoMinuto.get(noticiasAoMinuto.size() - 1).getLongDate()));
        else
            url.dataLT(URLService.dataMiliseconds(noticiasAoMinuto.get(noticiasAoMinuto.size() - 2).getLongDate()));
        return url;
    }
}
