package com.mobile.androidapprecharge;

public class ApiConfig {

	// The backend's base URL, ending in '/': the backend stand-in on this machine unless set otherwise.
	public static String baseUrl = "http://localhost:8080/";
}
