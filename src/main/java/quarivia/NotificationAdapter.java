/*
 * Binds NotificationItem records to rows showing an icon, a title and a text. Each row keeps its
 * three child views in a holder stored as the view tag, so recycled rows skip the lookups. Rows
 * are made non-long-clickable on every bind, and a null list counts as zero rows.
 */
package quarivia;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import soldarix.computerlauncher.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NotificationItem> items;

    public NotificationAdapter(Activity context, ArrayList<NotificationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        NotificationViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.notification_list_items, parent, false);

            viewHolder = new NotificationViewHolder();
            viewHolder.iconView = (ImageView) v.findViewById(R.id.iv_icon);
            viewHolder.titleView = (TextView) v.findViewById(R.id.tv_title);
            viewHolder.textView = (TextView) v.findViewById(R.id.tv_text);

            v.setTag(viewHolder);
        } else {
            viewHolder = (NotificationViewHolder) v.getTag();
        }

        // Any long-click listener a recycled row carries is removed and long presses are turned
        // off, so holding a row does nothing.
        v.setOnLongClickListener(null);
        v.setLongClickable(false);

        // A notification without an icon clears the image, so a recycled row does not show the
        // previous row's bitmap.
        if (items.get(position).icon != null)
            viewHolder.iconView.setImageBitmap(items.get(position).icon);
        else
            viewHolder.iconView.setImageDrawable(null);
        // Title and text are set on every bind, so a recycled row always shows the current item's
        // strings.
        viewHolder.titleView.setText(items.get(position).title);
        viewHolder.textView.setText(items.get(position).text);

        return v;
    }

    private static class NotificationViewHolder {
        TextView titleView, textView;
        ImageView iconView;
    }
}
