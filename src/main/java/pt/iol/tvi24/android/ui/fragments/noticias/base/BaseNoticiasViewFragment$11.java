/*
 * Ad listener tied to a fragment and an Intent: opening an ad makes analytics skip its next event,
 * and closing the ad launches the stored Intent from the fragment.
 */
package pt.iol.tvi24.android.ui.fragments.noticias.base;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

import pt.iol.tvi24.android.TVI24App;

class BaseNoticiasAdListenerTwo extends AdListener {
    final BaseNoticiasViewFragment fragment;
    final Intent intent;

    BaseNoticiasAdListenerTwo(BaseNoticiasViewFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onAdOpened() {
        // A detached fragment has no Context, so in that case nothing is sent to analytics.
        Context context = fragment.getContext();
        if (context != null) {
            TVI24App.get(context).getAnalyticsManager().ignoreNextEvent();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        fragment.startActivity(intent);
    }
}
