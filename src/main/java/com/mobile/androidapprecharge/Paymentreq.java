package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Paymentreq extends android.support.v7.app.AppCompatActivity {
}
