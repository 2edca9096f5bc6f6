package com.mobile.androidapprecharge;

// SKELETON: to be written
public class OfferAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
	public OfferAdapter(android.content.Context context, java.util.ArrayList<TwoValueRecord> items, ItemClickListener listener) {
	}
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
		return null;
	}
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
	}
	public int getItemCount() {
		return 0;
	}
}
