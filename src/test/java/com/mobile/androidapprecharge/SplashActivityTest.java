/*
 * Checks which screen SplashActivity opens once its delay has passed: Login when no user is
 * remembered, MainActivity after a sign-in.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends AppTest {

	private String started() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The screen is started only after a delay, so the Robolectric clock is moved on by two
		// seconds before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void opensLoginWhenNoUserIsRemembered() {
		assertEquals(Login.class.getName(), started());
	}

	@Test
	public void opensMainActivityForARememberedUser() throws Exception {
		signIn("retailer", "ret&123");
		assertEquals(MainActivity.class.getName(), started());
	}
}
