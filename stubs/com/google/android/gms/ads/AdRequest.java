// Stand-in for the Google Mobile Ads SDK's AdRequest.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code the SDK reports when no ad is available. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
