/*
 * Tests the recharge history, downline report and commission screens, using recharges made
 * directly through the backend. open builds a report screen and waits until its spinner has an
 * adapter and its grid shows the expected number of rows, so later checks run on loaded data.
 * search presses the screen's search button and waits for the progress bar to hide before counting
 * rows. select sets a spinner position and advances the main looper by 100 ms so the selection
 * takes effect before the next search.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

public class RechargeReportsTest extends AppTest {

	private String recharge(String user, String password, String pin, String operator, String number) throws Exception {
		// Returns only the reply's id tag, which the complaint message later quotes.
		return tag(get("MobRecharge.aspx?UserName=" + user + "&Password=" + password + "&PIN=" + pin + "&operatorcode=" + operator
				+ "&number=" + number + "&amount=100&rechargeType=Mobile"), "id");
	}

	// Runs the screen's search and waits for its reply; returns the rows shown.
	private static int search(Activity screen) {
		screen.findViewById(R.id.bttnSearch).performClick();
		waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return ((GridView) screen.findViewById(R.id.gridView)).getAdapter().getCount();
	}

	private static View row(Activity screen, int position) {
		GridView grid = screen.findViewById(R.id.gridView);
		return grid.getAdapter().getView(position, null, grid);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent, int rows) {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		GridView grid = screen.findViewById(R.id.gridView);
		// Both the spinner and the grid must be filled before any check runs.
		waitFor(() -> ((Spinner) screen.findViewById(R.id.spUsers)).getAdapter() != null && grid.getAdapter().getCount() == rows);
		return screen;
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Advances the main looper's clock by 100 ms so that work queued by the selection runs
		// before the next search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void rechargeHistoryTakesAComplaintAndFilters() throws Exception {
		signIn("retailer", "ret&123");
		String first = recharge("retailer", "ret%26123", "1234", "AT", "9876543210");
		recharge("retailer", "ret%26123", "1234", "JO", "9123456780");
		// Two recharges are made. Row 0 is the newer one, to 9123456780, and row 1 is the older
		// one, which the complaint section uses.
		Rechargehistory history = open(Rechargehistory.class, new Intent(context(), Rechargehistory.class), 2);
		// A tap on a row opens nothing: no recharge type came with the screen
		((GridView) history.findViewById(R.id.gridView)).performItemClick(row(history, 0), 0, 0);
		assertNull(shadowOf(history).getNextStartedActivity());

		// Complain on the older recharge: afterwards the reopened history shows it as disputed
		View older = row(history, 1);
		assertTrue(((TextView) older.findViewById(R.id.grid_item_title)).getText().toString().contains("9876543210"));
		older.findViewById(R.id.bttnComplain).performClick();
		AlertDialog complaint = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) complaint.findViewById(R.id.etRemarks)).setText("Not received");
		complaint.findViewById(R.id.bttnSubmit).performClick();
		// The message names the id that the first recharge returned.
		assertEquals("Complaint registered for recharge " + first, waitForDialog());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
		// After OK, the history finishes and starts again. The reopened copy is built from the
		// intent it started.
		assertTrue(history.isFinishing());
		history = open(Rechargehistory.class, shadowOf(history).getNextStartedActivity(), 2);
		// A disputed row hides its complain button and shows details instead, while the other
		// recharge keeps its button.
		assertEquals(View.GONE, row(history, 1).findViewById(R.id.bttnComplain).getVisibility());
		assertEquals(View.VISIBLE, row(history, 1).findViewById(R.id.bttnDetails).getVisibility());
		assertEquals(View.VISIBLE, row(history, 0).findViewById(R.id.bttnComplain).getVisibility());

		// Number search, then the status filter (getstatus.aspx: All, Success, Failure, ...), then the date range
		((EditText) history.findViewById(R.id.etNo)).setText("91234");
		assertEquals(1, search(history));
		assertTrue(((TextView) row(history, 0).findViewById(R.id.grid_item_title)).getText().toString().contains("Jio"));
		((EditText) history.findViewById(R.id.etNo)).setText("");
		Spinner status = history.findViewById(R.id.spUsers);
		assertEquals("Success", status.getAdapter().getItem(1));
		// Position 2, Failure, matches neither successful recharge. Position 1, Success, shows
		// both again.
		select(status, 2);
		assertEquals(0, search(history));
		select(status, 1);
		assertEquals(2, search(history));
		history.findViewById(R.id.etFrom).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A from-date of tomorrow leaves out both recharges, which were made today.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date is set with the dialog's own positive button. Idling the looper then applies
		// the chosen date before the search.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, search(history));
	}

	@Test
	public void downlineReportShowsTheDownlinesRechargesByUser() throws Exception {
		// Both recharges are made before dist signs in, one by retailer and one by user.
		recharge("retailer", "ret%26123", "1234", "AT", "9876543210");
		recharge("user", "user123", "5555", "JO", "9123456780");
		signIn("dist", "dist&123");
		// The report first shows both users' recharges, as two rows.
		DownlineReport report = open(DownlineReport.class, new Intent(context(), DownlineReport.class), 2);
		Spinner users = report.findViewById(R.id.spUsers);
		// Each user appears with their name and login in brackets. Choosing retailer leaves only
		// that user's row.
		assertEquals("Ravi_Retailer (retailer)", users.getAdapter().getItem(1));
		select(users, 1);
		assertEquals(1, search(report));
		assertTrue(((TextView) row(report, 0).findViewById(R.id.grid_item_title)).getText().toString().startsWith("retailer"));
		((GridView) report.findViewById(R.id.gridView)).performItemClick(row(report, 0), 0, 0);
		// Tapping a report row starts no activity.
		assertNull(shadowOf(report).getNextStartedActivity());
	}

	@Test
	public void commissionIsGroupedByService() throws Exception {
		signIn("retailer", "ret&123");
		Comm comm = Robolectric.buildActivity(Comm.class).setup().get();
		ExpandableListView list = comm.findViewById(R.id.lvExp);
		// The adapter is set only after the commission data arrives, so its presence means the
		// data has loaded.
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(8, adapter.getGroupCount());
		assertEquals("Prepaid", adapter.getGroup(0));
		assertEquals(4, adapter.getChildrenCount(0));
		// Children are "operator&&rate" (Gas's " && "), shown as operator and rate
		for (int[] at : new int[][] {{0, 0}, {5, 0}}) {
			// Group 0 child 0 uses the plain separator and group 5 child 0 the spaced one. Both
			// must split into the same two text fields.
			View child = adapter.getChildView(at[0], at[1], false, null, list);
			// The two texts are joined with | so that one assertion checks both.
			String shown = ((TextView) child.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) child.findViewById(android.R.id.text2)).getText();
			assertEquals(at[0] == 0 ? "Airtel|2.50" : "City Gas Limited|0.40", shown);
		}
	}
}
