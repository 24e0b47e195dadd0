/*
 * Shows a full-screen splash, starts loading an interstitial ad, and opens MainActivity two
 * seconds after four runtime permissions are known to be granted. Below Android M, or when read
 * storage, write storage, camera and fine location are all held, the timer starts at once.
 * Otherwise the missing ones are requested under code 124, and onRequestPermissionsResult either
 * starts the timer or shows a toast and finishes. When the timer fires, MainActivity starts, the
 * interstitial shows if loaded, and the splash finishes. The Handler is shared by the timer and
 * onDestroy, which drops a pending launch.
 */
package soldarix.computerlauncher.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import soldarix.computerlauncher.AppConfig;
import soldarix.computerlauncher.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Splash_Screen extends Activity {
    /**
     * Created in loadInterstitial during onCreate and read in showInterstitial when the splash
     * closes.
     */
    private InterstitialAd interstitialAd;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.spash_screen);
        // Initialises the ads SDK with the app id from resources before the first ad request.
        MobileAds.initialize(this, getResources().getString(R.string.adappid));
        loadInterstitial();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v("InAppPurchase", "Permission is granted");
            startMainAfterDelay();
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.v("InAppPurchase", "Permission is granted");
            startMainAfterDelay();
        } else {
            requestMissingPermissions();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 124 is the code requestMissingPermissions passes to requestPermissions. Any other code
        // is handed to super.
        if (requestCode == 124) {
            // Every permission starts as it is held now, so one left out of the request counts as
            // already held and only the returned results can change it.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
            perms.put(Manifest.permission.CAMERA, checkSelfPermission(Manifest.permission.CAMERA));
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
            // permissions and grantResults run in parallel; an empty pair from a cancelled request
            // leaves the missing ones denied.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            // All four must be granted. For example, camera denied with the rest granted leads to
            // the toast-and-finish branch.
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startMainAfterDelay();
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The activity finishes without opening MainActivity.
                Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                finish();
                return;
            } else {
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called from onCreate or from the permission result, and each call queues one launch.
     */
    private void startMainAfterDelay() {
        // The Handler is bound to the main looper, so openMainActivity runs on the UI thread 2000
        // ms later, unless the splash is closed first (onDestroy).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Splash_Screen.this.openMainActivity();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // A null token matches every queued Runnable and message on this Handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openMainActivity() {
        // finish after starting MainActivity removes the splash, so Back from MainActivity does
        // not return here.
        startActivity(new Intent(this, MainActivity.class));
        showInterstitial();
        finish();
    }

    /**
     * Returns true and adds nothing when the permission needs no runtime grant or is already held.
     * Otherwise it adds the permission and returns whether a rationale should be shown. So false
     * means missing with no rationale, as on a first request or after the user chose not to be
     * asked again.
     */
    private boolean addMissingPermission(List<String> permissions, String wantedPermission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(wantedPermission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        permissions.add(wantedPermission);
        if (shouldShowRequestPermissionRationale(wantedPermission)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the four permissions in order. deniedPermissions only gathers display labels for the
     * calls that return false.
     */
    private void requestMissingPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missingPermissions = new ArrayList<>();
            List<String> deniedPermissions = new ArrayList<>();
            if (!addMissingPermission(missingPermissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                deniedPermissions.add("Read Storage");
            }
            if (!addMissingPermission(missingPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                deniedPermissions.add("Write Storage");
            }
            if (!addMissingPermission(missingPermissions, Manifest.permission.CAMERA)) {
                deniedPermissions.add("Write Storage");
            }
            if (!addMissingPermission(missingPermissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
                deniedPermissions.add("Write Storage");
            }
            // Sends a request only when something is missing; the answer arrives in
            // onRequestPermissionsResult with code 124.
            if (missingPermissions.size() > 0) {
                requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), 124);
            }
        }
    }

    public void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(AppConfig.admobBannerUnitId);
        // Starts the ad request. The listener set next only logs load success or the failure code,
        // and the other events do nothing.
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG Admob", "The interstitial loaded.");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG Admob", "The interstitial wasn't loaded yet :" + errorCode);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    public void showInterstitial() {
        // If the ad has not loaded within the two-second splash, nothing is shown and the launch
        // goes on without it.
        if (this.interstitialAd == null || !this.interstitialAd.isLoaded()) {
            Log.e("TAG Admob", "The interstitial wasn't loaded yet.");
        } else {
            this.interstitialAd.show();
        }
    }
}
