package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Insurance extends Datacard {
}
