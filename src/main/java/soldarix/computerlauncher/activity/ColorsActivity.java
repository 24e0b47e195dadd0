/*
 * Shows a grid of colors taken from the colors string array and a button that restores the default
 * taskbar and start-menu colors, with a native ad in a container below. onCreate requests a
 * Facebook native banner ad. If that request reports an error, the activity falls back to an AdMob
 * unified native ad shown in the same container. The default button writes fixed values to the
 * default shared preferences and finishes with RESULT_OK. Both back paths play the same left-slide
 * animation.
 */
package soldarix.computerlauncher.activity;

import quarivia.ColorPickerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldarix.computerlauncher.AppConfig;
import soldarix.computerlauncher.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class ColorsActivity extends Activity {
    /**
     * The Facebook error callback reads this field rather than the method argument, so onCreate
     * sets it before it starts the load.
     */
    LinearLayout adContainer;
    /**
     * This is kept so the load callback can check that the ad it receives is the one currently
     * held.
     */
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout adLayout;
    private LinearLayout nativeAdView;

    /**
     * Static, so it needs only a context and a container. It builds a loader for the AdMob unit id
     * in AppConfig with default video options and requests one ad. The load is asynchronous, and
     * the success listener later inflates, fills and shows the ad.
     */
    public static void loadAdmobNativeAd(final Context context, final LinearLayout adContainer) {
        AdLoader.Builder builder = new AdLoader.Builder(context, AppConfig.admobNativeUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified, null);
                ColorsActivity.populateAdmobView(unifiedNativeAd, unifiedNativeAdView);
                if (adContainer != null) {
                    // Clearing the container first means each loaded ad replaces the previous one
                    // instead of stacking under it.
                    adContainer.removeAllViews();
                }
                adContainer.addView(unifiedNativeAdView);
            }
        })
                .withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().build()).build());
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Only the error code is logged; no retry or other fallback follows.
                Log.e("Ad native int load :", "" + i);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows either the video media view or the ad's first image, never both. It then binds each
     * asset view to the ad view, fills it, and registers the ad last.
     */
    private static void populateAdmobView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);
        // The visibilities are switched in pairs, so exactly one of the media view and the image
        // view is visible.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setVisibility(View.VISIBLE);
            mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        }
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // A missing icon uses GONE so its space collapses, while missing price, store, rating and
        // advertiser use INVISIBLE, which keeps their space and the layout stable.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // The ad is attached only after every asset view is set and filled, so all of them are
        // registered with it.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Each call creates a new banner ad and replaces the field. The context argument is used only
     * to build the NativeAdLayout, while inflation and the options view use the activity itself.
     */
    public void loadFacebookBannerAd(final Context context, final LinearLayout adContainer) {
        this.nativeBannerAd = new NativeBannerAd(this, AppConfig.fbNativeBannerPlacementId);
        this.nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("Tag FB", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Tag FB", "Native ad failed to load: " + adError.getErrorMessage());
                // Fall back to an AdMob native ad
                ColorsActivity.loadAdmobNativeAd(ColorsActivity.this, ColorsActivity.this.adContainer);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Tag FB", "Native ad is loaded and ready to be displayed!");
                // An ad that is no longer the one held in the field is ignored, so a late callback
                // from an earlier request draws nothing.
                if (ColorsActivity.this.nativeBannerAd != null && ColorsActivity.this.nativeBannerAd == ad) {
                    // Any earlier view registration is cleared before new views are registered
                    // below.
                    ColorsActivity.this.nativeBannerAd.unregisterView();
                    ColorsActivity.this.adLayout = new NativeAdLayout(context);
                    ColorsActivity.this.nativeAdView = (LinearLayout) LayoutInflater.from(ColorsActivity.this).inflate(R.layout.view_fbnativebanner, ColorsActivity.this.adLayout, false);
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    // The layout is placed in the container and then receives the inflated banner
                    // view, which was inflated with the layout as parent but not attached to it.
                    adContainer.addView(ColorsActivity.this.adLayout);
                    ColorsActivity.this.adLayout.addView(ColorsActivity.this.nativeAdView);
                    RelativeLayout adChoicesContainer = (RelativeLayout) ColorsActivity.this.nativeAdView.findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptionsView = new AdOptionsView(ColorsActivity.this, ColorsActivity.this.nativeBannerAd, ColorsActivity.this.adLayout);
                    adChoicesContainer.removeAllViews();
                    // The choices container is emptied first, so exactly one options view sits at
                    // its front.
                    adChoicesContainer.addView(adOptionsView, 0);
                    TextView nativeAdTitle = (TextView) ColorsActivity.this.nativeAdView.findViewById(R.id.native_ad_title);
                    TextView nativeAdSocialContext = (TextView) ColorsActivity.this.nativeAdView.findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabel = (TextView) ColorsActivity.this.nativeAdView.findViewById(R.id.native_ad_sponsored_label);
                    AdIconView nativeAdIconView = (AdIconView) ColorsActivity.this.nativeAdView.findViewById(R.id.native_icon_view);
                    Button nativeAdCallToAction = (Button) ColorsActivity.this.nativeAdView.findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(ColorsActivity.this.nativeBannerAd.getAdCallToAction());
                    // Without a call to action the button becomes INVISIBLE and keeps its space.
                    nativeAdCallToAction.setVisibility(ColorsActivity.this.nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdTitle.setText(ColorsActivity.this.nativeBannerAd.getAdvertiserName());
                    nativeAdSocialContext.setText(ColorsActivity.this.nativeBannerAd.getAdSocialContext());
                    sponsoredLabel.setText(ColorsActivity.this.nativeBannerAd.getSponsoredTranslation());
                    // Only the title and the button are passed as clickable; the icon view is
                    // registered through its own argument.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    ColorsActivity.this.nativeBannerAd.registerViewForInteraction(ColorsActivity.this.nativeAdView, nativeAdIconView, clickableViews);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Tag FB", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Tag FB", "Native ad impression logged!");
            }
        });
        this.nativeBannerAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colors_activity_layout);
        final SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        findViewById(R.id.iv_back).setOnClickListener(new ColorsBackClickListener());
        findViewById(R.id.tv_default_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to fixed defaults: color_pos becomes -1, and taskbar_drawable_id is
                // removed, because writing a null string through the editor removes the key. apply
                // saves in the background, and RESULT_OK lets the caller know a change was
                // written.
                prefEditor.putInt("color_pos", -1);
                prefEditor.putString("taskbar_drawable_id", null);
                prefEditor.putString("taskbar_color", "#000206");
                prefEditor.putString("startmenu_color", "#DD171717");
                prefEditor.apply();
                setResult(RESULT_OK);
                finish();
            }
        });
        ((GridView) findViewById(R.id.gv_colors)).setAdapter(new ColorPickerAdapter(this, getResources().getStringArray(R.array.colors)));
        // This container is looked up before the ad load starts, because the load and its fallback
        // both place views in it.
        this.adContainer = (LinearLayout) findViewById(R.id.lladview);
        loadFacebookBannerAd(this, this.adContainer);
    }

    class ColorsBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // This repeats onBackPressed so the on-screen back button and the system back key look
            // the same.
            finish();
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
        }
    }
}
