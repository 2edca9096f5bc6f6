/*
 * Shows the logged-in user's retailers in a grid and lets the user open a recharge screen for one
 * of them. The list comes from the server's retailer list endpoint, queried with the saved
 * credentials and a search text. searchRetailers builds the request URL, resets the shared
 * retailers list and the grid adapter, then runs a RequestTask whose callback fills retailers
 * through parseRetailers and hands the list to the adapter. The search button starts a new server
 * search, while the action-bar SearchView filters the last fetched list locally without a request.
 * The screen opened on a tap depends on the rechargetype extra of the Intent that started this
 * activity.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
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

public class RetailerList extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
  /**
   * Records from the latest server response. Each search replaces this with a new list, and the
   * action-bar filter reads it as its source.
   */
  ArrayList<NineValueRecord> retailers;
  private ProgressBar progressBar;
    private GridView gridView;
    /**
     * Adapter bound to the grid. Each search and each filter pass replaces it.
     */
    CreditAccountAdapter retailerAdapter;
    SharedPreferences prefs;
    EditText numberInput;
    ImageButton searchButton;
    /**
     * Intent that started this activity, kept so the click handler can read its rechargetype
     * extra.
     */
    Intent rechargeIntent;
    /**
     * Returns the text of the first child node of the first tag element inside element, or "" when
     * that element has no children; for example, <Balance/> gives "". If the record has no tag
     * element, item(0) returns null and the call throws, which ends parsing in the caller's catch.
     */
    private static String getElementText(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }
    /**
     * Fetches retailers matching search and rebinds the grid to them. If Username or Password is
     * absent from prefs, URLEncoder.encode receives null and throws; the catch only prints the
     * trace, so no request is sent and no click listener is set. Building a fresh list and adapter
     * before the request keeps earlier results from mixing with the new ones.
     */
    private void searchRetailers(String search) {
        try{
            String url =ApiConfig.baseUrl+"retailerlistnew.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")+"&searchtext="+
                    URLEncoder.encode(search, "UTF-8");
            gridView = (GridView) findViewById(R.id.gridView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            retailers = new ArrayList<>();
            retailerAdapter = new CreditAccountAdapter(this, R.layout.grid_item_layout5, retailers,this);
            // Fade-out animation applied to each grid cell, with 0.2 column and row delays between
            // cells.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
            gridView.setLayoutAnimation(controller);
            gridView.setAdapter(retailerAdapter);

            // Create a new RequestTask task
            RequestTask task = new RequestTask(this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    int responseCode = 0;
                    // Appends parsed records to the same retailers list the adapter was created
                    // with. On a parse error, the list keeps whatever was added before the error.
                    parseRetailers(response);
                    responseCode = 1;
                    // Update the backing dataset in your adapter
                    if (responseCode == 1)
                        retailerAdapter.setItems(retailers);
                    else
                        Toast.makeText(RetailerList.this, response, Toast.LENGTH_SHORT).show();
                    // Hide Progress Bar
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Display Progress Bar
            task.execute();
            progressBar.setVisibility(View.VISIBLE);
            // Handle item clicked event
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Get item at position
                    NineValueRecord item = (NineValueRecord) parent.getItemAtPosition(position);
                    // Shows the retailer's name (the second field, filled from the Name tag) as a
                    // brief confirmation.
                    Toast.makeText(RetailerList.this, item.getSecond(), Toast.LENGTH_SHORT).show();
                    Intent i=null;
                    // Picks the recharge screen from the rechargetype extra: Mobile opens Prepaid,
                    // DTH opens DTH, Postpaid opens Postpaid. Any other value, or no extra, makes
                    // the tap do nothing; equals is called on the literals, so a missing extra
                    // does not throw.
                    if("Mobile".equals(rechargeIntent.getStringExtra("rechargetype")))
                        i = new Intent(RetailerList.this, Prepaid.class);
                    else if("DTH".equals(rechargeIntent.getStringExtra("rechargetype")))
                        i = new Intent(RetailerList.this, DTH.class);
                    else if("Postpaid".equals(rechargeIntent.getStringExtra("rechargetype")))
                        i = new Intent(RetailerList.this, Postpaid.class);
                    else
                        return;
                    i.putExtra("title", item.getSecond());
                    // The opcode extra carries the retailer's Id, the first field set in
                    // parseRetailers.
                    i.putExtra("opcode", item.getFirst());
                    startActivity(i);
                }
            });
        }catch (Exception ex){ex.printStackTrace();}
    }


    /**
     * Parses an XML response and appends one record per Recharge element to retailers. Fields map
     * as Name to second, Id to first, Username to third, Mobile to fourth, CreditId to ninth,
     * Balance to fifth and DMR to sixth; seventh and eighth are left unset. A response with no
     * Recharge element shows a "No record(s) found" toast. Malformed XML, or a record missing one
     * of these tags, ends parsing with only a printed stack trace.
     */
    private void parseRetailers(String str) {
        try {
            System.out.println(str);
            try {

                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // Wraps the string in a byte stream for the DOM parser. normalize then merges
                // adjacent text nodes, so each field's text is the single first child that
                // getElementText reads.
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(str.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList n = doc.getElementsByTagName("Recharge");

                if (n.getLength() > 0) {
                    for (int i=0;i<n.getLength();i++)
                    {
                        Node node = n.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element elem = (Element) node;
                            NineValueRecord retailer=new NineValueRecord();
                            retailer.setSecond(getElementText("Name",elem));
                            retailer.setFirst(getElementText("Id",elem));
                            retailer.setThird(getElementText("Username",elem));
                            retailer.setFourth(getElementText("Mobile",elem));
                            retailer.setNinth(getElementText("CreditId",elem));
                            retailer.setFifth(getElementText("Balance",elem));
                            retailer.setSixth(getElementText("DMR",elem));
                            retailers.add(retailer);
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
        setContentView(R.layout.activity_retailer_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Retailer List");
        // Credentials for every request come from the MyPrefs preferences.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        rechargeIntent = getIntent();
        ActionBar ab=getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
        }
        searchButton = findViewById(R.id.bttnSearch);
        numberInput=findViewById(R.id.etNo);
        // Runs an initial search with the literal text "null" as searchtext, so the first list
        // shown is whatever the server returns for that value.
        searchRetailers("null");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button press starts a new server search with the typed text and replaces
                // the list the action-bar filter works on.
                searchRetailers(numberInput.getText().toString());
            }
        });
    }
    /**
     * Sets up the action-bar SearchView as a local filter over retailers. Its built-in search icon
     * is found through the framework id android:id/search_button, then given the filter drawable
     * tinted white.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        ImageView searchViewBtn = (ImageView) searchView.findViewById(getResources().getIdentifier(
                "android:id/search_button", null, null));
// Replace the search button icon with the filter icon
        searchViewBtn.setImageResource(R.drawable.ic_filter);
        searchViewBtn.setColorFilter(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Keeps each retailer whose first to sixth or ninth field contains s as a
                // case-sensitive substring, and shows the matches in a new adapter. An empty query
                // matches every record, since contains("") is true. A query "98" keeps a record
                // with Balance "1098.50". When retailers is empty, the loop body never runs and
                // the grid keeps its current adapter.
                System.out.println("output:......."+s);
                ArrayList<NineValueRecord> items=new ArrayList<>();
                for(int i=0;i<retailers.size();i++){
                    NineValueRecord item=retailers.get(i);
                    System.out.println("output:......."+s);
                    if(item.getFirst().contains(s)||item.getSecond().contains(s)||item.getFifth().contains(s)||
                            item.getThird().contains(s)||item.getSixth().contains(s)||
                            item.getNinth().contains(s)||item.getFourth().contains(s))
                    {
                        System.out.println("output:......."+item.getFirst());
                        items.add(item);
                    }
                    // Create custom adapter object (gridview)
                    retailerAdapter  = new CreditAccountAdapter(RetailerList.this, R.layout.grid_item_layout5, items,RetailerList.this);

                    // Set animation for Grid view
                    Animation animation = AnimationUtils.loadAnimation(RetailerList.this, R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
                    gridView.setLayoutAnimation(controller);
                    gridView.setAdapter(retailerAdapter);
                }


                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow closes this screen and returns to the previous one in the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);

    }
}
