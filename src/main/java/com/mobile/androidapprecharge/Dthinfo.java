/*
 * Displays a DTH lookup result handed over by the launching screen: the number from the no1 extra,
 * the operator from operator1, and the response extra rendered as HTML. All shown data comes from
 * the intent, so the screen sends no requests of its own and closes on the Up button.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.mobile.recharges24.R;

public class Dthinfo extends AppCompatActivity {
    Intent intent;
    String numberValue = "";
    String operatorName = "";
    SharedPreferences prefs;
    TextView operatorText;
    TextView numberText;
    TextView responseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthinfo);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } //End: if
        setTitle("DTH Information");

        //Register control variables
        intent = getIntent();
        operatorName = intent.getStringExtra("operator1");
        numberValue = intent.getStringExtra("no1");
        numberText = (TextView) findViewById(R.id.tvNumber);
        operatorText = (TextView) findViewById(R.id.tvOperator);
        responseText = (TextView) findViewById(R.id.tvResponse);

        //Showing intent data
        numberText.setText(numberValue);
        operatorText.setText(operatorName);
        // Html.fromHtml turns the markup in the response extra into styled text for the TextView.
        responseText.setText(Html.fromHtml(intent.getStringExtra("response")));

        // Getting preferences
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    } //End: onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    } //End: onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close the screen on the Home/Up button
        switch(item.getItemId()){
            // The Up button closes this screen.
            case android.R.id.home:
                finish();
                return true;

        } //End: switch

        return super.onOptionsItemSelected(item);
    } //End: onOptionsItemSelected
}
