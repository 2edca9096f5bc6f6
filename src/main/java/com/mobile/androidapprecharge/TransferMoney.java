/*
 * Confirms and sends a money transfer to one beneficiary whose name, bank, IFSC, account number
 * and id arrive as intent extras. After the amount is checked and the user confirms, a worker
 * thread builds the transfer URL from stored credentials, the sender mobile saved by SendMoney,
 * the chosen mode and the extras. requestTransfer then starts the request. The reply lands in the
 * shared response field and is posted to handler, which parses it on the main thread. On success
 * it stores the new balance and closes the screen; otherwise it shows the server's message.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class TransferMoney extends AppCompatActivity {
    TextView balanceText;
    TextView nameText;
    TextView bankText;
    TextView ifscText;
    TextView accountText;
    EditText amountInput;
    RadioButton impsButton;
    RadioButton neftButton;
    Button transferButton;
    SharedPreferences prefs;
    /**
     * Holds the last raw server reply. It is written by the request callback before it posts to
     * handler and is read in handleMessage.
     */
    String response="";
    LoadingDialog loadingDialog;
    /**
     * The launching intent, kept so the confirm dialog and the worker thread can read the
     * beneficiary extras.
     */
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        setTitle("Transfer Money");
        prefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if(ab!=null)
            ab.setDisplayHomeAsUpEnabled(true);
        intent = getIntent();
        amountInput = (EditText)findViewById(R.id.etAmount);
        balanceText = (TextView)findViewById(R.id.tvBalance);
        nameText = (TextView)findViewById(R.id.tvAccountName);
        bankText = (TextView)findViewById(R.id.tvBank);
        ifscText = (TextView)findViewById(R.id.tvIFSC);
        accountText = (TextView)findViewById(R.id.tvAccountNo);
        impsButton = (RadioButton)findViewById(R.id.rbIMPS);
        neftButton = (RadioButton)findViewById(R.id.rbNEFT);

        // If Balance2 was never stored, the concatenation shows the word null.
        balanceText.setText("Balance ₹ "+prefs.getString("Balance2",null));
        nameText.setText(intent.getStringExtra("name"));
        bankText.setText(intent.getStringExtra("bank"));
        ifscText.setText(intent.getStringExtra("ifsc"));
        accountText.setText(intent.getStringExtra("account"));

        transferButton = (Button) findViewById(R.id.bttnTransfer);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the amount is sent as typed.
                if(amountInput.getText().toString().equals("")){
                    amountInput.requestFocus();
                    showMessage("Please enter amount");
                    return;
                }

                // Nothing is sent until Yes is tapped; No only cancels the confirm dialog.
                new AlertDialog.Builder(TransferMoney.this).setTitle("Are you sure want to send money?")
                        .setMessage("Account no: "+intent.getStringExtra("account")+"\nName: "+intent.getStringExtra("name"))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadingDialog = LoadingDialog.getInstance();
                                loadingDialog.show(TransferMoney.this,getString(R.string.app_name), false);
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // mode is IMPS when that radio button is checked and
                                            // NEFT otherwise, including when neither is checked.
                                            // sendermobile is the value SendMoney stored after a
                                            // successful lookup. Amount and sendermobile go in
                                            // unencoded, while the credentials and beneficiary
                                            // fields are URL-encoded.
                                            requestTransfer(
                                                    ApiConfig.baseUrl + "dmr.aspx?UserName="+ URLEncoder.encode(prefs.getString("Username",null),"UTF-8") +"&Password="+URLEncoder.encode(prefs.getString("Password",null), "UTF-8")+"&mode="+ (impsButton.isChecked() ? "IMPS" : "NEFT")+"&mobile="+prefs.getString("sendermobile",null)+
                                                            "&Amount="+amountInput.getText().toString()+"&bank="+URLEncoder.encode(intent.getStringExtra("bank"),"UTF-8")+"&name="+URLEncoder.encode(intent.getStringExtra("name"),"UTF-8")+"&accountno="+
                                                            URLEncoder.encode(intent.getStringExtra("account"),"UTF-8")+"&beneid="+URLEncoder.encode(intent.getStringExtra("id"),"UTF-8")+"&ifsc="+URLEncoder.encode(intent.getStringExtra("ifsc"),"UTF-8"));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();


            }
        });
    }

    /**
     * Runs on the worker thread. The listener stores the reply and posts what 0, so parsing
     * happens on the main thread. If creating or starting the task fails, the exception text is
     * posted the same way, so the loading dialog is still dismissed.
     */
    private void requestTransfer(String requestUrl){
        try {

            // Masks everything after Password= up to the next & before logging the URL.
            System.out.println("output:........"+requestUrl.replaceAll("Password=[^&]*", "Password=***"));

            RequestTask task = new RequestTask(TransferMoney.this, requestUrl, new ResponseListener() {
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
     * Performs the same lookup as SendMoney's: it returns the first child's value of the first
     * matching descendant, or an empty string when that element has no children. If the tag is
     * missing it throws, and the handler catches that.
     */
    private  static String getElementText(String tag, Element element){
        NodeList nl = element.getElementsByTagName(tag);
        Element e = (Element) nl.item(0);
        NodeList childNodes = e.getChildNodes();
        return childNodes.item(0)!=null?childNodes.item(0).getNodeValue():"";
    }

    /**
     * Created on the main thread during construction, so handleMessage runs on the main looper and
     * may update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Dismissed before parsing so the loading dialog closes whatever the reply
                    // holds.
                    loadingDialog.dismiss();
                    System.out.println("Response: " + response);
                    try{
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            // A reply containing a DOCTYPE then fails to parse and is reported
                            // through the catch below.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // parser does not support this feature
                        }
                        DocumentBuilder builder;
                        builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc =builder.parse(is);
                        // Merges adjacent text nodes so getElementText reads each value in one
                        // piece.
                        doc.getDocumentElement().normalize();
                        NodeList parentNodes = doc.getElementsByTagName("data");
                        if(parentNodes.getLength()>0){

                            Element parentElement = (Element) parentNodes.item(0);

                            String status = getElementText("status",parentElement);
                            String message = getElementText("message",parentElement);
                            // The status must match "Success" exactly and is case-sensitive. On
                            // success, balance2 from the reply replaces Balance2, the value that
                            // both this screen and SendMoney display as the balance.
                            if(status.equals("Success")){
                                String balance2 = getElementText("balance2",parentElement);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Balance2", balance2);
                                // commit writes synchronously, so the new balance is stored before
                                // this screen finishes.
                                editor.commit();
                                amountInput.setText("");
                                finish();
                                Toast.makeText(TransferMoney.this,message,Toast.LENGTH_SHORT).show();
                            }else{
                                // On failure the screen stays open with the amount kept, so the
                                // user can read the message and try again.
                                showMessage(message);
                            }

                        }
                    }catch (Exception e){
                        // Parse errors and missing tags end here and are shown in the message
                        // dialog.
                        showMessage(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };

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
            // The Up arrow enabled in onCreate arrives as android.R.id.home and closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows message in a dialog inflated from my_dialog. The content view only supplies layout
     * params, and the layout's OK button dismisses the dialog through the final alertDialog
     * reference.
     */
    private void showMessage(String message) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);


        AlertDialog.Builder builder = new AlertDialog.Builder(TransferMoney.this);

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
}
