/*
 * Binds a list of AppEntry records to rows that show each entry's label in black next to an icon.
 * Icons come from a private Picasso instance that has an extra AppIconRequestHandler built from
 * the same list. Each row asks for its icon by a URI made with AppIconRequestHandler.buildIconUri,
 * and that handler serves the request.
 */
package quarivia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import soldarix.computerlauncher.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AppsListAdapter extends BaseAdapter {

    private Context context;
    private List<AppEntry> items;
    private Picasso picasso;

    public AppsListAdapter(Activity context, List<AppEntry> items) {
        this.context = context;
        this.items = items;

        // A dedicated Picasso is built so that AppIconRequestHandler is registered for these icon
        // URIs; the handler gets the same list object the adapter displays.
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.addRequestHandler(new AppIconRequestHandler(context, items));
        picasso = builder.build();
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
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        AppViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.apps_list_item_entry, parent, false);

            viewHolder = new AppViewHolder();
            viewHolder.titleView = (TextView) v.findViewById(R.id.tv_app_name);
            viewHolder.iconView = (ImageView) v.findViewById(R.id.iv_icon);

            v.setTag(viewHolder);
        } else
            viewHolder = (AppViewHolder) v.getTag();

        viewHolder.titleView.setTextColor(Color.BLACK);
        // The icon key joins label and packageName with no separator, e.g. label "Notes" and
        // package "a.b" give "Notesa.b" before buildIconUri wraps it.
        picasso.load(AppIconRequestHandler.buildIconUri(items.get(position).label + items.get(position).packageName)).into(viewHolder.iconView); //Initialize Icon
        viewHolder.titleView.setText(items.get(position).label);
        return v;
    }

    private static class AppViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
