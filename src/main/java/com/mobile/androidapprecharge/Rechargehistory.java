/*
 * Shows a user's recharge history in a grid, filtered by a date range, a status chosen from a
 * spinner and an optional number. onCreate wires the date pickers and the spinner, fills both date
 * fields with today's date, then calls loadStatuses and loadRecharges. Each of those builds a
 * query URL from the stored username and password and hands it to RequestTask, whose listener
 * parses the XML reply with DOM and fills the spinner or the grid. The search button reruns
 * loadRecharges with the current fields, and the action-bar search box narrows the already loaded
 * records by substring match. The fields selectedStatus, fromDate and toDate carry the filter
 * state between the listeners and the request.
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
import android.widget.SearchView;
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

public class Rechargehistory extends AppCompatActivity {
    private static final String TAG = "Rechargehistory";
    private GridView rechargeGrid;
    private ProgressBar progressBar;
    /**
     * statusNames and statusItems are filled side by side by parseStatuses, so index i in the
     * spinner's name list matches statusItems.get(i); the spinner listener relies on this to find
     * the chosen status id.
     */
    ArrayList<String> statusNames;
    ArrayList<Area> statusItems;
    Spinner statusSpinner;
    EditText fromDateField, toDateField, searchNoField;
    ImageButton fromDateButton, toDateButton;
    ImageView spinnerArrow;
    Button searchButton;
    SharedPreferences prefs;
    /**
     * selectedStatus holds the literal text "null" when spinner position 0 is chosen and is sent
     * as is in the status parameter; fromDate and toDate hold dd-MM-yyyy text set in onCreate and
     * by the date listeners.
     */
    String selectedStatus = "null", fromDate = "", toDate = "";
    /**
     * The launching intent; its "rechargetype" extra decides which screen a tapped grid row opens.
     */
    Intent sourceIntent;

    /**
     * loadRecharges replaces records with a new list on every call and builds this adapter around
     * it; parseRecharges appends to the list and the search filter reads from it.
     */
    private RechargeAdapter2 adapter;
    private ArrayList<RechargeRecord> records;


    /**
     * Returns the text of the first child node of the first descendant element named otag, or ""
     * when that element has no children, so <Id/> yields "". When no such element exists, item(0)
     * returns null and getChildNodes throws a NullPointerException, which ends up in the caller's
     * catch block.
     */
    private static String getTagValue(String otag, Element element) {
        NodeList nodes = element.getElementsByTagName(otag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * Rebuilds statusItems and statusNames from every Recharge element in the reply, taking the
     * User text as the display name and the Id text as the value. With no Recharge elements it
     * shows a toast and leaves both lists empty; a parse error is printed and keeps whatever
     * entries were added before it.
     */
    private void parseStatuses(String output) {
        try {
            System.out.println(output);
            statusItems = new ArrayList<>();
            statusNames = new ArrayList<>();
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // The reply is turned into bytes with the platform default charset and parsed as
                // one document; normalize merges adjacent text nodes so getTagValue sees each
                // field's text as a single node.
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodes = doc.getElementsByTagName("Recharge");
                if (nodes.getLength() > 0) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node nn = nodes.item(i);
                        if (nn.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) nn;
                            Area statusItem = new Area();
                            String statusName = getTagValue("User", e);
                            String id = getTagValue("Id", e);
                            statusItem.setName(statusName);
                            statusItem.setId(id);
                            statusItems.add(statusItem);
                            statusNames.add(statusName);
                        }
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each Recharge element into a RechargeRecord and appends it to records. It returns
     * "found" when at least one Recharge element exists, and "notfound" when there are none or
     * parsing throws. A field missing from any element aborts the whole loop and returns
     * "notfound", while records appended before it stay in the list.
     */
    private String parseRecharges(String output) {
        try {
            System.out.println(output);
        } catch (Exception e) {
            e.printStackTrace();
            return "notfound";
        }
        try {

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nodes = doc.getElementsByTagName("Recharge");

            if (nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node nn = nodes.item(i);
                    if (nn.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) nn;
                        RechargeRecord rechargeRecord = new RechargeRecord();

                        String logo = getTagValue("Logo", e);
                        String service = getTagValue("Service", e);
                        String id = getTagValue("Id", e);
                        String operator = getTagValue("Operator", e);
                        String number = getTagValue("Number", e);
                        String cost = getTagValue("Cost", e);
                        String amount = getTagValue("Amount", e);
                        String closingbal = getTagValue("ClosingBal", e);
                        String status = getTagValue("Status", e);
                        String comm = getTagValue("CommAmt", e);
                        String user = getTagValue("User", e);
                        String date = getTagValue("Date", e);
                        String operatorref = getTagValue("OperatorRef", e);
                        String dispute = getTagValue("Dispute", e);

                        rechargeRecord.setService(service);
                        rechargeRecord.setDispute(dispute);
                        rechargeRecord.setLogo(logo);
                        rechargeRecord.setRechargeId(id);
                        rechargeRecord.setOperator(operator);
                        rechargeRecord.setNumber(number);
                        // The reply's Cost goes into the net amount, CommAmt into the commission,
                        // ClosingBal into the balance and OperatorRef into the operator id, so the
                        // tag names and the record's property names do not match one to one.
                        rechargeRecord.setNetAmount(cost);
                        rechargeRecord.setCommAmount(comm);
                        rechargeRecord.setAmount(amount);
                        rechargeRecord.setBalance(closingbal);
                        rechargeRecord.setStatus(status);
                        rechargeRecord.setDate(date);
                        rechargeRecord.setUserName(user);
                        rechargeRecord.setOperatorId(operatorref);

                        records.add(rechargeRecord);
                    }
                }
                return "found";
            } else {
                return "notfound";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "notfound";
        }
    }

    /**
     * Requests the status list for the stored user and, on reply, parses it and binds statusNames
     * to the spinner. String.valueOf turns a missing preference into the text "null" before
     * encoding, so the request is still sent in that case.
     */
    private void loadStatuses() {
        try {
            String urlString = ApiConfig.baseUrl + "getstatus.aspx?UserName=" + URLEncoder.encode(String.valueOf(prefs.getString("Username", null)), "UTF-8") + "&Password=" +
                    URLEncoder.encode(String.valueOf(prefs.getString("Password", null)), "UTF-8");
            // credentials are kept out of the log
            System.out.println("Output:........" + ApiConfig.baseUrl + "getstatus.aspx");
            // The lookup happens here because onCreate calls loadStatuses before loadRecharges,
            // and this listener hides the bar when the reply arrives.
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            RequestTask request = new RequestTask(this, urlString, new ResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(String response) {
                    int res = 0;
                    parseStatuses(response);
                    res = 1;
                    Toast toast;
                    if (res == 1) {
                        // The adapter wraps the statusNames list itself, so spinner positions stay
                        // aligned with statusItems for the selection listener.
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(Rechargehistory.this, android.R.layout.simple_spinner_item, statusNames);
                        spinnerAdapter.setDropDownViewResource(R.layout.simple_dialog);
                        statusSpinner.setAdapter(spinnerAdapter);

                    } else {
                        toast = Toast.makeText(Rechargehistory.this, response, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
            request.execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the recharge query from the stored credentials, the from and to dates, selectedStatus
     * and the search number, which is the text "null" when the field is empty. Before sending it
     * resets records and puts a fresh adapter on the grid. On reply, a "found" result pushes
     * records into the adapter and any other result shows "No data found". Each call also sets the
     * grid's row click listener again.
     */
    private void loadRecharges() {
        try {

            String searchno = "null";
            if (!searchNoField.getText().toString().equals("")) {
                searchno = searchNoField.getText().toString();
            }
            // Here the preferences go straight to URLEncoder.encode, which throws a
            // NullPointerException for a missing Username or Password, so the method ends in its
            // catch block without sending. The dates are appended unencoded; they hold only digits
            // and hyphens.
            String urlString = ApiConfig.baseUrl + "getrecharges.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&from=" + fromDate + "&to=" + toDate +
                    "&status=" + URLEncoder.encode(selectedStatus, "UTF-8") + "&searchno=" + URLEncoder.encode(searchno, "UTF-8");
            // credentials are kept out of the log
            System.out.println("OUTPUT:......." + ApiConfig.baseUrl + "getrecharges.aspx");
            rechargeGrid = (GridView) findViewById(R.id.gridView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // A new list and adapter on each call means a repeated search starts from an empty
            // grid rather than adding to the earlier results.
            records = new ArrayList<RechargeRecord>();
            adapter = new RechargeAdapter2(this, R.layout.grid_item_layout2, records);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Each grid cell plays fade_out, delayed by 0.2 of the animation's length per column
            // and per row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
            rechargeGrid.setLayoutAnimation(controller);
            rechargeGrid.setAdapter(adapter);

            RequestTask request = new RequestTask(this, urlString, new ResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(String response) {
                    int res = 0;
                    // res 0 means at least one Recharge element was parsed; res 1 means the reply
                    // gave nothing usable.
                    if (parseRecharges(response).equals("found")) {
                        res = 0;
                    } else {
                        res = 1;
                    }
                    Toast toast;
                    if (res == 0) {
                        // setItems receives the same list that parseRecharges just filled.
                        adapter.setItems(records);
                    } else if (res == 1) {
                        toast = Toast.makeText(Rechargehistory.this, "No data found", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        toast = Toast.makeText(Rechargehistory.this, response, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    progressBar.setVisibility(View.GONE);
                }
            });
            request.execute();
            progressBar.setVisibility(View.VISIBLE);

            rechargeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    // A tap opens Prepaid, DTH or Postpaid according to the rechargetype extra
                    // ("Mobile", "DTH" or "Postpaid"). For any other value, including a missing
                    // extra, the tap does nothing, because the constant-first equals calls accept
                    // null.
                    RechargeRecord selectedObject = (RechargeRecord) parent.getItemAtPosition(position);
                    if ("Mobile".equals(sourceIntent.getStringExtra("rechargetype"))) {
                        intent = new Intent(Rechargehistory.this, Prepaid.class);
                    } else if ("DTH".equals(sourceIntent.getStringExtra("rechargetype"))) {
                        intent = new Intent(Rechargehistory.this, DTH.class);
                    } else {
                        if (!"Postpaid".equals(sourceIntent.getStringExtra("rechargetype"))) {
                            return;
                        }
                        intent = new Intent(Rechargehistory.this, Postpaid.class);
                    }

                    // The operator name is passed as both title and opcode, and the logo is passed
                    // as the image.
                    intent.putExtra("title", selectedObject.getOperator());
                    intent.putExtra("image", selectedObject.getLogo());
                    intent.putExtra("opcode", selectedObject.getOperator());
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargehistory);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Recharge History");
        // These preferences supply the Username and Password for both requests.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        sourceIntent = getIntent();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // enable the Actionbar app icon to behave as action to go back
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        statusSpinner = (Spinner) findViewById(R.id.spUsers);
        fromDateField = (EditText) findViewById(R.id.etFrom);
        toDateField = (EditText) findViewById(R.id.etTo);
        searchNoField = (EditText) findViewById(R.id.etNo);
        spinnerArrow = (ImageView) findViewById(R.id.imgErrow);
        fromDateButton = (ImageButton) findViewById(R.id.imgFrom);
        toDateButton = (ImageButton) findViewById(R.id.imgTo);
        searchButton = (Button) findViewById(R.id.bttnSearch);
        // Both calendars start at the current date. Each date picker opens on its own calendar and
        // writes back to it, so the picker reopens on the last date chosen.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0,
                                  final int year, final int month, final int day) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.DAY_OF_MONTH, day);
                // The picker's month is zero-based, so 1 is added, and single digits get a leading
                // zero. A month value of 2 and a day of 5 give x = "03" and y = "05", so the field
                // reads 05-03- followed by the year.
                String x = (month + 1) + "";
                if (x.length() == 1) {
                    x = "0" + (month + 1);
                }
                String y = day + "";
                if (y.length() == 1) {
                    y = "0" + day;
                }
                fromDateField.setText(y + "-" + x + "-" + year);
                fromDate = y + "-" + x + "-" + year;

            }

        };

        String fromMonth = (fromCalendar.get(Calendar.MONTH) + 1) + "";
        String fromDay = fromCalendar.get(Calendar.DAY_OF_MONTH) + "";
        String toMonth = (toCalendar.get(Calendar.MONTH) + 1) + "";
        String toDay = toCalendar.get(Calendar.DAY_OF_MONTH) + "";
        // The same dd-MM-yyyy padding is applied to today's date, so both from and to equal today
        // for the first loadRecharges.
        fromDate = ((fromDay.length() == 1) ? ("0" + fromCalendar.get(Calendar.DAY_OF_MONTH)) : ("" + fromCalendar.get(Calendar.DAY_OF_MONTH))) + "-" + ((fromMonth.length() == 1) ? ("0" + (fromCalendar.get(Calendar.MONTH) + 1)) : ("" + (fromCalendar.get(Calendar.MONTH) + 1))) + "-" + (fromCalendar.get(Calendar.YEAR));
        fromDateField.setText(fromDate);

        toDate = ((toDay.length() == 1) ? ("0" + toCalendar.get(Calendar.DAY_OF_MONTH)) : ("" + toCalendar.get(Calendar.DAY_OF_MONTH))) + "-" + ((toMonth.length() == 1) ? ("0" + (toCalendar.get(Calendar.MONTH) + 1)) : ("" + (toCalendar.get(Calendar.MONTH) + 1))) + "-" + (toCalendar.get(Calendar.YEAR));
        toDateField.setText(toDate);
        // This mirrors fromDateListener but updates toCalendar, toDateField and toDate.
        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0,
                                  final int year, final int month, final int day) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.DAY_OF_MONTH, day);
                String x = (month + 1) + "";
                if (x.length() == 1) {
                    x = "0" + (month + 1);
                }
                String y = day + "";
                if (y.length() == 1) {
                    y = "0" + day;
                }
                toDateField.setText(y + "-" + x + "-" + year);
                toDate = y + "-" + x + "-" + year;
            }

        };

        // Tapping the field or its calendar button opens the same picker for that date.
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Rechargehistory.this, R.style.DialogTheme, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Rechargehistory.this, R.style.DialogTheme, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Rechargehistory.this, R.style.DialogTheme, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Rechargehistory.this, R.style.DialogTheme, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The arrow image opens the spinner's dropdown by simulating a tap on the spinner.
        spinnerArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusSpinner.performClick();
            }
        });

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 clears the status filter, so the id of the first status in the reply
                // is never sent. Other positions take the id from statusItems at the same index.
                if (position == 0) {
                    selectedStatus = "null";
                } else {
                    selectedStatus = statusItems.get(position).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // The first recharge query uses the defaults: today for both dates, status "null", and
        // whatever the number field holds.
        loadStatuses();
        loadRecharges();
        // The search button rereads every filter and starts a fresh query.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecharges();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The search icon is looked up by the framework id android:id/search_button. If that
        // lookup finds no view, setImageResource throws.
        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchImgId);
        searchIcon.setImageResource(R.drawable.ic_filter);
        searchIcon.setColorFilter(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Keeps each loaded record in which any of thirteen text fields (user name not
            // included) contains the typed text, case-sensitive, and shows the matches. records
            // itself is left unchanged, and an empty query matches every record because
            // contains("") is always true.
            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("output:......." + newText);
                ArrayList<RechargeRecord> filteredList = new ArrayList<RechargeRecord>();
                RechargeRecord record;
                for (int i = 0; i < records.size(); i++) {
                    record = records.get(i);
                    System.out.println("output:......." + newText);
                    if (record.getService().contains(newText) || record.getDispute().contains(newText) || record.getLogo().contains(newText) || record.getRechargeId().contains(newText) || record.getNumber().contains(newText) ||
                            record.getStatus().contains(newText) || record.getNetAmount().contains(newText) || record.getCommAmount().contains(newText) || record.getOperator().contains(newText) ||
                            record.getBalance().contains(newText) || record.getAmount().contains(newText) || record.getDate().contains(newText) || record.getOperatorId().contains(newText)) {
                        filteredList.add(record);
                    }
                    // The adapter and animation are rebuilt for each record checked, so the grid
                    // ends up showing the matches collected by the last pass. With no loaded
                    // records, the grid is left unchanged.
                    adapter = new RechargeAdapter2(Rechargehistory.this, R.layout.grid_item_layout2, filteredList);
                    Animation animation = AnimationUtils.loadAnimation(Rechargehistory.this, R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
                    rechargeGrid.setLayoutAnimation(controller);
                    rechargeGrid.setAdapter(adapter);
                }

                // Returning false lets the SearchView carry out its default handling.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
