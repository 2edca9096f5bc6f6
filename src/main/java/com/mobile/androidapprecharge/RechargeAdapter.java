package com.mobile.androidapprecharge;

// SKELETON: to be written
public class RechargeAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> {
	public RechargeAdapter(android.content.Context context, java.util.ArrayList<RechargeRecord> items) {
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
