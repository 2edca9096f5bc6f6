package com.mobile.androidapprecharge;

// SKELETON: to be written
public class DTHConnection extends Datacard {
}
