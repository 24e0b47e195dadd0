// Stand-in for the Facebook Audience Network SDK's NativeBannerAd. No ad ever loads: loadAd
// reports a no-fill error to the listener on the main looper, and the ad has no content.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeBannerAd.this, new AdError("No fill"));
                }
            }
        });
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /**
     * Empty here; the SDK registers these views for clicks and impressions.
     */
    public void registerViewForInteraction(View adView, AdIconView iconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
