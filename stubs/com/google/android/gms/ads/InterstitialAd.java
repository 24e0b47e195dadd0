// Stand-in for the Google Mobile Ads SDK's InterstitialAd. No ad ever loads: loadAd reports a
// no-fill failure on the main looper to whatever listener is set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Posted, so a listener set right after this call still hears of the failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Always false here, since no ad loads; the SDK reports true once one has.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
