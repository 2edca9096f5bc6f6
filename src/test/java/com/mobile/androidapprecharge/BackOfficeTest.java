/*
 * Robolectric tests of the back-office screens against the test backend. Each test signs in as a
 * role and opens a screen with open. It then drives the screen through type, click, select and the
 * dialog helpers ok and yes. Finally it checks both what the screen shows and what the backend
 * reports through direct HTTP calls. The list helpers wait for the progress bar to go away before
 * reading the GridView.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The back office: users, credit and debit, the user lists, payment requests, banks and bank accounts, the account report.
public class BackOfficeTest extends AppTest {

	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(context(), screen);
		// Extras come as name, value pairs, for example open(CreditBalance.class, "creditid", id)
		// puts one string extra; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() takes the activity through create, start and resume before the test touches it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// Waits for the newest my_dialog message, closes it with OK and returns its text.
	private static String ok() {
		String text = waitForDialog();
		// Closing it matters: waitForDialog accepts any latest dialog that is showing, so one left
		// open would satisfy the next ok() at once with stale text.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
		return text;
	}

	private static void yes() {
		// Confirms the platform AlertDialog's positive button, as the delete and password prompts
		// ask.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Idles the looper so the work the selection queued, such as the item-selected callback,
		// runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Waits until the screen's list has its reply.
	private static GridView loaded(View root) {
		// A screen that never hides its progressBar makes this time out after 10 s.
		waitFor(() -> root.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return (GridView) root.findViewById(R.id.gridView);
	}

	private static View row(GridView grid, int position) {
		// Builds the row from the adapter rather than reading laid-out children, so its buttons
		// carry the listeners the adapter attached.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static View content(Activity activity) {
		// android.R.id.content is the activity's content root, so ids are looked up in its own
		// layout.
		return activity.findViewById(android.R.id.content);
	}

	private String retailerField(String tag) throws Exception {
		// Reads one field of the first retailer that the distributor's name search returns,
		// straight from the backend.
		return tag(get("retailerlistnew.aspx?UserName=dist&Password=dist%26123&searchtext=Ravi"), tag);
	}

	@Test
	public void addsAUserOfALowerTypeWhoCanThenSignIn() throws Exception {
		signIn("superadmin", "super123");
		// The superadmin is offered seven user types, while the distributor below gets four, with
		// Retailer at position 1.
		assertEquals(7, ((Spinner) open(Adduser.class).findViewById(R.id.spUsertype)).getCount());
		signIn("dist", "dist&123");
		Adduser screen = open(Adduser.class);
		View root = content(screen);
		Spinner types = root.findViewById(R.id.spUsertype);
		assertEquals(4, types.getCount());
		assertEquals("Retailer", types.getItemAtPosition(1));
		// Submitting an empty form stops at the name check first.
		click(root, R.id.bttnAdd);
		assertEquals("Please enter name", ok());
		type(root, R.id.etName, "Neha Shop");
		type(root, R.id.etMobile, "9876500001");
		type(root, R.id.etEmail, "neha@example.com");
		select(types, 1);
		click(root, R.id.bttnAdd);
		assertEquals("Retailer added successfully. Password sent to 9876500001", ok());
		assertEquals("", text(root, R.id.etName));
		// The new user signs in with the password the backend last generated, which shows the
		// account exists.
		assertEquals("Success", tag(get("login.aspx?UserName=9876500001&Password=" + backend.lastPassword() + "&SerialNo=x&SerialNoUpdate=true"), "status"));
		assertTrue(get("retailerlistnew.aspx?UserName=dist&Password=dist%26123&searchtext=null").contains("<Name>Neha Shop</Name>"));
	}

	@Test
	public void creditsAUserAndRefusesADebitBeyondItsBalance() throws Exception {
		signIn("dist", "dist&123");
		// The creditid extra names the user that the spinner preselects once its list has loaded.
		View root = content(open(CreditBalance.class, "creditid", retailerField("CreditId")));
		Spinner users = root.findViewById(R.id.spUsers);
		waitFor(() -> users.getCount() > 1);
		assertEquals("Ravi_Retailer (retailer)", users.getSelectedItem());
		// Crediting 100 to Main raises the retailer's balance from 5000.00 to 5100.00.
		type(root, R.id.etAmount, "100");
		type(root, R.id.etRemarks, "float");
		click(root, R.id.bttnSubmit);
		assertEquals("₹ 100.00 credited to Ravi_Retailer (retailer) (Main)", ok());
		assertEquals("5100.00", retailerField("Balance"));
		((RadioButton) root.findViewById(R.id.rbDebit)).setChecked(true);
		((RadioButton) root.findViewById(R.id.rbDMR)).setChecked(true);
		// A debit of 10000.01 from DMR is 0.01 over the 10000.00 held, so it is refused and the
		// DMR balance is unchanged.
		type(root, R.id.etAmount, "10000.01");
		click(root, R.id.bttnSubmit);
		assertEquals("Insufficient balance in user's account", ok());
		assertEquals("10000.00", retailerField("DMR"));
	}

	@Test
	public void listsRetailersAndDistributorsWithTheirActions() throws Exception {
		signIn("dist", "dist&123");
		RetailerList retailers = open(RetailerList.class);
		View root = content(retailers);
		// Three retailers load unfiltered, and the name search narrows the list to one.
		assertEquals(3, loaded(root).getCount());
		type(root, R.id.etNo, "Ravi");
		click(root, R.id.bttnSearch);
		GridView grid = loaded(root);
		assertEquals(1, grid.getCount());
		View row = row(grid, 0);
		assertEquals("retailer", text(row, R.id.tvUsername));
		// Transfer opens CreditBalance for that row's user and passes its creditid.
		click(row, R.id.bttnTransfer);
		Intent started = shadowOf(retailers).getNextStartedActivity();
		assertEquals(CreditBalance.class.getName(), started.getComponent().getClassName());
		assertEquals(retailerField("CreditId"), started.getStringExtra("creditid"));
		// The password icon asks for confirmation first; the backend then sends the existing
		// password, which lastPassword reports.
		click(row, R.id.imgForgot);
		yes();
		assertEquals("Password sent to 9000000005", ok());
		assertEquals("ret&123", backend.lastPassword());
		// A tap on a row names the user and opens nothing: no recharge type came with the screen
		grid.performItemClick(row, 0, 0);
		assertEquals("Ravi_Retailer", ShadowToast.getTextOfLatestToast());
		signIn("admin", "admin&123");
		DistributorList distributors = open(DistributorList.class);
		grid = loaded(content(distributors));
		assertEquals(2, grid.getCount());
		// For distributors, too, a tap only toasts the name and starts no activity.
		grid.performItemClick(row(grid, 0), 0, 0);
		assertEquals(tag(get("distributorlistnew.aspx?UserName=admin&Password=admin%26123&searchtext=null"), "Name"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(distributors).getNextStartedActivity());
	}

	@Test
	public void requestsAPaymentAndListsItWithItsStatus() throws Exception {
		signIn("retailer", "ret&123");
		Paymentreq screen = open(Paymentreq.class);
		// Fragment 0 holds the request form, and fragment 1, reached by paging, holds the request
		// list.
		View form = screen.getSupportFragmentManager().getFragments().get(0).getView();
		Spinner banks = form.findViewById(R.id.spBanks);
		waitFor(() -> banks.getCount() > 1);
		// Each bank entry combines the bank name and the account number.
		assertEquals("Axis Bank 917020012345678", banks.getItemAtPosition(1));
		// Mode position 6 is NEFT, as the list row shows afterwards.
		select((Spinner) form.findViewById(R.id.spPaymentMode), 6);
		select(banks, 1);
		type(form, R.id.etAmount, "500");
		type(form, R.id.etReference, "UTR1");
		type(form, R.id.etRemarks, "April");
		click(form, R.id.bttnAdd);
		assertEquals("Payment request submitted successfully", ok());
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
		View row = row(loaded(screen.getSupportFragmentManager().getFragments().get(1).getView()), 0);
		assertEquals("Pending", text(row, R.id.tvStatus));
		assertEquals("Main", text(row, R.id.tvBalancetype));
		assertEquals("NEFT", text(row, R.id.tvMode));
		assertEquals("₹ 500.00", text(row, R.id.tvAmount));
		// Reference and remarks share one cell, joined by a newline.
		assertEquals("UTR1\nApril", text(row, R.id.tvRemarks));
	}

	@Test
	public void acceptsOrRejectsTheDownlinesPaymentRequests() throws Exception {
		// Two requests are made over HTTP before sign-in: NEFT for 500 and IMPS for 700.
		String bank = tag(get("getbanks.aspx?UserName=retailer&Password=ret%26123"), "Id");
		get("updatepayment.aspx?UserName=retailer&Password=ret%26123&bankid=" + bank + "&mode=NEFT&balancetype=Main&amount=500&refno=UTR1");
		get("updatepayment.aspx?UserName=retailer&Password=ret%26123&bankid=" + bank + "&mode=IMPS&balancetype=Main&amount=700&refno=UTR2");
		signIn("dist", "dist&123");
		UserPaymentRequest screen = open(UserPaymentRequest.class);
		View root = content(screen);
		GridView grid = loaded(root);
		// The newer request, the 700 one with UTR2, is listed first.
		assertEquals(2, grid.getCount());
		View row = row(grid, 0);
		assertEquals("Ravi_Retailer (retailer)", text(row, R.id.tvUser));
		assertEquals("UTR2", text(row, R.id.tvReference));
		// Rejecting credits nothing: the balance stays 5000.00 and the list reloads with one
		// request.
		click(row, R.id.bttnReject);
		assertEquals("Payment request rejected", ok());
		grid = loaded(root);
		assertEquals(1, grid.getCount());
		assertEquals("5000.00", retailerField("Balance"));
		// Accepting the 500 request raises the balance to 5500.00; with no requests left, the
		// screen toasts and finishes.
		click(row(grid, 0), R.id.bttnAccept);
		assertEquals("Payment request accepted: ₹ 500.00 credited to Ravi_Retailer (retailer)", ok());
		assertEquals("5500.00", retailerField("Balance"));
		waitFor(screen::isFinishing);
		assertEquals("No payment request found", ShadowToast.getTextOfLatestToast());
		// A failed request shows its error and keeps the screen
		backend.stop();
		UserPaymentRequest failed = open(UserPaymentRequest.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ConnectException"));
		assertFalse(failed.isFinishing());
	}

	@Test
	public void showsTheAccountsToPayInto() throws Exception {
		signIn("retailer", "ret&123");
		GridView grid = loaded(content(open(Bankdetails.class)));
		assertEquals(2, grid.getCount());
		View row = row(grid, 0);
		assertEquals("Axis Bank", text(row, R.id.tvName));
		// The details are the account holder, number and IFSC, joined by newlines.
		assertEquals("Deepak_Dist\n917020012345678\nUTIB0000917", text(row, R.id.tvDetails));
		assertEquals("Station Road", text(row, R.id.tvBranch));
	}

	@Test
	public void addsABankNameButNotAnEmptyOne() throws Exception {
		signIn("admin", "admin&123");
		View root = content(open(AddBank.class));
		click(root, R.id.bttnAdd);
		assertEquals("Please enter bank name", ok());
		type(root, R.id.etName, "Yes Bank");
		click(root, R.id.bttnAdd);
		assertEquals("Bank added successfully", ok());
		assertEquals("", text(root, R.id.etName));
		GridView grid = loaded(content(open(BankList.class)));
		// The new bank is the last of six in BankList, and the seventh entry in AddBankDetails'
		// spinner, whose first entry is not a bank.
		assertEquals(6, grid.getCount());
		assertEquals("Yes Bank", text(row(grid, 5), R.id.tvName));
		Spinner banks = open(AddBankDetails.class).findViewById(R.id.spBanks);
		waitFor(() -> banks.getCount() == 7);
		assertEquals("Yes Bank", banks.getItemAtPosition(6));
	}

	@Test
	public void searchesEditsAndDeletesBanks() throws Exception {
		signIn("admin", "admin&123");
		View root = content(open(BankList.class));
		assertEquals(5, loaded(root).getCount());
		type(root, R.id.etNo, "hdfc");
		click(root, R.id.bttnSearch);
		// Edit opens a dialog prefilled with the bank name; after the update, the reload lists all
		// five banks again, with the renamed one at row 1.
		click(row(loaded(root), 0), R.id.bttnEdit);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("HDFC Bank", text(edit.getWindow().getDecorView(), R.id.etName));
		type(edit.getWindow().getDecorView(), R.id.etName, "HDFC Bank Ltd");
		click(edit.getWindow().getDecorView(), R.id.bttnUpdate);
		assertEquals("Bank updated successfully", ok());
		GridView grid = loaded(root);
		assertEquals(5, grid.getCount());
		assertEquals("HDFC Bank Ltd", text(row(grid, 1), R.id.tvName));
		// Deleting row 1 after confirmation leaves four banks.
		click(row(grid, 1), R.id.bttnDelete);
		yes();
		assertEquals("Bank deleted successfully", ok());
		assertEquals(4, loaded(root).getCount());
	}

	@Test
	public void addsBankDetails() throws Exception {
		signIn("dist", "dist&123");
		View root = content(open(AddBankDetails.class));
		Spinner banks = root.findViewById(R.id.spBanks);
		waitFor(() -> banks.getCount() > 1);
		// Bank position 2 and account type position 2 end up in the stored record as that bank and
		// Saving.
		select(banks, 2);
		select((Spinner) root.findViewById(R.id.spAccountType), 2);
		type(root, R.id.etAccountname, "Deepak Kumar");
		type(root, R.id.etAccountNo, "50100123");
		// The IFSC typed in lower case is stored upper-cased.
		type(root, R.id.etIFSC, "hdfc0000001");
		type(root, R.id.etBranch, "Ring Road");
		click(root, R.id.bttnAdd);
		assertEquals("Bank details added successfully", ok());
		String list = get("bankdetailslist.aspx?UserName=dist&Password=dist%26123&searchtext=50100123");
		assertEquals("HDFC Bank|Saving|HDFC0000001", tag(list, "Bank") + "|" + tag(list, "AccountType") + "|" + tag(list, "IFSC"));
	}

	@Test
	public void searchesEditsAndDeletesBankDetails() throws Exception {
		signIn("dist", "dist&123");
		View root = content(open(BankDetalisList.class));
		assertEquals(2, loaded(root).getCount());
		type(root, R.id.etNo, "Axis");
		click(root, R.id.bttnSearch);
		GridView grid = loaded(root);
		assertEquals(1, grid.getCount());
		View row = row(grid, 0);
		assertEquals("917020012345678", text(row, R.id.tvAccountNo));
		click(row, R.id.bttnEdit);
		View edit = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		Spinner banks = edit.findViewById(R.id.spBanks);
		// The edit dialog loads its own bank list, so the test waits until it arrives and
		// preselects the row's bank.
		waitFor(() -> banks.getCount() > 1 && "Axis Bank".equals(banks.getSelectedItem()));
		type(edit, R.id.etBranch, "Mall Road");
		click(edit, R.id.bttnUpdate);
		assertEquals("Bank details updated successfully", ok());
		grid = loaded(root);
		assertEquals(2, grid.getCount());
		// The edited account is back at row 0 of the full, unfiltered list.
		assertEquals("Mall Road", text(row(grid, 0), R.id.tvBranch));
		click(row(grid, 0), R.id.bttnDelete);
		yes();
		assertEquals("Bank details deleted successfully", ok());
		assertEquals(1, loaded(root).getCount());
	}

	@Test
	public void reportsTheLedgerByType() throws Exception {
		get("creditbalance.aspx?UserName=dist&Password=dist%26123&creditid=" + retailerField("CreditId") + "&amount=100&type=Credit&balancetype=Main");
		signIn("dist", "dist&123");
		AccountReport screen = open(AccountReport.class);
		TableLayout table = screen.findViewById(R.id.table);
		Spinner types = screen.findViewById(R.id.spUsers);
		// The table holds a header row plus that one entry, and the type spinner holds eight
		// options.
		waitFor(() -> table.getChildCount() == 2 && types.getCount() == 8);
		TableRow row = (TableRow) table.getChildAt(1);
		// Cells 2, 4 and 5 hold the amount, the type and the other party, shown upper-cased.
		assertEquals("100.00|CREDIT|RAVI_RETAILER (RETAILER)", ((TextView) row.getChildAt(2)).getText() + "|" + ((TextView) row.getChildAt(4)).getText() + "|" + ((TextView) row.getChildAt(5)).getText());
		// Type position 5 matches nothing in the ledger, so the table keeps only its header and a
		// toast says no data was found.
		select(types, 5);
		click(content(screen), R.id.bttnSearch);
		waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, table.getChildCount());
	}
}
