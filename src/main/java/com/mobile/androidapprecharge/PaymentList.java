/*
 * Fetches the user's payment requests from paymentreqlist.aspx with the stored credentials and
 * shows them in a grid. loadRequests() resets the list and adapter, shows the progress bar and
 * starts RequestTask. The reply is parsed into EightValueRecord rows and handed to the adapter,
 * and the bar is hidden. A load runs when the view is created and again each time the tab becomes
 * visible.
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Paymentreq's second tab: the user's own payment requests and their status.
public class PaymentList extends Fragment {
    View rootView;
    SharedPreferences prefs;
    GridView gridView;
    ProgressBar progressBar;
    ArrayList<EightValueRecord> requests;
    TransactionAdapter2 adapter;

    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        // Gives "" for an empty element and throws NullPointerException when the row lacks the
        // tag.
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

    private void parseRequests(String xml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
            doc.getDocumentElement().normalize();
            // Each <Recharge> element becomes one record;
            // <Recharge><Amount>500</Amount>…</Recharge> gives a record whose amount is "500".
            NodeList rows = doc.getElementsByTagName("Recharge");
            for (int i = 0; i < rows.getLength(); i++) {
                Element element = (Element) rows.item(i);
                EightValueRecord record = new EightValueRecord();
                record.setBalanceType(getTagValue("Balancetype", element));
                record.setTranNo(getTagValue("TranNo", element));
                record.setAmount(getTagValue("Amount", element));
                record.setId(getTagValue("Id", element));
                record.setStatus(getTagValue("Status", element));
                record.setRemarks(getTagValue("Remarks", element));
                record.setPaymentMode(getTagValue("PaymentMode", element));
                record.setDate(getTagValue("Date", element));
                // Records are appended to the list created by loadRequests, which the adapter
                // already holds.
                requests.add(record);
            }
            // The test counts reply elements, not list entries, so the toast appears only when the
            // reply has no rows.
            if (rows.getLength() == 0)
                Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // A parse error or a row missing a tag stops parsing here; rows added before it stay
            // in the list.
            e.printStackTrace();
        }
    }

    private void loadRequests() {
        try {
            // If no Username or Password is stored, encode throws, the catch prints the trace, and
            // the previous list and adapter stay in place.
            String url = ApiConfig.baseUrl + "paymentreqlist.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            // A new list and adapter on every load stop rows from an earlier load from showing
            // twice.
            requests = new ArrayList<>();
            adapter = new TransactionAdapter2(getActivity(), R.layout.grid_item_payment, requests, getActivity());
            gridView.setAdapter(adapter);
            new RequestTask(getActivity(), url, new ResponseListener() {
                public void onStart() {
                }

                public void onResponse(String response) {
                    parseRequests(response);
                    adapter.setItems(requests);
                    progressBar.setVisibility(View.GONE);
                }
            }).execute();
            // The bar is made visible after execute() returns; onResponse hides it again.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reload whenever the tab is shown, so a request just added appears
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rootView is null until onCreateView has run, so a visibility call that arrives before
        // the view exists does not start a load.
        if (isVisibleToUser && rootView != null) loadRequests();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_user_payment_request, container, false);
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        loadRequests();
        return rootView;
    }
}
