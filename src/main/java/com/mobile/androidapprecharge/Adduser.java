/*
 * Creates a user account under the signed-in user. onCreate fills the type spinner with a
 * placeholder plus the types whose rank is below the rank of the stored Usertype. A click checks
 * name, mobile, email and a real spinner choice in that order. addUser then sends these with the
 * stored credentials, shows the loader and, on the reply, shows the server's message and resets
 * the form when status is Success.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Adds a user of a type below the signed-in user's own; the backend sends the new user a password.
public class Adduser extends AppCompatActivity {
    /**
     * Parallel to ranks: userTypes[i] has rank ranks[i], so both arrays must keep the same length
     * and order, and each name must match the stored Usertype text exactly.
     */
    static final String[] userTypes = {"Super Admin", "Administrator", "Super Distributor", "Distributor", "Retailer", "User", "API User"};
    /**
     * Higher means more senior; Retailer, User and API User share rank 1, so none of those three
     * can add any of them.
     */
    static final int[] ranks = {5, 4, 3, 2, 1, 1, 1};
    SharedPreferences prefs;
    EditText nameField, mobileField, emailField;
    Spinner userTypeSpinner;
    Button addButton;
    LoadingDialog loader;

    /**
     * Text of the first tag element under element, or "" when it has no child; a missing tag
     * throws into onResponse's catch.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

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

    private void addUser() {
        try {
            // usertype sends the spinner's visible text, e.g. "Retailer", not its position.
            String url = ApiConfig.baseUrl + "adduser.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&Name=" + URLEncoder.encode(nameField.getText().toString(), "UTF-8")
                    + "&Mobile=" + URLEncoder.encode(mobileField.getText().toString(), "UTF-8")
                    + "&Email=" + URLEncoder.encode(emailField.getText().toString(), "UTF-8")
                    + "&usertype=" + URLEncoder.encode(userTypeSpinner.getSelectedItem().toString(), "UTF-8");
            // The loader appears only after the URL is built, so an encoding failure caught below
            // leaves no dialog open.
            loader = LoadingDialog.getInstance();
            loader.show(this, getString(R.string.title_pleasewait), false);
            new RequestTask(this, url, new ResponseListener() {
                public void onStart() {
                }

                public void onResponse(String response) {
                    loader.dismiss();
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        Element element = (Element) doc.getElementsByTagName("data").item(0);
                        showMessage(getTagValue("message", element));
                        // On Success the three fields empty and the spinner goes back to the
                        // placeholder at position 0, which the click check treats as no choice.
                        if (getTagValue("status", element).equals("Success")) {
                            nameField.setText("");
                            mobileField.setText("");
                            emailField.setText("");
                            userTypeSpinner.setSelection(0);
                        }
                    } catch (Exception e) {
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
        setContentView(R.layout.activity_adduser);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Add Users");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        nameField = (EditText) findViewById(R.id.etName);
        mobileField = (EditText) findViewById(R.id.etMobile);
        emailField = (EditText) findViewById(R.id.etEmail);
        userTypeSpinner = (Spinner) findViewById(R.id.spUsertype);
        addButton = (Button) findViewById(R.id.bttnAdd);

        // only the types ranked strictly below the user's own
        int rank = 0;
        // Example: a stored "Distributor" gives rank 2, so the list offers Retailer, User and API
        // User, while "Super Admin" (5) offers the other six. A Retailer (1), or a missing or
        // unknown type (rank 0, since equals(null) is false), sees only the placeholder.
        for (int i = 0; i < userTypes.length; i++) {
            if (userTypes[i].equals(prefs.getString("Usertype", null))) rank = ranks[i];
        }
        ArrayList<String> types = new ArrayList<>();
        // The placeholder sits at index 0, and the click handler refuses position 0, so a type
        // from the list must be picked.
        types.add(" - Select Usertype - ");
        for (int i = 0; i < userTypes.length; i++) {
            if (ranks[i] < rank) types.add(userTypes[i]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        // Open drop-down rows use the app's simple_dialog layout; the closed spinner uses the
        // platform's simple_spinner_item.
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        userTypeSpinner.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks stop at the first empty field, in order name, mobile, email, type; text
                // is not trimmed.
                if (nameField.getText().toString().equals("")) {
                    nameField.requestFocus();
                    showMessage("Please enter name");
                } else if (mobileField.getText().toString().equals("")) {
                    mobileField.requestFocus();
                    showMessage("Please enter mobile");
                } else if (emailField.getText().toString().equals("")) {
                    emailField.requestFocus();
                    showMessage("Please enter email");
                } else if (userTypeSpinner.getSelectedItemPosition() == 0) {
                    userTypeSpinner.requestFocus();
                    showMessage("Please select user type");
                } else {
                    addUser();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow, enabled in onCreate, closes the screen; other items go to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
