package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Bankdetails extends android.support.v7.app.AppCompatActivity {
}
