/*
 * Video screen fragment that plays one video and lists others with it. When more than one news
 * item was passed, the list is a playlist built from a news item's videos; otherwise it holds the
 * most-viewed videos fetched from the service. initFragment must run first: it inflates the
 * layout, calls initVariables, reads the arguments and wires the list clicks. loadView rebuilds
 * the list, configures sharing, starts playback, locks rotation, calls the subclass hooks
 * afterLoad and setAdapter, and reports the screen to analytics. Tapping a row replaces the
 * current video and reloads; getHeader fills the header and, for playlists, loads at once.
 */
package pt.iol.tvi24.android.ui.fragments.videos.base;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigosPopularesListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.views.ArticleShareView;
import pt.iol.tvi24.android.ui.views.PlayerManagerView;
import pt.iol.tvi24.android.utils.Utils;

public abstract class BaseVideoCustomFragment extends BasePlayerFragment {
	private static final String TIPO_VIDEO = "video";
	/**
	 * Shared by every instance; gives abbreviated weekday, day, abbreviated month and year in
	 * Portuguese.
	 */
	public static SimpleDateFormat sdfData = new SimpleDateFormat("E, d MMM yyyy", new Locale("PT"));
	protected Video videoTocar;
	protected List<Video> listaVideos;
	protected Typeface fontBold;
	protected Typeface fontNormal;
	protected Typeface fontIcones;
	protected List<Noticia> videosVistos;
	protected int widthDevice;
	protected int heightPlayer;
	protected PlayerManagerView playerView;
	private TextView sinopse;
	protected HListView listView;
	protected ListView nlistView;
	/**
	 * True only when more than one news item was passed in.
	 */
	private boolean isPlaylist;
	protected int totalNoticias;
	protected Noticia noticiaMultimedia;
	private ImageView buttonTexto;
	protected int positionSelected;
	/**
	 * Set by getHeader after it has already loaded, so the next setOnActivityCreated does not load
	 * a second time.
	 */
	private boolean ignoreFirst;
	private ArticleShareView shareView;

	public void initFragment(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragmentvideo, container, false);
		playerView = (PlayerManagerView) view.findViewById(R.id.player_manager_view);
		initVariables();
		playerView.enableBackButton(getActivity()::finish);
		fontNormal = Utils.getFontRegular(getActivity());
		fontBold = Utils.getFontGoodHeadlinePro(getActivity());
		fontIcones = Utils.getIconsFont(getActivity());
		videosVistos = new ArrayList<>();
		if (getArguments() != null) {
			totalNoticias = getArguments().getInt("TOTALNOTICIAS", 0);
			noticiaMultimedia = (Noticia) getArguments().getSerializable("IDNOTICIA");
			positionSelected = getArguments().getInt("POSITIONSELECTED", -1);
			videoTocar = (Video) getArguments().getSerializable("VIDEOATOCAR");
		}
		// Missing arguments leave totalNoticias at 0, so the screen falls back to most-viewed
		// videos with no preselected row.
		isPlaylist = totalNoticias > 1;
		if (!isPlaylist) positionSelected = -1;
		initList();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The player adjusts its own fullscreen first; the base class then decides whether the
		// layout changes.
		playerView.setFullscreen(newConfig);

		super.onConfigurationChanged(newConfig);
	}

	private void initList() {
		if (isTabletMode) {
			listView = (HListView) view.findViewById(R.id.hlistview);
			if (listView != null) {
				listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> convertMultimedia(position));
			}
		} else {
			nlistView = (ListView) view.findViewById(android.R.id.list);
			if (nlistView != null) {
				nlistView.setOnItemClickListener((parent, view, position, id) -> convertMultimedia(position));

			}

		}

	}

	private void convertMultimedia(int position) {
		// the phone list starts with a header row
		if (!isTabletMode) position--;
		// Phone row 3 becomes index 2; the header row becomes -1, and rows past the list end are
		// ignored.
		if (position >= 0 && position < listaVideos.size())
			if (listaVideos.get(position) != null) {
				videoTocar = listaVideos.get(position);
				positionSelected = position;
				loadView();
			}
	}

	public void setOnActivityCreated() {
		if (!ignoreFirst) {
			loadView();
		} else
			ignoreFirst = false;
	}

	public boolean onBackPressed() {
		// Back leaves fullscreen first, then reloads if watched items exist; false lets the caller
		// handle back normally.
		if (isFullscreen) {
			playerView.removeFullscreen();
			isFullscreen = false;
			return true;
		} else if (videosVistos != null && !videosVistos.isEmpty()) {
			loadView();
			return true;
		} else
			return false;
	}

	private void loadView() {
		// A fresh list on every load keeps reloads from duplicating entries. For most-viewed
		// videos it fills asynchronously, so setAdapter below may see it empty, and the request
		// callback calls setAdapter again.
		listaVideos = new ArrayList<Video>();

		if (!isPlaylist) {
			getPopulares();
		} else {
			if (noticiaMultimedia != null) {
				// The article's main video comes first, followed by its other multimedia videos.
				listaVideos.add(noticiaMultimedia.getPublicacao().getArtigo().getVideo());
				addList(noticiaMultimedia.getPublicacao().getArtigo().getMultimediaVideos());
			}

		}
		if (videoTocar != null) {
			// A share link is built only when keyword, title and id are all non-empty; otherwise
			// it is an empty string.
			String linkTVI24 = !(videoTocar.getPrimeiraPalavraChave() == null || videoTocar.getPrimeiraPalavraChave().isEmpty() || videoTocar.getTitulo() == null || videoTocar.getTitulo().isEmpty() || videoTocar.getId() == null || videoTocar.getId().isEmpty()) ?
					IOLService2Volley.getVideoTVI24LinkShare(videoTocar.getPrimeiraPalavraChave(), videoTocar.getTitulo(), videoTocar.getId()) : "";
			if (shareView != null) {
				shareView.init(getActivity());
				if (noticiaMultimedia != null) {
					// The publication is pointed at the current video before configShares, so
					// shares refer to what is playing.
					if (noticiaMultimedia != null && noticiaMultimedia.getPublicacao() != null)
						noticiaMultimedia.getPublicacao().setVideo(videoTocar);
					shareView.configShares(noticiaMultimedia, TIPO_VIDEO);
				}

			}
			playerView.setVod(videoTocar, linkTVI24);
			playerView.startVOD(videoTocar);
			// Rotation stays ignored after playback starts until the orientation listener sees the
			// device match the layout.
			lockScreen = true;
			afterLoad();
			setAdapter(positionSelected);
			TVI24App.get(getActivity()).getAnalyticsManager().trackScreen("Video - " + videoTocar.getTitulo());
			TVI24App.get(getActivity()).getFirebaseAnalyticsManager().trackScreenEvent(
					new FirebaseAnalyticsEvent(FirebaseAnalyticsEvent.trimUrl(videoTocar.getVideoUrl()),
							videoTocar.getTitulo(),
							FirebaseAnalyticsEvent.ContentType.VIDEO.getLabel()
					)
			);
		}

	}

	@Override
	public void onResume() {
		// Player lifecycle calls are forwarded before the fragment's own.
		playerView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		playerView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		playerView.onDestroy();
		super.onDestroy();
	}

	public abstract void setAdapter(int start);

	public abstract void afterLoad();

	public abstract void portraitMode();

	@Override
	public void setScreenPortrait() {
		showActioBar();
		if (isTabletMode) {
			if (listView != null)
				listView.setVisibility(View.VISIBLE);
		} else {
			if (nlistView != null)
				nlistView.setVisibility(View.VISIBLE);
		}
		// On tablets only the list visibility and system UI change; the player's fullscreen state
		// is left alone.
		if (!isTabletMode) playerView.removeFullscreen();
		isFullscreen = false;
	}

	@Override
	public void setScreenLanscape() {
		hideActioBar();
		if (isTabletMode) {
			if (listView != null) listView.setVisibility(View.GONE);
		} else {
			if (nlistView != null) nlistView.setVisibility(View.GONE);
		}
		if (!isTabletMode) playerView.setLandscape();
		isFullscreen = true;
	}

	private URLService getURLPopulares() {
		URLService urlService = new URLService();
		urlService.setURLPopularesVideo();
		return urlService;
	}

	public void getPopulares() {

		// Articles without a video are skipped. The background and adapter refresh run even for a
		// null or empty response.
		service.addRequest(getURLPopulares(), (ArtigosPopularesListener) artigos -> {
			if (artigos != null && !artigos.isEmpty()) {
				List<Video> videos = new ArrayList<Video>();
				for (int i = 0; i < artigos.size(); i++) {
					Artigo artigo = artigos.get(i);
					if (artigo != null && artigo.getVideo() != null) videos.add(artigo.getVideo());
				}
				addList(videos);
			}
			view.setBackgroundResource(R.drawable.cinza_fundo);
			setAdapter(positionSelected);
		});
	}

	private void addList(List<Video> artigos) {
		for (Video v : artigos) {
			listaVideos.add(v);
		}
	}

	public View getHeader(View viewHeader) {
		updateHeader(viewHeader);
		// updateHeader has already run with videoTocar from the arguments, before loadView can
		// change it.
		if (isPlaylist) {
			ignoreFirst = true;
			loadView();
		}
		TextView titulosTextView;
		if (isTabletMode) {
			titulosTextView = (TextView) viewHeader.findViewById(R.id.fv_playlistmaisvistos);
		} else {
			titulosTextView = (TextView) viewHeader.findViewById(R.id.fvct_titulo);
		}
		if (titulosTextView != null) {
			titulosTextView.setTypeface(fontNormal);
			titulosTextView.setText(isPlaylist ? R.string.playlist : R.string.maisvistos);
		}
		// The share view is looked up in the fragment view. For a playlist, the loadView above ran
		// while shareView was still null, so the first share setup happens here.
		shareView = (ArticleShareView) view.findViewById(R.id.ll_shares);
		if (shareView != null) {
			shareView.init(getActivity());
			if (noticiaMultimedia != null) {
				if (noticiaMultimedia.getPublicacao() != null)
					noticiaMultimedia.getPublicacao().setVideo(videoTocar);
				shareView.configShares(noticiaMultimedia, TIPO_VIDEO);
			}
		}
		return viewHeader;
	}

	public void updateHeader(View viewHeader) {
		if (videoTocar != null) {
			TextView t = (TextView) viewHeader.findViewById(R.id.photogal_titulo);
			setTextViewBold(t, videoTocar.getTitulo());

			TextView datatext = (TextView) viewHeader.findViewById(R.id.photogal_datapub);
			// A date of zero or less makes setTextViewNormal hide the date view.
			setTextViewNormal(datatext, videoTocar.getLongDate() > 0 ? getFormattedDate(videoTocar.getLongDate()) : null);

			buttonTexto = ((ImageView) viewHeader.findViewById(R.id.photogal_btnplus));
			sinopse = ((TextView) viewHeader.findViewById(R.id.photogal_sinopse));

			if (buttonTexto != null && sinopse != null) {
				if (videoTocar.getTexto() != null) {
					setTextView(sinopse, videoTocar.getTexto());
					// The synopsis toggle exists only on phones; on tablets the synopsis shows and
					// the button keeps its layout visibility.
					if (!isTabletMode) {
						buttonTexto.setVisibility(View.VISIBLE);
						buttonTexto.setOnClickListener(v -> {
							if (sinopse.isShown()) {
								sinopse.setVisibility(View.GONE);
								buttonTexto.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotatemenos180));
							} else {
								sinopse.setVisibility(View.VISIBLE);
								buttonTexto.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate180));
							}
						});
					}
				} else {
					buttonTexto.setVisibility(View.GONE);
					// Without text the button is hidden and the synopsis holds a single space.
					setTextView(sinopse, " ");
				}
			}
		}
	}

	/**
	 * Null text hides the view instead of clearing it. A view hidden this way stays hidden when
	 * later given text, because only setText runs.
	 */
	private void setTextView(TextView textView, String text) {
		if (textView != null && text != null) {
			textView.setText(text);
			textView.setTypeface(Utils.getFontRegular(getActivity()));
		} else if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	private void setTextViewNormal(TextView textView, String text) {
		if (textView != null && text != null) {
			textView.setText(text);
			textView.setTypeface(fontNormal);
		} else if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	private void setTextViewBold(TextView textView, String text) {
		if (textView != null && text != null) {
			textView.setText(text);
			textView.setTypeface(fontBold);
		} else if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns "Hoje" for today and "Ontem" for the previous calendar day. Any other date is
	 * formatted with sdfData, lowercased, and then given a capital first letter.
	 */
	private String getFormattedDate(long publicationDate) {
		Calendar publicationDateCalendar = Calendar.getInstance();
		publicationDateCalendar.setTimeInMillis(publicationDate);
		Calendar currentDate = Calendar.getInstance();
		boolean sameYear = currentDate.get(Calendar.YEAR) == publicationDateCalendar.get(Calendar.YEAR);
		if (sameYear && currentDate.get(Calendar.DAY_OF_YEAR) == publicationDateCalendar.get(Calendar.DAY_OF_YEAR)) {
			return "Hoje";
		}
		// Yesterday means the publication day plus one day is today, across month and year ends.
		Calendar nextDay = (Calendar) publicationDateCalendar.clone();
		// A publication made late on the last day of a year moves to the first day of the next
		// year here, so both year and day must match today.
		nextDay.add(Calendar.DAY_OF_YEAR, 1);
		if (currentDate.get(Calendar.YEAR) == nextDay.get(Calendar.YEAR) && currentDate.get(Calendar.DAY_OF_YEAR) == nextDay.get(Calendar.DAY_OF_YEAR)) {
			return "Ontem";
		}
		String formattedDate = sdfData.format(new Date(publicationDate));
		// Lowercasing first and then capitalizing only the first character gives a capital weekday
		// and a lowercase month.
		final StringBuilder sb = new StringBuilder(formattedDate.toLowerCase());
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

}
