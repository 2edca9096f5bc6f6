/*
 * Lists the logged-in user's distributors in a grid, loaded from the server's XML list and
 * filtered on the device. loadDistributors builds the request from the saved credentials and
 * search text, then starts RequestTask. The response goes through parseDistributors into the
 * shared distributors list and then to the adapter. onCreate runs the first load with the literal
 * text "null", and the search button reloads with the typed text. The toolbar SearchView filters
 * the loaded list in memory without a new request. Tapping a distributor opens the Prepaid, DTH or
 * Postpaid screen, chosen by the "rechargetype" extra of the starting intent.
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DistributorList extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    SharedPreferences prefs;
    private GridView gridView;
    private CreditAccountAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Backing list for the grid: replaced on each load, filled by parseDistributors and read by
     * the toolbar filter.
     */
    private ArrayList<NineValueRecord> distributors;
    /**
     * Starting intent, kept so item clicks can read its "rechargetype" extra.
     */
    Intent rechargeIntent;
    ImageButton searchButton;
    EditText searchEdit;

    /**
     * Returns the text of the first child node of the first sSTag element under eElement, or ""
     * when that element has no children, as with <Balance/>.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nlList.item(0) != null) {
            return nValue.getNodeValue();
        }
        return "";
    }

    /**
     * Each call replaces the list, adapter and click listener, so results from an earlier search
     * are dropped, not merged.
     */
    private void loadDistributors(String searchedValue) {
        try {
           // Username and Password come from the "MyPrefs" store and are URL-encoded together with
           // the search text.
           String url = ApiConfig.baseUrl + "distributorlistnew.aspx?UserName=" + URLEncoder.encode(this.prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(this.prefs.getString("Password", null), "UTF-8") + "&searchtext=" + URLEncoder.encode(searchedValue, "UTF-8");
            this.gridView = (GridView) findViewById(R.id.gridView);
            this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // A new list is handed to the new adapter, and parseDistributors later appends to this
            // same list.
            this.distributors = new ArrayList<>();
            this.adapter = new CreditAccountAdapter(this, R.layout.grid_item_layout5, this.distributors, this);
            this.gridView.setLayoutAnimation(new GridLayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.fade_out), 0.2f, 0.2f));
            this.gridView.setAdapter(this.adapter);
            new RequestTask(this, url, new ResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(String response) {
                    int success = 0;
                    // Appends the parsed records to distributors before the adapter is refreshed
                    // with that list.
                    DistributorList.this.parseDistributors(response);
                    success = 1;
                    if (success == 1) {
                        DistributorList.this.adapter.setItems(DistributorList.this.distributors);
                    } else {
                        Toast.makeText(DistributorList.this, response, Toast.LENGTH_SHORT).show();
                    }
                    // Hides the progress bar that is shown just after the task is started.
                    DistributorList.this.progressBar.setVisibility(View.GONE);
                }
            }).execute();
            // Shown after execute() and hidden again in onResponse.
            this.progressBar.setVisibility(View.VISIBLE);
            this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NineValueRecord distributor = (NineValueRecord) parent.getItemAtPosition(position);
                    Toast.makeText(DistributorList.this, distributor.getSecond(), Toast.LENGTH_SHORT).show();
                    Intent intent;
                    // The target screen depends on the starting intent's "rechargetype": "Mobile"
                    // opens Prepaid, "DTH" opens DTH and "Postpaid" opens Postpaid. Any other
                    // value, or none, returns without opening anything.
                    if ("Mobile".equals(DistributorList.this.rechargeIntent.getStringExtra("rechargetype"))) {
                        intent = new Intent(DistributorList.this, Prepaid.class);
                    } else if ("DTH".equals(DistributorList.this.rechargeIntent.getStringExtra("rechargetype"))) {
                        intent = new Intent(DistributorList.this, DTH.class);
                    } else if (!"Postpaid".equals(DistributorList.this.rechargeIntent.getStringExtra("rechargetype"))) {
                        return;
                    } else {
                        intent = new Intent(DistributorList.this, Postpaid.class);
                    }
                    // The chosen screen receives the record's Name as "title" and its Id as
                    // "opcode".
                    intent.putExtra("title", distributor.getSecond());
                    intent.putExtra("opcode", distributor.getFirst());
                    DistributorList.this.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each Recharge element becomes one record: Id goes to first, Name to second, Username to
     * third, Mobile to fourth, Balance to fifth, DMR to sixth and CreditId to ninth. Any parse or
     * lookup exception is printed and swallowed. Records added before the failure stay in the
     * list.
     */
    private void parseDistributors(String output) {
        System.out.println(output);
        try {
            try {
                // The response is turned into bytes with the platform default charset and then
                // parsed as XML.
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
                document.getDocumentElement().normalize();
                NodeList nodes = document.getElementsByTagName("Recharge");
                // A response with no Recharge elements adds nothing and only shows a toast.
                if (nodes.getLength() > 0) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            NineValueRecord distributor = new NineValueRecord();
                            distributor.setSecond(getTagValue("Name", element));
                            distributor.setFirst(getTagValue("Id", element));
                            distributor.setThird(getTagValue("Username", element));
                            distributor.setFourth(getTagValue("Mobile", element));
                            distributor.setNinth(getTagValue("CreditId", element));
                            distributor.setFifth(getTagValue("Balance", element));
                            distributor.setSixth(getTagValue("DMR", element));
                            this.distributors.add(distributor);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Distributor List");
        this.prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        this.rechargeIntent = getIntent();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.searchButton = (ImageButton) findViewById(R.id.bttnSearch);
        this.searchEdit = (EditText) findViewById(R.id.etNo);
        // The first load sends the four-character text "null" as searchtext, not an empty string.
        loadDistributors("null");
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A server-side search: the list is fetched again with whatever is in the text
                // box.
                DistributorList.this.loadDistributors(DistributorList.this.searchEdit.getText().toString());
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Replaces the platform SearchView's magnifier icon, found by resource name, with a
        // white-tinted filter icon.
        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        ImageView searchViewBtn = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
        searchViewBtn.setImageResource(R.drawable.ic_filter);
        searchViewBtn.setColorFilter(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submit to the SearchView's default handling, so the filter
            // runs only on text change.
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Keeps records where any of seven fields contains newText as a case-sensitive
            // substring. For example, "98" keeps a record whose Mobile is "9812345678". An empty
            // query matches every record, because contains("") is true for any string. The grid
            // then shows the kept records through a new adapter, while distributors itself is left
            // unchanged.
            public boolean onQueryTextChange(String newText) {
                System.out.println("output:......." + newText);
                ArrayList<NineValueRecord> filteredItems = new ArrayList<>();
                for (int i = 0; i < DistributorList.this.distributors.size(); i++) {
                    NineValueRecord item = DistributorList.this.distributors.get(i);
                    System.out.println("output:......." + newText);
                    if (item.getFirst().contains(newText) || item.getSecond().contains(newText) || item.getFifth().contains(newText) || item.getThird().contains(newText) || item.getSixth().contains(newText) || item.getNinth().contains(newText) || item.getFourth().contains(newText)) {
                        System.out.println("output:......." + item.getFirst());
                        filteredItems.add(item);
                    }
                    DistributorList.this.adapter = new CreditAccountAdapter(DistributorList.this, R.layout.grid_item_layout5, filteredItems, DistributorList.this);
                    DistributorList.this.gridView.setLayoutAnimation(new GridLayoutAnimationController(AnimationUtils.loadAnimation(DistributorList.this, R.anim.fade_out), 0.2f, 0.2f));
                    DistributorList.this.gridView.setAdapter(DistributorList.this.adapter);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar up arrow is handled here, and it closes this screen.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }
}
