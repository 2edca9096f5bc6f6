/*
 * Reuses the Datacard recharge screen for DTH and adds a subscriber-info lookup. The constructor
 * sets the inherited recharge type, title and number label. onCreate reveals the info button after
 * super.onCreate has run. loadInfo sends the entered number, and the "title" extra as the
 * operator, to dthinfo.aspx. On a "Success" status it opens Dthinfo with the returned info text;
 * otherwise it shows the server message or the parse error through showMessageDialog.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// The DTH recharge screen: Datacard's screen for "DTH", with a button that shows the subscriber's information.
public class DTH extends Datacard {
    /**
     * Set in the constructor so the values are in place before any lifecycle callback runs.
     */
    public DTH() {
        rechargeType = "DTH";
        screenTitle = "DTH";
        numberLabel = "Customer id";
    }

    private static String getTagValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate: findViewById needs a content view, and this class never
        // sets one itself.
        Button infoButton = (Button) findViewById(R.id.bttnInfo);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfo();
            }
        });
    }

    private void loadInfo() {
        // The number and operator are captured as finals for the callback. An absent "title" extra
        // makes URLEncoder.encode throw, and the outer catch logs it. In that case no request is
        // sent and no wait dialog appears.
        final String number = mobileInput.getText().toString();
        final String operator = getIntent().getStringExtra("title");
        try {
            String url = ApiConfig.baseUrl + "dthinfo.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                    "&number=" + number + "&operator=" + URLEncoder.encode(operator, "UTF-8");
            progressHelper = LoadingDialog.getInstance();
            progressHelper.show(this, getString(R.string.title_pleasewait), false);
            new RequestTask(this, url, new ResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResponse(String response) {
                    // The dialog is dismissed before anything else, so the next screen or message
                    // is not hidden behind it.
                    progressHelper.dismiss();
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        Element data = (Element) doc.getElementsByTagName("data").item(0);
                        // On Success the info text goes out as the "response" extra, with the
                        // operator under "operator1" and the number under "no1".
                        if (getTagValue("status", data).equals("Success")) {
                            Intent i = new Intent(DTH.this, Dthinfo.class);
                            i.putExtra("operator1", operator);
                            i.putExtra("no1", number);
                            i.putExtra("response", getTagValue("info", data));
                            startActivity(i);
                        } else {
                            showMessageDialog(getTagValue("message", data));
                        }
                    } catch (Exception e) {
                        // A malformed response, or one without data, status or info, ends up here
                        // and shows the exception's message.
                        showMessageDialog(e.getMessage());
                    }
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
