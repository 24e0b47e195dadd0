/*
 * Binds LauncherInfo rows in a RecyclerView for one of three modes named by the type string, which
 * decides the row layout, how the image is loaded and what a tap does. Each row shows a name and
 * an image. A tap launches the row's package, or opens its store page when no launch intent can be
 * built. In theme mode, row 0 is a default-theme entry that resets the theme settings and closes
 * the activity, and every tap that gets past that branch clears the isApplyDefaultTheme flag.
 */
package quarivia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldarix.computerlauncher.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LauncherListAdapter extends RecyclerView.Adapter
{

	private Activity activity;
	private ArrayList<LauncherInfo> items;
	private String type;

	public LauncherListAdapter(Activity activity, ArrayList<LauncherInfo> launcherList, String type)
	{
		this.activity = activity;
		this.items = launcherList;
		this.type = type;
	}

	@Override
	public int getItemCount()
	{
		return this.items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The holder comes from createItemView, which picks the layout by type.
		return createItemView(parent, viewType);
	}

	public void bindItem(final LauncherViewHolder holder, final int position)
	{
		// Each bind opens a new editor, which the click listener captures; its edits are written
		// only when apply runs in the listener.
		final SharedPreferences prefs = PreferenceManager .getDefaultSharedPreferences(activity);
		final SharedPreferences.Editor editor = prefs.edit();
		
		if (type.equals("theme_activity"))
			{
				// In theme mode, row 0 is the default-theme entry and shows only the placeholder
				// image (Picasso refuses a blank path, so no path is given).
				if (position == 0)
				{
					Picasso
						.with(activity)
						.load((String) null)
						.placeholder(R.drawable.place_holder)
						.into(holder.iconView);
				}
				else
				{
					Picasso.with(activity)
						.load(items.get(position).image)
						.placeholder(R.drawable.place_holder)
						.into(holder.iconView);
				}
		}
		else if (type.equals("lock_screen_activity"))
		{
			Picasso.with(activity)
				.load(" " .replace("append_image_name_here", items.get(position).image))
				.into(holder.iconView);
		}
		else if (type.equals("computer.launcher_apps_activity"))
		{
			// In apps mode the image string is loaded directly, with no placeholder.
			Picasso.with(activity)
				.load(items.get(position).image)
				.into(holder.iconView);
		}

		// Any type other than the three above sets no image, only this name.
		holder.nameView.setText(items.get(position).name);
		holder.rowLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					
					// The default theme is applied only while the flag is unset. It clears the
					// colour and height settings, sets color_pos to -1, reports RESULT_OK and
					// closes. If the flag is already set, the tap falls through to launching the
					// package.
					if (type.equals("theme_activity") && position == 0)
					{
						if (!prefs.getBoolean("isApplyDefaultTheme", false))
						{
							editor.putBoolean("isApplyDefaultTheme", true);
							editor.putString("taskbar_color", null);
							editor.putString("startmenu_color", null);
							editor.putInt("color_pos", -1);
							editor.putString("taskbar_height", null);
							editor.apply();
							Toast.makeText(activity, "Default theme applied", Toast.LENGTH_SHORT).show();
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
							return;
						}
					}
					
					try
					{
						PackageManager pm = activity.getPackageManager();
						// With a null package nothing is launched, but the flag below is still
						// cleared.
						if (items.get(position).packageName != null)
						{
							// copying a missing launch intent throws, which opens the store page below
							Intent intent = new Intent(pm.getLaunchIntentForPackage(items.get(position).packageName));
							activity.startActivity(intent);
						}
					}
					catch (Exception e)
					{
						// The store page is opened by ACTION_VIEW on a URL built from the package
						// name.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri .parse("https://play.google.com/store/apps/details?id="+ items .get(position).packageName)));
						
					}
					// Reached after any launch attempt, and also on row 0 in theme mode when the
					// flag was already set. Clearing the flag means the next tap on row 0 applies
					// the default theme again.
					editor.putBoolean("isApplyDefaultTheme", false);
					editor.apply();
				}
			});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((LauncherViewHolder)holder, position);
	}

	public LauncherViewHolder createItemView(ViewGroup parent, int viewType)
	{
		// Theme mode has its own row layout, and the other two types share the lock-screen layout.
		View view = activity.getLayoutInflater()
			.inflate(type.equals("theme_activity") ? R.layout.recycler_view_list_items : R.layout.recycler_view_lock_screen_list_items, parent, false);
		LauncherViewHolder holder = new LauncherViewHolder(view);
		return holder;
	}

	/**
	 * Caches the row container that receives taps, along with the name and icon views.
	 */
	class LauncherViewHolder extends RecyclerView.ViewHolder
	{

		private RelativeLayout rowLayout;
		private TextView nameView;
		private ImageView iconView;

		LauncherViewHolder(View itemView)
		{
			super(itemView);
			rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl_main);
			nameView = (TextView) itemView.findViewById(R.id.launcher_name);
			iconView = (ImageView) itemView.findViewById(R.id.launcher_icon);
		}
	}
}
