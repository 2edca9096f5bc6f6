/*
 * Shows a date-filtered list of recharge transactions for the account's users, fetched from the
 * server as XML. onCreate fills both date fields with today and wires up the date pickers and the
 * user spinner. It then fires loadUsers and loadRecharges, each of which sends an asynchronous
 * RequestTask whose callback parses the XML reply and updates the spinner or the grid. The chosen
 * dates and user code live in the fromDate, toDate and selectedUserId fields, which loadRecharges
 * reads when it builds its query, so the Search button simply calls it again. Tapping a row opens
 * a recharge screen chosen by the rechargetype extra of the launching intent.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DownlineReport extends AppCompatActivity {
    SharedPreferences prefs;
    private static final String logTag = Rechargehistory.class.getSimpleName();
    private GridView reportGrid;
    private ProgressBar progressBar;
    Intent callerIntent;
    EditText fromDateInput,toDateInput;
    ImageButton fromDateButton,toDateButton;
    Button searchButton;
    ImageView spinnerArrow;
    /**
     * Dates sent to the server in dd-MM-yyyy form; onCreate sets both to today and the date
     * listeners overwrite them.
     */
    String fromDate="",toDate="";
    /**
     * Code of the chosen user, sent as the userid parameter; it holds the text "null" until the
     * spinner reports a selection, and "0" stands for the All entry.
     */
    String selectedUserId= "null";
    Spinner userSpinner;
    private RechargeAdapter2 rechargeAdapter;
    /**
     * Filled by parseRecharges and shown by rechargeAdapter; loadRecharges swaps in a new list
     * before each request.
     */
    private ArrayList<RechargeRecord> rechargeRecords;
    /**
     * userItems and userNames are filled in step, so index i of the spinner's names matches the
     * Area whose code is read on selection; parseUsers puts the All entry in slot 0 of both.
     */
    ArrayList<Area> userItems;
    ArrayList<String> userNames;

    /**
     * Returns the text of the first child of the first str element under element, or an empty
     * string when that element has no children. If element has no str tag at all, item(0) is null
     * and the call throws, which the callers' catch blocks absorb.
     */
    private static String getXmlText(String str, Element element) {
        String strValue = "";
        NodeList nlList = element.getElementsByTagName(str).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if(nValue!=null) {
            strValue = nValue.getNodeValue();
        }

        return strValue;
    }

    /**
     * Rebuilds both user lists from the reply, first adding the All entry with code 0, then one
     * entry per Recharge element from its User and Id texts. An empty result shows a toast; a
     * parse failure keeps the entries added before it, the All entry among them.
     */
    private void parseUsers(String xmlData) {
        try {
            System.out.println(xmlData);
            userItems = new ArrayList<>();
            userNames = new ArrayList<>();
            Area allUsersItem = new Area();
            allUsersItem.setTitle(" - All - ");
            allUsersItem.setCode("0");
            userItems.add(allUsersItem);
            userNames.add(" - All - ");
            try {
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = domFactory.newDocumentBuilder();
                // The reply string is turned into bytes with the platform default charset before
                // parsing.
                Document dDoc = builder.parse(new InputSource(new ByteArrayInputStream(xmlData.getBytes())));
                Element dElement;

                // Normalizing merges adjacent text nodes, so getXmlText's first child holds the
                // whole value.
                dDoc.getDocumentElement().normalize();

                NodeList rootNodeList = dDoc.getElementsByTagName("Recharge");
                if (rootNodeList.getLength() > 0) {
                    for (int articleIndex = 0; articleIndex < rootNodeList.getLength(); articleIndex++) {
                        Node article = rootNodeList.item(articleIndex);
                        if (article.getNodeType() == Node.ELEMENT_NODE) {
                            dElement = (Element) article;
                            Area userItem = new Area();

                            String strUser = getXmlText("User", dElement);
                            String strId = getXmlText("Id", dElement);

                            userItem.setTitle(strUser);
                            userItem.setCode(strId);
                            userItems.add(userItem);
                            userNames.add(strUser);

                        } //End: if
                    } //End: for
                }
                else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();

                } //End: if
            } catch (Exception err) {
                err.printStackTrace();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Appends one RechargeRecord per Recharge element to rechargeRecords and returns "found", or
     * "notfound" when there are none or parsing throws. A record missing any of its fourteen tags
     * throws in getXmlText, so the records before it stay in the list while the result is
     * "notfound".
     */
    private String parseRecharges(String xmlData) {
        String recordStatus = "notfound";

        try {
            System.out.println(xmlData);
            try {
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = domFactory.newDocumentBuilder();
                Document dDoc = builder.parse(new InputSource(new ByteArrayInputStream(xmlData.getBytes())));
                Element dElement;

                dDoc.getDocumentElement().normalize();

                NodeList rootNodeList = dDoc.getElementsByTagName("Recharge");
                if (rootNodeList.getLength() > 0) {
                    for (int articleIndex = 0; articleIndex < rootNodeList.getLength(); articleIndex++) {
                        Node article = rootNodeList.item(articleIndex);
                        if (article.getNodeType() == Node.ELEMENT_NODE) {
                            dElement = (Element) article;
                            RechargeRecord record = new RechargeRecord();

                            String strLogo = getXmlText("Logo", dElement);
                            String strService = getXmlText("Service", dElement);
                            String strId = getXmlText("Id", dElement);
                            String strOperator = getXmlText("Operator", dElement);
                            String strNumber = getXmlText("Number", dElement);
                            String strCost = getXmlText("Cost", dElement);
                            String strAmount = getXmlText("Amount", dElement);
                            String strClosingBal = getXmlText("ClosingBal", dElement);
                            String strStatus = getXmlText("Status", dElement);
                            String strCommAmt = getXmlText("CommAmt", dElement);
                            String strUser = getXmlText("User", dElement);
                            String strDate = getXmlText("Date", dElement);
                            String strOpRef = getXmlText("OperatorRef", dElement);
                            String strDispute = getXmlText("Dispute", dElement);

                            record.setService(strService);
                            record.setLogo(strLogo);
                            record.setDispute(strDispute);
                            record.setRechargeId(strId);
                            record.setOperator(strOperator);
                            record.setNumber(strNumber);
                            // The Cost tag is stored as the net amount.
                            record.setNetAmount(strCost);
                            record.setCommAmount(strCommAmt);
                            record.setAmount(strAmount);
                            record.setBalance(strClosingBal);
                            record.setStatus(strStatus);
                            record.setDate(strDate);
                            record.setUserName(strUser);
                            // OperatorRef fills the operator id, not the Operator tag.
                            record.setOperatorId(strOpRef);

                            rechargeRecords.add(record);
                        } //End: if
                    } //End: for
                    // Set once at least one Recharge element exists, even if some matched nodes
                    // were not elements.
                    recordStatus = "found";

                }
                else {
                    recordStatus = "notfound";

                } //End: if
            } catch (Exception err) {
                err.printStackTrace();
                recordStatus = "notfound";
            }
        } catch (Exception err) {
            err.printStackTrace();
            recordStatus = "notfound";
        }

        return recordStatus;
    }

    //Calling of API to load users
    private void loadUsers() {
        try {
            // Credentials are URL-encoded as UTF-8; String.valueOf turns a missing preference into
            // the text "null" instead of failing.
            String strUrl = ApiConfig.baseUrl + "getusers.aspx?UserName=" + URLEncoder.encode(String.valueOf(prefs.getString("Username", null)), "UTF-8")
                    + "&Password=" + URLEncoder.encode(String.valueOf(prefs.getString("Password", null)), "UTF-8");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            RequestTask reqTask = new RequestTask(DownlineReport.this, strUrl, new ResponseListener() {
                @Override
                public void onStart() {

                } //End: onStart

                @Override
                public void onResponse(String response) {

                    int status = 0;
                    // The spinner adapter is built over userNames after parsing, so it shows
                    // whatever parseUsers collected, the All entry included.
                    parseUsers(response);
                    status = 1;

                    if (status == 1) {

                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(DownlineReport.this, android.R.layout.simple_spinner_item, userNames);
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
                        userSpinner.setAdapter(spinnerArrayAdapter);

                    } else {
                        Toast.makeText(DownlineReport.this, response, Toast.LENGTH_SHORT).show();

                    } //End: if

                    progressBar.setVisibility(View.GONE);

                } //End: onResponse

            }); //End: new RequestTask

            reqTask.execute();
            // The bar is shown right after execute and hidden in the callback; both loads share
            // this bar, so the first reply to arrive hides it.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception excError) {
            excError.printStackTrace();
        } //End: try-catch
    } //End: loadUsers

    //Calling of API to load recharges
    private void loadRecharges() {
        try {
            // Builds the query from the stored credentials, the two dd-MM-yyyy dates and
            // selectedUserId. It then resets the grid with a fresh list and adapter before
            // sending, so each search replaces the earlier results.
            String strUrl = ApiConfig.baseUrl + "getrecharges2.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&from=" + fromDate + "&to=" + toDate + "&userid=" + selectedUserId;

            reportGrid = (GridView) findViewById(R.id.gridView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            rechargeRecords = new ArrayList<>();
            rechargeAdapter = new RechargeAdapter2(DownlineReport.this, R.layout.grid_item_layout2, rechargeRecords);
            Animation anim = AnimationUtils.loadAnimation(DownlineReport.this, R.anim.fade_out);
            // Cells fade in turn, with column and row delays of 0.2 of the animation length.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
            reportGrid.setLayoutAnimation(controller);
            reportGrid.setAdapter(rechargeAdapter);

            RequestTask reqTask = new RequestTask(DownlineReport.this, strUrl, new ResponseListener() {
                @Override
                public void onStart() {

                } //End: onStart

                @Override
                public void onResponse(String response) {
                    int status = 0;
                    // A "found" result maps to status 0 and refreshes the adapter; anything else
                    // maps to 1 and shows the "No data found" toast.
                    if(parseRecharges(response).equals("found")){
                        status = 0;
                    }
                    else  {
                        status = 1;

                    } //End: if

                    if(status==0){
                        // The adapter is handed the list that parseRecharges has just filled.
                        rechargeAdapter.setItems(rechargeRecords);

                    } else if (status==1) {
                        Toast.makeText(DownlineReport.this, "No data found", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(DownlineReport.this, response, Toast.LENGTH_SHORT).show();

                    } //End: if

                    progressBar.setVisibility(View.GONE);

                } //End: onResponse

            }); //End: new RequestTask

            reqTask.execute();
            progressBar.setVisibility(View.VISIBLE);

            //On item click
            reportGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //Getting items of particular row
                    RechargeRecord record = (RechargeRecord) parent.getItemAtPosition(position);
                    Intent intent;

                    // The target screen depends on the rechargetype extra of the intent that
                    // opened this activity; any other value, or none, leaves the tap with no
                    // effect.
                    if ("Mobile".equals(callerIntent.getStringExtra("rechargetype"))) {
                        intent = new Intent(DownlineReport.this, Prepaid.class);

                    } else if("DTH".equals(callerIntent.getStringExtra("rechargetype"))){
                        intent = new Intent(DownlineReport.this, DTH.class);

                    } else if("Postpaid".equals(callerIntent.getStringExtra("rechargetype"))){
                        intent = new Intent(DownlineReport.this, Postpaid.class);

                    } else {
                        return;

                    } //End: if

                    // The operator name is sent both as the title and as opcode.
                    intent.putExtra("title", record.getOperator());
                    intent.putExtra("image", record.getLogo());
                    intent.putExtra("opcode", record.getOperator());
                    startActivity(intent);
                } //End: onItemClick
            });
        } catch (Exception excError) {
            excError.printStackTrace();
        } //End: try-catch
    } //End: loadRecharges

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_report);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Downline Transactions");
        // Both loaders read their credentials from this preferences file, so it must be opened
        // before loadUsers and loadRecharges run.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Kept so that grid clicks can read the rechargetype extra later.
        callerIntent = getIntent();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Register control variables
        userSpinner = (Spinner) findViewById(R.id.spUsers);
        fromDateInput = (EditText) findViewById(R.id.etFrom);
        toDateInput = (EditText) findViewById(R.id.etTo);
        fromDateButton = (ImageButton) findViewById(R.id.imgFrom);
        toDateButton = (ImageButton) findViewById(R.id.imgTo);
        searchButton = (Button) findViewById(R.id.bttnSearch);
        spinnerArrow = (ImageView) findViewById(R.id.imgErrow);

        // Each picker keeps its own Calendar, so reopening it starts on the last chosen date.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // DatePicker months run 0-11, so one is added and single digits get a leading
                // zero: monthOfYear 2 with dayOfMonth 5 gives "05-03-" followed by the year.
                int intMonth = monthOfYear + 1;
                String month = "" + intMonth;
                if(month.length()==1){
                    month = "0" + intMonth;
                } //End: if
                String day = "" + dayOfMonth;
                if(day.length()==1){
                    day = "0" + dayOfMonth;
                } //End: if
                fromDateInput.setText(day + "-" + month + "-" + year);
                fromDate = (day + "-" + month + "-" + year);
            }
        };

        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                int intMonth = monthOfYear + 1;
                String month = "" + intMonth;
                if(month.length()==1){
                    month = "0" + intMonth;
                } //End: if
                String day = "" + dayOfMonth;
                if(day.length()==1){
                    day = "0" + dayOfMonth;
                } //End: if
                toDateInput.setText(day + "-" + month + "-" + year);
                toDate = (day + "-" + month + "-" + year);
            }
        };

        String fromCMonth = "" + (fromCalendar.get(Calendar.MONTH) + 1);
        String fromCDay = "" + fromCalendar.get(Calendar.DAY_OF_MONTH);
        String toCMonth = "" + (toCalendar.get(Calendar.MONTH) + 1);
        String toCDay = "" + toCalendar.get(Calendar.DAY_OF_MONTH);

        // Same dd-MM-yyyy padding as the listeners, applied to today so the first search covers
        // the current day.
        fromDate = "" +
                (fromCDay.length()==1 ? "0"+fromCalendar.get(Calendar.DAY_OF_MONTH) : fromCalendar.get(Calendar.DAY_OF_MONTH)) + "-" +
                (fromCMonth.length()==1 ? "0"+(fromCalendar.get(Calendar.MONTH) + 1) : (fromCalendar.get(Calendar.MONTH) + 1)) + "-" +
                fromCalendar.get(Calendar.YEAR);
        fromDateInput.setText(fromDate);

        toDate = "" +
                (toCDay.length()==1 ? "0"+toCalendar.get(Calendar.DAY_OF_MONTH) : toCalendar.get(Calendar.DAY_OF_MONTH)) + "-" +
                (toCMonth.length()==1 ? "0"+(toCalendar.get(Calendar.MONTH) + 1) : (toCalendar.get(Calendar.MONTH) + 1)) + "-" +
                toCalendar.get(Calendar.YEAR);
        toDateInput.setText(toDate);

        // The text field and the calendar icon next to it open the same picker.
        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme, fromDateListener,
                        fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme, toDateListener,
                        toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme, fromDateListener,
                        fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme, toDateListener,
                        toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Tapping the arrow image opens the spinner's drop-down.
        spinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSpinner.performClick();
            }
        });

        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes userItems directly, which works because that list was
                // filled in step with the adapter's userNames.
                selectedUserId = userItems.get(position).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            } //End: onNothingSelected

        });

        // Loading users and recharges
        loadUsers();
        // Both requests start together, so the first recharge query uses selectedUserId as it
        // stands before any spinner selection.
        loadRecharges();

        //Search recharges
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the query with the current dates and user.
                loadRecharges();

            }
        });
    } //End: onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close the screen on the Home/Up button
        switch(item.getItemId()){
            // The Up button closes this screen.
            case android.R.id.home:
                finish();
                return true;

        } //End: switch

        return super.onOptionsItemSelected(item);
    } //End: onOptionsItemSelected
}
