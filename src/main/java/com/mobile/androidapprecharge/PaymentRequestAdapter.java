package com.mobile.androidapprecharge;

// SKELETON: to be written
public class PaymentRequestAdapter extends android.widget.ArrayAdapter<AccountItem> {
	public PaymentRequestAdapter(android.content.Context context, int layout, java.util.ArrayList<AccountItem> items, android.app.Activity activity) {
		super(context, layout, items);
	}
	public void setItems(java.util.ArrayList<AccountItem> items) {
	}
}
