/*
 * Binds a list of TwoValueRecord plans to offer_item rows and reports taps by position through
 * ItemClickListener, so the caller looks the record up in its own list.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.util.ArrayList;

// The plans of SelectOffer: amount and description; a tap hands the row to the listener.
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {
	private Context context;
	private ArrayList<TwoValueRecord> items;
	private ItemClickListener listener;

	public OfferAdapter(Context context, ArrayList<TwoValueRecord> items, ItemClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView amountView;
		TextView detailsView;

		ViewHolder(View view) {
			super(view);
			amountView = (TextView) view.findViewById(R.id.tvAmount);
			detailsView = (TextView) view.findViewById(R.id.tvDetails);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition() gives the row's current place in the list, not the place it was
			// bound at, so taps stay correct after items move.
			listener.onClick(v, getAdapterPosition());
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself.
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.offer_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		TwoValueRecord item = items.get(position);
		// The record's amount and description strings are shown as they are, with no formatting.
		holder.amountView.setText(item.getAmount());
		holder.detailsView.setText(item.getDescription());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
