// Stand-in for com.gemius.sdk.Config of the Gemius audience SDK, which no registry serves.
// Only the member the app calls.
package com.gemius.sdk;

public final class Config {

    private static boolean loggingEnabled;

    private Config() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }
}
