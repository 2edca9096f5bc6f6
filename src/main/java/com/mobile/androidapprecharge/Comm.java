/*
 * Fetches the user's commission rates from the server and shows them in an expandable list grouped
 * by service. onCreate calls loadCommissionData, which sends the stored credentials through
 * RequestTask and shows a progress bar. The reply callback runs parseRechargeResponse, which
 * appends an entry to one of eight per-service lists for each <Recharge> element. The callback
 * then maps the eight group names onto those lists and gives them to CommissionAdapter. An expand
 * listener keeps at most one group open.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Comm extends AppCompatActivity {
    SharedPreferences prefs;
    ExpandableListView expandableListView;
    private static final String TAG = HomeFragment.class.getSimpleName();
    List<String> groupNames;
    /**
     * Maps each group name shown in the list to its list of entries. Keys must match groupNames
     * exactly, since the adapter receives both.
     */
    HashMap<String, List<String>> childItemsByGroup;
    CommissionAdapter adapter;
    /**
     * These per-service lists are created once with the activity and are only ever appended to, so
     * each parsed reply adds to what is already there.
     */
    List<String> prepaidItems = new ArrayList<String>();
    List<String> dthItems = new ArrayList<String>();
    List<String> postpaidItems = new ArrayList<String>();
    List<String> electricityItems = new ArrayList<String>();
    List<String> gasItems = new ArrayList<String>();
    List<String> insuranceItems = new ArrayList<String>();
    List<String> dataCardItems = new ArrayList<String>();
    List<String> landlineItems = new ArrayList<String>();
    private ProgressBar progressBar;

    /**
     * Returns the text of the first sTag child of eElement, or "" for an empty element. A missing
     * tag throws NullPointerException, which the parser's catch handles.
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
     * Turns the XML reply into entries shaped "operator&&amount". For example, a Recharge element
     * with Service DTH, Operator X and Amount 2.5 adds "X&&2.5" to dthItems.
     */
    private void parseRechargeResponse(String xmlStr) {
        try {
            System.out.println("OUTPUT:................." + xmlStr);
            try {
                DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                //parsing the string returned by URL
                InputSource is;
                is = new InputSource(new ByteArrayInputStream(xmlStr.getBytes()));

                Document doc = parser.parse(is);
                doc.getDocumentElement().normalize();

                // ****************** parsing Recharge tags ***************************//
                NodeList nlRoot = doc.getElementsByTagName("Recharge");
                // No Recharge elements, including a valid reply with an empty root, produces only
                // a toast; all lists stay as they were.
                if (nlRoot.getLength() > 0) {
                    for (int s = 0; s < nlRoot.getLength(); s++) {
                        Node nDataNode = nlRoot.item(s);
                        // Only element nodes are read; other node types are skipped.
                        if (nDataNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eRoot = (Element) nDataNode;
                            String service = getTagValue("Service", eRoot);
                            String operator = getTagValue("Operator", eRoot);
                            String rate = getTagValue("Amount", eRoot);
                            // Service names are matched exactly and with their case. An element
                            // whose service matches none of these branches is dropped without
                            // notice.
                            if (service.equals("Mobile")) {
                                prepaidItems.add(operator + "&&" + rate);
                            } else if (service.equals("Mobile")) {
                                prepaidItems.add(operator + "&&" + rate);
                            } else if (service.equals("DTH")) {
                                dthItems.add(operator + "&&" + rate);
                            } else if (service.equals("Data Card")) {
                                dataCardItems.add(operator + "&&" + rate);
                            } else if (service.equals("Postpaid")) {
                                postpaidItems.add(operator + "&&" + rate);
                            } else if (service.equals("Electricity")) {
                                electricityItems.add(operator + "&&" + rate);
                            } else if (service.equals("Gas")) {
                                // Gas entries are joined with spaces around the "&&", unlike every
                                // other service.
                                gasItems.add(operator + " && " + rate);
                            } else if (service.equals("Insurance")) {
                                insuranceItems.add(operator + "&&" + rate);
                            } else if (service.equals("Landline")) {
                                landlineItems.add(operator + "&&" + rate);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A parse failure or a missing tag stops the loop here. Entries already added
                // before the failure stay in their lists.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCommissionData() {
        try {
            // Sends the stored user name and password, URL-encoded. If either is missing, encode
            // receives null and throws, and the outer catch only prints it, so no request is made.
            String url = ApiConfig.baseUrl + "getcomm.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            // The progress bar is found before the request is created so that both showProgress
            // and the reply callback can use it.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            RequestTask reqTask = new RequestTask(this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    int status = 0;
                    parseRechargeResponse(response);
                    status = 1;
                    if (status == 1) {
                        // Group order sets the order in the list: Prepaid, DTH, Postpaid, Data
                        // Card, Electricity, Gas, Insurance, Landline. Each index from 0 to 7 is
                        // paired with its list below.
                        groupNames = new ArrayList<String>();
                        childItemsByGroup = new HashMap<String, List<String>>();
                        groupNames.add("Prepaid");
                        groupNames.add("DTH");
                        groupNames.add("Postpaid");
                        groupNames.add("Data Card");
                        groupNames.add("Electricity");
                        groupNames.add("Gas");
                        groupNames.add("Insurance");
                        groupNames.add("Landline");
                        childItemsByGroup.put(groupNames.get(0), prepaidItems);
                        childItemsByGroup.put(groupNames.get(1), dthItems);
                        childItemsByGroup.put(groupNames.get(2), postpaidItems);
                        childItemsByGroup.put(groupNames.get(3), dataCardItems);
                        childItemsByGroup.put(groupNames.get(4), electricityItems);
                        childItemsByGroup.put(groupNames.get(5), gasItems);
                        childItemsByGroup.put(groupNames.get(6), insuranceItems);
                        childItemsByGroup.put(groupNames.get(7), landlineItems);
                        // A new adapter is built on every reply. It shares the same list objects
                        // that parsing appends to.
                        adapter = new CommissionAdapter(Comm.this, groupNames, childItemsByGroup);
                        expandableListView.setAdapter(adapter);
                    } else {
                        Toast.makeText(Comm.this, response, Toast.LENGTH_SHORT).show();
                    }
                    // The bar is hidden once the reply has been handled.
                    progressBar.setVisibility(View.GONE);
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
        setContentView(R.layout.activity_comm);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setTitle("Commission");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        expandableListView = (ExpandableListView) findViewById(R.id.lvExp);
        loadCommissionData();
        // keep only one group expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the group expanded last. It starts at -1 so that the first expansion has
            // no real group to collapse.
            int currentGroup = -1;

            public void onGroupExpand(int groupPosition) {
                // Expanding a different group collapses the previous one. Expanding the same group
                // again only updates the stored position.
                if (groupPosition != this.currentGroup) {
                    expandableListView.collapseGroup(this.currentGroup);
                }
                this.currentGroup = groupPosition;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The Up arrow closes the screen and the item is consumed; other items go to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
