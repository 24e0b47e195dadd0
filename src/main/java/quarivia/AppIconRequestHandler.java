/*
 * Serves app icons to Picasso through a private "app-icon" URI scheme. A caller builds the URI
 * from an app's label joined to its package name, Picasso sends every request with that scheme
 * here, and load finds the matching AppEntry in the list given at construction. It then resolves
 * that entry's launcher activity and draws its icon into a bitmap. The list is read at load time,
 * so lookups use whatever it holds when the icon is requested.
 */
package quarivia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import soldarix.computerlauncher.util.FileUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.util.List;

public class AppIconRequestHandler extends RequestHandler
{
	private Activity activity;
	private PackageManager packageManager;
	private List<? extends AppListElement> items;

	public AppIconRequestHandler(Activity activity, List<? extends AppListElement> items)
	{
		this.activity = activity;
		this.packageManager = activity.getPackageManager();
		this.items = items;
	}

	/**
	 * The key goes into the scheme-specific part: label "Clock" with package "a.b" gives the key
	 * "Clocka.b".
	 */
	public static Uri buildIconUri(String item)
	{
	  return Uri.fromParts("app-icon", item, null);
	}

	@Override
	public boolean canHandleRequest(Request data)
	{     
	  // Claiming only this scheme leaves every other URI to Picasso's built-in handlers.
	  return "app-icon".equals(data.uri.getScheme());
	}

	@Override
	public Result load(Request request)
	{
		// the requested key is the app label followed by its package name
		String appName = request.uri.getSchemeSpecificPart();
		
		// The scan skips section headers, which are not AppEntry and would fail the cast, and
		// stops at the first entry whose label plus package equals the key, so a duplicate pair
		// resolves to the earlier entry.
		int p = -1;
		for(int i=0; i < items.size(); i++){
			if (!items.get(i).isHeader()){
				if((((AppEntry)items.get(i)).label + ((AppEntry)items.get(i)).packageName).equals(appName)){
					p = i;
					break;
				}
			}
		}
		
		// The activity is resolved again from the stored package and activity name before its icon
		// is loaded.
		ActivityInfo appInfo = FileUtils.resolveLauncherActivity(activity, ((AppEntry)items .get(p)).packageName , ((AppEntry)items .get(p)).activityInfo.name);
		
	    Bitmap appIconBitmap = null;

		/* draw the app icon into a bitmap */
		if (appInfo != null) {
			appIconBitmap = FileUtils.createIconBitmap(activity ,appInfo.loadIcon(packageManager), false);
		}

		// When no activity resolves or no bitmap is drawn, the handler returns null rather than a
		// Result.
		if (appIconBitmap == null) {
	      return null;
	    }else{
			return new Result(appIconBitmap, Picasso.LoadedFrom.DISK);
	  	}
	}
}
