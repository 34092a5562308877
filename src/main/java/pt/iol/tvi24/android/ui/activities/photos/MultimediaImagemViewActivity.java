/*
 * Shows one photo full screen. onCreate looks up the item by the ID_ extra through the service,
 * then draws its image and title, or shows an error dialog when the result is null. Tapping the
 * image toggles the close button and bottom bar together. Leaving by back or the close button
 * bumps the interstitial counter and posts InterstitialCounterIncremented. The activity,
 * registered on the default EventBus from onStart to onStop, answers that event by checking
 * whether to show an interstitial.
 */
package pt.iol.tvi24.android.ui.activities.photos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.listeners.MultimediaImagemListener;
import pt.iol.iolservice2.android.model.MultimediaImagem;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.utils.Utils;

public class MultimediaImagemViewActivity extends Activity {

    private Button btnClose;
    private ImageView img;
    private TextView titulo;
    private RelativeLayout bottomBar;

    protected ImageLoader imageLoader;
    /**
     * Shared by every displayImage call: grey colour while loading, for empty URIs and on failure,
     * with memory and disk caching. RGB_565 stores 2 bytes per pixel instead of the 4 of
     * ARGB_8888.
     */
    protected DisplayImageOptions options;
    private String id;
    private MultimediaImagem multimediaImagem;

    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event){
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the counter event reaches this activity only while
        // it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // The counter step and event come before super, which finishes the activity.
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia_imagem);

        IOLService2Volley service = IOLService2Volley.getInstance(this);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.bg_cinza) // resource or drawable
                .showImageForEmptyUri(R.color.bg_cinza) // resource or drawable
                .showImageOnFail(R.color.bg_cinza) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // This key is passed as the id of the "Multimedia" request below.
        id = getIntent().getExtras().getString("ID_");

        bottomBar = (RelativeLayout)findViewById(R.id.mi_bottombar);

        titulo = (TextView)findViewById(R.id.mi_titulo_foto);
        titulo.setTypeface(Utils.getFontRegular(this));

        btnClose = (Button)findViewById(R.id.mi_btnclose);
        btnClose.setTypeface(Utils.getIconsFont(this));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same counter step as back, but finish closes the viewer without going through
                // onBackPressed.
                Publicity.incrementCounterInterstitials();
                EventBus.getDefault().post(new InterstitialCounterIncremented());
                finish();
            }
        });

        img = (ImageView)findViewById(R.id.multimedia_img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility of the bar decides the new state, so each tap flips both
                // views between visible and gone together.
                if(bottomBar.isShown()){
                    btnClose.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
                else{
                    btnClose.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The result arrives in the listener, and a null item is the failure case.
        service.addRequest("Multimedia", id, new MultimediaImagemListener(){

            @Override
            public void getMultimediaImagem(MultimediaImagem imagem) {
                multimediaImagem = imagem;
                if(multimediaImagem != null) {
                    displayImage(multimediaImagem.getCaminhoImagem(), img);

                    titulo.setText(multimediaImagem.getTitulo());
                } else {
                    Utils.showDialogError(MultimediaImagemViewActivity.this, true, true);
                }
            }
        });
    }

    /**
     * Initialises the shared loader if needed before use. The stored path is turned into an
     * address by IOLService2Volley.getImageUrl with 600, then loaded into img with the shared
     * options.
     */
    public void displayImage(String path, ImageView img) {
        if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        imageLoader.displayImage(IOLService2Volley.getImageUrl(path, 600), img, options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
