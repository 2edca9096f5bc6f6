package com.mobile.androidapprecharge;

// SKELETON: to be written
public class AddBank extends android.support.v7.app.AppCompatActivity {
}
