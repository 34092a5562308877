/*
 * Shows a scrolling list of news items in a sticky-header list, in one of three modes chosen from
 * the fragment arguments: home, section (category) or search. On home, onCreate starts a chain of
 * requests, each started from the previous one's callback: live broadcast, live list, featured
 * items and timeline items; then the header views are added and the latest news list is loaded,
 * and the poll request made while adding headers finally builds the featured and live views.
 * Section and search modes skip that chain and load the list directly. Each list response becomes
 * Noticia rows through addNoticias_Publicacao or addArtigo_Publicacao, is stored in noticias and
 * is shown through a new NoticiasListAdapter, and the endless scroll listener appends older pages.
 * Mode flags go through static Utils setters and are read back by the scroll, click and refresh
 * handlers, while a muted HLS preview plays for a single live item on Wi‑Fi and is released on
 * pause.
 */
package pt.iol.tvi24.android.ui.fragments.noticias;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.AoMinutoListener;
import pt.iol.iolservice2.android.listeners.ArtigosPopularesListener;
import pt.iol.iolservice2.android.listeners.DestaquesListener;
import pt.iol.iolservice2.android.listeners.OnliveListListener;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.listeners.WMSTokenListener;
import pt.iol.iolservice2.android.listeners.tvi.CanalEmissaoListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.EmissaoTVI24;
import pt.iol.iolservice2.android.model.Opcoes;
import pt.iol.iolservice2.android.model.Pagina;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Sondagem;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.listeners.EndlessScrollListener;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasInfiniteViewPagerActivity;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivityViewPagerActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.AoMinutoListAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.DestaquesListAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.NoticiasListAdapter;
import pt.iol.tvi24.android.ui.adapters.onlive.OnliveAdapter;
import pt.iol.tvi24.android.ui.adapters.viewpageradapters.DestaquesAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.fragments.sondagem.SondagemPagerFragment;
import pt.iol.tvi24.android.ui.views.CirclePageIndicator;
import pt.iol.tvi24.android.utils.SondagemHelper;
import pt.iol.tvi24.android.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListNoticiasFragment extends Fragment {

	/**
	 * Live items for the live strip. requestOnlive replaces the contents in place, and
	 * setOnliveViewPager reads it: an empty list hides the strip, one item gives a single card
	 * with a preview video, and more give a horizontal list.
	 */
	private List<Onlive> onlive_ = new ArrayList<Onlive>();
	/**
	 * Featured items in server order, filled in place by resquestDestaques and handed to
	 * setViewPagers through getSondagem. A null or empty response leaves the previous contents
	 * untouched.
	 */
	private List<Pagina.Destaque> destaques_ = new ArrayList<Pagina.Destaque>();
	/**
	 * Only the featured items that contain a timeline, filled by requestAoMinuto. An empty list
	 * hides the timeline block in setViewPagers.
	 */
	private List<Pagina.Destaque> destaques_aoMinuto = new ArrayList<Pagina.Destaque>();

	public IOLService2Volley service;
	public ImageLoader imageLoader;
	public View view, opcoes_topo;
	private View viewSticky;
	public int tag;
	public Utils utils;
	public DisplayImageOptions options;
	public String viewPagerTag;
	private Activity activity;
	public Intent intent;
	private Button btn_ultimas, btn_mais_lidas;
	public Noticia not;
	public TextView title_bar, txt_semResultados;
	private View onliveView = null;
	private View destaquesView = null;
	/**
	 * Kept index-aligned with destaques_: one entry per featured item, built as "#kind#" plus an
	 * id, or "vazio" when no kind matches. It is published through Utils.setId_destaques.
	 */
	public List<String> id_destaques = new ArrayList<String>();
	public List<String> id_aoMinuto = new ArrayList<String>();
	/**
	 * Index-aligned with id_destaques. It holds a Noticia for video items and null for every other
	 * kind, so the same index finds both the id and the video.
	 */
	public List<Noticia> videos = new ArrayList<Noticia>();
	private View aoMinutoView = null;
	/**
	 * Passed to each new NoticiasListAdapter. It is true for the latest tab and false for the
	 * most-read tab, and is switched in the delayed part of ultimasClick and maisLidasClick.
	 */
	private boolean ultimasSelected = true;
	/**
	 * Guards onLoadMore so that only one older-page request runs at a time. Each response path and
	 * offline path sets it back to false, except an empty search page, which leaves it set and so
	 * stops further search paging.
	 */
	boolean isDownloading = false;
	/**
	 * boolean que indica se é o primeiro elemento da lista
	 */
	boolean isPrimeiroInvisivel = true;
	/**
	 * boolean que indica se é a primeira execução ou a primeira com itens
	 */
	boolean isFirst = true;
	/**
	 * The first search response replaces the list through checkNoticias, and later ones are
	 * appended. A pull-to-refresh sets it back to true together with paginacao = 1.
	 */
	boolean isFirstPesquisa = true;
	/**
	 * Running position counter used by addNoticias_Publicacao to space the empty slot rows. It is
	 * reset whenever a slot is inserted and at the end of each call, so it never carries over
	 * between responses.
	 */
	public int count = 0;
	private List<Noticia> noticias;
	private List<Noticia> noticiasViewPager;
	protected CirclePageIndicator pageIndicator;
	/**
	 * Set when the home list request is sent and consumed by setNoticia_Adapter, which then sets
	 * the adapter only if the header views are already in place (flagHeader).
	 */
	boolean flagHome = false;
	boolean flagHeader =false;
	private List<String> noticiasIdGaleria;
	private List<Video> noticiasVideos;
	public boolean isTabletMode;
	public boolean isTabletFull;
	/**
	 * Tracks whether the list is scrolled past its first row. Tab taps use it to decide between
	 * acting at once and first smooth-scrolling to row 1.
	 */
	private boolean isBarraPosition = false;
	/**
	 * Becomes true after the first tab tap. From then on every list response selects row 1, so the
	 * tab bar row stays at the top.
	 */
	private boolean opcoesTopo_clicked = false;
	/**
	 * Deferred-tap flags: a tab tap made while the list is at the top starts a smooth scroll and
	 * sets one of these, and the next onScroll callback clears it and runs the matching click
	 * method.
	 */
	private boolean maisLidas_SmoothScroll = false;
	private boolean ultimas_SmoothScroll = false;
	private EndlessScrollListener listener;
	private NoticiasListAdapter noticia_Adapter;
	protected ListView listViewDestaques, listViewAoMinuto;
	protected ViewPager viewPagerDestaques;
	private List<Publicacao> publicacoes;
	public boolean isSondagem = false;
	private LinearLayout loadingPB;
	private String categoriaCor = "3E3E3E";
	private SwipeRefreshLayout swipeRefreshLayout;
	private DestaquesListAdapter listAdapter;
	private AoMinutoListAdapter listAdapter2;
	private DestaquesAdapter adapter;
	private StickyListHeadersListView stickyList;

	private OnliveAdapter onliveAdapter;
	private RecyclerView onliveList;
	private RelativeLayout onliveLayout;
	private View onliveListShadow;
	private ConstraintLayout onlive1ItemLayout;
	private ImageView onlive1ItemImage;
	private PlayerView onlive1ItemVideo;
	private SimpleExoPlayer onlive1ItemPlayer;
	private TextView onlive1ItemText;
	private TextView onlive1ItemTextEmissao;
	/**
	 * Selects the analytics screen reported by onResume: "home", "pesquisa" or "seccao". The empty
	 * initial value reports nothing.
	 */
	private String listFLAG = "";
	/**
	 * True during a pull-to-refresh, so that addHeaderTostickyList does not add header views that
	 * are already attached. setNotRefreshing clears it.
	 */
	private boolean isRefreshing = false;
	/**
	 * Id of the broadcast item appended to the live list, passed to OnliveAdapter. It stays "-1"
	 * until a broadcast response arrives.
	 */
	private String tvi24Id = "-1";

	/**
	 * One listener instance shared by every preview player. playVideo attaches it, and it is
	 * removed before a player is released, so a released player keeps no reference to this
	 * fragment.
	 */
	private PlaybackStateListener playbackStateListener = new ListNoticiasFragment.PlaybackStateListener();


	@Override
	public void onStart() {
		super.onStart();
		// Registration is tied to onStart/onStop, so onConsentReceivedEvent is delivered only
		// while the fragment is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Creates the endless-scroll listener, keeps it in the listener field and returns it. onScroll
	 * runs deferred tab taps and tracks isBarraPosition, and onLoadMore picks the older-page
	 * request for search, section or home mode from the Utils flags.
	 */
	private EndlessScrollListener getListener() {
		return this.listener = new EndlessScrollListener() {
			@Override
			public void onScroll(AbsListView listView, int
					firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {

				super.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
				// The flags are cleared before the click method runs, so the deferred tap happens
				// once even though onScroll fires many times during the smooth scroll.
				if (maisLidas_SmoothScroll) {
					maisLidas_SmoothScroll = false;
					maisLidasClick();
				}

				if (ultimas_SmoothScroll) {
					ultimas_SmoothScroll = false;
					ultimasClick();
				}
				// Whatever the earlier value, this leaves isBarraPosition equal to
				// firstVisibleItem != 0: at row 0 it becomes false, and elsewhere it becomes or
				// stays true.
				if (firstVisibleItem == 0 || !isBarraPosition) {
					isBarraPosition = firstVisibleItem != 0;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int
					scrollState) {
				super.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// A new page is requested only when none is in flight. The flag is cleared in the
				// request callbacks.
				if (!isDownloading) {
					isDownloading = true;

					if (Utils.isMenu()) {
						if (Utils.isPesquisa()) {
							if (getArguments() != null) {
								// Spaces are sent as %20. The page number goes up only when
								// online, so a failed offline attempt does not skip a page.
								String pesquisa = getArguments().getString("categoria").replace(" ", "%20");
								if (Utils.isOnline(activity)) paginacao++;
								get_Pesquisa_FromService(pesquisa);
								noticia_Adapter.notifyDataSetChanged();
							}
						} else {
							if (getArguments() != null) {
								// Sections are requested with accents removed and spaces encoded.
								// The older page is keyed on the date of the last loaded row (see
								// getURL_OlderPublicacao).
								String pesquisa = Utils.removerAcentos(getArguments().getString("categoria")).replace(" ", "%20");
								get_OldNoticias_FromService(pesquisa);
								noticia_Adapter.notifyDataSetChanged();
							}
						}
					} else {
						// A null category makes getURL_OlderPublicacao build the latest-news
						// older-page URL.
						get_OldNoticias_FromService(null);
						noticia_Adapter.notifyDataSetChanged();
					}
				}
			}
		};
	}

	/**
	 * Sets up image loading, device mode and the service, stores the argument flags in Utils, then
	 * starts the first load for the mode. This runs before onCreateView, so swipeRefreshLayout is
	 * still null here, which is why setHeader checks it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		this.isTabletFull = getResources().getBoolean(R.bool.tablet_full);
		// Tablet mode covers both tablet resource flags. In tablet mode the home list has two
		// header rows; on phones it has one.
		this.isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
		this.utils = new Utils();
		activity = getActivity();
		// The same placeholder drawable is used while loading, for an empty URI and on failure.
		// Memory and disk caching are off, and bitmaps are decoded as RGB_565.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(activity.getResources().getDrawable(R.drawable.placeholder_drawable)).showImageForEmptyUri(activity.getResources().getDrawable(R.drawable.placeholder_drawable)).showImageOnFail(activity.getResources().getDrawable(R.drawable.placeholder_drawable)).cacheInMemory(false).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		service = IOLService2Volley.getInstance(activity);
		noticias = new ArrayList<Noticia>();
		// Which list get_Noticias_FromService fetches: the latest tab (R.string.menu_tag_ultimas)
		// or most-read (R.string.menu_tag_maislidas). Only the latest tab supports older pages.
		tag = R.string.menu_tag_ultimas;
		paginacao = 1;

		if (getArguments() != null) {
			// "vazio" marks a missing category. The click handlers skip the categoria extra and
			// the refresh handler takes the home path when they see it.
			viewPagerTag = getArguments().getString("categoria", "vazio");
			Utils.setIsMenu(getArguments().getBoolean("menu"));
			Utils.setIsPesquisa(getArguments().getBoolean("pesquisa"));
		} else {
			Utils.setIsMenu(false);
			Utils.setIsPesquisa(false);
		}

		// Search mode requests page paginacao of the query, section mode requests the category's
		// list, and home mode starts the header request chain.
		if (Utils.isMenu()) {
			if (getArguments() != null) {
				if (getArguments().getBoolean("pesquisa")) {
					get_Pesquisa_FromService(getArguments().getString("categoria").replace(" ", "%20"));
					listFLAG = "pesquisa";
				} else {
					Utils.setCategoria_menu(getArguments().getString("categoria"));
					get_Noticias_FromService(Utils.removerAcentos(getArguments().getString("categoria")).replace(" ", "%20"));
					listFLAG = "seccao";
				}
			}
		} else {
			setHeader();
			listFLAG = "home";
		}

	}

	/**
	 * Stops every preview player: the adapter's players and the single-card player. It shows the
	 * cover image again, detaches the shared listener and releases the player, and sets the field
	 * to null so later calls and late token callbacks skip it. It runs on pause, on destroy and at
	 * the start of each broadcast response.
	 */
	private void clearExoPlayer() {
		if(onliveAdapter != null){
			onliveAdapter.clearExoPlayer();
		}

		if(onlive1ItemVideo!= null) {
			onlive1ItemVideo.setVisibility(View.GONE);
		}
		if(onlive1ItemImage != null) {
			onlive1ItemImage.setVisibility(View.VISIBLE);
		}
		if(onlive1ItemPlayer!= null) {
			if(playbackStateListener != null) {
				onlive1ItemPlayer.removeListener(playbackStateListener);
			}
			onlive1ItemPlayer.release();
			onlive1ItemPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		clearExoPlayer();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		clearExoPlayer();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Screen tracking follows listFLAG, which onCreate and the refresh handler set from the
		// current mode.
		if(listFLAG.equals("home")){
			TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.HOME);
			TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.HOME.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
		} else if(listFLAG.equals("pesquisa")){
			TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.PESQUISA);
			TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.PESQUISA.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
		} else if(listFLAG.equals("seccao")){
			TVI24App.get(activity).getAnalyticsManager().trackScreen(Utils.getCategoria_menu());
			TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Utils.getCategoria_menu(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
		}
		// The live strip is rebuilt only if it was built before. This creates a new preview player
		// after onPause released the old one. On phones the live views sit inside destaquesView,
		// so no separate onliveView is passed.
		if (onliveLayout != null) {
			if (!isTabletMode) {
				setOnliveViewPager(null, destaquesView);
			} else {
				setOnliveViewPager(onliveView, destaquesView);
			}
		}
	}

	/**
	 * Inflates the sticky list layout, wires the tab buttons, title, row taps and pull-to-refresh,
	 * and returns the root. News data arrives later from the requests started in onCreate.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		viewSticky = inflater.inflate(R.layout.stickylist, container, false);
		loadingPB = viewSticky.findViewById(R.id.progressBar);
		opcoes_topo = viewSticky.findViewById(R.id.opcoes_topo_tricky);
		btn_ultimas = opcoes_topo.findViewById(R.id.btn_ultimas);
		btn_mais_lidas = opcoes_topo.findViewById(R.id.btn_mais_lidas);
		btn_ultimas.setTypeface(Utils.getFontRegular(activity));
		btn_mais_lidas.setTypeface(Utils.getFontRegular(activity));
		title_bar = viewSticky.findViewById(R.id.section_title);
		txt_semResultados = viewSticky.findViewById(R.id.txt_semResultados);
		// The title shows the category argument. For a non-search category the logo gradient is
		// made visible.
		if(getArguments()!=null)
		{
			title_bar.setText(getArguments().getString("categoria"));
			title_bar.setTypeface(Utils.getFontRegular(getActivity()));
			if (!getArguments().getBoolean("pesquisa"))
			{
				if (getArguments().getString("categoria") != null) {
					ImageView imageViewlogo = viewSticky.findViewById(R.id.imageViewlogo);
					ImageView imageViewlogoGrad = viewSticky.findViewById(R.id.imageViewlogoGrad);
					imageViewlogoGrad.setVisibility(View.VISIBLE);

				}
			}
		}

		stickyList = viewSticky.findViewById(R.id.list_sticky);
		// getListener both installs the listener and keeps it in the listener field.
		stickyList.setOnScrollListener(getListener());

		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the list position to an index in noticias. Section and search lists have no
				// header rows, so the position is used as is. The home list has one header row on
				// phones (destaquesView) and two on tablets (onliveView and aoMinutoView).
				// Example: on a tablet, tapping position 5 gives noticias index 3. Out-of-range
				// positions leave notItem null, and the tap is ignored.
				Noticia notItem = null;
				if (Utils.isMenu()) {
					if (!noticias.isEmpty() && position >= 0 && position < noticias.size()) {
						notItem = noticias.get(position);
					}
				} else {
					if (isTabletMode) {
						if (!noticias.isEmpty() && position - 2 >= 0 && position - 2 < noticias.size()) {
							notItem = noticias.get(position - 2);
						}
					} else {
						if (!noticias.isEmpty() && position - 1 >= 0 && position - 1 < noticias.size()) {
							notItem = noticias.get(position - 1);
						}
					}
				}
				// Rows built as Noticia(null, null) have no publication and are ignored here. The
				// publication type chooses between the article pager, the gallery pager and the
				// video player.
				if (notItem != null && notItem.getPublicacao() != null) {
					if (notItem.getPublicacao().getTipo() == Publicacao.Tipo.ARTIGO) {
						Intent intent = new Intent(activity, NoticiasInfiniteViewPagerActivity.class);
						// The same header offset is applied again, so that position now matches
						// the loop index i below.
						if (!Utils.isMenu()) {
							if (isTabletMode) {
								position = position - 2;
							} else {
								position = position - 1;
							}
						}
						// Only rows with an article are passed, and LIST_POSITION is the tapped
						// row's index within that filtered list. Example: noticias [slot, A, B,
						// slot, C] with C tapped at index 4 gives the list [A, B, C] and
						// LIST_POSITION 2. Each article goes in as ARTIGO_i, and FIRST_MAX carries
						// the count.
						noticiasViewPager = new ArrayList<>();
						for (int i = 0; i < noticias.size(); i++) {
							if (noticias.get(i) != null && noticias.get(i).getPublicacao() != null && noticias.get(i).getPublicacao().getArtigo() != null) {
								noticiasViewPager.add(noticias.get(i));
								if (position == i) {
									intent.putExtra("LIST_POSITION", noticiasViewPager.size() - 1);
								}
							}
						}
						for (int i = 0; i < noticiasViewPager.size(); i++) {
							intent.putExtra("ARTIGO_" + i, noticiasViewPager.get(i));
						}
						intent.putExtra("from", getResources().getString(R.string.menu_tag_ultimas));
						if (viewPagerTag != null && !viewPagerTag.equals("vazio")) {
							intent.putExtra("categoria", viewPagerTag);
						}
						intent.putExtra("FIRST_MAX", noticiasViewPager.size());
						intent.putExtra("FROM", getResources().getString(tag));
						// Interstitial flow used by every tap handler. The counter goes up on each
						// tap. If an interstitial is due and loaded, the screen opens only when
						// the ad closes, and the counter is reset and a new ad requested. If it is
						// due but not loaded, a new ad is requested once the previous load has
						// completed and the screen opens at once. Otherwise the screen opens at
						// once.
						try {
							Publicity.incrementCounterInterstitials();
							if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
								InterstitialAd intertitialAd = Publicity.getInterstitial();
								if (intertitialAd != null) {
									if (intertitialAd.isLoaded()) {
										intertitialAd.setAdListener(new AdListener() {
											@Override
											public void onAdClosed() {
												super.onAdClosed();
												// The ad can close after the fragment has left its
												// activity, and Fragment.startActivity throws when
												// the fragment is not attached, so nothing is opened
												// then.
												if (!isAdded()) return;
												startActivity(intent);
											}

											@Override
											public void onAdOpened() {
												if (getContext() != null) {
													// Tells the analytics manager to ignore its next
													// event while the ad is showing.
													TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
												}
											}

										});
										intertitialAd.show();
										Publicity.resetCounterInterstitials();
										Publicity.getIntertitalAds(getContext(), "hp", "hp");
									} else {
										if (Publicity.getInterstititialCompleted()) {
											Publicity.getIntertitalAds(getContext(), "hp", "hp");
										}
										startActivity(intent);
									}
								} else {
									startActivity(intent);
								}
							} else {
								startActivity(intent);
							}
						} catch (Exception e) {
						}

					} else if (notItem.getPublicacao().getTipo() == Publicacao.Tipo.GALERIA) {
						// Galleries use the same filtering and offset as articles, but pass
						// parallel ID_i (gallery id) and NOTICIA_i extras, and LIST_POSITION
						// indexes the gallery-only list.
						Intent intent = new Intent(activity, PhotoGalleryActivityViewPagerActivity.class);
						if (!Utils.isMenu()) {
							if (isTabletMode) {
								position = position - 2;
							} else {
								position = position - 1;
							}
						}
						noticiasViewPager = new ArrayList<>();
						noticiasIdGaleria = new ArrayList<>();
						for (int i = 0; i < noticias.size(); i++) {
							if (noticias.get(i) != null && noticias.get(i).getPublicacao() != null && noticias.get(i).getPublicacao().getGaleria() != null) {
								noticiasViewPager.add(noticias.get(i));
								noticiasIdGaleria.add(noticias.get(i).getPublicacao().getGaleria().getId());
								if (position == i) {
									intent.putExtra("LIST_POSITION", noticiasIdGaleria.size() - 1);
								}
							}
						}
						for (int i = 0; i < noticiasIdGaleria.size(); i++) {
							intent.putExtra("ID_" + i, noticiasIdGaleria.get(i));
							intent.putExtra("NOTICIA_" + i, noticiasViewPager.get(i));
						}
						if (viewPagerTag != null && !viewPagerTag.equals("vazio")) {
							intent.putExtra("categoria", viewPagerTag);
						}
						intent.putExtra("FIRST_MAX", noticiasIdGaleria.size());
						intent.putExtra("FROM", getResources().getString(tag));
						Publicity.incrementCounterInterstitials();
						if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
							InterstitialAd intertitialAd = Publicity.getInterstitial();
							if (intertitialAd != null) {
								if (intertitialAd.isLoaded()) {
									intertitialAd.setAdListener(new AdListener() {
										@Override
										public void onAdClosed() {
											super.onAdClosed();
											if (!isAdded()) return;
											startActivity(intent);
										}

										@Override
										public void onAdOpened() {
											if (getContext() != null) {
												TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
											}
										}

									});
									intertitialAd.show();
									Publicity.resetCounterInterstitials();
									Publicity.getIntertitalAds(getContext(), "hp", "hp");
								} else {
									if (Publicity.getInterstititialCompleted()) {
										Publicity.getIntertitalAds(getContext(), "hp", "hp");
									}
									startActivity(intent);
								}
							} else {
								startActivity(intent);
							}
						} else {
							startActivity(intent);
						}


					} else if (notItem.getPublicacao().getTipo() == Publicacao.Tipo.VIDEO) {
						// A video opens on its own: only the tapped row is passed, and
						// TOTALNOTICIAS is 1.
						Intent intent = new Intent(activity, PlayerActivity.class);
						try {
							intent.putExtra("IDNOTICIA", notItem);
							intent.putExtra("TOTALNOTICIAS", 1);
							intent.putExtra("VIDEOATOCAR", notItem.getPublicacao().getVideo());
							Publicity.incrementCounterInterstitials();
							if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
								InterstitialAd intertitialAd = Publicity.getInterstitial();
								if (intertitialAd != null) {
									if (intertitialAd.isLoaded()) {
										intertitialAd.setAdListener(new AdListener() {
											@Override
											public void onAdClosed() {
												super.onAdClosed();
												if (!isAdded()) return;
												startActivity(intent);
											}

											@Override
											public void onAdOpened() {
												if (getContext() != null) {
													TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
												}
											}

										});
										intertitialAd.show();
										Publicity.resetCounterInterstitials();
										Publicity.getIntertitalAds(getContext(), "hp", "hp");
									} else {
										if (Publicity.getInterstititialCompleted()) {
											Publicity.getIntertitalAds(getContext(), "hp", "hp");
										}
										startActivity(intent);
									}
								} else {
									startActivity(intent);
								}
							} else {
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		// Header taps do nothing, and long taps are not consumed.
		this.stickyList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			@Override public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
			}

			public boolean onHeaderLongClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
				return false;
			}
		});

		this.swipeRefreshLayout = viewSticky.findViewById(R.id.swipe_refresh);

		// Reloads using the current arguments. Search starts again from page 1 with
		// isFirstPesquisa set, so the result replaces the list, and a section fetches its list
		// again. Both return before the home path. Without a category the header chain runs again,
		// and isRefreshing keeps it from adding the header views a second time.
		this.swipeRefreshLayout.setOnRefreshListener(() -> {
			isRefreshing = true;
			Bundle arguments = getArguments();
			if (arguments != null) {
				viewPagerTag = arguments.getString("categoria", "vazio");
				Utils.setIsMenu(arguments.getBoolean("menu"));
				Utils.setIsPesquisa(arguments.getBoolean("pesquisa"));
				if (!viewPagerTag.equals("vazio")) {
					if (arguments.getBoolean("pesquisa")) {
						isFirstPesquisa = true;
						paginacao = 1;
						get_Pesquisa_FromService(arguments.getString("categoria").replace(" ", "%20"));
						listFLAG = "pesquisa";
						return;
					} else {
						Utils.setCategoria_menu(arguments.getString("categoria"));
						get_Noticias_FromService(Utils.removerAcentos(arguments.getString("categoria")).replace(" ", "%20"));
						listFLAG = "seccao";
						return;
					}
				}
			}
			setHeader();
			listFLAG = "home";
		});

		return viewSticky;

	}

	/**
	 * Resolves a color resource through ContextCompat on API 23 and above, and through the older
	 * Resources getter below that. It returns 0 when there is no activity.
	 */
	public int getColor(final int id) {
		if (activity != null && activity.getResources() != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return ContextCompat.getColor(activity, id);
			} else
				return activity.getResources().getColor(id);
		}
		return 0;
	}

	/**
	 * 1-based page number for search results. It is reset to 1 by onCreate and by refresh, and
	 * increased by onLoadMore only while online.
	 */
	private int paginacao = 1;

	/**
	 * Builds the search query: text matched against title, text and keywords, the three
	 * publication kinds, newest first, up to now, 14 results per request, with the page taken from
	 * paginacao. Callers must have encoded spaces as %20 already.
	 */
	private URLService getURL_Pesquisa(String query) {
		URLService urlService = new URLService("Publicacao");
		urlService.ctag("tvi24");
		urlService.ctag("maisfutebol");
		urlService.campoLIKE("titulo|texto|palavrasChave", query);
		urlService.ctag("NE::semsite");
		urlService.ctag("NE::semlista");
		urlService.coperador("OR");
		urlService.local("Artigo");
		urlService.local("Multimedia");
		urlService.local("Galeria");
		urlService.campo("capa", false);
		urlService.ordenar(false);
		urlService.dataLE("agora");
		urlService.quantidade(14);
		urlService.pagina(paginacao);

		return urlService;
	}

	/**
	 * A null category gives the latest-news URL, and any other value gives that section's URL.
	 */
	private URLService getURL_UltimasPublicacao(String categoria) {
		URLService urlService = new URLService();
		if (categoria != null) {
			urlService.setURLSeccoes(categoria);
		} else {
			urlService.setURLUltimas();
		}
		return urlService;
	}

	private URLService getURL_Populares() {
		URLService urlService = new URLService();
		urlService.setURLPopulares();

		return urlService;
	}

	private URLService getURLOnlive() {
		URLService urlService = new URLService();
		urlService.setOnliveURL();

		return urlService;
	}

	private URLService getURL_MaisLidasPublicacao() {
		URLService urlService = new URLService("Artigo");
		urlService.ordenarPorVisitas();
		urlService.ctag("tvi24");
		urlService.ctag("NE::semsite");
		urlService.ctag("NE::programaintegra");
		urlService.ctag("NE::semlista");
		urlService.dataGE("-18h");
		urlService.ctag("NE::excluir");
		urlService.tag("NE::%C3%9Altima%20Hora");
		urlService.coperador("OR");
		urlService.operador("OR");
		urlService.quantidade(20);
		urlService.dataLE("agora");
		return urlService;
	}

	/**
	 * Builds the URL for the page before the oldest loaded row. The category argument chooses
	 * between the section and the latest-news variants, the same way as getURL_UltimasPublicacao.
	 */
	private URLService getURL_OlderPublicacao(final String categoria) {
		URLService urlService = new URLService();
		if (categoria != null) {
			// Older pages are keyed on the date of the last row, in milliseconds (the URL wraps it in
			// Date(...) itself). When the list is empty or the
			// last row has no publication (a placeholder slot), null is passed instead.
			if ((noticias != null && noticias.size() > 0 && (noticias.get(noticias.size() - 1) != null && noticias.get(noticias.size() - 1).getPublicacao() != null))) {
				urlService.setURLSeccoesOld(categoria, String.valueOf(noticias.get(noticias.size() - 1).getPublicacao().getLongDate()));
			} else {
				urlService.setURLSeccoesOld(categoria, null);
			}
		} else {
			if ((noticias != null && noticias.size() > 0 && (noticias.get(noticias.size() - 1) != null && noticias.get(noticias.size() - 1).getPublicacao() != null))) {
				urlService.setURLUltimasOld(String.valueOf(noticias.get(noticias.size() - 1).getPublicacao().getLongDate()));
			} else {
				urlService.setURLUltimasOld(null);
			}}
		return urlService;
	}

	/**
	 * Requests every featured item carrying both ctags, ordered by posicao. The extra date-range
	 * and active filters are carried inside the dataLE value.
	 */
	public URLService getURL_destaques() {
		URLService urlService = new URLService("Destaque");
		urlService.ctag("tvi24");
		urlService.ctag("manchete");
		urlService.quantidadeTodos();
		urlService.ordenar("posicao");
		urlService.dataLE("agora::nullable&dataFim=GE::agora::nullable&ativo=true");
		return urlService;
	}

	/**
	 * Requests the timeline featured items ordered by posicao. The extra query parameters are
	 * carried inside the ordenar value.
	 */
	public URLService getURL_AoMinuto() {
		URLService urlService = new URLService("Destaque");
		urlService.ctag("tvi24");
		urlService.ctag("homeaominuto");
		urlService.ordenar("posicao&ativo=true&_atualizar=timeline");
		return urlService;
	}

	/**
	 * Starts the home header chain only when online. Offline it stops the refresh spinner, except
	 * during onCreate, where swipeRefreshLayout does not exist yet.
	 */
	protected void setHeader() {
		if (Utils.isOnline(activity)) {
			requestOnlive();
		} else if (swipeRefreshLayout != null) {
			setNotRefreshing();
		}
	}

	/**
	 * First step of the home chain. It fetches the broadcast item, then the live list, appends the
	 * broadcast to the end of that list, caches the result as JSON under "cachedOnlive" and
	 * continues with resquestDestaques. The chain goes on even when the broadcast response is
	 * null.
	 */
	public void requestOnlive() {
		URLService urlService = new URLService();
		urlService.setURL("https://front-api.news.example/api/v1/live/broadcast?canal=TVI24");
		IOLService2Volley.getInstance(getContext()).addRequest(urlService, new CanalEmissaoListener() {
			@Override
			public void getItem(EmissaoTVI24 emissaoTVI24) {
				// The live strip is rebuilt from the new data later in the chain, so the old
				// preview player is released first.
				clearExoPlayer();
				Onlive tvi24Onlive = null;
				if (emissaoTVI24 != null) {
					Onlive onlive = new Onlive();
					onlive.setId(emissaoTVI24.getId());
					onlive.setImageId(emissaoTVI24.getCover());
					onlive.setTitle(emissaoTVI24.getTitle());
					onlive.setUrlVideo(emissaoTVI24.getVideoUrl());
					onlive.setUrlPopin(emissaoTVI24.getVideoUrlSmall());
					// A broadcast item is marked as not an emission, which gives the single card
					// the preto_app_bar_live background instead of onlive_vermelho.
					onlive.setEmissaoOnlive(false);
					tvi24Onlive = onlive;
				}
				Onlive finalTvi24Onlive = tvi24Onlive;
				service.addRequest(getURLOnlive(), new OnliveListListener() {

					@Override
					public void getList(List<Onlive> onlive_) {
						// A null list becomes empty, so the strip can still show just the
						// broadcast item. tvi24Id records which entry is the broadcast for
						// OnliveAdapter.
						List<Onlive> listOnlive = onlive_ != null ? onlive_ : new ArrayList<>();
						if (finalTvi24Onlive != null) {
							listOnlive.add(finalTvi24Onlive);
							tvi24Id = finalTvi24Onlive.getId();
						}
						ListNoticiasFragment.this.onlive_.clear();
						ListNoticiasFragment.this.onlive_.addAll(listOnlive);
						if (getContext() != null) {
							SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(getContext());
							if (mySharedPreferences != null) {
								SharedPreferences.Editor mySharedPreferencesEditor = mySharedPreferences.edit();
								// The TypeToken subclass gives Gson the generic type List<Onlive>,
								// which a plain List.class cannot express. commit() writes
								// synchronously.
								mySharedPreferencesEditor.putString("cachedOnlive", new Gson().toJson(listOnlive, new OnliveListTypeToken(ListNoticiasFragment.this).getType()));
								mySharedPreferencesEditor.commit();
							}
						}
						resquestDestaques();
					}
				});
			}
		});
	}


	/**
	 * Second step of the chain: stores the featured items and builds the parallel id and video
	 * lists (see id_destaques), then always continues with requestAoMinuto, even when the response
	 * is null or empty.
	 */
	public void resquestDestaques() {
		service.addRequest(getURL_destaques(), new DestaquesListener() {
			@Override
			public void getDestaques(List<Pagina.Destaque> destaques) {
				if (destaques != null && !destaques.isEmpty()) {
					destaques_.clear();
					destaques_.addAll(destaques);
					id_destaques.clear();
					videos.clear();
					for (int i = 0; i < destaques.size(); i++) {
						Pagina.Destaque destaque = destaques.get(i);
						// Each item records its index in server order before the lists below are
						// built.
						destaque.setListPosition(i);
						// The checks run in this order, so an item with a timeline is classed as a
						// dossier even if it also holds an article. Example: a timeline with id 7
						// and title "X" gives "#dossier#7-X".
						if (destaque.containsTimeLine()) {
							id_destaques.add("#dossier#" + destaque.getTimeLine().getId() + "-" + destaque.getTimeLine().getTitulo());
							videos.add(null);
						} else if (destaque.containsArtigo()) {
							id_destaques.add("#artigo#" + destaque.getArtigo().getId());
							videos.add(null);
						} else if (destaque.containsGaleria()) {
							id_destaques.add("#galeria#" + destaque.getGaleria().getId());
							videos.add(null);
						} else if (destaque.containsVideo()) {
							id_destaques.add("#video#" + destaque.getVideo().getId());
							// Only video items get a Noticia, built with the category parsed from
							// the video's first keyword. Every other branch adds null, which keeps
							// videos the same length as id_destaques.
							Publicacao item = new Publicacao(destaque.getVideo());
							Categoria categoria = Categoria.parse(destaque.getVideo().getPrimeiraPalavraChave());
							videos.add(new Noticia(item, categoria));
						} else if (destaque.isLive()) {
							id_destaques.add("#livehp#");
							videos.add(null);
						} else if(destaque.isWebLink()){
							id_destaques.add("#weblink#" + destaque.getCaminho());
							videos.add(null);
						} else {
							id_destaques.add("vazio");
							videos.add(null);
						}
					}
					Utils.setId_destaques(id_destaques);
					Utils.setVideos(videos);
					// The adapters exist only after setViewPagers has run once, so on the first
					// pass there is nothing to notify.
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				requestAoMinuto();
			}


		});

	}

	/**
	 * Third step: keeps only the timeline items and publishes their ids. Then, whatever the
	 * response, it adds the header views and requests the latest news list, which ends the chain.
	 */
	public void requestAoMinuto() {
		service.addRequest(getURL_AoMinuto(), new AoMinutoListener() {

			@Override
			public void getAoMinuto(List<Pagina.Destaque> destaques) {
				if (destaques != null && !destaques.isEmpty()) {
					destaques_aoMinuto.clear();
					id_aoMinuto.clear();
					for (int i = 0; i < destaques.size(); i++) {
						if (destaques.get(i).containsTimeLine()) {
							destaques_aoMinuto.add(destaques.get(i));
							id_aoMinuto.add(destaques.get(i).getTimeLine().getId());
						}
					}
					Utils.setId_aoMinuto(id_aoMinuto);
				}
				addHeaderTostickyList();
				get_Noticias_FromService(null);
			}
		});
	}

	/**
	 * Adds the home header views and then starts the poll request, whose callback builds the
	 * featured, timeline and live views. Phones get one header, destaquesView. Tablets get
	 * onliveView and aoMinutoView as headers, with destaquesView placed in the
	 * sticky_rlayout_destaques container instead. During a refresh the views are reused and not
	 * added again.
	 */
	public void addHeaderTostickyList() {

		// Inflation needs the fragment's context, so a detached fragment stops here.
		if (!isAdded()) {
			return;
		}
		if (destaquesView == null) {
			destaquesView = LayoutInflater.from(getContext()).inflate(R.layout.destaques, null);
		}
		if (!isTabletMode) {
			if (!isRefreshing) {
				this.stickyList.addHeaderView(destaquesView);
			}
			getSondagem(destaquesView, destaquesView, null, destaquesView, destaques_, destaques_aoMinuto);
			flagHeader = true;

		} else {
			if (onliveView == null) {
				onliveView = LayoutInflater.from(getContext()).inflate(R.layout.onliveview, null);
			}
			if (!isRefreshing && onliveView != null) {
				try {
					this.stickyList.addHeaderView(onliveView);
				} catch (Exception e) {
					// If adding the header throws, a fresh ListNoticiasFragment replaces this one
					// in R.id.main_fragment.
					getFragmentManager().beginTransaction().replace(R.id.main_fragment, new ListNoticiasFragment()).commit();
				}
			}


			if (!isRefreshing) {
				RelativeLayout v = viewSticky.findViewById(R.id.sticky_rlayout_destaques);
				if (v != null && destaquesView != null) {
					// A view can have only one parent and addView throws otherwise, so
					// destaquesView is detached from any earlier container first.
					if (destaquesView.getParent() != null) {
						((ViewGroup) destaquesView.getParent()).removeView(destaquesView);
					}
					v.addView(destaquesView);
				}
			}


			if (aoMinutoView == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				aoMinutoView = inflater.inflate(R.layout.aominutoview, null);
			}

			if (!isRefreshing) {
				try {
					this.stickyList.addHeaderView(aoMinutoView);
				} catch(Exception e){
					getFragmentManager().beginTransaction().replace(R.id.main_fragment, new ListNoticiasFragment()).commit();
				}
			}


			// On tablets the poll views are looked up in the whole sticky layout, while
			// destaquesView is still passed for the featured pager.
			getSondagem(viewSticky, onliveView, aoMinutoView, destaquesView, destaques_, destaques_aoMinuto);
			flagHeader = true;
		}
	}

	/**
	 * Override este método para customizar os viewPagers. Esta está
	 * preparada para o layout XML destaques.xml
	 */
	protected void setViewPagers(View onliveView, View aoMinutoView, View sondView, List<Pagina.Destaque> d, List<Pagina.Destaque> dAominuto) {
		// Builds the featured block. Tablets get a ViewPager with a page indicator, and phones get
		// a list with extra Destaque(true) entries. The timeline list and the live strip follow.
		// Adapters are created on the first call and only notified on later ones.
		if (d != null) {
			if (this.isTabletMode) {
				this.viewPagerDestaques = sondView.findViewById(R.id.destaques_viewpager);
				if(viewPagerDestaques == null){
					return;
				}
				// Keeps the enclosing list from taking horizontal drags. Returning false lets the
				// pager handle the touch itself.
				viewPagerDestaques.setOnTouchListener((v, event) -> {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				});
				this.viewPagerDestaques.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
					@Override
					public void onPageScrollStateChanged(int state){
						// Pull-to-refresh is turned off while the pager is dragged or settling, so
						// a swipe between pages cannot start a refresh.
						if(state == ViewPager.SCROLL_STATE_IDLE){
							swipeRefreshLayout.setEnabled(true);
						} else{
							swipeRefreshLayout.setEnabled(false);
						}
					}
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					@Override
					public void onPageSelected(int position) {
					}
				});
				this.pageIndicator = sondView.findViewById(R.id.destaques_indicator);
				this.pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The selected page index is stored in Utils. It is reset to 0 whenever
						// the pager is set up.
						Utils.setDestaques_position(position);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
				Utils.setDestaques_position(0);
				this.pageIndicator.setStrokeWidth(3.0f);
				if (this.isTabletMode) {
					this.pageIndicator.setStrokeColor(activity.getResources().getColor(R.color.tl_background));
				}else {
					this.pageIndicator.setStrokeColor(activity.getResources().getColor(R.color.branco));
				}
				this.pageIndicator.setFillColor(activity.getResources().getColor(R.color.preto));
				this.pageIndicator.setPageColor(activity.getResources().getColor(R.color.cinza));
				// The adapter is built once from d, and on later calls it is only notified.
				if(this.adapter == null){
					this.adapter = new DestaquesAdapter(activity, imageLoader, d, this.isTabletMode, this.isTabletFull, this.isSondagem);
					this.viewPagerDestaques.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				this.pageIndicator.setViewPager(viewPagerDestaques);

			} else {
				//smartphones
				this.listViewDestaques = sondView.findViewById(R.id.destaques_list);
				// Before an item, an extra Destaque(true) entry is inserted when the count of
				// items already copied is 1 or a non-zero multiple of 8. Example: 10 items give
				// D0, extra, D1..D7, extra, D8, D9, which is 12 entries.
				List<Pagina.Destaque> destaquesNew = new ArrayList<>();
				int count = 0;
				for (int i = 0; i < d.size(); i++) {
					if(count != 0 && (count == 1 || count % 8 == 0)) {
						destaquesNew.add(new Pagina.Destaque(true));
					}
					destaquesNew.add(d.get(i));
					count++;
				}

				// The list adapter is built once. Every call then passes the rebuilt list through
				// addAllDestaques.
				if(this.listAdapter == null){
					this.listAdapter = new DestaquesListAdapter(activity, imageLoader, destaquesNew, this.isTabletMode, this.isTabletFull, this.isSondagem);
					this.listViewDestaques.setAdapter(this.listAdapter);
				}
				listAdapter.addAllDestaques(destaquesNew);
				listAdapter.notifyDataSetChanged();
			}
		} else {
			RelativeLayout sondagem_layout;
			if(this.isTabletMode){
				sondagem_layout = sondView.findViewById(R.id.rl_tablet_destaques);
			}else {
				sondagem_layout = sondView.findViewById(R.id.rl_smartphone_destaques);
			}
			// Without featured data the whole featured container is hidden. Its id depends on the
			// device mode.
			sondagem_layout.setVisibility(View.GONE);
		}

		LinearLayout linearLayoutAoMinuto;
		if (this.isTabletMode) {
			linearLayoutAoMinuto = aoMinutoView.findViewById(R.id.ll_tablet_aoMinuto);
		} else {
			linearLayoutAoMinuto = sondView.findViewById(R.id.ll_smartphone_aoMinuto);
		}

		// The timeline block is shown only when destaques_aoMinuto has items. On tablets its views
		// live in aoMinutoView, and on phones inside destaquesView.
		if (dAominuto != null && !destaques_aoMinuto.isEmpty()) {
			if (this.isTabletMode) {
				this.listViewAoMinuto = aoMinutoView.findViewById(R.id.aominuto_list);
			} else {
				this.listViewAoMinuto = sondView.findViewById(R.id.aominuto_list);
			}
			if(this.listAdapter2 == null){
				this.listAdapter2 = new AoMinutoListAdapter(activity, imageLoader, dAominuto);
				this.listViewAoMinuto.setAdapter(this.listAdapter2);
			}
			this.listAdapter2.notifyDataSetChanged();
		} else {
			linearLayoutAoMinuto.setVisibility(View.GONE);
		}
		// The live strip is built last, from the same views.
		setOnliveViewPager(onliveView, sondView);
	}

	/**
	 * After consent arrives, rebuilds the featured views if they exist and replaces the news
	 * adapter with a new one. setNoticia_Adapter always assigns noticia_Adapter, so the final
	 * notify has an adapter.
	 */
	@Subscribe
	public void onConsentReceivedEvent(ConsentReceivedEvent event) {
		if (destaquesView != null) {
			setViewPagers(onliveView, aoMinutoView, destaquesView, destaques_, destaques_aoMinuto);
		}
		setNoticia_Adapter();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		noticia_Adapter.notifyDataSetChanged();
	}

	/**
	 * Binds the live strip views, from onliveView on tablets and from sondView on phones, and
	 * shows the strip according to the size of onlive_. The strip is hidden when there is no live
	 * data or the layout is missing from the given view.
	 */
	protected void setOnliveViewPager(View onliveView, View sondView) {
		if (isTabletMode) {
			onliveLayout = onliveView.findViewById(R.id.onliveLayout);
			onliveList = onliveView.findViewById(R.id.onliveList);
			onliveListShadow = onliveView.findViewById(R.id.onliveListShadow);
			onlive1ItemLayout = onliveView.findViewById(R.id.onlive1ItemLayout);
			onlive1ItemImage = onliveView.findViewById(R.id.onlive1ItemImage);
			onlive1ItemVideo = onliveView.findViewById(R.id.onlive1ItemVideo);
			onlive1ItemText = onliveView.findViewById(R.id.onlive1ItemText);
			onlive1ItemTextEmissao = onliveView.findViewById(R.id.onlive1ItemTextEmissao);
		} else {
			onliveLayout = sondView.findViewById(R.id.onliveLayout);
			onliveList = sondView.findViewById(R.id.onliveList);
			onliveListShadow = sondView.findViewById(R.id.onliveListShadow);
			onlive1ItemLayout = sondView.findViewById(R.id.onlive1ItemLayout);
			onlive1ItemImage = sondView.findViewById(R.id.onlive1ItemImage);
			onlive1ItemVideo = sondView.findViewById(R.id.onlive1ItemVideo);
			onlive1ItemText = sondView.findViewById(R.id.onlive1ItemText);
			onlive1ItemTextEmissao = sondView.findViewById(R.id.onlive1ItemTextEmissao);
		}
		if ((onlive_ == null) || onlive_.isEmpty() || (onliveLayout == null)) {
			if (this.onliveLayout != null) {
				onliveLayout.setVisibility(View.GONE);
			}
			return;
		}

		onliveLayout.setVisibility(View.VISIBLE);
		// Single-item card: tapping it stops the preview and opens OnliveActivity with the item,
		// through the same interstitial flow as the list taps.
		if (onlive_.size() == 1) {
			onliveList.setVisibility(View.GONE);
			onliveListShadow.setVisibility(View.GONE);
			onlive1ItemLayout.setVisibility(View.VISIBLE);
			onlive1ItemTextEmissao.setVisibility(View.VISIBLE);
			final Onlive onlive = onlive_.get(0);

			if (onlive == null) {
				onliveLayout.setVisibility(View.GONE);
				return;
			}

			onlive1ItemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onlive1ItemPlayer != null && onlive1ItemPlayer.isPlaying()) {
						onlive1ItemPlayer.stop(false);
					}
					Intent intent = new Intent(activity, OnliveActivity.class);
					try {
						intent.putExtra("ONLIVE", onlive);
						Publicity.incrementCounterInterstitials();
						if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
							InterstitialAd intertitialAd = Publicity.getInterstitial();
							if (intertitialAd != null) {
								if (intertitialAd.isLoaded()) {
									intertitialAd.setAdListener(new AdListener() {
										@Override
										public void onAdClosed() {
											super.onAdClosed();
											if (!isAdded()) return;
											startActivity(intent);
										}

										@Override
										public void onAdOpened() {
											if (getContext() != null) {
												TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
											}
										}

									});
									intertitialAd.show();
									Publicity.resetCounterInterstitials();
									Publicity.getIntertitalAds(getContext(), "hp", "hp");
								} else {
									if (Publicity.getInterstititialCompleted()) {
										Publicity.getIntertitalAds(getContext(), "hp", "hp");
									}
									startActivity(intent);
								}
							} else {
								startActivity(intent);
							}
						} else {
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			onlive1ItemText.setTypeface(Utils.getFontGoodHeadlinePro(activity));
			onlive1ItemText.setText(onlive.getTitle());
			if (activity != null) {
				// The cover is loaded at size 400 by appending "/400" to the image id.
				String url = onlive.getImageId() + "/400";
				Picasso.get().load(url).placeholder(activity.getResources().getDrawable(R.drawable.placeholder_direto)).into(onlive1ItemImage);

				if(onlive1ItemVideo != null) {
					// The preview plays only on Wi‑Fi. Any earlier player is detached and released
					// first, so only one player exists, and the new one is muted and shown without
					// controls.
					if (ListNoticiasFragment.this.hasWifiConnection(getContext())) {
						onlive1ItemVideo.setVisibility(View.VISIBLE);
						if (onlive1ItemPlayer != null) {
							onlive1ItemPlayer.removeListener(playbackStateListener);
							onlive1ItemPlayer.release();
						}
						onlive1ItemPlayer = new SimpleExoPlayer.Builder(activity).build();
						onlive1ItemPlayer.setVolume(0f);
						onlive1ItemVideo.setPlayer(onlive1ItemPlayer);
						onlive1ItemVideo.hideController();
						this.loadVideo(onlive.getUrlPopin());
					}
				}
			}
			// A live emission gets the onlive_vermelho background, and other items get
			// preto_app_bar_live.
			if (onlive.isEmissaoOnlive()) {
				onlive1ItemLayout.setBackgroundColor(getColor(R.color.onlive_vermelho));
			} else {
				onlive1ItemLayout.setBackgroundColor(getColor(R.color.preto_app_bar_live));
			}
		} else {
			onliveList.setVisibility(View.VISIBLE);
			onliveListShadow.setVisibility(View.VISIBLE);
			onlive1ItemLayout.setVisibility(View.GONE);
			onlive1ItemTextEmissao.setVisibility(View.GONE);
			Context context = getContext();
			if (context != null) {
				// A new adapter is built on each call, with tvi24Id marking the broadcast entry.
				onliveAdapter = new OnliveAdapter(this.getContext(), activity, onlive_, this.tvi24Id,null);
				LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
				onliveList.setLayoutManager(layoutManager);
				onliveList.setAdapter(onliveAdapter);
				onliveList.clearOnScrollListeners();
				onliveList.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);
						// canScrollHorizontally(1) checks for more content to the right, so the
						// shadow is hidden once the list reaches its end.
						if (!recyclerView.canScrollHorizontally(1)) {
							onliveListShadow.setVisibility(View.GONE);
						} else {
							onliveListShadow.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	/**
	 * Plays the preview with the cached token when there is one. Otherwise it asks for a new token
	 * first, and playback then starts from that callback.
	 */
	private void loadVideo(String url) {

		String videoToken = getCachedWMSToken();
		if (videoToken != null && !videoToken.isEmpty()) {
			//ja temos token para video
			playVideo(url, videoToken);
		} else {
			//fazer request
			getNewWMSToken(url);
		}
	}


	private URLService getURLWMSToken(String deviceId) {
		URLService urlService = new URLService();
		urlService.setURLWMSToken(deviceId);
		return urlService;
	}

	/**
	 * Requests a token keyed on the device's ANDROID_ID. A non-empty token is cached together with
	 * the time it was received and then used to play. A null or empty token plays nothing, and the
	 * cover image stays.
	 */
	private void getNewWMSToken(String url) {
		String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		IOLService2Volley iolService2Volley = IOLService2Volley.getInstance(getContext());
		if (iolService2Volley != null) {
			iolService2Volley.addRequest(getURLWMSToken(androidId), new WMSTokenListener() {
				@Override
				public void getWMSToken(String videoToken) {
					if (videoToken != null && !videoToken.isEmpty()) {
						SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(getContext());
						if (mySharedPreferences != null) {
							SharedPreferences.Editor mySharedPreferencesEditor = mySharedPreferences.edit();
							mySharedPreferencesEditor.putString("videowmstk", videoToken);
							mySharedPreferencesEditor.putLong("videowmsts", new Date().getTime());
							mySharedPreferencesEditor.commit();
						}
						playVideo(url, videoToken);
					}
				}
			});
		}
	}

	/**
	 * Replaces the token in the stream URL: everything from the first "wmsAuthSign=" on is dropped
	 * and the new token is appended. Example: "s.m3u8?wmsAuthSign=old" becomes
	 * "s.m3u8?wmsAuthSign=NEW". A URL without the marker gets "wmsAuthSign=" plus the token
	 * appended directly.
	 */
	private void playVideo(String videoUrl, String videoToken) {
		if (videoUrl != null) {
			String[] urlid = videoUrl.split("wmsAuthSign=");
			if (urlid.length > 0) {
				videoUrl = urlid[0] + "wmsAuthSign=" + videoToken;
				String userAgent = "exoplayer-codelab";
				DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, userAgent);

				HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
				// The token may come back after clearExoPlayer has released and cleared the
				// player, and in that case nothing is prepared.
				if (onlive1ItemPlayer != null) {
					onlive1ItemPlayer.addListener(playbackStateListener);
					onlive1ItemPlayer.setPlayWhenReady(true);
					// prepare is called without resetting position or state, and playWhenReady
					// starts playback as soon as the stream is buffered.
					onlive1ItemPlayer.prepare(videoSource, false, false);
				}
			}
		}
	}

	/**
	 * Returns the cached token while it is younger than 20 hours, which is 72,000,000 ms and fits
	 * an int. Example: a token stored 21 hours ago is 75,600,000 ms old, so "" comes back and
	 * loadVideo requests a new one. With no stored time, the default 0 makes the token count as
	 * expired.
	 */
	private String getCachedWMSToken() {
		SharedPreferences mySharedPreferences = Utils.getMySharedPreferences(getContext());
		if (mySharedPreferences != null) {
			long videoWmsTs = mySharedPreferences.getLong("videowmsts", 0);
			Date now = new Date();
			long cacheValidity = 3600000 * 20;
			if (now.getTime() - videoWmsTs < cacheValidity) {
				String videoWmsToken = mySharedPreferences.getString("videowmstk", "");
				return videoWmsToken;
			}
		}
		return "";
	}

	/**
	 * The cover image is hidden only in STATE_READY. Idle, buffering, ended and any other state
	 * show it again, so the card never shows an empty video surface.
	 */
	private class PlaybackStateListener implements Player.EventListener {

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			switch (playbackState) {
				case Player.STATE_IDLE:
					if (onlive1ItemImage != null) {
						onlive1ItemImage.setVisibility(View.VISIBLE);
					}
					break;
				case Player.STATE_BUFFERING:
					if (onlive1ItemImage != null) {
						onlive1ItemImage.setVisibility(View.VISIBLE);
					}
					break;
				case Player.STATE_READY:
					if (onlive1ItemImage != null) {
						onlive1ItemImage.setVisibility(View.INVISIBLE);
					}
					break;
				case Player.STATE_ENDED:
					if (onlive1ItemImage != null) {
						onlive1ItemImage.setVisibility(View.VISIBLE);
					}
					break;
				default:
					if (onlive1ItemImage != null) {
						onlive1ItemImage.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}

	/**
	 * Loads the page before the oldest row. Only the latest tab pages; in most-read the call just
	 * clears isDownloading. Offline it shows an error dialog, and a null response shows the error
	 * dialog too.
	 */
	public void get_OldNoticias_FromService(String cat) {

		if (Utils.isOnline(activity)) {

			if (tag == R.string.menu_tag_ultimas) {

				service.addRequest(getURL_OlderPublicacao(cat), new PublicacoesListener() {

					@Override
					public void getList(List<Publicacao> publicacoes) {
						if (publicacoes == null) {
							Utils.showDialogError(activity, Utils.isOnline(activity), false);

						} else if (!isFirst && !publicacoes.isEmpty() && publicacoes.get(0) != null && noticias.get(noticias.size() - 1).getPublicacao() != null) {

							// New rows are appended only when the first new item is older than the
							// last loaded row. Example: last row time 1000 and first new item 900
							// appends; 1000 or later is treated as no older page, and the last row
							// is removed.
							if (!publicacoes.isEmpty() && publicacoes.get(0).getLongDate() < noticias.get(noticias.size() - 1).getPublicacao().getLongDate()) {
								List<Noticia> novaAdicao = addNoticias_Publicacao(publicacoes);
								noticias.addAll(novaAdicao);
							} else if (!noticias.isEmpty()) {
								noticias.remove(noticias.size() - 1);
							}

							noticia_Adapter.notifyDataSetChanged();
						}
						// Cleared on every response, so onLoadMore can request the next page.
						isDownloading = false;
						setNotRefreshing();
					}
				});
			} else {
				isDownloading = false;
			}
		} else {
			isDownloading = false;
			Utils.showDialogError(activity, false, false);
		}
	}

	/**
	 * Loads one search page. A null or empty result shows the no-results text only when the list
	 * is empty. The first non-empty page replaces the list through checkNoticias, and later pages
	 * are appended.
	 */
	public void get_Pesquisa_FromService(String pesquisa) {
		if (Utils.isOnline(activity)) {
			if (service == null) {
				return;
			} else if (pesquisa != null) {
				service.addRequest(getURL_Pesquisa(pesquisa), new PublicacoesListener() {

					@Override
					public void getList(List<Publicacao> publicacoes) {
						if (publicacoes == null || publicacoes.isEmpty()) {
							if (noticias.isEmpty()) {
								txt_semResultados.setVisibility(View.VISIBLE);
							}
							if (publicacoes == null) {
								isDownloading = false;
							}
						} else {
							if (!isFirstPesquisa) {
								List<Noticia> novaAdicao = addNoticias_Publicacao(publicacoes);
								noticias.addAll(novaAdicao);
								noticia_Adapter.notifyDataSetChanged();
								isDownloading = false;
							} else {
								ListNoticiasFragment.this.publicacoes = new ArrayList<>(publicacoes);
								checkNoticias(ListNoticiasFragment.this.publicacoes);
								isFirstPesquisa = false;
							}
						}
						loadingPB.setVisibility(View.GONE);
						setNotRefreshing();
					}
				});
			}
		} else {
			isDownloading = false;
			Utils.showDialogError(activity, false, false);
			if (swipeRefreshLayout != null) setNotRefreshing();
		}
	}

	/**
	 * Loads the list for the current tab: latest uses the section URL, or the home URL when
	 * categoria is null, and sets flagHome; most-read uses the popular-articles request. Each
	 * branch then shows the list, hides the loader and the top options, and stops the refresh
	 * spinner.
	 */
	public void get_Noticias_FromService(String categoria) {
		if (Utils.isOnline(activity)) {
			if (service == null) {
				return;
			} else if (tag == R.string.menu_tag_ultimas) {
				if (categoria != null) {
					service.addRequest(getURL_UltimasPublicacao(categoria), new PublicacoesListener() {

						@Override
						public void getList(List<Publicacao> publicacoes) {
							if (publicacoes != null && !publicacoes.isEmpty()) {
								ListNoticiasFragment.this.publicacoes = new ArrayList<>(publicacoes);
								checkNoticias(ListNoticiasFragment.this.publicacoes);
							} else {
								Utils.showDialogError(activity, Utils.isOnline(activity), false);
							}
							stickyList.setVisibility(View.VISIBLE);
							loadingPB.setVisibility(View.GONE);
							opcoes_topo.setVisibility(View.GONE);
							if (opcoesTopo_clicked) {
								// After a tab tap, row 1 is selected, which keeps the tab bar row
								// at the top.
								stickyList.setSelection(1);
							}
							setNotRefreshing();
						}
					});
				} else {
					flagHome = true;
					service.addRequest(getURL_UltimasPublicacao(null), new PublicacoesListener() {

						@Override
						public void getList(List<Publicacao> publicacoes) {
							if (publicacoes != null && !publicacoes.isEmpty()) {
								ListNoticiasFragment.this.publicacoes = new ArrayList<>(publicacoes);
								checkNoticias(ListNoticiasFragment.this.publicacoes);
							} else {
								Utils.showDialogError(activity, Utils.isOnline(activity), false);
							}
							stickyList.setVisibility(View.VISIBLE);
							loadingPB.setVisibility(View.GONE);
							opcoes_topo.setVisibility(View.GONE);
							if (opcoesTopo_clicked) {
								stickyList.setSelection(1);
							}
							setNotRefreshing();
						}
					});
				}
			} else {
				service.addRequest(getURL_Populares(), new ArtigosPopularesListener() {

					@Override
					public void getList(List<Artigo> artigos) {
						if (artigos != null && !artigos.isEmpty()) {
							checkArtigos(artigos);
						} else {
							Utils.showDialogError(activity, Utils.isOnline(activity), false);
						}
						stickyList.setVisibility(View.VISIBLE);
						loadingPB.setVisibility(View.GONE);
						opcoes_topo.setVisibility(View.GONE);
						if (opcoesTopo_clicked) {
							stickyList.setSelection(1);
						}
						setNotRefreshing();
					}
				});
			}
		} else {
			Utils.showDialogError(activity, false, false);
			if (swipeRefreshLayout != null) setNotRefreshing();
		}
	}

	/**
	 * Replaces the list with the most-read articles. When isPrimeiroInvisivel is set, the list is
	 * cleared in place and begins with a Noticia(null, null) row. Otherwise a new list object
	 * without that row takes its place. Both paths end by building a new adapter.
	 */
	private void checkArtigos(List<Artigo> artigos) {

		if (isPrimeiroInvisivel) {
			isPrimeiroInvisivel = false;
			noticias.clear();
			noticias.add(new Noticia(null, null));
			List<Noticia> novaLista = addArtigo_Publicacao(artigos);
			noticias.addAll(novaLista);
		} else {
			noticias = addArtigo_Publicacao(artigos);
		}
		isFirst = false;
		setNoticia_Adapter();
	}

	/**
	 * Articles that are null or have no category are skipped. Each kept article is wrapped as a
	 * Publicacao with its parsed Categoria.
	 */
	private List<Noticia> addArtigo_Publicacao(final List<Artigo> artigos) {
		final List<Noticia> newNoticias = new ArrayList<Noticia>();
		if (artigos == null) {
			return newNoticias;
		}
		for (Artigo item : artigos) {
			if (item != null && item.getCategoria() != null) {
				Publicacao publicacao = new Publicacao(item);
				Categoria categoria = getCategoria(item.getCategoria());
				newNoticias.add(new Noticia(publicacao, categoria));

			}
		}
		return newNoticias;
	}

	/**
	 * Same as checkArtigos, but for publications of any kind. The tab methods set
	 * isPrimeiroInvisivel back to true, so each tab switch starts again with the leading row.
	 */
	private void checkNoticias(List<Publicacao> publicacoes) {

		if (isPrimeiroInvisivel) {
			isPrimeiroInvisivel = false;
			noticias.clear();
			noticias.add(new Noticia(null, null));
			List<Noticia> novaLista = addNoticias_Publicacao(publicacoes);
			noticias.addAll(novaLista);
		} else {
			noticias = addNoticias_Publicacao(publicacoes);
		}
		isFirst = false;
		setNoticia_Adapter();
	}

	/**
	 * Wraps articles, galleries and videos that have a category, and inserts Noticia(null, null)
	 * slot rows. A slot follows the second kept item and any kept item at which count reaches a
	 * multiple of 8 (10 for videos). count includes skipped items and restarts at each slot.
	 * Example: 20 articles give slots after items 2, 10 and 18.
	 */
	private List<Noticia> addNoticias_Publicacao(final List<Publicacao> publicacoes) {
		final List<Noticia> newNoticias = new ArrayList<>();
		if (publicacoes == null) {
			return newNoticias;
		}
		int contadorNot = 0;
		for (Publicacao item : publicacoes) {
			count++;
			if (item.getTipo().equals(Publicacao.Tipo.ARTIGO) && item.getArtigo().getCategoria() != null) {
				Categoria categoria = getCategoria(item.getArtigo().getCategoria());
				newNoticias.add(new Noticia(item, categoria));
				contadorNot++;
				if (contadorNot == 2 || count % 8 == 0) {
					newNoticias.add(new Noticia(null, null));
					count = 0;
				}
			}
			if (item.getTipo().equals(Publicacao.Tipo.GALERIA) && item.getGaleria().getCategoria() != null) {
				Categoria categoria = getCategoria(item.getGaleria().getCategoria());
				newNoticias.add(new Noticia(item, categoria));
				contadorNot++;
				if (contadorNot == 2 || count % 8 == 0) {
					newNoticias.add(new Noticia(null, null));
					count = 0;
				}
			}
			if (item.getTipo().equals(Publicacao.Tipo.VIDEO) && item.getVideo().getCategoria() != null) {
				Categoria categoria = getCategoria(item.getVideo().getCategoria());
				newNoticias.add(new Noticia(item, categoria));
				contadorNot++;
				if (contadorNot == 2 || count % 10 == 0) {
					newNoticias.add(new Noticia(null, null));
					count = 0;
				}
			}
		}
		count = 0;
		return newNoticias;
	}

	private Categoria getCategoria(final String categoria) {
		return Categoria.parse(categoria);
	}

	public void setNoticia_Adapter() {
		// This local tag, the category or "hp", is separate from the tab field tag.
		String tag = "hp";
		if (getArguments() != null) {
			tag = getArguments().getString("categoria", "hp");
		}
		// The two listeners handle the latest and most-read tabs in the adapter's tab bar. At the
		// top of the list they smooth-scroll to row 1 and leave the click to onScroll through a
		// flag; further down they switch at once.
		noticia_Adapter = new NoticiasListAdapter(activity, imageLoader, noticias, ultimasSelected, isTabletMode, tag, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opcoesTopo_clicked = true;
				noticia_Adapter.notifyDataSetChanged(true);
				if (!isBarraPosition) {
					stickyList.smoothScrollToPosition(1);
					ultimas_SmoothScroll = true;
				} else {
					ultimasClick();
				}
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opcoesTopo_clicked = true;
				noticia_Adapter.notifyDataSetChanged(false);
				if (!isBarraPosition) {
					stickyList.smoothScrollToPosition(1);
					maisLidas_SmoothScroll = true;
				} else {
					maisLidasClick();
				}
			}
		}, null, true);
		// For the home list, the adapter is set only once the header views are in place. Otherwise
		// onCreate runs again, while the fragment is added, which restarts the header chain.
		// flagHome is cleared either way.
		if (flagHome) {
			if(flagHeader){
				stickyList.setAdapter(noticia_Adapter);
			}else{
				if(isAdded()){
					onCreate(new Bundle());
				}
			}
			flagHome = false;
		}else{
			stickyList.setAdapter(noticia_Adapter);
		}

		// Keeps the tab bar row at the top when the list was already scrolled past it.
		if (isBarraPosition) {
			stickyList.setSelection(1);
		}
	}

	/**
	 * After 300 ms, switches to the most-read list, requests it and shows the loader.
	 * isPrimeiroInvisivel is set so the result starts again with the leading row. The analytics
	 * screen is sent at once, and only on phones.
	 */
	public void maisLidasClick() {
		Handler handler = new Handler();
		handler.postDelayed(() -> {
			tag = R.string.menu_tag_maislidas;
			get_Noticias_FromService(null);
			ultimasSelected = false;
			isPrimeiroInvisivel = true;
			Utils.setIsMenu(false);
			Utils.setIsPesquisa(false);
			Utils.setIsUltimas(false);
			loadingPB.setVisibility(View.VISIBLE);
		}, 300);
		if(!isTabletMode){
			TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.MAISLIDAS);
			TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.MAISLIDAS.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
		}

	}

	/**
	 * Same as maisLidasClick, but for the latest tab, with Utils.setIsUltimas(true).
	 */
	public void ultimasClick() {
		Handler handler2 = new Handler();
		handler2.postDelayed(() -> {
			tag = R.string.menu_tag_ultimas;
			get_Noticias_FromService(null);
			ultimasSelected = true;
			isPrimeiroInvisivel = true;
			Utils.setIsMenu(false);
			Utils.setIsPesquisa(false);
			Utils.setIsUltimas(true);
			loadingPB.setVisibility(View.VISIBLE);
		}, 300);
		if(!isTabletMode) {
			TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.ULTIMAS);
			TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(Screen.ULTIMAS.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
		}
	}

	/**
	 * Needs swipeRefreshLayout, which exists only after onCreateView.
	 */
	private void setNotRefreshing() {
		isRefreshing = false;
		swipeRefreshLayout.setRefreshing(false);
	}

	//Sondagem----------------------------------------------------------------------------

	SondagemHelper sh;
	/**
	 * Wires the poll button to open SondagemPagerFragment on the back stack, then requests the
	 * polls. When one exists, the layout makes room for it: weights 0.65/0.35 on tablets, or the
	 * master layout shown on phones. Only the first poll is used. After the response, even a null
	 * one, the featured views are built if the fragment is still added.
	 */
	private void getSondagem(View pollView, View onliveView, View aoMinutoView, View view, List<Pagina.Destaque> d, List<Pagina.Destaque> dAominuto){
		TextView titulo = pollView.findViewById(R.id.sdhome_Titulo);
		TextView tituloBarometro = pollView.findViewById(R.id.sdhome_TituloBarometro);
		RelativeLayout destaques_layout = pollView.findViewById(R.id.sticky_rlayout_destaques);
		RelativeLayout sondagem_layout = pollView.findViewById(R.id.sticky_rlayout_sondagem);
		LinearLayout sond_ll_mestrelayotu = pollView.findViewById(R.id.sond_ll_homepage_masterlayout);
		LinearLayout ll_opiniao = pollView.findViewById(R.id.sond_ll_homepage_opiniao);
		LinearLayout ll_barometro = pollView.findViewById(R.id.sond_ll_homepage_barometro);
		Button btnOpen = pollView.findViewById(R.id.sdhome_btnOpen);
		if(btnOpen != null) {
			btnOpen.setOnClickListener(v -> {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(R.id.main_fragment, new SondagemPagerFragment());
				ft.addToBackStack(null);
				ft.commit();
			});
		}
		service.addRequest(SondagemHelper.getUrl(), (List<Sondagem> sondagemList) ->{
			if(sondagemList != null){
				if (!sondagemList.isEmpty()) {
					//sondagem(s) existente(s)
					if(isTabletMode){
						if(destaques_layout != null){
							destaques_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.65f));
						}
						if(sondagem_layout != null){
							sondagem_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.35f));
							sondagem_layout.setVisibility(View.VISIBLE);
						}
					}else{
						if(sond_ll_mestrelayotu != null){ sond_ll_mestrelayotu.setVisibility(View.VISIBLE);}
					}
					//fillar view da sondagem com data e opcoes
					if(titulo != null){titulo.setText(sondagemList.get(0).getTitulo());}
					if(tituloBarometro != null){tituloBarometro.setText(sondagemList.get(0).getTitulo());}
					// A yes/no poll shows the barometer block and sets isSondagem, which is later
					// passed to the featured adapters when they are created. Any other poll shows
					// the opinion block.
					if(SondagemHelper.isYesNo(sondagemList.get(0).getOpcoes())){
						//sim/não
						if(ll_barometro != null){ll_barometro.setVisibility(View.VISIBLE);}
						if(ll_opiniao != null){ll_opiniao.setVisibility(View.GONE);}
						isSondagem = true;
						//verificar se ja recebemos um voto
						sh = new SondagemHelper(activity, utils);
						// A stored vote shows the percentages, and no vote yet enables the two
						// buttons. sh is also used later by saveVotacao.
						if (sh.isAlreadyVoted(sondagemList.get(0).getId()) != null) {
							//mostrar os resultados
							getYesNoOptions(sondagemList.get(0).getOpcoes(), false, pollView, sondagemList.get(0));
						} else {
							getYesNoOptions(sondagemList.get(0).getOpcoes(), true, pollView, sondagemList.get(0));
						}
					}else{
						if(ll_opiniao != null){ll_opiniao.setVisibility(View.VISIBLE);}
						if(ll_barometro != null){ll_barometro.setVisibility(View.GONE);}
						isSondagem = false;
					}
				}else{
					//nao existe sondagem
					if(isTabletMode){
						// With no poll, the featured area takes the full weight and the poll
						// container gets zero height and is hidden.
						if(destaques_layout != null){destaques_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));}
						if(sondagem_layout != null){
							sondagem_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0f));
							sondagem_layout.setVisibility(View.GONE);}
					}else{
						if(sond_ll_mestrelayotu != null){ sond_ll_mestrelayotu.setVisibility(View.GONE);}
					}
				}
			}
			// setViewPagers uses the activity's resources, so a detached fragment stops before it.
			if(!isAdded()){
				return;
			}
			if(!isTabletMode){
				setViewPagers(null, null, view, d, dAominuto);
			}else {
				setViewPagers(onliveView, aoMinutoView, view, d, dAominuto);
			}
		});
	}
	/**
	 * Fills the two answer buttons from the first two options, storing each option id in the
	 * button tag. Tapping either one sends the vote. After a vote, or when one already exists,
	 * result() fills the percentage texts found here.
	 */
	private void getYesNoOptions(List<Opcoes> opcoesList, boolean canVote, View view, Sondagem sondagem){
		observacoes = view.findViewById(R.id.sdhome_observacao);
		txtBola1 = view.findViewById(R.id.sond_home_textbola1);
		txtBola2 = view.findViewById(R.id.sond_home_textbola2);
		Button bola1 = view.findViewById(R.id.sond_home_bola1);
		Button bola2 = view.findViewById(R.id.sond_home_bola2);
		if(bola1 != null){
			bola1.setText(opcoesList.get(0).getTitulo());
			bola1.setTag(opcoesList.get(0).getId());
		}
		if(bola2 != null){
			bola2.setText(opcoesList.get(1).getTitulo());
			bola2.setTag(opcoesList.get(1).getId());
		}
		if(canVote){
			if(bola1 != null){
				bola1.setOnClickListener(v -> {
					// The tapped button's tag holds the chosen option id.
					saveVotacao(sondagem, v.getTag().toString());
					// Both buttons lose their listeners after a vote.
					bola1.setOnClickListener(null);
					if (bola2 != null) {
						bola2.setOnClickListener(null);
					}
				});
			}
			if(bola2 != null){
				bola2.setOnClickListener(v -> {
					saveVotacao(sondagem, v.getTag().toString());
					bola2.setOnClickListener(null);
					if (bola1 != null) {
						bola1.setOnClickListener(null);
					}
				});
			}
		}else {
			result(opcoesList);
		}
	}

	private void result(List<Opcoes> opcoesList){
		// Example: 30 and 10 votes give 75.00 % and 25.00 %. A missing count is 0, and with zero
		// votes in total both show 0.00 %. String.format without a locale uses the device locale,
		// so the decimal separator can be a comma.
		int votos1 = SondagemHelper.votos(opcoesList.get(0));
		int votos2 = SondagemHelper.votos(opcoesList.get(1));
		int total = votos1 + votos2;
		float result1= total == 0 ? 0f : (votos1/ (float) total)*100;
		float result2= total == 0 ? 0f : (votos2/ (float) total)*100;
		// The text views come from the last getYesNoOptions call and stay null until then, in
		// which case nothing is written.
		if(txtBola1 != null){
			txtBola1.setText(String.format("%.02f", result1) + " %");
		}
		if(txtBola2 != null){
			txtBola2.setText(String.format("%.02f", result2) + " %");
		}
	}

	TextView txtBola1, txtBola2;

	/**
	 * Sends the vote, then decides what to show from the poll's mostrarResultados value: "NUNCA"
	 * shows the thank-you text, "SEMPRE" shows the percentages, and "DATA FIM" shows thanks after
	 * the end time and percentages before it. Any other value shows nothing.
	 */
	private void saveVotacao (Sondagem sondagem, String opcaoId){
		Date dataHoje = new Date();
		Date dataFimSondagem = dataHoje;
		try {
			// The format-and-parse round trip cuts the current time to whole seconds. 'Z' is a
			// literal, so the format is set to UTC and times are read in UTC. If parsing fails,
			// both dates stay equal to now.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			dataHoje = formatter.parse(formatter.format(new Date()));
			// Without an end time both dates are the current time cut to seconds. before() is then
			// false, so "DATA FIM" shows the percentages.
			if(sondagem.getDataFim()!=null){
				dataFimSondagem = formatter.parse(sondagem.getDataFim());
			}else{
				dataFimSondagem = formatter.parse(formatter.format(new Date()));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sh.createAsync(sondagem.getId(),opcaoId);
		if(sondagem.getMostrarResultados().equals("NUNCA")){
			if(observacoes != null) {
				observacoes.setText(getResources().getString(R.string.sond_observacoes_obrigado));
			}
		}
		if(sondagem.getMostrarResultados().equals("SEMPRE")){
			result(sondagem.getOpcoes());
		}
		if(sondagem.getMostrarResultados().equals("DATA FIM")){
			// Example: an end time one second before now makes before() true and shows the
			// thank-you text. An end time in the future shows the results.
			if(dataFimSondagem.before(dataHoje)){
				if(observacoes != null) {
					observacoes.setText(getResources().getString(R.string.sond_observacoes_obrigado));
				}
			}else {
				result(sondagem.getOpcoes());
			}
		}
	}
 	//Sondagem----------------------------------------------------------------------------------

	TextView observacoes;

	/**
	 * Returns true only when the Wi‑Fi network info is available and in the CONNECTED state. A
	 * null context, a missing service or any other state gives false.
	 */
	private boolean hasWifiConnection(Context context){
		boolean r  = false;
		if(context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null) {
				NetworkInfo information = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (information != null && information.isAvailable() && information.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					r = true;
				}
			}
		}
		return r;
	}
}
