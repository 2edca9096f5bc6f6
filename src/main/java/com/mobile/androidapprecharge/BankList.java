/*
 * Lists bank names in a grid with a search box. loadBankList puts a new empty list into a new
 * BankListAdapter, starts RequestTask and shows the progress bar. onResponse turns each Recharge
 * element into an AccountItem carrying only Id and Bank, passes the list to the adapter with
 * setBanks and hides the bar.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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

// The bank names (banklist.aspx); BankListAdapter edits and deletes them and reloads through loadBankList("null").
public class BankList extends AppCompatActivity {
    SharedPreferences prefs;
    GridView gridView;
    ProgressBar progressBar;
    EditText searchField;
    ImageButton searchButton;
    /**
     * AccountItem holds the bank names too; only id and bankName are set, and the rest stay null.
     * Replaced on every load.
     */
    ArrayList<AccountItem> banks;
    BankListAdapter adapter;

    /**
     * Text of the first tag element under element, or "" when it has no child; a missing tag
     * throws and stops parseBanks.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * Appends to the current banks list; a parse error only prints its stack trace, keeps rows
     * already added and skips the toast.
     */
    private void parseBanks(String xml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList rows = doc.getElementsByTagName("Recharge");
            for (int i = 0; i < rows.getLength(); i++) {
                Element element = (Element) rows.item(i);
                AccountItem item = new AccountItem();
                item.setId(getTagValue("Id", element));
                item.setBankName(getTagValue("Bank", element));
                banks.add(item);
            }
            // An empty result, such as a search with no match, shows a toast and leaves the grid
            // blank.
            if (rows.getLength() == 0)
                Toast.makeText(this, "No record(s) found", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadBankList(String search) {
        try {
            String url = ApiConfig.baseUrl + "banklist.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&searchtext=" + URLEncoder.encode(search, "UTF-8");
            // A fresh list and adapter blank the grid immediately; the reply fills this list, then
            // setBanks hands it over.
            banks = new ArrayList<>();
            adapter = new BankListAdapter(this, R.layout.grid_item_bank, banks, this);
            gridView.setAdapter(adapter);
            new RequestTask(this, url, new ResponseListener() {
                public void onStart() {
                }

                public void onResponse(String response) {
                    parseBanks(response);
                    adapter.setBanks(banks);
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();
            // Made visible once the request has been started; onResponse hides it.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Bank list");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        gridView = (GridView) findViewById(R.id.gridView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchField = (EditText) findViewById(R.id.etNo);
        searchButton = (ImageButton) findViewById(R.id.bttnSearch);
        // The first load sends the literal text "null" as searchtext rather than an empty string.
        loadBankList("null");
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field text goes as typed and is URL-encoded in loadBankList.
                loadBankList(searchField.getText().toString());
            }
        });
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
