/*
 * Drives the Addmoney screen under Robolectric against the local test backend. open signs in and
 * makes the chooser resolvable. pay walks an amount through the UPI app dialog to a faked UPI
 * result. balances reads both balances back from login.aspx. The tests cover the amount bounds, a
 * successful payment credited to the chosen balance, and a failed one that credits nothing and
 * leaves the request rejected.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

public class AddmoneyTest extends AppTest {

	private Addmoney open() throws Exception {
		signIn("retailer", "ret&123");
		// The phone's chooser, which opens the chosen UPI app, is there.
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers the system chooser with an ACTION_CHOOSER filter, so the package manager can
		// resolve the chooser intent that Addmoney starts.
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(chooser);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(chooser, filter);
		// setup() runs create, start and resume, so the screen is ready for input.
		return Robolectric.buildActivity(Addmoney.class).setup().get();
	}

	private String balances() throws Exception {
		// Signs in again over plain HTTP only to read the current balances; the ampersand in the
		// password is sent as %26 so it survives the query string.
		String reply = get("login.aspx?UserName=retailer&Password=ret%26123&SerialNo=x&SerialNoUpdate=true");
		// Joined as main/second, for example "5000.00/11000.00" after a 1000 credit to the second
		// balance.
		return tag(reply, "balance") + "/" + tag(reply, "balance2");
	}

	// Asks to add the amount, picks PayNow in the app list and answers as the UPI app does with this result.
	private String pay(Addmoney activity, String amount, String upiResponse) {
		((EditText) activity.findViewById(R.id.etAmount)).setText(amount);
		activity.findViewById(R.id.bttnAdd).performClick();
		// The dialog opens only after the app list reply arrives, so the looper runs until it
		// shows.
		waitFor(() -> activity.upiDialog != null && activity.upiDialog.isShowing());
		RecyclerView list = activity.upiDialog.findViewById(R.id.card_recycler_view);
		// The backend offers two UPI apps, and the first row is the one paid with.
		assertEquals(2, list.getAdapter().getItemCount());
		View row = list.getLayoutManager().findViewByPosition(0);
		assertEquals("PayNow", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
		ImageView logo = row.findViewById(R.id.imgLogo);
		// Taps only after Picasso has set the logo, idling the main looper 100 ms at a time so its
		// delivery runs.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return logo.getDrawable() != null;
		});
		row.performClick();
		// The recorded intent is the chooser; the UPI intent it wraps sits in EXTRA_INTENT and
		// carries the app's package plus the payee and amount as the pa and am query parameters.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		Intent upi = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = upi.getData();
		assertEquals("com.example.upi", upi.getPackage());
		assertEquals("rechargeshop@okexample", uri.getQueryParameter("pa"));
		assertEquals(amount, uri.getQueryParameter("am"));
		// Hands back the UPI reply as a "response" extra of key=value pairs joined by &, resulting
		// in the dialog whose text pay returns.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("response", upiResponse));
		return waitForDialog();
	}

	@Test
	public void amountOutsideItsBoundsIsRefused() throws Exception {
		Addmoney activity = open();
		EditText amount = activity.findViewById(R.id.etAmount);
		View validate = activity.findViewById(R.id.tvValidate);
		// 499 and 50001 lie one outside the accepted range, and 500 and 50000 sit on its edges, so
		// the validation text toggles as each value is typed.
		amount.setText("499");
		assertEquals(View.VISIBLE, validate.getVisibility());
		activity.findViewById(R.id.bttnAdd).performClick();
		assertEquals("Please enter valid amount", dialogText());
		amount.setText("50001");
		assertEquals(View.VISIBLE, validate.getVisibility());
		amount.setText("500");
		assertEquals(View.GONE, validate.getVisibility());
		amount.setText("50000");
		assertEquals(View.GONE, validate.getVisibility());
		// The refused click created no payment request at the backend.
		assertFalse(get("paymentreqlist.aspx?UserName=retailer&Password=ret%26123").contains("<Recharge>"));
	}

	@Test
	public void upiPaymentCreditsTheChosenBalance() throws Exception {
		Addmoney activity = open();
		// Choosing DMR sends the money to the second balance: it goes from 10000.00 to 11000.00
		// while the main balance stays at 5000.00.
		activity.findViewById(R.id.rbDMR).performClick();
		assertEquals("₹ 1000.00 added to your DMR balance", pay(activity, "1000", "txnId=T1&Status=success&ApprovalRefNo=AP123"));
		assertEquals("5000.00/11000.00", balances());
		String requests = get("paymentreqlist.aspx?UserName=retailer&Password=ret%26123");
		assertEquals("Accepted", tag(requests, "Status"));
		assertTrue(tag(requests, "Remarks").contains("via PayNow"));
		// The amount field is cleared after a successful payment.
		assertEquals("", ((TextView) activity.findViewById(R.id.etAmount)).getText().toString());
	}

	@Test
	public void upiFailureIsReportedAndNothingCredited() throws Exception {
		Addmoney activity = open();
		// A failure status with an empty ApprovalRefNo credits nothing, so both balances keep
		// their starting values.
		assertEquals("Payment failed", pay(activity, "700", "Status=FAILURE&ApprovalRefNo="));
		assertEquals("5000.00/10000.00", balances());
		assertEquals("Rejected", tag(get("paymentreqlist.aspx?UserName=retailer&Password=ret%26123"), "Status"));
	}
}
