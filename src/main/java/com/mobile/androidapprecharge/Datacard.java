/*
 * Recharge form for a number and amount: it checks the input, asks for confirmation and, when PIN
 * security is on, a PIN, then sends the recharge to the server and shows the server's reply.
 * onCreate wires the views and buttons. The confirm and PIN dialogs end in submitRecharge, which
 * builds the request URL on a background thread and passes it to sendRequest. The network callback
 * stores the raw reply in the shared response field and posts message 1 to responseHandler, which
 * parses the XML on the main thread, shows the message and, on success, clears the form.
 * onActivityResult fills the inputs from a picked contact or from a returned Amount extra.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Datacard extends AppCompatActivity {

    EditText mobileInput,amountInput;
    LoadingDialog progressHelper;
    Button rechargeButton;
    /**
     * response is written by the network callback and read by responseHandler, so it holds only
     * the latest reply. operatorCode is filled from the opcode extra in onCreate and sent
     * unchanged in the URL.
     */
    String response="",operatorCode="",pendingPin="",pendingAmount="";
    TextView operatorView;
    ImageView logoView;
    ImageButton contactButton;
    SharedPreferences prefs;
    /**
     * Kept as a field so a successful reply can close the PIN dialog. It stays null when PIN
     * security is off, which is why the handler checks it before cancelling.
     */
    AlertDialog pinDialog;
    // Set by the screen of each recharge type (Prepaid, DTH, ...) that shares this one
    String rechargeType="Data Card",screenTitle="Data Card",numberLabel="Datacard no";

    /**
     * Returns the text of the first child node of the first descendant named tagName, or "" when
     * that element has no children. If no such element exists, item(0) is null and the call
     * throws; the handler's catch turns that into an error dialog.
     */
    private String getChildText(String tagName,Element ele){
        NodeList nl = ele.getElementsByTagName(tagName).item(0).getChildNodes();
        String value = nl.item(0)==null?"": nl.item(0).getNodeValue();
        return value;
    }
   /**
    * Shows the shared loading dialog first; responseHandler dismisses it when the reply, or an
    * error, arrives.
    */
   private void submitRecharge(final String pin)
    {
        progressHelper = LoadingDialog.getInstance();
        progressHelper.show(this,getString(R.string.title_pleasewait), false);

        // URL building and the request start run off the main thread; the result comes back only
        // through responseHandler.
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // User name, password and recharge type are URL-encoded; number, amount, PIN
                    // and operator code go in as typed. Circle code and dob are fixed. pinsecurity
                    // uses the same "on" default as the check in the confirm dialog, so the server
                    // sees the mode the user went through.
                    String uRI = ApiConfig.baseUrl+"MobRecharge.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +"&Password="
                            + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +"&circlecode=12&operatorcode="+operatorCode
                           + "&number=" + mobileInput.getText().toString() +
                            "&amount=" + amountInput.getText().toString() +
                            "&PIN=" + pin +
                            "&pinsecurity=" + prefs.getString("pinsecurity","on") +
                            "&rechargeType=" + URLEncoder.encode(rechargeType, "UTF-8") + "&dob=na";
                    sendRequest(uRI);
                } catch (Exception e) {
                    // Failures here are only printed, so the loading dialog stays up and no
                    // message is shown.
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }
    /**
     * Every path ends in message 1: a reply from RequestTask, or the exception text when creating
     * or starting the task throws. The handler then parses that text as XML.
     */
    private void sendRequest(String uri){
        try{
            RequestTask requestTask = new RequestTask(this, uri, new ResponseListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onResponse(String response) {
                    // The field must be set before the message is posted, because handleMessage
                    // reads response rather than anything carried in the message.
                    Datacard.this.response=response;
                    responseHandler.sendEmptyMessage(1);
                }
            });
            requestTask.execute();
        } catch(Exception e){
            response=e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Created with the no-argument constructor during activity construction, so it is bound to the
     * main looper and handleMessage can touch views and show dialogs.
     */
    Handler responseHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
                // Parses the reply like case 1 but only shows the message, without clearing the
                // form or closing the PIN dialog. Only message 1 is posted in this class.
                case 0:
                    progressHelper.dismiss();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // External entities are never resolved
                        dBuilder.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        // Parsed with the platform default charset from getBytes.
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        // Only the first data element is read; a reply without one closes the
                        // loader and shows nothing.
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node node = nList.item(0);
                            Element eElement = (Element) node;
                            String status = getChildText("status", eElement);
                            String message = getChildText("message", eElement);
                            showMessageDialog(status.equals("Success")?message : message);
                        }
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());
                    }
                    break;
                // The reply is expected to look like a data element holding status and message
                // children, for example status "Success" with a text message. Any parse error or
                // missing child shows the exception message instead.
                case 1:
                    System.out.println("output: "+response);
                    progressHelper.dismiss();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // External entities are never resolved
                        dBuilder.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node node = nList.item(0);
                            Element eElement = (Element) node;
                            String status=getChildText("status",eElement);
                            String message=getChildText("message",eElement);
                            // On success the inputs are cleared and the PIN dialog is closed. On
                            // any other status both stay as they are, so the user can retry from
                            // the open PIN dialog.
                            if (status.equals("Success")) {
                                showMessageDialog(message);
                                mobileInput.getText().clear();
                                amountInput.getText().clear();
                                if (pinDialog != null)
                                    pinDialog.cancel();
                            }
                            else {
                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());
                    }
                    break;
            }
        }
    };
    /**
     * Builds a one-button dialog from my_dialog. Passing the content view as parent with attach
     * set to false lets the layout's parameters apply without adding the view to the screen.
     */
    void showMessageDialog(String message)
    {
        final ViewGroup parent=(ViewGroup)findViewById(android.R.id.content);
        LayoutInflater factory=LayoutInflater.from(this);
        final View view1=factory.inflate(R.layout.my_dialog,parent,false);
        TextView tv=(TextView)view1.findViewById(R.id.tvDialogText);
        tv.setText(message);
        final Button button=(Button)view1.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view1);
        final AlertDialog dialog=builder.create();
        dialog.show();
        // The listener is set after show; the custom OK button only dismisses this dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Called from onCreate, so the request is made each time the screen opens. The toast only
     * appears when the system reports that a rationale should be shown. Request code 1 matches
     * onRequestPermissionsResult.
     */
    public void requestContactsPermission(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_CONTACTS)){
            Toast.makeText(this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();

        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }
    /**
     * Only informs the user on denial; it does not disable the contact button.
     */
    @Override
    public  void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case  1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,"Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 2018 carries an Amount extra; "Rs." and all spaces are stripped, so "Rs. 199"
        // becomes "199". A null extra throws on trim.
        if (requestCode == 2018) {
            if (resultCode == Activity.RESULT_OK) {
                String amount = data.getStringExtra("Amount").trim();
                amountInput.setText(amount.replace("Rs.", "").replace(" ", ""));
            }
        }
        else if (requestCode == 7) {
            // Request 7 is the contact picker started by the contact button.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // getData() method will have the Content Uri of the selected contact
                    Uri contactUri = data.getData();
                    //Query the content uri
                    Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                    String phoneNumber;
                    String contactID;
                    // Reads the picked contact's _ID and HAS_PHONE_NUMBER; the _ID becomes the
                    // CONTACT_ID filter of the phone query.
                    if(cursor.moveToFirst()){
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                        String hasNumber =  cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is "1" or "0", so only "1" leads to the phone lookup.
                        int num = Integer.parseInt(hasNumber);
                        if (num == 1) {
                            // The id is concatenated into the selection string rather than passed
                            // as an argument.
                            Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactID, null, null);
                            // Each phone row overwrites the input, so the contact's last listed
                            // number wins. length() counts every character, so "+91" followed by
                            // ten digits becomes those ten digits.
                            while (numbers.moveToNext()) {
                                phoneNumber = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Keep only the last 10 digits of longer numbers
                                if(phoneNumber.length() > 10) {
                                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                                    mobileInput.setText(phoneNumber);
                                }
                                else {
                                    mobileInput.setText(phoneNumber);
                                }
                              }
                            numbers.close();
                        }
                    }
                    // Any exception before this line skips both close calls; it is only printed.
                    cursor.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The title, image and opcode extras describe the chosen operator; title and image are reused
     * in the confirm dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacard);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Login credentials and the pinsecurity setting are read from this file when a recharge is
        // sent.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setTitle(screenTitle);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent=getIntent();
        final String title=intent.getStringExtra("title");
        final String imagepath=intent.getStringExtra("image");
        operatorCode=intent.getStringExtra("opcode");

        operatorView=(TextView)findViewById(R.id.tvOperator);
        mobileInput=(EditText)findViewById(R.id.etMobile);
        amountInput=(EditText)findViewById(R.id.etAmount);
        contactButton=(ImageButton)findViewById(R.id.imgContact);
        rechargeButton=(Button)findViewById(R.id.bttnRecharge);

        logoView=(ImageView)findViewById(R.id.imgLogo);

        // The title extra is rendered as HTML, so markup in it shows formatted.
        operatorView.setText(Html.fromHtml(title));

        Picasso.with(this).load(imagepath).into(logoView);

        requestContactsPermission();
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result arrives in onActivityResult with request code 7.
                Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 7);
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty number, number not
                // exactly 10 characters, then empty amount. Only presence of the amount is
                // checked.
                if(mobileInput.getText().toString().equals("")){
                    showMessageDialog("Please enter "+numberLabel.toLowerCase());
                    mobileInput.requestFocus();
                    return;
                }
                else if(mobileInput.getText().length()!=10){
                    showMessageDialog(numberLabel+" must be 10 digit");
                    mobileInput.requestFocus();
                    return;
                }
                else if(amountInput.getText().toString().equals("")) {
                    showMessageDialog("Please enter amount");
                    amountInput.requestFocus();
                    return;
                }
                // Confirmation dialog shows operator, amount and number; it is not cancelable, so
                // only its two buttons close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Datacard.this);
                View convertView = (View) getLayoutInflater().inflate(R.layout.confirm_recharge, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.imgLogo);
                TextView op = (TextView) convertView.findViewById(R.id.tvOperator);
                TextView amt = (TextView) convertView.findViewById(R.id.tvAmount);
                TextView mob = (TextView) convertView.findViewById(R.id.tvMobile);
                op.setText(Html.fromHtml(title));
                amt.setText("₹ " + amountInput.getText().toString());
                mob.setText(mobileInput.getText().toString());
                Picasso.with(Datacard.this).load(imagepath).into(imageView);
                builder.setCancelable(false);
                builder.setView(convertView);
                // Add the buttons
                TextView negativeButton = (TextView) convertView.findViewById(R.id.bttnCancel);
                TextView positiveButton = (TextView) convertView.findViewById(R.id.bttnSubmit);
                final AlertDialog dialog = builder.create();
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With PIN security on (the default when unset) a second dialog collects
                        // the PIN. Otherwise the recharge goes out at once with an empty PIN.
                        if(prefs.getString("pinsecurity","on").equals("on")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Datacard.this);
                            View convertView = (View) getLayoutInflater().inflate(R.layout.input_dailog2, null);
                            final EditText pinText = (EditText) convertView.findViewById(R.id.etRemarks2);
                            builder.setCancelable(false);
                            builder.setView(convertView);
                            Button negativeButton = (Button) convertView.findViewById(R.id.bttnCan);
                            Button positiveButton = (Button) convertView.findViewById(R.id.bttnOK);
                            // Stored in the field so responseHandler can cancel it after a
                            // successful reply.
                            pinDialog=builder.create();
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The PIN dialog stays open while the request runs; it closes
                                    // on success or through Cancel.
                                    submitRecharge(pinText.getText().toString());
                                }
                            });
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pinText.getText().clear();
                                    pinDialog.dismiss();
                                }
                            });
                            pinDialog.show();
                        }
                        else{
                            submitRecharge("");
                        }
                        // The confirmation closes in both branches, after the PIN dialog or the
                        // request has been started.
                        dialog.cancel();
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * No items are inflated; returning true only allows the menu to be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the Up arrow enabled in onCreate is handled here; it finishes the activity.
        if(id!=android.R.id.home)
            return super.onOptionsItemSelected(item);

        finish();
        return true;
    }
}
