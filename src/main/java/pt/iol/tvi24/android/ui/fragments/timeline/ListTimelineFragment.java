/*
 * Shows the timeline entries of one day in a sticky-header list, with a date caption, edge arrows
 * and pull-to-refresh. onCreate reads the day offset and the list size and position from the
 * arguments, and prepares the WebViewClient, image loader and service. It then requests every
 * entry of that day for the timeline id chosen from the arguments. The response is copied into
 * noticiasTimeline with a null slot inserted every pubInterval entries, and a new TimelineAdapter
 * is built over it with the shared WebViewClient. Between onStart and onStop the fragment listens
 * on the default EventBus so a consent event can redraw the list.
 */
package pt.iol.tvi24.android.ui.fragments.timeline;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.youtube.player.YouTubeIntents;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.TimelineListener;
import pt.iol.iolservice2.android.model.TimeLine;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.listeners.EndlessScrollListener;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.timeline.TimelineAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListTimelineFragment extends Fragment
{

	private static final String ARG_DATE = "param1";
	private static final String ARG_LIST_SIZE = "param2";
	private static final String ARG_LIST_POSITION = "param3";
	/**
	 * Same key as the literal "aoMinutoID" read in initList; keep the two equal.
	 */
	private static final String ARG_BUNDLE = "aoMinutoID";
	/**
	 * Matched with contains, so this prefix may appear anywhere in a URL.
	 */
	private static final String YOUTUBE = "https://www.youtube.com/";

	private Activity activity;

	public View view;
	public Noticia not;
	private IOLService2Volley service;

	// listeners
	private EndlessScrollListener listener;

	/**
	 * Handed to every TimelineAdapter built, so links inside list rows follow the routing set up
	 * in onCreate.
	 */
	private WebViewClient webviewClient;

	// estado defualt dos butoes
	private boolean ultimasSelected = true;

	// controlo do download
	boolean isDownloading = false;
	boolean isPrimeiroInvisivel = true;
	boolean isFirst = true;

	// bandeiras para o download
	boolean flagHome = false;
	boolean flagHeader = false;

	protected Typeface icon;
	protected Typeface regular;

	public boolean isTabletFull;
	public boolean isTabletMode;

	public Utils utils;

	private TimelineAdapter timelineAdapter;

	//Video
	private FrameLayout frameContainer;
	private ImageView expandedImageView;

	// lista de noticas
	private List<TimeLine> noticiasTimeline;
	public List<Noticia> videos = new ArrayList<>();

	// código dos separadores
	private int dateInterval;
	private int listSize;
	private int listPosition;

	/**
	 * From index 7 onward, every pubInterval-th result is followed by a null slot in
	 * noticiasTimeline.
	 */
	private static int pubInterval = 7;
	private String title;

	// ui
	private LinearLayout emptyView;
	private LinearLayout loadingPB;

	// prefer
	private SharedPreferences preferences;
	/**
	 * Built-in timeline id, requested when the arguments give null or "default".
	 */
	private String timelineId = "55d4aecc0cf27c890ef3e282";

	private Intent intent;
	private StickyListHeadersListView stickyList;
	private View viewSticky;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageLoader imageLoader;


	// Get an instance of the fragment class
	public static ListTimelineFragment newInstance(int date, String aoMinutoID, int size, int position) {
		ListTimelineFragment fragment = new ListTimelineFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_DATE, date);
		args.putInt(ARG_LIST_SIZE, size);
		args.putInt(ARG_LIST_POSITION, position);
		args.putString(ARG_BUNDLE, aoMinutoID);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// verifica se o dispositivo é um tablet
		isTabletFull = getResources().getBoolean(R.bool.tablet_full);
		// A tablet_full device always counts as tablet mode; tablet_seven alone sets only
		// isTabletMode.
		isTabletMode = getResources().getBoolean( R.bool.tablet_seven) || isTabletFull;

		utils = new Utils();

		Bundle args = getArguments();

		// Without arguments all three values stay 0, which makes this page the one for offset 0 at
		// position 0.
		if (args != null) {
			dateInterval = args.getInt(ARG_DATE);
			listSize = args.getInt(ARG_LIST_SIZE);
			listPosition = args.getInt(ARG_LIST_POSITION);
		}

		webviewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String url){
				// Links containing YOUTUBE with a v parameter go to the YouTube app, using that
				// parameter as the video id. If no activity can handle that, they open as a plain
				// VIEW intent. Other http/https links also open externally. Returning true means the
				// WebView itself never loads any URL, so links with other schemes are simply
				// dropped.
				if (url.contains(YOUTUBE) && Uri.parse(url).getQueryParameter("v") != null) {
					try {
						Intent vnd_intent = new Intent("android.intent.action.PICK", null);
						vnd_intent.setType("video/*");
						Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(ListTimelineFragment.this.getActivity(), Uri.parse(url).getQueryParameter("v"), true, false);
						intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
						ListTimelineFragment.this.getActivity().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						startIntent(url);
					}
				} else if ((url.contains("http:")) || (url.contains("https:"))) {
					startIntent(url);
				}
				return true;
			}


			@Override
			public void onPageFinished (WebView view, String url) {
				super.onPageFinished(view, url);

				// Applies the same routing as shouldOverrideUrlLoading once a page finishes, so a
				// YouTube or http(s) page the WebView does load is also handed to another app.
				if (url.contains(YOUTUBE) && Uri.parse(url).getQueryParameter("v") != null) {
					try {
						Intent video_intent = new Intent("android.intent.action.PICK", null);
						video_intent.setType("video/*");
						Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(ListTimelineFragment.this.getActivity(), Uri.parse(url).getQueryParameter("v"), true, false);
						intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
						ListTimelineFragment.this.getActivity().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						startIntent(url);
					}
				} else if ((url.contains("http:")) || (url.contains("https:"))) {
					startIntent(url);
				}
			}
		};

		// getInstance returns the library's process-wide loader; init gives it a default
		// configuration built from this activity.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		activity = getActivity();
		service = IOLService2Volley.getInstance(activity);

		noticiasTimeline = new ArrayList<TimeLine>();
		preferences = Utils.getMySharedPreferences(activity);

		icon = Utils.getIconsFont(activity);
		regular = Utils.getFontRegular(activity);

		initList();
	}

	private void initList() {
		// A null or "default" argument requests the built-in id, as in
		// ListTimelineCountItemsFragment; any other value is used as the timeline id.
		if (getArguments().getString("aoMinutoID") == null) {
			get_TimeLine_FromService(timelineId);
		} else {
			if ("default".equals(getArguments().getString("aoMinutoID"))) {
				get_TimeLine_FromService(timelineId);
			} else {
				get_TimeLine_FromService(getArguments().getString("aoMinutoID"));
			}
		}
	}

	private void startIntent(String url) {
		// Hands the URL to whatever app handles VIEW; startActivity throws
		// ActivityNotFoundException when none does, and nothing here catches it.
		Intent browserIntent = new Intent("android.intent.action.VIEW");
		browserIntent.setData(Uri.parse(url));
		startActivity(browserIntent);
	}

	@Override
	public void onDestroy() {

		Utils.setIsMenu(false);
		// Cache clearing runs on a background task and may finish after the fragment is gone.
		clearImageLoader();

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this page logs the screen again.
		TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.DIARIO);
		TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.DIARIO.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
	}

	public void clearImageLoader() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (imageLoader != null) {
					// isInited is checked before each clear, so a loader that is not initialized
					// is left untouched.
					if (imageLoader.isInited())
						imageLoader.clearDiscCache();
					if (imageLoader.isInited())
						imageLoader.clearMemoryCache();
				}
				return null;
			}
		}.execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		viewSticky = inflater.inflate(R.layout.timeline_stickylist, container, false);
		loadingPB = (LinearLayout) viewSticky.findViewById(R.id.progressBar);
		stickyList = (StickyListHeadersListView) viewSticky.findViewById(R.id.list_sticky);
		emptyView = (LinearLayout) viewSticky.findViewById(R.id.txt_semResultados);
        expandedImageView = (ImageView) viewSticky.findViewById(R.id.expanded_image);
        frameContainer = (FrameLayout) viewSticky.findViewById(R.id.container);

		TextView seta_esq = getTextIcon(viewSticky, R.id.timeline_data_seta_esquerda);
		TextView seta_dir = getTextIcon(viewSticky, R.id.timeline_data_seta_direita);
		TextView txtData = (TextView) viewSticky.findViewById(R.id.timeline_data_texto);

		//Create the title of the date for each section and fetch it to the string
		Calendar cal = Calendar.getInstance();
		// Steps back dateInterval days; Calendar is lenient by default, so going below day 1 of
		// the year rolls into the previous year.
		cal.set(Calendar.DAY_OF_YEAR, (cal.get(Calendar.DAY_OF_YEAR)) - dateInterval);
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", new Locale("PT"));
		title = sdf.format(new Date(cal.getTimeInMillis()));
		title = Utils.firstLetterToCaps(title);
		// Drops the leading zero of the day, so a caption starting "05" becomes "5".
		if (String.valueOf(title.charAt(0)).equals("0")) {
			title = title.substring(1);
		}

		txtData.setTypeface(regular);

		// Offsets 0 and 1 get the "Hoje, " and "Ontem, " prefixes; every other offset, 6 included,
		// shows the date alone.
		switch (dateInterval) {
			case 0:
				txtData.setText("Hoje, " + title);
				break;
			case 1:
				txtData.setText("Ontem, " + title);
				break;
			case 6:
				txtData.setText(title);
				break;
			default:
				txtData.setText(title);
				break;
		}

		//Arrows to change data
		if (listPosition == 0) {
			// The left arrow is hidden at position 0 and the right arrow only when position equals
			// listSize; this class sets no click handling on them.
			seta_esq.setVisibility(View.GONE);
		}
		if (listPosition == listSize) {
			seta_dir.setVisibility(View.GONE);
		}

		//Pull to refresh reloads the list
		swipeRefreshLayout = (SwipeRefreshLayout) viewSticky.findViewById(R.id.swipe_refresh);
		// A refresh chooses the id from the arguments again and sends a new request; the spinner
		// stops when that response builds the new adapter.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initList();
			}
		});

		return viewSticky;
	}

	/**
	 * Gets the timeline items of the day.
	 */
	public void get_TimeLine_FromService(String timelineID) {
        if (Utils.isOnline(activity)) {
			if (service != null) {
				service.addRequest(getURL_TimeLine(timelineID), new TimelineListener() {

					@Override
					public void getList(List<TimeLine> result) {
						// Each response replaces the list, so refreshing does not append
						// duplicates.
						noticiasTimeline = new ArrayList<TimeLine>();

						if (result != null) {

							for (int i = 0; i < result.size(); i++) {
								noticiasTimeline.add(result.get(i));
								// Trace with 16 results: nulls follow indices 7 and 14, giving
								// items 0–7, null, 8–14, null, 15, for 18 entries. Index 0 never
								// gets one, and a null result leaves the list empty.
								if(i >= pubInterval && i % pubInterval == 0){
									noticiasTimeline.add(null);
								}
							}
						}

                        // A new adapter is built on every response, discarding the previous one;
                        // it must accept the null slots inserted above.
                        loadingPB.setVisibility(View.GONE);
                        timelineAdapter = new TimelineAdapter(activity, imageLoader, noticiasTimeline, expandedImageView, frameContainer, isTabletFull, isTabletMode, webviewClient);
                        stickyList.setAdapter(timelineAdapter);
                        // With zero rows, the list shows emptyView instead.
                        stickyList.setEmptyView(emptyView);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        } else {
			Utils.showDialogError(activity, false, false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so consent events are only delivered while the
		// fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onConsentReceivedEvent(ConsentReceivedEvent event) {
		// A consent event that arrives before the first response finds no adapter, and nothing is
		// redrawn.
		if (timelineAdapter != null) {
			timelineAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the service request for the timeline items of the day.
	 * @return return the url service to consume.
	 */
	private URLService getURL_TimeLine(String timelineID) {

		URLService urlService = new URLService("TimelineEvento");
		urlService.setURL(getResources().getString(R.string.iol) + "TimelineEvento");
		urlService.setTimeLineId(timelineID);
		urlService.ordenar("-data");
		// quantidadeTodos asks for every entry, unlike the single-item count request in
		// ListTimelineCountItemsFragment.
		urlService.quantidadeTodos();


		// The local shadows the field with its negation. Offset 3 yields dataGE(-3) and
		// dataLT(-2), the same window the count request uses for day 3.
		int dateInterval = this.dateInterval * -1;
		urlService.dataGE(dateInterval);
		urlService.dataLT(dateInterval + 1);

		// Returned as the URLService object itself, which addRequest accepts.
		return urlService;
	}

	public TextView getTextIcon(View v, int id) {
		TextView txt = (TextView) v.findViewById(id);
		// Applies the icon font loaded in onCreate, so the arrow texts render with that font.
		txt.setTypeface(icon);

		return txt;
	}

}
