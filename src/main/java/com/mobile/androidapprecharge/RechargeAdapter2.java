/*
 * Shows recharge history rows and lets the user raise a complaint on one. getView fills each row
 * from a RechargeRecord, toggles a complain or details button by status and dispute, and wires a
 * share icon and the complaint dialog. Submitting reads stored credentials, shows a loader and
 * builds the request on a background thread; sendRequest hands the reply to responseHandler, which
 * parses the XML and on success closes the complaint dialog and shows a dialog whose OK opens
 * Rechargehistory and finishes this activity. The fields remarksInput, complainDialog,
 * progressHelper and responseText carry state between these steps.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RechargeAdapter2 extends ArrayAdapter<RechargeRecord> {
	private Context context;
	private int layoutRes;
	private ArrayList<RechargeRecord> items = new ArrayList<RechargeRecord>();
	/**
	 * Assigned on each complaint submit, not in the constructor, so it is null until the first
	 * submit.
	 */
	SharedPreferences preferences;
    LoadingDialog progressHelper;
    /**
     * Points at the remarks box of the complaint dialog opened last; the submit thread and the
     * handler both read it.
     */
    EditText remarksInput;
    String selectedRechargeId="";
    /**
     * The handler cancels this on success, so it refers to the dialog opened most recently.
     */
    AlertDialog complainDialog;
	/**
	 * Keeps its own reference to items because getCount, getItem and getView read the field rather
	 * than the superclass list.
	 */
	public RechargeAdapter2(Context context, int layoutRes, 
			ArrayList<RechargeRecord> items) {
		super(context, layoutRes, items);
		this.layoutRes = layoutRes;
		this.context = context;
		this.items = items;
	}
	/**
	 * Routes the reply through responseHandler as message 1; if starting the task throws, the
	 * exception's message takes the reply's place on the same path, so both end in the same
	 * parse-and-dialog step.
	 */
	private void sendRequest(String requestUrl) {
		try {
			new RequestTask(context,requestUrl,
					new ResponseListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onResponse(String response) {
							// responseText is written before the message is sent because the
							// handler reads it when the message is processed on its own thread.
							responseText = response;
							responseHandler.sendEmptyMessage(1);
						}

					}).execute();
		} catch (Exception e) {
			responseText = e.getMessage();
			responseHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Shared slot between the reply callbacks and responseHandler; only the latest text is kept.
	 */
	String responseText = "";
	/**
	 * Built with the no-argument constructor during adapter construction, so it runs on the looper
	 * of the thread that creates the adapter and can touch dialogs after a background reply.
	 */
	Handler responseHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                // Dismisses the loader, then reads status and message from the first data element
                // of responseText; any status other than Success shows the message.
                case 0:
                	progressHelper.dismiss();
                    try {
						DocumentBuilder parser = DocumentBuilderFactory
								.newInstance().newDocumentBuilder();
						org.w3c.dom.Document doc = parser
								.parse(new InputSource(new ByteArrayInputStream(
										responseText.getBytes())));
						// Merges adjacent text nodes so getTagValue, which reads only the first
						// child, sees each value whole.
						doc.getDocumentElement().normalize();
						
						NodeList data = doc.getElementsByTagName("data");
						if (data.getLength() > 0) {
							Element values = (Element) data.item(0);
							String status = getTagValue("status", values);
							String message = getTagValue("message", values);
							 if (status.equals("Success")) {
								Intent intent= new Intent(context, DeleteBene.class);
							}
							else{showMessageDialog(message);
								} 
							
							}

						

					} catch (Exception exception) {
						showMessageDialog(exception.getMessage());
					}
					
                    break;
                case 1:
                	System.out.println("output: "+responseText);
                    // Dismissed before parsing so the loader closes whether the reply succeeds,
                    // fails or cannot be parsed.
                    progressHelper.dismiss();
                    try {
						DocumentBuilder parser = DocumentBuilderFactory
								.newInstance().newDocumentBuilder();
						org.w3c.dom.Document doc = parser
								.parse(new InputSource(new ByteArrayInputStream(
										responseText.getBytes())));
						doc.getDocumentElement().normalize();
						
						NodeList data = doc.getElementsByTagName("data");
						// A reply with no data element shows no dialog and leaves the complaint
						// dialog open.
						if (data.getLength() > 0) {
							Element values = (Element) data.item(0);
							String status = getTagValue("status", values);
							String message = getTagValue("message", values);
							 // Exact, case-sensitive match: a status of success or SUCCESS takes
							 // the branch that shows the message.
							 if (status.equals("Success")) {
								 complainDialog.cancel();
								 remarksInput.getText().clear();
								 showSuccessDialog(message);	
							}
							else{showMessageDialog(message);
								} 
							
							}
					} catch (Exception exception) {
						// Any parse or lookup failure, including a missing status or message tag,
						// ends here and shows the exception's message.
						showMessageDialog(exception.getMessage());
					}
                   break;
                default:
                    break;
            }
        }
	};
	/**
	 * Percent-encodes value as UTF-8 for a query string, e.g. "a b&c" becomes a+b%26c;
	 * String.valueOf turns a null into the text null, so a missing stored credential is sent as
	 * that word.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	/**
	 * Returns the text of the first sTag element under eElement, or "" when it has no children, as
	 * with an empty message element. If no sTag element exists, item(0) is null and the chained
	 * call throws, which the handler's catch turns into a message dialog.
	 */
	private static String getTagValue(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0)
				.getChildNodes();
		if (nlList.item(0) != null) {
			Node nValue = nlList.item(0);
			return nValue.getNodeValue();
		}
		return "";
	}
	/**
	 * Shows text in the my_dialog layout with an OK button that only dismisses it; the content
	 * view is passed as parent so the layout's size attributes resolve, while attachToRoot false
	 * leaves attaching to the dialog.
	 */
	private void showMessageDialog(String message) {
		
		ViewGroup viewGroup = (ViewGroup) ((Activity)context).findViewById(android.R.id.content);

		// Inflate the custom dialog layout
		View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

		// Set dialog text
		TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
		tvDialogText.setText(message);
		Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

		// Create an Alert Dialog to use the custom layout
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.show();

		// Set onclick actions for the button in the custom dialog
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		
	}

	
	/**
	 * Same dialog as showMessageDialog, but OK also opens Rechargehistory and finishes the hosting
	 * activity.
	 */
	private void showSuccessDialog(String message) {
		
		ViewGroup viewGroup = (ViewGroup) ((Activity)context).findViewById(android.R.id.content);

		// Inflate the custom dialog layout
		View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

		// Set dialog text
		TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
		tvDialogText.setText(message);
		Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

		// Create an Alert Dialog to use the custom layout
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.show();

		// Set onclick actions for the button in the custom dialog
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				Intent intent= new Intent(context, Rechargehistory.class);
				context.startActivity(intent);
				Activity mActivity = (Activity) context;
				// Finishing after startActivity removes this screen from the back stack, so Back
				// from the new screen does not return here.
				mActivity.finish();
			}
		});
	}
	/**
	 * After this call, superclass methods such as add or clear act on the constructor's list, not
	 * the one shown.
	 */
	public void setItems(ArrayList<RechargeRecord> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public RechargeRecord getItem(int position) {
		return items.get(position);
	}
	
	static class ViewHolder {
		TextView titleView;
		TextView statusView;
		TextView costView;
		TextView balanceView;
		TextView dateView;
		Button complainButton;
		ImageView imageView;
		ImageView shareView;
		Button detailsButton;
	}
	/**
	 * A field rather than a local: each getView call points it at the holder of the row being
	 * bound, so it is only meaningful inside that call.
	 */
	ViewHolder viewHolder;
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		//check if this is a new view or not
		if (view == null) {
			//new view is created
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			view = inflater.inflate(layoutRes, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) view.findViewById(R.id.grid_item_title);
			viewHolder.statusView = (TextView) view.findViewById(R.id.tvStatus);
			viewHolder.costView = (TextView) view.findViewById(R.id.tvCost);
			viewHolder.balanceView = (TextView) view.findViewById(R.id.tvBalance);
			viewHolder.dateView = (TextView) view.findViewById(R.id.tvDate);
			viewHolder.complainButton = (Button)view.findViewById(R.id.bttnComplain);
			viewHolder.detailsButton = (Button)view.findViewById(R.id.bttnDetails);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.grid_item_image);
			viewHolder.shareView = (ImageView) view.findViewById(R.id.imgShare);
			
			view.setTag(viewHolder);
		} else {
			//existing view is reused
			viewHolder = (ViewHolder) view.getTag();
		}
		// status and dispute must be non-null, since both are compared with equals below.
		final RechargeRecord record = items.get(position);
		// set text content in textview
		if(record.getStatus().equals("Failure")){
			
			// Every branch sets both buttons because recycled rows keep the previous row's
			// visibility. Failure hides details with INVISIBLE, keeping its space, and removes
			// complain; otherwise dispute "True" shows details only and any other value shows
			// complain only.
			viewHolder.detailsButton.setVisibility(View.INVISIBLE);
			viewHolder.complainButton.setVisibility(View.GONE);			
		}else{
			if(record.getDispute().equals("True")){
				viewHolder.detailsButton.setVisibility(View.VISIBLE);
				viewHolder.complainButton.setVisibility(View.GONE);
				System.out.println(record.getDispute()+" bttndetails");				
			}else{
				viewHolder.complainButton.setVisibility(View.VISIBLE);	
				viewHolder.detailsButton.setVisibility(View.GONE);
				System.out.println(record.getDispute()+" bttncomplain");
			}
			
			
			
		}
		// Field values go straight into the markup, so fromHtml renders the bold user name and
		// number and the line breaks between the operator, id, commission and amount lines.
		viewHolder.titleView.setText(Html.fromHtml("<b>"+record.getUserName() 
				+ "</b><br/>" + record.getOperator() + " ("+record.getService()+")"
				+ "<br/><b>"+record.getNumber()+"</b>"
				+"<br/><br/>OperatorId: "+record.getOperatorId()+""
				+"<br/>CommAmt: "+record.getCommAmount()+""
				+"<br/>Amount: "+record.getAmount()));
		viewHolder.costView.setText(Html.fromHtml("<font color='#007239'>\u20b9 "+record.getNetAmount()+"</font>"));
		viewHolder.statusView.setText(Html.fromHtml(record.getStatus().toUpperCase()));
		viewHolder.balanceView.setText(Html.fromHtml("<font color='#00abea'>\u20b9 "+record.getBalance()+"</font>"));

		viewHolder.dateView.setText(Html.fromHtml(record.getDate()));

		// Picasso replaces any earlier load aimed at this recycled ImageView.
		Picasso.with(context).load(record.getLogo()).into(viewHolder.imageView);
		// Listeners are reassigned on every bind, so a recycled icon or button acts on the record
		// now shown, captured as the final local record.
		viewHolder.shareView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				  
		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("text/plain");
		        // Plain-text share with one labeled line per field and the recharge id in the
		        // subject; Android picks or asks for the receiving app.
		        String shareBody = "User: "+record.getUserName()+"\nOperator: "+ record.getOperator()+" ("+record.getService()+")"
				+ "" + "\nNumber: " + record.getNumber()+"\nAmount: "+record.getAmount()
				+"\nOperatorId: "+record.getOperatorId()+""
				+"\nBalance: "+record.getBalance()+""
				+"\nDate: "+record.getDate();
		        shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Recharge details for RechargeId: "+
		        record.getRechargeId());
		        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		        context.startActivity(shareIntent);
				
			}
		});
		viewHolder.complainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				 
		        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.input_dailog, null);
		        TextView tvDetails = (TextView)dialogView.findViewById(R.id.tvDetails);
		         // Stored in fields so the submit thread and responseHandler can reach this
		         // dialog's remarks box after this listener returns.
		         remarksInput = (EditText)dialogView.findViewById(R.id.etRemarks);
		         selectedRechargeId = record.getRechargeId();
		         tvDetails.setText("Complain for recharge id: "+record.getRechargeId()+"\nNumber: "+record.getNumber());
		        // Back and outside taps do not close it; only Cancel or a successful reply does.
		        dialogBuilder.setCancelable(false);
		        dialogBuilder.setView(dialogView);

		        Button bttnCancel = (Button) dialogView.findViewById(R.id.bttnCancel);
		        Button bttnSubmit = (Button) dialogView.findViewById(R.id.bttnSubmit);
		        
		        complainDialog = dialogBuilder.create();
		        bttnSubmit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 // Credentials are read from MyPrefs under Username and Password on the UI
						 // thread, before the worker starts.
						 preferences = context.getSharedPreferences("MyPrefs",
									Context.MODE_PRIVATE);
						 progressHelper = LoadingDialog.getInstance();
						 // In the shown code the loader is dismissed only in responseHandler.
						 progressHelper.show(context, context
									.getString(R.string.title_pleasewait), false);
								// The URL is built and sendRequest called on a new thread; the
								// remarks text is read there, from the field set when this dialog
								// opened.
								Thread t1 = new Thread(new Runnable() {
									public void run() {
										try {
											// Each value is percent-encoded, so remarks containing
											// & or = cannot split into extra parameters; e.g.
											// "late & wrong" becomes late+%26+wrong.
											sendRequest(ApiConfig.baseUrl
													+ "dispute.aspx?UserName="
													+ encodeParam(preferences.getString(
															"Username", null))
													+ "&Password="
													+ encodeParam(preferences.getString(
															"Password", null))
													+ "&message="
													+ encodeParam(remarksInput.getText().toString())
													+ "&rechargeId="
													+ encodeParam(record.getRechargeId()));
										} catch (Exception e) {
											// Exceptions while building the URL are printed;
											// sendRequest is not reached, so responseHandler
											// receives nothing.
											e.printStackTrace();
										}
										
									}
								});
								t1.start();
								
					}
				});
				bttnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 // The dialog view is discarded on dismiss; the next complaint inflates a
						 // new one.
						 remarksInput.getText().clear();
						 complainDialog.dismiss();
						
					}
				});
		        complainDialog.show();
				
			}
		});
		return view;
	}
	
}
