/*
 * Sends a new bank name to the backend and reports the reply. A click checks the trimmed name,
 * then addBank builds the URL from the stored credentials and the field, shows the loader and runs
 * RequestTask. Its onResponse closes the loader, reads the first data element of the XML reply,
 * shows its message and empties the field only when status is Success.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Adds a bank name (addbank.aspx), offered afterwards in the bank lists and spinners.
public class AddBank extends AppCompatActivity {
    SharedPreferences prefs;
    EditText nameField;
    Button addButton;
    LoadingDialog loader;

    /**
     * Returns the text of the first tag element anywhere under element, or "" when that element
     * has no child. If the tag is absent, item(0) is null and the call throws, and onResponse's
     * catch shows that as a dialog.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * The content view is the parent only for layout params (attach false), so the dialog can own
     * the inflated view; OK just dismisses it.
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

    private void addBank() {
        try {
            // The URL is built before the loader appears, so an encoding failure is caught below
            // with no dialog left open; a stored Username that is missing passes null to
            // URLEncoder, which throws. Values are UTF-8 form-encoded, e.g. "State Bank" becomes
            // State+Bank.
            String url = ApiConfig.baseUrl + "addbank.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&BankName=" + URLEncoder.encode(nameField.getText().toString(), "UTF-8");
            loader = LoadingDialog.getInstance();
            loader.show(this, getString(R.string.title_pleasewait), false);
            new RequestTask(this, url, new ResponseListener() {
                public void onStart() {
                }

                public void onResponse(String response) {
                    loader.dismiss();
                    try {
                        // getBytes() uses the platform default charset; normalize merges adjacent
                        // text nodes so getTagValue's single first child holds the whole text.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        Element element = (Element) doc.getElementsByTagName("data").item(0);
                        showMessage(getTagValue("message", element));
                        // Only the exact, case-sensitive status Success clears the field;
                        // otherwise the name stays for another try.
                        if (getTagValue("status", element).equals("Success"))
                            nameField.setText("");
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
        setContentView(R.layout.activity_add_bank);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Add bank");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        nameField = (EditText) findViewById(R.id.etName);
        addButton = (Button) findViewById(R.id.bttnAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed, so a name made only of spaces is refused before any request.
                if (nameField.getText().toString().trim().equals("")) {
                    nameField.requestFocus();
                    showMessage("Please enter bank name");
                } else {
                    addBank();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home and closes the screen;
        // other items go to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
