package com.mobile.androidapprecharge;

// SKELETON: to be written
public class AddBene extends android.support.v4.app.Fragment {
}
