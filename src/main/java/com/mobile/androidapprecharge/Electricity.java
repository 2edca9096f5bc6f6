package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Electricity extends Datacard {
}
