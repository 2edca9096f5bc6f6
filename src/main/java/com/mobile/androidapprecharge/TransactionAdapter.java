/*
 * Binds TransactionRecord rows to a list: each row shows an HTML title block with type, account,
 * bank, id, surcharge and amount, the net amount and balance in rupees, a coloured status and the
 * date, plus a share icon that sends the row's details as plain text. Rows are recycled with a
 * ViewHolder kept in the view tag, and setItems swaps the backing list and redraws.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter<TransactionRecord> {
	private Context context;
	private int layoutRes;
	private ArrayList<TransactionRecord> items = new ArrayList<TransactionRecord>();
	
	/**
	 * Keeps its own reference because the overridden getCount, getItem and getView read this field
	 * rather than the superclass list.
	 */
	public TransactionAdapter(Context context, int layoutRes, 
			ArrayList<TransactionRecord> items) {
		super(context, layoutRes, items);
		this.layoutRes = layoutRes;
		this.context = context;
		this.items = items;
	}
	/**
	 * After this call, superclass methods such as add or clear act on the list passed to the
	 * constructor, not on the one shown.
	 */
	public void setItems(ArrayList<TransactionRecord> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TransactionRecord getItem(int position) {
		return items.get(position);
	}
	
	static class ViewHolder {
		TextView titleView;
		TextView statusView;
		TextView costView;
		TextView balanceView;
		TextView dateView;
		ImageView shareView;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		//check if this is a new view or not
		if (view == null) {
			//new view is created
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			// Requires context to be an Activity for getLayoutInflater; the parent is passed with
			// attachToRoot false so the row's layout params resolve against the list.
			view = inflater.inflate(layoutRes, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.grid_item_title);
			holder.statusView = (TextView) view.findViewById(R.id.tvStatus);
			holder.costView = (TextView) view.findViewById(R.id.tvCost);
			holder.balanceView = (TextView) view.findViewById(R.id.tvBalance);
			holder.dateView = (TextView) view.findViewById(R.id.tvDate);
			holder.shareView = (ImageView) view.findViewById(R.id.imgShare);
			
			view.setTag(holder);
		} else {
			//existing view is reused
			holder = (ViewHolder) view.getTag();
		}
		final TransactionRecord record = items.get(position);
		// set text content in textview
		
		holder.titleView.setText(Html.fromHtml("Type: "+record.getType()+"<br/>"+record.getAccountName() 
				+ " - " + record.getAccountNo() + "<br/>"+record.getBankName()+""
				+"<br/>TransId: "+record.getOperatorId()+""
				+"<br/>Surcharge: "+record.getSurcharge()+""
				+"<br/>Amount: "+record.getAmount()));
		holder.costView.setText(Html.fromHtml("<font color='#007239'>\u20b9 "+record.getNetAmount()+"</font>"));
		
		// Colour is chosen by exact, case-sensitive match: Success and Failure each get their own
		// colour and anything else, e.g. Pending or success, the third; status must be non-null.
		if(record.getStatus().equals("Success")){
		holder.statusView.setText(Html.fromHtml("<font color='#007239'>"
				+ record.getStatus().toUpperCase() + "</font>"));}
		else if(record.getStatus().equals("Failure")){
			holder.statusView.setText(Html.fromHtml("<font color='#ff0000'>"
					+ record.getStatus().toUpperCase() + "</font>"));
		}
		else{
			holder.statusView.setText(Html.fromHtml("<font color='#0077CC'>"
					+ record.getStatus().toUpperCase() + "</font>"));
		}
		holder.balanceView.setText(Html.fromHtml("<font color='#00abea'>\u20b9 "+record.getBalance()+"</font>"));
		
		holder.dateView.setText(Html.fromHtml(record.getDate()));
		// Reassigned on each bind so a recycled icon shares the record now shown; the subject
		// carries the transaction id while the body lists the operator id as OperatorId.
		holder.shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				  
		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("text/plain");
		        String shareBody = "Type: "+record.getType()+"\nAccountname: "+ record.getAccountName()+"\nAccountno: "+
		        record.getAccountNo()+"\nBankname: "+record.getBankName()+"\nOperatorId: "+record.getOperatorId()+
		        "\nAmount: "+record.getAmount()+"\nBalance: "+record.getBalance();
		        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Transaction details for a TransactionId: "+
		        record.getTransactionId());
		        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		        context.startActivity(shareIntent);
				
			}
		});
		return view;
	}
	
}
