/*
 * Base class for the Robolectric tests. Before each test it starts a backend and points
 * ApiConfig.baseUrl at it; after each test it stops that backend. Helpers seed the MyPrefs prefs
 * from a real login reply, fetch backend pages directly over HTTP, and pull the first value of a
 * tag out of XML by regex. Other helpers pump the main looper until a condition holds or a
 * my_dialog message appears.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

// Runs each test against a fresh backend stand-in, with helpers to sign in and to wait for replies.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		// Setting the static ApiConfig.baseUrl per test points the screens at this test's own
		// instance.
		ApiConfig.baseUrl = backend.baseUrl();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		return context().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	// Leaves the prefs as a remembered login does, with this device confirmed at the backend.
	protected void signIn(String username, String password) throws Exception {
		// Uses the same ANDROID_ID that the app reads under Robolectric, so the serial sent here
		// is this device's.
		String serial = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		String reply = get("login.aspx?UserName=" + username + "&Password=" + URLEncoder.encode(password, "UTF-8") + "&SerialNo=" + serial + "&SerialNoUpdate=true");
		SharedPreferences.Editor editor = prefs().edit().putString("Username", username).putString("Password", password).putString("Remember", "On");
		// Copies each reply tag to its pref key, for example the reply's balance2 into Balance2; a
		// missing tag is stored as "" because tag() returns that.
		for (String[] pair : new String[][] {{"Usertype", "usertype"}, {"color", "color"}, {"news", "news"}, {"Balance", "balance"}, {"Balance2", "balance2"}}) {
			editor.putString(pair[0], tag(reply, pair[1]));
		}
		// commit writes synchronously, so an activity built right after reads these prefs.
		editor.commit();
	}

	protected String get(String path) throws Exception {
		try (InputStream in = new URL(backend.baseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static String tag(String xml, String tag) {
		// Matches only text without '<' between plain open and close tags, so a nested value or a
		// tag with attributes gives ""; the first match wins.
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	// Runs the main looper until the condition holds: replies arrive on background threads.
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 s. Each pass runs queued main-looper work, then sleeps 10 ms so
		// background threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A last idle runs anything posted by the step that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The text of the newest my_dialog message, or null while none shows.
	protected static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, and so does one without tvDialogText.
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tvDialogText);
		return text == null ? null : text.getText().toString();
	}

	protected static String waitForDialog() {
		waitFor(() -> dialogText() != null);
		return dialogText();
	}
}
