/*
 * Loads the signed-in user's profile into editable fields, sends edits back to the server, and
 * stores a local PIN-security switch. onCreate opens MyPrefs and calls fetchProfile, whose
 * callback parses the reply through parseProfileResponse into the static customer fields and
 * copies them into the inputs. The menu's save item shows a loading dialog and builds the
 * setprofile URL on a worker thread. sendUpdateRequest stores the reply in responseText and posts
 * message 0 to responseHandler, which parses it on the activity's thread. The PIN radio group
 * writes "pinsecurity" straight to MyPrefs.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditProfile extends AppCompatActivity {
	private static final String TAG = Rechargehistory.class.getSimpleName();
	SharedPreferences prefs;
	EditText usernameInput, nameInput, numberInput, emailInput;
	LoadingDialog loadingDialog;
	/**
	 * Reply or exception text handed from sendUpdateRequest's callback to responseHandler; it is
	 * set before each message 0 is posted.
	 */
	String responseText = "";
	private ProgressBar progressBar;
	/**
	 * Profile values from the last successful getprofile reply; being static, they are shared by
	 * every instance and keep earlier values when a later reply is not Success.
	 */
	static String savedUsername = "";
	static String customerName = "";
	static String customerId = "";
	static String customerEmail = "";
	static String customerMobile = "";
	/**
	 * Status of the last parseProfileResponse call, reset to empty at its start so a reply that
	 * fails to parse or lacks a data element never reads as Success.
	 */
	static String loginStatus = "";
	RadioButton pinOnButton, pinOffButton;
    RadioGroup pinTypeGroup;
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper and
	 * may touch views; only what 0 is handled, and any other value is ignored.
	 */
	Handler responseHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// Closed before parsing so the loading dialog goes away on every outcome,
				// including a parse error.
				loadingDialog.dismiss();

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
					String status = "";
					// A reply without a data element shows nothing to the user.
					if (nods.getLength() > 0) {
						Element e = (Element) nods.item(0);

						status = getXmlValue("status", e);
						String message = getXmlValue("message", e);

						// Only on Success is the edited username saved as the login name, so later
						// getprofile and setprofile calls send it as UserName; commit writes
						// synchronously before the dialog appears.
						if (status.equals("Success")) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("Username", usernameInput
									.getText().toString());
							editor.commit();
							showMessageDialog(message);
						} else {
							showMessageDialog(message);
						}
					}
				} catch (Exception ex) {
					// Malformed XML, a missing status or message tag, or a null reply all end here
					// and show the exception text.
					showMessageDialog(ex.getMessage());
				}

				break;
			}
		}
	};

	/**
	 * Parses the response of profile data
	 */
	private void parseProfileResponse(String response) {
		loginStatus = "";
		try {
			System.out.println("OUTPUT:.........." + response);
			try {

				// Create a DocumentBuilder from default factory
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();

				// Parse the response
				Document document = builder
						.parse(new InputSource(new ByteArrayInputStream(
								response.getBytes())));

				document.getDocumentElement().normalize();

				NodeList nods = document.getElementsByTagName("data");
				String message = "";
				if (nods.getLength() > 0) {
					Element e = (Element) nods.item(0);

					loginStatus = getXmlValue("status", e);
					message = getXmlValue("message", e);

					// Fields are copied only on Success; otherwise the statics keep whatever an
					// earlier reply set and the server message is shown.
					if (loginStatus.equals("Success")) {
						savedUsername = getXmlValue("Username", e);
						customerName = getXmlValue("CustName", e);
						customerId = getXmlValue("Id", e);
						customerEmail = getXmlValue("Email", e);
						customerMobile = getXmlValue("Mobile", e);

					} else {

						showMessageDialog(message);
					}
				}
			} catch (Exception ex) {
				// Parse errors are only logged; loginStatus then stays empty, which fetchProfile's
				// callback treats as failure.
				ex.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of the first child of the first descendant named name, e.g.
	 * <status>Success</status> gives "Success" and an empty <message/> gives "". If no such tag
	 * exists, node_name is null and getChildNodes throws, which each caller's catch absorbs.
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
	 * Shows a dialog
	 * 
	 * @param msg
	 */
	private void showMessageDialog(String msg) {
		// The content view is passed only so the inflated layout gets proper layout params;
		// attachToRoot is false because the AlertDialog hosts the view.
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog,
				viewGroup, false);
		TextView textView = (TextView) dialogView
				.findViewById(R.id.tvDialogText);
		textView.setText(msg);
		Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();

		alertDialog.show();

		// The layout's own OK button stands in for builder buttons, so it must dismiss the dialog
		// itself.
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Sends a request to server for updating profile
	 * 
	 * @param uri
	 */
	private void sendUpdateRequest(String uri) {

		try {
			// The callback copies the reply into responseText and posts message 0 rather than
			// touching views, leaving parsing and dialogs to responseHandler's thread.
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
			// If creating or starting the task throws, its message goes down the same path, where
			// the handler's XML parse of it normally fails and shows the resulting exception text.
			responseText = e.getMessage();
			responseHandler.sendEmptyMessage(0);
		}
	}

	private void fetchProfile() {
		// Credentials come from MyPrefs, so prefs must be set before this runs; Uri.encode escapes
		// characters such as spaces or & that would otherwise split the query.
		String uri = ApiConfig.baseUrl + "getprofile.aspx?" + "UserName="
				+ Uri.encode(prefs.getString("Username", null)) + "&" + "Password="
				+ Uri.encode(prefs.getString("Password", null));
		// Looked up before the request so the callback can hide it; it is shown right after
		// execute and hidden inside the callback once the reply is handled.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		new RequestTask(this, uri, new ResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResponse(String response) {
				int responseCode = 1;
				parseProfileResponse(response);

				if (responseCode == 1) {
					// parseProfileResponse has just set loginStatus, so this reads the outcome of
					// this reply; on failure the raw reply text is toasted.
					if (loginStatus.equals("Success")) {
						emailInput.setText(customerEmail);
						usernameInput.setText(savedUsername);
						numberInput.setText(customerMobile);
						nameInput.setText(customerName);
					} else {
						Toast.makeText(EditProfile.this, response,
								Toast.LENGTH_SHORT).show();
					}
					progressBar.setVisibility(View.GONE);
				}
			}
		}).execute();
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle("Edit Profile");
		usernameInput = (EditText) findViewById(R.id.etUsername);

		nameInput = (EditText) findViewById(R.id.etName);
		numberInput = (EditText) findViewById(R.id.etNumber);
		emailInput = (EditText) findViewById(R.id.etEmail);
		pinOnButton = (RadioButton) findViewById(R.id.rbOn);
        pinOffButton = (RadioButton) findViewById(R.id.rbOff);
        pinTypeGroup = (RadioGroup) findViewById(R.id.rgType);
        
		// Must come before fetchProfile, which reads Username and Password from these preferences.
		prefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		fetchProfile();
		
		
		// Check the radio button matching the saved PIN security setting
        RadioButton checkedButton;
        // With no stored value the switch defaults to on.
        String pinSecurity = prefs.getString("pinsecurity", "on");
        if (pinSecurity.equals("on"))
            checkedButton = pinOnButton;
        else
            checkedButton = pinOffButton;

        // Checked before the listener is attached, so restoring the saved state neither rewrites
        // the preference nor shows a toast.
        checkedButton.setChecked(true);
        pinTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton rb = (RadioButton) findViewById(checkedId);
                // The choice is read from the button's label, so only buttons labelled exactly OFF
                // or ON change the setting; any other label does nothing.
                if (rb.getText().equals("OFF")) {
                	SharedPreferences.Editor edit;
                    edit =         prefs.edit();
                    edit.putString("pinsecurity", "off");
                    edit.commit();
                    Toast.makeText(getApplicationContext(), "PIN Security is now OFF", Toast.LENGTH_SHORT).show();
                } else if (rb.getText().equals("ON")) {
                	SharedPreferences.Editor edit;
                    edit = prefs.edit();
                    edit.putString("pinsecurity", "on");
                    edit.commit();
                    Toast.makeText(getApplicationContext(), "PIN Security is now ON", Toast.LENGTH_SHORT).show();
                }
            }
        });
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.editprofilemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.mybutton:
			// Shown on the UI thread before the worker starts; responseHandler dismisses it when
			// message 0 arrives.
			loadingDialog = LoadingDialog.getInstance();
			loadingDialog.show(this, getString(R.string.title_pleasewait),
					false);

			new Thread(new Runnable() {
				public void run() {
					try {
						// UserName and Password identify the account with the saved credentials,
						// while Username1, CustName and Email carry the edited values; each is
						// URL-encoded as UTF-8, so an entry like "A B&C" becomes "A+B%26C".
						String uri = ApiConfig.baseUrl
								+ "setprofile.aspx?"
								+ "UserName="
								+ URLEncoder.encode(prefs.getString("Username",
										null), "UTF-8")

								+ "&" + "Password="
								+ URLEncoder.encode(prefs.getString("Password",
										null), "UTF-8")
								+ "&"
								+ "circlecode="
								+ URLEncoder
										.encode(Integer.toString(12), "UTF-8")
								+ "&" + "Username1="
								+ URLEncoder.encode(usernameInput.getText()
										.toString(), "UTF-8")

								+ "&" + "CustName="
								+ URLEncoder.encode(nameInput.getText()
										.toString(), "UTF-8")
								+ "&"
								+ "Email="
								+ URLEncoder.encode(emailInput.getText()
										.toString(), "UTF-8")

								+ "";
						// Runs on the worker thread; the reply reaches the UI only through
						// responseHandler.
						sendUpdateRequest(uri);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
