package soldarix.computerlauncher.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import soldarix.computerlauncher.R;

public class MainActivityDebugTest extends MainActivityTestBase {
    @Test
    public void debug() {
        install("com.example.notes", "Notes");
        System.out.println("receivers " + shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))));
        System.out.println("query " + main.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        settle();
        ListView list = find(R.id.lv_apps);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView a = row.findViewById(R.id.tv_app_name), b = row.findViewById(R.id.list_item_section_text);
            System.out.println("row " + (a != null ? a.getText() : "H " + b.getText()));
        }
        cell(0).performLongClick();
        settle();
        System.out.println("editmode " + main.gridAdapter.editMode + " x " + cell(9).getX() + "," + cell(9).getY());
        android.widget.GridView g = find(R.id.gv_desktop);
        View c0 = cell(0);
        boolean r = c0.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        System.out.println("touch " + r + " vis " + c0.getVisibility());
        System.out.println("ptp " + g.pointToPosition((int) cell(9).getX(), (int) cell(9).getY()));
        g.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DRAG_STARTED).build());
        boolean d = g.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DROP).setX(cell(9).getX() + 5).setY(cell(9).getY() + 5).build());
        settle();
        System.out.println("drag " + d + " " + desktop());
    }
}
