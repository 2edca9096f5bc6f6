/*
 * Binds a list of GridItem objects to grid cells, each showing an HTML-rendered title and an image
 * loaded by Picasso from the item's image location. Inflated cells are recycled through a
 * ViewHolder kept in the view's tag, so child lookups run once per cell. setItems swaps in a new
 * list and asks the attached grid to redraw.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridItemAdapter extends ArrayAdapter<GridItem> {
	private Context context;
	private int layoutRes;
	private ArrayList<GridItem> items = new ArrayList<GridItem>();

	public GridItemAdapter(Context context, int layoutRes,
			ArrayList<GridItem> items) {
		super(context, layoutRes, items);
		this.layoutRes = layoutRes;
		this.context = context;
		this.items = items;
	}

	/**
	 * getCount and getItem read this field, so the new list is what the grid shows, not the one
	 * the superclass received in the constructor.
	 */
	public void setItems(ArrayList<GridItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public GridItem getItem(int position) {
		return items.get(position);
	}

	static class ViewHolder {
		TextView titleView;

		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		// check if this is a new view or not
		if (view == null) {
			// new view is created
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Requires context to be an Activity; the parent is passed with attachToRoot false so
			// the cell's layout params resolve against the grid.
			view = inflater.inflate(layoutRes, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) view
					.findViewById(R.id.grid_item_title);

			holder.imageView = (ImageView) view
					.findViewById(R.id.grid_item_image);

			view.setTag(holder);
		} else {
			// existing view is reused
			holder = (ViewHolder) view.getTag();
		}
		final GridItem item = items.get(position);
		// set text content in textview
		holder.titleView.setText(Html.fromHtml(item.getTitle()));
		// Picasso loads asynchronously and replaces any earlier request aimed at this recycled
		// ImageView.
		Picasso.with(context).load(item.getImage()).into(holder.imageView);
		return view;
	}
}
