/*
 * Shows the URL passed in the webViewURL extra inside a WebView. While the activity is started, it
 * listens on the event bus for interstitial counter increments. Leaving with back counts one step
 * and posts that event, so the interstitial check runs before the activity finishes.
 */
package pt.iol.tvi24.android.ui.activities.euvi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pt.iol.iolservice2.android.publicity.Publicity;
import pt.iol.tvi24.android.R;
import pt.iol.tvi24.android.ui.events.InterstitialCounterIncremented;

/**
 * Shows the document at the webViewURL extra in a WebView. The Eu Vi form passes the terms and
 * conditions PDF wrapped in an online document viewer, which needs JavaScript.
 */
public class WebViewPDFActivity extends Activity {

    private WebView webView;

    @Subscribe
    public void onInterstitialCounterIncremented(InterstitialCounterIncremented event) {
        Publicity.checkIfIsToShowInterstitial(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only while the activity is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_pdf);

        webView = (WebView) findViewById(R.id.webview_pdf);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages the viewer opens stay inside this WebView.
        webView.setWebViewClient(new WebViewClient());

        String url = null;
        if (getIntent().getExtras() != null)
            url = getIntent().getExtras().getString("webViewURL");
        // A missing or empty URL leaves the page blank.
        if (url != null && !url.isEmpty())
            webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        Publicity.incrementCounterInterstitials();
        // The post is delivered while the activity is still registered, so its own subscriber runs
        // before super finishes it.
        EventBus.getDefault().post(new InterstitialCounterIncremented());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // webView is null only if onCreate did not reach the lookup.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
