package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mobile.recharges24.R;

// The prepaid mobile recharge screen: Datacard's screen for "Mobile", with a button to browse the operator's plans.
public class Prepaid extends Datacard {
    public Prepaid() {
        rechargeType = "Mobile";
        screenTitle = "Prepaid";
        numberLabel = "Mobile no";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button plansButton = (Button) findViewById(R.id.bttnPlans);
        plansButton.setVisibility(View.VISIBLE);
        plansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen plan's amount comes back in onActivityResult (2018)
                Intent i = new Intent(Prepaid.this, SelectOffer.class);
                i.putExtra("operator1", getIntent().getStringExtra("title"));
                i.putExtra("no1", mobileInput.getText().toString());
                startActivityForResult(i, 2018);
            }
        });
    }
}
