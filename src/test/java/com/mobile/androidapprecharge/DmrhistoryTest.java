/*
 * Checks the transfer history screen. One NEFT transfer is made by a direct request, then
 * Dmrhistory must list it and share its details through an ACTION_SEND intent. The screen must
 * also show nothing for a date range that excludes the transfer.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DmrhistoryTest extends AppTest {

	@Test
	public void listsTheTransfersOfTheDateRangeAndSharesOne() throws Exception {
		signIn("retailer", "ret&123");
		get("dmr.aspx?UserName=retailer&Password=ret%26123&mode=NEFT&mobile=9800000001&Amount=600&accountno=123456789012");
		Dmrhistory activity = Robolectric.buildActivity(Dmrhistory.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridView);
		// Waits for the list to load. A count of exactly one also proves that no other transfer is
		// listed.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		View row = grid.getAdapter().getView(0, null, grid);
		String title = ((TextView) row.findViewById(R.id.grid_item_title)).getText().toString();
		assertTrue(title, title.startsWith("Type: NEFT\nMohan_Lal - 123456789012\nState Bank of India"));
		// The row's cost is not the bare amount sent: 600 sent shows as 606.00.
		assertEquals("₹ 606.00", ((TextView) row.findViewById(R.id.tvCost)).getText().toString());
		row.findViewById(R.id.imgShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Accountno: 123456789012\nBankname: State Bank of India"));

		((EditText) activity.findViewById(R.id.etFrom)).setText("01-01-2020");
		((EditText) activity.findViewById(R.id.etTo)).setText("31-12-2020");
		activity.findViewById(R.id.bttnSearch).performClick();
		// A range that leaves out the transfer made in this test must toast and empty the grid.
		waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid.getAdapter().getCount());
	}
}
