/*
 * Runs the phone home screen: it locks the orientation, wires up the drawer, view flipper and
 * header, counts one interstitial opportunity at launch, shows the news list and fills the left
 * drawer with the menu. Taps on featured items turn a position into a tagged id string from Utils
 * and send it to one of the openers (dossier, article, gallery, video, live broadcast, web link).
 * Every opener except the browser one increments the shared Publicity counter first. When
 * Publicity allows an ad and a loaded interstitial exists, the ad is shown and the target activity
 * starts only after it closes; otherwise the target starts at once.
 */
package pt.iol.tvi24.android.ui.activities.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.URLService;
import pt.iol.iolservice2.android.listeners.ArtigoListener;
import pt.iol.iolservice2.android.listeners.tvi.CanalEmissaoListener;
import pt.iol.iolservice2.android.model.Artigo;
import pt.iol.iolservice2.android.model.EmissaoTVI24;
import pt.iol.iolservice2.android.model.Publicacao;
import pt.iol.iolservice2.android.model.onlive.Onlive;
import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.TVI24App;
import pt.iol.tvi24.android.models.Categoria;
import pt.iol.tvi24.android.models.Noticia;
import pt.iol.tvi24.android.ui.activities.dossiers.DossiersActivity;
import pt.iol.tvi24.android.ui.activities.main.base.BaseMainActivity;
import pt.iol.tvi24.android.ui.activities.noticias.NoticiasViewPagerDoisActivity;
import pt.iol.tvi24.android.ui.activities.onlive.OnliveActivity;
import pt.iol.tvi24.android.ui.activities.photos.PhotoGalleryActivity;
import pt.iol.tvi24.android.ui.activities.videos.PlayerActivity;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;
import pt.iol.tvi24.android.ui.fragments.MenuFragment;
import pt.iol.tvi24.android.ui.fragments.noticias.ListNoticiasFragment;
import pt.iol.tvi24.android.utils.Utils;

public class MainSmartphoneActivity extends BaseMainActivity implements MenuFragment.OnFragmentInteractionListener {

    /**
     * Created in the constructor, so each activity instance owns exactly one list fragment, which
     * onCreate hands to performTransaction.
     */
    public ListNoticiasFragment noticiasListFragment;

    public MainSmartphoneActivity() {
        // The fragment exists before onCreate runs but is not attached until performTransaction
        // adds it.
        this.noticiasListFragment =  new ListNoticiasFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTabletMode comes from the base class; tablet mode locks landscape, anything else locks
        // portrait.
        if(isTabletMode){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This class never sets a content view, so these lookups rely on super.onCreate having set
        // a layout that contains these ids; a missing drawer_layout would make the next line
        // throw.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        viewFlipper = (ViewFlipper)findViewById(R.id.viewflipper);
        // Clears any animation so the flipper does not animate on startup.
        viewFlipper.setAnimation(null);
        performTransactionEmptyHeader();
        shareButton = (Button)findViewById(R.id.main_sharebutton);
        //publicity
        Publicity.incrementCounterInterstitials();
        // The event is posted after the increment, so it follows the counter change made for this
        // launch.
        EventBus.getDefault().post(new InterstitialCounterIncremented());

        // The constructor-built list fragment goes into the main content area through the base
        // class transaction helper.
        performTransaction(noticiasListFragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is already in the drawer container, and the "MenuFrag"
        // tag lets it be found later by tag.
        fragmentTransaction.replace(R.id.left_drawer, new MenuFragment(), "MenuFrag");

        // commit is asynchronous, so the menu fragment is attached after onCreate returns, not
        // immediately.
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void performTransactionTablet(int buttonId, String artigoId, boolean widgetMode) {
        // No-op on phones; only the tablet activity builds a fragment here.
        return;
    }

    /**
     * The public void (View) signature lets a layout reference this method as a click handler; it
     * toggles the start drawer depending on whether it is currently visible.
     */
    public void onClickBtn_(View v) {
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
            slidingContent();
        else
            slidingMenu();
    }

    @Override
    public void onFragmentInteraction(String id) {
        // Menu interactions are ignored in this activity.
        return;
    }

    public void Destaques_Click(View v){
        // Uses the position Utils currently holds for the featured block, not anything from the
        // clicked view.
        int position = Utils.getDestaques_position();
        Destaques_Click_Id(position);
    }

    public void Destaques_List_Click(View v){
        // The view's tag must hold an Integer: the cast unboxes it, so a null tag throws
        // NullPointerException and a tag of another type throws ClassCastException.
        int position = (int)v.getTag();
        Destaques_Click_Id(position);
    }

    public void Destaques_Click_Id(int position) {
        // The position indexes Utils.getId_destaques(); the tags are tested with contains in this
        // order and the first match wins, so "#artigo#55" calls openArtigo("55") and a string with
        // no known tag does nothing.
        String c_idd = Utils.getId_destaques().get(position);
        if(c_idd.contains("#dossier#")){
            // Every "#dossier#" is removed and the rest is split on the first "-". For example,
            // "#dossier#123-Eleicoes" opens id "123" with title "Eleicoes", and "#dossier#123"
            // opens "123" with the default title "Dossier". With "#dossier#12-A-B" the title is
            // "A-B".
            String[] arr_dossier = c_idd.replace("#dossier#","").split("-", 2);
            // split with a limit of 2 always yields one or two elements, so these two branches
            // cover every result.
            if (arr_dossier.length>1) {
                openDossier(arr_dossier[0], arr_dossier[1]);
            } else if (arr_dossier.length == 1){
                openDossier(arr_dossier[0],"Dossier");
            }
        } else if(c_idd.contains("#artigo#")){
            openArtigo(c_idd.replace("#artigo#",""));
        } else if (c_idd.contains("#galeria#")){
            openGaleria(c_idd.replace("#galeria#",""));
        } else  if (c_idd.contains("#video#")){
            // The video branch ignores the id text and takes the Noticia at the same position in
            // Utils.getVideos(), so that list must stay aligned with the id list.
            openVideo(Utils.getVideos().get(position));
        } else if (c_idd.contains("#livehp#")) {
            openDirecto();
        } else if (c_idd.contains("#weblink#")){
            openBrowser(c_idd.replace("#weblink#",""));
        }
    }

    /**
     * Opens a dossier, optionally behind an interstitial; the same counter-and-check sequence is
     * repeated in the other openers.
     */
    private void openDossier(final String id, final String title) {
        //PUBLICIDADE
        Publicity.incrementCounterInterstitials();
        // The counter is incremented before the check, so the check already counts this tap.
        if (Publicity.checkIfIsToShowInterstitialActivity(this)) {
            final InterstitialAd publicidade = Publicity.getInterstitial();
            if (publicidade != null) {
                boolean real_loaded = publicidade.isLoaded();
                // With a loaded ad, the launch moves into onAdClosed, so the dossier opens only
                // after the user dismisses the ad.
                if (real_loaded) {
                    publicidade.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            //******************EVENTOS - EVENTO IGNORADO -  PUBLICIDADE - TRANSIÇÃO */
                            TVI24App.get(MainSmartphoneActivity.this).getAnalyticsManager().ignoreNextEvent();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Builds the intent from the captured final id and title when the ad
                            // closes.
                            Intent i = DossiersActivity.getLaunchIntent(MainSmartphoneActivity.this, id, title);
                            MainSmartphoneActivity.this.startActivity(i);
                        }
                    });

                    // Only this branch, where an ad was actually shown, resets the counter; the
                    // other branches leave it to keep growing, and getIntertitalAds is called for
                    // the next ad.
                    publicidade.show();
                    Publicity.resetCounterInterstitials();
                    Publicity.getIntertitalAds(this, "hp", "hp");
                } else {
                    // An interstitial that exists but is not loaded: getIntertitalAds is called
                    // again only if getInterstititialCompleted returns true, and the dossier opens
                    // at once without an ad.
                    if (Publicity.getInterstititialCompleted()) //a que acabou de ser mostrada!
                    {
                        Publicity.getIntertitalAds(this, "hp", "hp");
                    }
                    Intent i = DossiersActivity.getLaunchIntent(MainSmartphoneActivity.this, id, title);
                    MainSmartphoneActivity.this.startActivity(i);
                }
            } else {
                // No interstitial object at all, so the dossier opens directly.
                Intent i = DossiersActivity.getLaunchIntent(MainSmartphoneActivity.this, id, title);
                MainSmartphoneActivity.this.startActivity(i);
            }

        }
        else {
            // Publicity decided no ad is due, so the dossier opens directly.
            Intent i = DossiersActivity.getLaunchIntent(MainSmartphoneActivity.this, id, title);
            MainSmartphoneActivity.this.startActivity(i);


        }
        //FIM PUBLICIDADE
    }

    /**
     * The article is fetched asynchronously; everything below runs later in the listener, and a
     * null item means nothing opens.
     */
    public void openArtigo (String artigoId){
        try{
            getAPIClient().addRequest("Artigo", artigoId, new ArtigoListener() {
                @Override
                public void getArtigo(Artigo item) {
                    if (item!=null){
                        Noticia publicacao = null;
                        Categoria categoriaArtigo = null;
                        
                        try {
                          // The category is parsed from the first keyword. No keywords, a null
                          // list, or a name with no matching constant all fall back to OUTROS.
                          categoriaArtigo = Categoria.parse(item.getPalavrasChave().get(0));
                        } catch (Exception e){
                          categoriaArtigo = Categoria.OUTROS;
                        }

                        // The Noticia wraps a Publicacao built from the fetched Artigo together
                        // with the resolved category.
                        publicacao = new Noticia(new Publicacao(item), categoriaArtigo);
                        Intent i = new Intent(MainSmartphoneActivity.this, NoticiasViewPagerDoisActivity.class);
                        try {

                            // The pager gets a single article: key index 0 matches FRAGPOSITION 0
                            // and a MAXNOTICIAS count of 1.
                            i.putExtra("ARTIGO_0", publicacao);
                            i.putExtra("MAXNOTICIAS", 1);
                            i.putExtra("FRAGPOSITION", 0);

                            //PUBLICIDADE
                            Publicity.incrementCounterInterstitials();
                            // Unlike the other openers, the counter increment and ad check happen
                            // only once the article has arrived, not at tap time.
                            if (Publicity.checkIfIsToShowInterstitialActivity(MainSmartphoneActivity.this)) {
                                final InterstitialAd publicidade = Publicity.getInterstitial();
                                if (publicidade != null) {
                                    boolean real_loaded = publicidade.isLoaded();
                                    if (real_loaded) {
                                        publicidade.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdOpened() {
                                                //******************EVENTOS - EVENTO IGNORADO -  PUBLICIDADE - TRANSIÇÃO */ 
                                                TVI24App.get(MainSmartphoneActivity.this).getAnalyticsManager().ignoreNextEvent();
                                            }

                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                // i is captured by the anonymous listener, so it
                                                // must never be reassigned in this method.
                                                MainSmartphoneActivity.this.startActivity(i);
                                            }
                                        });

                                        publicidade.show();
                                        Publicity.resetCounterInterstitials();
                                        Publicity.getIntertitalAds(MainSmartphoneActivity.this, "hp", "hp");
                                    } else {
                                        if (Publicity.getInterstititialCompleted()) //a que acabou de ser mostrada!
                                        {
                                            Publicity.getIntertitalAds(MainSmartphoneActivity.this, "hp", "hp");
                                        }
                                        MainSmartphoneActivity.this.startActivity(i);
                                    }
                                } else {
                                    MainSmartphoneActivity.this.startActivity(i);
                                }

                            }
                            else {
                              MainSmartphoneActivity.this.startActivity(i);
                            }
                            //FIM PUBLICIDADE
                        } catch (Exception err){
                            // Any failure while building or launching is printed and swallowed, so
                            // the user simply sees no new screen.
                            err.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public void openGaleria(String id){
        // The gallery id travels under the "ID_" key.
        final Intent i = new Intent(this, PhotoGalleryActivity.class);
        i.putExtra("ID_", id);
        //PUBLICIDADE
        Publicity.incrementCounterInterstitials();
        // Same ad gate as openDossier; the gallery opens immediately unless a loaded ad is shown
        // first.
        if (Publicity.checkIfIsToShowInterstitialActivity(MainSmartphoneActivity.this)) {
            final InterstitialAd publicidade = Publicity.getInterstitial();
            if (publicidade != null) {
                boolean real_loaded = publicidade.isLoaded();
                if (real_loaded) {
                    publicidade.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            //******************EVENTOS - EVENTO IGNORADO -  PUBLICIDADE - TRANSIÇÃO */ 
                            TVI24App.get(MainSmartphoneActivity.this).getAnalyticsManager().ignoreNextEvent();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            MainSmartphoneActivity.this.startActivity(i);
                        }
                    });

                    // Shown ad: counter reset and getIntertitalAds called, as in openDossier.
                    publicidade.show();
                    Publicity.resetCounterInterstitials();
                    Publicity.getIntertitalAds(MainSmartphoneActivity.this, "hp", "hp");
                } else {
                    if (Publicity.getInterstititialCompleted()) //a que acabou de ser mostrada!
                    {
                        Publicity.getIntertitalAds(MainSmartphoneActivity.this, "hp", "hp");
                    }
                    MainSmartphoneActivity.this.startActivity(i);
                }
            } else {
                MainSmartphoneActivity.this.startActivity(i);
            }

        }
        else {
                MainSmartphoneActivity.this.startActivity(i);
        }
        //FIM PUBLICIDADE


    }

    /**
     * getPublicacao().getVideo() is dereferenced before the counter changes, so a null Noticia or
     * Publicacao throws here and no ad logic runs.
     */
    public void openVideo(Noticia publicacao) {
        Intent i = new Intent(this, PlayerActivity.class);
        // The player gets the item, a total of 1 and the video to play.
        i.putExtra("IDNOTICIA", publicacao);
        i.putExtra("TOTALNOTICIAS", 1);
        i.putExtra("VIDEOATOCAR", publicacao.getPublicacao().getVideo());

        //PUBLICIDADE
        Publicity.incrementCounterInterstitials();
        // Same ad gate as the other openers, with the player as the target.
        if (Publicity.checkIfIsToShowInterstitialActivity(MainSmartphoneActivity.this)) {
            final InterstitialAd publicidade = Publicity.getInterstitial();
            if (publicidade != null) {
                boolean real_loaded = publicidade.isLoaded();
                if (real_loaded) {
                    publicidade.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            //******************EVENTOS - EVENTO IGNORADO -  PUBLICIDADE - TRANSIÇÃO */ 
                            TVI24App.get(MainSmartphoneActivity.this).getAnalyticsManager().ignoreNextEvent();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            MainSmartphoneActivity.this.startActivity(i);
                        }
                    });

                    // Shown ad: counter reset and getIntertitalAds called, as in openDossier.
                    publicidade.show();
                    Publicity.resetCounterInterstitials();
                    Publicity.getIntertitalAds(MainSmartphoneActivity.this, "hp", "hp");
                } else {
                    if (Publicity.getInterstititialCompleted()) //a que acabou de ser mostrada!
                    {
                        Publicity.getIntertitalAds(MainSmartphoneActivity.this, "hp", "hp");
                    }
                    MainSmartphoneActivity.this.startActivity(i);
                }
            } else {
                MainSmartphoneActivity.this.startActivity(i);
            }

        }
        else {
            MainSmartphoneActivity.this.startActivity(i);
        }
        //FIM PUBLICIDADE
    }

    /**
     * Requests the current broadcast for the TVI24 channel from a fixed live-broadcast endpoint
     * and opens the live screen when the response arrives.
     */
    private void openDirecto() {
        URLService urlService = new URLService();
        urlService.setURL("https://front-api.broadcaster.example/api/v1/live/broadcast?canal=TVI24");

        IOLService2Volley.getInstance(this).addRequest(urlService, new CanalEmissaoListener() {
            @Override
            public void getItem(EmissaoTVI24 item) {
                // When item is null, directo stays null and OnliveActivity is still started, with
                // a null ONLIVE extra.
                Onlive directo = null;
                if (item != null) {
                    directo = new Onlive();
                    directo.setId(item.getId());
                    directo.setImageId(item.getCover());
                    directo.setTitle(item.getTitle());
                    directo.setUrlVideo(item.getVideoUrl());
                    directo.setUrlPopin(item.getVideoUrlSmall());
                    directo.setEmissaoOnlive(false);
                }
                final Intent i = new Intent(MainSmartphoneActivity.this, OnliveActivity.class);
                try {
                    i.putExtra("ONLIVE", directo);

                    //PUBLICIDADE
                    Publicity.incrementCounterInterstitials();
                    // Same ad gate as the other openers; it runs inside the response callback,
                    // after the broadcast data is known.
                    if (Publicity.checkIfIsToShowInterstitialActivity(MainSmartphoneActivity.this)) {
                        final InterstitialAd publicidade = Publicity.getInterstitial();
                        if (publicidade != null) {
                            boolean real_loaded = publicidade.isLoaded();
                            if (real_loaded) {
                                publicidade.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdOpened() {
                                        //******************EVENTOS - EVENTO IGNORADO -  PUBLICIDADE - TRANSIÇÃO */ 
                                        TVI24App.get(MainSmartphoneActivity.this).getAnalyticsManager().ignoreNextEvent();
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        super.onAdClosed();
                                        MainSmartphoneActivity.this.startActivity(i);
                                    }
                                });

                                // Shown ad: counter reset and getIntertitalAds called, as in
                                // openDossier.
                                publicidade.show();
                                Publicity.resetCounterInterstitials();
                                Publicity.getIntertitalAds(MainSmartphoneActivity.this, "hp", "hp");
                            } else {
                                if (Publicity.getInterstititialCompleted()) //a que acabou de ser mostrada!
                                {
                                    Publicity.getIntertitalAds(MainSmartphoneActivity.this, "hp", "hp");
                                }
                                MainSmartphoneActivity.this.startActivity(i);
                            }
                        } else {
                            MainSmartphoneActivity.this.startActivity(i);
                        }

                    }
                    else {
                        MainSmartphoneActivity.this.startActivity(i);
                    }
                    //FIM PUBLICIDADE
                } catch (Exception e) {
                    // Failures while launching are printed and swallowed, so nothing opens.
                    e.printStackTrace();
                }
            }
        });
    }

    private void openBrowser(String url){
        try {
            // The link is handed to whatever app handles ACTION_VIEW for that URI; no interstitial
            // is involved.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (Exception e){
            // Any exception, such as no app handling the URI, is swallowed and the tap silently
            // does nothing.
            return;
        }
    }

    @Override
    public void slidingContent(){
        // Overrides the base class hook and closes the start drawer.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public void slidingMenu(){
        // Opens the start drawer; onClickBtn_ calls it when the drawer is not visible.
        mDrawerLayout.openDrawer(GravityCompat.START);
    }
}
