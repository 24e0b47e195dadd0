/*
 * Binds one titled section of home-screen tiles in a RecyclerView: a header that shows the section
 * title, and one item view for each HomeItem in the list. bindItemViewHolder picks each tile's
 * look from the item's category and then its type. Items in "lifeAtGlance" get calendar or weather
 * cards, a randomly chosen selected photo, or app icons. The two ad categories get remote images,
 * and the apps and play-and-explore categories get launcher icons. Taps and long presses are
 * passed back to MainActivity, so the casts in those listeners require the given Activity to be a
 * MainActivity when those paths run.
 */
package quarivia;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.MainActivity;
import soldarix.computerlauncher.util.FileUtils;
import soldarix.computerlauncher.util.SelectionHolder;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class HomeSectionAdapter extends SectionedAdapter {
    private Activity activity;
    private String sectionTitle;
    /**
     * Stored as given, not copied, so getItemCount and every bind read the caller's list directly.
     */
    private ArrayList<HomeItem> items;
    /**
     * Read only in the weather branch, at each bind, so changing "isFahrenheitUnit" takes effect
     * the next time the weather tile is rebound.
     */
    private SharedPreferences preferences;
    private String blankTitle;
    private String blankSubtitle;


    public HomeSectionAdapter(Activity activity, String sectionTitle, ArrayList<HomeItem> items) {
        // Item views inflate sectioned_recyclerview_item and the header inflates
        // sectioned_recyclerview_header; the create*ViewHolder methods below must match these
        // layouts' view ids.
        super(new RecyclerConfig.Builder(R.layout.sectioned_recyclerview_item).
                headerLayout(R.layout.sectioned_recyclerview_header)
                .build());

        this.activity = activity;
        this.sectionTitle = sectionTitle;
        this.items = items;
        // Uses the application context, so the preferences object does not hold onto the Activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

    }

    @Override
    public int getItemCount() {
        // Counts only the items; the header view is not included in this number.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        ((HeaderViewHolder) viewHolder).titleText.setText(sectionTitle);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Holders are recycled, so every branch below sets the visibility of icon, weatherLayout
        // and calendarLayout itself rather than relying on earlier state.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // These are copied into final locals so the click listeners created at the end of this
        // method can use them.
        final String itemType = items.get(position).type;
        final int iconRes = items.get(position).iconRes;
        final String packageName = items.get(position).packageName;

        // The category decides the branch. "lifeAtGlance" is matched as a literal, while apps and
        // play-and-explore are matched against localized string resources further down.
        if (items.get(position).category.equals("lifeAtGlance")){
            // The calendar card hides the icon and shows today's day of the month and weekday,
            // read at bind time rather than kept up to date.
            if (itemType.equals("calendar")) {
                holder.icon.setVisibility(View.GONE);
                holder.weatherLayout.setVisibility(View.GONE);
                holder.calendarLayout.setVisibility(View.VISIBLE);

                // "dd" always gives two digits, so the 5th shows as "05"; "EEEE" below gives the
                // full weekday name in the default locale.
                SimpleDateFormat df = new SimpleDateFormat("dd");
                holder.dateText.setText(df.format(new Date()));

                SimpleDateFormat dfDay = new SimpleDateFormat("EEEE");
                holder.dayText.setText(dfDay.format(new Date()));

            } else if (itemType.equals("weather")) {
                holder.icon.setVisibility(View.GONE);
                holder.weatherLayout.setVisibility(View.VISIBLE);
                holder.calendarLayout.setVisibility(View.GONE);

                // When no weather response is stored this returns null, and the texts and images
                // are left as the recycled view already had them.
                WeatherInfo weatherInfo = FileUtils.loadWeatherResponse(activity);
                if (weatherInfo != null) {
                    // The stored temperature is in Kelvin
                    if (preferences.getBoolean("isFahrenheitUnit", false)) {
                        // A temperature that is null or can't be parsed is skipped, so tempText
                        // keeps its previous text.
                        if (weatherInfo.getTemperature() != null) {
                            try {
                                float temp_val;
                                // Converts Kelvin to Fahrenheit using 273 as the offset, then
                                // rounds up. For a stored "300": (300 − 273) × 1.8 + 32 = 80.6,
                                // and ceil gives "81°F".
                                temp_val = (Float.parseFloat(weatherInfo.getTemperature()) - 273) * 1.8f + 32;
                                holder.tempText.setText((int) Math.ceil(temp_val) + "\u00B0F");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (weatherInfo.getTemperature() != null) {
                            try {
                                // Celsius is the Kelvin value minus 273, and the int cast
                                // truncates toward zero. For "300" this gives "27°C", and for
                                // "272.5" it gives −0.5, which shows as "0°C".
                                float temp_val = Float.parseFloat(weatherInfo.getTemperature()) - 273;
                                holder.tempText.setText((int) temp_val + "\u00B0C");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    holder.locationText.setText(weatherInfo.getLocation());
                    holder.conditionText.setText(weatherInfo.getCondition());

                    // Map the weather icon code to a drawable set
                    String icon = weatherInfo.getIcon();
                    // This is a two-step lookup: the first switch turns the icon code into an
                    // index from 0 to 16, and the second switch turns the index into a background
                    // and a condition icon. Several indices share a branch.
                    int icon_value = 0;
                    switch (icon) {
                        case "01d":
                            icon_value = 0;
                            break;
                        case "02d":
                            icon_value = 1;
                            break;
                        case "03d":
                            icon_value = 2;
                            break;
                        case "03n":
                            icon_value = 3;
                            break;
                        case "04d":
                            icon_value = 4;
                            break;
                        case "04n":
                            icon_value = 5;
                            break;
                        case "09d":
                            icon_value = 6;
                            break;
                        case "09n":
                            icon_value = 7;
                            break;
                        case "10d":
                            icon_value = 8;
                            break;
                        case "11d":
                            icon_value = 9;
                            break;
                        case "11n":
                            icon_value = 10;
                            break;
                        case "13d":
                            icon_value = 11;
                            break;
                        case "50d":
                            icon_value = 12;
                            break;
                        case "50n":
                            icon_value = 13;
                            break;
                        case "01n":
                            icon_value = 14;
                            break;
                        case "02n":
                            icon_value = 15;
                            break;
                        case "10n":
                            icon_value = 16;
                            break;
                        default:
                            icon_value = -1;
                            break;
                    }

                    // Example: "02d" gives 1, which sets the cloudy background and the
                    // partly-cloudy icon. An unknown code gives −1, which matches no case, so both
                    // images keep what the view last showed.
                    switch (icon_value) {
                        case 0:
                            holder.weatherLayout.setBackgroundResource(R.drawable.sunny);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_sunny);
                            break;
                        case 1:
                            holder.weatherLayout.setBackgroundResource(R.drawable.cloudy);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_partly_cloudy);
                            break;
                        case 16:
                            holder.weatherLayout.setBackgroundResource(R.drawable.cloudy);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_drizzle);
                            break;
                        case 2:
                        case 3:
                            holder.weatherLayout.setBackgroundResource(R.drawable.cloudy);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_cloudy);
                            break;
                        case 4:
                        case 5:
                            holder.weatherLayout.setBackgroundResource(R.drawable.cloudy);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_smoky);
                            break;
                        case 6:
                        case 7:
                            holder.weatherLayout.setBackgroundResource(R.drawable.cloudy);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_showers);
                            break;
                        case 8:
                            holder.weatherLayout.setBackgroundResource(R.drawable.t_storm);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_scattered_thunderstorms);
                            break;
                        case 9:
                        case 10:
                            holder.weatherLayout.setBackgroundResource(R.drawable.t_storm);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_thunderstorms);
                            break;
                        case 11:
                            holder.weatherLayout.setBackgroundResource(R.drawable.snow);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_heavy_snow);
                            break;
                        case 12:
                        case 13:
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_windy);
                            // Indices 12 and 13 always use the windy icon. Only the background
                            // depends on the condition text, which must be exactly "Smoke" to get
                            // the cloudy background.
                            if (weatherInfo.getCondition().equals("Smoke")) {
                                holder.weatherLayout.setBackgroundResource(R.drawable.cloudy);
                            } else {
                                holder.weatherLayout.setBackgroundResource(R.drawable.sunny);
                            }
                            break;
                        case 14:
                            holder.weatherLayout.setBackgroundResource(R.drawable.night);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_partly_cloudy_night);
                            break;
                        case 15:
                            holder.weatherLayout.setBackgroundResource(R.drawable.night);
                            holder.conditionIcon.setImageResource(R.drawable.weather_icon_mostly_cloudy_night);
                            break;
                    }
                }
            } else if (itemType.equals("photos")) {
                // Photo tiles show the icon and hide both cards, then pick their image by package
                // name.
                holder.icon.setVisibility(View.VISIBLE);
                holder.weatherLayout.setVisibility(View.GONE);
                holder.calendarLayout.setVisibility(View.GONE);

                if (packageName.equals("com.google.android.apps.photos")){

                    // When the shared selection has entries, a random one is loaded into the tile
                    // with no padding and center-crop scaling. Because the choice is made on each
                    // bind, scrolling away and back can show a different photo.
                    if (SelectionHolder.getInstance().getItems() != null &&SelectionHolder.getInstance().getItems().size()>0){
                        holder.icon.setPadding(0, 0, 0, 0);
                        Random r = new Random();
                        int index = r.nextInt(SelectionHolder.getInstance().getItems().size());
                        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Glide.with(activity)
                                .load(SelectionHolder.getInstance().getItems().get(index))
                                .into(holder.icon);
                    }else {
                        // With no selection, the tile falls back to the bundled icon, with 15 dp
                        // of padding on every side over the item's background color.
                        holder.icon.setPadding((int) FileUtils.dpToPx(15, activity), (int) FileUtils.dpToPx(15, activity),
                                (int) FileUtils.dpToPx(15, activity), (int) FileUtils.dpToPx(15, activity));
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse, so item colors must be in a form it accepts, such as "#RRGGBB".
                        holder.icon.setBackgroundColor(Color.parseColor(items.get(position).color));
                        holder.icon.setImageResource(iconRes);
                    }

                }else {

                    // An iconRes of −1 means there is no bundled drawable, and the icon is looked
                    // up from the installed package instead.
                    if (iconRes == -1) {
                        try {
                            // With no activity name, the app's own icon is used. Otherwise the
                            // named launcher activity's icon is used, with the app icon as the
                            // fallback when that activity can't be resolved.
                            if (items.get(position).activityName == null || items.get(position).activityName.isEmpty()) {
                                holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                        activity.getPackageManager().getApplicationIcon(items.get(position).packageName), true));

                            } else {
                                ActivityInfo info = FileUtils.resolveLauncherActivity(activity, items.get(position).packageName, items.get(position).activityName);
                                if (info != null) {
                                    holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                            info.loadIcon(activity.getPackageManager()), true));
                                } else {
                                    holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                            activity.getPackageManager().getApplicationIcon(items.get(position).packageName), true));
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // The package is not installed, so the image is cleared; the
                            // background color below is still applied.
                            e.printStackTrace();
                            holder.icon.setImageDrawable(null);
                        }
                    } else {
                        holder.icon.setImageResource(iconRes);
                    }

                    holder.icon.setBackgroundColor(Color.parseColor(items.get(position).color));
                }
            } else {
                // Every other "lifeAtGlance" type, including camera, shows a padded icon: the
                // bundled one when iconRes is set, or otherwise the installed app's icon.
                holder.icon.setVisibility(View.VISIBLE);
                holder.weatherLayout.setVisibility(View.GONE);
                holder.calendarLayout.setVisibility(View.GONE);

                holder.icon.setPadding((int) FileUtils.dpToPx(15, activity), (int) FileUtils.dpToPx(15, activity),
                        (int) FileUtils.dpToPx(15, activity), (int) FileUtils.dpToPx(15, activity));

                if (iconRes == -1) {
                    try {
                        if (items.get(position).activityName == null || items.get(position).activityName.isEmpty()) {
                            holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                    activity.getPackageManager().getApplicationIcon(items.get(position).packageName), true));

                        } else {
                            ActivityInfo info = FileUtils.resolveLauncherActivity(activity, items.get(position).packageName, items.get(position).activityName);
                            if (info != null) {
                                holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                        info.loadIcon(activity.getPackageManager()), true));
                            } else {
                                holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                        activity.getPackageManager().getApplicationIcon(items.get(position).packageName), true));
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        holder.icon.setImageDrawable(null);
                    }
                } else {
                    holder.icon.setImageResource(iconRes);
                }

                holder.icon.setBackgroundColor(Color.parseColor(items.get(position).color));
            }
        }
        else if (items.get(position).category.equals("Games_ads") || items.get(position).category.equals("Apps_ads"))
        {
            // Ad tiles show a remote image loaded by Picasso from imageUrl, edge to edge, on a
            // transparent background.
            holder.icon.setPadding(0, 0, 0, 0);
            blankSubtitle = " ";
            blankTitle =" ";
            Picasso.with(activity).load(items.get(position).imageUrl).into(holder.icon);
            holder.icon.setBackgroundColor(Color.TRANSPARENT);
        }

        else if (items.get(position).category.equals(activity.getString(R.string.apps))||items.get(position).category.equals(activity.getString(R.string.play_and_explore))){
            // This branch never checks iconRes. The icon always comes from the package manager,
            // with the same activity-then-app fallback used above.
            holder.icon.setPadding((int) FileUtils.dpToPx(15, activity), (int) FileUtils.dpToPx(15, activity),
                    (int) FileUtils.dpToPx(15, activity), (int) FileUtils.dpToPx(15, activity));

                // If the package is missing, the icon is cleared; the background color is set
                // either way.
                try {
                    if (items.get(position).activityName == null || items.get(position).activityName.isEmpty()) {
                        holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                activity.getPackageManager().getApplicationIcon(items.get(position).packageName), true));

                    } else {
                        ActivityInfo info = FileUtils.resolveLauncherActivity(activity, items.get(position).packageName, items.get(position).activityName);
                        if (info != null) {
                            holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                    info.loadIcon(activity.getPackageManager()), true));
                        } else {
                            holder.icon.setImageDrawable(FileUtils.createScaledDrawable(activity,
                                    activity.getPackageManager().getApplicationIcon(items.get(position).packageName), true));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    holder.icon.setImageDrawable(null);
                }
                holder.icon.setBackgroundColor(Color.parseColor(items.get(position).color));
        }


        // The listener reads items.get(position) at tap time, so it acts on whatever item is at
        // that index when the tap happens. Calendar opens the calendar time view. Camera with a
        // bundled icon is launched as "camera". Weather tries the weather app's launch intent,
        // then a web search for "weather", and finally asks MainActivity to prompt an install.
        // Every other item goes to launchApp with its package, type, activity name and iconRes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemType.equals("calendar")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse("content://com.android.calendar/time");
                        intent.setData(data);
                        activity.startActivity(intent);

                    } catch (Exception e) {
                        Toast.makeText(activity, "Calendar app not found", Toast.LENGTH_SHORT).show();
                    }
                } else if (itemType.equals("camera") && iconRes != -1) {
                    ((MainActivity) activity).launchApp("camera", "", "", iconRes);
                } else if (itemType.equals("weather")) {
                    try {
                        // Any exception while launching the weather package moves on to the
                        // web-search fallback. If that also throws, the innermost catch asks
                        // MainActivity to prompt an install of the same package.
                        activity.startActivity(new Intent(activity.getPackageManager().getLaunchIntentForPackage("com.forcast.weatherapplication")));

                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                            intent.putExtra(SearchManager.QUERY, "weather");
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            ((MainActivity) activity).promptInstall("com.forcast.weatherapplication", R.drawable.transparent, "");
                        }
                    }
                } else {
                    ((MainActivity) activity).launchApp(items.get(position).packageName, items.get(position).type, items.get(position).activityName, iconRes);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Positions 0 and 1 in "lifeAtGlance" get no menu. Other positions there get the
                // item menu. For apps and play-and-explore, the app menu receives the item, its
                // position and whichever of the two localized category labels matched.
                if (items.get(position).category.equals("lifeAtGlance") && position != 0 && position != 1) {
                    ((MainActivity) activity).showItemMenu(view, itemType, packageName, items.get(position).activityName, false, iconRes);
                    return true;
                } else if (items.get(position).category.equals(activity.getString(R.string.apps)) || items.get(position).category.equals(activity.getString(R.string.play_and_explore))) {
                    ((MainActivity) activity).showAppMenu(view, items.get(position), position, items.get(position).category.equals(activity.getString(R.string.apps)) ? activity.getString(R.string.apps) : activity.getString(R.string.play_and_explore));
                    return true;
                }

                // A shown menu consumes the long press; with no menu, the normal click is still
                // handled afterwards.
                return false;
            }
        });
    }

    /**
     * Holds only the title view from the header layout.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        HeaderViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Caches every view the item branches use, so a single layout serves calendar, weather, photo,
     * ad and app tiles by toggling visibility.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView field, which it hides. The adapter's
         * listeners are attached through this one.
         */
        private View itemView;

        private ImageView icon;
        private TextView dayText;
        private TextView dateText;
        private LinearLayout calendarLayout;
        private RelativeLayout weatherLayout;

        /**
         * Weather views are package-private, while the others are private; the outer adapter can
         * reach both because this is an inner class.
         */
        TextView conditionText;
        TextView tempText;
        TextView locationText;
        ImageView conditionIcon;

        ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            icon = (ImageView) itemView.findViewById(R.id.imgItem);
            dayText = (TextView) itemView.findViewById(R.id.tv_day);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            calendarLayout = (LinearLayout) itemView.findViewById(R.id.ll_calendar);
            weatherLayout = (RelativeLayout) itemView.findViewById(R.id.rl_weather);

            conditionText = (TextView) itemView.findViewById(R.id.tv_weather_cond);
            tempText = (TextView) itemView.findViewById(R.id.tv_temp);
            locationText = (TextView) itemView.findViewById(R.id.tv_weather_loc);
            conditionIcon = (ImageView) itemView.findViewById(R.id.iv_weather_cond);
        }
    }
}
