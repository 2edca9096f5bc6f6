/*
 * Drives the money-transfer screens through Robolectric against the backend that AppTest holds.
 * Each test signs in as the retailer, searches a known sender on SendMoney, and builds Dmr from
 * the intent that search starts. Helpers find Dmr's tab fragments by class to read their grids,
 * build adapter rows directly, and press dialog buttons. The controller kept in dmr lets a test
 * pause and resume Dmr so that it loads again. waitForTransfers runs after every setup or resume,
 * so the Transactions tab's reply arrives while the test is still running.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DmrTest extends AppTest {

	/**
	 * Kept as a controller rather than the bare activity so that tests can pause and resume it.
	 * Each call to openDmr sets it anew.
	 */
	private ActivityController<Dmr> dmr;

	// Sends money to the known sender 9800000001 as a user does: SendMoney opens Dmr.
	private Dmr openDmr() throws Exception {
		signIn("retailer", "ret&123");
		SendMoney send = Robolectric.buildActivity(SendMoney.class).setup().get();
		((EditText) send.findViewById(R.id.etMobile)).setText("9800000001");
		send.findViewById(R.id.bttnSearch).performClick();
		// The started activity is read only after SendMoney has finished, which marks its search
		// as handled.
		waitFor(send::isFinishing);
		// Dmr is built from the exact intent SendMoney started, so it gets whatever extras the
		// search put there.
		dmr = Robolectric.buildActivity(Dmr.class, shadowOf(send).getNextStartedActivity()).setup();
		waitForTransfers();
		return dmr.get();
	}

	// Waits until the Transactions tab has its reply, so that none arrives after the test.
	private void waitForTransfers() {
		// The progress bar is looked up in the grid's parent, which is the Transactions tab's
		// layout. This needs that tab's fragment to be attached, because grid returns null when it
		// is not.
		waitFor(() -> ((View) grid(dmr.get(), Dmrlist.class).getParent()).findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	/**
	 * Returns the grid of the first attached fragment of the given class. It returns null when no
	 * such fragment is attached, for example a pager tab whose view has not been made yet.
	 */
	private static GridView grid(Dmr activity, Class<? extends Fragment> tab) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return f.getView().findViewById(R.id.gridView);
			}
		}
		return null;
	}

	private static View row(GridView grid, int position) {
		// Builds a fresh row from the adapter with no recycled view, so the row reflects the
		// current data without a layout pass.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// Presses the positive button of the newest alert dialog. Validate, transfer and delete
		// each show such a confirmation before acting.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	// The next activity that a row's button starts, built.
	private <T extends android.app.Activity> T next(Class<T> type) {
		// A one-element array lets the lambda store the intent it polls for, because a lambda can
		// capture only effectively final locals.
		Intent[] started = new Intent[1];
		// Polls rather than reading once, so a start that happens after a background reply is
		// still caught. getNextStartedActivity also removes the intent it returns.
		waitFor(() -> (started[0] = shadowOf(dmr.get()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	@Test
	public void beneficiariesAreListedAndValidated() throws Exception {
		GridView grid = grid(openDmr(), Beneficiaries.class);
		// The known sender starts with exactly one beneficiary. The add test expects two after
		// adding one, and the delete test expects none after deleting it.
		assertEquals(1, grid.getAdapter().getCount());
		View row = row(grid, 0);
		assertEquals("Mohan_Lal", text(row, R.id.tvAccountName));
		assertEquals("123456789012", text(row, R.id.tvAccountNo));
		assertEquals("SBIN0000123", text(row, R.id.tvIFSC));
		row.findViewById(R.id.bttnValidate).performClick();
		confirm();
		assertEquals("Beneficiary verified: Mohan_Lal", waitForDialog());
	}

	@Test
	public void addedBeneficiaryShowsInTheFirstTab() throws Exception {
		Dmr activity = openDmr();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		pager.setCurrentItem(2, false); // the tab's view is made at once, as when a swipe has settled
		activity.findViewById(R.id.bttnAdd).performClick();
		// With every field empty, Add stops at the first check, the name. The message is read at
		// once with dialogText, because it appears as soon as the button is clicked.
		assertEquals("Please enter beneficiary name", dialogText());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
		// The IFSC is typed in lower case here, and the list later shows it upper-cased.
		String[] values = {"Asha Devi", "987654321098", "HDFC Bank", "hdfc0000456"};
		int[] ids = {R.id.etName, R.id.etAccountNo, R.id.etBank, R.id.etIFSC};
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
		activity.findViewById(R.id.bttnAdd).performClick();
		assertEquals("Beneficiary added successfully", waitForDialog());
		// On the first tab the new beneficiary must be the second row, after the existing one.
		pager.setCurrentItem(0, false);
		GridView grid = grid(activity, Beneficiaries.class);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("HDFC0000456", text(row(grid, 1), R.id.tvIFSC));
	}

	@Test
	public void transferNeedsEnoughDmrBalanceThenIsListed() throws Exception {
		row(grid(openDmr(), Beneficiaries.class), 0).findViewById(R.id.bttnTransfer).performClick();
		TransferMoney transfer = next(TransferMoney.class);
		assertEquals("123456789012", text(transfer.findViewById(android.R.id.content), R.id.tvAccountNo));
		EditText amount = transfer.findViewById(R.id.etAmount);
		// 9950 is refused with the balance message. The same screen is then reused with 1000.
		amount.setText("9950");
		transfer.findViewById(R.id.bttnTransfer).performClick();
		confirm();
		assertEquals("Insufficient DMR balance", waitForDialog());
		amount.setText("1000");
		transfer.findViewById(R.id.bttnTransfer).performClick();
		confirm();
		waitFor(transfer::isFinishing);
		// After the 1000 transfer, the stored Balance2 value reads 8990.00.
		assertEquals("8990.00", prefs().getString("Balance2", null));
		// Only the text before the first " (" is compared, so whatever follows it in the toast is
		// ignored.
		assertEquals("₹ 1000.00 transferred to Mohan_Lal", ShadowToast.getTextOfLatestToast().split(" \\(")[0]);
		// Pausing and resuming Dmr makes its tabs load again, so the transfer just made appears in
		// the Transactions grid.
		dmr.pause().resume();
		waitForTransfers();
		GridView transfers = grid(dmr.get(), Dmrlist.class);
		assertEquals(1, transfers.getAdapter().getCount());
		View row = row(transfers, 0);
		assertEquals("IMPS", text(row, R.id.tvTtype));
		assertEquals("₹ 8990.00", text(row, R.id.tvBalance));
	}

	@Test
	public void beneficiaryIsDeletedWithOtp() throws Exception {
		row(grid(openDmr(), Beneficiaries.class), 0).findViewById(R.id.bttnDelete).performClick();
		confirm();
		DeleteBene delete = next(DeleteBene.class);
		((EditText) delete.findViewById(R.id.etOTP)).setText(backend.lastOtp());
		delete.findViewById(R.id.bttnTransfer).performClick();
		waitFor(delete::isFinishing);
		// The stored data string must no longer contain the deleted account number.
		assertFalse(prefs().getString("data", "").contains("123456789012"));
		dmr.pause().resume();
		waitForTransfers();
		assertEquals(0, grid(dmr.get(), Beneficiaries.class).getAdapter().getCount());
	}
}
