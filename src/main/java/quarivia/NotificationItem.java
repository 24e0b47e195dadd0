package quarivia;

import android.graphics.Bitmap;

/**
 * A posted notification as the action centre lists it.
 */
public class NotificationItem {
    public String packageName;
    public Bitmap icon;
    public String title;
    public String text;

    public NotificationItem(String packageName, Bitmap icon, String title, String text) {
        this.packageName = packageName;
        this.icon = icon;
        this.title = title;
        this.text = text;
    }
}
