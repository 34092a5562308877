/*
 * Shows a grid of one columnist's publications. onCreateView reads the author and the author's
 * name from the fragment arguments, fills the header, builds the adapter and requests page 1. Each
 * response is turned into Noticia rows by addNoticias_Publicacao and appended to the same noticias
 * list the adapter holds, so notifyDataSetChanged is enough to show them. The adapter's refresh
 * callback advances pagina and requests the next page. Tapping an article or video row opens the
 * matching activity, sometimes after an interstitial ad, and EventBus registration between onStart
 * and onStop redraws the grid when consent arrives.
 */
package pt.iol.tvi24.android.ui.fragments.opiniao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.OpiniaoComentadorAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.RoundedImageViewUtils;
import pt.iol.tvi24.android.utils.Utils;

public class OpiniaoComentadorFragment extends Fragment {

	/**
	 * Page sent with each request: initGrid sets it to 1, the refresh callback raises it up to 15,
	 * and onDestroy clears the service cache only if a page after the first was requested.
	 */
	private int pagina;
	private OpiniaoComentadorAdapter adapter;
	/**
	 * The adapter receives this exact list object and rows are added to it in place; assigning a
	 * different list here would leave the adapter showing the old one.
	 */
	private List<Noticia> noticias;
	private List<Artigo> artigos;
	private List<Publicacao> publicacoes;
	private LinearLayout view;
	private Activity activity;
	private String tag;
	private String nomeAutor;
	private GridView gridView;
	private IOLService2Volley service;
	private Utils utils;
	private Typeface tpMonserratRegular;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;
	public boolean isTabletMode;
	public boolean isTabletFull;

	private static final String NOTICIAS = "NOTICIASLIST-";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Tablets, whether 7-inch or full, ask for sensor landscape and phones for sensor
		// portrait; the null checks skip the request while the activity field is still unset,
		// since it is assigned only further down.
		isTabletFull = this.getResources().getBoolean(R.bool.tablet_full);
		isTabletMode = this.getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;

		if (isTabletMode) {
			if (activity != null)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			if (activity != null)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		view = (LinearLayout) inflater.inflate(R.layout.opiniaocomentador,
				container, false);

		TextView textView = (TextView) view.findViewById(R.id.section_title);
		textView.setText(R.string.menu_opiniao);
		textView.setTypeface(Utils.getFontRegular(getActivity()));
		textView.setTextColor(getResources().getColor(R.color.branco));

		TextViewIcon backButton = (TextViewIcon) view
				.findViewById(R.id.pv_backbutton);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time a click arrives, the activity field has been assigned below.
				activity.onBackPressed();

			}
		});
		ImageView image = (ImageView) view.findViewById(R.id.imageViewlogo);
		ImageView imageGrad = (ImageView) view.findViewById(R.id.imageViewlogoGrad);

		imageGrad.setVisibility(View.VISIBLE);

		gridView = (GridView) view.findViewById(R.id.opcom_GridOpiniaoComentador);

		// activity, service and imageLoader must be set before topLayout and initGrid, which both
		// use them.
		activity = getActivity();
		service = IOLService2Volley.getInstance(activity);

		imageLoader = getImageLoader();

		utils = new Utils();

		tpMonserratRegular = Utils.getFontRegular(activity);

		// Empty or failed image URIs show the grey background colour, and RGB_565 uses two bytes
		// per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.color.bg_cinza)
				.showImageOnFail(R.color.bg_cinza).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		tag = getString(R.string.menu_tag_opiniao);
		Bundle bundle = getArguments();
		// The arguments must carry "autor", because topLayout dereferences it; a null nomeAutor
		// only means the request is not filtered by name.
		nomeAutor = bundle.getString("nomeAutor");
		Autor autor = (Autor) bundle.getSerializable("autor");
		topLayout(autor);
		initGrid();

		return view;
	}

	/**
	 * Fills the header with the author's name and photo, requesting the photo at size 40 from the
	 * cover path and hiding the round image entirely when the author has no cover.
	 */
	private void topLayout(Autor autor) {
		RoundedImageView roundimageView = RoundedImageViewUtils.setupRoundedImageView(view, R.id.opcom_img);
		TextView nome = (TextView) view.findViewById(R.id.opcom_nome);
		nome.setTypeface(tpMonserratRegular);

		// getImageLoader has normally initialised the loader already, so this guard is usually a
		// no-op.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		if (autor.getCapa() != null) {
			roundimageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(IOLService2Volley.getImageUrl(autor.getCapa().getCaminho(), 40),
							roundimageView, options);
		} else {
			roundimageView.setVisibility(View.GONE);
		}
		nome.setText(autor.getNome());
	}

	@Override
	public void onDestroy() {
		// Pages beyond the first go through the service cache, so it is cleared only when pagina
		// passed 1; destroy resets the ImageLoader singleton, which getImageLoader re-initialises
		// on next use.
		if (this.pagina > 1) {
			service.clearCache();
		}
		if (imageLoader != null) {
			if (imageLoader.isInited()) {
				imageLoader.stop();
				imageLoader.destroy();
			}
		}
		super.onDestroy();
	}

	/**
	 * The lists must exist before setGridView hands noticias to the adapter, and pagina must be
	 * set before getOpinioes reads it.
	 */
	private void initGrid() {
		// se tiver conecao ir buscar noticias
		publicacoes = new ArrayList<Publicacao>();

		noticias = new ArrayList<Noticia>();

		pagina = 1;
		setGridView();
		getOpinioes();
	}

	/**
	 * Builds a Publicacao query from fixed ctags joined with OR, the Artigo and Multimedia locals,
	 * multimedia type fields, the current page, the section tag and, when present, the author
	 * name; offline it only shows the error dialog.
	 */
	private void getOpinioes() {
		if (Utils.isOnline(activity)) {

			URLService service = new URLService("Publicacao");
			service.ordenar(false);
			service.dataLE("agora");
			service.ctag("tvi24");
			service.ctag("maisfutebol");
			service.ctag("NE::semsite");
			service.ctag("NE::semlista");
			service.coperador("OR");
			service.local("Artigo");
			service.local("Multimedia");
			service.campo("Multimedia.tipoMultimedia", "VIDEO|IMAGEM");
			service.campoNEValue("Multimedia.tipoMultimedia", "IMAGEM");
			service.campo("personalidade",false);
			service.pagina(pagina);

			if (tag != null) {
				service.tag(tag);
			}

			if (nomeAutor != null) {
				service.campo("personalidade.nome", nomeAutor);
			}

			// A null or empty response changes nothing, so the grid keeps its rows even though
			// pagina may already have been advanced.
			this.service.addRequest(service, (PublicacoesListener) response -> {
				if (response != null && !response.isEmpty()) {
					publicacoes = new ArrayList<Publicacao>(response);
					noticias = addNoticias_Publicacao(publicacoes);
					adapter.notifyDataSetChanged();
				}
			});

		} else
			Utils.showDialogError(activity, false, false);
	}

	/**
	 * Running count of processed publications, reset to 0 at the end of each call so every page
	 * starts a new cycle.
	 */
	private int count = 0;

	/**
	 * Every seventh publication adds a placeholder Noticia(null, null) before its own row, even
	 * when that publication yields no row; for 14 publications, placeholders land before the 7th
	 * and the 14th.
	 */
	private List<Noticia> addNoticias_Publicacao(List<Publicacao> publicacoes) {

		if (publicacoes == null)
			return noticias;

		for (Publicacao publicacao : publicacoes) {

			count++;

			if (count == 7) {// ver lista mais noticias/videos
				noticias.add(new Noticia(null, null));
				count = 0;
			}
			// Types other than ARTIGO, GALERIA and VIDEO, or items without a category, add no row.
			if (publicacao.getTipo().equals(Publicacao.Tipo.ARTIGO)
					&& publicacao.getArtigo().getCategoria() != null) {
				noticias.add(new Noticia(publicacao, getCategoria(publicacao
						.getArtigo().getCategoria())));
			}
			if (publicacao.getTipo().equals(Publicacao.Tipo.GALERIA)
					&& publicacao.getGaleria().getCategoria() != null) {
				noticias.add(new Noticia(publicacao, getCategoria(publicacao
						.getGaleria().getCategoria())));
			}

			if (publicacao.getTipo().equals(Publicacao.Tipo.VIDEO)
					&& publicacao.getVideo().getCategoria() != null) {
				noticias.add(new Noticia(publicacao, getCategoria(publicacao
						.getVideo().getCategoria())));
			}

		}
		count = 0;
		return noticias;
	}

	private Categoria getCategoria(String nomeCategoria) {

		return Categoria.parse(nomeCategoria);

	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only delivered while the fragment is started, because of the onStart and onStop
	 * registration.
	 */
	@Subscribe
	public void onConsentReceivedEvent(ConsentReceivedEvent event){
		adapter.notifyDataSetChanged();
	}

	private void setGridView() {

		adapter = new OpiniaoComentadorAdapter(activity, noticias, imageLoader,
				new RefreshListener() {

					@Override
					public void refresh() {
						// Requests continue only for pages 1 to 14, so page 15 is the last: at 14
						// and online, pagina becomes 15 and that page is fetched, and at 15 the
						// callback does nothing. Offline, pagina stays the same and getOpinioes
						// just shows the error dialog.
						if (pagina < 15 && pagina > 0) {
							if (Utils.isOnline(activity)) pagina++;
							getOpinioes();
						}
					}
				});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!Utils.isOnline(activity)) {
					Utils.showDialogError(activity, false, false);
				} else {

					// Grid positions index noticias directly; placeholder rows have no publication
					// and are ignored, as are GALERIA rows, which match neither branch below.
					Noticia noticia = noticias.get(position);
					if (noticia.getPublicacao() == null) return;

					if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.ARTIGO) {

						Intent intent = new Intent(activity,
								NoticiasViewPagerDoisActivity.class);
						// Opens the viewer with a single article at index 0 and the opinion flag
						// set.
						intent.putExtra("ARTIGO_" + 0, noticia);
						intent.putExtra("MAXNOTICIAS", 1);
						intent.putExtra("FRAGPOSITION", 0);
						intent.putExtra("ISOPINIAO", true);
						// Each tap counts toward the interstitial. When one is due and loaded, the
						// activity starts only after the ad closes, the counter resets and the
						// next ad is requested. When it is not loaded, a new load starts only if
						// the previous one completed, and the activity opens at once.
						Publicity.incrementCounterInterstitials();
						if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
							InterstitialAd interstitial = Publicity.getInterstitial();
							if (interstitial != null) {
								if (interstitial.isLoaded()) {
									interstitial.setAdListener(new AdListener()
									{
										// Called when an ad is shown.
										@Override
										public void onAdOpened() {
											// Tells analytics to skip its next event, presumably
											// the screen change the ad causes.
											if (getContext() != null) {
												TVI24App app = TVI24App.get(getContext());
												app.getAnalyticsManager().ignoreNextEvent();
											}
										}

										@Override
										public void onAdClosed() {
											super.onAdClosed();
											// The ad may close after the fragment is detached, and
											// starting an activity then would throw.
											if (!isAdded()) return;
											startActivity(intent);
										}
									});

									interstitial.show();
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
					}
					if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.VIDEO) {

						Intent intent = new Intent(activity,
								PlayerActivity.class);

						// Failures while filling the extras or launching the player are printed,
						// and the tap then does nothing.
						try {
							intent.putExtra("IDNOTICIA", noticia);
							intent.putExtra("TOTALNOTICIAS", 1);
							intent.putExtra("VIDEOATOCAR", noticia
									.getPublicacao().getVideo());
							Publicity.incrementCounterInterstitials();
							if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
								InterstitialAd interstitial = Publicity.getInterstitial();
								if (interstitial != null) {
									if (interstitial.isLoaded()) {
										interstitial.setAdListener(new AdListener()
										{
											// Called when an ad is shown.
											@Override
											public void onAdOpened() {
												if (getContext() != null) {
													TVI24App app = TVI24App.get(getContext());
													app.getAnalyticsManager().ignoreNextEvent();
												}
											}

											@Override
											public void onAdClosed() {
												super.onAdClosed();
												if (!isAdded()) return;
												startActivity(intent);
											}
										});

										interstitial.show();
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

		gridView.setAdapter(adapter);

	}

	/**
	 * Lazily fetches the ImageLoader singleton and gives it a default configuration if it has
	 * none; it relies on activity already being set for that configuration.
	 */
	public ImageLoader getImageLoader() {
		if(imageLoader == null)
			imageLoader = ImageLoader.getInstance();

		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));

		return imageLoader;
	}
}
