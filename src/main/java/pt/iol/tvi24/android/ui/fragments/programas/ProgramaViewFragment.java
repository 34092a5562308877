/*
 * Shows one programme's detail page: a cover image above a list holding a header row, a synopsis
 * row and one row per video, all taken from the Programa in the "PROGRAMA" argument. onCreateView
 * builds the rows and the adapter before setLayout fills in the cover and buttons. Tapping a video
 * row opens the player, possibly after an interstitial ad. The shared image loader is stopped and
 * destroyed with the fragment.
 */
package pt.iol.tvi24.android.ui.fragments.programas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.Video;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.ItemPrograma;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.adapters.listviewadapters.ProgramaViewAdapter;
import pt.iol.tvi24.android.ui.views.TextViewIcon;
import pt.iol.tvi24.android.utils.Utils;

public class ProgramaViewFragment extends Fragment{

    private static final String EPISODIOS = "EPISODIOSTV";

	private Programa programa;
    private ListView listView;

    private ProgramaViewAdapter adapter;
    private List<ItemPrograma> items;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private boolean isTabletFull;
    private View view;
    private IOLService2Volley service;

    Activity activity;
    public Typeface icon;
    private Utils utils;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.programaview, container, false);
		activity = getActivity();
        isTabletFull = getResources().getBoolean(R.bool.tablet_full) ||
                getResources().getBoolean(R.bool.tablet_seven);

        // Both tablet sizes reuse the activity's API client, while phones use the shared instance.
        if(isTabletFull){
            service = ((BaseMainActivity)activity).getAPIClient();
        }else{
            service = IOLService2Volley.getInstance(activity);
        }

		utils = new Utils();
		icon = Utils.getIconsFont(activity);

        imageLoader = ImageLoader.getInstance();
        // Initialising here lets a loader destroyed by an earlier onDestroy work again.
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // Images are cached neither in memory nor on disk, and empty or failed loads show the gray
        // background colour. RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.color.bg_cinza)
        .showImageOnFail(R.color.bg_cinza)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .cacheInMemory(false)
        .cacheOnDisk(false)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        // Requires a "PROGRAMA" argument; without arguments getArguments() returns null and this
        // line throws.
        programa = (Programa)getArguments().getSerializable("PROGRAMA");
        items = new ArrayList<>();
        // The HEADER row always comes first.
        items.add(new ItemPrograma(ItemPrograma.Tipo.HEADER));

        listView = (ListView)view.findViewById(R.id.mylist);
        // addSinopse creates the adapter that addVideos notifies, so this order must stay.
        addSinopse();
        addVideos();

		setLayout();
        return view;
    }
    
    @Override
    public void onDestroy() {
    	
    	super.onDestroy();
    	// The loader is the shared instance, so it is stopped and destroyed only while it is still
    	// set up. Clearing the field makes a second call do nothing.
    	if (imageLoader != null && imageLoader.isInited()) {
            imageLoader.stop();
            imageLoader.destroy();
            imageLoader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the page comes back, the programme title is reported as the screen name to
        // both analytics managers.
        TVI24App.get(activity).getAnalyticsManager().trackScreen(programa.getTitulo());
        TVI24App.get(activity).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(programa.getTitulo(), FirebaseAnalyticsEvent.ContentType.INFO.getLabel()));
    }

    private void setLayout(){

        final int width = Utils.getScreenWidth();

        // Phone layouts have their own logo and back button, and both act as system back; tablets
        // skip them.
        if(!isTabletFull){

            ImageView logo = (ImageView)view.findViewById(R.id.imageViewlogo);
            logo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });

            TextViewIcon back = (TextViewIcon)view.findViewById(R.id.pv_backbutton);
            back.setTextColor(getResources().getColor(R.color.branco));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    activity.onBackPressed();
                }
            });
        }
        ImageView iv = (ImageView)view.findViewById(R.id.pv_capa);
        // The cover loads at screen width only when the programme has one and the device is
        // online. Otherwise the view is centre-cropped and given the bare drawable URI with the
        // same options.
        if(programa.containsCapa() && Utils.isOnline(activity))
            imageLoader.displayImage(IOLService2Volley.getImageUrl(programa.getCapa().getCaminho(), width), iv, options);
        else{
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage("drawable://", iv, options);
        }
        
        RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.pubTviplayer);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openTviPlayer(activity);
            }
        });
        TextView txt = (TextView)view.findViewById(R.id.pubTviplayerText);
        txt.setTypeface(Utils.getFontRegular(activity));
    }
    
    private void addSinopse(){

        // A row is added only if no equal row is already in the list, as judged by ItemPrograma's
        // equals.
        if(!items.contains(new ItemPrograma()))items.add(new ItemPrograma());
        if(!items.contains(new ItemPrograma(programa.getSinopse()))){
            items.add(new ItemPrograma(programa.getSinopse()));
        }

        adapter = new ProgramaViewAdapter(activity, items, imageLoader);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((AdapterView<?> parent, View view, final int position, long id) -> {

            // Only video rows react; taps on the header and synopsis rows are ignored.
            if(items.get(position).getTipo() != ItemPrograma.Tipo.VIDEO){
                return;
            }

            if (!Utils.isOnline(activity)) {
                Utils.showDialogError(activity, false, false);
                return;
            }
            final Intent intent = new Intent(activity, PlayerActivity.class);
            Video video = items.get(position).getVideo();
            // The player gets the video wrapped as a single news item, with its category parsed
            // from the video's first keyword.
            intent.putExtra("IDNOTICIA", new Noticia(new Publicacao(video), Categoria.parse(video.getPrimeiraPalavraChave())));
            intent.putExtra("TOTALNOTICIAS", 1);
            intent.putExtra("VIDEOATOCAR", video);

            // Increment the counter of interstitial ads.
            Publicity.incrementCounterInterstitials();

            // When Publicity says an interstitial is due and one is loaded, the player starts only
            // after the ad closes. In every other branch the player starts at once.
            if(Publicity.checkIfIsToShowInterstitialActivity(getContext())) {

                InterstitialAd interAd = Publicity.getInterstitial();
                if(interAd != null) {
                    if (interAd.isLoaded()) {
                       // onAdOpened tells analytics to ignore the next event. getContext() may be
                       // null if the fragment has been detached by then, so it is checked first.
                       interAd.setAdListener(new AdListener(){

                            @Override
                            public void onAdOpened() {
                               if(getContext() != null) {
                                   TVI24App.get(getContext()).getAnalyticsManager().ignoreNextEvent();
                               }
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                
                                activity.startActivity(intent);
                            }
                        });
                        interAd.show();
                        // The counter restarts after a shown ad, and a new ad is requested for
                        // next time.
                        Publicity.resetCounterInterstitials();

                        // reload publicity after show
                        Publicity.getIntertitalAds(getContext(), "hp", "hp");
                    } else {
                        // A new ad load is requested only if Publicity reports the previous load
                        // as completed.
                        if (Publicity.getInterstititialCompleted())
                        // reload publicity when not loaded
                            Publicity.getIntertitalAds(getContext(), "hp", "hp");

                        activity.startActivity(intent);
                    }
                } else {
                    activity.startActivity(intent);
                }

            } else {
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The programme's videos, which it carries, one VIDEO row each after the synopsis.
     */
    private void addVideos(){
        // Without videos, the list keeps only the header and synopsis rows.
        if(!programa.containsVideos()) return;
        for(Video video : programa.getVideos()) items.add(new ItemPrograma(video));
        adapter.notifyDataSetChanged();
    }

}
