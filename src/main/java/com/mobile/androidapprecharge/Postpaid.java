package com.mobile.androidapprecharge;

// The Postpaid recharge screen: Datacard's screen for the "Postpaid" recharge type.
public class Postpaid extends Datacard {
    public Postpaid() {
        rechargeType = "Postpaid";
        screenTitle = "Postpaid";
        numberLabel = "Mobile no";
    }
}
