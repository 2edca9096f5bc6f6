/*
 * Collects a beneficiary's name, account number, bank and IFSC and sends them with the stored
 * credentials and sender details. A click checks the fields in order, shows the loader and starts
 * a worker thread that builds the URL and calls sendRequest. The reply is stored in the response
 * field and signalled to responseHandler, which closes the loader, parses the XML and, on status
 * Success, saves the reply and clears the form before showing the server's message.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// Dmr's third tab: adds a beneficiary to the sender (addbene.aspx); the reply, the refreshed sender document, goes to prefs "data".
public class AddBene extends Fragment {
    View rootView;
    SharedPreferences prefs;
    EditText nameField, accountNoField, bankField, ifscField;
    Button addButton;
    LoadingDialog loader;
    /**
     * Reply text passed from sendRequest to responseHandler; it must be assigned before the empty
     * message is sent, because the message itself carries nothing.
     */
    String response = "";

    /**
     * Text of the first tagName element under element, or "" when it has no child; a missing tag
     * throws, which handleMessage catches and shows.
     */
    private static String getChildText(String tagName, Element element) {
        NodeList nodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this fragment; the loader, dialogs and field resets happen there, not on the
     * worker thread.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loader.dismiss();
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");
                // Without a data element the loader still closes, but no message is shown.
                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    String status = getChildText("status", element);
                    String message = getChildText("message", element);
                    if (status.equals("Success")) {
                        // commit() writes the reply synchronously, before the form is cleared and
                        // the message appears.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("data", response);
                        editor.commit();
                        nameField.setText("");
                        accountNoField.setText("");
                        bankField.setText("");
                        ifscField.setText("");
                    }
                    showMessage(message);
                }
            } catch (Exception ex) {
                showMessage(ex.getMessage());
            }
        }
    };

    private void sendRequest(String url) {
        try {
            new RequestTask(getActivity(), url, new ResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(String res) {
                    response = res;
                    responseHandler.sendEmptyMessage(0);
                }
            }).execute();
        } catch (Exception e) {
            // The exception text goes through the same handler; parsing it as XML throws, so the
            // dialog shows that parse error's message.
            response = e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    private void showMessage(String message) {
        // rootView supplies layout params only; false leaves the view unattached so the dialog can
        // hold it.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, (ViewGroup) rootView, false);
        TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

    /**
     * A field counts as missing only when its text is exactly empty; spaces count as filled. On a
     * miss it takes focus and the message is shown.
     */
    private boolean missing(EditText field, String message) {
        if (field.getText().toString().equals("")) {
            field.requestFocus();
            showMessage(message);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_addbene, container, false);
        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        nameField = (EditText) rootView.findViewById(R.id.etName);
        accountNoField = (EditText) rootView.findViewById(R.id.etAccountNo);
        bankField = (EditText) rootView.findViewById(R.id.etBank);
        ifscField = (EditText) rootView.findViewById(R.id.etIFSC);
        addButton = (Button) rootView.findViewById(R.id.bttnAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The || chain stops at the first missing field, so one dialog at a time, checked
                // in the order name, account number, bank, IFSC.
                if (missing(nameField, "Please enter beneficiary name") || missing(accountNoField, "Please enter account number")
                        || missing(bankField, "Please enter bank name") || missing(ifscField, "Please enter IFSC")) {
                    return;
                }
                loader = LoadingDialog.getInstance();
                loader.show(getActivity(), getString(R.string.title_pleasewait), false);
                // URL building and the request start off the main thread; the reply comes back
                // through responseHandler.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // sendermobile and senderid are appended as stored in prefs, while the
                            // other values are UTF-8 encoded.
                            sendRequest(ApiConfig.baseUrl + "addbene.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                                    + "&mobile=" + prefs.getString("sendermobile", null) + "&senderid=" + prefs.getString("senderid", null)
                                    + "&name=" + URLEncoder.encode(nameField.getText().toString(), "UTF-8")
                                    + "&accountno=" + URLEncoder.encode(accountNoField.getText().toString(), "UTF-8")
                                    + "&bank=" + URLEncoder.encode(bankField.getText().toString(), "UTF-8")
                                    + "&ifsc=" + URLEncoder.encode(ifscField.getText().toString(), "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        return rootView;
    }
}
