package com.mobile.androidapprecharge;

// The Gas recharge screen: Datacard's screen for the "Gas" recharge type.
public class Gas extends Datacard {
    public Gas() {
        rechargeType = "Gas";
        screenTitle = "Gas";
        numberLabel = "Consumer no";
    }
}
