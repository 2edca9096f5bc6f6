/*
 * Loads and shows the signed-in user's password-change form and sends the change to the recharge
 * server. A click on the change button checks the three fields, shows a loading dialog and builds
 * a GET URL on a background thread. changePassword hands that URL to RequestTask, and the reply is
 * stored in responseXml and passed to the handler as message 0. The handler parses the XML <data>
 * reply, stores the new password in the "MyPrefs" preferences on success, clears the fields and
 * shows the server's message in a dialog. Three eye icons change each field's input type and
 * remember their state in the view tag.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ChangePwd extends AppCompatActivity {
    EditText oldPwdField, newPwdField, confirmPwdField;
    Button changeButton;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    LoadingDialog loadingDialog;
    /**
     * Raw reply shared between the request callback and the handler. When the request cannot be
     * started it holds the exception message instead, which then fails to parse and reaches the
     * user as the parser's error text.
     */
    String responseXml = "";
    ImageView oldPwdToggle, newPwdToggle, confirmPwdToggle;

    /**
     * Returns the text of the first sTag element under eElement, or "" when that element has no
     * children; for example <status>Success</status> gives "Success" and <message/> gives "". A
     * missing tag makes item(0) null, so getChildNodes throws NullPointerException, which each
     * caller catches.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null)
            return nValue.getNodeValue();
        else
            return "";
    }

    /**
     * Runs on the background thread started by the change button. Every outcome, a reply or a
     * failure to start the request, ends in message 0, so the loading dialog is closed on both
     * paths.
     */
    private void changePassword(String changePwdUrl) {
        try {
            RequestTask requestTask = new RequestTask(this, changePwdUrl, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    responseXml = response;
                    // The reply is not handled here. The handler does the UI work on the thread it
                    // was created on, the activity's main thread, whichever thread this callback
                    // runs on.
                    handler.sendEmptyMessage(0);
                }
            });
            requestTask.execute();
        } catch (Exception ex) {
            // Message 0 is still sent, so the exception text goes through the same parse path and
            // ends up in the error dialog.
            responseXml = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and may touch views and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loading dialog opened by the button click is closed first, so it
                    // disappears even when parsing fails.
                    loadingDialog.dismiss();
                    try {
                        DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is;
                        is = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));

                        Document doc = parser.parse(is);
                        doc.getDocumentElement().normalize();

                        // Only the first <data> element is read. If there is none, the loading
                        // dialog closes but no message is shown.
                        NodeList nlRoot = doc.getElementsByTagName("data");

                        if (nlRoot.getLength() > 0) {
                            Element eRootData = (Element) nlRoot.item(0);
                            // A reply without a status or message tag throws here and is reported
                            // through the catch below.
                            String status = getTagValue("status", eRootData);
                            String message = getTagValue("message", eRootData);

                            if (status.equals("Success")) {
                                // The new password is read from newPwdField before the fields are
                                // cleared, so this order must stay. Later requests send this
                                // stored value as Password.
                                SharedPreferences.Editor prefsEditor = prefs.edit();
                                prefsEditor.putString("Password", newPwdField.getText().toString());
                                prefsEditor.commit();
                                oldPwdField.setText("");
                                newPwdField.setText("");
                                confirmPwdField.setText("");
                            }
                            // The server's message is shown for success and failure alike; only
                            // "Success", matched exactly with its case, changes stored data.
                            showMessageDialog(message);
                        }
                    } catch (Exception e) {
                        // Parse errors, including text that is not XML, show the exception message
                        // instead.
                        showMessageDialog(e.getMessage());
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Case 2 displays responseXml as an HTML page inside an alert dialog with a
                    // single OK button.
                    WebView wv = new WebView(ChangePwd.this);
                    wv.loadData(responseXml, "text/html", "utf-8");
                    AlertDialog alertDialog = new AlertDialog.Builder(ChangePwd.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(wv);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Shows msg in the app's custom my_dialog layout. The root content view is passed only so the
     * inflated layout gets proper layout parameters; attachToRoot is false, so the view is added
     * only to the dialog.
     */
    private void showMessageDialog(String msg) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView dialogText = ((TextView) dialogView.findViewById(R.id.tvDialogText));
        dialogText.setText(msg);
        Button okButton = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The OK button belongs to the inflated view, so dismissing alertDialog through this
        // captured reference is the only way this button closes the dialog.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Change Password");
        oldPwdField = (EditText) findViewById(R.id.etOldPwd);
        newPwdField = (EditText) findViewById(R.id.etNewPwd);
        confirmPwdField = (EditText) findViewById(R.id.etConPwd);
        changeButton = (Button) findViewById(R.id.bttnAdd);
        oldPwdToggle = (ImageView) findViewById(R.id.imgPassword);
        // The tag records which icon each toggle shows, because an ImageView does not report its
        // current resource. All three start in the hide state, matching the icon set before any
        // click.
        oldPwdToggle.setTag(R.drawable.ic_hide_password);
        newPwdToggle = (ImageView) findViewById(R.id.imgPassword2);
        newPwdToggle.setTag(R.drawable.ic_hide_password);
        confirmPwdToggle = (ImageView) findViewById(R.id.imgPassword3);
        confirmPwdToggle.setTag(R.drawable.ic_hide_password);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);


        oldPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is stored as an Integer, so both sides are turned into strings before
                // comparing; this avoids comparing Integer objects by identity.
                boolean passwordHidden = String.valueOf(oldPwdToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password));
                if (passwordHidden) {
                    oldPwdField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldPwdToggle.setImageResource(R.drawable.ic_show_password);
                    oldPwdToggle.setTag(R.drawable.ic_show_password);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    oldPwdField.setSelection(oldPwdField.length());
                } else {
                    // The other branch goes back to the hide state, restoring both the tag and the
                    // icon so the next click takes the first branch again.
                    oldPwdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldPwdToggle.setTag(R.drawable.ic_hide_password);
                    oldPwdToggle.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });

        newPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean passwordHidden = String.valueOf(newPwdToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password));
                if (passwordHidden) {
                    newPwdField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwdToggle.setImageResource(R.drawable.ic_show_password);
                    newPwdToggle.setTag(R.drawable.ic_show_password);
                    newPwdField.setSelection(newPwdField.length());
                } else {
                    newPwdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwdToggle.setTag(R.drawable.ic_hide_password);
                    newPwdToggle.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });

        confirmPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean passwordHidden = String.valueOf(confirmPwdToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password));
                if (passwordHidden) {
                    confirmPwdField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPwdToggle.setImageResource(R.drawable.ic_show_password);
                    confirmPwdToggle.setTag(R.drawable.ic_show_password);
                    confirmPwdField.setSelection(confirmPwdField.length());
                } else {
                    confirmPwdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPwdToggle.setTag(R.drawable.ic_hide_password);
                    confirmPwdToggle.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order: old, new, confirm. Only the first empty one gets an
                // error, and the click stops there.
                if (oldPwdField.getText().toString().equals("")) {
                    oldPwdField.setError("Please enter old password");
                    return;
                }

                if (newPwdField.getText().toString().equals("")) {
                    newPwdField.setError("Please enter new password");
                    return;
                }

                if (confirmPwdField.getText().toString().equals("")) {
                    confirmPwdField.setError("Please enter confirm password");
                    return;
                }

                // The exact-text match runs only once all three fields are filled; for example
                // "abc" and "abc " differ and are rejected.
                if (!newPwdField.getText().toString().equals(confirmPwdField.getText().toString())) {
                    showMessageDialog("New password and confirm password not same");
                    return;
                }
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // LoadingDialog is obtained through getInstance and closed in handler case 0 when
                // the reply or failure arrives.
                loadingDialog = LoadingDialog.getInstance();
                loadingDialog.show(ChangePwd.this, getString(R.string.app_name), false);
                // The URL is built off the main thread and the request is started from there; the
                // result comes back only through the handler.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        String changePwdUrl;
                        try {
                            // Sends the stored user name and password, a fixed circlecode of 12,
                            // and the old and new passwords. Each is URL-encoded, so a new
                            // password "a b&c" is sent as a+b%26c.
                            changePwdUrl = ApiConfig.baseUrl + "ChangePwd.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=12&OldPassword=" + URLEncoder.encode(oldPwdField.getText().toString(), "UTF-8") +
                                    "&NewPassword=" + URLEncoder.encode(newPwdField.getText().toString(), "UTF-8");
                            changePassword(changePwdUrl);
                        } catch (Exception e) {
                            // If building the URL fails, for example when no user name is stored
                            // and encode receives null, the exception is only printed and no
                            // message reaches the handler.
                            e.printStackTrace();
                        }
                    }
                });
                t.start();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar Up arrow enabled in onCreate closes this screen. The item is consumed
            // by the return true below; other items go to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
