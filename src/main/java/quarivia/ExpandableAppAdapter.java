/*
 * Feeds an expandable list whose groups are AppGroup objects with a title and an icon, and whose
 * children are GroupChildItem rows with a label and an icon. Children are not kept inside the
 * groups: each group's child list is looked up in a map under the string form of its title. Every
 * group title therefore needs a map entry before the list asks for children. Group and child IDs
 * are plain positions, which matches hasStableIds returning false.
 */
package quarivia;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import soldarix.computerlauncher.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableAppAdapter extends BaseExpandableListAdapter
{
	private ArrayList<AppGroup> groups;  //header titles
	// child data in format of header title, child title
	private HashMap<String, ArrayList<GroupChildItem>> children;
	private Context context;

	public ExpandableAppAdapter(Context context , ArrayList<AppGroup> listDataGroup, HashMap<String, ArrayList<GroupChildItem>> listDataChild){
		this.context=context;
		this.groups = listDataGroup;
		this.children = listDataChild;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Only the child's label string is returned; getChildView casts it back to String and
		// fetches the icon separately from the same map entry.
		return this.children.get(this.groups.get(groupPosition).title.toString()).get(childPosititon).label;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The position doubles as the ID, so IDs shift whenever children are inserted or removed.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
	boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);

		// A recycled row is reused when the list supplies one; the label and icon are both
		// overwritten below, so nothing from its previous child remains.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) this.context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item, null);
		}

        TextView app_name = (TextView) convertView.findViewById(R.id.item_app_label);
        ImageView app_icon = (ImageView) convertView.findViewById(R.id.item_app_icon);
        app_icon.setImageDrawable(children.get(groups.get(groupPosition).title.toString()).get(childPosition).icon);

        app_name.setText(childText);
        
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is the mapped list's size, so an empty list shows a group with nothing under
		// it.
		return this.children.get(this.groups.get(groupPosition).title.toString()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition).title.toString();
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
	View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) this.context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_group, null);
		}

		TextView lblListHeader = (TextView) convertView
			.findViewById(R.id.lblListHeader);
            
        ImageView group_icon = (ImageView)convertView.findViewById(R.id.group_icon);
        
        // The group icon comes straight from the AppGroup and is set on every bind, so a recycled
        // header never keeps another group's icon.
        group_icon.setImageDrawable(groups.get(groupPosition).icon);
        
		// The typeface is set on every bind, so a reused header view always renders in the normal
		// style.
		lblListHeader.setTypeface(null, Typeface.NORMAL);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks to its child-click listener.
		return true;
	}
}
