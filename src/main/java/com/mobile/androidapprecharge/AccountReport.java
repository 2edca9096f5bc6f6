/*
 * Shows an account statement screen: it fetches a list of filter types and a list of transactions
 * from the server as XML, then draws the transactions as rows of a TableLayout. onCreate wires the
 * views, fills both date fields with the current date in dd-MM-yyyy form, and starts loadTypes and
 * loadStatement; the search button runs loadStatement again with the current fromDate, toDate and
 * reportType. Both loaders build a URL from the Username and Password stored in MyPrefs, pass it
 * to RequestTask, and handle the reply in a ResponseListener callback. parseTransactions fills
 * seven parallel arrays that the drawing loop reads by index, while parseTypes fills typeItems and
 * typeNames, which the spinner adapter and its selection listener share by position.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AccountReport extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Parallel arrays: index i of each holds one field of the same record. They start as
	 * one-element placeholders and are replaced only when parseTransactions reaches records, so a
	 * response with no records leaves the previous contents in place.
	 */
	String[] ids = {"1"};
	String[] credits = {"1"};
	String[] debits = {"1"};
	String[] balances = {"1"};
	String[] transactionTypes = {"1"};
	String[] users = {"1"};
	String[] dates = {"1"};

	/**
	 * Both dates are dd-MM-yyyy strings, set in onCreate and by the date pickers, and appended to
	 * the statement URL as they are.
	 */
	String fromDate = "";
	String toDate = "";
	/**
	 * The literal text "null" stands for no type filter and is sent as the rtype parameter.
	 */
	String reportType = "null";

	/**
	 * Filled together by parseTypes, so spinner position n matches typeItems.get(n).
	 */
	ArrayList<String> typeNames;
	Spinner typeSpinner;

	EditText fromDateField;
	EditText toDateField;
	ImageButton fromDateButton;
	ImageButton toDateButton;
 Button searchButton;

	ArrayList<BankItem> typeItems;
	SharedPreferences prefs;
	
	ImageView arrowImage;
	
	  private static final String TAG = Rechargehistory.class.getSimpleName();
	  private ProgressBar progressBar;

	 /**
	  * Builds a header cell with upper-cased text, 20 px side padding, 14 sp text and the fixed
	  * height from createCellParams. Passing null as value would throw on toUpperCase.
	  */
	 private TextView createCell(int id, String value, int color ,int style) {
		 final TextView b = new TextView(this);
		 b.setId(id);
		 b.setText(value.toUpperCase());
		 b.setTextColor(color);
		 b.setPadding(20, 0, 20, 0);
		 b.setTextSize(14);
		   b.setTypeface(Typeface.DEFAULT, style);

		 b.setLayoutParams(createCellParams());
		 b.setOnClickListener(this);
		 return b;
	 }

	 /**
	  * Same as createCell plus a background colour; the data rows use this one.
	  */
	 private TextView createColoredCell(int id, String value, int color ,int style,int bk) {
		 final TextView b = new TextView(this);
		 b.setId(id);
		 b.setText(value.toUpperCase());
		 b.setTextColor(color);
		 b.setPadding(20, 0, 20, 0 );
		 b.setTextSize(14);
		 b.setTypeface(Typeface.DEFAULT, style);
		 b.setBackgroundColor(bk);

		 b.setLayoutParams(createCellParams());
		 b.setOnClickListener(this);
		 return b;
	 }



	  /**
	   * Returns the text of the first child of the first descendant named sTag, or "" when that
	   * element is empty, such as an empty Debit element. If the tag is missing, item(0) is null
	   * and the call throws, and the parsers' catch blocks absorb the exception.
	   */
	  private static String getTagValue(String sTag, Element eElement) {
		  NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		  Node nValue = (Node) nlList.item(0);
		  if(nValue!=null)
			  return nValue.getNodeValue();
		  else
			  return "";
	  }

	 //Parser
	 private void parseTypes(String output)
	 {
		 try {
			 System.out.println(output);
			 // Both lists are replaced before parsing, so a failed or empty response leaves the
			 // spinner with no entries rather than the old ones.
			 typeItems = new ArrayList<BankItem>();
			 typeNames = new ArrayList<String>();
			 try {
				 String str = output;
				 Document doc = DocumentBuilderFactory.newInstance()
						 .newDocumentBuilder()
						 .parse(new InputSource(new ByteArrayInputStream(str
								 .getBytes())));
				 // normalize merges adjacent text nodes, so getTagValue's single first-child read
				 // gets the whole text.
				 doc.getDocumentElement().normalize();
				 // Each Recharge element is one record. For types, its User child becomes the
				 // spinner label and its Id child becomes the filter value.
				 NodeList nList = doc.getElementsByTagName("Recharge");

				 if(nList.getLength() > 0)
				 {
					 for (int temp = 0; temp < nList.getLength(); temp++) {
						 Node nNode = nList.item(temp);
						 if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							 Element eElement = (Element) nNode;
							 BankItem type = new BankItem();
							 String typeName = getTagValue("User", eElement);
							 String id = getTagValue("Id", eElement);
							 type.setUserName(typeName);
							 type.setId(id);

							 typeItems.add(type);
							 // Both lists grow in the same step, which keeps spinner positions and
							 // typeItems indexes aligned.
							 typeNames.add(typeName);
						 }

					 }
				 }
				 else {
					 Toast.makeText(getApplicationContext(), "No record(s) found", android.widget.Toast.LENGTH_LONG).show();
				 }

			 }
			 catch (Exception e) {
				 e.printStackTrace();
			 }
		 }
		 catch (Exception e)
		 {e.printStackTrace();}
	 }

	//Parser
	private String parseTransactions(String output)
	{
		try {
			System.out.println(output);
			try {
				String str = output;
				Document doc = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(str
								.getBytes())));
				doc.getDocumentElement().normalize();
				NodeList nList = doc.getElementsByTagName("Recharge");

				if(nList.getLength() > 0)
				{
					// Fresh arrays sized to the record count replace the old ones, so the table
					// shows only this response.
					ids = new String[nList.getLength()];
					debits = new String[nList.getLength()];
					credits = new String[nList.getLength()];
					balances = new String[nList.getLength()];
					transactionTypes = new String[nList.getLength()];
					users = new String[nList.getLength()];
					dates = new String[nList.getLength()];

					for (int temp = 0; temp < nList.getLength(); temp++) {
						Node nNode = nList.item(temp);
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) nNode;
							String id = getTagValue("Id", eElement);
							String debit = getTagValue("Debit", eElement);
							String credit = getTagValue("Credit", eElement);

							String balance = getTagValue("Balance", eElement);

							String transactionType = getTagValue("TransactionType", eElement);

							String user = getTagValue("User", eElement);


							 String date = getTagValue("Date", eElement);

							ids[temp] = id;
							debits[temp] = debit;
							credits[temp] = credit;

							balances[temp] = balance;

							transactionTypes[temp] = transactionType;

							users[temp] = user;

							dates[temp] = date;
						}

					}
					// Returned only when at least one record exists and every getTagValue call
					// succeeded. An exception partway through leaves the new arrays partly filled
					// with nulls and falls through to "notfound".
					return "found";
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{e.printStackTrace();}
		// Reached on zero records or on any parse exception; loadStatement turns this into the "No
		// data found" toast.
		return "notfound";
	}


	 private TableRow.LayoutParams createRowParams() {
		 final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		 rowParams.setMargins(2, 0, 0, 2);
		 return rowParams;
	 }

	 private TableRow.LayoutParams createCellParams() {
		 final int sizeInDp =20;
		 // Converts 20 dp to pixels, adding 0.1 before truncating. For example, density 1.5 gives
		 // 30.1, so 30 px; density 2.0 gives 40 px.
		 int sizeInPx = (int) (sizeInDp * getApplicationContext().getResources().getDisplayMetrics().density + 0.1f);
		 final TableRow.LayoutParams cellParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,sizeInPx);

		 // A 2 px left and bottom margin separates neighbouring cells.
		 cellParams.setMargins(2, 0, 0, 2);
		 return cellParams;
	 }

	 private TableLayout.LayoutParams createTableParams() {
		 //Create the layout parameters here
		 final TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		 return tableParams;
	 }


	 @Override
	 public void onClick(View v) {
	 }

	 /**
	  * Requests getypes.aspx with the stored credentials and fills the spinner. String.valueOf
	  * turns a missing preference into the text "null" before encoding, so the request is still
	  * sent.
	  */
	 private void loadTypes() {
		 try {
			 String url = ApiConfig.baseUrl+"getypes.aspx?UserName=" + URLEncoder.encode(String.valueOf(prefs.getString("Username", null)), "UTF-8") + "&Password=" + URLEncoder.encode(String.valueOf(prefs.getString("Password", null)), "UTF-8");
			 progressBar = (ProgressBar) findViewById(R.id.progressBar);
			 new RequestTask(this, url, new ResponseListener() {
				 @Override
				 public void onStart() {
				 }

				 @Override
				 public void onResponse(String response) {
					 Integer result = null;
					 parseTypes(response);

					 if (result == null) {
						 // Spinner position n shows typeNames.get(n), and the item-selected
						 // listener reads typeItems at that same index.
						 ArrayAdapter adapter = new ArrayAdapter<String>(AccountReport.this,
								 android.R.layout.simple_spinner_item, typeNames);
						 adapter.setDropDownViewResource(R.layout.simple_dialog);
						 typeSpinner.setAdapter(adapter);
					 }
					 else {
						 Toast.makeText(AccountReport.this, response, Toast.LENGTH_SHORT).show();
					 }
					 // Hidden only after the response has been parsed and the adapter set.
					 progressBar.setVisibility(View.GONE);
				 }


			 }
			 ).execute();
			 progressBar.setVisibility(View.VISIBLE);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();

		 }
	 }

	 /**
	  * Requests acreport.aspx for the chosen date range and type, then redraws the whole table. A
	  * missing Username or Password reaches URLEncoder.encode as null, which throws; the catch
	  * below absorbs it, so no request is sent.
	  */
	 private void loadStatement() {
		 try {
			 // The dates go in unencoded; their dd-MM-yyyy form holds only digits and hyphens.
			 String url = ApiConfig.baseUrl+"acreport.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +"&from="+ fromDate +"&to="+toDate+ "&rtype=" + URLEncoder.encode(reportType, "UTF-8") ;
			 progressBar = (ProgressBar) findViewById(R.id.progressBar);
			 new RequestTask(this, url, new ResponseListener() {
				 @Override
				 public void onStart() {
				 }

				 @Override
				 public void onResponse(String response) {
					 int result;
					 // "found" maps to result 0, which draws the rows; any other value maps to 1,
					 // which shows a toast.
					 String parser = parseTransactions(response);
					 System.out.println("parser: " + parser);
					 if(parser.equals("found"))
						 result = 0;
					 else
						 result = 1;

					 // Drawing the header first also clears the table, so old rows disappear even
					 // when no data is found.
					 showHeaderRow();

					 if (result == 0) {

						 // Every array was allocated with the same length, so ids.length is the
						 // row count for all seven columns.
						 int rowCunt = ids.length;

						 final TableLayout table = (TableLayout) findViewById(R.id.table);

						 for (int i = 0; i < rowCunt; i++) {
							 TableRow row = new TableRow(AccountReport.this);
							 row.setLayoutParams(createRowParams());

							 // Gives each cell a distinct id: column k of row i gets i + 1 + k·n,
							 // where n is the row count. With n = 3, row 0 gets 1, 4, 7 … 19 and
							 // row 2 gets 3, 6 … 21. Appending "" turns a null slot into the text
							 // "null", so toUpperCase does not throw.
							 row.addView(createColoredCell(i + 1, ids[i] + "", android.graphics.Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
							 row.addView(createColoredCell(i + 1 + ids.length, credits[i] + "", android.graphics.Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
							 row.addView(createColoredCell(i + 1 + ids.length + credits.length, debits[i] + "", android.graphics.Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));

							 row.addView(createColoredCell(i + 1 + ids.length + credits.length + debits.length, balances[i] + "", android.graphics.Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));

							 row.addView(createColoredCell(i + 1 + ids.length + credits.length + debits.length + balances.length, transactionTypes[i] + "", android.graphics.Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));

							 row.addView(createColoredCell(i + 1 + ids.length + credits.length + debits.length + balances.length + transactionTypes.length, users[i] + "", android.graphics.Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));

							 row.addView(createColoredCell(i + 1 + ids.length + credits.length + debits.length + balances.length + transactionTypes.length + users.length, dates[i] + "", android.graphics.Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
							 table.addView(row, createTableParams());
						 }
					 }
					 else if (result == 1) {
						 Toast.makeText(AccountReport.this, "No data found", Toast.LENGTH_SHORT).show();
					 }
					 else {
						 Toast.makeText(AccountReport.this, response, Toast.LENGTH_SHORT).show();
					 }

					 progressBar.setVisibility(View.GONE);
				 }


			 }
			 ).execute();
			 progressBar.setVisibility(View.VISIBLE);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();

		 }

	 }

	/**
	 * Clears the table and adds one bold white header row whose seven columns follow the same
	 * order as the data cells. Every header cell gets id 0.
	 */
	public void showHeaderRow()
	{
		TableLayout header = (TableLayout) findViewById(R.id.table);

		// header and headerTable refer to the same view; removing all its children drops every
		// previous row.
		header.removeAllViews();
		final TableLayout headerTable = (TableLayout) findViewById(R.id.table);

		TableRow headerRow = new TableRow(AccountReport.this);
		headerRow.setLayoutParams(createRowParams());

		headerRow.addView(createCell(0, "ID", android.graphics.Color.WHITE, Typeface.BOLD));
		headerRow.addView(createCell(0, "CREDIT", android.graphics.Color.WHITE, Typeface.BOLD));
		headerRow.addView(createCell(0, "DEBIT", android.graphics.Color.WHITE, Typeface.BOLD));
		headerRow.addView(createCell(0, "BALANCE", android.graphics.Color.WHITE, Typeface.BOLD));
		headerRow.addView(createCell(0, "TYPE", android.graphics.Color.WHITE, Typeface.BOLD));
		headerRow.addView(createCell(0, "USER", android.graphics.Color.WHITE, Typeface.BOLD));
		headerRow.addView(createCell(0, "DATE", android.graphics.Color.WHITE, Typeface.BOLD));

		headerTable.addView(headerRow, createTableParams());
	}

	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.activity_account_report);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		this.setTitle("Account Report");
		
		// The Username and Password stored here are read by both loaders.
		prefs = getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);
		
		ActionBar ab = getSupportActionBar();
		if(ab!=null)
			ab.setDisplayHomeAsUpEnabled(true);
		
		typeSpinner = (Spinner)findViewById(R.id.spUsers);
		fromDateField = (EditText)findViewById(R.id.etFrom);
		toDateField = (EditText)findViewById(R.id.etTo);
		arrowImage = (ImageView)findViewById(R.id.imgErrow);
		fromDateButton = (ImageButton)findViewById(R.id.imgFrom);
		toDateButton = (ImageButton)findViewById(R.id.imgTo);
		searchButton = (Button)findViewById(R.id.bttnSearch);
		
		

		// One calendar per picker keeps the last chosen date, so reopening a picker starts there.
		final Calendar myCalendar = Calendar.getInstance();
		final Calendar myCalendar1 = Calendar.getInstance();


		final DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {

		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,
		            int dayOfMonth) {
		        myCalendar.set(Calendar.YEAR, year);
		        myCalendar.set(Calendar.MONTH, monthOfYear);
		        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// DatePicker months are 0-based, so 1 is added before formatting, and single
				// digits get a leading zero. For example, day 5 with month index 2 gives "05-03-"
				// followed by the year.
				monthOfYear=monthOfYear+1;
				String mnth = monthOfYear +"";
				if(mnth.length() == 1){
					mnth = "0"+monthOfYear;
				}
				String dt = dayOfMonth +"";
				if(dt.length() == 1){
					dt = "0"+dayOfMonth;
				}
		        fromDateField.setText(dt+"-"+mnth+"-"+year);
		        // The field text and fromDate are set together; searching reads the field, not the
		        // EditText.
		        fromDate = dt+"-"+mnth+"-"+year;
		    }

		};
		final DatePickerDialog.OnDateSetListener endDate = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				myCalendar1.set(Calendar.YEAR, year);
				myCalendar1.set(Calendar.MONTH, monthOfYear);
				myCalendar1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				monthOfYear=monthOfYear+1;
				String mnth = monthOfYear +"";
				if(mnth.length() == 1){
					mnth = "0"+monthOfYear;
				}
				String dt = dayOfMonth +"";
				if(dt.length() == 1){
					dt = "0"+dayOfMonth;
				}
				toDateField.setText(dt+"-"+mnth+"-"+year);
				toDate = dt+"-"+mnth+"-"+year;
			}

		};

		// These strings are used only for their length, to decide whether to add a zero.
		String monthF = String.valueOf(myCalendar.get(Calendar.MONTH) + 1);
		String dayF = String.valueOf(myCalendar.get(Calendar.DAY_OF_MONTH));

		String monthT = String.valueOf(myCalendar1.get(Calendar.MONTH) + 1);
		String dayT = String.valueOf(myCalendar1.get(Calendar.DAY_OF_MONTH));


		// Builds the same dd-MM-yyyy form the pickers produce, so both dates start as the current
		// day.
		fromDate = (dayF.length()==1? "0" : "") + myCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (monthF.length()==1? "0" : "") + (myCalendar.get(Calendar.MONTH) + 1) + "-" + myCalendar.get(Calendar.YEAR);
		fromDateField.setText(fromDate);

		toDate = (dayT.length()==1? "0" : "") + myCalendar1.get(Calendar.DAY_OF_MONTH) + "-" + (monthT.length()==1? "0" : "") + (myCalendar1.get(Calendar.MONTH) + 1) + "-" + myCalendar1.get(Calendar.YEAR);

		toDateField.setText(toDate);

		final DatePickerDialog.OnDateSetListener startDateListener = startDate;
		final DatePickerDialog.OnDateSetListener endDateListener = endDate;

		// Tapping the field or its image button opens the same picker, seeded from the stored
		// calendar.
		fromDateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AccountReport.this, R.style.DialogTheme, startDateListener, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		toDateField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AccountReport.this, R.style.DialogTheme, endDateListener, myCalendar1
						.get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH),
						myCalendar1.get(Calendar.DAY_OF_MONTH)).show();
			}
		});


		fromDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AccountReport.this, R.style.DialogTheme, startDateListener, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		toDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AccountReport.this, R.style.DialogTheme, endDateListener, myCalendar1
						.get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH),
						myCalendar1.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		// Tapping the arrow opens the spinner's dropdown.
		arrowImage.setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View view) {
		 		typeSpinner.performClick();
		 	}
		});
		
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, //The AdapterView where the selection happened
			                           View view, //The view within the AdapterView that was clicked
			                           int position, //The position of the view in the adapter
			                           long id //The row id of the item that is selected
			) {

				// the first entry means no filter
				reportType = (position==0?"null" : typeItems.get(position).getId());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });

		// Both requests start together. The first statement uses the current date for both ends
		// and reportType "null", because the spinner has no items yet.
		loadTypes();

		loadStatement();
		
		// Each search redraws the table from scratch with the current dates and type.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				loadStatement();
			}
		});
	 }
		
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // No menu resource is inflated, so the menu has no items.
		 return true; 
	 }
	  
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
			 // The up arrow enabled in onCreate closes the screen.
			 case android.R.id.home:
				 finish();
				 return true;
			 default:
				 return super.onOptionsItemSelected(item);
		 }
	 }
	
}
