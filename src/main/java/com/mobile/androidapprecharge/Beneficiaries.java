package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Beneficiaries extends android.support.v4.app.Fragment {
}
