/*
 * Drives the SendMoney screen under Robolectric for three kinds of sender mobile. Each test goes
 * through search (sign in, build the screen, type the number, click search) and then polls with
 * waitFor, because the lookup answers after the click. A verified sender goes straight to Dmr, an
 * unverified one must pass an OTP on the same screen, and an unknown one is completed in
 * addremitter, built from the intent SendMoney started. Every path ends by checking what was saved
 * in the preferences.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SendMoneyTest extends AppTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so the intent that ended the wait is
	 * kept in the one-slot array rather than fetched a second time.
	 */
	private static Intent waitForStart(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * Returns right after the click, before the lookup has answered, so each caller must wait for
	 * a started screen or a visible field before asserting.
	 */
	private SendMoney search(String mobile) throws Exception {
		signIn("retailer", "ret&123");
		SendMoney activity = Robolectric.buildActivity(SendMoney.class).setup().get();
		type(activity, R.id.etMobile, mobile);
		activity.findViewById(R.id.bttnSearch).performClick();
		return activity;
	}

	@Test
	public void knownVerifiedSenderOpensDmr() throws Exception {
		SendMoney activity = search("9800000001");
		assertEquals(Dmr.class.getName(), waitForStart(activity).getComponent().getClassName());
		assertEquals("9800000001", prefs().getString("sendermobile", null));
		assertEquals("Mohan Lal", prefs().getString("sendername", null));
		assertTrue(prefs().getString("data", "").contains("<AccountNo>123456789012</AccountNo>"));
	}

	@Test
	public void unverifiedSenderIsVerifiedByOtp() throws Exception {
		SendMoney activity = search("9800000002");
		// The OTP step shows by making this field visible, and the test checks that the mobile
		// field is disabled while it does.
		waitFor(() -> activity.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE);
		assertFalse(activity.findViewById(R.id.etMobile).isEnabled());
		// A wrong OTP is submitted first with the same search button; it must raise the Invalid
		// OTP dialog and leave the screen open, so the retry below can use the real one.
		type(activity, R.id.etOTP, "0");
		activity.findViewById(R.id.bttnSearch).performClick();
		assertEquals("Invalid OTP", waitForDialog());
		type(activity, R.id.etOTP, backend.lastOtp());
		activity.findViewById(R.id.bttnSearch).performClick();
		assertEquals(Dmr.class.getName(), waitForStart(activity).getComponent().getClassName());
		assertEquals("9800000002", prefs().getString("sendermobile", null));
	}

	@Test
	public void unknownSenderIsAddedAsRemitter() throws Exception {
		// An unknown number starts addremitter; building that screen from the captured intent is
		// what carries the mobile into etMobile, as the next assertion checks.
		Intent intent = waitForStart(search("9800000009"));
		assertEquals(addremitter.class.getName(), intent.getComponent().getClassName());
		addremitter activity = Robolectric.buildActivity(addremitter.class, intent).setup().get();
		assertEquals("9800000009", ((EditText) activity.findViewById(R.id.etMobile)).getText().toString());
		type(activity, R.id.etName, "Vijay");
		type(activity, R.id.etSurname, "Kumar");
		type(activity, R.id.etPincode, "400003");
		activity.findViewById(R.id.bttnSubmit).performClick();
		waitFor(() -> activity.findViewById(R.id.bttnOTP).getVisibility() == View.VISIBLE);
		type(activity, R.id.etOTP, "0");
		activity.findViewById(R.id.bttnOTP).performClick();
		assertEquals("Invalid OTP", waitForDialog());
		type(activity, R.id.etOTP, backend.lastOtp());
		activity.findViewById(R.id.bttnOTP).performClick();
		assertEquals(Dmr.class.getName(), waitForStart(activity).getComponent().getClassName());
		assertEquals("9800000009", prefs().getString("sendermobile", null));
		assertTrue(prefs().getString("data", "").contains("<name>Vijay Kumar</name>"));
		// Asks the backend directly whether the new sender was stored; the & in the password is
		// written as %26 because this query string is built by hand.
		assertTrue(get("getsender.aspx?UserName=retailer&Password=ret%26123&mobile=9800000009").contains("Sender found"));
	}
}
