/*
 * Shows each saved beneficiary as a list row with account name, bank, IFSC and account number, and
 * gives each row Transfer, Delete and Validate buttons. Transfer opens TransferMoney with the
 * row's details as extras. Delete and Validate each ask for confirmation, show a loading dialog,
 * copy the row's details into fields and build a request URL on a new thread. The response
 * listener stores the reply in responseXml and posts message 0 (delete) or 1 (verify) to handler.
 * The handler dismisses the loader, reads the first data element of the XML reply, and either
 * opens DeleteBene or shows the server's message.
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

public class BeneficiaryAdapter extends ArrayAdapter<FiveValueSummary> {
	/**
	 * Replaced by the list passed to the constructor, which is also the list given to
	 * ArrayAdapter; getView reads rows from it by position.
	 */
	private ArrayList<FiveValueSummary> items = new ArrayList<>();
	private Context context;
	private int layoutResId;
	/**
	 * Used by showDialog to find the content view that serves as the dialog layout's parent.
	 */
	Activity activity;
	SharedPreferences prefs;
	/**
	 * Shared loading dialog: shown by the confirm handlers, dismissed by handler when the reply
	 * arrives.
	 */
	LoadingDialog dialog;
	/**
	 * Details of the row whose delete or verify was last confirmed; the handler reads them after
	 * the reply to fill the DeleteBene extras, so a second confirmation before the first reply
	 * overwrites them.
	 */
	String account = "", ifsc = "", bank = "", id = "", name = "";

	public BeneficiaryAdapter(Context context, int layoutResourceId,
			ArrayList<FiveValueSummary> items, Activity activity) {
		super(context, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
		this.activity = activity;
		this.items = items;
	}

	/**
	 * Reuses a recycled row's holder from its tag, then rebinds text and reattaches all three
	 * listeners on every call, so a recycled row always acts on the record now at its position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		BeneficiaryViewHolder holder = null;

		if (row == null) {
			// The context is cast to Activity to get its inflater, so the adapter must be built
			// with an Activity context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);

			holder = new BeneficiaryViewHolder();

			holder.accountName = (TextView) row
					.findViewById(R.id.tvAccountName);
			holder.bank = (TextView) row.findViewById(R.id.tvBank);
			holder.ifsc = (TextView) row.findViewById(R.id.tvIFSC);
			holder.accountNo = (TextView) row.findViewById(R.id.tvAccountNo);
			holder.transferButton = (Button) row
					.findViewById(R.id.bttnTransfer);
			holder.validateButton = (Button) row
					.findViewById(R.id.bttnValidate);
			holder.deleteButton = (Button) row.findViewById(R.id.bttnDelete);

			// Storing the holder in the tag lets later calls with this recycled row skip the
			// findViewById lookups.
			row.setTag(holder);
		} else {
			holder = (BeneficiaryViewHolder) row.getTag();
		}

		// Final so the anonymous listeners below can capture the record for this position.
		final FiveValueSummary record = items.get(position);
		holder.accountName.setText(record.getName());
		// Bank, IFSC and account number go through Html.fromHtml, so markup in those values is
		// rendered; the name above is set as plain text.
		holder.bank.setText(Html.fromHtml( record.getBank()));
		holder.ifsc.setText(Html.fromHtml( record.getIfsc()));
		holder.accountNo.setText(Html.fromHtml(record.getAccountNo()));

		holder.transferButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(context, TransferMoney.class);
				intent.putExtra("account", record.getAccountNo());
				intent.putExtra("ifsc", record.getIfsc());
				intent.putExtra("bank", record.getBank());
				intent.putExtra("id", record.getId());
				intent.putExtra("name", record.getName());
				context.startActivity(intent);
			}
		});

		holder.deleteButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("Are you sure want to delete beneficiary?")
						.setMessage(record.getName())
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// Credentials and sender id are read from the MyPrefs
										// store when the request is built on the background
										// thread.
										prefs = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
										
										BeneficiaryAdapter.this.dialog = LoadingDialog.getInstance();
										BeneficiaryAdapter.this.dialog.show(context, context.getString(R.string.title_pleasewait), false);
										
										// The row's details are copied into fields before the
										// thread starts, because the handler needs them later to
										// build the DeleteBene intent.
										account = record.getAccountNo();
										bank = record.getBank();
										name = record.getName();
										ifsc = record.getIfsc();
										BeneficiaryAdapter.this.id = record.getId();

										new Thread(new Runnable() {
											public void run() {
												try {
													// Only the user name and password pass through
													// URLEncoder; senderid and beneid are appended
													// unchanged.
													String url = ApiConfig.baseUrl + "deletebene.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&senderid=" + prefs.getString("senderid", null) + "&beneid=" + record.getId();
													requestDelete(url);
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
										// Closes the confirmation without sending any request.
										dialog.cancel();
									}
								}).show();

			}
		});

		holder.validateButton
				.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context)
								.setTitle("Are you sure want to verify beneficiary?")
								.setMessage(record.getName())
								.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,int id) {
												
												// Verify reads the sendermobile preference in place
												// of senderid.
												prefs = context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
												BeneficiaryAdapter.this.dialog = LoadingDialog.getInstance();
												BeneficiaryAdapter.this.dialog.show(context, context.getString(R.string.title_pleasewait), false);

												account = record.getAccountNo();
												bank = record.getBank();
												name = record.getName();
												ifsc = record.getIfsc();
												BeneficiaryAdapter.this.id = record.getId();

												new Thread(new Runnable() {
													public void run() {
														try {
															// Name and bank are URL-encoded because they can
															// hold spaces; IFSC and account number are appended
															// unchanged.
															String url = ApiConfig.baseUrl + "beneverify.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&mobile=" + prefs.getString("sendermobile", null) + "&name=" + URLEncoder.encode(record.getName(), "UTF-8") + "&bank=" + URLEncoder.encode(record.getBank(), "UTF-8") + "&ifsc=" + record.getIfsc() + "&accountno=" + record.getAccountNo();
															requestVerify(url);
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
	 * Written by the response listeners and read by handler; each new reply replaces the previous
	 * one.
	 */
	String responseXml = "";

	/**
	 * The no-argument Handler runs on the Looper of the thread that created the adapter. Message 0
	 * is a delete reply and message 1 a verify reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The loader is dismissed before parsing, so it closes whether the parse succeeds
				// or fails.
				dialog.dismiss();
				try {
					DocumentBuilder dbBuilder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					InputSource inputSource = new InputSource(
							new ByteArrayInputStream(responseXml.getBytes()));
					Document doc = dbBuilder.parse(inputSource);
					doc.getDocumentElement().normalize();
					// Only the first data element is read; if there is none, nothing is shown.
					NodeList nList = doc.getElementsByTagName("data");

					if (nList.getLength() > 0) {
						Element element = (Element) nList.item(0);
						String status = getXmlText("status", element);
						String message = getXmlText("message", element);
						// The status must equal "Success" exactly, with this case. On success the
						// delete flow moves to DeleteBene with the saved row details instead of
						// showing the message.
						if (status.equals("Success")) {

							Intent in = new Intent(context,DeleteBene.class);
							in.putExtra("account", account);
							in.putExtra("ifsc", ifsc);
							in.putExtra("bank", bank);
							in.putExtra("id", id);
							in.putExtra("name", name);
							context.startActivity(in);

						} else {
							showDialog(message);
						}
					}

				} catch (Exception e) {
					// Any parse or lookup failure is shown to the user as the exception's message.
					showDialog(e.getMessage());
				}

				break;
			case 1:
				dialog.dismiss();
				try {
					DocumentBuilder dbBuilder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					InputSource inputSource = new InputSource(
							new ByteArrayInputStream(responseXml.getBytes()));
					Document doc = dbBuilder.parse(inputSource);
					doc.getDocumentElement().normalize();
					NodeList nList = doc.getElementsByTagName("data");

					if (nList.getLength() > 0) {
						Element element = (Element) nList.item(0);
						String status = getXmlText("status", element);
						String message = getXmlText("message", element);
						// Both outcomes show the server's message text.
						if (status.equals("Success")) 
							showDialog(message);
						else
							showDialog(message);
					}

				} catch (Exception e) {
					showDialog(e.getMessage());
				}

				break;
			}

		}
	};

	/**
	 * Takes the first descendant named TagName and returns the value of its first child node, or
	 * "" when that element is empty. If no such element exists, item(0) is null and the call
	 * throws, and the handler's catch then shows the exception message.
	 */
	private static String getXmlText(String TagName, Element element) {
		NodeList nl = element.getElementsByTagName(TagName).item(0)
				.getChildNodes();
		return (nl.item(0) != null) ? nl.item(0).getNodeValue() : "";
	}

	/**
	 * The listener stores the reply and posts message 0. If creating or running the task throws,
	 * the exception message is stored as the reply and goes through the same handler path, where
	 * it is parsed like a server reply.
	 */
	private void requestDelete(String url) {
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
			responseXml = e.getMessage();
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Same flow as requestDelete, but posts message 1 so the handler only shows the result.
	 */
	private void requestVerify(String url) {
		try {
			new RequestTask(context, url, new ResponseListener() {
				public void onStart() {
				}

				public void onResponse(String response) {
					responseXml = response;
					handler.sendEmptyMessage(1);
				}
			}).execute();
		} catch (Exception e) {
			responseXml = e.getMessage();
			handler.sendEmptyMessage(1);
		}

	}
	
	/**
	 * Inflates my_dialog with the activity's content view as parent for layout parameters only
	 * (not attached), shows it, and wires its OK button to dismiss it.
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

	static class BeneficiaryViewHolder {
		TextView accountName;
		TextView bank;
		TextView ifsc;
		TextView accountNo;
		Button transferButton;
		Button validateButton;
		Button deleteButton;

	}

}
