package com.mobile.androidapprecharge;

// SKELETON: to be written
public class Gas extends Datacard {
}
