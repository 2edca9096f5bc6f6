/*
 * Drives each recharge type from choosing an operator to a finished recharge, then checks the
 * backend's records. pickOperator builds SelectOperator, waits for its operators, taps the first
 * and returns the intent that tap started. open builds that screen as a Datacard subclass and
 * drops the intent it started at launch. recharge fills in the number and amount, goes through the
 * confirm dialog and, when a PIN is given, the PIN dialog, then returns the message that ends the
 * attempt. all collects every value of one tag from a backend reply.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RechargeTest extends AppTest {

	/**
	 * Each entry is sent as the rechargetype extra. Its index also gives each type its own number.
	 */
	private static final String[] TYPES = {"Mobile", "DTH", "Data Card", "Postpaid", "Electricity", "Gas", "Insurance", "Landline", "DTH Connection"};

	// SelectOperator for the type: waits for the operators, taps the first one and returns the screen it opens.
	private Intent pickOperator(Intent select) {
		SelectOperator screen = Robolectric.buildActivity(SelectOperator.class, select).setup().get();
		GridView grid = screen.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		return shadowOf(screen).getNextStartedActivity();
	}

	private Datacard open(Intent screen) throws Exception {
		// The class is read from the intent, so one helper opens Prepaid, DTH and the rest.
		// asSubclass fails the test if the screen is not a Datacard.
		Datacard opened = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Datacard.class), screen).setup().get();
		shadowOf(opened).clearNextStartedActivities(); // the contacts permission request made at start
		return opened;
	}

	private static void click(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	// Fills the screen and recharges (confirm, then the PIN when one is given); returns the message shown.
	private String recharge(Datacard screen, String number, String amount, String pin) {
		((EditText) screen.findViewById(R.id.etMobile)).setText(number);
		((EditText) screen.findViewById(R.id.etAmount)).setText(amount);
		screen.findViewById(R.id.bttnRecharge).performClick();
		// A message that is already showing right after the click means a field check failed.
		// There is then no confirm dialog, so that message is returned.
		if (dialogText() != null) {
			return dialogText();
		}
		// Confirms the recharge. With PIN security on, a second dialog then asks for the PIN.
		click(R.id.bttnSubmit);
		if (pin != null) {
			AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) pinDialog.findViewById(R.id.etRemarks2)).setText(pin);
			click(R.id.bttnOK);
		}
		return waitForDialog();
	}

	private static List<String> all(String xml, String tag) {
		List<String> values = new ArrayList<>();
		// Matches only values that contain no '<', adding each in reply order. A tag that never
		// appears gives an empty list.
		for (Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml); m.find(); ) {
			values.add(m.group(1));
		}
		return values;
	}

	@Test
	public void rechargeMenuTileListsOperatorsAndOpensTheTypesScreen() throws Exception {
		signIn("retailer", "ret&123");
		// A bare Activity hosts the fragment so the menu can be tested without MainActivity.
		// commitNow attaches it at once.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RechargeMenuFragment menu = new RechargeMenuFragment();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
		((GridView) menu.getView().findViewById(R.id.grid_view_image_text)).performItemClick(null, 1, 1);
		Intent select = shadowOf(host).getNextStartedActivity();
		assertEquals(SelectOperator.class.getName(), select.getComponent().getClassName());
		assertEquals("Mobile", select.getStringExtra("rechargetype"));

		Intent prepaid = pickOperator(select);
		assertEquals(Prepaid.class.getName(), prepaid.getComponent().getClassName());
		assertEquals("Airtel", prepaid.getStringExtra("title"));
		assertEquals("AT", prepaid.getStringExtra("opcode"));
		// Only the end of the image address is checked.
		assertTrue(prepaid.getStringExtra("image").endsWith("airtel.png"));
		Datacard screen = open(prepaid);
		assertEquals("Prepaid", screen.getTitle().toString());
		assertEquals("Airtel", ((TextView) screen.findViewById(R.id.tvOperator)).getText().toString());
	}

	@Test
	public void rechargesOnEachTypesScreenAndChargesTheAmount() throws Exception {
		signIn("retailer", "ret&123");
		for (int i = 0; i < TYPES.length; i++) {
			Datacard screen = open(pickOperator(new Intent(context(), SelectOperator.class).putExtra("rechargetype", TYPES[i])));
			// The numbers differ in one digit, i. For example, Mobile gets 9876543200 and DTH
			// Connection (i = 8) gets 9876543280, so each message can be matched to its type.
			String message = recharge(screen, "98765432" + i + "0", "10", "1234");
			assertTrue(TYPES[i] + ": " + message, message.contains("to 98765432" + i + "0") && message.endsWith("successful"));
			// A successful recharge empties both fields.
			assertEquals("", ((EditText) screen.findViewById(R.id.etMobile)).getText().toString());
			assertEquals("", ((EditText) screen.findViewById(R.id.etAmount)).getText().toString());
		}
		List<String> services = all(get("getrecharges.aspx?UserName=retailer&Password=ret%26123"), "Service");
		for (int i = 0; i < TYPES.length; i++) {
			// The reply lists the newest first, so the first type recharged comes last. For
			// example, services.get(8) must be Mobile.
			assertEquals(TYPES[i], services.get(TYPES.length - 1 - i));
		}
		List<String> debits = all(get("acreport.aspx?UserName=retailer&Password=ret%26123&rtype=Recharge"), "Debit");
		assertEquals(TYPES.length, debits.size());
		// Every recharge, whatever its type, debits exactly its amount of 10.00.
		assertTrue(debits.stream().allMatch("10.00"::equals));
	}

	@Test
	public void rechargeRefusesBadInputWrongPinAndTooLittleBalance() throws Exception {
		signIn("retailer", "ret&123");
		// Opens the screen directly with the extras that operator selection would pass.
		Intent intent = new Intent(context(), Datacard.class).putExtra("title", "JioFi").putExtra("image", backend.baseUrl() + "images/x.png").putExtra("opcode", "JF");
		Datacard screen = open(intent);
		// Each call breaks exactly one rule and stops at that check. 987654321 has only 9 digits.
		assertEquals("Please enter datacard no", recharge(screen, "", "10", "1234"));
		assertEquals("Datacard no must be 10 digit", recharge(screen, "987654321", "10", "1234"));
		assertEquals("Please enter amount", recharge(screen, "9876543210", "", "1234"));
		// 4321 is not the signed-in user's PIN, which is 1234, and 6000 is more than the balance
		// allows.
		assertEquals("Invalid PIN", recharge(screen, "9876543210", "10", "4321"));
		assertEquals("Insufficient balance", recharge(screen, "9876543210", "6000", "1234"));
		// An empty Id in the last-recharges reply shows that none of the refused attempts was
		// recorded.
		assertEquals("", tag(get("lastrecharges.aspx?UserName=retailer&Password=ret%26123"), "Id"));

		// With PIN security off no PIN is asked, and the backend takes none
		prefs().edit().putString("pinsecurity", "off").commit();
		// A fresh screen is opened after the setting changes. A null PIN makes recharge skip the
		// PIN dialog.
		assertTrue(recharge(open(intent), "9876543210", "10", null).endsWith("successful"));
	}

	@Test
	public void prepaidPlansFillTheAmount() throws Exception {
		signIn("retailer", "ret&123");
		Datacard prepaid = open(new Intent(context(), Prepaid.class).putExtra("title", "Airtel").putExtra("image", backend.baseUrl() + "images/x.png").putExtra("opcode", "AT"));
		((EditText) prepaid.findViewById(R.id.etMobile)).setText("9876543210");
		prepaid.findViewById(R.id.bttnPlans).performClick();
		// The plans button starts the plans screen for a result, passing the operator and number
		// as operator1 and no1.
		ShadowActivity.IntentForResult started = shadowOf(prepaid).getNextStartedActivityForResult();
		assertEquals(2018, started.requestCode);
		assertEquals("Airtel", started.intent.getStringExtra("operator1"));
		assertEquals("9876543210", started.intent.getStringExtra("no1"));

		SelectOffer offers = Robolectric.buildActivity(SelectOffer.class, started.intent).setup().get();
		RecyclerView list = offers.findViewById(R.id.card_recycler_view);
		// Waits for the adapter and all three plans before laying out.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
		list.measure(0, 0);
		// Measuring and laying out the list binds its rows, so findViewHolderForAdapterPosition
		// can return one.
		list.layout(0, 0, 480, 800);
		View row = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("Rs. 479", ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
		assertEquals("Unlimited calls, 1.5 GB/day, 56 days", ((TextView) row.findViewById(R.id.tvDetails)).getText().toString());
		// Tapping a plan finishes the offers screen with RESULT_OK.
		row.performClick();
		assertTrue(offers.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(offers).getResultCode());

		// The offers screen's result is delivered to the prepaid screen by hand. Its amount field
		// then holds 479, the plan's "Rs. 479" without the prefix.
		shadowOf(prepaid).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(offers).getResultIntent());
		assertEquals("479", ((EditText) prepaid.findViewById(R.id.etAmount)).getText().toString());
	}

	@Test
	public void dthInfoShowsTheSubscribersRecharges() throws Exception {
		signIn("retailer", "ret&123");
		get("MobRecharge.aspx?UserName=retailer&Password=ret%26123&operatorcode=TS&number=1234567890&amount=250&PIN=1234&rechargeType=DTH");
		Datacard dth = open(new Intent(context(), DTH.class).putExtra("title", "Tata Play").putExtra("image", backend.baseUrl() + "images/x.png").putExtra("opcode", "TS"));
		((EditText) dth.findViewById(R.id.etMobile)).setText("1234567890");
		dth.findViewById(R.id.bttnInfo).performClick();
		// The test waits because the info screen may start only after the button's work is done.
		waitFor(() -> shadowOf(dth).peekNextStartedActivity() != null);
		Intent info = shadowOf(dth).getNextStartedActivity();
		assertEquals("Tata Play", info.getStringExtra("operator1"));
		assertEquals("1234567890", info.getStringExtra("no1"));

		Activity screen = Robolectric.buildActivity(Dthinfo.class, info).setup().get();
		assertEquals("1234567890", ((TextView) screen.findViewById(R.id.tvNumber)).getText().toString());
		String shown = ((TextView) screen.findViewById(R.id.tvResponse)).getText().toString();
		// "Recharges: 1" and ₹ 250.00 match the single recharge made above.
		assertTrue(shown, shown.contains("Operator: Tata Play\nRecharges: 1\nLast recharge: ₹ 250.00"));
	}
}
