// Stand-in for com.google.android.ump.ConsentForm of Google's User Messaging Platform (consent SDK),
// which no registry serves. Only the members the app calls.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
