/*
 * Collects a user's bank account details and submits them to a server. On creation it fetches a
 * bank list as XML, puts a placeholder entry first and binds the list to a spinner; listeners on
 * the two spinners copy the chosen bank id and account type into fields. The add button checks the
 * inputs in a fixed order, shows a loading dialog and, on a worker thread, builds a query URL from
 * the stored credentials and form values before passing it to sendRequest. The reply goes into the
 * shared response field and is handed to the Handler, which reads the XML status and message,
 * shows the message and clears the form on success.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class AddBankDetails extends AppCompatActivity {

    EditText accountNoField;
    EditText ifscField;
    EditText branchField;
    EditText accountNameField;
    ImageView accountTypeArrow;
    ImageView bankArrow;
    Spinner bankSpinner;
    Spinner accountTypeSpinner;
    ArrayAdapter<String> bankAdapter;
    ArrayAdapter<String> accountTypeAdapter;
    Button addButton;
    /**
     * Index 0 is a placeholder label, and the add button rejects a spinner still at position 0.
     */
    static final String[] accountTypes = { " - Select AccountType - ", "Current","Saving" };
    String accountType = "";
    SharedPreferences preferences;
    /**
     * Holds the id of the bank selected in the spinner; the bank spinner's listener writes it and
     * the submit URL reads it.
     */
    String bankId = "";
    ArrayList<String> bankNames;
    /**
     * Kept parallel to bankNames by position, so a spinner position indexes straight into this
     * list to find the bank id.
     */
    ArrayList<BankItem> bankItems;
    LoadingDialog progressHelper;
    /**
     * Written by sendRequest before it signals the Handler, which then parses it; on failure it
     * holds an exception message instead of XML.
     */
    String response = "";
    private ProgressBar progressBar;
    private static final String logTag = Rechargehistory.class.getSimpleName();

    /**
     * Starts the request and routes both the reply and any exception text through the response
     * field and message 0, so the Handler always dismisses the loading dialog.
     */
    private void sendRequest(final String url) {

        try{


            new RequestTask(AddBankDetails.this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String reply) {

                    response = reply;
                    handler.sendEmptyMessage(0);
                }
            }).execute();
        }catch (Exception ex){

            // Exception text is not XML, so the Handler's parse fails and its catch shows that
            // parse error in the dialog.
            response = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    // Parses the save response on the main thread and shows its message
    Handler handler = new Handler() {

        // Only message 0 is handled. Because the Handler is created as a field while the activity
        // is built on the main thread, this code can safely touch views.
        public void handleMessage(android.os.Message msg) {

            int what = msg.what;

            switch (what) {

                case 0:

                    // Dismissed before parsing, so the dialog closes even when the reply cannot be
                    // parsed.
                    progressHelper.dismiss();

                    try {

                        DocumentBuilder builder = DocumentBuilderFactory
                                .newInstance().newDocumentBuilder();
                        InputSource inputSource = new InputSource(
                                new ByteArrayInputStream(response.getBytes()));
                        Document doc = builder.parse(inputSource);
                        doc.getDocumentElement().normalize();

                        // Only the first data element is read; a reply with none is ignored and
                        // shows nothing to the user.
                        NodeList list = doc.getElementsByTagName("data");

                        if (list.getLength() > 0) {

                            Node result = list.item(0);
                            Element element = (Element) result;
                            String status = getXmlValue("status", element);
                            String message = getXmlValue("message", element);

                            // The comparison is exact and case-sensitive; any other status,
                            // including "success", only shows the message.
                            if(status.equals("Success")){

                                showMessage(message);
                                branchField.setText("");
                                accountNoField.setText("");
                                ifscField.setText("");
                                accountNameField.setText("");
                                // Resetting to position 0 also fires the bank listener, which sets
                                // bankId back to the placeholder's "0".
                                bankSpinner.setSelection(0);
                                accountTypeSpinner.setSelection(0);
                            }else{

                                showMessage(message);
                            }
                        }
                    } catch (Exception ex) {

                        showMessage(ex.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Returns the text of the first child of the first descendant tag called name, or an empty
     * string if that tag has no children. If the tag is absent, item(0) is null and a
     * NullPointerException follows, which every caller catches.
     */
    private static String getXmlValue(String name, Element element){

        NodeList nodes = element.getElementsByTagName(name).item(0).getChildNodes();
        Node node = (Node) nodes.item(0);
        String value = "";

        if (node != null) {

            value = node.getNodeValue();
        }

        return value;
    }
    /**
     * Builds a one-button dialog from a custom layout; the OK button is wired after show() and
     * dismisses that same dialog instance.
     */
    private void showMessage(String message){

        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView messageTv = (TextView) dialogView.findViewById(R.id.tvDialogText);
        messageTv.setText(message);

        final Button okButton = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show(); //showing the dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Rebuilds both lists from scratch, so each call replaces any earlier bank list.
     */
    private void parseBanks(String response){

        try {

            System.out.println(response);

            bankItems = new ArrayList<BankItem>();
            bankNames = new ArrayList<String>();

            // The placeholder has id "0" and sits at index 0 in both lists. With two Recharge
            // elements the lists hold three entries, and spinner position 2 maps to the second
            // bank.
            BankItem bankItem = new BankItem();

            bankItem.setBankName(" - Select Banks - ");
            bankItem.setBankId("0");

            bankItems.add(bankItem);
            bankNames.add(" - Select Banks - ");

            try {

                DocumentBuilder builder = DocumentBuilderFactory
                        .newInstance().newDocumentBuilder();
                InputSource inputSource = new InputSource(
                        new ByteArrayInputStream(response.getBytes()));
                Document doc = builder.parse(inputSource);
                doc.getDocumentElement().normalize();

                NodeList list = doc.getElementsByTagName("Recharge");

                // With no Recharge elements, only the placeholder remains and a toast reports the
                // empty result.
                if (list.getLength() > 0) {

                    for (int i = 0; i < list.getLength(); i++) {

                        Node node = list.item(i);

                        // Non-element nodes are skipped so that the cast to Element below cannot
                        // fail.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {

                            Element element = (Element) node;

                            bankItem = new BankItem();

                            String name = getXmlValue("Bank", element);
                            String id = getXmlValue("Id", element);

                            bankItem.setBankName(name);
                            bankItem.setBankId(id);

                            bankItems.add(bankItem);
                            bankNames.add(name);

                        }
                    }

                } else {

                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {

                // A parse failure leaves the placeholder plus any banks added before the failure,
                // and the spinner is still bound to those lists.
                ex.printStackTrace();
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }
    /**
     * Fetches the bank list and binds it to the bank spinner; the progress bar stays visible until
     * the listener's onResponse runs.
     */
    private void loadBanks(){

        try{

            // A missing stored Username or Password passes null to URLEncoder.encode, which
            // throws; the catch only logs it and the spinner gets no adapter.
            String url = ApiConfig.baseUrl + "banklist.aspx?" +
                    "UserName=" + URLEncoder.encode(preferences.getString("Username", null),"UTF-8") +
                    "&Password=" + URLEncoder.encode(preferences.getString("Password", null),"UTF-8");


            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            new RequestTask(AddBankDetails.this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {

                    int status = 0;

                    // parseBanks fills bankItems before the adapter is attached, so the selection
                    // events that follow always find a matching BankItem.
                    parseBanks(response);

                    status = 1;

                    if (status == 1) {

                        bankSpinner.setVisibility(View.VISIBLE);

                        // The adapter wraps bankNames, whose order matches bankItems, and that
                        // match is what keeps bankId correct.
                        bankAdapter = new ArrayAdapter<String>(AddBankDetails.this, android.R.layout.simple_spinner_item, bankNames);
                        bankAdapter.setDropDownViewResource(R.layout.simple_dialog);
                        bankSpinner.setAdapter(bankAdapter);

                    } else {

                        Toast.makeText(AddBankDetails.this, response, Toast.LENGTH_SHORT).show();
                    }

                    progressBar.setVisibility(View.GONE);
                }
            }).execute();

            // Shown after the request is started; onResponse hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }catch (Exception ex){

            ex.printStackTrace();
        }
    }
    /**
     * Binds the views and starts the bank download before wiring the listeners; the bank listener
     * only fires once an adapter exists, which happens after bankItems is filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addbankdetails);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Add bank details");

        // Holds the Username and Password that both request URLs send.
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // enabling action bar app icon and behaving it as toggle button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        accountNoField = (EditText) findViewById(R.id.etAccountNo);
        ifscField = (EditText) findViewById(R.id.etIFSC);
        branchField = (EditText) findViewById(R.id.etBranch);
        accountNameField = (EditText) findViewById(R.id.etAccountname);
        bankArrow = (ImageView) findViewById(R.id.imgErrow);
        accountTypeArrow = (ImageView) findViewById(R.id.imgpack);
        accountTypeSpinner = (Spinner) findViewById(R.id.spAccountType);
        bankSpinner = (Spinner) findViewById(R.id.spBanks);
        addButton = (Button) findViewById(R.id.bttnAdd);

        loadBanks();

        accountTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accountTypes);
        accountTypeAdapter.setDropDownViewResource(R.layout.simple_dialog);
        accountTypeSpinner.setAdapter(accountTypeAdapter);

        // Each arrow image opens its spinner's dropdown by forwarding the tap with performClick.
        bankArrow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                bankSpinner.performClick();
            }
        });

        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The chosen item text is stored as-is and later sent URL-encoded as AccountType.
                if (!parent.getItemAtPosition(position).toString().equals(" - Select Usertype - ")) {

                    System.out.println("Usertype: "+ parent.getItemAtPosition(position).toString());

                    accountType = parent.getItemAtPosition(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        accountTypeArrow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                accountTypeSpinner.performClick();
            }
        });

        bankSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    // Position indexes bankItems directly, relying on index 0 being the
                    // placeholder with id "0".
                    BankItem item = bankItems.get(position);
                bankId = item.getBankId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        addButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                // The checks run in this order and stop at the first failure, focusing that field
                // and showing one message.
                if (bankSpinner.getSelectedItemPosition() == 0) {

                    bankSpinner.requestFocus();
                    showMessage("Please select package");
                }else if (accountTypeSpinner.getSelectedItemPosition() == 0) {

                    accountTypeSpinner.requestFocus();
                    showMessage("Please select account type");
                }else  if (accountNameField.getText().toString().equals("")) {

                    accountNameField.requestFocus();
                    showMessage("Please enter account name");
                }
                else  if (accountNoField.getText().toString().equals("")) {

                    accountNoField.requestFocus();
                    showMessage("Please enter account no");
                }  else  if (ifscField.getText().toString().equals("")) {

                    ifscField.requestFocus();
                    showMessage("Please enter ifscode");
                }
                else  if (branchField.getText().toString().equals("")) {

                    branchField.requestFocus();
                    showMessage("Please enter branch");
                }
                else {

                    // The loading dialog stays up until the Handler processes message 0, which
                    // both sendRequest paths post.
                    progressHelper = LoadingDialog.getInstance();
                    progressHelper.show(AddBankDetails.this, getString(R.string.app_name), false);

                    // The URL is built off the main thread from field values read at the moment
                    // the thread runs.
                    Thread myThread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            try {


                                // All user-entered values and credentials are URL-encoded; bankId
                                // is added as it stands, from the selected BankItem.
                                String url = ApiConfig.baseUrl + "bankdetails.aspx?" +
                                        "UserName=" + URLEncoder.encode(preferences.getString("Username", null), "UTF-8") + "&" +
                                        "Password=" + URLEncoder.encode(preferences.getString("Password", null), "UTF-8") + "&" +
                                        "bankid=" + bankId + "&"+
                                        "AccountType=" + URLEncoder.encode(accountType, "UTF-8") + "&" +
                                        "AccountNo=" + URLEncoder.encode(accountNoField.getText().toString(), "UTF-8") + "&" +
                                        "Branch=" + URLEncoder.encode(branchField.getText().toString(), "UTF-8") + "&" +
                                        "IFSCode=" +  URLEncoder.encode(ifscField.getText().toString(), "UTF-8") + "&" +
                                        "AccountName=" +  URLEncoder.encode(accountNameField.getText().toString(), "UTF-8");

                                sendRequest(url);

                            } catch (Exception ex) {

                               // An encoding failure here posts no message, so the loading dialog
                               // is never dismissed.
                               ex.printStackTrace();
                            }
                        }
                    });

                    myThread.start();
                }
            }
        });
    }

    /**
     * Returns true without adding items, so the bar shows only the home-as-up action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home-as-up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
