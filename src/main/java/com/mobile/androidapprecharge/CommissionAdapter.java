package com.mobile.androidapprecharge;

import android.view.View;
import android.view.ViewGroup;

// SKELETON: to be written
public class CommissionAdapter extends android.widget.BaseExpandableListAdapter {
	public CommissionAdapter(android.content.Context context, java.util.List<String> groups, java.util.HashMap<String, java.util.List<String>> children) {
	}
	public int getGroupCount() { return 0; }
	public int getChildrenCount(int g) { return 0; }
	public Object getGroup(int g) { return null; }
	public Object getChild(int g, int c) { return null; }
	public long getGroupId(int g) { return g; }
	public long getChildId(int g, int c) { return c; }
	public boolean hasStableIds() { return false; }
	public View getGroupView(int g, boolean e, View v, ViewGroup p) { return null; }
	public View getChildView(int g, int c, boolean l, View v, ViewGroup p) { return null; }
	public boolean isChildSelectable(int g, int c) { return true; }
}
