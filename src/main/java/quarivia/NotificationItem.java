package quarivia;

import android.graphics.Bitmap;

/**
 * A posted notification as the action centre lists it.
 */
public class NotificationItem {
    /**
     * A plain holder, and all three values are kept as given.
     */
    public Bitmap icon;
    public String title;
    public String text;

    public NotificationItem(Bitmap icon, String title, String text) {
        this.icon = icon;
        this.title = title;
        this.text = text;
    }
}
