package soldarix.computerlauncher.background;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Hands each posted notification to the launcher as a broadcast inside this app; MainActivity puts
 * it into the action centre and raises the count on that app's desktop cell.
 */
public class NotificationListener extends NotificationListenerService {
    public static final String ACTION_POSTED = "soldarix.computerlauncher.NOTIFICATION_POSTED";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        // setPackage limits delivery to receivers inside this app.
        Intent intent = new Intent(ACTION_POSTED).setPackage(getPackageName());
        intent.putExtra("packageName", sbn.getPackageName());
        // A missing title or text is sent as an empty string, never null, so receivers need no
        // null check.
        intent.putExtra("title", text(extras.getCharSequence(Notification.EXTRA_TITLE)));
        intent.putExtra("text", text(extras.getCharSequence(Notification.EXTRA_TEXT)));
        intent.putExtra("icon", iconOf(notification));
        sendBroadcast(intent);
    }

    private static String text(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The large icon if the notification has one, else its small icon, drawn into a bitmap.
     */
    private Bitmap iconOf(Notification notification) {
        Icon icon = notification.getLargeIcon() != null ? notification.getLargeIcon() : notification.getSmallIcon();
        Drawable drawable = icon.loadDrawable(this);
        // The bitmap takes the drawable's own intrinsic size, and ARGB_8888 keeps the icon's
        // transparency.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing; a drawable with empty bounds draws nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
