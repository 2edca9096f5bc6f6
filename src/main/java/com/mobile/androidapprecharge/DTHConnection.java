package com.mobile.androidapprecharge;

// The DTH Connection recharge screen: Datacard's screen for the "DTH Connection" recharge type.
public class DTHConnection extends Datacard {
    public DTHConnection() {
        rechargeType = "DTH Connection";
        screenTitle = "DTH Connection";
        numberLabel = "Mobile no";
    }
}
