package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Dmrlist extends android.support.v4.app.Fragment {
}
