package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Login extends android.support.v7.app.AppCompatActivity {
}
