/*
 * Shows the app's contact details, fetched from the server's settings endpoint. onCreate finds the
 * text views and calls loadSettings, which sends the stored credentials through RequestTask and
 * shows a progress bar. The reply callback runs parseSettingsResponse, which reads the first
 * <data> element into the string fields. The callback then fills the views on "Success" or shows
 * the raw reply as a toast otherwise.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class ContactUs extends AppCompatActivity {

    TextView ccText, hoursText, emailText, addressText, welcomeText;
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private ProgressBar progressBar;
    /**
     * Filled only by a successful parse and read by the reply callback, so they stay "" until
     * then.
     */
    String ccValue = "", hoursValue = "", emailValue = "", addressValue = "";
    SharedPreferences prefs;
    /**
     * Starts as "", so when the reply cannot be parsed the callback takes the non-success branch
     * and toasts the raw reply.
     */
    String statusValue = "";

    /**
     * Returns the first sTag child's text or "" for an empty element. A missing tag throws
     * NullPointerException, which the parser's catch handles.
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
     * Parses the reply into statusValue and the four contact fields. Any failure is only printed,
     * leaving those fields as they were.
     */
    private void parseSettingsResponse(String xmlString) {
        try {
            System.out.println(xmlString);
            try {
                DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                //parsing the string returned by URL
                InputSource is;
                is = new InputSource(new ByteArrayInputStream(xmlString.getBytes()));

                Document doc = parser.parse(is);
                doc.getDocumentElement().normalize();

                // ****************** parsing data tag ***************************//
                NodeList nlRoot = doc.getElementsByTagName("data");
                // Only the first <data> element counts. With none, statusValue keeps its previous
                // value.
                if (nlRoot.getLength() > 0) {
                    Element eDataRoot = (Element) nlRoot.item(0);
                    statusValue = getTagValue("status", eDataRoot);
                    String message = getTagValue("message", eDataRoot);
                    // Contact values are read only when the status text is exactly "Success".
                    if (statusValue.equals("Success")) {
                        ccValue = getTagValue("CC", eDataRoot);
                        hoursValue = getTagValue("Hrs", eDataRoot);
                        emailValue = getTagValue("Emails", eDataRoot);
                        addressValue = getTagValue("Address", eDataRoot);
                    } else {
                        // A non-success status shows the server's message in a dialog. The reply
                        // callback then also toasts the full reply.
                        showMessageDialog(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void loadSettings() {
        try {
            // Sends the stored user name and password, URL-encoded. A missing value makes encode
            // throw, and the exception is only printed, so no request is sent.
            String url = ApiConfig.baseUrl + "getappsettings.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            RequestTask reqTask = new RequestTask(this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    int status = 0;
                    // Parsing must run before the checks below, because it sets statusValue and
                    // the contact values they read.
                    parseSettingsResponse(response);
                    status = 1;
                    if (status == 1) {
                        if (statusValue.equals("Success")) {
                            ccText.setText(ccValue);
                            emailText.setText(emailValue);
                            addressText.setText(addressValue);
                            hoursText.setText(hoursValue);
                            // The welcome sentence reuses the app name and the email address that
                            // were just parsed.
                            welcomeText.setText("Welcome to " + getString(R.string.app_name
                            )
                                    + " moreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help, simple email us on " + emailValue);
                        } else {
                            // Here the whole raw reply is shown, not just the parsed message.
                            Toast.makeText(ContactUs.this, response, Toast.LENGTH_SHORT).show();
                        }
                        // The bar is hidden on both the success and the failure branch.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            reqTask.execute();
            // The bar is shown right after the request starts and stays visible until the reply
            // callback hides it.
            showProgress();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ccText = (TextView) findViewById(R.id.tvCC);
        hoursText = (TextView) findViewById(R.id.tvHrs);
        emailText = (TextView) findViewById(R.id.tvEmail);
        addressText = (TextView) findViewById(R.id.tvAddress);
        welcomeText = (TextView) findViewById(R.id.tvWelcome);
        setTitle("Contact Us");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // The details are loaded once per creation of the activity.
        loadSettings();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The Up arrow closes the screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
