package com.mobile.androidapprecharge;

// The Landline recharge screen: Datacard's screen for the "Landline" recharge type.
public class LandLine extends Datacard {
    public LandLine() {
        rechargeType = "Landline";
        screenTitle = "Landline";
        numberLabel = "Landline no";
    }
}
