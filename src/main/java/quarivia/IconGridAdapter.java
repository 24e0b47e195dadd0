/*
 * Drives the desktop grid, turning each GridItem into a cell with a name, an icon, an optional
 * notification badge and, in edit mode, a menu button. A cell with an empty name is a blank slot,
 * a named cell with an empty packageName is a folder, and a cell with both is opened as an item
 * through MainActivity. Long-pressing a named cell turns on the shared editMode flag. While that
 * flag is on, touching a cell starts a platform drag, and the drop swaps cells or moves an app
 * into a folder, then saves the desktop on a background thread. Icon-pack resources listed in
 * themeEntries can replace the icons.
 */
package quarivia;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.MainActivity;
import soldarix.computerlauncher.util.FileUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class IconGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<GridItem> items;
    /**
     * Static, so every adapter instance shares one inflater, replaced each time a constructor
     * runs.
     */
    private static LayoutInflater inflater;
    private List<ThemeEntry> themeEntries;
    private GridView gridView;
    /**
     * Shared by all cells: while true every cell gets the grid background, named cells show the
     * menu button, and a touch starts a drag.
     */
    public boolean editMode = false;
    public boolean recycleBinEmpty;
    private boolean dragging = false;
    /**
     * dropPosition is -1 except between the start of an ACTION_DROP and its reset.
     * dragSourcePosition and dragSourceView are set by the touch that starts a drag and read when
     * it drops or ends.
     */
    private int dropPosition = -1, dragSourcePosition;
    private View dragSourceView;

    public IconGridAdapter(Activity activity,
                           ArrayList<GridItem> items,
                           Boolean recycleBinEmpty,
                           GridView gridView,
                           List<ThemeEntry> themeEntries) {
        this.activity = activity;
        this.items = items;
        this.recycleBinEmpty = recycleBinEmpty;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        this.themeEntries = themeEntries;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the GridItem, so callers index items themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        // A fresh holder is made on every bind and no tag is stored, so the four child views are
        // looked up again each time.
        final GridItemViewHolder viewHolder = new GridItemViewHolder();

        if (v == null) {
            v = inflater.inflate(R.layout.main_grid_items, parent, false);
        }

        // Package whose resources supply the themed icons further down.
        final String selectedPackage = FileUtils.getSavedPackageName(activity);
        viewHolder.nameView = (TextView) v.findViewById(R.id.tv_name);
        viewHolder.menuView = (ImageView) v.findViewById(R.id.iv_menu);
        viewHolder.iconView = (ImageView) v.findViewById(R.id.iv_icon);
        viewHolder.countView = (TextView) v.findViewById(R.id.tv_count);

        // Blank slots never get the menu button. Outside edit mode the cell background is cleared,
        // and the next check sets the grid background when editMode is on.
        if (editMode && !items.get(position).name.isEmpty()) {
            viewHolder.menuView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.menuView.setVisibility(View.GONE);
            v.setBackgroundResource(0);
        }

        if (editMode) {
            v.setBackgroundResource(R.drawable.white_background_grid_cells);
        }

        //Set item name
        viewHolder.nameView.setText(items.get(position).name);

        //Clear iconView custom bg resource
        viewHolder.iconView.setBackgroundResource(0);
        // Padding is reset because themed icons below add 10 dp of padding, which a recycled cell
        // would otherwise keep.
        viewHolder.iconView.setPadding(0, 0, 0, 0);

        //Set notification count if has
        if (items.get(position).notificationCount > 0 && items.get(position).isApp) {
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText(String.valueOf(items.get(position).notificationCount));
        } else {
            viewHolder.countView.setVisibility(View.GONE);
        }

        // The filled artwork is chosen while the bin holds files, and the empty artwork
        // otherwise. Any non-bin item gets recycle_bin here as a placeholder, which the branches
        // below then overwrite.
        if (items.get(position).name.contains("Recycle Bin") && !recycleBinEmpty) {
            viewHolder.iconView.setImageResource(R.drawable.recycle_bin_filled);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.recycle_bin); //default if no resolved icon
        }

        //Set app iconView
        if (items.get(position).link != null && items.get(position).iconName != null) {
            // A linked item with an iconName loads a remote image: iconName replaces the
            // placeholder token in a fixed URL template, and Picasso fetches the result into the
            // view.
            String url = "http://icons.example/api/AppIcons/images/append_app_name_here.png";
            url = url.replace("append_app_name_here", items.get(position).iconName);
            Picasso.with(activity)
                    .load(url)
                    .into(viewHolder.iconView);
        } else if ((items.get(position).packageName != null && !items.get(position).packageName.equals("")) && items.get(position).isApp && items.get(position).className != null) {
            // Apps resolve their launcher activity, and a null result falls back to the generic
            // package-file drawable. Both are passed through createScaledDrawable with true as its
            // last argument.
            ActivityInfo info = FileUtils.resolveLauncherActivity(activity, items.get(position).packageName, items.get(position).className);
            if (info != null) {
                viewHolder.iconView.setImageDrawable(FileUtils.createScaledDrawable(activity,
                        info.loadIcon(activity.getPackageManager()),true));
            } else {
                viewHolder.iconView.setImageDrawable(FileUtils.createScaledDrawable(activity,
                        activity.getDrawable(R.drawable.filetype_apk),true));
            }
        } else {
            // Other items use their own iconRes, while the bin keeps the artwork chosen above.
            if (!items.get(position).name.contains("Recycle Bin"))
                viewHolder.iconView.setImageResource(items.get(position).iconRes);
        }

        //Set theme icon defined in icon pack
        if (themeEntries != null && themeEntries.size() > 0) {
            try {
                // getResourcesForApplication throws when the selected package is not installed;
                // the outer catch then leaves the icon chosen above.
                Resources res = activity
                        .getPackageManager()
                        .getResourcesForApplication(selectedPackage);
                // Only items with a non-empty packageName are themed, and other cells have their
                // icon background cleared.
                if (res != null && !items.get(position).packageName.equals("")) {
                    try {
                        // The first theme entry's backgroundRes serves as the backdrop for every
                        // themed icon; a failure here is logged and the per-entry scan still runs.
                        viewHolder.iconView.setBackground(res.getDrawable(themeEntries.get(0).backgroundRes)); //set background
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int padding = (int) FileUtils.dpToPx(10,activity);
                    viewHolder.iconView.setPadding(padding,padding,padding,padding);
                    // Entries whose packageName matches the item are scanned. The bin picks its
                    // artwork by the rec_fill or rec_empty tag, using the same flag as above.
                    // "contacts" and "phone" only take entries with their own tag, and
                    // other items only take entries tagged neither.
                    for (int i = 0; i < themeEntries.size(); i++) {
                        if (themeEntries.get(i).packageName.equalsIgnoreCase(items.get(position).packageName)) {
                            Drawable themeIcon = res.getDrawable(themeEntries.get(i).iconRes);
                            if (items.get(position).name.contains("Recycle Bin") && !recycleBinEmpty && themeEntries.get(i).tag.equalsIgnoreCase("rec_fill")) {
                                viewHolder.iconView.setBackgroundDrawable(themeIcon);
                            } else if (items.get(position).name.contains("Recycle Bin") && recycleBinEmpty && themeEntries.get(i).tag.equalsIgnoreCase("rec_empty")) {
                                viewHolder.iconView.setBackgroundDrawable(themeIcon);
                            } else if (!items.get(position).name.contains("Recycle Bin") && items.get(position).name.equalsIgnoreCase("contacts") && themeEntries.get(i).tag.equalsIgnoreCase("contacts")) {
                                viewHolder.iconView.setBackgroundDrawable(themeIcon);
                            } else if (!items.get(position).name.contains("Recycle Bin") && items.get(position).name.equalsIgnoreCase("phone") && themeEntries.get(i).tag.equalsIgnoreCase("phone")) {
                                viewHolder.iconView.setBackgroundDrawable(themeIcon);
                            } else if (!items.get(position).name.contains("Recycle Bin") && !items.get(position).name.equalsIgnoreCase("phone") && !themeEntries.get(i).tag.equalsIgnoreCase("phone") && !items.get(position).name.equalsIgnoreCase("contacts") && !themeEntries.get(i).tag.equalsIgnoreCase("contacts")) {
                                viewHolder.iconView.setBackgroundDrawable(themeIcon);
                            }
                            // Each entry whose packageName matches removes the foreground image,
                            // whatever its tag, so the icon then shows only through the
                            // background. A later match overwrites an earlier one.
                            viewHolder.iconView.setImageDrawable(null);
                        }
                    }
                } else {
                    viewHolder.iconView.setBackgroundResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Menu button popup
        viewHolder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) activity).showItemMenu(view, position);
                // Leaving edit mode after opening the menu re-binds every cell, which hides the
                // menu buttons.
                editMode = false;
                notifyDataSetChanged();
            }
        });

        //Click event
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Named items with a package open through MainActivity with their link, named
                // items without one are folders opened by name, and taps on blank slots go to
                // applyWindowFlags.
                if (!items.get(position).name.equals("") && !items.get(position).packageName.equals("")) {
                    ((MainActivity) activity).openItem(items.get(position),
                            items.get(position).link);
                    // Opening sets the item's badge count to zero, and the re-bind then hides the
                    // badge.
                    items.get(position).notificationCount = 0; //clear notification
                    notifyDataSetChanged();
                } else if (!items.get(position).name.isEmpty() && items.get(position).packageName.isEmpty()) {
                    ((MainActivity) activity).openFolder(items.get(position).name);
                } else {
                    ((MainActivity) activity).applyWindowFlags();
                }
            }
        });

        //Long click event
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long-pressing a blank slot opens the background popup at that position instead
                // of entering edit mode.
                if (items.get(position).name.isEmpty()) {
                    ((MainActivity) activity).showBackgroundPopup(view, position);
                } else {
                    editMode = true;
                    notifyDataSetChanged();
                }
                // The long press is consumed, so lifting the finger opens nothing.
                return true;
            }
        });

        //Touch event for drag initiation
        final View dragView = v;
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN is handled. Returning false elsewhere and outside edit mode
                // lets the click and long-click listeners still get the gesture.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // In edit mode, touching a blank slot leaves edit mode and starts no drag.
                    if (items.get(position).name.isEmpty() && editMode) {
                        editMode = false;
                        notifyDataSetChanged();
                        return false;
                    }

                    if (editMode) {
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragView);
                        // The cell view goes along as the drag's local state and is hidden, so
                        // only the shadow moves; it becomes visible again on drop or on
                        // ACTION_DRAG_ENDED.
                        dragView.startDrag(data, shadowBuilder, dragView, 0);
                        dragView.setVisibility(View.INVISIBLE);
                        dragSourcePosition = position;
                        dragSourceView = view;
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        v.setOnDragListener(new DragListener());
        return v;
    }

    private class GridItemViewHolder {
        TextView nameView, countView;
        ImageView iconView, menuView;
    }

    /**
     * Each cell gets its own listener instance, but all of them read and write the adapter's
     * shared drag fields.
     */
    class DragListener implements View.OnDragListener{

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    // The target comes from the receiving cell's own x and y inside the grid, not
                    // from the event's touch point; -1 means no cell lies there.
                    dropPosition = gridView.pointToPosition((int) v.getX(), (int) v.getY());
                    if (dropPosition != -1) {
                        GridItem itemDropped = items.get(dragSourcePosition);
                        GridItem itemSwapped = items.get(dropPosition);

                        // Dropping on an item with both name and package, or on a blank slot,
                        // swaps the two cells: dragging position 2 onto 5 puts item 5 at 2 and
                        // item 2 at 5. Any other target, such as a folder, takes only apps.
                        // placeAppOnFolder decides, and on success the source cell becomes blank.
                        if ((!items.get(dropPosition).name.isEmpty() && !items.get(dropPosition).packageName.isEmpty()) ||
                                    (items.get(dropPosition).name.isEmpty() && items.get(dropPosition).packageName.isEmpty())) {
                            items.set(dragSourcePosition, itemSwapped);
                            items.set(dropPosition, itemDropped);
                        } else {
                            if (itemDropped.isApp) {
                                if (((MainActivity) activity).placeAppOnFolder(itemSwapped.name, itemDropped)) {
                                    // The source cell is replaced by a new GridItem built from
                                    // empty strings and the transparent drawable.
                                    items.set(dragSourcePosition, new GridItem(
                                            "",
                                            false,
                                            R.drawable.transparent,
                                            "",
                                            false
                                    ));
                                }
                            } else {
                                Toast.makeText(activity, items.get(dragSourcePosition).name
                                                + " cannot be added to " + items.get(dropPosition).name,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        editMode = false;
                    }

                    // Reset to -1. Because dragging is still true, a later ACTION_DRAG_ENDED also
                    // takes its reset branch.
                    dropPosition = -1;
                    dragSourceView.setVisibility(View.VISIBLE);
                    notifyDataSetChanged();
                    // The desktop is saved through MainActivity on a new thread after every drop,
                    // whether or not anything moved.
                    Thread refreshThread = new Thread(new RefreshRunnable());
                    refreshThread.start();
                    return true;

                case DragEvent.ACTION_DRAG_STARTED: {
                    // dragging is cleared only in ACTION_DRAG_ENDED, which reads it together with
                    // dropPosition.
                    dragging = true;
                    Log.i("STARTED", "called");
                }
                break;

                case DragEvent.ACTION_DRAG_ENTERED: {
                    Log.i("ENTERED", "called");
                }
                break;

                case DragEvent.ACTION_DRAG_EXITED: {
                    Log.i("Exited", " called");
                }
                break;

                case DragEvent.ACTION_DRAG_ENDED: {
                    // A drag that ends with dropPosition at -1 leaves edit mode and posts the
                    // re-showing of the hidden source cell to its message queue.
                    if (dropPosition == -1 && dragging) {
                        editMode = false;
                        dragging = false;
                        if (dragSourceView != null) {
                            dragSourceView.post(new ShowViewRunnable());
                        }
                    }
                    Log.i("ENDED", "called");
                }
                break;
            }
            // Returning true keeps this cell receiving the rest of the current drag's events,
            // including ACTION_DROP.
            return true;
        }

        class ShowViewRunnable implements Runnable {
            @Override
            public void run() {
                // Runs on the UI thread through View.post; the re-bind after showing the source
                // cell clears the edit-mode look.
                dragSourceView.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        }

        /**
         * Runs on a plain background thread, so saveDesktopItems is called off the UI thread.
         */
        class RefreshRunnable implements Runnable {
            @Override
            public void run() {
                ((MainActivity) activity).saveDesktopItems();
            }
        }
    }
}
