/*
 * Shows one row per saved bank account, each with edit and delete icons. Edit opens a
 * non-cancelable dialog prefilled from the row's displayed text, fetches the bank list to fill the
 * bank spinner, and Update sends the edited fields. Delete asks for confirmation and then sends a
 * delete request. Each request runs through RequestTask from a new thread, stores its reply in the
 * shared response field and posts a code to handler (0 delete, 1 update, 2 bank list), which
 * parses the XML reply and shows a result dialog. Success dialogs call refreshList on the context
 * when dismissed, so the context must be a BankDetalisList.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BankAccountAdapter extends ArrayAdapter<AccountItem> {
Activity activity;
private Context context;
private int resource;
/**
 * getCount, getItem and getView read this field, not the superclass storage, so setAccounts can
 * swap the list without touching the superclass.
 */
private ArrayList<AccountItem> accounts = new ArrayList<>();
/**
 * Written by all three request callbacks and read by handler when it gets the matching message;
 * whichever reply arrived last is what gets parsed.
 */
String response = "";
/**
 * Parallel lists rebuilt on each bank-list reply: index 0 is a placeholder with id "0", and
 * spinner position i maps to bankItems index i.
 */
ArrayList<BankItem> bankItems;
ArrayList<String> bankNames;
SharedPreferences prefs;
LoadingDialog loader;
AlertDialog dialog;

ArrayAdapter<String> bankAdapter;
ArrayAdapter<String> accountTypeAdapter;
/**
 * Index 0 is a placeholder; selecting it sets chosenAccountType to "", which is then sent as the
 * AccountType.
 */
final static String[] accountTypes = {" - Select AccountType - ", "Current", "Saving"};
TextView detailsText;
EditText accountNameInput, branchInput, accountNoInput, ifscInput;
ImageView bankArrow, accountTypeArrow;
Spinner  bankSpinner, accountTypeSpinner;
/**
 * selectedBankId stays null until the bank spinner reports a selection, which happens only after
 * handler case 2 gives the spinner an adapter.
 */
String selectedBankId, selectedBankName = "", chosenAccountType = "";
static int deletePosition = -1, updatePosition =-1, listPosition = -1;
/**
 * Static, so they outlive any one dialog; savedBank and savedAccountType are set when Edit is
 * clicked and read when the spinners are preselected.
 */
static String savedBank = "", savedAccountType = "", savedLabel = "";
LinearLayout dialogLayout;

// Finds the position of the spinner item matching the given text
private int findSpinnerPosition(Spinner spinner, String value) {
	// Matches exact toString text, spacing and case included, and returns the first hit, so
	// duplicate entries resolve to the lowest index.
	for (int i = 0; i < spinner.getCount(); i++) {
		if (spinner.getItemAtPosition(i).toString().equals(value)) {
			return i;
		}
	}
	return 0; // Return 0 if not found (default selection)
}

/**
 * On a reply, or if building or starting the task throws, the text is stored in response and code
 * 1 is posted, so the loader is dismissed either way.
 */
private void sendUpdateRequest(String link)
{
	try
	{
		RequestTask rTask = new RequestTask(context, link, new ResponseListener() {

			@Override
			public void onStart(){
				}

			@Override
			public void onResponse(String respString){
				response = respString;
				handler.sendEmptyMessage(1);
				}
		});
		rTask.execute();
    }
    catch (Exception e)
    {
		response = e.getMessage();
		handler.sendEmptyMessage(1);
    }
}
/**
 * Returns the value of the first child node of the first element with this tag, e.g.
 * <status>Success</status> gives "Success" and <message/> gives "". If the tag is absent, item(0)
 * is null and a NullPointerException is thrown, which the handler's catch blocks turn into a
 * message or a stack trace.
 */
private static String getElementText(String tag,Element element) {
	return element.getElementsByTagName(tag).item(0).getChildNodes().item(0) != null ? element.getElementsByTagName(tag).item(0).getChildNodes().item(0).getNodeValue() : "";
}
/**
 * Same pattern as sendUpdateRequest, but it posts code 0 so the handler treats the reply as a
 * delete result.
 */
private void sendDeleteRequest(String link)
{
	try
	{
		RequestTask rTask = new RequestTask(context, link, new ResponseListener() {

			@Override
			public void onStart(){
				}

			@Override
			public void onResponse(String respString){
				response = respString;
				handler.sendEmptyMessage(0);
				}
		});
		rTask.execute();
    }
    catch (Exception e)
    {
		response = e.getMessage();
		handler.sendEmptyMessage(0);
    }
}
/**
 * Same pattern again with code 2, so the reply fills the bank spinner.
 */
private void sendBankListRequest(String link)
{
	try
	{
		RequestTask rTask = new RequestTask(context, link, new ResponseListener() {

			@Override
			public void onStart(){
				}

			@Override
			public void onResponse(String respString){
				response = respString;
				handler.sendEmptyMessage(2);
				}
		});
		rTask.execute();
    }
    catch (Exception e)
    {
		response = e.getMessage();
		handler.sendEmptyMessage(2);
    }
}
/**
 * Runs each reply through the same steps: dismiss the loader, parse response as XML, then act on
 * the code the request method posted.
 */
final Handler handler = new Handler(){
	@Override
	public void handleMessage(Message msg){
		switch (msg.what){
			// Reads status and message from the first <data> element. "Success" shows a dialog
			// that refreshes the list on OK; any other status only shows the message. If there is
			// no <data> element, nothing is shown after the loader closes.
			case 0:// Deleting bank details
				loader.dismiss();
			try {

            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The reply string is parsed from its bytes in the platform default charset.
            InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
			
			NodeList nList = doc.getElementsByTagName("data");
			if (nList.getLength() > 0)
			{	
				// first data node in the XML
				Element element = (Element)nList.item(0);
					String status = getElementText("status", element);
               		String message = getElementText("message", element);
					if (status.equals("Success")) {
						showMessageAndReturn(message);
					} else {
						showMessage(message);
					}

            }
			}
			catch (Exception e)
			{
				showMessage(e.getMessage());
			}
				break;
				

			case 1:// Update
				loader.dismiss();
			try {

            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
			
			NodeList nList = doc.getElementsByTagName("data");
			if (nList.getLength() > 0)
			{	
				// first data node in the XML
				Element element = (Element)nList.item(0);
					String status = getElementText("status", element);
               		String message = getElementText("message", element);
					// On success the form is cleared and the edit dialog closed before the result
					// dialog opens, so the refreshed list is not covered by the stale editor.
					if (status.equals("Success")) {

						accountNameInput.getText().clear();
						accountNoInput.getText().clear();
						ifscInput.getText().clear();
						branchInput.getText().clear();
						bankSpinner.setSelection(0);
						accountTypeSpinner.setSelection(0);
						dialog.dismiss();
						showMessageAndReturn(message);

					} else {
						showMessage(message);
					}


            }
			}
			catch (Exception e)
			{
				showMessage(e.getMessage());
			}
				break;

			case 2: // load bank list in spinner
			loader.dismiss();
			try
			{

				System.out.println(response);
				
                // New lists are built on every reply, so repeated edits never pile up duplicate
                // banks.
                bankItems = new ArrayList<BankItem>();
                bankNames = new ArrayList<String>();
				// add a placeholder item at the first index 
				BankItem item = new BankItem();
				item.setBankName(" - Select Bank - ");
				item.setId("0");
				bankItems.add(item);
				bankNames.add(" - Select Bank - ");

                try {

            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
			
			// Each <Recharge> element gives one bank from its Id and Bank children. Non-element
			// nodes are skipped, so list position stays aligned with bankItems.
			NodeList nList = doc.getElementsByTagName("Recharge");
			if (nList.getLength() > 0)
			{	
				for (int i = 0; i < nList.getLength(); i++)
				{
					Node nNode = nList.item(i);			
					if (nNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element aElement = (Element) nNode;
						BankItem bank = new BankItem();
						
                String id = getElementText("Id", aElement);
                String bankName = getElementText("Bank", aElement);

						bank.setBankName(bankName);
						bank.setId(id);
						bankItems.add(bank);
						bankNames.add(bankName);
							  
					}
				}
				bankAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bankNames);
		   
                bankAdapter.setDropDownViewResource(R.layout.simple_dialog);
                bankSpinner.setAdapter(bankAdapter);
				// Preselects the bank captured from the edited row. If that name is not in the
				// reply, position 0, the placeholder, is chosen.
				bankSpinner.setSelection(findSpinnerPosition(bankSpinner, savedBank));
    
            }
                    else
                        Toast.makeText(context, "No record(s) found", Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                     // Parse failures are only printed; the dialog stays open with an empty bank
                     // spinner.
                     e.printStackTrace();
                }		
			}
			catch (Exception e)
			{
				  e.printStackTrace();
			}
				break;

			default:
				break;
		}
	}
};

private void showMessage(String message)
{
		// The content view is passed as the parent for layout parameters only; attachToRoot is
		// false, and the AlertDialog hosts the view.
		ViewGroup viewGroup = activity.findViewById(android.R.id.content);
		//then we will inflate the custom alert dialog xml that we created
		View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
		TextView dialogText = (TextView)dialogView.findViewById(R.id.tvDialogText);
		dialogText.setText(message);
		//Now we need an AlertDialog.Builder object
		Button btnOk;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		//setting the view of the builder to our custom view that we already inflated
		builder.setView(dialogView);

		//finally creating the alert dialog and displaying it
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		btnOk = (Button)dialogView.findViewById(R.id.buttonOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});		
}
/**
 * Same dialog as showMessage, but OK also calls refreshList("null") on the context. This cast
 * throws ClassCastException unless the context is a BankDetalisList.
 */
private void showMessageAndReturn(String message)
{
		ViewGroup viewGroup = activity.findViewById(android.R.id.content);
		//then we will inflate the custom alert dialog xml that we created
		View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
		TextView dialogText = (TextView)dialogView.findViewById(R.id.tvDialogText);
		dialogText.setText(message);
		//Now we need an AlertDialog.Builder object
		Button btnOk;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		//setting the view of the builder to our custom view that we already inflated
		builder.setView(dialogView);

		//finally creating the alert dialog and displaying it
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		btnOk = (Button)dialogView.findViewById(R.id.buttonOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				((BankDetalisList)context).refreshList("null");
			}
		});		
}
/**
 * The context is later cast to Activity for the layout inflater and to BankDetalisList for
 * refreshing, so it must be that activity.
 */
public BankAccountAdapter(Context context, int resource, ArrayList<AccountItem> accounts, Activity activity) {
super(context, resource, accounts);
this.resource = resource;
this.context = context;
this.accounts = accounts;
this.activity = activity;
}

/**
 * Only this adapter's own list is replaced; the superclass keeps the list given to the
 * constructor. notifyDataSetChanged makes the ListView rebind rows from the new list.
 */
public void setAccounts(ArrayList<AccountItem> accounts)
{
	this.accounts = accounts;
	notifyDataSetChanged();
}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public AccountItem getItem(int position) {
		return accounts.get(position);
	}

@Override
public View getView(final int position, View convertView, final ViewGroup parent) {
	final BankViewHolder holder;
	// A new row is inflated only when there is no recycled view; its child views are cached in a
	// BankViewHolder stored as the view's tag.
	if (convertView == null)
	{
		convertView = ((Activity)context).getLayoutInflater().inflate(resource, parent, false);
		holder = new BankViewHolder();
		holder.bankName = (TextView)convertView.findViewById(R.id.tvBank);
		holder.accountType = (TextView)convertView.findViewById(R.id.tvAccountType);
		holder.accountName = (TextView)convertView.findViewById(R.id.tvAccountName);
		holder.accountNo = (TextView)convertView.findViewById(R.id.tvAccountNo);
		holder.ifsc = (TextView)convertView.findViewById(R.id.tvIFSC);
		holder.branch = (TextView)convertView.findViewById(R.id.tvBranch);
		holder.editButton = (ImageView)convertView.findViewById(R.id.bttnEdit);
		holder.deleteButton = (ImageView)convertView.findViewById(R.id.bttnDelete);
		convertView.setTag(holder);
	}
	else
	{
		holder = (BankViewHolder) convertView.getTag();
	}
	// Listeners are reattached on every bind and capture this account and position, so a recycled
	// row always acts on the item it currently shows.
	final AccountItem account = accounts.get(position);
	// Each field is rendered through Html.fromHtml, so markup in the stored values is interpreted,
	// and the edit dialog later copies the rendered text.
	holder.bankName.setText(Html.fromHtml(account.getBankName()));
	holder.accountType.setText(Html.fromHtml(account.getAccountType()));
	holder.accountName.setText(Html.fromHtml(account.getAccountName()));
	holder.accountNo.setText(Html.fromHtml(account.getAccountNo()));
	holder.ifsc.setText(Html.fromHtml(account.getIfsc()));
	holder.branch.setText(Html.fromHtml(account.getBranch()));
	holder.editButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Remember the current bank and account type for preselection
			savedBank = holder.bankName.getText().toString();
			savedAccountType = holder.accountType.getText().toString();

			// Inflate the custom layout
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.bank_details_edit, null);
			detailsText = (TextView) dialogView.findViewById(R.id.tvDetails);
			accountNameInput = (EditText) dialogView.findViewById(R.id.etAccountname);
			accountNoInput = (EditText) dialogView.findViewById(R.id.etAccountNo);
			ifscInput = (EditText) dialogView.findViewById(R.id.etIFSC);
			dialogLayout = (LinearLayout) dialogView.findViewById(R.id.lin);  // A specific view in the layout

			bankArrow = (ImageView) dialogView.findViewById(R.id.imgErrow);
			accountTypeArrow = (ImageView) dialogView.findViewById(R.id.imgpack);

			branchInput = (EditText) dialogView.findViewById(R.id.etBranch);
			accountTypeSpinner = (Spinner) dialogView.findViewById(R.id.spAccountType);
			bankSpinner = (Spinner) dialogView.findViewById(R.id.spBanks);
			// The dialog cannot be dismissed by Back or an outside tap; only Cancel or a
			// successful update closes it.
			builder.setCancelable(false);
			// Create the account type adapter
			accountTypeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, accountTypes);
			// Set up a click listener for the bank spinner
			bankArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Open the Spinner on when button is clicked
					bankSpinner.performClick();
				}
			});
			accountTypeAdapter.setDropDownViewResource(R.layout.simple_dialog);
			accountTypeSpinner.setAdapter(accountTypeAdapter);
			// Set up a click listener for the account type spinner
			accountTypeArrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Open the Spinner on when button is clicked
					accountTypeSpinner.performClick();
				}
			});
			accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Compares by text against the placeholder, so position 0 clears the choice
					// and any other position stores the type's label.
					if (!parent.getItemAtPosition(position).toString().equals(accountTypes[0])) {
						System.out.println("Usertype: " + parent.getItemAtPosition(position).toString());
						chosenAccountType = parent.getItemAtPosition(position).toString();

					} else {
						chosenAccountType = "";
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Looks up the id by spinner position in the parallel list; the placeholder
					// yields id "0".
					selectedBankId = bankItems.get(position).getId();
					selectedBankName = bankItems.get(position).getBankName();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// The account type can be preselected at once because its list is fixed. The bank is
			// preselected later in handler case 2, once the list arrives.
			accountTypeSpinner.setSelection(findSpinnerPosition(accountTypeSpinner, savedAccountType));
			detailsText.setText(holder.accountName.getText().toString());
			accountNameInput.setText(holder.accountName.getText().toString());
			accountNoInput.setText(holder.accountNo.getText().toString());
			ifscInput.setText(holder.ifsc.getText().toString());
			branchInput.setText(holder.branch.getText().toString());
			// Username and Password are read from the "MyPrefs" preferences. URLEncoder.encode
			// throws NullPointerException if either is missing, and the catch below only prints
			// it.
			prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			loader = LoadingDialog.getInstance();
			loader.show(context, context.getString(R.string.title_pleasewait), false);
			// The request is started from a new thread, and its result reaches the UI only through
			// handler message 2.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						listPosition = position;
						sendBankListRequest(ApiConfig.baseUrl + "banklist.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8"));

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}).start();

			builder.setView(dialogView);
			// Dialog buttons
			Button updateButton = (Button) dialogView.findViewById(R.id.bttnUpdate);
			Button cancelButton = (Button) dialogView.findViewById(R.id.bttnCancel);

			// Kept in a field so handler case 1 can dismiss this dialog after a successful update.
			dialog = builder.create();
			// Set click listeners for the buttons
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
					loader = LoadingDialog.getInstance();
					loader.show(context, context.getString(R.string.title_pleasewait), false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								updatePosition = position;
								// Text fields are URL-encoded, but AccountType, Bankid and id are
								// appended as they are. Bankid is whatever the bank spinner last
								// selected, and is null if it never fired.
								sendUpdateRequest(ApiConfig.baseUrl + "updatebankdetails.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&AccountName=" + URLEncoder.encode(accountNameInput.getText().toString(), "UTF-8") + "&AccountType=" + chosenAccountType + "&Bankid=" + selectedBankId + "&AccountNo=" + URLEncoder.encode(accountNoInput.getText().toString(), "UTF-8") + "&IFSCode=" + URLEncoder.encode(ifscInput.getText().toString(), "UTF-8") + "&id=" + account.getId() + "&Branch=" + URLEncoder.encode(branchInput.getText().toString(), "UTF-8"));
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}).start();

				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Handle the "Cancel" button click action here
					dialog.dismiss();

				}
			});
			dialog.show();
		}
	});

	// Deletion happens only after the user confirms. The request carries only the account id and
	// credentials, and its reply is handled as message 0.
	holder.deleteButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Ask for confirmation before deleting

			new AlertDialog.Builder(context)
					.setTitle("Are you sure?")
					.setMessage("Want to delete bank details: " + account.getAccountName())
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
							loader = LoadingDialog.getInstance();
							loader.show(context, context.getString(R.string.title_pleasewait), false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										deletePosition = position;
										sendDeleteRequest(ApiConfig.baseUrl + "deletebankdetails.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&id=" + account.getId());
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}).start();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel the dialog if "No" is clicked
							dialog.cancel();
						}
					})
					.show();

		}

	});
	return convertView;
}
/**
 * Caches the views of one row so getView does not repeat findViewById on recycled rows.
 */
static class BankViewHolder {
TextView bankName;
TextView accountType;
TextView accountName;
TextView accountNo;
TextView ifsc;
TextView branch;
ImageView editButton; 
ImageView deleteButton;
}
}
