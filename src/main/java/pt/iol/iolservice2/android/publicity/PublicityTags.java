/*
 * Builds ad unit paths and video ad tag URLs. The banner, MPU and interstitial getters each fix
 * the format segment and pass the section and content type to formatAdUnitId, which joins them
 * after the fixed account, project and platform segments. The preroll and postroll getters fill a
 * template's correlator with the current time and a random number, and may append an encoded
 * content URL.
 */
package pt.iol.iolservice2.android.publicity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Random;

import android.net.Uri;

import pt.iol.utils.UtilsService;

public class PublicityTags {

    private static final String AD_TAG = "tvi24_android_mobile_pt";

    private static final String PROJECT_DEFAULT = "tvi24";
    private static final String PLATAFORM_DEFAULT = "app";
    private static final String ACCOUNT_DEFAULT = "130294768";

    private static final boolean FORCE_PRODUCTION_ADS = true;

    public static final String SECTION_HP = "hp";
    public static final String SECTION_VIDEOS = "videos";
    public static final String SECTION_OPINION = "opiniao";
    public static final String SECTION_DOSSIERS = "dossiers";
    public static final String SECTION_EU_VI = "eu-vi";
    public static final String SECTION_UNKNOWN = "unknown";

    public static final String CONTENT_TYPE_ARTICLE = "artigo";
    public static final String CONTENT_TYPE_GALLERY = "galeria";
    public static final String CONTENT_TYPE_PHOTO = "foto";
    public static final String CONTENT_TYPE_VIDEO = "video";
    public static final String CONTENT_TYPE_LIST = "listagem";
    public static final String CONTENT_TYPE_HP = "hp";
    public static final String CONTENT_TYPE_DOSSIER = "dossier";

    public static final String AD_FORMAT_BANNER = "BANNER";
    public static final String AD_FORMAT_INTERSTITIAL = "INTER";
    public static final String AD_FORMAT_MPU = "MPU";
    public static final String AD_FORMAT_BANNER2 = "BANNER2";
    public static final String AD_FORMAT_MPU2 = "MPU2";
    public static final String AD_FORMAT_VIDEO = "VIDEO";

    /**
     * The two templates differ only in their pos and vpos values. The trailing %d%d receives the
     * time and the random number back to back.
     */
    private static final String PREROLL_BASE_URL = "https://pubads.g.doubleclick.net/gampad/ads?ad_rule=0&sz=720x576&cust_params=pos=pre&iu=/130294768/tvi24/app/videos/video/VIDEO&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&vpos=preroll&correlator=%d%d";
    private static final String POSTROLL_BASE_URL = "https://pubads.g.doubleclick.net/gampad/ads?ad_rule=0&sz=720x576&cust_params=pos=post&iu=/130294768/tvi24/app/videos/video/VIDEO&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&vpos=postroll&correlator=%d%d";

    /**
     * Both annotations have SOURCE retention, so they exist only for compile-time checks and
     * declare no values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdFormatDef {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentTypeDef {}

    /**
     * banner1 true selects BANNER and false selects BANNER2; for example, ("videos","video",false)
     * yields a path ending in /video/BANNER2.
     */
    public static String getAdUnitBanner(String secao, String contentType, boolean banner1) {
        return formatAdUnitId(secao, contentType, banner1 ? AD_FORMAT_BANNER : AD_FORMAT_BANNER2);
    }

    public static String getAdUnitInterstitial(String secao, String contentType) {
        return formatAdUnitId(secao, contentType, AD_FORMAT_INTERSTITIAL);
    }

    public static String getAdUnitMREQ(String secao, String contentType, boolean mpu1) {
        return formatAdUnitId(secao, contentType, mpu1 ? AD_FORMAT_MPU : AD_FORMAT_MPU2);
    }

    /**
     * /<conta>/<projeto>/<plataforma>/<canal>/<tipo_de_conteudo>/<formato>
     */
    private static String formatAdUnitId(String secao, String tipoConteudo, String adName ) {
        // Only the section goes through normalizeString, after lowercasing. The content type is
        // only lowercased, and the format is used as given. A null section or content type throws
        // NullPointerException here.
        return String.format(Locale.US, "/%s/%s/%s/%s/%s/%s", ACCOUNT_DEFAULT, PROJECT_DEFAULT, PLATAFORM_DEFAULT, UtilsService.normalizeString(secao.toLowerCase()), tipoConteudo.toLowerCase(), adName);
    }

    /**
     * woeID is used only as the contenturl value; when it is null or empty, the parameter is
     * omitted.
     */
    public static String getTagVideoPreroll(String woeID) {
        Random random = new Random();
        // nextInt(999999) gives 0 to 999998, so r lies between 10 and 1000008.
        int r = random.nextInt(999999) + 10;
        // The correlator is the time and r written as adjacent digits; for example, a time of 123
        // and r of 45 give correlator=12345.
        String base = String.format(PREROLL_BASE_URL, System.currentTimeMillis(), r);
        if (woeID != null && !woeID.isEmpty()) {
            // The value is encoded and appended after the correlator.
            base += "&contenturl=" + Uri.encode(woeID);
        }
        return base;
    }

    /**
     * Built the same way as the preroll tag, but on the postroll template.
     */
    public static String getTagVideoPostroll(String woeID) {
        Random random = new Random();
        int r = random.nextInt(999999) + 10;
        String base = String.format(POSTROLL_BASE_URL, System.currentTimeMillis(), r);
        if (woeID != null && !woeID.isEmpty()) {
            base += "&contenturl=" + Uri.encode(woeID);
        }
        return base;
    }

}
