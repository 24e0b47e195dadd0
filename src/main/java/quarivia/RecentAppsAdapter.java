/*
 * Shows recent apps as icon-and-name cells inside an AlertDialog. Three names matched by fixed
 * strings use bundled drawables, and any other app with a className shows its resolved
 * launcher-activity icon. A tap opens the app through MainActivity with an empty link and
 * dismisses the dialog. A long press hands the app and the dialog to MainActivity's recent-app
 * menu.
 */
package quarivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.MainActivity;
import soldarix.computerlauncher.util.FileUtils;

import java.util.ArrayList;

public class RecentAppsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<RecentApp> items;
    /**
     * The dialog hosting this list; taps dismiss it and long presses pass it on to the menu.
     */
    private AlertDialog dialog;

    public RecentAppsAdapter(Activity activity, ArrayList<RecentApp> items, AlertDialog dialog) {
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        RecentAppViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.recent_apps_grid_items, parent, false);
            viewHolder = new RecentAppViewHolder();
            viewHolder.iconView = (ImageView) v.findViewById(R.id.iv_icon);
            viewHolder.nameView = (TextView) v.findViewById(R.id.tv_name);
            v.setTag(viewHolder);
        } else {
            viewHolder = (RecentAppViewHolder) v.getTag();
        }

        // Names are compared exactly and case-sensitively, so any other spelling falls through to
        // launcher-activity resolution.
        if (items.get(position).name.equals("WhatsApp")) {
            viewHolder.iconView.setImageResource(R.drawable.whatsapps);
        } else if (items.get(position).name.equals("YouTube")) {
            viewHolder.iconView.setImageResource(R.drawable.youtube_icon);
        } else if (items.get(position).name.equals("Google")) {
            viewHolder.iconView.setImageResource(R.drawable.google_icon);
        } else {
            // The icon is cleared first, so a recycled view shows no other app's icon when there is
            // no className or resolution fails.
            viewHolder.iconView.setImageDrawable(null);
            if (items.get(position).className != null) {
                // Exceptions from resolving or loading the icon are logged, which leaves the cell
                // without an icon.
                try {
                    ActivityInfo info = FileUtils.resolveLauncherActivity(activity, items.get(position).packageName, items.get(position).className);
                    if (info != null) {
                        // false is passed as createScaledDrawable's last argument, where the
                        // desktop grid passes true.
                        viewHolder.iconView.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                info.loadIcon(activity.getPackageManager()),false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        viewHolder.nameView.setText(items.get(position).name);

        // The tap wraps the entry's name, icon, packageName and className in a new GridItem with
        // false as its last argument, then opens it with an empty link.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).openItem(new GridItem(
                        items.get(position).name,
                        items.get(position).icon,
                        items.get(position).packageName,
                        items.get(position).className,
                        false),
                        "");
                // Dismissing after openItem closes the recent list once the app has been
                // requested.
                dialog.dismiss();
            }
        });

        // A long press builds the same kind of GridItem and passes it, with the dialog, to
        // MainActivity's recent-app menu.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((MainActivity) activity).showRecentAppMenu(view, new GridItem(
                        items.get(position).name,
                        items.get(position).icon,
                        items.get(position).packageName,
                        items.get(position).className,
                        false), dialog);
                // The menu consumes the gesture, so the click listener does not run as well.
                return true;
            }
        });
        return v;
    }

    private static class RecentAppViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
