package com.mobile.androidapprecharge;

// SKELETON: to be written
public class OtpClass extends android.support.v7.app.AppCompatActivity {
}
