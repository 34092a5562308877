/*
 * Static helper that creates ad views and manages one shared interstitial. Each banner method
 * resolves an ad unit through PublicityTags and returns a hidden PublisherAdView, which becomes
 * visible when its ad loads. For interstitials, getIntertitalAds requests an ad into the static
 * field, callers count pages with timeToShowInterstitial, and once the counter reaches
 * MAX_PAGES_INTERSTITIAL, showInterstitial displays the ad, resets the counter and requests the
 * next one. One static PublicityListener receives load and open events from all of these.
 */
package pt.iol.iolservice2.android.publicity;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class Publicity {

    public static final String TAG = "Publicity_";

    /**
     * Tamanho de banners usado em Smartphones
     */
    public static final AdSize SmartphoneSize = AdSize.BANNER;

    /**
     * Tamanho de banners usado em Tablet
     */
    public static final AdSize TabletSize = new AdSize(728, 90);

    /**
     * Tamanho de banners usado em MREQ
     */
    public static final AdSize MREQSize = AdSize.MEDIUM_RECTANGLE;

    /**
     * Only one interstitial exists at a time. Each getIntertitalAds call with a non-null context
     * replaces it, and it stays null until the first such call.
     */
    private static InterstitialAd interstitial;

    /**
     * The counter starts at 2 rather than 0, so the first interstitial is due after two page
     * counts (2 to 3 to 4). After each ad is shown it restarts at 0 and needs four counts.
     */
    private static int counterInterstitials = 2;

    private final static int MAX_PAGES_INTERSTITIAL = 4;

    private static boolean showInterstitial;

    private static PublicityListener pubListener;

    /**
     * This is false while a request is in flight and true once that request has loaded or failed.
     * showInterstitial uses it so it does not start a second request while one is pending.
     */
    private static boolean interstitialCompleted = false;



    /**
     * Not instantiable; every member is static.
     */
    private Publicity(){

    }

    /**
     * The three banner getters differ only in ad size and in which PublicityTags format they
     * request. The normal flag picks the first or the second slot of that format.
     */
    public static PublisherAdView getBannerSmartphone(Context context, String secao, String tipoConteudo, boolean normal, String contentUrl){
        LOG("ADS BANNER");

        String adUnitBanner = PublicityTags.getAdUnitBanner(secao, tipoConteudo, normal);
        return getBannerAds(context, SmartphoneSize, adUnitBanner, contentUrl);

    }

    public static PublisherAdView getBannerTablet(Context context, String secao, String tipoConteudo, boolean normal, String contentUrl){

        LOG("ADS TABLET");

        String adUnitBanner = PublicityTags.getAdUnitBanner(secao, tipoConteudo, normal);
        return getBannerAds(context, TabletSize, adUnitBanner, contentUrl);

    }

    public static PublisherAdView getBannerMREQ(Context context, String secao, String tipoConteudo, boolean normal, String contentUrl){

        LOG("ADS MREQ");

        String adUnitMREQ = PublicityTags.getAdUnitMREQ(secao, tipoConteudo, normal);
        return getBannerAds(context, MREQSize, adUnitMREQ, contentUrl);

    }

    /**
     * Returns the view before any ad has arrived. It stays GONE, taking no layout space, until
     * onAdLoaded makes it visible.
     */
    private static PublisherAdView getBannerAds(Context context, AdSize size, String adUnit, String contentUrl) {
        final PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(size);
        adView.setAdUnitId(adUnit);
        LOG(" ------------ ENTROU NOS ADS ------------ ");
        // Fica escondido ate o anuncio carregar
        adView.setVisibility(View.GONE);
        LOG("W: "+adView.getAdSize().getWidth()+" H: "+adView.getAdSize().getHeight());
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // A null or empty contentUrl sends the request without a content URL.
        if(contentUrl != null && !contentUrl.isEmpty()){
            builder.setContentUrl(contentUrl);
        }
        PublisherAdRequest adRequest= builder
                .addTestDevice("9272B1D1E0639BBC22948F603D00E6FB")
                .build();

        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                // pubListener is read when the ad loads, not when the view is built. The listener
                // registered most recently is therefore notified, whichever screen created this
                // banner.
                if(pubListener != null){
                    pubListener.onLoad();
                }
                LOG("ADS onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LOG("ADS onAdFailedToLoad - "+errorCode);
            }
        };
        adView.loadAd(adRequest);
        adView.setAdListener(listener);

        return adView;
    }


    /**
     * Does nothing when context is null, leaving any previous interstitial in place.
     */
    public static void getIntertitalAds(Context context, String secao, String tipoConteudo) {
        Log.d("interstitials","get new interstitial");
        if(context != null){
            // The application context is used because the ad is kept in a static field that
            // outlives any single activity.
            interstitial = new InterstitialAd(context.getApplicationContext());
            String adUnit = PublicityTags.getAdUnitInterstitial(secao, tipoConteudo);
            interstitial.setAdUnitId(adUnit);
            AdRequest adRequest= new AdRequest.Builder()
                    .build();

            // The flag is reset before the listener is set and loadAd runs, so showInterstitial
            // treats the request as pending until a callback arrives.
            interstitialCompleted = false;
            interstitial.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialCompleted = true;
                    Log.d("interstitials","ad loaded success");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    Log.d("interstitials","ad falhou " + errorCode);

                    super.onAdFailedToLoad(errorCode);
                    // A failed request also counts as completed. This lets the next
                    // showInterstitial start a fresh request instead of waiting on this one.
                    interstitialCompleted = true;


                }

                @Override
                public void onAdOpened() {
                    if(pubListener != null)
                        pubListener.onInterstitialOpen();
                }

            });
            // An exception from loadAd is only printed. No callback then fires, so
            // interstitialCompleted stays false and showInterstitial will not request again until
            // getIntertitalAds is called directly.
            try {
                interstitial.loadAd(adRequest);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private final static void LOG(String texto){
    }

    /**
     * There are three outcomes. A loaded ad is shown, the counter is reset and a replacement is
     * requested. A finished request with no ad triggers a new request, and nothing is shown. A
     * pending request only logs. The counter is left untouched in the last two cases, so the next
     * check tries again.
     */
    public static void showInterstitial(Context activity) {
        Log.d("interstitials","mostrar insterstitial");

        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
                resetCounterInterstitials();
                // The replacement is requested right after show, always with section and content
                // type "hp".
                getIntertitalAds(activity, "hp", "hp");

            } else {
                if (interstitialCompleted)  {
                    getIntertitalAds(activity, "hp", "hp");
                }else{
                    Log.d("interstitials","interstitials is loaded: " + interstitial.isLoaded());

                    Log.d("interstitials","interstitialCompleted: " + interstitialCompleted);

                }
            }
        }else{
            Log.d("interstitials","showInterstitial interstitial == null");

        }
    }


    public static void setShowInterstitial(boolean showInterstitial) {
        Publicity.showInterstitial = showInterstitial;

    }

    public static void setPublicityListener(PublicityListener listener){
        pubListener = listener;
    }

    public static boolean getInterstititialCompleted() {
        return interstitialCompleted;
    }

    /**
     * onLoad fires for each banner or MREQ view whose ad loads; onInterstitialOpen fires when the
     * interstitial opens.
     */
    public interface PublicityListener{
        void onLoad();
        void onInterstitialOpen();
    }

    public static void incrementCounterInterstitials(){
        counterInterstitials++;

        Log.d("interstitials","incremented to: " + counterInterstitials);

    }

    public static void resetCounterInterstitials(){
        counterInterstitials = 0;

        Log.d("interstitials","counter reset");
    }

    /**
     * Meant to be called once per page: it increments the counter, then shows the ad if it is due.
     * From the starting value of 2, the first call gives 3 and shows nothing, and the second gives
     * 4 and calls showInterstitial.
     */
    public static void timeToShowInterstitial(Context activity) {
        incrementCounterInterstitials();
        checkIfIsToShowInterstitial(activity);
    }

    public static InterstitialAd getInterstitial() {
        return interstitial;
    }

    public static void checkIfIsToShowInterstitial(Context activity){

        Log.d("interstitials","verificar se \u00e9 para mostrar ad");

        // The test is >= rather than ==, so a counter left at 4 or above by a show that found no
        // loaded ad keeps retrying on every page.
        if(counterInterstitials >= MAX_PAGES_INTERSTITIAL){
            showInterstitial(activity);

        }
    }
    /**
     * Applies the same threshold test but shows nothing and changes no state, so the caller
     * decides what to do.
     */
    public static boolean checkIfIsToShowInterstitialActivity(Context activity){

        Log.d("interstitials","verificar se \u00e9 para mostrar ad");

        return counterInterstitials >= MAX_PAGES_INTERSTITIAL;
    }
}
