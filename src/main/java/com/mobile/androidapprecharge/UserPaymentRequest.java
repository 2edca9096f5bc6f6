/*
 * Shows the signed-in user's payment requests in a grid. onCreate reads the stored credentials and
 * calls loadPaymentRequests, which binds an adapter to a fresh empty list and starts a request.
 * parseResponse turns the reply into AccountItem entries appended to that list, and its return
 * code picks the outcome: 1 hands the list to the adapter, -1 closes the screen with a toast, and
 * 0 shows the raw reply. The progress bar shows while the request runs and hides when the reply
 * arrives.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UserPaymentRequest extends AppCompatActivity {
    SharedPreferences prefs;
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private PaymentRequestAdapter adapter;
    private GridView gridView;
    private ArrayList<AccountItem> paymentRequests;
    private ProgressBar progressBar;

    /**
     * Returns 1 after appending one AccountItem per Recharge element, -1 when the reply has none,
     * and 0 when parsing throws. Items go into paymentRequests, so loadPaymentRequests must create
     * that list first. If a later element lacks a tag, getTagValue throws and the result is 0,
     * while the items added before it stay in the list.
     */
    private int parseResponse(String xml) {
        try {
            System.out.println(xml);
            try {
                Document parse=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
                parse.getDocumentElement().normalize();
                NodeList elementsByTagName=parse.getElementsByTagName("Recharge");
                System.out.println("len: " + elementsByTagName.getLength());
                if(elementsByTagName.getLength()>0){
                    for(int i=0; i<elementsByTagName.getLength(); i++){
                        Node node=elementsByTagName.item(i);
                        if(node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element=(Element)node;

                            AccountItem accountItem=new AccountItem();
                            accountItem.setBankName(getTagValue("Bank", element));
                            accountItem.setId(getTagValue("Id", element));
                            accountItem.setUser(getTagValue("User", element));
                            accountItem.setAccountNo(getTagValue("Accountno", element));
                            accountItem.setDate(getTagValue("Date", element));
                            accountItem.setBalanceType(getTagValue("Balancetype", element));
                            accountItem.setAmount(getTagValue("Amount", element));
                            accountItem.setPaymentMode(getTagValue("PaymentMode", element));
                            accountItem.setTranNo(getTagValue("TranNo", element));
                            paymentRequests.add(accountItem);

                        }
                    }
                    return 1;
                }
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the first child text of the first matching descendant, or an empty string for an
     * empty tag. It throws NullPointerException when the tag is absent, which parseResponse turns
     * into result 0.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList childNodes=element.getElementsByTagName(tag).item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }

    public void loadPaymentRequests() {
        try {
            // Username and Password come from prefs, so onCreate must set prefs before this runs.
            // A missing value makes encode throw, and the catch only prints it.
            String url =  ApiConfig.baseUrl + "paymentreqlist2.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&" +
                    "Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            gridView = (GridView) findViewById(R.id.gridView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Each call makes a new list bound to a new adapter, so a reload starts from an empty
            // grid.
            paymentRequests = new ArrayList();
            adapter = new PaymentRequestAdapter(this, R.layout.grid_item_user_payment_request, paymentRequests, this);
            gridView.setAdapter(this.adapter);
            new RequestTask(this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    int result = 0;
                    result = UserPaymentRequest.this.parseResponse(response);
                    if (result == 1) {
                        adapter.setItems(paymentRequests);
                    } else {
                        if (result == -1) {
                            // Result -1 means the reply parsed but held no Recharge entries, so
                            // the screen closes with a notice.
                            UserPaymentRequest.this.finish();
                            Toast.makeText(UserPaymentRequest.this, "No payment request found", Toast.LENGTH_SHORT).show();
                        } else {
                            // Result 0 covers any parse failure, so the reply text itself is
                            // shown.
                            Toast.makeText(UserPaymentRequest.this, response, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Hidden for every result, including the one that finishes the activity.
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_payment_request);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("User Payment Request");
        // Must be set before loadPaymentRequests, which reads Username and Password from it.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadPaymentRequests();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the bar shows no extra menu items.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow enabled in onCreate just closes this screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
