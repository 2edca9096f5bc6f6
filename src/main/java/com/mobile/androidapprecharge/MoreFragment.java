/*
 * Builds a "more" screen with a news ticker, an account-statement button and a grid of menu tiles,
 * chosen by the user type saved in the "MyPrefs" shared preferences. onCreateView fills two
 * parallel arrays, titles and icon resources, and passes them to a GridAdapter. Each grid tap is
 * routed by comparing the tapped title string with a fixed list and starting the matching
 * activity. The Logout tile instead opens a confirmation dialog that wipes the saved preferences
 * and returns to the Login screen. The preferences must already hold "color", "news" and
 * "Usertype" when the view is created.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

public class MoreFragment extends Fragment {

	Button statementButton;
	SharedPreferences prefs;
	TextView newsText;
	/**
	 * Icon resource ids, index-aligned with menuTitles: tile i shows menuIcons[i] beside
	 * menuTitles[i], so both arrays must be edited together and keep the same length.
	 */
	int menuIcons[];
	/**
	 * Tile labels; the click listener dispatches on these exact strings, so renaming a title
	 * without changing its branch below makes that tile do nothing.
	 */
	String menuTitles[];
	GridAdapter gridAdapter;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.more_fragment,
				container, false);

		statementButton = (Button) rootView.findViewById(R.id.bttnAcstmt);

		prefs = getActivity().getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);

		newsText = (TextView) rootView.findViewById(R.id.tvNews);
		// The stored "color" value goes through Color.parseColor, which accepts forms such as
		// "#RRGGBB", "#AARRGGBB" or a color name and throws IllegalArgumentException on anything
		// else.
		newsText.setTextColor(Color.parseColor(prefs.getString("color", null)));
		newsText.setText(prefs.getString("news", null));
		// Selecting the TextView lets a marquee ellipsize setting in the layout scroll the news
		// text; without it the ticker stays still.
		newsText.setSelected(true);

		// Shortcut to the same AccountReport screen that the "Account Report" tile opens, but
		// started without a request code.
		statementButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				Intent intent = new Intent(getActivity(), AccountReport.class);
				startActivity(intent);

			}
		});

		// The menu is chosen by an exact, case-sensitive match on the saved user type. Distributor
		// gets 16 tiles. Super Distributor, Administrator and Super Admin share an identical
		// 17-tile list that adds "Distributor List". Retailer, User and API User get 7 tiles.
		if (prefs.getString("Usertype", null).equals("Distributor")) {

			menuTitles = new String[] { "Add Users", "Credit & Debit",
					"Retailer List", "Commission", "Bank Details",
					"Recharge History", "DMR History", "Downline Transactions",
					"Account Report", "Payment Request", "User Payment Request",
					"Add bank", "Bank list", "Add bank details",
					"Bank details list", "Logout" };
			// Two icons are reused: addbank serves both "Add bank" and "Add bank details", and
			// banklist serves both "Bank list" and "Bank details list".
			menuIcons = new int[] { R.drawable.adduser, R.drawable.credit,
					R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails,
					R.drawable.rechargetrans, R.drawable.dmrtrans,
					R.drawable.downline, R.drawable.accountfills,
					R.drawable.paymentreq, R.drawable.userpaymentreq,
					R.drawable.addbank, R.drawable.banklist,
					R.drawable.addbank, R.drawable.banklist, R.drawable.logout };
		} else if (prefs.getString("Usertype", null).equals("Super Distributor")) {
			menuTitles = new String[] { "Add Users", "Credit & Debit",
					"Distributor List", "Retailer List", "Commission",
					"Bank Details", "Recharge History", "DMR History",
					"Downline Transactions", "Account Report",
					"Payment Request", "User Payment Request", "Add bank",
					"Bank list", "Add bank details", "Bank details list","Logout" };
			// dislist is repeated so that "Distributor List" and "Retailer List" share an icon
			// while both arrays stay at 17 entries.
			menuIcons = new int[] { R.drawable.adduser, R.drawable.credit,
					R.drawable.dislist, R.drawable.dislist, R.drawable.comm,
					R.drawable.bankdetails, R.drawable.rechargetrans,
					R.drawable.dmrtrans, R.drawable.downline,
					R.drawable.accountfills, R.drawable.paymentreq,
					R.drawable.userpaymentreq, R.drawable.addbank,
					R.drawable.banklist, R.drawable.addbank, R.drawable.banklist, R.drawable.logout };
		} else if (prefs.getString("Usertype", null).equals("Administrator")) {
			menuTitles = new String[] { "Add Users", "Credit & Debit",
					"Distributor List", "Retailer List", "Commission",
					"Bank Details", "Recharge History", "DMR History",
					"Downline Transactions", "Account Report",
					"Payment Request", "User Payment Request", "Add bank",
					"Bank list", "Add bank details", "Bank details list","Logout" };
			menuIcons = new int[] { R.drawable.adduser, R.drawable.credit,
					R.drawable.dislist, R.drawable.dislist, R.drawable.comm,
					R.drawable.bankdetails, R.drawable.rechargetrans,
					R.drawable.dmrtrans, R.drawable.downline,
					R.drawable.accountfills, R.drawable.paymentreq,
					R.drawable.userpaymentreq, R.drawable.addbank,
					R.drawable.banklist, R.drawable.addbank, R.drawable.banklist, R.drawable.logout };
		} else if (prefs.getString("Usertype", null).equals("Super Admin")) {
			menuTitles = new String[] { "Add Users", "Credit & Debit",
					"Distributor List", "Retailer List", "Commission",
					"Bank Details", "Recharge History", "DMR History",
					"Downline Transactions", "Account Report",
					"Payment Request", "User Payment Request", "Add bank",
					"Bank list", "Add bank details", "Bank details list","Logout" };
			menuIcons = new int[] { R.drawable.adduser, R.drawable.credit,
					R.drawable.dislist, R.drawable.dislist, R.drawable.comm,
					R.drawable.bankdetails, R.drawable.rechargetrans,
					R.drawable.dmrtrans, R.drawable.downline,
					R.drawable.accountfills, R.drawable.paymentreq,
					R.drawable.userpaymentreq, R.drawable.addbank,
					R.drawable.banklist, R.drawable.addbank, R.drawable.banklist, R.drawable.logout };
		} else if (prefs.getString("Usertype", null).equals("Retailer")
				|| prefs.getString("Usertype", null).equals("User")
				|| prefs.getString("Usertype", null).equals("API User")) {

			menuTitles = new String[] { "Commission", "Bank Details",
					"Recharge History", "DMR History", "Account Report",
					"Payment Request","Logout" };
			menuIcons = new int[] { R.drawable.comm, R.drawable.bankdetails,
					R.drawable.rechargetrans, R.drawable.dmrtrans,
					R.drawable.accountfills, R.drawable.paymentreq, R.drawable.logout };
		}

		 gridAdapter = new GridAdapter(getActivity(),
				menuTitles,menuIcons);

		 GridView gridView = (GridView) rootView.findViewById(R.id.grid_view_image_text);
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;

				// Dispatch is by title text rather than by position, because the same title sits
				// at different positions across user types. For example, "Commission" is index 3
				// for a Distributor but index 0 for a Retailer. A title with no branch here is
				// ignored.
				if (menuTitles[position].equals("Recharge History")) {
					intent = new Intent(getActivity(),
							Rechargehistory.class);
					startActivity(intent);
				} else if (menuTitles[position].equals("DMR History")) {
					intent = new Intent(getActivity(),
							Dmrhistory.class);
					startActivity(intent);
				}
				else if (menuTitles[position].equals("Add Users")) {
					intent = new Intent(getActivity(),
							Adduser.class);
					startActivity(intent);
				}
				else if (menuTitles[position].equals("Credit & Debit")) {
					intent = new Intent(getActivity(),
							CreditBalance.class);
					startActivity(intent);
				} else if (menuTitles[position].equals("Commission")) {
					// Commission, Payment Request and Bank Details pass a "rechargetype" extra of
					// "DTH". Like most list and report screens below, they start with request code
					// 2000. The add screens use plain startActivity.
					intent = new Intent(getActivity(),
							Comm.class);
					intent.putExtra("rechargetype", "DTH");
					startActivityForResult(intent, 2000);
				} else if (menuTitles[position]
						.equals("Payment Request")) {
					intent = new Intent(getActivity(),
							Paymentreq.class);
					intent.putExtra("rechargetype", "DTH");
					startActivityForResult(intent, 2000);
				} else if (menuTitles[position].equals("Bank Details")) {
					intent = new Intent(getActivity(),
							Bankdetails.class);
					intent.putExtra("rechargetype", "DTH");
					startActivityForResult(intent, 2000);
				} else if (menuTitles[position].equals("Retailer List")) {
					intent = new Intent(getActivity(),
							RetailerList.class);
					startActivityForResult(intent, 2000);	
				} 
				else if (menuTitles[position].equals("Distributor List")) {
					intent = new Intent(getActivity(),
							DistributorList.class);
					startActivityForResult(intent, 2000);
				} else if (menuTitles[position]
						.equals("Downline Transactions")) {
					intent = new Intent(getActivity(),
							DownlineReport.class);
					startActivityForResult(intent, 2000);
				} else if (menuTitles[position].equals("Account Report")) {
					intent = new Intent(getActivity(),
							AccountReport.class);
					startActivityForResult(intent, 2000);
				} else if (menuTitles[position].equals("Add bank details")) {
					intent = new Intent(getActivity(),
							AddBankDetails.class);
					startActivity(intent);

				} else if (menuTitles[position].equals("Add bank")) {
					intent = new Intent(getActivity(),
							AddBank.class);
					startActivity(intent);
				} else if (menuTitles[position].equals("Bank list")) {
					intent = new Intent(getActivity(),
							BankList.class);
					startActivityForResult(intent, 2000);
				} else if (menuTitles[position].equals("Bank details list")) {
					intent = new Intent(getActivity(),
							BankDetalisList.class);
					startActivityForResult(intent, 2000);
				} else if (menuTitles[position].equals("User Payment Request")) {
					intent = new Intent(getActivity(),
							UserPaymentRequest.class);
					startActivityForResult(intent, 2000);
				} 
				
				else if(menuTitles[position].equals("Logout")){
					// The dialog is built afresh from the logout layout on each Logout tap; its
					// cancel and submit views act as No and Yes. Being non-cancelable, it ignores
					// back presses and outside taps.
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					final LayoutInflater inflater = getActivity().getLayoutInflater();
					final View logoutView = inflater.inflate(R.layout.logout, null);
						ImageView img = (ImageView) logoutView.findViewById(R.id.imgLogo);
						TextView op=(TextView) logoutView.findViewById(R.id.tvOperator);
						TextView am=(TextView) logoutView.findViewById(R.id.tvAmount);
						TextView mob=(TextView) logoutView.findViewById(R.id.tvMobile);
						builder.setCancelable(false);
						builder.setView(logoutView);
						final TextView nobtn=(TextView) logoutView.findViewById(R.id.bttnCancel);
						final TextView yesbtn=(TextView) logoutView.findViewById(R.id.bttnSubmit);
						final AlertDialog logoutDialog = builder.create();
						yesbtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(final View v) {
								// Yes closes the dialog and then clears every key in "MyPrefs",
								// including credentials, user type, news and color. The commit is
								// synchronous, so the data is gone before Login starts.
								logoutDialog.cancel();
								SharedPreferences prefs=getActivity().getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
								prefs.edit().clear().commit();
								Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
								Intent intent=new Intent(getActivity(),Login.class);
								startActivityForResult(intent, 2000);
								// Finishing the host activity removes it from the back stack, so
								// pressing back from Login does not return to the logged-in
								// screens.
								getActivity().finish();
								
								
							}
						});
						
						nobtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(final View v) {
		
								logoutDialog.dismiss();
							}
						});
						logoutDialog.show();
				}

			}
		});
		return rootView;
	}
}
