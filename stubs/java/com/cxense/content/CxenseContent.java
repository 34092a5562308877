// Stand-in for com.cxense.content.CxenseContent of the Cxense Android SDK, which no registry serves.
// Only the member the app calls; it only remembers that it was initialised.
package com.cxense.content;

import android.content.Context;

public final class CxenseContent {

    private static Context context;

    private CxenseContent() {
    }

    public static void init(Context context) {
        CxenseContent.context = context.getApplicationContext();
    }

    /** Test hook: whether init(Context) was called. */
    public static boolean isInitialized() {
        return context != null;
    }
}
