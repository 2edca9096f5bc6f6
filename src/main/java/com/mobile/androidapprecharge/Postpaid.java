package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Postpaid extends Datacard {
}
