/*
 * Shows one photo gallery. onCreate reads the gallery id and a notification flag from the
 * arguments, then loads fonts and the tablet flags. onCreateView inflates the layout and requests
 * the gallery from the service. The request's callback fills the title, photo count, date,
 * synopsis, thumbnail grid and share bar, or shows an error dialog when the result is null.
 * Tapping a thumbnail counts toward the interstitial pacing and may show an ad before opening the
 * full-screen image activity at that position. The close button returns either to a fresh main
 * activity or to the previous screen.
 */
package pt.iol.tvi24.android.ui.fragments.photos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.listeners.GaleriaListener;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.listeners.ImageListener;
import pt.iol.tvi24.android.ui.activities.main.MainSmartphoneActivity;
import pt.iol.tvi24.android.ui.activities.noticias.ImageFullActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.PhotoAdapter;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.views.ArticleShareView;
import pt.iol.tvi24.android.utils.Utils;

public class PhotoGalleryFragment extends Fragment{
	
	/**
	 * Argument key that newInstance writes the gallery id under and onCreate reads back.
	 */
	private static String ID_TAG = "id_galeria";
	private Typeface icon;
	private Typeface regular;
	
	private boolean isFromNotification;
	ImageView btnPlus;
	TextView sinopse;
	private String galeriaid;
	private ImageListener imageListener;

	TextView txtTitulo;
	TextView  txtData;
	TextView txtTotalFotos;
	Galeria galeria;
	PhotoAdapter  gridAdapter;
	
	GridView gridView;
	
	Context context;
	boolean isTabletMode;
	private boolean isTabletFull;
	
	List<Multimedias> multimedias;
	private IOLService2Volley service;
	
	private static final String TIPO_GALERIA = "galeria";

	public static PhotoGalleryFragment newInstance(String id) {
		PhotoGalleryFragment fragment = new PhotoGalleryFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ID_TAG, id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		icon = Utils.getIconsFont(getActivity());
		regular = Utils.getFontRegular(getActivity());
		// Either tablet flag counts as tablet mode, which locks the activity to sensor landscape
		// and skips wiring the synopsis toggle in the callback.
		isTabletFull = getResources().getBoolean(R.bool.tablet_full);
		isTabletMode = getResources().getBoolean(R.bool.tablet_seven)
				|| isTabletFull;
		if (isTabletMode) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		service = IOLService2Volley.getInstance(getActivity());
		// getArguments is only non-null when arguments were set, as newInstance does; any other
		// construction fails here.
		galeriaid =  getArguments().getString(ID_TAG);
		// newInstance never puts this flag, so it stays false unless the caller adds it to the
		// same arguments bundle.
		isFromNotification = getArguments().getBoolean("EXTRA_IS_NOTIFICATION", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_gallery, container, false);
		
		Button btn_close = (Button) view.findViewById(R.id.photogal_closebutton);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A gallery opened from a notification has no screen behind it, so the close
				// button starts the main activity as a new root task instead of finishing.
				if(isFromNotification) {
					openMenuPrincipal();
				} else{
					// Closing counts as a navigation for interstitial pacing, and the posted event
					// lets subscribers react to the new count.
					Publicity.incrementCounterInterstitials();
					EventBus.getDefault().post(new InterstitialCounterIncremented());
					getActivity().finish();
				}
			}
		});
		
		txtTitulo = (TextView) view
				.findViewById(R.id.photogal_titulo);
		txtTitulo.setTypeface(regular);
		txtData = (TextView) view
				.findViewById(R.id.photogal_datapub);
		txtData.setTypeface(regular);
		txtTotalFotos = (TextView) view
				.findViewById(R.id.photogal_totalphoto);
		txtTotalFotos.setTypeface(regular);
		sinopse = (TextView) view
				.findViewById(R.id.photogal_sinopse);
		gridView = (GridView) view.findViewById(R.id.photogal_gridView);
		btnPlus = (ImageView) view
				.findViewById(R.id.photogal_btnplus);
		
		// The callback runs after this method has returned and fills the views captured above; a
		// null gallery takes the error branch at the end.
		service.addRequest("Galeria", galeriaid, new GaleriaListener() {
			
			@Override
			public void getGaleria(Galeria galeria) {
				PhotoGalleryFragment.this.galeria = galeria;
				if(PhotoGalleryFragment.this.galeria!=null){
					txtTitulo.setText(PhotoGalleryFragment.this.galeria.getTitulo());
					// The count is shown as the size plus a fixed suffix, so a size of 12 reads
					// "12 FOTOS".
					txtTotalFotos.setText(PhotoGalleryFragment.this.galeria.getTamanho()+" FOTOS");
					txtData.setText(PhotoGalleryFragment.this.galeria.getData());
					// A null summary hides the synopsis view instead of showing empty text.
					setTextView(sinopse, PhotoGalleryFragment.this.galeria.getResumo());
					
					// Only phones get the expand button; on tablets btnPlus keeps its layout
					// visibility and has no listener.
					if(!isTabletMode){
						if(PhotoGalleryFragment.this.galeria.getResumo()!=null){
							btnPlus.setVisibility(View.VISIBLE);
							btnPlus.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Each tap flips the synopsis visibility and plays the
									// matching half-turn animation, so the icon's rotation follows
									// the open or closed state.
									if(sinopse.isShown()){
										sinopse.setVisibility(View.GONE);
										btnPlus.startAnimation(AnimationUtils
												.loadAnimation(getActivity(), R.anim.rotatemenos180));
									}else{
										sinopse.setVisibility(View.VISIBLE);
										btnPlus.startAnimation(AnimationUtils
												.loadAnimation(getActivity(), R.anim.rotate180));
									}
								}
							});
						}else{
							btnPlus.setVisibility(View.GONE);
						}
					}
					
					
					multimedias=PhotoGalleryFragment.this.galeria.getMultimedias();
					// A null photo list leaves the grid without an adapter, so nothing can be
					// tapped.
					if(multimedias!=null){
						gridAdapter = new PhotoAdapter(context, multimedias);
						gridView.setAdapter(gridAdapter);
						gridView.setOnItemClickListener((parent, itemView, position, id) -> {
							// The counter is raised before the check, so this tap itself counts
							// toward the threshold.
							Publicity.incrementCounterInterstitials();
							if(Publicity.checkIfIsToShowInterstitialActivity(getContext())) {
								InterstitialAd interstitial = Publicity.getInterstitial();
								if(interstitial != null) {
									// With a loaded ad, opening the image waits for onAdClosed,
									// and the counter is reset and a new ad requested right after
									// show. Without one, a new ad is requested only if the
									// previous load completed, and the image opens at once.
									if(interstitial.isLoaded()) {
										interstitial.setAdListener(new AdListener() {
											@Override
											public void onAdOpened() {
												if(getContext() != null) {
													// Asks the analytics manager to ignore its next
													// event, which is the one the ad opening would
													// trigger.
													TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
												}
											}

											@Override
											public void onAdClosed() {
												super.onAdClosed();
												// The fragment may have been detached while the ad
												// was on screen, so the launch is skipped when there
												// is no context.
												if(getContext() != null) {
													startActivity(ImageFullActivity.getLaunchIntent(getContext(), position, PhotoGalleryFragment.this.galeria));
												}
											}
										});
										interstitial.show();
										Publicity.resetCounterInterstitials();
										Publicity.getIntertitalAds(getContext(), "hp", "hp");
									} else {
										if(Publicity.getInterstititialCompleted()){
											Publicity.getIntertitalAds(getContext(), "hp", "hp");
										}
										startActivity(ImageFullActivity.getLaunchIntent(getContext(), position, PhotoGalleryFragment.this.galeria));
									}
								} else {
									startActivity(ImageFullActivity.getLaunchIntent(getContext(), position, PhotoGalleryFragment.this.galeria));
								}
							} else {
								startActivity(ImageFullActivity.getLaunchIntent(getContext(), position, PhotoGalleryFragment.this.galeria));
							}
						});
					}

					// The share bar is only configured while the fragment is attached to an
					// activity.
					if(getActivity()!=null){
						ArticleShareView shareView = (ArticleShareView) view.findViewById(R.id.ll_shares);
						shareView.init(getActivity());
						shareView.configShares(PhotoGalleryFragment.this.galeria, TIPO_GALERIA);
					}
				} else if(getActivity()!=null)
					Utils.showDialogError(getActivity(), true,true);
			}
		});
		
		return view;
	}
	
	/**
	 * A non-null string is set with the regular typeface; null sets the view to GONE and leaves
	 * its old text.
	 */
	final void setTextView(TextView v, String s) {
		if (s != null) {
			v.setText(s);
			v.setTypeface(regular);
		} else
			v.setVisibility(View.GONE);
	}
	
	private void openMenuPrincipal() {
		Intent intent = new Intent(getActivity(), MainSmartphoneActivity.class);
		// CLEAR_TASK together with NEW_TASK removes the current task's activities, so the main
		// activity becomes the only screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

}
