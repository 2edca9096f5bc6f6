/*
 * Lists the operators for one recharge type in a grid and opens the matching recharge screen for
 * the chosen operator. onCreate appends the rechargetype extra of the launching Intent to the
 * getoperator endpoint URL and binds an empty list to a GridItemAdapter. It then starts a
 * RequestTask whose callback fills that list through parseOperators and passes it to the adapter.
 * A tap maps the same rechargetype to one of nine recharge screens and forwards the operator's
 * name, logo URL and code.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class SelectOperator extends AppCompatActivity {
    /**
     * Base operator endpoint. onCreate appends the rechargetype query once, so the field holds the
     * full URL only after that step.
     */
    private String operatorUrl =ApiConfig.baseUrl + "getoperator.aspx";
    private ArrayList<GridItem> operators;
    private static final String TAG = "SelectOperator";
    private GridView gridView;
    private GridItemAdapter operatorAdapter;
    private ProgressBar progressBar;
    Intent rechargeIntent;
    /**
     * Returns the first child's text of the first tag element in element, or "" when it has none.
     * A missing tag throws, which ends parsing in the caller's catch.
     */
    private static String getElementText(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }
    /**
     * Appends one GridItem per Recharge element to operators, with Name as title, Logo as image
     * and OperatorCode as opcode. An empty result shows "No record(s) found". A parse error or
     * missing tag stops parsing with only a printed trace.
     */
    private void parseOperators(String str) {
        try {
            System.out.println(str);
            try {

                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(str.getBytes())));
                // normalize merges adjacent text nodes so each field's text is one child node, as
                // getElementText expects.
                doc.getDocumentElement().normalize();
                NodeList n = doc.getElementsByTagName("Recharge");

                if (n.getLength() > 0) {
                    for (int i=0;i<n.getLength();i++)
                    {
                        Node node = n.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element elem = (Element) node;
                            GridItem operator=new GridItem();
                            String url=getElementText("Logo",elem);
                            String name=getElementText("Name",elem);
                            String code=getElementText("OperatorCode",elem);
                            operator.setTitle(name);
                            operator.setImage(url);
                            operator.setOpcode(code);
                            operators.add(operator);
                        }
                    }
                }
                else
                    Toast.makeText(this.getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        rechargeIntent = getIntent();
        // String concatenation turns a missing extra into the text null in the title.
        setTitle("Select "+rechargeIntent.getStringExtra("rechargetype")+" Operator");
        try{
            // If rechargetype is absent, encode throws and the catch prints it. The request then
            // goes to the endpoint without the query.
            operatorUrl +="?rechargetype=" + URLEncoder.encode(rechargeIntent.getStringExtra("rechargetype"),"UTF-8");
            System.out.println("OUTput:..........."+operatorUrl);
        }catch (Exception ex){ex.printStackTrace();}
        ActionBar ab=getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
        }
        gridView = (GridView)findViewById(R.id.gridView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        operators= new ArrayList<>();
        // The adapter starts with the same list the parser fills, so setItems in the callback
        // shows the new records.
        operatorAdapter = new GridItemAdapter(this, R.layout.grid_item_layout, operators);
        gridView.setAdapter(operatorAdapter);

        // Create a new RequestTask task
        RequestTask task = new RequestTask(this, operatorUrl, new ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                int responseCode = 0;
                    parseOperators(response);
                responseCode = 1;
                // Update the backing dataset in your adapter
                if (responseCode == 1)
                    operatorAdapter.setItems(operators);
                else
                    Toast.makeText(SelectOperator.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
            }
        });
        task.execute();

        // Handle item clicked event
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Get item at position
                GridItem item = (GridItem) parent.getItemAtPosition(position);
                Intent i=null;
                // Maps the recharge type to its screen. Mobile goes to Prepaid, Data Card to
                // Datacard, Landline to LandLine and DTH Connection to DTHConnection; DTH,
                // Postpaid, Electricity, Gas and Insurance go to the class of the same name. An
                // unknown type makes the tap do nothing.
                if(rechargeIntent.getStringExtra("rechargetype").equals("Mobile"))
                    i = new Intent(SelectOperator.this, Prepaid.class);
                else if(rechargeIntent.getStringExtra("rechargetype").equals("DTH"))
                    i = new Intent(SelectOperator.this, DTH.class);
                else if(rechargeIntent.getStringExtra("rechargetype").equals("Data Card"))
                    i = new Intent(SelectOperator.this, Datacard.class);
                else if(rechargeIntent.getStringExtra("rechargetype").equals("Postpaid"))
                    i = new Intent(SelectOperator.this, Postpaid.class);
                else if(rechargeIntent.getStringExtra("rechargetype").equals("Electricity"))
                    i = new Intent(SelectOperator.this, Electricity.class);
                else if(rechargeIntent.getStringExtra("rechargetype").equals("Gas"))
                    i = new Intent(SelectOperator.this, Gas.class);
                else if(rechargeIntent.getStringExtra("rechargetype").equals("Insurance"))
                    i = new Intent(SelectOperator.this, Insurance.class);
                else if(rechargeIntent.getStringExtra("rechargetype").equals("Landline"))
                    i = new Intent(SelectOperator.this, LandLine.class);
                else if(rechargeIntent.getStringExtra("rechargetype").equals("DTH Connection"))
                    i = new Intent(SelectOperator.this, DTHConnection.class);
                else
                    return;
                // Target screens receive the operator name, its logo URL from the Logo tag and its
                // OperatorCode as title, image and opcode.
                i.putExtra("title", item.getTitle());
                i.putExtra("image", item.getImage());
                i.putExtra("opcode", item.getOpcode());
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives this screen an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
