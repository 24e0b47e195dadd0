/*
 * Shows FileItem entries as rows with a name, an icon, a summary line and a selection checkbox.
 * Rows are recycled through a FileViewHolder kept in each view's tag, and every bind rewrites the
 * row's content so a reused row shows only its new file. Icons come from Glide thumbnails for
 * images and videos, from the package's own icon for APK files, and from FileUtils' type icon
 * otherwise. Selection lives on each FileItem; the public selectionMode flag only decides whether
 * checkboxes are shown, which takes effect on the next bind.
 */
package quarivia;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldarix.computerlauncher.FileItem;
import soldarix.computerlauncher.R;
import soldarix.computerlauncher.util.FileUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class FileListAdapter extends BaseAdapter  {
    private static final String TAG = "FileListAdapter";
    public boolean selectionMode = false;
    private Activity activity;
    public List<FileItem> items;
    private LayoutInflater inflater;

    public FileListAdapter(Activity activity, List<FileItem> items) {
        this.activity = activity;
        this.items = items;
        inflater = this.activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, and getItem below returns null for it.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        if (items == null) return null;
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row's position is its ID.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder item;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explorer_item, parent, false);
            // The holder looks up the child views once per inflated row, so later binds of the
            // recycled view skip the lookups; the position it stores is the one at inflation time.
            item = new FileViewHolder(convertView, position);
            convertView.setTag(item);
        } else {
            item = (FileViewHolder) convertView.getTag();
        }

        final FileItem file = items.get(position);

        item.nameView.setText(file.getName());

        // The branch order decides the icon: image check first, then the ".apk" suffix, then
        // video, otherwise the generic file-type icon. A thumbnail still loading for the row's
        // previous file is cancelled first.
        Glide.clear(item.iconView);
        if (FileUtils.isImageFile(file.getFile())) {
            item.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(activity).load(Uri.fromFile(file.getFile())).thumbnail(0.1f).into(item.iconView);
        } else if (file.getFile().getAbsolutePath().endsWith(".apk")) {
            item.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            final PackageManager pm = activity.getPackageManager();
            // Package metadata is read from the archive file itself, without installing it; flags
            // of 0 ask only for basic info.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getFile().getAbsolutePath(), 0);
            if (packageInfo != null) {
                // Both source paths are pointed at the archive so that loadIcon can read the icon
                // from the APK file; the parsed info carries no installed path to load from.
                packageInfo.applicationInfo.sourceDir       = file.getFile().getAbsolutePath();
                packageInfo.applicationInfo.publicSourceDir = file.getFile().getAbsolutePath();
                item.iconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
            }else{
                // When the archive cannot be parsed, the bundled APK type icon is shown instead.
                item.iconView.setImageResource(R.drawable.filetype_apk);
            }
        } else if (FileUtils.isVideoFile(activity, file.getFile())) {
            item.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Video rows get a Glide thumbnail cropped to fill the icon, like images.
            Glide.with(activity).load(Uri.fromFile(file.getFile())).thumbnail(0.1f).into(item.iconView);
        } else {
            // The type icon is set without touching the scale type, so it keeps whatever scale
            // type the recycled row last had.
            item.iconView.setImageDrawable(FileUtils.getFileIcon(activity, file.getFile()));
        }

        // The meta line is a FileUtils summary built from the FileItem.
        item.metaView.setText(FileUtils.getFileSummary(file, activity));

        // Visibility is set in both branches, so a recycled row never keeps the checkbox state of
        // the previous mode.
        if(selectionMode)
            item.checkBox.setVisibility(View.VISIBLE);
        else
            item.checkBox.setVisibility(View.GONE);

        // The listener is replaced before setChecked below. In the other order, restoring this
        // file's state would fire the old listener, which still refers to the row's previous file,
        // and would change that file's selection.
        item.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                file.setSelected(isChecked);
            }
        });
        // The checkbox is restored from the model, so selection survives scrolling and row reuse.
        item.checkBox.setChecked(file.isSelected());
        return convertView;
    }

    /**
     * The child views of one row, stored in the row's tag.
     */
    private class FileViewHolder {
        TextView nameView;
        TextView metaView;
        ImageView iconView;
        public RelativeLayout rowBackground;
        CheckBox checkBox;
        int position;

        FileViewHolder(View rootView, int position) {
            this.nameView = (TextView) rootView
                    .findViewById(R.id.explorer_resName);
            this.metaView = (TextView) rootView
                    .findViewById(R.id.explorer_resMeta);
            this.iconView = (ImageView) rootView
                    .findViewById(R.id.explorer_resIcon);
            rowBackground = (RelativeLayout) rootView
                    .findViewById(R.id.rowbg);
            checkBox = (CheckBox) rootView
                    .findViewById(R.id.file_checkbox);
            this.position = position;
        }

    }
}
