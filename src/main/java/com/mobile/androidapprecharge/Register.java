/*
 * Registers a new user from mobile, email and name fields. The button checks that all three are
 * filled, shows a LoadingDialog and starts a thread that builds the register.aspx URL and calls
 * sendRegistration. The RequestTask reply is stored in responseText and message 0 is posted to the
 * handler. The handler dismisses the loader and parses the XML data element, then either toasts
 * the success message and clears the fields or shows the message in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Register extends AppCompatActivity {
    Button registerButton;
    EditText mobileField;
    EditText emailField;
    EditText nameField;
    LoadingDialog loader;
    /**
     * Carries the reply or error text from the request callback to the handler, which reads it
     * when message 0 arrives.
     */
    String responseText = "";
    ProgressDialog progressDialog;
    ViewFlipper firstFlipper;
    ViewFlipper secondFlipper;
    LinearLayout firstLayout;
    LinearLayout secondLayout;

    /**
     * The handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper. handleMessage therefore runs there and can touch views even when the
     * message comes from the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    loader.dismiss();
                    try {
                        // parse the XML response
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseText.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nodes = doc.getElementsByTagName("data");
                        if (nodes.getLength() > 0) {
                            Element e = (Element) nodes.item(0);
                            String status, message;

                            status = getTagValue("status", e);
                            message = getTagValue("message", e);
                            // Only the exact status "Success" clears the form; any other status
                            // shows the server's message in the custom dialog.
                            if (status.equals("Success")) {
                                Toast.makeText(Register.this, message, Toast.LENGTH_LONG).show();
                                emailField.setText("");
                                mobileField.setText("");
                                nameField.setText("");
                            } else {

                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // A reply that is not valid XML, or whose data element lacks a status or
                        // message child, ends here, and the exception's message is shown.
                        showMessageDialog(e.getMessage());
                    }

                    break;
                case 1:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // This case renders responseText as HTML inside an alert dialog.
                    WebView wv = new WebView(Register.this);
                    wv.loadData(responseText, "text/html", "utf-8");

                    AlertDialog alertDialog = new AlertDialog.Builder(Register.this).create();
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
     * Sends the registration URL through RequestTask. Both a reply and an exception while starting
     * the request end in handler message 0, with responseText holding the reply or the exception
     * message.
     */
    private void sendRegistration(String urlString) {
        try {
            RequestTask request = new RequestTask(this, urlString, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {

                    responseText = response;
                    handler.sendEmptyMessage(0);
                }


            });


            request.execute();

        } catch (Exception e) {
            responseText = e.getMessage();
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Returns the first child's text of the first element named tag, or "" when that element is
     * empty; it throws when the element is absent, which the handler's catch block turns into a
     * dialog.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }


    /**
     * Inflates my_dialog with the message and shows it in an AlertDialog whose OK button dismisses
     * it. parentView only supplies layout parameters, because attachToRoot is false.
     */
    private void showMessageDialog(String message) {

        final ViewGroup parentView = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(Register.this).inflate(R.layout.my_dialog, parentView, false);
        TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);

        textView.setText(message);
        Button okButton = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // enable the Actionbar app icon to behave as action to go back
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Registration");
        registerButton = (Button) findViewById(R.id.bttnRegister);
        mobileField = (EditText) findViewById(R.id.etMobile);
        emailField = (EditText) findViewById(R.id.etEmail);
        nameField = (EditText) findViewById(R.id.etName);

        secondFlipper = (ViewFlipper) findViewById(R.id.view_flipper1);
        secondLayout = (LinearLayout) findViewById(R.id.ll_view21);
        firstFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        firstLayout = (LinearLayout) findViewById(R.id.ll_view2);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order mobile, email, name, and each tap marks only the
                // first empty one.
                if (mobileField.getText().toString().equals("")) {

                    mobileField.setError("Please enter mobile");
                } else if (emailField.getText().toString().equals("")) {
                    emailField.setError("Please enter email id");
                } else if (nameField.getText().toString().equals("")) {
                    nameField.setError("Please enter name");
                } else {
                    loader = LoadingDialog.create();
                    loader.show(Register.this, getString(R.string.app_name), false);
                    // The URL is built on the worker thread from the current field texts;
                    // URLEncoder.encode with UTF-8 turns spaces into + and reserved characters
                    // into %XX escapes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendRegistration(ApiConfig.baseUrl + "register.aspx?Mobile=" + URLEncoder.encode(mobileField.getText().toString(), "UTF-8") + "&android=1&Email=" + URLEncoder.encode(emailField.getText().toString(), "UTF-8") + "&Name=" + URLEncoder.encode(nameField.getText().toString(), "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        });


        // Each flipper gets its in and out animations before showNext, so the switch to its next
        // child is animated when the screen opens.
        firstFlipper.setInAnimation(this, R.anim.move);
        firstFlipper.setOutAnimation(this, R.anim.move1);
        firstFlipper.showNext();
        secondFlipper.setInAnimation(this, R.anim.in_from_right);
        secondFlipper.setOutAnimation(this, R.anim.out_to_left);
        secondFlipper.showNext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the action bar shows only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow arrives as android.R.id.home and closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
