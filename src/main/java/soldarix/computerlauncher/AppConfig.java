/*
 * Holds app-wide settings as public static fields that any class reads or reassigns directly: two
 * placeholder bitmaps, title strings, ad placement and unit identifiers, layout sizes, a current
 * position and a shared list of favorite names.
 */
package soldarix.computerlauncher;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class AppConfig {

    /**
     * These stay null until other code assigns them, because nothing in this class loads or
     * creates them.
     */
    public static Bitmap placeholderBitmap;
    public static Bitmap placeholderBitmapAlt;
    public static String appTitle = "Computer Launcher";
    public static String appName = "Computer Launcher";

    public static String fbNativePlacementId = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String fbNativeBannerPlacementId = "YOUR_FB_NATIVE_BANNER_PLACEMENT_ID";
    public static String admobNativeUnitId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    public static String admobBannerUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";

    public static int itemPadding = 50;
    public static int iconSize = 128;
    public static int itemWidth = 128;
    public static int itemHeight = 128;
    public static int gridSpacing = 65;
    public static int panelHeight = 237;
    public static int currentPosition = 0;

    public static ArrayList<String> favoriteNames = new ArrayList<>();
}
