/*
 * Shows color swatches and lets the user pick one. A pick stores its position in default shared
 * preferences under color_pos, clears startmenu_color and turns off isApplyDefaultTheme. The
 * hosting ColorsActivity then returns RESULT_OK and closes. The stored position also decides which
 * row shows the selected marker.
 */
package quarivia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.ColorsActivity;

public class ColorPickerAdapter extends BaseAdapter {

    private Context context;
    private String[] colors;

    public ColorPickerAdapter(Activity context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int i) {
        return colors[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ColorViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.color_list_items, parent, false);
            viewHolder = new ColorViewHolder();
            viewHolder.colorView = (ImageView) v.findViewById(R.id.iv_color);
            viewHolder.selectedView = (ImageView) v.findViewById(R.id.iv_selected_color);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ColorViewHolder) v.getTag();
        }

        final SharedPreferences prefBg = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefBg.edit();

        viewHolder.colorView.setBackgroundColor(Color.BLACK);
        // From the first bound row on, the colors field holds the colors2 resource array, and
        // getCount and getItem read that array too; Color.parseColor throws on any entry it cannot
        // parse.
        colors = context.getResources().getStringArray(R.array.colors2);
        viewHolder.colorView.setBackgroundColor(Color.parseColor(colors[position]));

        // -1 is the default when nothing has been picked, so no row shows the marker until a first
        // choice is saved.
        final int pos = prefBg.getInt("color_pos", -1);
        if (pos != -1 && pos == position) {
            viewHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedView.setVisibility(View.GONE);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putInt("color_pos", position);
                editor.putString("startmenu_color", "");
                editor.putBoolean("isApplyDefaultTheme", false);
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the new values when the activity finishes.
                editor.apply();
                ((ColorsActivity) context).setResult(Activity.RESULT_OK);
                ((ColorsActivity) context).finish();
            }
        });
        return v;
    }

    private static class ColorViewHolder {
        ImageView colorView, selectedView;
    }
}
