/*
 * Shows one photo gallery full screen in a ViewPager, opening at a given photo. The launch intent
 * carries only the gallery id and start position, so onCreate either restores the whole Galeria
 * saved by onSaveInstanceState or fetches it through the service, and the response replaces the
 * pager's empty adapter. Each page change runs updateLayout, which refreshes the "n DE total"
 * counter and caption and reports the photo to both analytics trackers, except on its first call,
 * which only arms onResumeFlagAnalytics. Back and the close button raise the interstitial counter
 * and post an event that this activity receives itself while it is registered between onStart and
 * onStop.
 */
package pt.iol.tvi24.android.ui.activities.noticias;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.listeners.GaleriaListener;
import pt.iol.iolservice2.android.model.Galeria;
import pt.iol.iolservice2.android.model.Multimedias;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tvi24.android.listeners.ImageListener;
import pt.iol.tvi24.android.ui.adapters.viewpageradapters.ImageAdapter;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.utils.Utils;

public class ImageFullActivity extends Activity {

    private static final String GALERIA = "GALERIA";
    private static final String EXTRA_GALERIA_ID = "GALERIAID";
    private static final String EXTRA_POSITION = "POSITION";

    private IOLService2Volley service;
    private ImageLoader imageLoader;
    private ViewPager gallery;
    private ImageAdapter galleryAdapter;
    private TextView fotoAtual, totalFotos, fotoTitle, photogal_totalphoto;
    private Galeria galeria;
    private List<Multimedias> multimedias;
    private Typeface regular, icon;
    private RelativeLayout bottomBar;
    private int position;
    private ImageListener imageListener;
    /**
     * False until updateLayout has run once, because that first call sets it instead of tracking.
     * While it is false, onResume tracks nothing. Once it is true the gallery has been loaded or
     * restored, so galeria is non-null wherever it is read.
     */
    private boolean onResumeFlagAnalytics = false;
    // indica a foto (1,2,3 ...) para o Analytics
    private int posicaoAnalytics = 0;

    /**
     * Runs for every InterstitialCounterIncremented event while registered, including those this
     * activity posts from back and close, and leaves the decision to show an interstitial to
     * Publicity.
     */
    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event) {
        Publicity.checkIfIsToShowInterstitial(this);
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

    @Override
    public void onBackPressed() {
        // The counter is raised before the post, so the handler sees the new value. The activity
        // is still registered here, so its own handler gets the event.
        Publicity.incrementCounterInterstitials();
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        super.onBackPressed();
    }

    /**
     * Only the id and position go into the intent, so galeria must be non-null, and the activity
     * fetches the full gallery itself.
     */
    public static Intent getLaunchIntent(Context context, int position, Galeria galeria) {
        Intent intent = new Intent(context, ImageFullActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_GALERIA_ID, galeria.getId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagefull);
        // Stays empty when the intent has no extras. The check below then skips the fetch and the
        // pager remains empty.
        String galeriaId = "";

        service = IOLService2Volley.getInstance(this);

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton and onDestroy destroys it, so it is initialised
        // here only when it is not already set up.
        if (!imageLoader.isInited()) {
            imageLoader.init(
                    ImageLoaderConfiguration.createDefault(this));
        }
        regular = Utils.getFontRegular(this);
        icon = Utils.getIconsFont(this);

        Button btnclose = (Button) findViewById(R.id.photototal_btnclose);
        btnclose.setTypeface(icon);
        btnclose.setOnClickListener(onClickListener -> {
            Publicity.incrementCounterInterstitials();
            EventBus.getDefault().post(new InterstitialCounterIncremented());
            finish();
        });

        gallery = (ViewPager) findViewById(R.id.galleryfull);
        fotoAtual = getTextView(R.id.if_gallery_fotonumber);
        totalFotos = getTextView(R.id.if_gallery_total);
        fotoTitle = getTextView(R.id.if_gallery_title);
        photogal_totalphoto = getTextView(R.id.photogal_totalphoto);
        bottomBar = (RelativeLayout) findViewById(R.id.if_bottombar);
        photogal_totalphoto.setTypeface(regular);

        // A tap on a page shows or hides the bottom bar and the close button together, using the
        // bar's current visibility as the state.
        imageListener = i -> {
            if (bottomBar.isShown()) {
                bottomBar.setVisibility(View.GONE);
                btnclose.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                btnclose.setVisibility(View.VISIBLE);
            }
        };

        // Restores only when a Galeria was saved. It is null if the activity was recreated before
        // the fetch returned, and the else branch then fetches again using the intent extras.
        if (savedInstanceState != null && savedInstanceState.getSerializable(GALERIA) != null) {
            position = savedInstanceState.getInt(EXTRA_POSITION);
            this.galeria = (Galeria) savedInstanceState.getSerializable(GALERIA);
            multimedias = galeria.getMultimedias();
            totalFotos.setText(multimedias.size() + "");
            // On this path this is the first updateLayout call, so it only arms the flag, and the
            // onResume that follows tracks the restored photo.
            updateLayout(position);
        } else {
            multimedias = new ArrayList<Multimedias>();
            if (getIntent().getExtras() != null) {
                galeriaId = getIntent().getExtras().getString(EXTRA_GALERIA_ID);
                position = getIntent().getExtras().getInt(EXTRA_POSITION, 0);
            }
            if (galeriaId != null && !galeriaId.isEmpty())
                getFullGallery(galeriaId);
        }

        galleryAdapter = new ImageAdapter(this, imageLoader, multimedias, imageListener);
        gallery.setAdapter(galleryAdapter);
        gallery.setCurrentItem(position);

        gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                position = i;
                updateLayout(i);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clears both caches and destroys the shared loader, so any later user, including a new
        // instance of this activity, must initialise it again.
        if (imageLoader != null) {
            if (imageLoader.isInited()) {
                imageLoader.clearDiscCache();
                imageLoader.clearMemoryCache();
                imageLoader.stop();
                imageLoader.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    // Salvar o estado enquanto se roda a App
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the pager's current item and the whole Galeria, which is still null if the fetch
        // has not completed.
        savedInstanceState.putInt(EXTRA_POSITION, gallery.getCurrentItem());
        savedInstanceState.putSerializable(GALERIA, galeria);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Numbering is 1-based: position 2 in a 10-photo gallery titled T is tracked as "T - 3 de
        // 10".
        posicaoAnalytics = position + 1;

        if (onResumeFlagAnalytics) {
            TVI24App.get(this).getAnalyticsManager().trackScreen(galeria.getTitulo() + " - " + posicaoAnalytics + " de " + galeria.getMultimedias().size());

            // FirebaseAnalytics
            String url = FirebaseAnalyticsEvent.trimUrl(galeria.getMultimedias().get(position).getCaminhoAbsoluto());
            String thisTitle = galeria.getTitulo();
            String thisType = FirebaseAnalyticsEvent.ContentType.GALLERY.getLabel();
            TVI24App.get(this).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(url, thisTitle, thisType));
        }
    }


    /**
     * When offline it shows an error dialog and the pager stays empty. Otherwise the response
     * replaces galeria and multimedias, and the adapter is rebuilt because the old one wraps the
     * earlier empty list. A null response shows an error dialog.
     */
    private void getFullGallery(String galeriaId) {

        if (!Utils.isOnline(this)) {
            Utils.showDialogError(this, false, true);
            return;
        }

        service.addRequest("Galeria", galeriaId, new GaleriaListener() {

            @Override
            public void getGaleria(Galeria galeria) {
                ImageFullActivity.this.galeria = galeria;
                if (ImageFullActivity.this.galeria != null) {
                    multimedias = ImageFullActivity.this.galeria.getMultimedias();
                    galleryAdapter = new ImageAdapter(ImageFullActivity.this, ImageFullActivity.this.imageLoader, multimedias, imageListener);
                    gallery.setAdapter(galleryAdapter);
                    gallery.setCurrentItem(ImageFullActivity.this.position);
                    // Only position 0 is tracked here. On this path the flag is still false, so
                    // the updateLayout call below arms it instead of tracking.
                    if (position == 0) {
                        posicaoAnalytics = position + 1;
                        TVI24App.get(ImageFullActivity.this).getAnalyticsManager().trackScreen(ImageFullActivity.this.galeria.getTitulo() + " - " + posicaoAnalytics + " de " + ImageFullActivity.this.galeria.getMultimedias().size());

                        String thisTitle = ImageFullActivity.this.galeria.getTitulo();
                        String thisType = FirebaseAnalyticsEvent.ContentType.GALLERY.getLabel();

                        String url = FirebaseAnalyticsEvent.trimUrl(ImageFullActivity.this.galeria.getMultimedias().get(position).getCaminhoAbsoluto());
                        TVI24App.get(ImageFullActivity.this).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(url, thisTitle, thisType));
                    }
                    totalFotos.setText(multimedias.size() + "");

                    updateLayout(position);
                } else
                    Utils.showDialogError(ImageFullActivity.this, true, true);
            }
        });
    }

    /**
     * Shows i as a 1-based counter: i = 4 of 12 photos gives "5 DE 12". Once the flag is set it
     * sends a screen event and a Firebase event per page. i must be a valid index into
     * multimedias.
     */
    private void updateLayout(int i) {
        posicaoAnalytics = (i + 1);
        photogal_totalphoto.setText(posicaoAnalytics + " DE " + this.multimedias.size());
        if (onResumeFlagAnalytics) {
            TVI24App.get(ImageFullActivity.this).getAnalyticsManager().trackScreen(this.galeria.getTitulo() + " - " + posicaoAnalytics + " de " + this.galeria.getMultimedias().size());

            String thisTitle = this.galeria.getTitulo();
            String thisType = FirebaseAnalyticsEvent.ContentType.GALLERY.getLabel();
            String url = FirebaseAnalyticsEvent.trimUrl(this.galeria.getMultimedias().get(i).getCaminhoAbsoluto());
            TVI24App.get(ImageFullActivity.this).getFirebaseAnalyticsManager().trackScreenEvent(new FirebaseAnalyticsEvent(url, thisTitle, thisType));
        } else {
            onResumeFlagAnalytics = true;
        }
        fotoAtual.setText((i + 1) + "");

        // The caption is replaced only when the title is non-null and not the literal string
        // "null". Otherwise the previous photo's caption stays on screen.
        String titulo = multimedias.get(i).getTitulo();
        if (titulo != null) {
            if (!titulo.equals("null"))
                fotoTitle.setText(multimedias.get(i).getTitulo() + "");
        }
    }


    /**
     * Applies the regular font, so regular must be loaded before the first call, as onCreate does.
     */
    private TextView getTextView(int resource_id) {
        TextView tv = (TextView) findViewById(resource_id);
        tv.setTypeface(regular);
        return tv;
    }


}
