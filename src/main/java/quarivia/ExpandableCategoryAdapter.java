/*
 * Backs an expandable list of CategoryGroup headers, each with a title and an icon, whose children
 * are GroupChildItem rows showing a label and an icon. The children for a group are found through
 * a map keyed by the group title's toString(), so each title needs a map entry before any child
 * count or child view is requested. getChild hands only the label to the view code, which pulls
 * the icon from the same list. IDs are positions, and hasStableIds reports false to match.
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

public class ExpandableCategoryAdapter extends BaseExpandableListAdapter
{
	private ArrayList<CategoryGroup> groups;  //header titles
	// child data in format of header title, child title
	private HashMap<String, ArrayList<GroupChildItem>> children;
	private Context context;

	public ExpandableCategoryAdapter(Context context ,ArrayList<CategoryGroup> listDataGroup, HashMap<String, ArrayList<GroupChildItem>> listDataChild){
		this.context=context;
		this.groups = listDataGroup;
		this.children = listDataChild;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Returns the label string alone, and getChildView relies on that when it casts the result
		// to String.
		return this.children.get(this.groups.get(groupPosition).title.toString()).get(childPosititon).label;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The ID is the child's index inside its group, not a value tied to the item.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
	boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);

		// The layout is inflated only when no recycled view is offered; every bind rewrites both
		// the text and the icon.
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
		// A missing title key fails here first, because the list asks for child counts before any
		// child view.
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

		// The header text is the title's string form, the same value used as the map key.
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) this.context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_group, null);
		}

		TextView lblListHeader = (TextView) convertView
			.findViewById(R.id.lblListHeader);
            
        ImageView group_icon = (ImageView)convertView.findViewById(R.id.group_icon);
        
        group_icon.setImageDrawable(groups.get(groupPosition).icon);
        
		// Forcing the normal style on each bind keeps reused header views consistent.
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
		// Every child is selectable, so taps on children reach the list's child-click listener.
		return true;
	}
}
