/*
 * Lists credit accounts; each row shows username, name, mobile and two rupee amounts. Each row's
 * transfer button opens CreditBalance with the record's ninth value as creditid. A forgot button
 * asks for confirmation, shows a loading dialog and, on a new thread, builds a sendpwd request for
 * that creditid. The reply is stored in responseXml and message 0 is posted to handler, which
 * dismisses the loader, reads the first data element of the XML and shows its message in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CreditAccountAdapter extends ArrayAdapter<NineValueRecord> {
	/**
	 * The adapter reads rows from this field; getCount, getItem and getView all read it instead of
	 * the list held by ArrayAdapter.
	 */
	private ArrayList<NineValueRecord> items = new ArrayList<>();
	private Context context;
	private int layoutResId;
	Activity activity;
	SharedPreferences prefs;
	LoadingDialog loader;

	public CreditAccountAdapter(Context context, int layoutResourceId,
			ArrayList<NineValueRecord> items, Activity activity) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = items;
		this.activity = activity;
	}

	/**
	 * Swaps only this field, leaving ArrayAdapter's internal list untouched; the overrides below
	 * make the view follow the new list after notifyDataSetChanged.
	 */
	public void setItems(ArrayList<NineValueRecord> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NineValueRecord getItem(int position) {
		return items.get(position);
	}

	String responseXml = "";
	/**
	 * Runs on the Looper of the thread that created the adapter and handles only message 0, the
	 * sendpwd reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// Dismissed before parsing so the loader closes on both success and failure.
				loader.dismiss();
				try {
					DocumentBuilder dbBuilder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					InputSource inputSource = new InputSource(
							new ByteArrayInputStream(responseXml.getBytes()));
					Document doc = dbBuilder.parse(inputSource);
					doc.getDocumentElement().normalize();
					// Only the first data element is used; a reply without one shows nothing.
					NodeList nList = doc.getElementsByTagName("data");

					if (nList.getLength() > 0) {
						Element element = (Element) nList.item(0);
						String status = getXmlText("status", element);
						String message = getXmlText("message", element);
						// Either status shows the server's message.
						if (status.equals("Success")) 
							showDialog(message);
						else
							showDialog(message);

					}

				} catch (Exception e) {
					// Parse failures, including a missing status or message tag, surface as the
					// exception's message.
					showDialog(e.getMessage());
				}
				break;
			}
		}
	};

	@Override

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;

		CreditAccountViewHolder holder = null;

		if (row == null) {
			// Requires an Activity context because of this cast.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);

			holder = new CreditAccountViewHolder();

			holder.mobile = (TextView) row.findViewById(R.id.tvMobile);
			holder.balance = (TextView) row.findViewById(R.id.tvBalance);
			holder.username = (TextView) row.findViewById(R.id.tvUsername);
			holder.name = (TextView) row.findViewById(R.id.tvName);
			holder.balance = (TextView) row.findViewById(R.id.tvBalance);
			holder.transferButton = (Button) row.findViewById(R.id.bttnTransfer);
			holder.forgotButton = (ImageButton) row.findViewById(R.id.imgForgot);

			row.setTag(holder);
		} else {
			holder = (CreditAccountViewHolder) row.getTag();
		}

		// Final so the click listeners capture this position's record.
		final NineValueRecord record = items.get(position);
		holder.username.setText(Html.fromHtml("<b>"
				+ record.getThird() + "</b>"));
		holder.name.setText(Html.fromHtml("<b>"
				+ record.getSecond() + "</b>"));
		holder.mobile.setText(Html.fromHtml("<b>"
				+ record.getFourth() + "</b>"));
		holder.username.setText(Html.fromHtml("<b>"
				+ record.getThird() + "</b>"));
		// Two amounts on one line with six non-breaking spaces between them. For example, fifth
		// "100" and sixth "50" show "₹ 100" in green, then "₹ 50" in blue.
		holder.balance.setText(Html.fromHtml("<font color='#007239'>\u20B9 " + record.getFifth() + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#00abea'>\u20B9 " + record.getSixth() + "</font>"));

		
		
		holder.transferButton
		.setOnClickListener(new Button.OnClickListener() {


			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(context,
						CreditBalance.class);
				// The ninth value of the record identifies the credit account for both transfer
				// and password requests.
				intent.putExtra("creditid", record.getNinth());
				context.startActivity(intent);
			}
		});
		
		holder.forgotButton
				.setOnClickListener(new Button.OnClickListener() {


					@Override
					public void onClick(View v) {

						new AlertDialog.Builder(context)
								.setTitle("Are you sure?")
								.setMessage("Password send to Email and Mobile Number")
								.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog,int id) {
										// Credentials are read from MyPrefs when the request URL
										// is built on the worker thread.
										prefs = context.getSharedPreferences(
												"MyPrefs", Context.MODE_PRIVATE);
										
										loader = LoadingDialog.getInstance();
										loader.show(context, context.getString(R.string.title_pleasewait), false);
										
										new Thread(new Runnable() {
											public void run() {
												try {
													// Only the user name and password are URL-encoded;
													// creditid is appended unchanged.
													String url = ApiConfig.baseUrl + "sendpwd.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&creditid="
															+ record.getNinth();
													fetchPassword(url);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).start();
									}
								})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										}).show();

					}
				});

		return row;
	}

	/**
	 * On a reply the listener stores it and posts message 0. The exception path posts message 0
	 * without changing responseXml, so the handler parses whatever reply was stored last, or the
	 * initial empty string.
	 */
	private void fetchPassword(String url) {
		try {
			new RequestTask(context, url, new ResponseListener() {
				public void onStart() {
				}

				public void onResponse(String response) {
					responseXml = response;
					handler.sendEmptyMessage(0);
				}
			}).execute();
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Returns the value of the first child of the first element named tagName, or "" when that
	 * element has no children; if the element is missing, item(0) is null and the call throws into
	 * the handler's catch.
	 */
	private static String getXmlText(String tagName, Element element) {
		NodeList nl = element.getElementsByTagName(tagName).item(0)
				.getChildNodes();
		return (nl.item(0) != null) ? nl.item(0).getNodeValue() : "";
	}
	
	

	static class CreditAccountViewHolder {
		TextView username;
		TextView name;
		TextView mobile;
		TextView balance;
		ImageButton forgotButton;
		Button transferButton;
	}

	/**
	 * Inflates my_dialog using the content view only for layout parameters, shows the message, and
	 * closes the dialog on OK.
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

}
