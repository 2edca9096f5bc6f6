/*
 * Deletes a saved beneficiary after the user enters an OTP. The beneficiary's name, bank, IFSC and
 * account number come from intent extras and are only displayed; its id extra is sent with the
 * request. The delete button checks the OTP, shows a loader and builds the request URL on a
 * background thread. sendRequest routes the reply through the shared response field to
 * responseHandler, which parses the XML on the main thread. On success it saves the reply and
 * closes the screen; otherwise it shows the server's message.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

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

public class DeleteBene extends AppCompatActivity {

    /**
     * Filled once from intent extras in onCreate and never changed.
     */
    TextView accountNameView,bankView,ifscView,accountNoView;
    EditText otpInput;
    LoadingDialog progressHelper;
    Button deleteButton;
    /**
     * Kept as a field because the background thread reads the id extra from it when the button is
     * pressed.
     */
    Intent intent;
    String response="";
    SharedPreferences prefs;

    /**
     * A reply or a creation error both end in message 0, so the handler always dismisses the
     * loader and tries to parse response.
     */
    private void sendRequest(String uri){
        try{
            RequestTask requestTask = new RequestTask(this, uri, new ResponseListener() {
                @Override
                public void onStart() {
                }
                @Override
                public void onResponse(String response) {
                    // Must be assigned before posting, since handleMessage reads the field and not
                    // the message.
                    DeleteBene.this.response = response;
                    responseHandler.sendEmptyMessage(0);
                }
            });
            requestTask.execute();
        } catch(Exception e){
            response=e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }
    /**
     * Bound to the main looper because it is created during activity construction, so it can
     * dismiss the loader and show dialogs.
     */
    Handler responseHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
                case 0:
                    progressHelper.dismiss();
                    System.out.println("Response: "+response);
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
                        // Only the first data element's status and message are used; a reply
                        // without data dismisses the loader and shows nothing.
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node node = nList.item(0);
                            Element eElement = (Element) node;
                            String status=getChildText("status",eElement);
                            String message=getChildText("message",eElement);
                            // On success the raw reply XML overwrites the "data" preference;
                            // commit writes it synchronously before the screen closes.
                            if (status.equals("Success")){
                                SharedPreferences.Editor editor=prefs.edit();
                                editor.putString("data",response);
                                editor.commit();
                                otpInput.setText("");
                                finish();
                                // Uses the application context because this activity has just been
                                // finished.
                                Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                            }
                            else
                                showMessageDialog(message);
                        }
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());
                    }
                    break;
            }
        }
    };
    /**
     * Returns the first child node's text of the first matching element, or "" if it has no
     * children. A missing tag throws, and the handler shows that exception's message.
     */
    private static String getChildText(String tagName,Element ele){
        NodeList nl = ele.getElementsByTagName(tagName).item(0).getChildNodes();
        String value = nl.item(0)==null?"": nl.item(0).getNodeValue();
        return value;
    }
    /**
     * Same one-button dialog as elsewhere: inflated against the content view without attaching,
     * and dismissed by its OK button.
     */
    private void showMessageDialog(String message)
    {
        final ViewGroup parent=(ViewGroup)findViewById(android.R.id.content);
        LayoutInflater inflater=LayoutInflater.from(this);
        final View dialogView=inflater.inflate(R.layout.my_dialog,parent,false);
        TextView tv=(TextView)dialogView.findViewById(R.id.tvDialogText);
        tv.setText(message);
        final Button button=(Button)dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog=builder.create();
        dialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_bene);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Delete Beneficiary");
        // Holds the login credentials and the sender id and mobile used in the delete request.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        intent=getIntent();
        otpInput=(EditText)findViewById(R.id.etOTP);
        accountNameView=(TextView)findViewById(R.id.tvAccountName);
        bankView=(TextView)findViewById(R.id.tvBank);
        ifscView=(TextView)findViewById(R.id.tvIFSC);
        accountNoView=(TextView)findViewById(R.id.tvAccountNo);

        accountNameView.setText(intent.getStringExtra("name"));
        bankView.setText(intent.getStringExtra("bank"));
        ifscView.setText(intent.getStringExtra("ifsc"));
        accountNoView.setText(intent.getStringExtra("account"));
        // The button's id is bttnTransfer, but here it starts the beneficiary deletion.
        deleteButton=(Button)findViewById(R.id.bttnTransfer);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty OTP is rejected; its length and format are not checked.
                if(otpInput.getText().toString().equals("")){
                    otpInput.requestFocus();
                    showMessageDialog("Please enter OTP");
                    return;
                }
                // The loader is dismissed by responseHandler. If building the URL throws, the
                // error is only printed and the loader stays up.
                progressHelper = LoadingDialog.getInstance();
                progressHelper.show(DeleteBene.this,getString(R.string.app_name), false);
                Thread thread=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // senderid is appended as stored. The other values are URL-encoded,
                            // and encode throws if a preference or the id extra is missing, which
                            // ends in the catch below.
                            String url=ApiConfig.baseUrl + "deletebeneotp.aspx?" +
                                    "UserName=" + URLEncoder.encode(prefs.getString("Username",null), "UTF-8") +
                                    "&Password=" + URLEncoder.encode(prefs.getString("Password",null), "UTF-8")+
                                    "&senderid="+prefs.getString("senderid",null)+
                                    "&mobile="+URLEncoder.encode(prefs.getString("sendermobile",null), "UTF-8")+
                                    "&beneid="+URLEncoder.encode(intent.getStringExtra("id"), "UTF-8")+
                                    "&otp="+ URLEncoder.encode(otpInput.getText().toString(), "UTF-8") ;
                            sendRequest(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Returns true without inflating any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Only the Up arrow is handled, by closing the screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id!=android.R.id.home)
            return super.onOptionsItemSelected(item);

        finish();
        return true;
    }
}
