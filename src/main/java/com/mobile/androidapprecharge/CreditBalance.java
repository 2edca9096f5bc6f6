package com.mobile.androidapprecharge;

// SKELETON: to be written
public class CreditBalance extends android.support.v7.app.AppCompatActivity {
}
