/*
 * Renders each transaction record as a list row. Balance type, payment mode, date and status are
 * bold; the transaction number sits above the remarks, and the amount is green with a rupee sign.
 * The adapter keeps its own list, swapped by setItems, and overrides getCount and getItem to read
 * it. Its handler, on message 0, dismisses the loading dialog, reads the first data element of
 * responseXml and shows its message through showDialog.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TransactionAdapter2 extends ArrayAdapter<EightValueRecord> {

	/**
	 * Backing list read by getCount, getItem and getView in place of ArrayAdapter's own list.
	 */
	private ArrayList<EightValueRecord> items = new ArrayList();
	private Context context;
	private int layoutResId;

	LoadingDialog dialog;
	Activity activity;

	public TransactionAdapter2(Context context, int layoutResourceId,
			ArrayList<EightValueRecord> items,Activity activity) {
		super(context, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.items = items;
		this.activity = activity;

	}

	/**
	 * Swapping only this field is enough because the count, item and view overrides all read it.
	 */
	public void setItems(ArrayList<EightValueRecord> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public EightValueRecord getItem(int position) {
		return items.get(position);
	}

	/**
	 * Reuses the holder stored in a recycled row's tag and rebinds all texts from the record at
	 * this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		TransactionViewHolder holder = null;

		if (row == null) {
			// Requires an Activity context for this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);

			holder = new TransactionViewHolder();

			holder.status = (TextView) row.findViewById(R.id.tvStatus);
			holder.balanceType = (TextView) row.findViewById(R.id.tvBalancetype);
			holder.mode = (TextView) row.findViewById(R.id.tvMode);
			holder.date = (TextView) row.findViewById(R.id.tvDate);
			holder.remarks = (TextView) row.findViewById(R.id.tvRemarks);
			holder.amount = (TextView) row.findViewById(R.id.tvAmount);
			holder.transferButton = (Button) row
					.findViewById(R.id.bttnTransfer);

			row.setTag(holder);
		} else {
			holder = (TransactionViewHolder) row.getTag();
		}

		EightValueRecord record = items.get(position);
		holder.balanceType.setText(Html.fromHtml("<b>" + record.getBalanceType() + "</b>"));
		holder.mode.setText(Html.fromHtml("<b>" + record.getPaymentMode() + "</b>"));
		holder.date.setText(Html.fromHtml("<b>" + record.getDate() + "</b>"));
		holder.status.setText(Html.fromHtml("<b>" + record.getStatus() + "</b>"));
		// Transaction number and remarks share one bold text view, separated by a line break.
		holder.remarks.setText(Html.fromHtml("<b>" + record.getTranNo() + "<br/>" + record.getRemarks() + "</b>"));
		// The rupee sign precedes the amount. For example, "250" shows "₹ 250" in green.
		holder.amount.setText(Html.fromHtml("<font color='#007239'>\u20B9 " + record.getAmount()+ "</font>"));


		return row;
	}

	static class TransactionViewHolder {
		TextView balanceType;
		TextView mode;
		TextView date;
		TextView remarks;
		TextView status;
		TextView amount;
		Button transferButton;
	}
	
	/**
	 * Inflates my_dialog with the content view used only for layout parameters, shows the message,
	 * and dismisses the dialog on OK.
	 */
	private void showDialog(String message) {
		ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
		
		TextView tvDialogText= (TextView) dialogView.findViewById(R.id.tvDialogText);
		tvDialogText.setText(message);
		Button button = (Button) dialogView.findViewById(R.id.buttonOk);
		
		AlertDialog.Builder baseBuilder = new AlertDialog.Builder(context);
		baseBuilder.setView(dialogView);
		
		final AlertDialog alertDialog = baseBuilder.create();
		alertDialog.show();

		button.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View view) {
		    	alertDialog.dismiss(); 
		    }
		});
	}
	
	/**
	 * Holds the raw XML reply that handler parses.
	 */
	String responseXml = "";

	/**
	 * Bound to the Looper of the thread that created the adapter; only message 0 is handled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Dismissed before parsing so the loader closes whatever the outcome.
				dialog.dismiss();
				
				try {
					DocumentBuilder dbBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputSource inputSource = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));
					Document doc = dbBuilder.parse(inputSource);
					doc.getDocumentElement().normalize();
					// Only the first data element is read; without one nothing is shown.
					NodeList nList = doc.getElementsByTagName("data");

					if (nList.getLength() > 0) {
						Element element = (Element) nList.item(0);
						String status = getXmlText("status", element);
						String message = getXmlText("message", element);
						// Both outcomes show the message text.
						if (status.equals("Success")) 
							showDialog(message);
						else
							showDialog(message);
					}

				} catch (Exception e) {
					// Any parse failure is shown as the exception's message.
					showDialog(e.getMessage());
				}
				break;
			}

		}
	};
	
	/**
	 * Returns the value of the first child of the first element named TagName, or "" when that
	 * element is empty; a missing element makes item(0) null and the call throws.
	 */
	private static String getXmlText(String TagName, Element element) {
		NodeList nl = element.getElementsByTagName(TagName).item(0)
				.getChildNodes();
		return (nl.item(0) != null) ? nl.item(0).getNodeValue() : "";
	}

}
