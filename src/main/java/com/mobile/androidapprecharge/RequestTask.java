/*
 * Runs one HTTP GET on an AsyncTask. The URL comes from the constructor, so any params given to
 * execute are ignored. listener.onStart runs on the main thread before the fetch and
 * listener.onResponse after it, in that order. Exceptions are never thrown to the caller; they
 * become the response string.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// GETs a URL off the main thread and hands the body, or the error's text, to the listener on the main thread.
public class RequestTask extends AsyncTask<String, Void, String> {

	private final String url;
	private final ResponseListener listener;

	public RequestTask(Context context, String url, ResponseListener listener) {
		// Only spaces are percent-encoded, for example "a b" becomes "a%20b"; every other
		// character passes through as given.
		this.url = url.replace(" ", "%20");
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onStart();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			// Codes 400 and above read the error stream, because getInputStream throws for them; a
			// 404 body is returned just like a success body.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				return "HTTP error " + code;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String response) {
		listener.onResponse(response);
	}
}
