/*
 * Loads and shows the transfers of the current sender, whose mobile number is kept under
 * "sendermobile" in "MyPrefs". onCreateView only inflates the layout and looks up the views. Each
 * onResume calls loadTransactions, which makes a new list and TransactionAdapter3 and sends the
 * request. parseTransactions then appends one TransactionItem per "Recharge" element before the
 * adapter refreshes.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Dmr's second tab: the sender's transfers (getdmr.aspx with the sender's mobile).
public class Dmrlist extends Fragment {
    View rootView;
    GridView transactionGrid;
    ProgressBar progressBar;
    SharedPreferences prefs;
    private TransactionAdapter3 adapter;
    private ArrayList<TransactionItem> items;

    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * Fills the items field in place and returns "found", or "notfound" when there is no Recharge
     * element or parsing throws. Compared with Dmrhistory it also reads IFSC, and it skips
     * surcharge, net amount, operator id and remarks.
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
                    TransactionItem item = new TransactionItem();
                    item.setAccountName(getTagValue("AccountName", e));
                    item.setAccountNo(getTagValue("AccountNo", e));
                    item.setBank(getTagValue("Bank", e));
                    item.setIfsc(getTagValue("IFSC", e));
                    item.setTransactionType(getTagValue("TransactionType", e));
                    item.setAmount(getTagValue("Amount", e));
                    item.setBalance(getTagValue("Balance", e));
                    item.setStatus(getTagValue("Status", e));
                    item.setTransactionId(getTagValue("TransactionId", e));
                    item.setDate(getTagValue("Date", e));
                    items.add(item);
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
            // from and to are sent as the literal text null. The mobile number is appended without
            // encoding; if "sendermobile" is absent, string concatenation appends the word null
            // instead.
            String url = ApiConfig.baseUrl + "getdmr.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&from=null&to=null&mobile=" + prefs.getString("sendermobile", null);
            // A new list and adapter are made on every call, so returning to the tab clears the
            // old rows before the new ones arrive.
            items = new ArrayList<>();
            adapter = new TransactionAdapter3(getActivity(), R.layout.grid_item_dmr, items, getActivity());
            transactionGrid.setAdapter(adapter);
            RequestTask request = new RequestTask(getActivity(), url, new ResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(String response) {
                    if (parseTransactions(response).equals("found")) {
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
                    }
                    // Hidden whether or not any rows were found.
                    progressBar.setVisibility(View.GONE);
                }
            });
            request.execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dmr_list, container, false);
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        transactionGrid = (GridView) rootView.findViewById(R.id.gridView);
        // The progress bar is looked up here because loadTransactions shows and hides it. onResume
        // always runs after onCreateView, so both views exist by then.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    // Loaded anew whenever the tab comes back, so a transfer just made is listed.
    @Override
    public void onResume() {
        super.onResume();
        loadTransactions();
    }
}
