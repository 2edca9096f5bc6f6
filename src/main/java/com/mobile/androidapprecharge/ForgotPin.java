/*
 * Lets a user ask for a PIN reset by mobile number. The submit button rejects an empty field,
 * shows LoadingDialog and builds the fpin.aspx URL on a worker thread, then sendPinRequest starts
 * a RequestTask. Its reply lands in pinResponseText and is posted as message 0 to
 * pinResponseHandler, which parses the XML data element and either toasts the message and clears
 * the field on Success or shows it through showPinMessageDialog. The two view flippers advance
 * once at the end of onCreate to play their entry animations.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ForgotPin extends AppCompatActivity {
	LoadingDialog pinLoadingDialog;
	/**
	 * Reply or exception text passed from sendPinRequest's callback to pinResponseHandler; written
	 * before each message 0 is posted.
	 */
	String pinResponseText = "";
	LinearLayout firstPinLayout, secondPinLayout;
	ViewFlipper firstPinFlipper, secondPinFlipper;
	Button pinSubmitButton;
	ProgressDialog pinProgressDialog;
	EditText pinMobileInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pin);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Forgot PIN");

		pinMobileInput = (EditText) findViewById(R.id.etMobile);

		secondPinFlipper = (ViewFlipper) findViewById(R.id.view_flipper1);
		secondPinLayout = (LinearLayout) findViewById(R.id.ll_view21);

		firstPinFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		firstPinLayout = (LinearLayout) findViewById(R.id.ll_view2);

		pinSubmitButton = (Button) findViewById(R.id.bttnLogin);
		pinSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; text made only of spaces still goes to the
				// server.
				if (pinMobileInput.getText().toString().equals("")) {
					pinMobileInput.setError("Please enter username");
				} else {
					pinLoadingDialog = LoadingDialog.getInstance();
					pinLoadingDialog.show(ForgotPin.this,
							getString(R.string.app_name), false);

					new Thread(new Runnable() {
						public void run() {
							// Uri.encode escapes the typed number, so "98 76" is sent as
							// "98%2076"; android=1 is appended to every request.
							String urlString = ApiConfig.baseUrl
									+ "fpin.aspx?" + "Mobile="
									+ Uri.encode(pinMobileInput.getText().toString()) + "&android=1";

							sendPinRequest(urlString);
						}
					}).start();
				}
			}
		});

		// Animations are set before showNext so each flipper's switch to its next child is
		// animated.
		firstPinFlipper.setInAnimation(this, R.anim.move);
		firstPinFlipper.setOutAnimation(this, R.anim.move1);
		firstPinFlipper.showNext();
		secondPinFlipper.setInAnimation(this, R.anim.in_from_right);
		secondPinFlipper.setOutAnimation(this, R.anim.out_to_left);
		secondPinFlipper.showNext();
	}

	private void sendPinRequest(String uri) {

		// If building or starting the task throws, the exception message takes the reply's place
		// and goes through message 0, where its parse normally fails and the error text is shown.
		try {
			new RequestTask(this, uri, new ResponseListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onResponse(String response) {

					pinResponseText = response;
					pinResponseHandler.sendEmptyMessage(0);
				}
			}).execute();

		} catch (Exception e) {
			pinResponseText = e.getMessage();
			pinResponseHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Built during activity construction, so messages are handled on that thread and may update
	 * views; sendPinRequest posts only what 0.
	 */
	Handler pinResponseHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Case 2 renders pinResponseText as HTML inside a WebView dialog; cases 1 and 3 only
			// close pinProgressDialog.
			case 2:
				pinProgressDialog.dismiss();

				WebView wv = new WebView(ForgotPin.this);
				wv.loadData(pinResponseText, "text/html", "utf-8");
				AlertDialog dlg = new AlertDialog.Builder(ForgotPin.this).create();
				dlg.setTitle(R.string.app_name);
				dlg.setView(wv);
				dlg.setIcon(R.drawable.ic_menu_gallery);
				dlg.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
					}
				});

				dlg.show();

				break;

			case 1:
			case 3:
				pinProgressDialog.dismiss();

				break;
			case 0:
				// Dismissed before parsing so the loading dialog closes on success, failure and
				// parse errors alike.
				pinLoadingDialog.dismiss();
				String statusMessage = "";
				try {

					// Create a DocumentBuilder from default factory
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					// Parse the response
					Document document = builder
							.parse(new InputSource(new ByteArrayInputStream(
									pinResponseText.getBytes())));

					document.getDocumentElement().normalize();

					NodeList nods = document.getElementsByTagName("data");
					// A reply without a data element leaves the screen unchanged apart from the
					// closed loading dialog.
					if (nods.getLength() > 0) {
						Element e = (Element) nods.item(0);
						String status = getXmlValue("status", e);
						String message = getXmlValue("message", e);

						// Only the exact status Success toasts and clears the number; any other
						// status shows the server message in a dialog.
						if (status.equals("Success")) {
							Toast.makeText(ForgotPin.this, message, Toast.LENGTH_LONG).show();
							pinMobileInput.setText("");
						} else {
							showPinMessageDialog(message);
						}
					}
				} catch (Exception ex) {
					// Reached on malformed XML, a null reply, or a data element lacking status or
					// message.
					statusMessage = ex.getMessage();
					showPinMessageDialog(statusMessage);
				}

				break;
			}
		}
	};

	/**
	 * Returns the first child's text of the first name tag under e, e.g. <message>Sent</message>
	 * gives "Sent" and <message/> gives ""; a missing tag throws from getChildNodes and lands in
	 * pinResponseHandler's catch.
	 */
	private static String getXmlValue(String name, Element e) {
		NodeList n_name = e.getElementsByTagName(name);
		Element node_name = (Element) n_name.item(0);
		NodeList child_name = node_name.getChildNodes();
		String rValue = "";
		if (child_name.item(0) != null) {
			rValue = child_name.item(0).getNodeValue();
		}
		return rValue;
	}

	/**
	 * Inflates my_dialog against the content view for layout params without attaching it, and
	 * wires the layout's OK button to dismiss, since no builder buttons exist.
	 */
	private void showPinMessageDialog(String msg) {
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(ForgotPin.this).inflate(
				R.layout.my_dialog, viewGroup, false);
		TextView textView = (TextView) dialogView
				.findViewById(R.id.tvDialogText);
		textView.setText(msg);
		Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPin.this);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();

		alertDialog.show();

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	 /**
	  * Returns true with no menu inflated, so the home arrow is the only action.
	  */
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }
	    
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch (item.getItemId()) {
		        // Home finishes the activity; any other item falls through to the superclass.
		        case android.R.id.home:
		            finish();
		            return true;
		    }
		    return super.onOptionsItemSelected(item);
		}
}
