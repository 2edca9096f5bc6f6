package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Prepaid extends Datacard {
}
