/*
 * Lets the logged-in user move balance to or from another user. onCreate wires the form and calls
 * loadUsers, which asks getusers.aspx for the users and fills the spinner. The submit button
 * checks the form before submit sends creditbalance.aspx. Both requests carry the stored Username
 * and Password from "MyPrefs", and both responses are read as XML with the DOM parser. userNames
 * and userIds are built in step by loadUsers and read by position in submit, so a spinner position
 * picks the id at the same index.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Credits or debits the Main or DMR balance of a downline user; extra "creditid" preselects that user.
public class CreditBalance extends AppCompatActivity {
    SharedPreferences prefs;
    Spinner usersSpinner;
    EditText amountField, remarksField;
    RadioButton debitRadio, dmrRadio;
    Button submitButton;
    ProgressBar progressBar;
    /**
     * These are parallel lists: index 0 is the " - Select User - " placeholder with id "0", and
     * index n+1 holds the nth user returned.
     */
    ArrayList<String> userNames, userIds;
    LoadingDialog loader;

    /**
     * Returns the text of the first matching tag under element, or an empty string for an empty
     * tag. An absent tag throws, and every caller catches it.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * Parses the whole response into a normalized DOM; a malformed response reaches the caller as
     * an exception.
     */
    private static Document parse(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
        doc.getDocumentElement().normalize();
        return doc;
    }

    /**
     * Shows message in the my_dialog layout with a single OK button that only dismisses the
     * dialog. The listener can be attached after show because a click can only come later.
     */
    private void showMessage(String message) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(message);
        Button okButton = (Button) dialogView.findViewById(R.id.buttonOk);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogView).create();
        alertDialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void loadUsers() {
        try {
            // A missing Username or Password makes URLEncoder.encode throw, and the outer catch
            // logs it. In that case no request is made and the spinner stays empty.
            String url = ApiConfig.baseUrl + "getusers.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            new RequestTask(this, url, new ResponseListener() {
                public void onStart() {
                }

                public void onResponse(String response) {
                    // The lists are rebuilt on every response, so the placeholder stays at index 0
                    // and ids stay aligned with names.
                    userNames = new ArrayList<>();
                    userIds = new ArrayList<>();
                    userNames.add(" - Select User - ");
                    userIds.add("0");
                    try {
                        // Each Recharge row adds one name from User and one id from Id. If parsing
                        // fails, the lists hold only the placeholder, which is still put into the
                        // spinner below.
                        NodeList rows = parse(response).getElementsByTagName("Recharge");
                        for (int i = 0; i < rows.getLength(); i++) {
                            userNames.add(getTagValue("User", (Element) rows.item(i)));
                            userIds.add(getTagValue("Id", (Element) rows.item(i)));
                        }
                        if (rows.getLength() == 0)
                            Toast.makeText(CreditBalance.this, "No record(s) found", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(CreditBalance.this, android.R.layout.simple_spinner_item, userNames);
                    adapter.setDropDownViewResource(R.layout.simple_dialog);
                    usersSpinner.setAdapter(adapter);
                    // Preselects the user given by the "creditid" extra. With ids ["0","12","17"]
                    // and extra "17", indexOf gives 2. An absent or unknown id gives -1, and the
                    // placeholder stays selected.
                    int position = userIds.indexOf(getIntent().getStringExtra("creditid"));
                    usersSpinner.setSelection(position > 0 ? position : 0);
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * creditid is the id at the spinner's position. type is Debit or Credit and balancetype is DMR
     * or Main, each taken from a radio button. amount and remarks are URL-encoded.
     */
    private void submit() {
        try {
            String url = ApiConfig.baseUrl + "creditbalance.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&creditid=" + userIds.get(usersSpinner.getSelectedItemPosition())
                    + "&amount=" + URLEncoder.encode(amountField.getText().toString(), "UTF-8")
                    + "&type=" + (debitRadio.isChecked() ? "Debit" : "Credit")
                    + "&balancetype=" + (dmrRadio.isChecked() ? "DMR" : "Main")
                    + "&remarks=" + URLEncoder.encode(remarksField.getText().toString(), "UTF-8");
            // The wait dialog is dismissed first thing in onResponse, so it never covers the
            // result dialog.
            loader = LoadingDialog.getInstance();
            loader.show(this, getString(R.string.title_pleasewait), false);
            new RequestTask(this, url, new ResponseListener() {
                public void onStart() {
                }

                public void onResponse(String response) {
                    loader.dismiss();
                    try {
                        Element element = (Element) parse(response).getElementsByTagName("data").item(0);
                        showMessage(getTagValue("message", element));
                        // Only a "Success" status clears amount and remarks; on any other status
                        // the entries stay for another try. The server's message is shown either
                        // way.
                        if (getTagValue("status", element).equals("Success")) {
                            amountField.setText("");
                            remarksField.setText("");
                        }
                    } catch (Exception e) {
                        // A response that cannot be parsed, or that has no data element, shows the
                        // exception's message instead.
                        showMessage(e.getMessage());
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_balance);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Credit & Debit");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        usersSpinner = (Spinner) findViewById(R.id.spUsers);
        amountField = (EditText) findViewById(R.id.etAmount);
        remarksField = (EditText) findViewById(R.id.etRemarks);
        debitRadio = (RadioButton) findViewById(R.id.rbDebit);
        dmrRadio = (RadioButton) findViewById(R.id.rbDMR);
        submitButton = (Button) findViewById(R.id.bttnSubmit);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadUsers();
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Position 0 is the placeholder and -1 means nothing is selected. Nothing is
                // selected before loadUsers has filled the spinner, so submit never reads userIds
                // before the lists exist.
                if (usersSpinner.getSelectedItemPosition() <= 0) {
                    showMessage("Please select user");
                } else if (amountField.getText().toString().equals("")) {
                    amountField.requestFocus();
                    showMessage("Please enter amount");
                } else {
                    submit();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
