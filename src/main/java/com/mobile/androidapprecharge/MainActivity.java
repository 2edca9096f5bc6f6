package com.mobile.androidapprecharge;

// SKELETON: to be written
public class MainActivity extends android.support.v7.app.AppCompatActivity {
}
