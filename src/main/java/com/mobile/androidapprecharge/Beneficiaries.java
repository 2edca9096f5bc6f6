/*
 * Builds a grid of beneficiaries from an XML document that another screen has already stored under
 * the "data" key of the "MyPrefs" preferences. No network call happens here. onCreateView only
 * inflates the layout and looks up the grid and the preferences. Each onResume reads the stored
 * text and turns each "Recharge" element into a FiveValueSummary through parseBeneficiaries, then
 * hands the list to a new BeneficiaryAdapter.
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

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Dmr's first tab: the sender's beneficiaries, read from the sender document kept in prefs "data".
public class Beneficiaries extends Fragment {
    View rootView;
    GridView beneficiaryGrid;
    SharedPreferences prefs;

    /**
     * Returns the text of the first child of the first matching tag under element, or an empty
     * string when that tag is empty, as in <IFSC/>. A tag that is absent makes item(0) null, so
     * the call throws.
     */
    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * Any parse error is caught and logged, and the rows collected before it are returned. The
     * caller therefore always gets a list, which is empty when nothing could be read.
     */
    private ArrayList<FiveValueSummary> parseBeneficiaries(String xml) {
        ArrayList<FiveValueSummary> list = new ArrayList<>();
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nodes = doc.getElementsByTagName("Recharge");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // Nodes returned by getElementsByTagName are elements already; this check only
                // guards the cast.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    FiveValueSummary summary = new FiveValueSummary();
                    summary.setName(getTagValue("Name", e));
                    summary.setId(getTagValue("Id", e));
                    summary.setAccountNo(getTagValue("AccountNo", e));
                    summary.setBank(getTagValue("Bank", e));
                    summary.setIfsc(getTagValue("IFSC", e));
                    list.add(summary);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dmr_list, container, false);
        // The preferences are fetched once here and read again on every resume.
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        beneficiaryGrid = (GridView) rootView.findViewById(R.id.gridView);
        return rootView;
    }

    // The list is shown anew whenever the tab comes back, e.g. after an added or deleted beneficiary.
    @Override
    public void onResume() {
        super.onResume();
        // Parsing runs each time the fragment resumes, and the old adapter is replaced rather than
        // updated, so the grid always matches the text stored at that moment.
        ArrayList<FiveValueSummary> list = parseBeneficiaries(prefs.getString("data", ""));
        beneficiaryGrid.setAdapter(new BeneficiaryAdapter(getActivity(), R.layout.grid_item_beneficiary, list, getActivity()));
    }
}
