/*
 * Turns a FirebaseAnalyticsEvent into a Firebase Analytics event for three cases: page views,
 * player actions and social shares. Each track method reads key/value pairs from the event, puts
 * each value into a Bundle under the key the event supplies, and logs the bundle under a fixed
 * event name. Null or empty values become empty strings, so every key a method handles is present
 * in its bundle, and only the title goes through FirebaseAnalyticsEvent.trimText. All three
 * methods share the one FirebaseAnalytics instance given to the constructor; if that is null, this
 * class logs nothing.
 */
package pt.iol.tvi24.android.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    /**
     * Set once by the constructor and never reassigned; a null here turns all three track methods
     * into no-ops.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Null is accepted; every track call then returns without reading the event or building a
     * bundle.
     */
    public FirebaseAnalyticsManager(FirebaseAnalytics firebaseAnalytics){
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /**
     * Logs a page view named Pageview with url, title, content type, multimedia title, author and
     * tags. The event must not be null, since its getters are called as soon as the analytics
     * guard passes.
     */
    public void trackScreenEvent(FirebaseAnalyticsEvent event){
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // Null and empty values are written as "" rather than skipped, so a url of null and a
            // url of "" both log the url key with an empty string, and the parameter set stays the
            // same across page views.
            if(event.getUrlValue()!=null && !event.getUrlValue().isEmpty()){
                bundle.putString(event.getUrlKey(), event.getUrlValue());
            }else{
                bundle.putString(event.getUrlKey(), "");
            }
            // Only the title goes through FirebaseAnalyticsEvent.trimText; every other value is
            // stored exactly as its getter returns it.
            if(event.getTitleValue()!=null && !event.getTitleValue().isEmpty()){
                bundle.putString(event.getTitleKey(), FirebaseAnalyticsEvent.trimText(event.getTitleValue()));
            }else{
                bundle.putString(event.getTitleKey(), "");
            }
            if(event.getContentTypeValue()!=null && !event.getContentTypeValue().isEmpty()){
                bundle.putString(event.getContentTypeKey(), event.getContentTypeValue());
            }else{
                bundle.putString(event.getContentTypeKey(), "");
            }
            if(event.getMultimediaTitleValue()!=null && !event.getMultimediaTitleValue().isEmpty()){
                bundle.putString(event.getMultimediaTitleKey(), event.getMultimediaTitleValue());
            } else {
                bundle.putString(event.getMultimediaTitleKey(), "");
            }
            if(event.getAuthorValue()!=null && !event.getAuthorValue().isEmpty()){
                bundle.putString(event.getAuthorKey(), event.getAuthorValue());
            }else{
                bundle.putString(event.getAuthorKey(), "");
            }
            if(event.getTagsValue()!=null && !event.getTagsValue().isEmpty()){
                bundle.putString(event.getTagsKey(), event.getTagsValue());
            }else{
                bundle.putString(event.getTagsKey(), "");
            }
            // The event name is fixed by the method, so the same FirebaseAnalyticsEvent is logged
            // as a page view, player event or social share depending only on which method the
            // caller picks.
            firebaseAnalytics.logEvent("Pageview", bundle);
        }
    }

    /**
     * Logs a player event named eventPlayer. It starts with the same four fields as a page view
     * (url, trimmed title, content type, multimedia title), then adds category, action, label,
     * program name, multimedia id, simultaneous video, video type, live, ad unit and player
     * version, fourteen puts in all.
     */
    public void trackPlayerEvent(FirebaseAnalyticsEvent event){
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if(event.getUrlValue()!=null && !event.getUrlValue().isEmpty()){
                bundle.putString(event.getUrlKey(), event.getUrlValue());
            }else{
                bundle.putString(event.getUrlKey(), "");
            }
            if(event.getTitleValue()!=null && !event.getTitleValue().isEmpty()){
                bundle.putString(event.getTitleKey(), FirebaseAnalyticsEvent.trimText(event.getTitleValue()));
            }else{
                bundle.putString(event.getTitleKey(), "");
            }
            if(event.getContentTypeValue()!=null && !event.getContentTypeValue().isEmpty()){
                bundle.putString(event.getContentTypeKey(), event.getContentTypeValue());
            }else{
                bundle.putString(event.getContentTypeKey(), "");
            }
            if(event.getMultimediaTitleValue()!=null && !event.getMultimediaTitleValue().isEmpty()){
                bundle.putString(event.getMultimediaTitleKey(), event.getMultimediaTitleValue());
            } else {
                bundle.putString(event.getMultimediaTitleKey(), "");
            }
            if(event.getCategoryValue()!=null && !event.getCategoryValue().isEmpty()){
                bundle.putString(event.getCategoryKey(), event.getCategoryValue());
            }else{
                bundle.putString(event.getCategoryKey(), "");
            }
            if(event.getActionValue()!=null && !event.getActionValue().isEmpty()){
                bundle.putString(event.getActionKey(), event.getActionValue());
            }else{
                bundle.putString(event.getActionKey(), "");
            }
            if(event.getLabelValue()!=null && !event.getLabelValue().isEmpty()){
                bundle.putString(event.getLabelKey(), event.getLabelValue());
            }else{
                bundle.putString(event.getLabelKey(), "");
            }
            if(event.getProgramNameValue()!=null && !event.getProgramNameValue().isEmpty()){
                bundle.putString(event.getProgramNameKey(), event.getProgramNameValue());
            }else{
                bundle.putString(event.getProgramNameKey(), "");
            }
            if(event.getMultimediaIdValue()!=null && !event.getMultimediaIdValue().isEmpty()){
                bundle.putString(event.getMultimediaIdKey(), event.getMultimediaIdValue());
            }else{
                bundle.putString(event.getMultimediaIdKey(), "");
            }
            // Simultaneous video and live are plain strings here, so whatever text the event holds
            // is sent unchanged; no boolean conversion is done.
            if(event.getSimultaneousVideoValue()!=null && !event.getSimultaneousVideoValue().isEmpty()){
                bundle.putString(event.getSimultaneousVideoKey(), event.getSimultaneousVideoValue());
            }else{
                bundle.putString(event.getSimultaneousVideoKey(), "");
            }
            if(event.getVideoTypeValue()!=null && !event.getVideoTypeValue().isEmpty()){
                bundle.putString(event.getVideoTypeKey(), event.getVideoTypeValue());
            }else{
                bundle.putString(event.getVideoTypeKey(), "");
            }
            if(event.getLiveValue()!=null && !event.getLiveValue().isEmpty()){
                bundle.putString(event.getLiveKey(), event.getLiveValue());
            }else{
                bundle.putString(event.getLiveKey(), "");
            }
            if(event.getAdunitValue()!=null && !event.getAdunitValue().isEmpty()){
                bundle.putString(event.getAdunitKey(), event.getAdunitValue());
            }else{
                bundle.putString(event.getAdunitKey(), "");
            }
            if(event.getPlayerVersionValue()!=null && !event.getPlayerVersionValue().isEmpty()){
                bundle.putString(event.getPlayerVersionKey(), event.getPlayerVersionValue());
            }else{
                bundle.putString(event.getPlayerVersionKey(), "");
            }
            firebaseAnalytics.logEvent("eventPlayer", bundle);
        }
    }

    /**
     * Logs a share named socialshare with url, trimmed title, content type, social network and
     * social action; unlike the other two methods it has no multimedia title field.
     */
    public void trackSocialEvent(FirebaseAnalyticsEvent event){
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if(event.getUrlValue()!=null && !event.getUrlValue().isEmpty()){
                bundle.putString(event.getUrlKey(), event.getUrlValue());
            }else{
                bundle.putString(event.getUrlKey(), "");
            }
            if(event.getTitleValue()!=null && !event.getTitleValue().isEmpty()){
                bundle.putString(event.getTitleKey(), FirebaseAnalyticsEvent.trimText(event.getTitleValue()));
            }else{
                bundle.putString(event.getTitleKey(), "");
            }
            if(event.getContentTypeValue()!=null && !event.getContentTypeValue().isEmpty()){
                bundle.putString(event.getContentTypeKey(), event.getContentTypeValue());
            }else{
                bundle.putString(event.getContentTypeKey(), "");
            }
            // With no network or action on the event, the share is still logged, with empty
            // strings under both keys.
            if(event.getSocialNetworkValue()!=null && !event.getSocialNetworkValue().isEmpty()){
                bundle.putString(event.getSocialNetworkKey(), event.getSocialNetworkValue());
            }else{
                bundle.putString(event.getSocialNetworkKey(), "");
            }
            if(event.getSocialActionValue()!=null && !event.getSocialActionValue().isEmpty()){
                bundle.putString(event.getSocialActionKey(), event.getSocialActionValue());
            }else{
                bundle.putString(event.getSocialActionKey(), "");
            }
            firebaseAnalytics.logEvent("socialshare", bundle);
        }
    }
}
