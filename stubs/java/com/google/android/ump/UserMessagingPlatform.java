// Stand-in for com.google.android.ump.UserMessagingPlatform of Google's User Messaging Platform
// (consent SDK), which no registry serves. No network and no form UI: the update request always
// succeeds, a form is always available, and showing it grants consent.
// Test hook: setConsentStatus(int) sets the status that getConsentStatus() answers (default REQUIRED,
// so the form path runs).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static int consentStatus = ConsentInformation.ConsentStatus.REQUIRED;

    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation() {
        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return true;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                             OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            // Like the real SDK, the listener is called later on the main thread, not from inside this call.
            new Handler(Looper.getMainLooper()).post(onConsentInfoUpdateSuccessListener::onConsentInfoUpdateSuccess);
        }
    };

    private static final ConsentForm CONSENT_FORM = new ConsentForm() {
        @Override
        public void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener) {
            consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
            onConsentFormDismissedListener.onConsentFormDismissed(null);
        }
    };

    private UserMessagingPlatform() {
    }

    /** Test hook: the status every ConsentInformation answers from now on. */
    public static void setConsentStatus(int status) {
        consentStatus = status;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener onConsentFormLoadSuccessListener,
                                       OnConsentFormLoadFailureListener onConsentFormLoadFailureListener) {
        new Handler(Looper.getMainLooper()).post(() -> onConsentFormLoadSuccessListener.onConsentFormLoadSuccess(CONSENT_FORM));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
