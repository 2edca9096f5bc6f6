/*
 * Feeds an expandable list with one group row per entry of groups and, under each group, the
 * strings that children maps that group name to. Group and child rows use the platform's built-in
 * one-line and two-line layouts. Each child string is split on "&&" into the two lines of its row.
 * The adapter keeps references to the caller's list and map, so they decide every count and row.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

// Comm's commission rates: a group per service, a child per "operator&&rate" shown as operator and rate.
public class CommissionAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groups;
	private HashMap<String, List<String>> children;

	public CommissionAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group name must be a key in children; otherwise get returns null and this call
		// throws.
		return children.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	/**
	 * Ids are only positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflates only when the list has no recycled row to hand back; a recycled row just gets
		// new text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Each child string needs "&&". For example, "OpA && 2.5 %" splits to "OpA " and " 2.5 %",
		// which are trimmed to "OpA" and "2.5 %". Without a separator, parts has one entry and
		// parts[1] throws.
		String[] parts = ((String) getChild(groupPosition, childPosition)).split("&&");
		((TextView) convertView.findViewById(android.R.id.text1)).setText(parts[0].trim());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(parts[1].trim());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
