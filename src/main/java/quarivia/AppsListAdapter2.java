/*
 * Binds a list that mixes section headers and app entries to the rows of the app list. Headers
 * become rows that ignore taps and show their section. Entries show a label, a hidden marker and
 * an icon fetched through a Picasso instance whose AppIconRequestHandler reads the same list. A
 * tap goes through MainActivity's PIN check before recording a recent app and launching, and a
 * long press opens MainActivity's menu; both listeners cast the Activity to MainActivity, so the
 * adapter must be hosted there.
 */
package quarivia;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.MainActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppsListAdapter2 extends ArrayAdapter<AppListElement>
{
	private ArrayList<AppListElement> items;
	private Activity activity;
	private LayoutInflater inflater;
	private Picasso picasso;
	
	public AppsListAdapter2(Activity act, ArrayList<AppListElement> items){
		super(act, 0, items);
		this.items = items;
		this.activity = act;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        // A private Picasso is built so that the app-icon handler is registered, and it is handed
        // this same items list so that icon keys resolve against the rows shown here.
        final Picasso.Builder builder = new Picasso.Builder(activity);
		builder.addRequestHandler(new AppIconRequestHandler(activity,
															items));
		picasso = builder.build();
	}
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
		AppListElement element = items.get(position);
		// A null slot returns the recycled view unchanged, which may itself be null.
		if(element == null)
			return convertView;
		
		if(element.isHeader()){
			final SectionHeader header = (SectionHeader) element;
			// Each call inflates a new row and ignores convertView, so a recycled header view is
			// never reused as an entry row, or the reverse.
			convertView = inflater.inflate(R.layout.apps_list_header, null);
            // Clearing the listeners and clickability keeps a header row from reacting to taps or
            // long presses.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
            final TextView sectionView = (TextView) convertView.findViewById(R.id.list_item_section_text);
            sectionView.setText(String.valueOf(header.getSection()));    
		}
		else{
			final AppEntry item = (AppEntry) element;
			convertView = inflater.inflate(R.layout.apps_list_item_entry, null);
			TextView app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
			ImageView app_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			ImageView hiddenAppIcon = (ImageView) convertView.findViewById(R.id.iv_hidden_icon);
			hiddenAppIcon.setVisibility(item.hidden ? View.VISIBLE : View.GONE);
			app_name.setText(item.label);
			// The key must be built exactly as AppIconRequestHandler.load rebuilds it: the label
			// followed directly by the package name, with no separator.
			picasso.load(AppIconRequestHandler.buildIconUri(item.label + item.packageName)).into(app_icon);
			convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						// A hidden app goes on only after the hidden-apps PIN, where one is set.
						((MainActivity)activity).askPin(item.hidden, new Runnable(){
								@Override
								public void run()
								{
									// Recent apps are recorded unless the preference is explicitly
									// off, since it defaults to true. The app is then launched by
									// its list position, and MainActivity's shared editor is
									// applied last.
									if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isRecentAppsEnabled", true))
										((MainActivity)activity).addRecentApp(new GridItem(item.label, true, item.packageName, item.activityInfo.name, item.hidden));
									((MainActivity)activity).launchApp(position);
									((MainActivity)activity).prefsEditor.apply();
								}
							});
					}
				});
			// The menu gets the row view, the entry and its position so it can act on this row.
			convertView.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v)
					{
						((MainActivity)activity).showListLongClickMenu(v , item, position);
						// The menu consumes the long click, so lifting the finger launches nothing.
						return true;
					}
			});
			
		}
        return convertView;
    }
}
