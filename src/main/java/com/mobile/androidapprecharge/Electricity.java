package com.mobile.androidapprecharge;

// The Electricity recharge screen: Datacard's screen for the "Electricity" recharge type.
public class Electricity extends Datacard {
    public Electricity() {
        rechargeType = "Electricity";
        screenTitle = "Electricity";
        numberLabel = "Consumer no";
    }
}
