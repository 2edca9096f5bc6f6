/*
 * Shows the downline's payment requests as rows with Accept and Reject buttons. A tap calls
 * updateRequest, which shows the shared loader and sends updatepaymentreq.aspx with the request id
 * and chosen status from a worker thread. The reply goes into responseXml and is handed to the
 * Handler, which parses it on the thread that created the adapter, dismisses the loader and shows
 * the message. A Success status makes the dialog's OK button reload the list through
 * UserPaymentRequest.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The downline's payment requests; accept or reject one, then the list reloads.
public class PaymentRequestAdapter extends ArrayAdapter<AccountItem> {
	private ArrayList<AccountItem> items = new ArrayList<>();
	private Context context;
	private int layoutResId;
	Activity activity;
	SharedPreferences prefs;
	LoadingDialog loader;
	/**
	 * Written by the request callback or the worker's catch block, then read by the handler after
	 * sendEmptyMessage, so it holds only the latest reply.
	 */
	String responseXml = "";

	public PaymentRequestAdapter(Context context, int layoutResourceId, ArrayList<AccountItem> items, Activity activity) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = items;
		this.activity = activity;
	}

	public void setItems(ArrayList<AccountItem> items) {
		// Swaps the list that getView reads from and redraws the rows.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loader.dismiss();
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
				doc.getDocumentElement().normalize();
				Element element = (Element) doc.getElementsByTagName("data").item(0);
				// The reload flag is true only for a status of exactly "Success".
				showDialog(getXmlText("message", element), getXmlText("status", element).equals("Success"));
			} catch (Exception e) {
				showDialog(e.getMessage(), false);
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PaymentRequestViewHolder holder;
		// A new row is inflated only when no recycled view is given; the holder saved in its tag
		// saves repeated findViewById calls.
		if (row == null) {
			// context must be an Activity for this cast to getLayoutInflater.
			row = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			holder = new PaymentRequestViewHolder();
			holder.user = (TextView) row.findViewById(R.id.tvUser);
			holder.bank = (TextView) row.findViewById(R.id.tvBank);
			holder.accountNo = (TextView) row.findViewById(R.id.tvAccountNo);
			holder.mode = (TextView) row.findViewById(R.id.tvMode);
			holder.amount = (TextView) row.findViewById(R.id.tvAmount);
			holder.balanceType = (TextView) row.findViewById(R.id.tvBalancetype);
			holder.date = (TextView) row.findViewById(R.id.tvDate);
			holder.reference = (TextView) row.findViewById(R.id.tvReference);
			holder.acceptButton = (Button) row.findViewById(R.id.bttnAccept);
			holder.rejectButton = (Button) row.findViewById(R.id.bttnReject);
			row.setTag(holder);
		} else {
			holder = (PaymentRequestViewHolder) row.getTag();
		}

		final AccountItem request = items.get(position);
		holder.user.setText(request.getUser());
		holder.bank.setText(request.getBankName());
		holder.accountNo.setText(request.getAccountNo());
		holder.mode.setText(request.getPaymentMode());
		// For example, an amount of "500" is shown as "₹ 500".
		holder.amount.setText("\u20B9 " + request.getAmount());
		holder.balanceType.setText(request.getBalanceType());
		holder.date.setText(request.getDate());
		holder.reference.setText(request.getTranNo());
		// Listeners are set on every bind, so a recycled row acts on the request it now shows, not
		// the one it was first built for.
		holder.acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateRequest(request, "Accept");
			}
		});
		holder.rejectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateRequest(request, "Reject");
			}
		});
		return row;
	}

	private void updateRequest(final AccountItem request, final String status) {
		// Preferences and the loader are set up on the calling thread before the worker starts, so
		// the loader is already showing when the reply arrives.
		prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		loader = LoadingDialog.getInstance();
		loader.show(context, context.getString(R.string.title_pleasewait), false);
		new Thread(new Runnable() {
			public void run() {
				try {
					// The status is the literal "Accept" or "Reject" from the button, and the id
					// is taken from the request without encoding.
					String url = ApiConfig.baseUrl + "updatepaymentreq.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
							+ "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
							+ "&id=" + request.getId() + "&status=" + status;
					new RequestTask(context, url, new ResponseListener() {
						public void onStart() {
						}

						public void onResponse(String response) {
							responseXml = response;
							// The handler moves the rest of the work to its own thread, where
							// dialogs can be shown.
							handler.sendEmptyMessage(0);
						}
					}).execute();
				} catch (Exception e) {
					responseXml = e.getMessage();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private static String getXmlText(String tagName, Element element) {
		NodeList nl = element.getElementsByTagName(tagName).item(0).getChildNodes();
		return (nl.item(0) != null) ? nl.item(0).getNodeValue() : "";
	}

	static class PaymentRequestViewHolder {
		TextView user, bank, accountNo, mode, amount, balanceType, date, reference;
		Button acceptButton, rejectButton;
	}

	// on success the OK button reloads the requests
	private void showDialog(String message, final boolean reload) {
		ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
		((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(message);
		Button button = (Button) dialogView.findViewById(R.id.buttonOk);
		final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		alertDialog.show();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				alertDialog.dismiss();
				// This cast requires the adapter's context to be a UserPaymentRequest activity.
				if (reload) ((UserPaymentRequest) context).loadPaymentRequests();
			}
		});
	}
}
