package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Dmrhistory extends android.support.v7.app.AppCompatActivity {
}
