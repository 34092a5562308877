/*
 * Base type that every concrete tracker extends: it holds the Context passed at construction and
 * declares the initialize, screen, event and article hooks that AnalyticsManager calls on each
 * tracker.
 */
package pt.iol.tvi24.android.analytics;

import android.content.Context;

import pt.iol.iolservice2.android.model.Artigo;

abstract class AnalyticsTracker {

    protected static final String TAG = AnalyticsTracker.class.getSimpleName();

    protected final Context context;

    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    public abstract void initialize();

    public abstract void trackScreen(String caminho);

    public abstract void trackEvent(AnalyticsEvent event);

    public abstract void trackArtigo(Artigo artigo, String referrer);
}
