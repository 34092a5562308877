// Stand-in for com.google.android.ump.ConsentRequestParameters of Google's User Messaging Platform
// (consent SDK), which no registry serves. Only the members the app calls.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        public Builder() {
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
