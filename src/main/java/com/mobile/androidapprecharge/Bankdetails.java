/*
 * Shows the user's bank accounts in a grid. onCreate calls loadAccounts, which builds the URL from
 * the stored credentials, puts an empty list into a new DetailsAdapter, starts RequestTask and
 * shows the progress bar. onResponse parses each Recharge element into a FiveValueRecord, passes
 * the list to the adapter with setItems and hides the bar.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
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

// The bank accounts the user pays into (getbanks.aspx).
public class Bankdetails extends AppCompatActivity {
    SharedPreferences prefs;
    GridView gridView;
    ProgressBar progressBar;
    /**
     * Rebuilt by loadAccounts; parseAccounts appends one FiveValueRecord per Recharge element.
     */
    ArrayList<FiveValueRecord> accounts;
    DetailsAdapter adapter;

    /**
     * Text of the first tag element under element, or "" when it has no child; a missing tag
     * throws and ends parsing.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * Copies Bank, AccountNo, AccountName, Branch and IFSC; Id is not read. A parse error is only
     * printed, keeps the rows added so far and skips the toast.
     */
    private void parseAccounts(String xml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList rows = doc.getElementsByTagName("Recharge");
            for (int i = 0; i < rows.getLength(); i++) {
                Element element = (Element) rows.item(i);
                FiveValueRecord record = new FiveValueRecord();
                record.setBank(getTagValue("Bank", element));
                record.setAccountNo(getTagValue("AccountNo", element));
                record.setAccountName(getTagValue("AccountName", element));
                record.setBranch(getTagValue("Branch", element));
                record.setIfsc(getTagValue("IFSC", element));
                accounts.add(record);
            }
            // No Recharge rows: a toast appears and the grid stays empty.
            if (rows.getLength() == 0)
                Toast.makeText(this, "No record(s) found", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAccounts() {
        try {
            // Only the stored credentials go in the URL; a missing one makes URLEncoder throw,
            // caught below before the grid changes.
            String url = ApiConfig.baseUrl + "getbanks.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            // The adapter starts over the empty list, so the grid is blank until the reply
            // arrives.
            accounts = new ArrayList<>();
            adapter = new DetailsAdapter(this, R.layout.grid_item_bank_details, accounts);
            gridView.setAdapter(adapter);
            new RequestTask(this, url, new ResponseListener() {
                public void onStart() {
                }

                public void onResponse(String response) {
                    parseAccounts(response);
                    adapter.setItems(accounts);
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();
            // Shown after the request has been started; onResponse hides it.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_payment_request);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Bank Details");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        gridView = (GridView) findViewById(R.id.gridView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Runs only from onCreate; nothing here reloads the list later.
        loadAccounts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow from onCreate closes the screen; other items go to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
