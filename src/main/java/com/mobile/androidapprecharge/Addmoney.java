package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Addmoney extends AppCompatActivity {
    /**
     * Cipher inputs read from the Firestore document in fetchUpiKeysAndUpdate; createCipher and
     * createSecretKey read these three static fields, so they must be loaded before encrypt runs,
     * and being static they are shared by every instance of this activity.
     */
    private static String ivValue = "";
    private static String passwordValue = "";
    private static String saltValue = "";
    TextView validateText;
    AlertDialog dialog;
    RecyclerView upiRecyclerView;
    ItemClickListener upiClickListener;
    private ArrayList<FiveValueDetail> upiApps;
    SharedPreferences prefs;

    Button addButton;
    EditText amountField;
    RadioButton mainRadio;
    RadioButton dmrRadio;
    RadioGroup balanceGroup;
    LoadingDialog progressDialog;
    TextView adminText;

    String balanceType="Main";
    /**
     * Random reference made when the add button is pressed; it goes to the server as UPIRefno, to
     * the UPI app as the tr parameter, and is the first field of the encrypted update payload.
     */
    String refNo="";
    /**
     * Label text of the UPI entry the user tapped; it becomes the last field of the encrypted
     * update payload.
     */
    String upiAppName="";

    /**
     * Approval or transaction reference taken from the UPI app's reply; it is the second field of
     * the update payload.
     */
    String approvalRef="";
    /**
     * Request code used both when launching the UPI chooser and when matching the reply in
     * onActivityResult.
     */
    final int upiRequestCode=0;

    /**
     * Kept up to date by the amount TextWatcher; the add button refuses to proceed while this is
     * false.
     */
    boolean amountValid=false;

    /**
     * Dialog listing the UPI apps; both the row click listener and the close icon cancel it.
     */
    AlertDialog upiDialog=null;

    /**
     * Turns the Base64 output bytes from encrypt back into a String using UTF-8.
     */
    private String bytesToString(byte[] data)
            throws UnsupportedEncodingException {
        return new String(data, "UTF-8");
    }

    /**
     * Encrypts the UTF-8 bytes of plainText with a cipher built from the current static IV,
     * password and salt, then Base64-encodes the result with DEFAULT flags, which wrap lines. Any
     * checked exception is wrapped in a RuntimeException; in fetchUpiKeysAndUpdate that lands in
     * the thread's catch block, which posts message 44.
     */
    public String encrypt(String plainText) {
        try {
            byte[] cipherText =
                    createCipher(Cipher.ENCRYPT_MODE).doFinal(toUtf8Bytes(plainText));
            return bytesToString(Base64.encode(cipherText, Base64.DEFAULT));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Reads the UPI app's reply, a string such as "txnId=1&Status=SUCCESS&ApprovalRefNo=AB12",
     * which here gives status "success" and reference "AB12". Keys are compared without regard to
     * case, and the status value is lowercased. ApprovalRefNo and txnRef both fill the same
     * reference, so whichever comes later wins. Pieces without an '=' are skipped, so the
     * placeholder "nothing" leaves the status empty and ends in the failure branch.
     */
    private void handlePaymentResult(ArrayList<String> responseArr)
    {
        String message="";
        // With no connection, no update is sent to the server; the user only sees the toast.
        if(isNetworkAvailable(Addmoney.this)) {
            String paymentStatus = "";
            String approvalRefNo = "";
            String result = responseArr.get(0);

            // A null here means the app returned a result Intent without a "response" extra.
            if (result == null) {
                result = "discard";
            }
            String[] arr = result.split("&");
            for (int i = 0; i < arr.length; i++) {
                String[] keyPair = arr[i].split("=");
                if (keyPair.length >= 2) {
                    if (keyPair[0].toLowerCase().equals("Status".toLowerCase())) {
                        paymentStatus = keyPair[1].toLowerCase();
                    } else if (keyPair[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || keyPair[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        approvalRefNo = keyPair[1];
                    }
                }
            }

            this.approvalRef=approvalRefNo;
            // Only a "success" status is reported as A; "failure" and any other or empty status
            // are reported as R. Each branch opens the progress dialog, which is later closed by
            // Handler case 44 or by the Firestore failure listener.
            if (paymentStatus.equals("success")) {
                // Code to handle successful transaction here.
                progressDialog = LoadingDialog.getInstance();
                progressDialog.show(this, getString(R.string.app_name), false);
                // refno###ApprovalRefNo###Status(A for success R for failure)###app name
                fetchUpiKeysAndUpdate(this.refNo + "###" + this.approvalRef + "###A###"+upiAppName);
                message="Transaction successful.";

            } else if (paymentStatus.equals("failure")) {
                // Code to handle failed transaction here.
                progressDialog = LoadingDialog.getInstance();
                progressDialog.show(this, getString(R.string.app_name), false);
                fetchUpiKeysAndUpdate(this.refNo+ "###" + this.approvalRef + "###R###"+upiAppName);
                message="Transaction failed.Please try again";
            }
            else
            {
                // Code to handle failed transaction here.
                progressDialog = LoadingDialog.getInstance();
                progressDialog.show(this, getString(R.string.app_name), false);
                fetchUpiKeysAndUpdate(this.refNo + "###" + this.approvalRef + "###R###"+upiAppName);
                message="Transaction failed.Please try again";
            }
        }
        else
        {
            message="Internet connection is not available. Please check and try again";

        }
        // The toast shows at once, before the asynchronous server update has finished.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The Up arrow enabled in onCreate simply closes this screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when there is an active network that reports itself connected,
     * connected-or-connecting and available; a missing ConnectivityManager or no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isConnectedOrConnecting() && activeNetwork.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only replies to upiRequestCode are handled. A result code of RESULT_OK or 11 with data
     * passes on the "response" extra. Every other case passes "nothing", which handlePaymentResult
     * reports as a failure (R).
     */
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==upiRequestCode){
            ArrayList<String> responseArr=new ArrayList<>();
            if(resultCode==RESULT_OK || resultCode==11) {
                if(data!=null) {
                    String userResponse = data.getStringExtra("response");
                    responseArr.add(userResponse);
                }
                else
                {
                    responseArr.add("nothing");
                }
            }
            else
            {
                responseArr.add("nothing");
            }
            handlePaymentResult(responseArr);
        }
    }

    /**
     * Stores the IV text in the shared static field and returns what was stored.
     */
    static String setIvValue(String ivValue)
    {
        Addmoney.ivValue=ivValue;
        return Addmoney.ivValue;
    }

    /**
     * Finds the first descendant element named tagName and returns the text of its first child
     * node, or "" when that element is empty. If no such element exists, item(0) is null and the
     * call throws NullPointerException, which every caller's catch block handles.
     */
    private static String getTagText(String tagName, Element node) {
        NodeList nl = node.getElementsByTagName(tagName).item(0).getChildNodes();
        Node n = nl.item(0);
        return n != null? n.getNodeValue() : "";
    }

    /**
     * Builds an AES/CBC/PKCS5Padding cipher whose IV is the UTF-8 bytes of ivValue. AES in CBC
     * mode needs a 16-byte IV, so ivValue must encode to exactly 16 bytes, or init throws
     * InvalidAlgorithmParameterException.
     */
    private Cipher createCipher(int encryptMode)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivBytes = toUtf8Bytes(ivValue);
        c.init(encryptMode, createSecretKey(), new IvParameterSpec(ivBytes));
        return c;
    }

    /**
     * Text handed from network callbacks and catch blocks to the Handler; each write is followed
     * by sendEmptyMessage, so the Handler parses whatever was stored last.
     */
    String responseBody="";

    /**
     * Sends the updatepayment request; the reply, or the exception message if starting the task
     * throws, is stored in responseBody and handled by Handler case 11.
     */
    private void sendPaymentRequest(String url){

        try {
            RequestTask task = new RequestTask(Addmoney.this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String result) {

                    responseBody=result;
                    handler.sendEmptyMessage(11);
                }
            });
            task.execute();
        } catch (Exception ex) {

            responseBody=ex.getMessage();
            handler.sendEmptyMessage(11);
        }
    }

    /**
     * Requests the list of UPI apps. On a parsed list it shows the selection dialog, otherwise a
     * "No data found" toast. If starting the task throws, the exception message goes to Handler
     * case 33.
     */
    private void fetchUpiApps(String url){

        try {
            RequestTask task = new RequestTask(Addmoney.this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String result) {

                    String res = result;
                    int errorCode=0;
                    String dataResult = parseUpiApps(res);
                    if (dataResult.equals("found")) {
                        errorCode = 0;
                    } else {
                        errorCode = 1;
                    }
                    if (errorCode == 0) {
                        // The dialog uses the confirmaddmoney layout, with a one-column grid
                        // holding a row for each parsed UPI entry.
                        android.app.AlertDialog.Builder upiDialogBuilder = new android.app.AlertDialog.Builder(
                                Addmoney.this);
                        LayoutInflater inflater = getLayoutInflater();
                        final View upiLayout = inflater.inflate(R.layout.confirmaddmoney, null);
                        upiRecyclerView = (RecyclerView) upiLayout.findViewById(R.id.card_recycler_view);
                        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 1);
                        upiRecyclerView.setLayoutManager(manager);
                        upiClickListener = (view, position) -> {
                            TextView upiName = (TextView) view.findViewById(R.id.tvName);
                            upiAppName = upiName.getText().toString();
                            upiDialog.cancel();
                            FiveValueDetail detail = upiApps.get(position);

                            Uri uri = new Uri.Builder()
                                    .scheme("upi")
                                    .authority("pay")
                                    .appendQueryParameter("pa", detail.getUpiId())
                                    .appendQueryParameter("pn", prefs.getString("Username", null))
                                    .appendQueryParameter("tr",""+ refNo) // Ref Id
                                    .appendQueryParameter("tn", "")
                                    .appendQueryParameter("am", amountField.getText().toString())
                                    .appendQueryParameter("cu", "INR")
                                    .build();

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            // Limits the intent to the package named in the entry's App tag; the
                            // result comes back through onActivityResult under upiRequestCode.
                            intent.setPackage(detail.getPackageName());
                            Intent chooser = Intent.createChooser(intent, "Pay with");
                            if (null != chooser.resolveActivity(getPackageManager())) {
                                startActivityForResult(chooser, upiRequestCode);
                            } else {
                                Toast.makeText(Addmoney.this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
                            }

                        };
                        UpiAppAdapter adapter = new UpiAppAdapter(Addmoney.this, upiApps, upiClickListener);
                        upiRecyclerView.setAdapter(adapter);
                        // Not cancelable, so only the close icon or picking an app removes the
                        // dialog.
                        upiDialogBuilder.setCancelable(false);
                        upiDialogBuilder.setView(upiLayout);

                        ImageView closeDialog = (ImageView) upiLayout.findViewById(R.id.imgClose);

                        upiDialog = upiDialogBuilder.create();
                        upiDialog.show();

                        closeDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                upiDialog.cancel();
                            }
                        });

                    } else if (errorCode == 1) {
                        Toast.makeText(Addmoney.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Addmoney.this, res, Toast.LENGTH_SHORT).show();
                    }
                    // Closes the progress dialog opened by the add button, whether or not apps
                    // were found.
                    progressDialog.dismiss();

                }
            });
            task.execute();
        } catch (Exception ex) {

            responseBody=ex.getMessage();
            handler.sendEmptyMessage(33);
        }
    }

    /**
     * Reads fields ivvalue, passwordvalue and saltvalue from Firestore document upiauth/upivalues
     * into the static fields, and only then starts the thread that encrypts provRef. A missing
     * field makes toString throw, which posts message 44 with the error. An unsuccessful task does
     * nothing inside onComplete, while the failure listener closes the progress dialog and shows
     * the error.
     */
    private void fetchUpiKeysAndUpdate(String provRef)
    {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("upiauth").document("upivalues").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if(task.isSuccessful())
                {
                    try {
                        DocumentSnapshot document = task.getResult();
                        setIvValue(document.get("ivvalue").toString());
                        Addmoney.passwordValue = document.get("passwordvalue").toString();
                        Addmoney.saltValue = document.get("saltvalue").toString();
                        // Runs on a separate thread so the 65536-iteration key derivation and the
                        // request setup stay off the main thread.
                        new Thread(new Runnable() {
                            public void run() {

                                try {
                                    // The encrypted payload is URL-encoded because Base64 text can
                                    // contain '+', '/', '=' and line breaks.
                                    sendUpdateRequest(ApiConfig.baseUrl+"updateupi.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&" + "Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&data=" + URLEncoder.encode(encrypt(provRef), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    responseBody=e.getMessage();
                                    handler.sendEmptyMessage(44);
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseBody=e.getMessage();
                        handler.sendEmptyMessage(44);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                progressDialog.dismiss();
                showMessageDialog(e.getMessage());
            }
        });
    }

    private byte[] toUtf8Bytes(String data) throws UnsupportedEncodingException {
        return data.getBytes("UTF-8");
    }

    /**
     * Rebuilds upiApps from scratch on each call and adds one entry for each Recharge element,
     * taken from its Name, Image, Id, App and UpiId tags. Returns "found" only if the parse
     * finishes with at least one Recharge node. A parse error or a missing child tag leaves
     * "notfound", even if some entries were already added.
     */
    private String parseUpiApps(String xmlResponse) {
        try {
            System.out.println(xmlResponse);
            String returnVal = "notfound";
            upiApps = new ArrayList<>();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // getBytes() with no argument uses the platform's default charset.
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(xmlResponse.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("Recharge");
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element elem = (Element) node;
                            FiveValueDetail detail = new FiveValueDetail();
                            detail.setName(getTagText("Name", elem));
                            detail.setImageUrl(getTagText("Image", elem));
                            detail.setId(getTagText("Id", elem));
                            detail.setPackageName(getTagText("App", elem));
                            detail.setUpiId(getTagText("UpiId", elem));
                            upiApps.add(detail);
                        }
                    }
                    returnVal = "found";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return returnVal;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "notfound";
    }

    /**
     * Sends the encrypted update to updateupi; the reply, or the exception message, is shown
     * through Handler case 44.
     */
    private void sendUpdateRequest(String url){

        try {
            RequestTask task = new RequestTask(Addmoney.this, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String result) {

                    responseBody=result;
                    handler.sendEmptyMessage(44);
                }
            });
            task.execute();
        } catch (Exception ex) {

            responseBody=ex.getMessage();
            handler.sendEmptyMessage(44);
        }
    }

    /**
     * Created as a field initializer on the main thread with the no-argument constructor, so it is
     * bound to the main looper and lets background threads hand off UI work. Every case closes the
     * progress dialog and parses responseBody as XML. It reads status and message from the first
     * <data> element and shows nothing if there is none; parse errors are shown as a dialog.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                // On Success this stores balance and balance2 in preferences, shows the message,
                // clears the amount and cancels the dialog field if it is set.
                case 0:
                    progressDialog.dismiss();
                    try {
                        // parse the XML data
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));

                        // get root element
                        doc.getDocumentElement().normalize();

                        // get the text of each relevant node
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if(nodeList.getLength()>0) {
                            Element element = (Element) nodeList.item(0);
                            String paymentResult = getTagText("status", element);
                            String description = getTagText("message", element);
                            if(paymentResult.equals("Success")) {

                                String balance = getTagText("balance", element);
                                String balance2 = getTagText("balance2", element);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Balance", balance);
                                editor.putString("Balance2", balance2);
                                editor.commit();
                                showMessageDialog(description);

                                amountField.setText("");

                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }
                            else {
                                showMessageDialog(description);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        showMessageDialog(ex.getMessage());
                    }
                    break;
                case 11:progressDialog.dismiss();
                    try {
                        // parse the XML data
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));

                        // get root element
                        doc.getDocumentElement().normalize();

                        // get the text of each relevant node
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if(nodeList.getLength()>0) {
                            Element element = (Element) nodeList.item(0);
                            String paymentResult = getTagText("status", element);
                            String description = getTagText("message", element);
                            // Success here means the server accepted the pending top-up; only then
                            // is the UPI app list requested.
                            if(paymentResult.equals("Success")) {

                                // fetchUpiApps only starts an asynchronous task, but the URL
                                // encoding runs on this worker thread.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            fetchUpiApps(ApiConfig.baseUrl+"getupi.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                            else {
                                showMessageDialog(description);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        showMessageDialog(ex.getMessage());
                    }
                    break;
                // Reached when fetchUpiApps could not start its task. responseBody then holds an
                // exception message, which would not parse as XML, so the catch block shows that
                // message instead.
                case 33:progressDialog.dismiss();
                    try {
                        // parse the XML data
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));

                        // get root element
                        doc.getDocumentElement().normalize();

                        // get the text of each relevant node
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if(nodeList.getLength()>0) {
                            Element element = (Element) nodeList.item(0);
                            String paymentResult = getTagText("status", element);
                            String description = getTagText("message", element);
                            if(paymentResult.equals("Success")) {

                                String balance = getTagText("balance", element);
                                String balance2 = getTagText("balance2", element);

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("Balance", balance);
                                editor.putString("Balance2", balance2);
                                editor.commit();
                                showMessageDialog(description);

                                amountField.setText("");

                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }
                            else {
                                showMessageDialog(description);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        showMessageDialog(ex.getMessage());
                    }
                    break;
                // After the update reply, Success clears the amount and resets the balance choice
                // to Main; as the last case it needs no break.
                case 44:progressDialog.dismiss();
                    try {
                        // parse the XML data
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));

                        // get root element
                        doc.getDocumentElement().normalize();

                        // get the text of each relevant node
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if(nodeList.getLength()>0) {
                            Element element = (Element) nodeList.item(0);
                            String paymentResult = getTagText("status", element);
                            String description = getTagText("message", element);
                            if (paymentResult.equals("Success")) {
                                amountField.setText("");
                                mainRadio.setChecked(true);
                                showMessageDialog(description);
                            } else {
                                showMessageDialog(description);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        showMessageDialog(ex.getMessage());
                    }
            }
        }
    };

    /**
     * Derives a 128-bit AES key with PBKDF2WithHmacSHA1 over passwordValue and the UTF-8 salt,
     * using 65536 iterations. Changing the iteration count, key length or encoding gives a
     * different key.
     */
    private Key createSecretKey()
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        char[] password = passwordValue.toCharArray();
        byte[] saltBytes = toUtf8Bytes(saltValue);
        PBEKeySpec spec = new PBEKeySpec(password, saltBytes, 65536, 128);
        byte[] secretBytes = factory.generateSecret(spec).getEncoded();
        return new SecretKeySpec(secretBytes, "AES");
    }

    /**
     * Shows the message in a new dialog built from the my_dialog layout, closed by its OK button.
     * It touches views, so it must run on the main thread, as the Handler and listeners here do.
     */
    private void showMessageDialog(String message) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView=(TextView)dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button buttonOk=(Button)dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmoney);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Add Money");

        // Holds Username and Password, which are sent with every request, and receives Balance and
        // Balance2.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        validateText=(TextView)findViewById(R.id.tvValidate);

        amountField = (EditText) findViewById(R.id.etAmount);
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length()>0)
                {
                    if(Integer.parseInt(editable.toString())<500 || Integer.parseInt(editable.toString())>50000)
                    {
                        amountValid=false;
                        validateText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        amountValid=true;
                        validateText.setVisibility(View.GONE);
                    }
                }
            }
        });
        adminText = (TextView) findViewById(R.id.tvAdmintext);
        adminText.setText("to " + getString(R.string.app_name) + " admin");
        mainRadio = (RadioButton) findViewById(R.id.rbMain);
        dmrRadio = (RadioButton) findViewById(R.id.rbDMR);
        balanceGroup = (RadioGroup) findViewById(R.id.rgBalance);
        addButton = (Button) findViewById(R.id.bttnAdd);

        // balanceType is changed only when the checked button's label is exactly "Main" or "DMR".
        balanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                if (radioButton.getText().equals("Main") || radioButton.getText().equals("DMR")) {
                    balanceType = radioButton.getText().toString();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order (empty, not positive, outside the allowed range), and
                // the first failure shows its message and focuses the field.
                if (amountField.getText().toString().equals("")) {
                    amountField.requestFocus();
                    showMessageDialog("Please enter amount");
                } else if (Integer.parseInt(amountField.getText().toString()) <= 0) {
                    amountField.requestFocus();
                    showMessageDialog("Please enter valid amount");

                } else if (amountValid==false)
                {
                    amountField.requestFocus();
                    showMessageDialog("Please enter valid amount");
                }else {

                    progressDialog = LoadingDialog.getInstance();
                    progressDialog.show(Addmoney.this, getString(R.string.app_name), false);

                    // The reference is a random int from 0 to 999999999 and is stored in refNo
                    // before the request goes out, so the later UPI intent and update payload use
                    // the same number. The request sends bankid 0, mode UPI, the balance type
                    // taken from mainRadio, android=1 and an empty message.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                int refno=new Random().nextInt(1000000000);
                                refNo=String.valueOf(refno);
                                sendPaymentRequest(ApiConfig.baseUrl+"updatepayment.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&" + "Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&bankid=" + 0 + "&mode=UPI&balancetype=" + (mainRadio.isChecked() == true ? "Main" : "DMR") + "&android=1&amount=" + amountField.getText().toString() + "&UPIRefno=" + URLEncoder.encode(String.valueOf(refno), "UTF-8") + "&message=");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Returns true without inflating any menu items, so the action bar shows only the Up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
