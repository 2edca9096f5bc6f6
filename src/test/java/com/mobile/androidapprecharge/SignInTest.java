/*
 * Tests the sign-in screens under Robolectric: Login with and without a known device, the OtpClass
 * confirmation for a new device, and the Register, Forgot and ForgotPin screens opened from Login.
 * login only builds the screen and fills both fields, so each test decides when to click. open
 * first checks which screen an intent targets and then builds that screen from the intent.
 * loginAgain calls the backend's login directly, with this device's Android ID as the serial, to
 * see how the server now treats the device.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Peeking polls without consuming anything; the intent is removed only once it is there, so a
	 * later getNextStartedActivity will not return it a second time.
	 */
	private static Intent waitForStart(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Checking the target class first makes a wrong navigation fail with both class names, rather
	 * than building an unexpected screen.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Login login(String username, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.etUsername, username);
		type(login, R.id.etPassword, password);
		return login;
	}

	/**
	 * SerialNoUpdate=false asks the server only to compare serials, so askotp in the answer shows
	 * whether the device is known. The password is pasted into the URL as given, so callers must
	 * percent-encode it themselves, as in dist%26123.
	 */
	private String loginAgain(String username, String password) throws Exception {
		String serial = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		return get("login.aspx?UserName=" + username + "&Password=" + password + "&SerialNo=" + serial + "&SerialNoUpdate=false");
	}

	@Test
	public void logsInOnAKnownDeviceAndRemembersTheUser() throws Exception {
		// Signing in first makes this device known to the server; clearing the preferences then
		// leaves a device that is known but has no remembered user.
		signIn("retailer", "ret&123");
		prefs().edit().clear().commit(); // a user who logged out on this device
		Login login = login("retailer", "");
		click(login, R.id.bttnLogin);
		// Runs all queued main-thread work, so the checks below see every effect of the click,
		// including any posted task that might have started a screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please enter password", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
		assertNull(shadowOf(login).peekNextStartedActivity());

		type(login, R.id.etPassword, "ret&123");
		// Ticking the checkbox is what makes the saved Remember value On below.
		click(login, R.id.cbRemember);
		click(login, R.id.bttnLogin);
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("ret&123", prefs().getString("Password", null));
		assertEquals("On", prefs().getString("Remember", null));
		assertEquals("Retailer", prefs().getString("Usertype", null));
		assertEquals("Ravi_Retailer", prefs().getString("Name", null));
		assertEquals("5000.00", prefs().getString("Balance", null));
		assertEquals("#1E88E5", prefs().getString("color", null));
		assertTrue(prefs().getString("images", "").contains("<sliderimage>"));
	}

	@Test
	public void showsTheServersMessageForAWrongPassword() {
		Login login = login("retailer", "ret999");
		click(login, R.id.bttnLogin);
		assertEquals("Invalid username or password", waitForDialog());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(prefs().contains("Username"));
	}

	@Test
	public void confirmsANewDeviceWithTheOtp() throws Exception {
		Login login = login("dist", "dist&123");
		click(login, R.id.bttnLogin);
		// A device the server has not seen yet leads to the OTP screen, with the expected OTP and
		// Remember Off passed as extras, and no user is saved until that OTP is confirmed.
		Intent intent = waitForStart(login);
		assertEquals(backend.lastOtp(), intent.getStringExtra("otp"));
		assertEquals("Off", intent.getStringExtra("Remember"));
		assertFalse(prefs().contains("Username"));

		OtpClass otp = open(OtpClass.class, intent);
		assertEquals("OTP sent to your registered mobile", ((TextView) otp.findViewById(R.id.tvMessage)).getText().toString());
		type(otp, R.id.etOTP, "123");
		click(otp, R.id.bttnSubmit);
		assertEquals("Invalid OTP", dialogText());

		type(otp, R.id.etOTP, backend.lastOtp());
		click(otp, R.id.bttnSubmit);
		assertEquals(MainActivity.class.getName(), waitForStart(otp).getComponent().getClassName());
		assertEquals("dist", prefs().getString("Username", null));
		assertEquals("Off", prefs().getString("Remember", null));
		assertEquals("Distributor", prefs().getString("Usertype", null));
		// Once the OTP is confirmed the device's serial counts as known, so a fresh login with it
		// is no longer asked for an OTP.
		assertEquals("no", tag(loginAgain("dist", "dist%26123"), "askotp"));
	}

	@Test
	public void registersFromLogin() throws Exception {
		Login login = login("", "");
		click(login, R.id.bttnRegister);
		// Register and Forgot are started during the click itself, so their intents are read at
		// once without waitFor.
		Register register = open(Register.class, shadowOf(login).getNextStartedActivity());
		type(register, R.id.etName, "Neha");
		type(register, R.id.etMobile, "9876500001");
		click(register, R.id.bttnRegister);
		assertEquals("Please enter email id", ((EditText) register.findViewById(R.id.etEmail)).getError().toString());

		type(register, R.id.etEmail, "neha@example.com");
		click(register, R.id.bttnRegister);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Registration successful. Password sent to 9876500001", ShadowToast.getTextOfLatestToast());
		assertEquals("Success", tag(loginAgain("9876500001", backend.lastPassword()), "status"));
	}

	@Test
	public void sendsAForgottenPasswordAndPinFromLogin() throws Exception {
		Login login = login("", "");
		click(login, R.id.bttnForgot);
		Forgot forgot = open(Forgot.class, shadowOf(login).getNextStartedActivity());
		click(forgot, R.id.bttnLogin);
		assertEquals("Please enter username", ((EditText) forgot.findViewById(R.id.etMobile)).getError().toString());
		type(forgot, R.id.etMobile, "retailer");
		click(forgot, R.id.bttnLogin);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Password sent to your registered mobile", ShadowToast.getTextOfLatestToast());
		assertEquals("ret&123", backend.lastPassword());

		// The same Login instance is still usable after Forgot was opened from it, so ForgotPin is
		// reached from it directly.
		click(login, R.id.bttnForgotPin);
		ForgotPin forgotPin = open(ForgotPin.class, shadowOf(login).getNextStartedActivity());
		type(forgotPin, R.id.etMobile, "retailer");
		click(forgotPin, R.id.bttnLogin);
		// The latest toast is already the password message from the step above, so the wait is for
		// this exact text rather than for any toast.
		waitFor(() -> "PIN sent to your registered mobile".equals(ShadowToast.getTextOfLatestToast()));
	}
}
