/*
 * Lists the user's money transfers for the range in the From and To fields. onCreate fills both
 * fields with today's date through setupDate and loads once. After that, the search button reloads
 * with whatever dates are shown. loadTransactions builds a new list and TransactionAdapter and
 * sends the request. On the response, parseTransactions appends one TransactionRecord per
 * "Recharge" element to that list, and the adapter is then told to refresh.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The user's money transfers over a date range (getdmr.aspx, every sender).
public class Dmrhistory extends AppCompatActivity {
    private GridView transactionGrid;
    private ProgressBar progressBar;
    EditText fromDateField, toDateField;
    ImageButton fromDateButton, toDateButton;
    Button searchButton;
    SharedPreferences prefs;
    private TransactionAdapter adapter;
    /**
     * Replaced by loadTransactions on each search and filled in place by parseTransactions, so it
     * must be the same list the current adapter was built with.
     */
    private ArrayList<TransactionRecord> records;

    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * Reports the outcome as the text "found" or "notfound". "notfound" covers both a result with
     * no Recharge element and any parse error.
     */
    private String parseTransactions(String output) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nodes = doc.getElementsByTagName("Recharge");
            if (nodes.getLength() == 0) {
                return "notfound";
            }
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    TransactionRecord record = new TransactionRecord();
                    record.setType(getTagValue("TransactionType", e));
                    record.setAccountName(getTagValue("AccountName", e));
                    record.setAccountNo(getTagValue("AccountNo", e));
                    record.setBankName(getTagValue("Bank", e));
                    record.setAmount(getTagValue("Amount", e));
                    record.setSurcharge(getTagValue("Surcharge", e));
                    record.setNetAmount(getTagValue("NetAmount", e));
                    record.setBalance(getTagValue("Balance", e));
                    record.setStatus(getTagValue("Status", e));
                    record.setTransactionId(getTagValue("TransactionId", e));
                    record.setOperatorId(getTagValue("OperatorId", e));
                    record.setRemarks(getTagValue("Remarks", e));
                    record.setDate(getTagValue("Date", e));
                    records.add(record);
                }
            }
            return "found";
        } catch (Exception e) {
            e.printStackTrace();
            return "notfound";
        }
    }

    private void loadTransactions() {
        try {
            // The dates go out as they stand in the fields, dd-MM-yyyy from setupDate or whatever
            // the user typed, without URL encoding.
            String url = ApiConfig.baseUrl + "getdmr.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&from=" + fromDateField.getText().toString() + "&to=" + toDateField.getText().toString() + "&mobile=null";
            // The grid is cleared as soon as a search starts, before any response arrives.
            records = new ArrayList<>();
            adapter = new TransactionAdapter(this, R.layout.grid_item_dmrhistory, records);
            transactionGrid.setAdapter(adapter);
            RequestTask request = new RequestTask(this, url, new ResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(String response) {
                    if (parseTransactions(response).equals("found")) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(Dmrhistory.this, "No data found", Toast.LENGTH_SHORT).show();
                    }
                    // Hidden on both paths, so an empty or failed search does not leave the bar
                    // spinning.
                    progressBar.setVisibility(View.GONE);
                }
            });
            request.execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the date as dd-MM-yyyy in the field, and lets the picker change it.
    private void setupDate(final EditText field, ImageButton button) {
        // Each field gets its own Calendar, kept by its listener, so reopening the picker starts
        // from the date last chosen.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                // Calendar months count from zero, hence month + 1. For example, day 5 with month
                // index 2 writes "05-03-" followed by the year. Locale.ROOT keeps the digits ASCII
                // whatever the device language.
                field.setText(String.format(Locale.ROOT, "%02d-%02d-%d", day, month + 1, year));
            }
        };
        // Called directly once to put today's date into the field at start. The view argument is
        // not used, so null is passed.
        listener.onDateSet(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, listener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        };
        // Tapping the field or its icon opens the same picker.
        field.setOnClickListener(pick);
        button.setOnClickListener(pick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrhistory);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("DMR History");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        fromDateField = (EditText) findViewById(R.id.etFrom);
        toDateField = (EditText) findViewById(R.id.etTo);
        fromDateButton = (ImageButton) findViewById(R.id.imgFrom);
        toDateButton = (ImageButton) findViewById(R.id.imgTo);
        searchButton = (Button) findViewById(R.id.bttnSearch);
        transactionGrid = (GridView) findViewById(R.id.gridView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Both fields must be filled before the first loadTransactions, because the request URL
        // reads them.
        setupDate(fromDateField, fromDateButton);
        setupDate(toDateField, toDateButton);
        loadTransactions();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTransactions();
            }
        });
    }

    /**
     * Returns true without adding any items, so no menu entries are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
