/*
 * Shows the opinion section as two views: a list of commentators (authors) and a paged grid of the
 * latest opinion publications. On tablets, a second paged grid of one author's publications
 * appears beside the list. onCreateView wires the phone tabs, queues the author request and loads
 * the first page of the latest grid. Each grid's adapter calls back through a refresh callback to
 * fetch the next page, and each response is turned into Noticia items, with an empty item every
 * seventh publication, appended to the list the adapter already holds. Article and video taps open
 * the matching activity, sometimes after an interstitial ad, while an author tap either fills the
 * tablet side grid or, on phones, replaces the main fragment with OpiniaoComentadorFragment.
 */
package pt.iol.tvi24.android.ui.fragments.opiniao;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.AutorListener;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.Autor;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.analytics.Screen;
import pt.iol.tvi24.android.listeners.RefreshListener;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.OpiniaoComentadorAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.OpiniaoListAdapter;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.OpiniaoUltimosAdapter;
import pt.iol.tvi24.android.ui.events.ConsentReceivedEvent;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.utils.PreferencesUtils;
import pt.iol.tvi24.android.utils.Utils;

import timber.log.Timber;

public class OpiniaoListFragment extends Fragment {

	/**
	 * Host activity, cast in onCreateView; a host that is not a BaseMainActivity fails there with
	 * a ClassCastException.
	 */
	private BaseMainActivity activity;

	private IOLService2Volley service;

	/**
	 * Backing list of the latest grid. The same instance is handed to the adapter in
	 * setGridListener and only grows by appends, so grid positions index it directly.
	 */
	private List<Noticia> noticias;

	private LinearLayout view;

	private ImageLoader imageLoader;

	private Utils utils;

	// adapters
	private OpiniaoUltimosAdapter adapter;
	private OpiniaoListAdapter opiniaoAdapter;
	private OpiniaoComentadorAdapter adapterCom;

	// campos de instânica
	private List<Artigo> artigos;
	private List<Publicacao> publicacoes;

	// grídes e listas
	private GridView gridView;
	private ListView opiniaoComentadoresList;
	private GridView gridViewCom;

	// variáveis para o correcto funcionamnto da página
	private List<Autor> opiniaoAutores;

	/**
	 * Set to the tapped author position in tablet mode; -1 until an author is tapped.
	 */
	private int lastPosition = -1;

	// Variáveis necessárias para paginação e layout
	public boolean isTabletMode;
	public boolean isTabletFull;
	private String tag;
	/**
	 * Page number of the latest feed: set to 1 by initGrid and raised by the adapter's refresh
	 * callback. onDestroy clears the service cache only when it is above 1.
	 */
	private int pagina;
	/**
	 * Publication counter used by addNoticias_Publicacao. It returns to 0 at every seventh
	 * publication and at the end of each call, so each batch restarts the placeholder spacing from
	 * zero.
	 */
	private int count = 0;
	private Typeface icon;

	// segunda página
	private int paginaCom;
	/**
	 * Author name with accents stripped and spaces turned into %20 by replaceAccentAndWhiteSpaces.
	 * It is used as the personalidade.nome filter in getOpinioesC and passed as an argument to
	 * OpiniaoComentadorFragment on phones.
	 */
	private String nomeAutor;
	private List<Publicacao> publicacaoCom;
	/**
	 * Backing list of the author grid; initGridC replaces it with a new instance on every author
	 * selection.
	 */
	private List<Noticia> noticiaCom;

	// botão ultimos
	Button btUltimos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A device counts as a tablet when either resource flag is true; tablet mode locks the
		// orientation to landscape, otherwise it is locked to portrait.
		isTabletFull = getResources().getBoolean(R.bool.tablet_full);
		isTabletMode = getResources().getBoolean(R.bool.tablet_seven) || isTabletFull;
		activity = (BaseMainActivity) getActivity();
		service = IOLService2Volley.getInstance(activity);
		imageLoader = activity.getImageLoader();
		utils = new Utils();
		icon = Utils.getIconsFont(activity);

		if(isTabletMode){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		// The root is cast to LinearLayout, so the opiniaolist layout must have a LinearLayout at
		// its top.
		view = (LinearLayout) inflater.inflate(R.layout.opiniaolist, container, false);

		TextView txtT = (TextView) view.findViewById(R.id.section_title);
		txtT.setText(R.string.menu_opiniao);
		txtT.setTypeface(Utils.getFontRegular(activity));
		txtT.setTextColor(getResources().getColor(R.color.branco));
		ImageView imageViewlogo = (ImageView) view.findViewById(R.id.imageViewlogo);
		ImageView imageViewlogoGrad = (ImageView) view.findViewById(R.id.imageViewlogoGrad);
		imageViewlogoGrad.setVisibility(View.VISIBLE);

		// OLTabs
		Button btComentadores = (Button) view.findViewById(R.id.ol_comentadores);
		btComentadores.setTypeface(Utils.getFontRegular(activity));

		btUltimos = (Button) view.findViewById(R.id.ol_ultimos);
		btUltimos.setTypeface(Utils.getFontRegular(activity));

		// The tab buttons get listeners only on phones. tabSelected is never called in tablet
		// mode, so both tab layouts keep whatever visibility the inflated layout gives them.
		if (!isTabletMode) {
			btComentadores.setOnClickListener(v ->{
				TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.OPINIAOCOMENTADORES);
				TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(
						new FirebaseAnalyticsEvent(Screen.OPINIAOCOMENTADORES.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				// Each tab tap switches the visible layout at once and stores the choice, so the
				// next onCreateView opens on the same tab.
				tabSelected(true);
				PreferencesUtils.setTabOpiniao(activity,true);
			});

			btUltimos.setOnClickListener(v -> {
				TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.OPINIAOULTIMAS);
				TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(
						new FirebaseAnalyticsEvent(Screen.OPINIAOULTIMAS.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
				tabSelected(false);
				PreferencesUtils.setTabOpiniao(activity,false);
			});

			// Restores the stored tab; true selects the commentators list, false the latest grid.
			tabSelected(PreferencesUtils.getTabOpiniao(activity));
		}

		// grídes
		gridViewCom = (GridView) view.findViewById(R.id.opcom_GridOpiniaoComentador);
		gridView = (GridView) view.findViewById(R.id.oplist_GridUltimas);

		// tag is set before either request is built, so getOpinioes and getOpinioesC always pass
		// this tag to the query.
		tag = getString(R.string.menu_tag_opiniao);
		/// metodos para chamar
		getAutores();
		// Runs right after getAutores has queued its request; the author list and the first latest
		// page load independently and may arrive in either order.
		initGrid();

		return view;
	}

	/**
	 * Shows one of the two tab layouts and hides the other, painting the active tab's indicator
	 * with the preto color and the inactive one light grey.
	 */
	private void tabSelected(boolean isComentadores) {
		RelativeLayout layoutComentadores = (RelativeLayout) view.findViewById(R.id.ol_rlListComentadores);
		RelativeLayout layoutUltimas = (RelativeLayout) view.findViewById(R.id.ol_rlGridUltimas);

		ImageView imageViewComentadores= (ImageView) view.findViewById(R.id.ol_imageComentadores);
		ImageView imageViewUltimas= (ImageView) view.findViewById(R.id.ol_imageUltimas);

		if (isComentadores){
			// mostrar
			layoutComentadores.setVisibility(View.VISIBLE);

			// esconder
			layoutUltimas.setVisibility(View.GONE);

			// cor de fundo
			imageViewComentadores.setBackgroundColor(getResources().getColor(R.color.preto));
			imageViewUltimas.setBackgroundColor(Color.parseColor("#E8E8E8"));
		}
		else{
			// mostrar
			layoutUltimas.setVisibility(View.VISIBLE);

			// esconder
			layoutComentadores.setVisibility(View.GONE);

			imageViewUltimas.setBackgroundColor(getResources().getColor(R.color.preto));
			imageViewComentadores.setBackgroundColor(Color.parseColor("#E8E8E8"));
		}
	}

	@Override
	public void onDestroy() {
		// pagina above 1 means the refresh callback moved past the first page at least once; only
		// then is the service cache cleared.
		if(pagina>1){
			service.clearCache();
		}
		// isInited skips stop and destroy on a loader that was never set up; this acts on the
		// loader instance taken from the activity in onCreateView.
		if (imageLoader != null && imageLoader.isInited()) {
			imageLoader.stop();
			imageLoader.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counted as the general opinion screen on every resume, separately from the tab and
		// author screens tracked on taps.
		TVI24App.get(activity).getAnalyticsManager().trackScreen(Screen.OPINIAO);
		TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(
				new FirebaseAnalyticsEvent(Screen.OPINIAO.getLabel(), FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));
	}

	// 1ª PÁGINA
	private void initGrid() {
		// Fresh lists and page 1 must be in place before setGridListener, because the adapter
		// keeps the noticias instance it receives and later pages are appended to that same list.
		artigos = new ArrayList<>();
		noticias = new ArrayList<>();
		pagina = 1;
		setGridListener();
		getOpinioes();
	}

	private void setGridListener() {
		adapter = new OpiniaoUltimosAdapter(activity, noticias, imageLoader, new RefreshListener() {

			@Override
			public void refresh() {
				// New pages load only while pagina is between 1 and 7 before the increment, so at
				// most 8 pages are fetched. Online, pagina is incremented before the request,
				// whatever its result.
				if (pagina < 8 && pagina > 0) {
					if (Utils.isOnline(activity)) pagina++;
					getOpinioes();
				}
			}
		});

		// Taps open nothing while offline; an error dialog is shown instead.
		gridView.setOnItemClickListener((parent, v, position, id) -> {
            if(!Utils.isOnline(activity)){
                Utils.showDialogError(activity,false,false);
                return;
            }
            // Positions index noticias directly, including any placeholder items added by
            // addNoticias_Publicacao; a placeholder (ad) row opens nothing.
            Noticia noticia = noticias.get(position);
            if (noticia.getPublicacao() == null) return;
            // The article viewer receives this single item as both its first and its only article,
            // with the opinion flag set.
            if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.ARTIGO) {
                Intent intent = new Intent(activity, NoticiasViewPagerDoisActivity.class);
                intent.putExtra("ARTIGO_0", noticia);
                intent.putExtra("MAXNOTICIAS", 1);
                intent.putExtra("FRAGPOSITION", 0);
                intent.putExtra("ISOPINIAO", true);
                // Every article or video tap raises the interstitial counter before Publicity
                // decides whether an ad is due.
                Publicity.incrementCounterInterstitials();
                // If an ad is due and a loaded interstitial exists, the activity starts only from
                // onAdClosed, after the ad. In that case the counter is reset and a new ad is
                // requested right after show. In every other branch the activity starts at once.
                if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                    InterstitialAd interstitial = Publicity.getInterstitial();
                    if (interstitial != null) {
                        if (interstitial.isLoaded()) {

                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdOpened() {
                                    if (getContext() != null) {
                                        // Asks analytics to ignore the next event while the ad is
                                        // on screen, guarded because the fragment may have lost
                                        // its context.
                                        TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                    }
                                }

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    // The fragment may have been detached while the ad was
                                    // showing; startActivity would then throw
                                    // IllegalStateException, so the tap is dropped.
                                    if (!isAdded()) return;
                                    startActivity(intent);
                                }
                            });
                            interstitial.show();
                            Publicity.resetCounterInterstitials();
                            Publicity.getIntertitalAds(getContext(), "hp", "hp");
                        } else {
                            // With no loaded ad, a new load is requested only when Publicity
                            // reports the previous load completed, and the activity opens without
                            // an ad.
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
            // Both type checks run in turn; an item whose type matches neither, such as GALERIA,
            // opens nothing.
            if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.VIDEO) {
                Intent intent = new Intent(activity, PlayerActivity.class);
                // Any exception while filling the video extras or showing the ad is logged through
                // Timber and the tap does nothing further.
                try {
                    intent.putExtra("IDNOTICIA", noticia);
                    intent.putExtra("TOTALNOTICIAS", 1);
                    intent.putExtra("VIDEOATOCAR", noticia.getPublicacao().getVideo());

                    Publicity.incrementCounterInterstitials();
                    if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                        InterstitialAd interstitial = Publicity.getInterstitial();
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {

                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdOpened() {
                                        if (getContext() != null) {
                                            TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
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
                    Timber.e(e);
                }
            }
        });
		gridView.setAdapter(adapter);
	}

	private void getOpinioes() {

		// Query for the latest opinion publications: the ctag values joined with OR, Artigo and
		// Multimedia local entries, only published items, multimedia of type IMAGEM excluded, and
		// personalidade set to false.
		URLService urlService = new URLService("Publicacao");
		// métodos de ordenação
		urlService.ordenar(false);

		urlService.ctag("tvi24");
		urlService.ctag("maisfutebol");
		urlService.ctag("NE::semsite");
		urlService.ctag("NE::semlista");
		urlService.coperador("OR");

		// campos locais
		urlService.local("Artigo");
		urlService.local("Multimedia");

		// métodos de pesquisa
		urlService.campo("publicados", true);

		// Filtrar layouts
		urlService.campoNEValue("Multimedia.tipoMultimedia", "IMAGEM");

		urlService.campo("personalidade", false);

		// The page number is read while the query is built, so the refresh callback must raise
		// pagina before calling this method.
		urlService.pagina(pagina);

		if (tag != null) {
			urlService.tag(tag);
		}

		// Offline, no request is made and an error dialog appears; the refresh callback leaves
		// pagina unchanged in that case.
		if (Utils.isOnline(activity)) {
			service.addRequest(urlService, (PublicacoesListener) list ->{
				// A null or empty response changes nothing, so a page past the end leaves the grid
				// as it was, while the refresh callback keeps asking until pagina reaches 8.
				if (list != null && !list.isEmpty()) {
					publicacoes = new ArrayList<>(list);

					// setNoticias receives the same list the adapter already holds, now longer,
					// and the grid then redraws.
					noticias.addAll(addNoticias_Publicacao(publicacoes));

					adapter.setNoticias(noticias);
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			Utils.showDialogError(activity, false, false);
		}
	}

	/**
	 * Converte publicações em Noticias, inserindo um item vazio a cada 7 publicações
	 */
	private List<Noticia> addNoticias_Publicacao(List<Publicacao> publicacoes) {
		// Example with 15 publications that all have a category, starting from count 0: p1 to p6,
		// an empty item, p7 to p13, an empty item, p14 and p15, giving 17 items.
		List<Noticia> noticias = new ArrayList<>();
		// A null input returns an empty list and leaves count untouched.
		if (publicacoes == null) {
			return noticias;
		} else {
			for (Publicacao publi : publicacoes) {
				count++;
				if (count == 7) {
					noticias.add(new Noticia(null, null));
					count = 0;
				}
				// A publication is kept only when it is ARTIGO, GALERIA or VIDEO and the matching
				// object has a category. Skipped ones still advance the counter, and the empty
				// item is added on the seventh even if that publication is then dropped.
				if (publi.getTipo().equals(Publicacao.Tipo.ARTIGO) && publi.getArtigo().getCategoria() != null) {
					noticias.add(new Noticia(publi, getCategoria(publi.getArtigo().getCategoria())));
				}
				if (publi.getTipo().equals(Publicacao.Tipo.GALERIA) && publi.getGaleria().getCategoria() != null ) {
					noticias.add(new Noticia(publi, getCategoria(publi.getGaleria().getCategoria())));
				}
				if (publi.getTipo().equals(Publicacao.Tipo.VIDEO) && publi.getVideo().getCategoria() != null) {
					noticias.add(new Noticia(publi, getCategoria(publi.getVideo().getCategoria())));
				}
			}
			// Resetting here means a new page never continues the spacing of the previous one, and
			// both grids can share the counter.
			count = 0;
		}

		return noticias;
	}

	private Categoria getCategoria(String categoria) {
		// Delegates to Categoria.parse for the category string of the article, gallery or video.
		return Categoria.parse(categoria);
	}

	// 2ª PÁGINA
	public void getAutores() {
		// Makes the author list visible and requests the authors only when online. Offline,
		// nothing is requested and no dialog is shown, unlike the publication requests.
		opiniaoComentadoresList = (ListView) view.findViewById(R.id.oplist_ListAutores);
		opiniaoComentadoresList.setVisibility(View.VISIBLE);

		if (Utils.isOnline(activity)) {

			URLService urlService = new URLService("Autor");
			urlService.tag("Comentadores%20TVI24");
			urlService.ordenar("nome");
			urlService.ctag("tvi24");
			urlService.ordenar("nome");
			urlService.quantidade(-1);
			// correr o request
			service.addRequest(urlService, new AutorListener() {
				@Override
				public void getList(List<Autor> list) {
					// A null or empty author list shows the error dialog with its first flag set,
					// whereas the offline dialogs in this class pass false.
					if (list != null && !list.isEmpty()) {
						setAutoresList(list);
					}
					else{
						Utils.showDialogError(activity,true,false);
					}
				}
			});
		}
	}

	private void setAutoresList(List<Autor> list) {

		// opiniaoAutores is a copy used to resolve taps by position; the adapter is built on the
		// original list.
		opiniaoAutores = new ArrayList<>(list);

		opiniaoAdapter = new OpiniaoListAdapter(activity, list, imageLoader);
		// Called with -1 and the tablet flag before any tap; later taps pass the tapped position
		// instead, and the tablet back button passes -1 again.
		opiniaoAdapter.notifyDataSetChanged(-1, isTabletMode);

		opiniaoComentadoresList.setAdapter(opiniaoAdapter);

		opiniaoComentadoresList.setOnItemClickListener((parent, v, position, id) -> {
            if(!Utils.isOnline(activity)){
                Utils.showDialogError(activity,false,false);
                return;
            }

            // The tapped row is selected and its position handed to the adapter together with the
            // tablet flag, so the adapter can mark it.
            opiniaoComentadoresList.setSelection(position);

            opiniaoAdapter.notifyDataSetChanged(position, isTabletMode);

            String nameAutor = opiniaoAutores.get(position).getNome();
            // Example: "Opinião Geral" is split by NFD into a plus a combining tilde, the mark is
            // removed and the space encoded, giving "Opiniao%20Geral"; analytics below keep the
            // raw name.
            nomeAutor = replaceAccentAndWhiteSpaces(nameAutor);

            // Analítica - Personalidade
            TVI24App.get(activity).getAnalyticsManager()
                    .trackScreen("Opini\u00e3o - " + nameAutor);

            // Analítica Firebase - Personalidade
            TVI24App.get(activity).getFirebaseAnalyticsManager()
                    .trackScreenEvent(new FirebaseAnalyticsEvent("Opini\u00e3o - " + nameAutor,
                            FirebaseAnalyticsEvent.ContentType.LIST.getLabel()));

            if (isTabletMode) {
                // With false this call changes nothing; only the back button's call with true
                // clears the selection.
                minimizeImageview(false);

                // colocar sinal de seleccção na imagem
                lastPosition = position;

                // fragmentos
                final RelativeLayout opBackButtonFragment = (RelativeLayout) activity
                        .findViewById(R.id.op_backbuttolayout);
                // These containers are found through the activity rather than this fragment's
                // view, whereas setRoundedImageView below searches this fragment's view.
                final RelativeLayout opUltimosFragment = (RelativeLayout) activity.findViewById(R.id.opcom_rlGridUltimas);
                final RelativeLayout opComentadoresFragment = (RelativeLayout) activity
                        .findViewById(R.id.opcom_rlGridOpiniaoComentador);

                setRoundedImageView(R.id.op_backbutton_circulo);

                Button backButton = (Button) activity.findViewById(R.id.op_backbutton);
                backButton.setTypeface(icon);
                // Back hides the author grid and back button, shows the latest grid again, resets
                // the tab label to the latest-opinion text at size 20 and clears the list
                // selection.
                backButton.setOnClickListener(v3 -> {
                    // mostrar fragmentos
                    opBackButtonFragment.setVisibility(View.GONE);
                    opComentadoresFragment.setVisibility(View.GONE);
                    opUltimosFragment.setVisibility(View.VISIBLE);
                    btUltimos.setText(R.string.opiniao_ultimos);
                    btUltimos.setTextColor(getResources().getColor(R.color.preto));
                    if (isTabletMode) {
                        btUltimos.setTextSize(20);
                    }
                    // minimizar iamgens
                    minimizeImageview(true);
                });

                // mostrar fragmentos
                opBackButtonFragment.setVisibility(View.VISIBLE);
                // An author tap shows the back button and author grid, hides the latest grid, and
                // writes the author's raw name on btUltimos at size 24.
                opUltimosFragment.setVisibility(View.GONE);
                opComentadoresFragment.setVisibility(View.VISIBLE);

                btUltimos.setText(nameAutor);
                btUltimos.setTextColor(getResources().getColor(R.color.preto));
                if (isTabletMode) {
                    btUltimos.setTextSize(24);
                }

                // faz a procura
                initGridC();
            }
            // Smartphone, abre um fragmento
            else {
                // On phones the author goes to the new fragment both as the encoded name and as
                // the serializable Autor. The interstitial counter is raised and announced on the
                // EventBus.
                OpiniaoComentadorFragment ovf = new OpiniaoComentadorFragment();
                Bundle arguments= new Bundle();
                arguments.putString("nomeAutor", nomeAutor);
                arguments.putSerializable("autor", opiniaoAutores.get(position));
                ovf.setArguments(arguments);

                // Incrementar no modo fragment interstitital
                Publicity.incrementCounterInterstitials();
                // Lançar evento de contador de interstitials incrementado
                EventBus.getDefault().post(new InterstitialCounterIncremented());

                // The main fragment is replaced with a back-stack entry, so Back returns to this
                // list.
                FragmentTransaction fg=getActivity().getSupportFragmentManager().beginTransaction();
                fg.replace(R.id.main_fragment, ovf);
                fg.addToBackStack(null);
                fg.commit();

            }
        });
	}

	private void minimizeImageview(boolean reset) {
		// Clears the list's checked rows and resets the adapter's marked position to -1 before a
		// plain redraw.
		if (reset) {
			opiniaoComentadoresList.clearChoices();
			opiniaoAdapter.notifyDataSetChanged(-1, isTabletMode);
			opiniaoAdapter.notifyDataSetChanged();
		}
	}

	public String replaceAccentAndWhiteSpaces(String stringAcentos) {
		// NFD splits accented letters into a base letter plus combining marks, which the pattern
		// deletes; afterwards only plain spaces are encoded as %20 and every other character stays
		// as it is.
		String strTemp = Normalizer.normalize(stringAcentos, Normalizer.Form.NFD);
		Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		return pattern.matcher(strTemp).replaceAll("").replace(" ", "%20");
	}

	// inicializa a grelha do opinador
	private void initGridC() {
		// New list instances, page 1 and a new adapter on each author selection mean a response
		// still pending for a previous author fails the identity check in getOpinioesC and is
		// discarded.
		publicacaoCom = new ArrayList<>();
		noticiaCom = new ArrayList<>();
		paginaCom = 1;
		setGridViewC();
		getOpinioesC();
	}

	@Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so ConsentReceivedEvent is handled only between onStart
        // and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
	public void onConsentReceivedEvent(ConsentReceivedEvent event) {
	    // adapterCom exists only after an author is chosen in tablet mode; adapter is set in
	    // onCreateView, which runs before onStart registers this subscriber.
	    if (adapterCom != null) {
	        adapterCom.notifyDataSetChanged();
	    }
		adapter.notifyDataSetChanged();
	}


	private void setGridViewC() {
		// Allows at most 15 author pages, against 8 for the latest grid. For example, paginaCom 14
		// becomes 15 and loads, and at 15 the callback does nothing. The page rises only online;
		// offline getOpinioesC shows the error dialog.
		adapterCom = new OpiniaoComentadorAdapter(activity, noticiaCom, imageLoader, () -> {
            if (paginaCom < 15 && paginaCom > 0) {
                if (Utils.isOnline(activity)) paginaCom++;
                getOpinioesC();
            }
        });

		// Same tap handling as the latest grid, except that video exceptions are printed with
		// printStackTrace instead of Timber.
		gridViewCom.setOnItemClickListener((parent, v, position, id) -> {
            if(!Utils.isOnline(activity)){
                Utils.showDialogError(activity,false,false);
                return;
            }
            // Positions index noticiaCom directly, so an empty placeholder row returns here
            // without opening anything.
            Noticia noticia = noticiaCom.get(position);
            if (noticia.getPublicacao() == null) return;
            if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.ARTIGO) {
                Intent i = new Intent(activity, NoticiasViewPagerDoisActivity.class);
                i.putExtra("ARTIGO_0", noticia);
                i.putExtra("MAXNOTICIAS", 1);
                i.putExtra("FRAGPOSITION", 0);
                i.putExtra("ISOPINIAO", true);
                // Same interstitial sequence as the latest grid: count the tap, then show a loaded
                // ad first or open the article at once.
                Publicity.incrementCounterInterstitials();
                if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                    InterstitialAd interstitial = Publicity.getInterstitial();
                    if (interstitial != null) {
                        if (interstitial.isLoaded()) {

                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdOpened() {
                                    if (getContext() != null) {
                                        TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                                    }
                                }

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    if (!isAdded()) return;
                                    startActivity(i);
                                }
                            });
                            interstitial.show();
                            Publicity.resetCounterInterstitials();
                            Publicity.getIntertitalAds(getContext(), "hp", "hp");
                        } else {
                            if (Publicity.getInterstititialCompleted()) {
                                Publicity.getIntertitalAds(getContext(), "hp", "hp");
                            }
                            startActivity(i);
                        }
                    } else {
                        startActivity(i);
                    }
                } else {
                    startActivity(i);
                }

            }
            if (noticia.getPublicacao().getTipo() == Publicacao.Tipo.VIDEO) {
                Intent intent = new Intent(activity, PlayerActivity.class);
                try {
                    intent.putExtra("IDNOTICIA", noticia);
                    intent.putExtra("TOTALNOTICIAS", 1);
                    intent.putExtra("VIDEOATOCAR", noticia.getPublicacao().getVideo());

                    Publicity.incrementCounterInterstitials();
                    if (Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
                        InterstitialAd interstitial = Publicity.getInterstitial();
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {

                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdOpened() {
                                        if (getContext() != null) {
                                            TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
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
        });
		gridViewCom.setAdapter(adapterCom);
	}

	private void getOpinioesC() {

		// Same base query as getOpinioes, plus dataLE with "agora" and a tipoMultimedia field of
		// VIDEO|IMAGEM before the IMAGEM exclusion. Once an author is chosen, a personalidade.nome
		// filter is added.
		URLService urlService = new URLService("Publicacao");
		// métodos de ordenação
		urlService.ordenar(false);
		// campos de pesquisa
		urlService.dataLE("agora");
		urlService.ctag("tvi24");

		urlService.ctag("maisfutebol");
		urlService.ctag("NE::semsite");
		urlService.ctag("NE::semlista");
		urlService.coperador("OR");

		// campos locais
		urlService.local("Artigo");
		urlService.local("Multimedia");

		// métodos de pesquisa
		urlService.campo("Multimedia.tipoMultimedia", "VIDEO|IMAGEM");

		// Filtrar layouts
		urlService.campoNEValue("Multimedia.tipoMultimedia", "IMAGEM");

		urlService.campo("personalidade", false);

		urlService.pagina(paginaCom);

		if (tag != null) {
			urlService.tag(tag);
		}

		// nomeAutor stays null until an author is tapped; without it the query is not narrowed to
		// one author.
		if (nomeAutor != null) {
			urlService.campo("personalidade.nome", nomeAutor);
		}

		if (Utils.isOnline(activity)) {
			// Captures the list current when the request is sent; if initGridC has replaced
			// noticiaCom by the time the response arrives, the response belongs to an earlier
			// author and is ignored.
			final List<Noticia> noticiaPedido = noticiaCom;
			service.addRequest(urlService, new PublicacoesListener() {
				@Override
				public void getList(List<Publicacao> list) {
					if (noticiaPedido == noticiaCom && list != null && !list.isEmpty()) {
						publicacaoCom = new ArrayList<>(list);

						// Uses the same placeholder spacing as the latest grid, starting again
						// from zero for this batch.
						noticiaCom.addAll(addNoticias_Publicacao(publicacaoCom));

						adapterCom.setNoticias(noticiaCom);
						adapterCom.notifyDataSetChanged();
					}
				}
			});
		} else {
			Utils.showDialogError(activity, false, false);
		}
	}

	/**
	 * Makes the view with the given id in this fragment's layout an oval, center-cropped image
	 * with no border; the caller ignores the returned view.
	 */
	private RoundedImageView setRoundedImageView(int id){
			RoundedImageView mask = (RoundedImageView) view.findViewById(id);
			mask.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mask.setCornerRadius(10);
			mask.setBorderWidth(0f);
			mask.mutateBackground(true);
			mask.setOval(true);
			return mask;
	}

}
