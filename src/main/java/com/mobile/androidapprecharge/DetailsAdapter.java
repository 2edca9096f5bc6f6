/*
 * Read-only list adapter that renders each bank record as a row. Account name, account number
 * (bold green) and IFSC are stacked in one text view, the bank is shown in blue and the branch in
 * green. setItems swaps the backing list and refreshes, and getCount and getItem are overridden so
 * the view reads that list.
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

import java.util.ArrayList;

public class DetailsAdapter extends ArrayAdapter<FiveValueRecord> {
	private ArrayList<FiveValueRecord> items = new ArrayList();
	private Context context;
	private int layoutResId;
	

	public DetailsAdapter(Context context, int layoutResourceId, ArrayList<FiveValueRecord> items) {
		super(context, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = items;
		
	}
	/**
	 * Replaces the list without touching ArrayAdapter's copy; the overrides below make the new
	 * list take effect on refresh.
	 */
	public void setItems(ArrayList<FiveValueRecord> items){
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FiveValueRecord getItem(int position) {
		return items.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		DetailsViewHolder holder = null;

		if (row == null) {
			// The context must be an Activity for this cast to succeed.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);

			holder = new DetailsViewHolder();

			holder.details = (TextView) row.findViewById(R.id.tvDetails);
			holder.branch = (TextView) row.findViewById(R.id.tvBranch);
			holder.name = (TextView) row.findViewById(R.id.tvName);			
			holder.image = (ImageView) row.findViewById(R.id.grid_item_image);

			// Holder kept in the tag so recycled rows skip the view lookups.
			row.setTag(holder);
		} else {
			holder = (DetailsViewHolder) row.getTag();
		}

		FiveValueRecord item = items.get(position);
		// Values are concatenated into HTML. For example, name "A", number "123" and IFSC "X"
		// render as three lines, with "123" bold and green.
		holder.details.setText(Html.fromHtml(item.getAccountName() + "<br/><b><font color='#72A333'>" + item.getAccountNo() + "</font></b><br/>"+ item.getIfsc()));
		holder.name.setText(Html.fromHtml("<font color='#00abea'>" + item.getBank() + "</font>"));
		holder.branch.setText(Html.fromHtml("<font color='#007239'>" + item.getBranch() + "</font>"));

		return row;
	}

	static class DetailsViewHolder {
		TextView details;
		TextView branch;
		TextView name;
		ImageView image;
	}

	

}
