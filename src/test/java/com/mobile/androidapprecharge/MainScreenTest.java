/*
 * Exercises the main screen and the screens its drawer opens, signed in as the retailer or the
 * dist user. main builds MainActivity and waits for both Home progress bars to hide. drawer fires
 * a navigation menu item and runs the main looper so that the fragment change is done before
 * content_frame is read. tiles and tap then drive the grid the chosen fragment shows. Screens that
 * the drawer starts as activities are read back from the next started intent, and fromDrawer
 * builds them from it. Server-side state a test needs, such as a recharge or a changed password,
 * is made by direct requests through get.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// MainActivity once Home has its data and last recharges
	private static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home has two progress bars, one for its data and one for the last recharges. Both must
		// be hidden before the screen is checked.
		waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE
				&& main.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
		return main;
	}

	private static Fragment drawer(MainActivity main, int item) {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		// Running the main looper's pending work lets the menu's fragment change take effect
		// before findFragmentById looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String started(Activity a) {
		// Takes and removes the next started intent. If nothing was started this throws, which
		// fails the test.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static GridView tiles(MainActivity main, int item) {
		drawer(main, item);
		// The tiles grid belongs to whichever fragment the drawer item just showed.
		return (GridView) main.findViewById(R.id.grid_view_image_text);
	}

	private static void tap(GridView grid, String title) {
		// Builds each tile from the adapter and compares its caption exactly. The first match is
		// clicked, with its index passed as both position and id.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (((TextView) tile.findViewById(R.id.android_gridview_text)).getText().toString().equals(title)) {
				grid.performItemClick(tile, i, i);
				return;
			}
		}
		// Fails the test and names the caption that was not found.
		throw new AssertionError("no tile " + title);
	}

	/**
	 * Builds its own MainActivity, so callers must sign in first. The started intent must name the
	 * expected screen before that screen is built from it.
	 */
	private static <T extends Activity> T fromDrawer(Class<T> screen, int item) {
		MainActivity main = main();
		drawer(main, item);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private String recharge(String number, String amount) throws Exception {
		// Recharges directly through the backend with URL-encoded credentials, where %26 stands
		// for the & in the password. The raw reply is returned so tag can read fields from it.
		return get("MobRecharge.aspx?UserName=retailer&Password=ret%26123&circlecode=12&operatorcode=AT&number=" + number
				+ "&amount=" + amount + "&PIN=1234&pinsecurity=on&rechargeType=Mobile&dob=na");
	}

	@Test
	public void drawerSwitchesTheScreens() throws Exception {
		signIn("retailer", "ret&123");
		MainActivity main = main();
		// Home is the fragment shown at start, before any drawer item is chosen.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		assertTrue(drawer(main, R.id.nav_recharge) instanceof RechargeMenuFragment);
		assertTrue(drawer(main, R.id.nav_more) instanceof MoreFragment);
		assertTrue(drawer(main, R.id.nav_home) instanceof HomeFragment);
		// Profile, password and contact open activities rather than fragments, so the test checks
		// the started intent instead of the fragment.
		drawer(main, R.id.nav_profile);
		assertEquals(EditProfile.class.getName(), started(main));
		drawer(main, R.id.nav_password);
		assertEquals(ChangePwd.class.getName(), started(main));
		drawer(main, R.id.nav_contact);
		assertEquals(ContactUs.class.getName(), started(main));
	}

	@Test
	public void homeShowsTheDashboardAndTheRechargesMadeHere() throws Exception {
		signIn("retailer", "ret&123");
		MainActivity main = main();
		// The retailer has no recharges yet, so the last-recharges load shows this toast.
		assertEquals("No record(s) found", ShadowToast.getTextOfLatestToast());
		assertEquals("Ravi_Retailer", text(main, R.id.tvName));
		assertEquals("retailer@example.com", text(main, R.id.tvSubtitle));
		assertTrue(text(main, R.id.tvNews).startsWith("Welcome!"));
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgWhatsapp).getVisibility());
		RecyclerView list = (RecyclerView) main.findViewById(R.id.card_recycler_view);
		assertEquals(0, list.getAdapter().getItemCount());

		// A recharge made outside the screen appears only after the refresh button makes Home load
		// again.
		String reply = recharge("9876543210", "100");
		for (int refresh = 0; refresh < 2; refresh++) { // the second refresh must not repeat the list
			main.findViewById(R.id.fab).performClick();
			waitFor(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE
					&& main.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
			assertEquals(1, list.getAdapter().getItemCount());
		}
		assertTrue(text(main, R.id.bttnSuccess).contains("100.00"));
		// The balance shown must contain the balance value from the recharge reply.
		assertTrue(text(main, R.id.tvBalance).contains(tag(reply, "balance")));
		// A RecyclerView makes no row views until it has been measured and laid out. These two
		// calls must come before the row's fields can be found.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		String row = text(main, R.id.grid_item_title);
		assertTrue(row, row.contains("Airtel (Mobile)") && row.contains("9876543210") && row.contains("Amount: 100.00"));
		assertEquals("SUCCESS", text(main, R.id.tvStatus));
	}

	@Test
	public void homeSendsAStaleLoginBackToLogin() throws Exception {
		signIn("retailer", "ret&123");
		get("ChangePwd.aspx?UserName=retailer&Password=ret%26123&OldPassword=ret%26123&NewPassword=other1"); // changed on another device
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Home's load with the stale password must end by starting Login. The stored username
		// being gone shows the login was cleared.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), started(main));
		assertFalse(prefs().contains("Username"));
	}

	@Test
	public void rechargeTilesOpenTheirScreens() throws Exception {
		signIn("retailer", "ret&123");
		MainActivity main = main();
		GridView grid = tiles(main, R.id.nav_recharge);
		// Gas only toasts. If it had started an activity, the Prepaid check below would read that
		// intent instead.
		tap(grid, "Gas");
		assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
		tap(grid, "Prepaid");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectOperator.class.getName(), intent.getComponent().getClassName());
		// Prepaid goes through operator selection and passes the recharge type as the rechargetype
		// extra.
		assertEquals("Mobile", intent.getStringExtra("rechargetype"));
		tap(grid, "Add Money");
		assertEquals(Addmoney.class.getName(), started(main));
	}

	@Test
	public void moreTilesFollowTheUserType() throws Exception {
		signIn("retailer", "ret&123");
		GridView grid = tiles(main(), R.id.nav_more);
		// The More menu depends on who is signed in: the retailer sees 7 tiles and dist sees 16.
		assertEquals(7, grid.getAdapter().getCount());
		tap(grid, "Recharge History");
		// The grid's context is the activity that started the screen, so it is cast to read the
		// started intent.
		assertEquals(Rechargehistory.class.getName(), started((Activity) grid.getContext()));

		// Signing in again replaces the user, and the new main() builds the menu for dist.
		signIn("dist", "dist&123");
		grid = tiles(main(), R.id.nav_more);
		assertEquals(16, grid.getAdapter().getCount());
		tap(grid, "Add Users");
		assertEquals(Adduser.class.getName(), started((Activity) grid.getContext()));
	}

	@Test
	public void logoutAsksFirstThenClearsTheLogin() throws Exception {
		signIn("retailer", "ret&123");
		MainActivity main = main();
		GridView grid = tiles(main, R.id.nav_more);
		tap(grid, "Logout");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel must close the dialog and keep the login.
		dialog.findViewById(R.id.bttnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(prefs().contains("Username"));

		tap(grid, "Logout");
		// Submit clears the stored login, shows a toast, starts Login and finishes the main
		// screen, all within the click.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bttnSubmit).performClick();
		assertFalse(prefs().contains("Username"));
		assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), started(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void statementButtonOpensTheAccountReport() throws Exception {
		signIn("retailer", "ret&123");
		MainActivity main = main();
		drawer(main, R.id.nav_more);
		// The statement button is in the More fragment, so the drawer has to show that fragment
		// first.
		main.findViewById(R.id.bttnAcstmt).performClick();
		assertEquals(AccountReport.class.getName(), started(main));
	}

	@Test
	public void editsTheProfile() throws Exception {
		signIn("retailer", "ret&123");
		EditProfile profile = fromDrawer(EditProfile.class, R.id.nav_profile);
		// The fields fill only after the profile reply arrives, so the test waits on the name
		// field.
		waitFor(() -> text(profile, R.id.etName).equals("Ravi_Retailer"));
		assertEquals("9000000005", text(profile, R.id.etNumber));
		// The number is shown but cannot be edited.
		assertFalse(profile.findViewById(R.id.etNumber).isEnabled());
		((EditText) profile.findViewById(R.id.etEmail)).setText("");
		// Save is an options-menu item, so it is clicked through the shadow activity.
		shadowOf(profile).clickMenuItem(R.id.mybutton);
		// An empty email is refused and nothing is saved.
		assertEquals("Please enter email", waitForDialog());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();

		((EditText) profile.findViewById(R.id.etEmail)).setText("ravi@example.com");
		((EditText) profile.findViewById(R.id.etName)).setText("Ravi Kumar");
		shadowOf(profile).clickMenuItem(R.id.mybutton);
		assertEquals("Profile updated successfully", waitForDialog());
		// Reads the profile back from the backend to show that the change was stored and not just
		// displayed.
		String saved = get("getprofile.aspx?UserName=retailer&Password=ret%26123");
		assertEquals("Ravi Kumar", tag(saved, "CustName"));
		assertEquals("ravi@example.com", tag(saved, "Email"));
	}

	@Test
	public void changesThePassword() throws Exception {
		signIn("retailer", "ret&123");
		ChangePwd change = fromDrawer(ChangePwd.class, R.id.nav_password);
		((EditText) change.findViewById(R.id.etOldPwd)).setText("ret&123");
		((EditText) change.findViewById(R.id.etNewPwd)).setText("new456");
		((EditText) change.findViewById(R.id.etConPwd)).setText("new465");
		change.findViewById(R.id.bttnAdd).performClick();
		// The confirmation differs from the new password by two swapped digits. The message is
		// read at once with dialogText rather than waited for.
		assertEquals("New password and confirm password not same", dialogText());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();

		((EditText) change.findViewById(R.id.etConPwd)).setText("new456");
		change.findViewById(R.id.bttnAdd).performClick();
		assertEquals("Password changed successfully", waitForDialog());
		// On success the stored password is replaced, so later requests use it, and the backend
		// accepts it too.
		assertEquals("new456", prefs().getString("Password", null));
		assertEquals("Success", tag(get("getprofile.aspx?UserName=retailer&Password=new456"), "status"));
	}

	@Test
	public void contactUsShowsTheSettings() throws Exception {
		signIn("retailer", "ret&123");
		ContactUs contact = fromDrawer(ContactUs.class, R.id.nav_contact);
		// Waits until the contact settings fill the first field; the other fields are then read
		// without waiting.
		waitFor(() -> text(contact, R.id.tvCC).equals("+91 9000000000"));
		assertEquals("support@example.com", text(contact, R.id.tvEmail));
		assertEquals("10:00 AM to 7:00 PM, Monday to Saturday", text(contact, R.id.tvHrs));
		assertTrue(text(contact, R.id.tvWelcome).endsWith("support@example.com"));
	}
}
