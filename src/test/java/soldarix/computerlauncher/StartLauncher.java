/*
 * Runs the launcher in Robolectric the way a user would: it grants the permissions, builds the
 * splash activity, and advances the main looper so the splash starts its next activity. It then
 * builds MainActivity from that intent and prints the visible texts of the desktop grid, the
 * taskbar and the start-menu lists and tiles, collected by the two print overloads and the
 * recursive texts. Every click is followed by idling the looper, because the views are read only
 * after the work posted by that click has run.
 */
package soldarix.computerlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import soldarix.computerlauncher.activity.MainActivity;
import soldarix.computerlauncher.activity.Splash_Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the launcher in its host as a user would start it, from the
 * splash screen to the desktop, and prints what the desktop, the taskbar and the start menu show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        // The permissions are granted before any activity is built, so the activities find them
        // already granted when they are created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        // This moves the paused looper's clock forward two seconds, so that the splash's posted
        // work, including delayed work due within that time, runs and starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent opened = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash screen opened " + opened.getComponent().getClassName()
                + (splash.isFinishing() ? " and closed" : ""));
        // MainActivity is built from the intent the splash started, so it gets the same component
        // and extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Desktop:");
        print((AdapterView<?>) main.findViewById(R.id.gv_desktop));
        System.out.println("Taskbar:");
        print((ViewGroup) main.findViewById(R.id.ll_taskbar));
        // The looper is idled after the click so the start menu's lists are filled before they are
        // read.
        main.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Start menu, apps:");
        print((AdapterView<?>) main.findViewById(R.id.lv_apps));
        System.out.println("Start menu, special items:");
        print((AdapterView<?>) main.findViewById(R.id.gv_special_items));
        System.out.println("Start menu, tiles:");
        print((RecyclerView) main.findViewById(R.id.rv_tiles));
        // Start is clicked a second time, so the saved picture shows the screen after that second
        // click.
        main.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        savePicture(main.getWindow().getDecorView());
    }

    /**
     * A fresh row is built for each position (with a null convertView), so rows outside the screen
     * are printed too. Rows without text are skipped but keep their index, so rows 0 and 2 print
     * as "0: …" and "2: …".
     */
    private static void print(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String text = texts(adapter.getView(i, null, list));
            if (!text.isEmpty()) {
                System.out.println("  " + i + ": " + text);
            }
        }
    }

    /**
     * Every child is printed, and one without text is named by its class, for example "(ImageView,
     * no text)".
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            String text = texts(child);
            System.out.println("  " + (text.isEmpty() ? "(" + child.getClass().getSimpleName() + ", no text)" : text));
        }
    }

    /**
     * The visible texts of a view and its children, joined.
     */
    private static String texts(View view) {
        // The checks run in order: a hidden view gives "", a TextView gives its trimmed text, and
        // a content description wins over the children, which are then not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        if (view.getContentDescription() != null) {
            return view.getContentDescription().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    // Visible child texts are joined with " | ", so a group holding "Chrome", a
                    // hidden view and "12:00" gives "Chrome | 12:00".
                    text.append(text.length() == 0 ? "" : " | ").append(child);
                }
            }
        }
        return text.toString();
    }

    private static void savePicture(View screen) {
        try {
            // A view that was never laid out has zero size, and createBitmap then throws, which
            // the catch below turns into a message.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory of the test run.
            File file = new File("target", "launcher.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved as " + file.getAbsolutePath());
        } catch (Exception | LinkageError e) {
            System.out.println("No picture of the screen: " + e);
        }
    }
}
