/*
 * Shows recharge offers for a number and operator received from the calling screen, and hands a
 * chosen amount back to the caller. onCreate reads the no1 and operator1 extras and shows them. It
 * then starts a RequestTask whose callback fills offers through parseOffers and binds an
 * OfferAdapter to the recycler. Tapping an offer goes through amountListener to returnAmount,
 * which puts the amount into the launching Intent as the Amount extra, sets RESULT_OK and closes
 * the screen.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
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

public class SelectOffer extends AppCompatActivity {
    private static final String TAG = HomeFragment.class
            .getSimpleName();
    Intent offerIntent;
    String number="",operator="";
    TextView numberView,operatorView;
    SharedPreferences prefs;
    private ProgressBar progressBar;
    private ArrayList<TwoValueRecord> offers;
    ItemClickListener amountListener;
    RecyclerView offerRecycler;
    /**
     * Reads the amount from the tapped row's tvAmount view, so the row layout must contain that
     * id. The result travels in the same Intent this activity was started with, which setResult
     * passes back to the caller.
     */
    private void returnAmount(View v,int pos){
        TextView tvAmount = (TextView) v.findViewById(R.id.tvAmount);
        offerIntent.putExtra("Amount", tvAmount.getText().toString());
        setResult(Activity.RESULT_OK, offerIntent);
        finish();
    }

    /**
     * Parses a table: each tr element becomes one offer, with its first td as the amount and its
     * second td as the description, both trimmed. A row with fewer than two td elements, or an
     * empty cell, makes item(...) return null and the call throws. That stops parsing with only a
     * printed trace, and offers added before it remain.
     */
    private void parseOffers(String str) {
        try {
            System.out.println(str);
            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(str.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList n = doc.getElementsByTagName("tr");

            if (n.getLength() > 0) {
                for (int i=0;i<n.getLength();i++)
                {
                    Node node = n.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) node;
                        String amount=((Element)elem.getElementsByTagName("td").item(0)).getChildNodes().item(0).getNodeValue().trim();
                        String desc=((Element)elem.getElementsByTagName("td").item(1)).getChildNodes().item(0).getNodeValue().trim();
                        TwoValueRecord offer=new TwoValueRecord();
                        offer.setDescription(desc);
                        offer.setAmount(amount);
                        offers.add(offer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setupRecycler(){
        offerRecycler = (RecyclerView) findViewById(R.id.card_recycler_view);
        // One column, so each offer card spans the full width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        offerRecycler.setLayoutManager(gridLayoutManager);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_offer);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar ab=getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Select Offer");
        offerIntent=getIntent();
        // The no1 and operator1 extras supply the number and operator. If either is absent,
        // URLEncoder.encode below throws; the catch prints it, and no request is sent and no
        // progress bar is shown.
        operator=offerIntent.getStringExtra("operator1");
        number=offerIntent.getStringExtra("no1");
        numberView=findViewById(R.id.tvNumber);
        operatorView=findViewById(R.id.tvOperator);
        numberView.setText(number);
        operatorView.setText(operator);
        prefs=getSharedPreferences("MyPrefs",MODE_PRIVATE);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        offers = new ArrayList<TwoValueRecord>();
        setupRecycler();
        try {
            String url=ApiConfig.baseUrl+"getoffer.aspx?number="+URLEncoder.encode(number, "UTF-8")+"&operator="+URLEncoder.encode(operator, "UTF-8")+"&UserName="+
                    URLEncoder.encode(prefs.getString("Username", null), "UTF-8")+
                    "&Password="+ URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            // Create a new RequestTask task
            RequestTask task = new RequestTask(this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    int responseCode = 0;
                    parseOffers(response);
                    responseCode = 1;
                    if (responseCode == 1){
                        // The adapter takes amountListener's value at this moment. The listener
                        // assignment after task.execute() must therefore have run before this
                        // callback fires.
                        OfferAdapter offerAdapter = new OfferAdapter(SelectOffer.this, offers,amountListener);
                        offerRecycler.setAdapter(offerAdapter);
                    }
                    else
                        Toast.makeText(SelectOffer.this, response, Toast.LENGTH_SHORT).show();
                    // Hide Progress Bar
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Display Progress Bar
            task.execute();
            progressBar.setVisibility(View.VISIBLE);
            // Forwards a tapped offer's view to returnAmount, along with its position.
            amountListener=(view, position) -> {
                   returnAmount(view,position);
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives this screen an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without calling setResult, so the caller receives the
        // default canceled result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
