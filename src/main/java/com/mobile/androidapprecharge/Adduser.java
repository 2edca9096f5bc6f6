package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Adduser extends android.support.v7.app.AppCompatActivity {
}
