/*
 * Registers a money-transfer sender in two server requests. The first submits name, surname and
 * pincode and, on success, returns an id and switches the screen to OTP entry. The second sends
 * that id with the typed OTP and, on success, saves the sender's details and limits in "MyPrefs"
 * and opens the Dmr screen. Each request URL is built on a worker thread and sent through
 * RequestTask. The reply text is stored in the shared response field before a message to
 * responseHandler, which parses the XML on the UI thread; message 0 marks the first step and 1 the
 * second.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class addremitter extends AppCompatActivity {

	EditText mobileEdit, nameEdit, surnameEdit, pincodeEdit, otpEdit;
	Button submitButton, otpButton;
	SharedPreferences prefs;
	Intent intent;
	LoadingDialog loader;
	String response = "";
	ProgressDialog progressDialog;
	/**
	 * senderId holds the id returned by the add-sender step; it stays empty until that step
	 * succeeds and is then sent with the OTP request.
	 */
	String senderId = "", mobile = "", statusText = "";

	/**
	 * Created as a field of the activity, so this Handler is bound to the main thread's looper and
	 * may update views even though the requests start on worker threads.
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// what 0 handles the add-sender reply and 1 the OTP reply; 2 shows the reply as HTML
			// and 3 only closes the progress dialog.
			switch (msg.what) {
			case 0:
				loader.dismiss();
				try {
					System.out.println("Response: " + response);
					final DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					final DocumentBuilder builder = dbf.newDocumentBuilder();
					// The reply string is parsed as XML from its bytes in the platform default
					// charset; only the first data element is read.
					final Document document = builder.parse(new InputSource(
							new ByteArrayInputStream(
									response.getBytes())));
					document.getDocumentElement().normalize();
					final NodeList dataNodes = document
							.getElementsByTagName("data");
					// A reply with no data element changes nothing beyond closing the loader.
					if (dataNodes.getLength() > 0) {
						String status, message;
						final Element dataElement = (Element) dataNodes.item(0);
						status = getXmlValue("status", dataElement);
						message = getXmlValue("message", dataElement);
						// Status must equal "Success" exactly. On success, name, surname and
						// pincode are locked and the submit button gives way to the OTP field and
						// button, so the OTP that follows matches the details sent. Any other
						// status restores the editable form and shows the server's message.
						if (status.equals("Success")) {
							senderId = getXmlValue("id", dataElement);
							submitButton.setVisibility(View.GONE);
							otpButton.setVisibility(View.VISIBLE);
							otpEdit.setVisibility(View.VISIBLE);
							nameEdit.setEnabled(false);
							surnameEdit.setEnabled(false);
							pincodeEdit.setEnabled(false);
						} else {
							submitButton.setVisibility(View.VISIBLE);
							otpButton.setVisibility(View.GONE);
							otpEdit.setVisibility(View.GONE);
							nameEdit.setEnabled(true);
							surnameEdit.setEnabled(true);
							pincodeEdit.setEnabled(true);
							showMessageDialog(message);

						}

					}
				} catch (final Exception e) {
					showMessageDialog(e.getMessage());
				}
				break;
			case 1:
				loader.dismiss();
				try {
					System.out.println("Response2: " + response);
					final DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					final DocumentBuilder builder = dbf.newDocumentBuilder();
					final Document document = builder.parse(new InputSource(
							new ByteArrayInputStream(response
									.getBytes())));
					document.getDocumentElement().normalize();
					final NodeList dataNodes = document
							.getElementsByTagName("data");
					if (dataNodes.getLength() > 0) {
						String status, message;
						final Element dataElement = (Element) dataNodes.item(0);
						status = getXmlValue("status", dataElement);
						message = getXmlValue("message", dataElement);
						if (status.equals("Success")) {

							// Sender details come from the first Recharges2 element rather than
							// from data. The saved name is taken from the form field, and the
							// saved id is the one kept from the first step.
							NodeList senderNodes = document
									.getElementsByTagName("Recharges2");
							final Element senderElement = (Element) senderNodes
									.item(0);
							getXmlValue("name", senderElement);
							final String sendermobile = getXmlValue(
									"mobile", senderElement);
							getXmlValue("id", senderElement);
							final String consumedlimit = getXmlValue(
									"consumedlimit", senderElement);
							final String remaininglimit = getXmlValue(
									"remaininglimit", senderElement);
							final String totallimit = getXmlValue(
									"totallimit", senderElement);
							final SharedPreferences.Editor editor = prefs
									.edit();
							editor.putString("senderid", senderId);
							editor.putString("sendermobile", sendermobile);
							editor.putString("sendername",
									nameEdit.getText().toString());
							editor.putString("consumedlimit", consumedlimit);
							editor.putString("remaininglimit", remaininglimit);
							editor.putString("totallimit", totallimit);
							// The whole raw reply is also stored under "data" alongside the
							// individual fields.
							editor.putString("data", response);

							// commit writes synchronously, so the values are stored before Dmr is
							// started.
							editor.commit();
							// finish only schedules this activity's removal, so the lines after it
							// still run. Dmr opens and this screen is not left on the back stack.
							finish();
							final Intent intent = new Intent(
									getApplicationContext(), Dmr.class);
							startActivity(intent);
						} else {

							showMessageDialog(message);

						}

					}
				} catch (final Exception e) {
					showMessageDialog(e.getMessage());
				}
				break;

			case 2:
				progressDialog.dismiss();
				// Renders the reply as HTML inside a WebView placed in an alert with a single OK
				// button.
				final WebView myWebView = new WebView(addremitter.this);
				myWebView.loadData(response,
						"text/html", "utf-8");

				final AlertDialog alert = new AlertDialog.Builder(
						addremitter.this).create();
				alert.setTitle(R.string.app_name);
				alert.setView(myWebView);
				alert.setIcon(R.drawable.ic_menu_gallery);
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						dialog.cancel();
					}
				});
				alert.show();
				break;
			case 3:
				progressDialog.dismiss();
				break;
			}

		}
	};

	/**
	 * Called from a worker thread. The listener copies the reply into response before posting
	 * message 0, so the handler reads this request's text. If creating or starting the task
	 * throws, the exception message is routed the same way, so the loader is still dismissed.
	 */
	private void requestAddSender(final String url) {
		try {
			new RequestTask(this, url,
					new ResponseListener() {

						@Override
						public void onResponse(final String res) {
							response = res;
							responseHandler.sendEmptyMessage(0);

						}

						@Override
						public void onStart() {

						}
					}).execute();

		} catch (final Exception ex) {
			response = ex.getMessage();
			responseHandler.sendEmptyMessage(0);

		}

	}

	/**
	 * Returns the text of the first child of the first element named tag under element. For
	 * example, <status>Success</status> gives "Success", and an empty <message/> gives "". An
	 * absent tag makes item(0) null, so the call throws and callers rely on their surrounding try
	 * block.
	 */
	private static String getXmlValue(final String tag, final Element element) {
		final NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		if (nodes.item(0) != null) {
			final Node node = nodes.item(0);
			return node.getNodeValue();
		}
		return "";
	}

	/**
	 * Same as requestAddSender but posts message 1, so the reply is parsed as the OTP verification
	 * result.
	 */
	private void requestOtpVerify(final String url) {
		try {
			new RequestTask(this, url,
					new ResponseListener() {

						@Override
						public void onResponse(final String res) {
							response = res;
							responseHandler.sendEmptyMessage(1);

						}

						@Override
						public void onStart() {

						}

					}).execute();

		} catch (final Exception ex) {
			response = ex.getMessage();
			responseHandler.sendEmptyMessage(1);

		}

	}

	/**
	 * Shows message in the my_dialog layout, whose OK button dismisses it. The layout is inflated
	 * against the content view only for its layout parameters and is not attached there.
	 */
	private void showMessageDialog(final String message) {
		final ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.my_dialog, viewGroup, false);

		final TextView tvDialogText = (TextView) dialogView
				.findViewById(R.id.tvDialogText);
		tvDialogText.setText(message);

		final Button buttonOk = (Button) dialogView
				.findViewById(R.id.buttonOk);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);

		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				alertDialog.dismiss();

			}

		});
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addremitter);

		// Applies the slide-in transition as this screen opens.
		overridePendingTransition(R.anim.right_move, R.anim.move_left);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Shows the up arrow, which onOptionsItemSelected handles by finishing the activity.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		intent = getIntent();
		mobileEdit = (EditText) findViewById(R.id.etMobile);
		nameEdit = (EditText) findViewById(R.id.etName);
		surnameEdit = (EditText) findViewById(R.id.etSurname);
		pincodeEdit = (EditText) findViewById(R.id.etPincode);
		otpEdit = (EditText) findViewById(R.id.etOTP);
		mobileEdit.setText(intent.getStringExtra("mobile"));
		mobile = intent.getStringExtra("mobile");
		submitButton = (Button) findViewById(R.id.bttnSubmit);
		otpButton = (Button) findViewById(R.id.bttnOTP);

		setTitle("Add Remitter");
		prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Fields are checked in the order name, surname, pincode. The first empty one gets
				// a prompt and focus, and no request is sent.
				if (nameEdit.getText().toString().equals("")) {
					showMessageDialog("Please enter name");
					nameEdit.requestFocus();
				} else if (surnameEdit.getText().toString().equals("")) {
					showMessageDialog("Please enter surname");
					surnameEdit.requestFocus();
				} else if (pincodeEdit.getText().toString().equals("")) {
					showMessageDialog("Please enter pincode");
					pincodeEdit.requestFocus();
				} else {

					loader = LoadingDialog.getInstance();
					loader.show(addremitter.this,
							getString(R.string.title_pleasewait), false);

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {

								// The URL is assembled off the UI thread. Username, password, name
								// and surname are URL-encoded so spaces and symbols survive in the
								// query string.
								final String url = ApiConfig.baseUrl
										+ "addsender.aspx?"
										+ "UserName="
										+ URLEncoder.encode(prefs.getString(
												"Username", null), "UTF-8")
										+ "&Password="
										+ URLEncoder.encode(prefs.getString(
												"Password", null), "UTF-8")
										+ "&mobile="
										+ mobileEdit.getText().toString()
										+ "&name="
										+ URLEncoder.encode(nameEdit.getText()
												.toString(), "UTF-8")
										+ "&surname="
										+ URLEncoder.encode(surnameEdit.getText()
												.toString(), "UTF-8")
										+ "&pincode="
										+ pincodeEdit.getText().toString();

								requestAddSender(url);

							} catch (final Exception e) {
								e.printStackTrace();
							}

						}
					}).start();

				}

			}
		});

		otpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (otpEdit.getText().toString().equals("")) {
					showMessageDialog("Please enter otp");
					otpEdit.requestFocus();
				} else {
					loader = LoadingDialog.getInstance();
					loader.show(addremitter.this,
							getString(R.string.title_pleasewait), false);

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {

								// The OTP request sends the saved credentials, the mobile number,
								// the senderId from the first step and the typed OTP to
								// getsender2.aspx.
								final String url = ApiConfig.baseUrl
										+ "getsender2.aspx?"
										+ "UserName="
										+ URLEncoder.encode(prefs.getString(
												"Username", null), "UTF-8")
										+ "&Password="
										+ URLEncoder.encode(prefs.getString(
												"Password", null), "UTF-8")
										+ "&mobile="
										+ mobileEdit.getText().toString()
										+ "&senderid="
										+ URLEncoder.encode(senderId, "UTF-8")

										+ "&OTP="
										+ URLEncoder.encode(otpEdit.getText()
												.toString(), "UTF-8");

								requestOtpVerify(url);

							} catch (final Exception e) {
								e.printStackTrace();
							}

						}
					}).start();

				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		// The home id is the action-bar up arrow enabled in onCreate; it closes this screen just
		// as back does.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
