/*
 * Lets a user ask for a password reset by mobile number. The submit button rejects an empty field,
 * shows LoadingDialog and builds the fpwd.aspx URL on a worker thread, then sendRequest starts a
 * RequestTask. Its reply is stored in responseText and posted as message 0 to responseHandler,
 * which parses the XML data element and either toasts the message and clears the field on Success
 * or shows it in a dialog. Both view flippers advance once at the end of onCreate to play their
 * entry animations.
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

public class Forgot extends AppCompatActivity {
	LoadingDialog loadingDialog;
	/**
	 * Reply or exception text handed from sendRequest's callback to responseHandler; set before
	 * each message 0 is posted.
	 */
	String responseText = "";
	LinearLayout firstLayout, secondLayout;
	ViewFlipper firstFlipper, secondFlipper;
	Button submitButton;
	ProgressDialog progressDialog;
	EditText mobileInput;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Forgot Password");

		mobileInput = (EditText) findViewById(R.id.etMobile);

		secondFlipper = (ViewFlipper) findViewById(R.id.view_flipper1);
		secondLayout = (LinearLayout) findViewById(R.id.ll_view21);

		firstFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		firstLayout = (LinearLayout) findViewById(R.id.ll_view2);

		submitButton = (Button) findViewById(R.id.bttnLogin);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; any other text, including spaces, is sent.
				if (mobileInput.getText().toString().equals("")) {
					mobileInput.setError("Please enter username");
				} else {
					loadingDialog = LoadingDialog.getInstance();
					loadingDialog.show(Forgot.this, getString(R.string.app_name), false);

					new Thread(new Runnable() {
						public void run() {
							// android=1 is sent with every request; Uri.encode escapes the typed
							// number, so "98 76" becomes "98%2076".
							String urlString = ApiConfig.baseUrl + "fpwd.aspx?"
									+ "Mobile="
									+ Uri.encode(mobileInput.getText().toString()) + "&android=1";

							sendRequest(urlString);
						}
					}).start();
				}
			}
		});

		// showNext moves each flipper to its next child using the animations set just before it,
		// so the animations must be set first.
		firstFlipper.setInAnimation(this, R.anim.move);
		firstFlipper.setOutAnimation(this, R.anim.move1);
		firstFlipper.showNext();
		secondFlipper.setInAnimation(this, R.anim.in_from_right);
		secondFlipper.setOutAnimation(this, R.anim.out_to_left);
		secondFlipper.showNext();
	}
	private void sendRequest(String uri) {

		// Any exception from creating or starting the task becomes responseText and travels
		// through message 0, where parsing that text drives the error dialog.
		try {
			new RequestTask(this, uri, new ResponseListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onResponse(String response) {

					responseText = response;
					responseHandler.sendEmptyMessage(0);
				}
			}).execute();

		} catch (Exception e) {
			responseText = e.getMessage();
			responseHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on that thread; sendRequest posts only
	 * what 0, the sole case that uses loadingDialog and parses XML.
	 */
	Handler responseHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Case 2 shows responseText as HTML in a WebView dialog; cases 1 and 3 only close
			// progressDialog.
			case 2:
				progressDialog.dismiss();

				WebView wv = new WebView(Forgot.this);
				wv.loadData(responseText, "text/html", "utf-8");
				AlertDialog dlg = new AlertDialog.Builder(Forgot.this).create();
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
				progressDialog.dismiss();

				break;
			case 0:
				// Closed first so the loading dialog disappears whatever the parse outcome.
				loadingDialog.dismiss();
				String statusMessage = "";
				try {

					// Create a DocumentBuilder from default factory
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();

					// Parse the response
					Document document = builder
							.parse(new InputSource(new ByteArrayInputStream(
									responseText.getBytes())));

					document.getDocumentElement().normalize();

					NodeList nods = document.getElementsByTagName("data");
					// If the reply has no data element nothing is shown.
					if (nods.getLength() > 0) {
						Element e = (Element) nods.item(0);
						String status = getXmlValue("status", e);
						String message = getXmlValue("message", e);

						// On Success the server message is toasted and the field cleared; any
						// other status, including an empty one, shows the message in a dialog.
						if (status.equals("Success")) {
							Toast.makeText(Forgot.this, message, Toast.LENGTH_LONG).show();
							mobileInput.setText("");
						} else {
							showMessageDialog(message);
						}
					}
				} catch (Exception ex) {
					// Covers malformed XML, a null reply and a data element without status or
					// message.
					statusMessage = ex.getMessage();
					showMessageDialog(statusMessage);
				}

				break;
			}
		}
	};
	/**
	 * Text of the first child of the first name tag under e, or "" when that tag is empty; a
	 * missing tag throws from getChildNodes, and responseHandler's catch shows the error.
	 */
	private static String getXmlValue(String name,Element e)
	{
		NodeList n_name=e.getElementsByTagName(name);
	    Element node_name=(Element)n_name.item(0);
	    NodeList child_name=node_name.getChildNodes();
	    String rValue = "";
	    if(child_name.item(0) != null)
	    {
	    	rValue=child_name.item(0).getNodeValue();
	    }
	    return rValue;
	}
	/**
	 * Shows msg in the my_dialog layout; its own OK button dismisses the dialog because no builder
	 * buttons are set.
	 */
	private void showMessageDialog(String msg) {
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(Forgot.this).inflate(
				R.layout.my_dialog, viewGroup, false);
		TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
		textView.setText(msg);
		Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(Forgot.this);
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
     * Returns true without inflating a menu, so only the home arrow enabled in onCreate acts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Home closes this screen; other items go to the superclass.
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}




}
