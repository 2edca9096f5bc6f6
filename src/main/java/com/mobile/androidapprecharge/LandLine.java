package com.mobile.androidapprecharge;

// SKELETON: to be written
public class LandLine extends Datacard {
}
