/*
 * Callbacks given to RequestTask; onResponse receives the server's reply as text.
 */
package com.mobile.androidapprecharge;

public interface ResponseListener 
{
	void onStart();
	void onResponse(String response);
}
