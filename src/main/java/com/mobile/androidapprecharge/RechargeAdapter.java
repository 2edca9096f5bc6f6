/*
 * Binds a list of RechargeRecord objects to rows inflated from recharge_card. onCreateViewHolder
 * inflates a row, and its ViewHolder looks up the five views once. onBindViewHolder then fills
 * them from the record at that position, passing each text through Html.fromHtml so the br and b
 * tags in the built strings render as markup. The list is kept by reference, not copied, and
 * getItemCount reads its current size.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// The last recharges on Home: RechargeAdapter2's row for a RecyclerView, of the fields that HomeFragment fills.
public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.ViewHolder> {
	private Context context;
	private ArrayList<RechargeRecord> items;

	public RechargeAdapter(Context context, ArrayList<RechargeRecord> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Holds the row's views so findViewById runs once per inflated row, not on every bind.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;
		TextView statusView;
		TextView costView;
		TextView dateView;
		ImageView imageView;

		ViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.grid_item_title);
			statusView = (TextView) view.findViewById(R.id.tvStatus);
			costView = (TextView) view.findViewById(R.id.tvCost);
			dateView = (TextView) view.findViewById(R.id.tvDate);
			imageView = (ImageView) view.findViewById(R.id.grid_item_image);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row itself; passing parent still
		// lets the layout's own params apply.
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recharge_card, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		RechargeRecord record = items.get(position);
		viewHolder.titleView.setText(Html.fromHtml(record.getOperator() + " (" + record.getService() + ")"
				+ "<br/><b>" + record.getNumber() + "</b>"
				+ "<br/><br/>OperatorId: " + record.getOperatorId()
				+ "<br/>Amount: " + record.getAmount()));
		viewHolder.costView.setText(Html.fromHtml("<font color='#007239'>\u20b9 " + record.getNetAmount() + "</font>"));
		// getStatus() must be non-null here, since toUpperCase is called on it directly; for
		// example "success" shows as "SUCCESS".
		viewHolder.statusView.setText(Html.fromHtml(record.getStatus().toUpperCase()));
		viewHolder.dateView.setText(Html.fromHtml(record.getDate()));
		// Picasso fetches the logo URL in the background and sets it on the ImageView when it
		// arrives.
		Picasso.with(context).load(record.getLogo()).into(viewHolder.imageView);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
