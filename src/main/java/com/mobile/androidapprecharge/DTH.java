package com.mobile.androidapprecharge;

// SKELETON: to be written
public class DTH extends Datacard {
}
