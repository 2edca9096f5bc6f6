/*
 * Looks up a money-transfer sender by a 10-digit mobile number. When the server reports the sender
 * as unverified, it collects and checks an OTP and then looks the sender up again. submit() picks
 * the request by whether the mobile field is enabled, builds a query URL from stored credentials
 * and starts a worker thread. The request callback writes the reply into the shared response field
 * and posts a message whose what code picks the branch in handler. The handler parses the XML
 * reply on the main thread and then opens addremitter, reveals the OTP field, or saves the
 * sender's details in preferences and moves to Dmr.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SendMoney extends AppCompatActivity {
    /**
     * The MyPrefs store supplies Username, Password and Balance2, and receives the sender details
     * after a successful lookup.
     */
    SharedPreferences prefs;
    TextView balanceText;
    Button searchButton;
    EditText mobileInput;
    EditText otpInput;
    LoadingDialog loadingDialog;
    /**
     * Holds the last raw reply from the server. The request callbacks write it just before they
     * post to handler, and handleMessage reads it back; one field serves both request kinds.
     */
    String response = "";
    /**
     * Set from the lookup reply when the sender is unverified and sent with the OTP validation
     * request; it stays empty until then.
     */
    String remitterId = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        ActionBar ab = getSupportActionBar();
        if(ab!=null)
            ab.setDisplayHomeAsUpEnabled(true);
        balanceText = (TextView)findViewById(R.id.tvBalance);
        searchButton = (Button)findViewById(R.id.bttnSearch);
        mobileInput = (EditText)findViewById(R.id.etMobile);
        otpInput = (EditText)findViewById(R.id.etOTP);
        setTitle("Send Money");
        prefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        // If Balance2 was never stored, getString returns null and the string concatenation shows
        // the word null.
        balanceText.setText(Html.fromHtml("<b>DMR<br/><br/><font color='#007239'> ₹ "+prefs.getString("Balance2",null)+"</b></font>"));


        // Every tap goes through submit(), which decides between the sender lookup and the OTP
        // check.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }


    // 0: sender lookup response, 1: OTP validation response
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // The loading dialog is dismissed first so it closes on every outcome,
                    // including a parse failure.
                    loadingDialog.dismiss();
                    try{
                        System.out.println("Response: " + response);
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            // With DOCTYPE declarations refused, a reply that contains one fails
                            // to parse and ends in the catch below. Parsers without this feature
                            // skip the setting and parse normally.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // parser does not support this feature
                        }
                        DocumentBuilder builder;
                        builder = factory.newDocumentBuilder();
                        // If response holds an exception message instead of XML, parsing throws
                        // and the catch shows that failure.
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc =builder.parse(is);
                        // normalize merges adjacent text nodes, so the first child that
                        // getElementText reads holds the element's whole text.
                        doc.getDocumentElement().normalize();
                        NodeList parentNodes = doc.getElementsByTagName("data");
                        // A reply without a data element does nothing further: the loading dialog
                        // is gone and no message is shown.
                        if(parentNodes.getLength()>0){

                            Element parentElement = (Element) parentNodes.item(0);

                            String status = getElementText("status",parentElement);
                            String message = getElementText("message",parentElement);
                            // Any status other than exactly "Success" (case-sensitive) is treated
                            // as an unknown sender and opens addremitter with the typed mobile
                            // number.
                            if(!status.equals("Success")){
                                Intent intent = new Intent(SendMoney.this,addremitter.class);
                                intent.putExtra("mobile",mobileInput.getText().toString());
                                startActivity(intent);
                            }
                            else if(message.equals("Remitter not verified")){
                                remitterId = getElementText("remitterid",parentElement);
                                otpInput.setVisibility(View.VISIBLE);
                                // Disabling the mobile field switches the next submit() into the
                                // OTP branch and fixes the number the OTP belongs to.
                                mobileInput.setEnabled(false);

                                Toast.makeText(getApplicationContext(),"Please enter otp",Toast.LENGTH_LONG).show();
                            }
                            else{

                                // Sender details come from the first Recharges2 element anywhere
                                // in the document, not only from inside data.
                                NodeList senderNodes = doc.getElementsByTagName("Recharges2");
                                Element senderElement = (Element) senderNodes.item(0);
                                String name = getElementText("name",senderElement);
                                String mobile = getElementText("mobile",senderElement);
                                String id = getElementText("id",senderElement);
                                String consumedlimit = getElementText("consumedlimit",senderElement);
                                String remaininglimit = getElementText("remaininglimit",senderElement);
                                String totallimit = getElementText("totallimit",senderElement);
                                // The raw reply is stored under data alongside the parsed fields.
                                // commit writes synchronously before the screen finishes and Dmr
                                // starts.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("senderid", id);
                                editor.putString("sendermobile", mobile);
                                editor.putString("sendername", name);
                                editor.putString("consumedlimit", consumedlimit);
                                editor.putString("remaininglimit", remaininglimit);
                                editor.putString("totallimit", totallimit);
                                editor.putString("data", response);
                                editor.commit();
                                finish();
                                startActivity(new Intent(getApplicationContext(),Dmr.class));
                            }

                        }
                    }catch (Exception e){
                        // Parse errors and missing tags end here and are shown to the user;
                        // getElementText throws when a tag is absent.
                        showMessage(e.getMessage());
                    }
                    break;
                case 1:
                    loadingDialog.dismiss();
                    try{
                        System.out.println("Response: " + response);
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // parser does not support this feature
                        }
                        DocumentBuilder builder;
                        builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc =builder.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList parentNodes = doc.getElementsByTagName("data");
                        if(parentNodes.getLength()>0){
                            Element parentElement = (Element) parentNodes.item(0);
                            String status = getElementText("status",parentElement);
                            String message = getElementText("message",parentElement);
                            // On success the mobile field is re-enabled, so the submit() call
                            // below runs the sender lookup again and this time expects a verified
                            // sender.
                            if(status.equals("Success")) {
                                mobileInput.setEnabled(true);
                                Toast.makeText(getApplicationContext(),"Your mobile no verified successfully",Toast.LENGTH_LONG).show();
                                submit();
                            }
                            else {
                                // On failure the mobile field stays disabled, so the next tap
                                // retries the OTP check.
                                showMessage(message);
                            }
                        }
                    }catch (Exception e){
                        showMessage(e.getMessage());
                    }
                    break;

                case 2:
                    progressDialog.dismiss();

                    WebView wv = new WebView(SendMoney.this);
                    wv.loadData(response, "text/html", "utf-8");

                    AlertDialog ad = new AlertDialog.Builder(SendMoney.this).create();
                    ad.setTitle(R.string.app_name);
                    ad.setView(wv);
                    ad.setIcon(R.drawable.ic_menu_gallery);


                    ad.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    ad.show();
                    break;
                case 3:
                    progressDialog.dismiss();

                default:
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread started by submit(). The listener stores the reply and posts what
     * 0, so parsing happens on the main thread. If creating or starting the task throws, the
     * exception text is posted the same way, so the handler still dismisses the loading dialog.
     */
    private void requestSender(String requestUrl){
        try {
            // The log line masks the password. For example, ...&Password=x1&mobile=... becomes
            // ...&Password=***&mobile=... because the regex replaces everything up to the next &.
            System.out.println("output:........"+requestUrl.replaceAll("Password=[^&]*", "Password=***"));

            RequestTask task = new RequestTask(SendMoney.this, requestUrl, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String res) {
                    response = res;
                    handler.sendEmptyMessage(0);
                }

            });
            task.execute();
        }catch (Exception e){
            response = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Returns the value of the first child node of the first descendant named tag, or an empty
     * string when that element has no children, as for an empty message element. If no such
     * descendant exists, item(0) is null and the call on it throws; the handler's catch turns that
     * into a message dialog.
     */
    private  static String getElementText(String tag, Element element){
        NodeList nl = element.getElementsByTagName(tag);
        Element e = (Element) nl.item(0);
        NodeList childNodes = e.getChildNodes();
        return childNodes.item(0)!=null?childNodes.item(0).getNodeValue():"";
    }


    /**
     * Follows the same pattern as requestSender but posts what 1, so the reply is handled as an
     * OTP result.
     */
    private void requestValidate(String requestUrl){
        try {


            RequestTask task = new RequestTask(SendMoney.this, requestUrl, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String res) {
                    response = res;
                    handler.sendEmptyMessage(1);
                }

            });
            task.execute();
        }catch (Exception e){

            response = e.getMessage();
            handler.sendEmptyMessage(1);

        }
    }

    /**
     * Adds no items. Returning true still lets the empty options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home and only closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows message in a custom dialog inflated from my_dialog. The content view is passed only
     * for layout params because attach is false. The layout's own OK button dismisses the dialog,
     * so alertDialog must be final for the listener to capture it.
     */
    private void showMessage(String message) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);


        AlertDialog.Builder builder = new AlertDialog.Builder(SendMoney.this);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
    }

    // Looks up the sender while the mobile field is editable, otherwise validates the entered OTP
    private void submit(){

        Thread thread;
            // The enabled state of the mobile field is the only mode switch. Enabled means look up
            // the sender; disabled means the OTP step is pending.
            if (mobileInput.isEnabled()) {

                if (mobileInput.getText().toString().equals(""))
                {
                    showMessage("Please enter mobile no");
                    mobileInput.requestFocus();
                    return;
                }
                // Only length is checked here: "98765" (5 characters) is rejected and any
                // 10-character entry passes.
                if (mobileInput.getText().toString().length()!=10)
                {
                    showMessage("Enter valid mobile no");
                    mobileInput.requestFocus();
                    return;
                }
                // The loading dialog shown here is dismissed by handler when the reply arrives.
                loadingDialog = LoadingDialog.getInstance();
                loadingDialog.show(SendMoney.this, getString(R.string.title_pleasewait), false);


                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Username and Password are URL-encoded; the mobile number is appended
                            // as typed.
                            requestSender(ApiConfig.baseUrl + "getsender.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&mobile=" +  mobileInput.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else{
                if (otpInput.getText().toString().equals(""))
                {
                    showMessage("Please enter otp");
                    otpInput.requestFocus();
                    return;
                }
                loadingDialog = LoadingDialog.getInstance();
                loadingDialog.show(SendMoney.this, getString(R.string.title_pleasewait), false);
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sends the remitterId saved from the lookup reply together with the
                            // locked mobile number and the typed OTP.
                            requestValidate(ApiConfig.baseUrl + "sendervalidate.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&remitterid=" + remitterId + "&mobile=" + mobileInput.getText().toString() + "&otp=" + otpInput.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        // thread is assigned in both branches above. Every early return comes before the loading
        // dialog is shown, so an input error never leaves that dialog open.
        thread.start();

    }
}
