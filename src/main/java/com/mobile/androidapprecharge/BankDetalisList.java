package com.mobile.androidapprecharge;

// SKELETON: to be written
public class BankDetalisList extends android.support.v7.app.AppCompatActivity {
	public void refreshList(String search) {
	}
}
