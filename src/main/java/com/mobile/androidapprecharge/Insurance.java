package com.mobile.androidapprecharge;

// The Insurance recharge screen: Datacard's screen for the "Insurance" recharge type.
public class Insurance extends Datacard {
    public Insurance() {
        rechargeType = "Insurance";
        screenTitle = "Insurance";
        numberLabel = "Policy no";
    }
}
