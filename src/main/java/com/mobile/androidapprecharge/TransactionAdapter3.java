/*
 * Renders transaction rows from a list of TransactionItem, inflating a row only when no recycled
 * view is given and caching its child views in a holder kept in the view's tag. setItems swaps the
 * list that getCount, getItem and getView read, then asks the list to redraw. Status text is
 * coloured by its value, and amount and balance get a currency prefix.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.util.ArrayList;

public class TransactionAdapter3 extends ArrayAdapter<TransactionItem> {
    Activity activity;
private Context context;
private int resource;
private ArrayList<TransactionItem> items = new ArrayList<>();

/**
 * The context must be an Activity, because getView casts it to get the layout inflater.
 */
public TransactionAdapter3(Context context, int resource, ArrayList<TransactionItem> items, Activity activity) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
        this.activity = activity; 
        this.items = items;
        }
/**
 * Replaces only this adapter's own list; the superclass keeps the list passed to the constructor.
 */
public void setItems(ArrayList<TransactionItem> items)
{
    this.items = items;
    notifyDataSetChanged();
}

@Override
public int getCount() {
    return items.size();
}

@Override
public TransactionItem getItem(int position) {
    return items.get(position);
}

@Override
public View getView(final int position, View convertView, final ViewGroup parent) {
    final TransactionViewHolder holder;
    if (convertView == null)
    {
    convertView = ((Activity)context).getLayoutInflater().inflate(resource, parent, false);
    holder = new TransactionViewHolder();
    holder.accountName = (TextView)convertView.findViewById(R.id.tvAccountName);
    holder.accountNo = (TextView)convertView.findViewById(R.id.tvAccountNo);
    holder.transactionType = (TextView)convertView.findViewById(R.id.tvTtype);
    holder.bank = (TextView)convertView.findViewById(R.id.tvBank);
    holder.ifsc = (TextView)convertView.findViewById(R.id.tvIFSC);
    holder.date = (TextView)convertView.findViewById(R.id.tvDate);
    holder.status = (TextView)convertView.findViewById(R.id.tvStatus);
    holder.transactionId = (TextView)convertView.findViewById(R.id.tvTransactionId);
    holder.amount = (TextView)convertView.findViewById(R.id.tvAmount);
    holder.balance = (TextView)convertView.findViewById(R.id.tvBalance);
    convertView.setTag(holder);
    }
    else
    {
        holder = (TransactionViewHolder)convertView.getTag();
    }
    TransactionItem item = items.get(position);
    // The account name is shown as plain text; every other field goes through Html.fromHtml.
    holder.accountName.setText(item.getAccountName());
    holder.bank.setText(Html.fromHtml(item.getBank()));
    holder.ifsc.setText(Html.fromHtml(item.getIfsc()));
    holder.transactionType.setText(Html.fromHtml(item.getTransactionType()));
    holder.accountNo.setText(Html.fromHtml(item.getAccountNo()));
    // Matching is exact and case-sensitive: "Success" is green, "Failure" is red, and any other
    // value, such as "success" or "Pending", is blue.
    if(item.getStatus().equals("Success"))
        holder.status.setText(Html.fromHtml("<font color='#007239'>"+item.getStatus()+"</font>"));
    else if(item.getStatus().equals("Failure"))
        holder.status.setText(Html.fromHtml("<font color='#ff0000'>"+item.getStatus()+"</font>"));
    else
        holder.status.setText(Html.fromHtml("<font color='#0077CC'>"+item.getStatus()+"</font>")); 

    
    holder.date.setText(Html.fromHtml(item.getDate()));
    holder.transactionId.setText(Html.fromHtml(item.getTransactionId()));
    // Amount and balance get a currency symbol and a space, e.g. amount "100" shows as that symbol
    // followed by 100.
    holder.amount.setText("\u20B9 " + Html.fromHtml(item.getAmount()));
    holder.balance.setText("\u20B9 " + Html.fromHtml(item.getBalance()));
   
    
    
    return convertView;
}
static class TransactionViewHolder {
TextView accountName;
TextView accountNo;
TextView transactionType;
TextView bank;
TextView ifsc;
TextView date;
TextView status;
TextView transactionId;
TextView amount;
TextView balance;
}
}
