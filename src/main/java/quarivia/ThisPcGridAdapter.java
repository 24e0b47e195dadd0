/*
 * Fills a grid of shortcut tiles, each a GridItem with a name and an icon resource, and turns taps
 * on known names into folder navigation in the hosting FileBrowserFragment. The adapter holds the
 * fragment's two panels and its header views. A tap can therefore hide the right panel, show the
 * left one, load the folder and update the header icon and texts in one step. Four names are
 * handled, Downloads, Documents, Pictures and Videos, and a tap on any other name does nothing.
 */
package quarivia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import soldarix.computerlauncher.R;
import soldarix.computerlauncher.activity.FileBrowserFragment;
import soldarix.computerlauncher.util.FileUtils;

import java.util.ArrayList;

public class ThisPcGridAdapter extends BaseAdapter
{
    /**
     * The inflater is static, so it is shared by every instance and replaced by each new
     * constructor call.
     */
    private static LayoutInflater inflater;
    private FileBrowserFragment fragment;
    private ArrayList<GridItem> items;
    private LinearLayout leftPanel, rightPanel;
    private ImageView iconView;
    private TextView titleView, pathView;
    
    public ThisPcGridAdapter(FileBrowserFragment fragment , ArrayList<GridItem> items, LinearLayout leftPanel, LinearLayout rightPanel,  ImageView iconView, TextView titleView, TextView pathView)
    {
        this.fragment = fragment;
        this.items = items;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.iconView = iconView;
        this.titleView = titleView;
        this.pathView = pathView;
        inflater = (LayoutInflater) fragment.activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount()
    {
		return items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
		// Returns the position itself, not the GridItem.
		return position;
    }
    
    @Override
    public long getItemId(int position)
    {
		return position;
    }
    
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new holder is built on every bind instead of being kept in the view's tag, so the
        // child views are looked up on every call.
        final ThisPcItemHolder holder = new ThisPcItemHolder();
        
        if(convertView == null)
            convertView = inflater.inflate(R.layout.this_pc_grid_items, parent, false);
        
        holder.label = (TextView)convertView.findViewById(R.id.textView1);
        holder.icon = (ImageView)convertView.findViewById(R.id.imageView1);
        
        holder.label.setText(items.get(position).name);
        // iconRes must be a drawable resource ID.
        holder.icon.setImageResource(items.get(position).iconRes);
        
        // A new listener replaces the old one on each bind, so a recycled tile acts on its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// Matching uses the displayed name exactly and is case-sensitive, so a tile
					// with a different name does nothing on tap.
					switch(items.get(position).name){
						case "Downloads":
							rightPanel.setVisibility(View.GONE);
							leftPanel.setVisibility(View.VISIBLE);
							fragment.loadFolder(FileUtils.getDownloadsDirectory());
							iconView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.empty_file_folder));
							pathView.setText("Downloads");
							// pathView gets the short label and titleView the full directory;
							// appending "" turns the returned directory into its string form.
							titleView.setText(FileUtils.getDownloadsDirectory()+"");
							break;
						case "Documents":
							rightPanel.setVisibility(View.GONE);
							leftPanel.setVisibility(View.VISIBLE);
							fragment.loadFolder(FileUtils.getDocumentsDirectory());
							iconView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.empty_file_folder));
							pathView.setText("Documents");
							titleView.setText(FileUtils.getDocumentsDirectory()+"");
							break;
						case "Pictures":
							rightPanel.setVisibility(View.GONE);
							leftPanel.setVisibility(View.VISIBLE);
							fragment.loadFolder(FileUtils.getPicturesDirectory());
							iconView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.empty_file_folder));
							pathView.setText("Pictures");
							titleView.setText(FileUtils.getPicturesDirectory()+"");
							break;
						case "Videos":
							rightPanel.setVisibility(View.GONE);
							leftPanel.setVisibility(View.VISIBLE);
							// The Videos tile opens the DCIM directory and labels it "DCIM" rather
							// than "Videos".
							fragment.loadFolder(FileUtils.getDcimDirectory());
							iconView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.empty_file_folder));
							pathView.setText("DCIM");
							titleView.setText(FileUtils.getDcimDirectory()+"");
							break;
					} 
				}
			
        });
        
        return convertView;
    }
    
    /**
     * A plain holder for a tile's icon and label views; getView fills it again on each call.
     */
    public class ThisPcItemHolder
    {
        ImageView icon;
        TextView label;
    }
}
