package com.mobile.androidapprecharge;

// SKELETON: to be written
public class BankList extends android.support.v7.app.AppCompatActivity {
	public void loadBankList(String search) {
	}
}
