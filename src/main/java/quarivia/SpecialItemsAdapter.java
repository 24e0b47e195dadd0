/*
 * Renders SpecialItem entries as icon-and-name cells in the same cell layout as the recent-apps
 * list. Seven names matched exactly map to bundled drawables. Any other entry with a className
 * shows its resolved launcher-activity icon, scaled through FileUtils. The adapter sets no click
 * listener, and it removes any long-click listener from the cell.
 */
package quarivia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileUtils;

import java.util.List;

public class SpecialItemsAdapter extends BaseAdapter {

    private Activity activity;
    private List<SpecialItem> items;

    public SpecialItemsAdapter(Activity activity, List<SpecialItem> items) {
        this.activity = activity;
        this.items = items;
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
    public View getView(int position, View v, ViewGroup parent) {
        SpecialItemViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the recent-apps cell layout, so the same iv_icon and tv_name ids are looked
            // up.
            v = inflater.inflate(R.layout.recent_apps_grid_items, parent, false);
            viewHolder = new SpecialItemViewHolder();
            viewHolder.iconView = (ImageView) v.findViewById(R.id.iv_icon);
            viewHolder.nameView = (TextView) v.findViewById(R.id.tv_name);
            v.setTag(viewHolder);
        } else {
            viewHolder = (SpecialItemViewHolder) v.getTag();
        }

        // Clears any long-click listener on a recycled view and turns off long presses, so holding
        // a cell does nothing here.
        v.setOnLongClickListener(null);
        v.setLongClickable(false);

        // Exact, case-sensitive name matches pick fixed drawables; an entry named "Recycle Bin"
        // always shows the plain bin artwork here, with no filled variant.
        if (items.get(position).name.equals("This PC")) {
            viewHolder.iconView.setImageResource(R.drawable.this_pc);
        } else if (items.get(position).name.equals("Recycle Bin")) {
            viewHolder.iconView.setImageResource(R.drawable.recycle_bin);
        } else if (items.get(position).name.equals("User")) {
            viewHolder.iconView.setImageResource(R.drawable.user);
        } else if (items.get(position).name.equals("Network")) {
            viewHolder.iconView.setImageResource(R.drawable.network_icon);
        } else if (items.get(position).name.equals("WhatsApp")) {
            viewHolder.iconView.setImageResource(R.drawable.whatsapps);
        } else if (items.get(position).name.equals("YouTube")) {
            viewHolder.iconView.setImageResource(R.drawable.youtube_icon);
        } else if (items.get(position).name.equals("Google")) {
            viewHolder.iconView.setImageResource(R.drawable.google_icon);
        } else {
            // Entries without a className keep whatever image the view already has, and resolution
            // errors are logged and skipped.
            if (items.get(position).className != null) {
                try {
                    ActivityInfo info = FileUtils.resolveLauncherActivity(activity, items.get(position).packageName, items.get(position).className);
                    if (info != null) {
                        // Passes false to createScaledDrawable, as the recent-apps list does.
                        viewHolder.iconView.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                info.loadIcon(activity.getPackageManager()),false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The name is always set, whether or not an icon was found.
        viewHolder.nameView.setText(items.get(position).name);

        return v;
    }

    private static class SpecialItemViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
