/*
 * Sends article page views to Cxense Insight; the screen and event hooks have empty bodies, so
 * only trackArtigo sends anything. The constructor sets up the SDK, initialize() creates the site
 * tracker, and trackArtigo builds a page-view event from article metadata and passes it to that
 * tracker.
 */
package pt.iol.tvi24.android.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.cxense.insight.CxenseInsight;
import com.cxense.insight.PageViewEventBuilder;
import com.cxense.insight.Tracker;

import java.math.BigInteger;

import pt.iol.iolservice2.android.model.Artigo;

import timber.log.Timber;

public class CxenseAnalyticsTracker extends AnalyticsTracker {

    private static final String SITE_ID = "YOUR_CXENSE_SITE_ID";
    public static final String BASE_URL = "https://news-portal.example/";

    /**
     * Null until initialize() runs; calling trackArtigo with a non-empty id before then throws
     * NullPointerException at trackEvent.
     */
    private Tracker tracker;

    public CxenseAnalyticsTracker(Context context) {
        super(context);
        CxenseInsight.init(context);
    }

    @Override
    public void initialize() {
        tracker = CxenseInsight.newTracker(SITE_ID);
    }

    @Override
    public void trackScreen(String caminho) {

    }

    @Override
    public void trackEvent(AnalyticsEvent event) {

    }

    @Override
    public void trackArtigo(Artigo artigo, String referrer) {

        String location = artigo.getCaminho();
        // A relative path gets BASE_URL in front of it, so politica/abc becomes BASE_URL followed
        // by politica/abc; a full URL is left unchanged.
        if (!URLUtil.isValidUrl(location)) {
            location = BASE_URL + location;
        }

        String referralPath = referrer;
        // Same rule as for the location; a null referrer is not a valid URL, so it becomes
        // BASE_URL followed by the text null.
        if (!URLUtil.isValidUrl(referralPath)) {
            referralPath = BASE_URL + referralPath;
        }
        boolean hasVideo = artigo.getVideo() != null;
        boolean hasGalleries = artigo.getGalerias() != null && !artigo.getGalerias().isEmpty();
        // Galleries plus video give news-video-slideshow, galleries alone give news-slideshow,
        // video alone gives news-video, and neither gives news.
        String tipo = hasGalleries ? (hasVideo ? "news-video-slideshow" : "news-slideshow") :
                (hasVideo ? "news-video" : "news");

        // An article with a null or empty id sends no page view at all.
        if (!TextUtils.isEmpty(artigo.getId())) {
            String aid = artigo.getId();
            // Article ids are hexadecimal; Cxense expects the decimal form
            BigInteger articleId = new BigInteger(aid, 16);
            // Joined as first/second keyword; if a keyword is null, the text null appears in its
            // place.
            String iol_section = artigo.getPrimeiraPalavraChave()+"/"+artigo.getSegundaPalavraChave();

           PageViewEventBuilder pageViewEventBuilder = new PageViewEventBuilder()
                    .setLocation(location)
                    .setReferralUrl(referralPath)
                   .setCustomParameter("pageclass", "article")
                    .setCustomParameter("recs:publishtime", artigo.getDataISO8601())
                    .setCustomParameter("recs:articleid", articleId.toString())
                   .setCustomParameter("iol-section", iol_section)
                    .setCustomParameter("iol-pagetype", tipo);

            tracker.trackEvent(pageViewEventBuilder.build());
            Timber.tag(TAG).i("Cxense track artigo. Referrer: %s", referralPath);
        }
    }
}
