/*
 * Shows photo galleries full screen in a ViewPager, with one PhotoGalleryFragment per gallery id,
 * starting at the page given in the launching intent. The intent carries a count and that many
 * indexed gallery ids and Noticia objects. These fill two lists kept at the same indexes: the id
 * list drives the pager adapter, and the Noticia list drives analytics and paging dates. Selecting
 * a page near the end, or opening with fewer than seven ids, requests older galleries from the
 * service, appends them and rebuilds the id list. Each shown gallery is reported as a screen to
 * analytics and as a hex-encoded JSON event to the server, and leaving with back feeds the
 * interstitial counter.
 */
package pt.iol.tvi24.android.ui.activities.photos;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.PublicacoesListener;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.photos.PhotoGalleryFragment;
import pt.iol.tvi24.android.utils.Utils;

public class PhotoGalleryActivityViewPagerActivity extends FragmentActivity {

	/**
	 * Intent extra keys. ID_TAG and NOTICA_TAG are suffixed with an index, so the first gallery is
	 * read from "ID_0" and "NOTICIA_0".
	 */
	private static String LIST_POSITION = "LIST_POSITION";
	private static String MAX_SIZE = "FIRST_MAX";
	private static String ID_TAG = "ID_";
	private static String NOTICA_TAG = "NOTICIA_";
	private static String FRAGMENT_TAG = "photo_fragment";
	private static String FROM = "FROM";

	/**
	 * Index-aligned with noticiasViewPager: entry i is the gallery id of the Noticia at i, and its
	 * size is the pager's page count.
	 */
	private List<String> noticiasIdGaleria;
	private List<Noticia> noticiasViewPager;
	
	private PhotosPagerAdapter adapter;
	
	/**
	 * listPosition is the page to open on; pos tracks the selected page and picks the Noticia that
	 * analytics reports.
	 */
	private int listPosition;
	private int pos;
	
	private IOLService2Volley service;
	private Activity activity;
	
	private String fromTag = "";
	private String categoriaTag = "";
	
	/**
	 * Set while a load of older galleries is pending, so page changes during it start no second
	 * request.
	 */
	private boolean isDownloading = false;
	
	public int count = 0;

	/**
	 * Stays false until the first onResume, which only sets it, because onCreate already reports
	 * the opening page.
	 */
	private boolean onResumeFlagAnalytics = false;

	/**
	 * Posts the event before super.onBackPressed, while this activity is still registered, so
	 * onInterstitialCounterIncremented checks the interstitial against the counter just raised.
	 */
	public void onBackPressed() {
		Publicity.incrementCounterInterstitials();
		EventBus.getDefault().post(new InterstitialCounterIncremented());
		super.onBackPressed();
	}

	@Subscribe
	public void onInterstitialCounterIncremented(InterstitialCounterIncremented event){
		Publicity.checkIfIsToShowInterstitial(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration covers only the started span. Each register here is paired with the
		// unregister in onStop, because EventBus refuses a second registration of the same
		// subscriber.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.photo_gallery_activity);
		
		activity = this;
		
		int maxSize = 0;
		// When there are no extras, maxSize stays 0 and the lists start empty, so the loop below
		// never reads the null bundle.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			maxSize = extras.getInt(MAX_SIZE);
			listPosition = extras.getInt(LIST_POSITION);
			fromTag = extras.getString(FROM);
			categoriaTag = extras.getString("categoria", null);
		}
		
		service = IOLService2Volley.getInstance(this);
		
		noticiasIdGaleria = new ArrayList<>();
		noticiasViewPager = new ArrayList<>();
		for(int i=0; i<maxSize;i++) {
			noticiasIdGaleria.add(extras.getString(ID_TAG+i));
			noticiasViewPager.add((Noticia) extras.getSerializable(NOTICA_TAG+i));
		}
		
		adapter = new PhotosPagerAdapter(getSupportFragmentManager());

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		// adicionar listener para carregar mais noticias para a viewpager
		viewPager.setAdapter(adapter);
		// Keeps one page built on each side of the current one.
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				pos = position;

				// Loads more once the selected page is within the last four, e.g. with 20 ids any
				// page from 16 up asks, and only one request runs at a time.
				if(position > noticiasIdGaleria.size()-5){
					get_OldNoticias_FromService(categoriaTag);
				}
				sendAnalyticsScreen();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Selecting page 0 when it is already current fires no onPageSelected, so that start page
		// is reported right here instead.
		viewPager.setCurrentItem(listPosition, false);
		if(viewPager.getCurrentItem() == 0){
			sendAnalyticsScreen();
		}

		// A short starting list is topped up at once, without waiting for a page selection.
		if(noticiasIdGaleria.size()<7) {
			get_OldNoticias_FromService(categoriaTag);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
	}

	public static final String DUMMYCHARS = "A12FFA";
	public static final String SPLITCHAR = "Z";
	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();



	/**
	 * Null gives "". Otherwise it returns the fixed marker and separator, followed by the hex of
	 * the text's bytes in the default charset.
	 */
	public static String encryptHex(String contentJson) {
		if (contentJson == null) {
			return "";
		} else {
			return DUMMYCHARS + SPLITCHAR + bytesToHex(contentJson.getBytes());
		}

	}

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first. Masking with 0xff turns
	 * negative bytes unsigned, so -1 becomes 255, giving "FF", and 10 gives "0A".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];

		for (int j = 0; j < bytes.length; ++j) {
			int v = bytes[j] & 0xff;

			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0xf];
		}

		return new String(hexChars);
	}

	/**
	 * Builds a JSON object with the six values as strings under fixed keys in this order, then
	 * encodes it with encryptHex.
	 */
	public static String encryptSmartTop(String idGaleria, String tipoPublicacao, String origem, String subOrigem1, String subOrigem2, String user) {
		String jString = "{"
				+ "\"idConteudo\": \""+idGaleria+"\","
				+ "\"tipoConteudo\": \""+tipoPublicacao+"\","
				+ "\"plataforma\": \""+origem+"\","
				+ "\"origem\": \""+subOrigem1+"\","
				+ "\"programa\": \""+subOrigem2+"\","
				+ "\"idUser\": \""+user+"\""
				+ "}";
		return encryptHex(jString);
	}

	private URLService setURLSmartTopEncoded(String smartTopDecoded){
		URLService urlService = new URLService();
		urlService.setURLSmartTopEncoded(smartTopDecoded);
		return urlService;
	}
	/**
	 * Reads the gallery at pos. Only sendAnalyticsScreen calls it, and only after checking that
	 * the gallery exists.
	 */
	private void sendServerAnalyticsGalleryEvent() {
		//post analytics to server
		String smartTopEncoded = encryptSmartTop(noticiasViewPager.get(pos).getPublicacao().getGaleria().getId(),"galeria","app","tvi24","","");
		IOLService2Volley service2Volley = IOLService2Volley.getInstance(activity);
		if(service2Volley!=null) service2Volley.addRequest(setURLSmartTopEncoded(smartTopEncoded));
	}

	/**
	 * Reports nothing unless pos falls inside the list and the item has a gallery with a title.
	 * Then it sends the named screen, the server event and a Firebase screen event with the
	 * gallery content type.
	 */
	public void sendAnalyticsScreen() {
		if(activity != null && noticiasViewPager != null && pos < noticiasViewPager.size() && noticiasViewPager.get(pos).getPublicacao() != null && noticiasViewPager.get(pos).getPublicacao().getGaleria() != null && noticiasViewPager.get(pos).getPublicacao().getGaleria().getTitulo() != null) {
			String screenTitle = "Galeria - " + noticiasViewPager.get(pos).getPublicacao().getGaleria().getTitulo();
			TVI24App.get(activity).getAnalyticsManager().trackScreen(screenTitle);
			sendServerAnalyticsGalleryEvent();

			String contentUrl = FirebaseAnalyticsEvent.trimUrl(null);
			String contentTitle = noticiasViewPager.get(pos).getPublicacao().getGaleria().getTitulo();
			String categoria = FirebaseAnalyticsEvent.ContentType.GALLERY.getLabel();
			TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(contentUrl, contentTitle, categoria));
		}
	}

	/**
	 * getCount reads the live id list, so after a load calls notifyDataSetChanged the pager grows
	 * to the new size. Each page is built fresh from its id.
	 */
	private class PhotosPagerAdapter extends FragmentStatePagerAdapter {


		public PhotosPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		@Override
		public int getCount() {
			return noticiasIdGaleria.size();
		}
		
	}



	private PhotoGalleryFragment getFragment(int position) {
		return PhotoGalleryFragment.newInstance(noticiasIdGaleria.get(position));
	}

	/**
	 * When offline, shows the error dialog and leaves isDownloading unset. A request goes out only
	 * when the activity was opened from the menu_tag_ultimas origin; other origins release the
	 * flag at once.
	 */
	public void get_OldNoticias_FromService(String categoria) {
		if(Utils.isOnline(this)){
			// One request at a time: the pages selected while it is pending start none.
			if (isDownloading) return;
			isDownloading = true;
			if(fromTag.equals(getResources().getString(R.string.menu_tag_ultimas))) {

				URLService serviceRequest = getURL_OlderPublicacao(categoria);
				service.addRequest(serviceRequest,
						new PublicacoesListener() {
							@Override
							public void getList(List<Publicacao> listPublicacoes) {
								// A null list shows a toast and an empty one adds nothing. Both
								// still clear isDownloading below, so the next near-end page can
								// retry.
								if (listPublicacoes == null) {
									Toast.makeText(PhotoGalleryActivityViewPagerActivity.this, "Error", Toast.LENGTH_SHORT).show();
								} else if (listPublicacoes != null && !listPublicacoes.isEmpty()) {
									List<Noticia> novasNoticias = addNoticias_Publicacao(listPublicacoes);

									for (int i = 0; i < novasNoticias.size(); i++) {
										// Entries without a gallery, such as the filler ones and
										// articles or videos, are dropped here.
										if (novasNoticias.get(i).getPublicacao() != null && novasNoticias.get(i).getPublicacao().getGaleria() != null)
											noticiasViewPager.add(novasNoticias.get(i));
									}

									// Rebuilt from noticiasViewPager rather than appended to, so
									// each id stays at the same index as its Noticia.
									noticiasIdGaleria = new ArrayList<>();
									for (int i = 0; i < noticiasViewPager.size(); i++) {
										noticiasIdGaleria.add(noticiasViewPager.get(i).getPublicacao().getGaleria().getId());
									}

									adapter.notifyDataSetChanged();
								}
								isDownloading = false;
							}
						});
			} else {
				isDownloading = false;
			}

		} else {
			Utils.showDialogError(activity, false, false);
		}
	}

	/**
	 * "Desporto" uses only the maisfutebol ctag, any other name sets it as tag plus the tvi24
	 * ctag, and null adds both ctags. The remaining filters are the same on every call.
	 */
	private URLService getURL_OlderPublicacao(String categoria) {
		URLService urlService = new URLService("Publicacao");
		if(categoria != null) { 
			if(categoria.equals("Desporto")) {
				urlService.ctag("maisfutebol");
			} else {
				urlService.tag(categoria);
				urlService.ctag("tvi24");
			}
		} else {
			urlService.ctag("tvi24");
			urlService.ctag("maisfutebol");
		}
		urlService.ctag("NE::semsite");
		urlService.ctag("NE::semlista");
		urlService.coperador("OR");
		urlService.ordenar(false);
		urlService.local("Galeria");
		urlService.campo("capa", false);
		
		urlService.campo("Multimedia.tipoMultimedia", "VIDEO|IMAGEM");
		urlService.campoNEValue("Multimedia.tipoMultimedia", "IMAGEM");

		// Once items are loaded, the request is bounded with dataLT by the date of the last
		// Noticia in the list, so each load continues from the oldest shown item. With an empty
		// list no date bound is set.
		if(noticiasViewPager != null && noticiasViewPager.size() > 0) {
			urlService.dataLT(URLService.dataMiliseconds(noticiasViewPager.get(noticiasViewPager.size()-1).getPublicacao().getLongDate()));
		}
		
		return urlService;
	}

	/**
	 * Converts only articles, galleries and videos whose category is set; every other entry is
	 * skipped. count restarts at 0 on return, so filler positions start over with each batch: for
	 * 15 items, empty entries go before the 7th and the 14th.
	 */
	private List<Noticia> addNoticias_Publicacao(List<Publicacao> listPublicacoes) {
		List<Noticia> noticias = new ArrayList<>();
		if(listPublicacoes==null) return noticias;
		for(Publicacao item : listPublicacoes){
			count++;
			// every seventh entry is an empty Noticia
			if(count == 7) {
				noticias.add(new Noticia(null, null));
				count = 0;
			}
			
			if(item.getTipo().equals(Publicacao.Tipo.ARTIGO)){
				if(item.getArtigo().getCategoria()!=null) {
					noticias.add(new Noticia(item, getCategoria(item.getArtigo().getCategoria())));
				}
			}
			if(item.getTipo().equals(Publicacao.Tipo.GALERIA)){
				if(item.getGaleria().getCategoria()!=null) {
					noticias.add(new Noticia(item, getCategoria(item.getGaleria().getCategoria())));
				}
			}
			if(item.getTipo().equals(Publicacao.Tipo.VIDEO)){
				if(item.getVideo().getCategoria()!=null) {
					noticias.add(new Noticia(item, getCategoria(item.getVideo().getCategoria())));
				}
			}
		}
		count = 0;
		return noticias;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, such as coming back from another screen, report the current gallery
		// again.
		if (onResumeFlagAnalytics){
			sendAnalyticsScreen();
		} else {
			onResumeFlagAnalytics = true;
		}
	}

	private Categoria getCategoria(String categoria){
		return Categoria.parse(categoria);
	}
}
