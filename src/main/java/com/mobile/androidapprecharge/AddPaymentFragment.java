/*
 * A form for submitting a payment request, with bank, payment mode, amount, reference, remarks and
 * a Main or DMR balance choice. When the view is built it fetches the user's bank list from the
 * getbanks endpoint and fills the bank spinner. The spinner listeners keep bankId and paymentMode
 * current. The add button reads those fields when it validates the form and builds the
 * updatepayment URL on a worker thread. The reply goes into the response field and message 0 to
 * responseHandler, which shows the server's message and clears the form when the status is
 * Success.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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

public class AddPaymentFragment extends Fragment
{
	View rootView;
	SharedPreferences	prefs;
    Spinner paymentModeSpinner, bankSpinner;
    EditText amountField, remarksField, referenceField;
    RadioButton mainRadio, dmrRadio;
    LinearLayout bankLayout;
    ArrayList<String> bankNames;
    /**
     * Runs parallel to bankNames: the entry at each spinner position is the bank at that index,
     * with a placeholder whose id is "0" at index 0.
     */
    ArrayList<Area> banks;
    /**
     * Set by the bank spinner listener and sent as bankid; it stays empty until a selection event
     * fires.
     */
    String bankId	=	"";
    /**
     * Holds the displayed text of the selected payment mode, placeholder text included when
     * position 0 is chosen.
     */
    String paymentMode	=	"";
    ImageView paymentArrow, bankArrow;

	Button addButton;
	LoadingDialog loader;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
	}
    
    private static final String TAG = "ag";

    private ProgressBar progressBar;
    /**
     * Builds the getbanks URL from the stored credentials and starts the request, showing the
     * progress bar until onResponse hides it. Parsing and filling the spinner happen in the
     * listener.
     */
    private void loadBanks()
	{
		try
		{
            String url = ApiConfig.baseUrl+"getbanks.aspx?";
            // Both credentials come from MyPrefs; if either is missing, URLEncoder.encode throws
            // and the catch at the end only logs it, so no request starts.
            url	+=	"UserName="+ URLEncoder.encode(prefs.getString("Username", null), "UTF-8");
            url	+=	"&Password="+URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            RequestTask request = new RequestTask(getActivity(), url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    // Becomes 1 once parseBanks returns without throwing; otherwise the raw
                    // response text is shown as a toast instead of filling the spinner.
                    int success	=	0;

                    try
                    {
                        parseBanks(response);
                        success	=	1;
                    }
                    catch(Exception ex)
                    {

                    }

                    if(success==1)
                    {
                        // The bank row becomes visible only after a list has been parsed.
                        bankLayout.setVisibility(LinearLayout.VISIBLE);

                        // The adapter is built from bankNames, whose order matches banks, so a
                        // spinner position can index banks directly.
                        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, bankNames);
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog); // The drop down vieww
                        bankSpinner.setAdapter(spinnerArrayAdapter);
                    }
                    else
                        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();

                    // Reached on both branches, so the progress bar is hidden whether or not
                    // parsing succeeded.
                    progressBar.setVisibility(View.GONE);

                }
            });
            request.execute();

            // Shown after execute; the listener's onResponse hides it again.
            progressBar.setVisibility(View.VISIBLE);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Takes the first descendant with the tag and returns the value of its first child node, or ""
	 * when it has none; for example <status>Success</status> gives "Success" and <message/> gives
	 * "".
	 */
	private static String getChildText(String tagName, Element element)
	{
		NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
		Node node = nodeList.item(0);
		String data = "";
		if(node != null)
			data = nodeList.item(0).getNodeValue();
		return data;
	}
	
	/**
	 * Runs on the worker thread started by the add button. The listener passes the reply through
	 * the response field and message 0, so the dialog and form reset happen in responseHandler.
	 */
	private void sendPayment(String url)
	{
		try
		{
            RequestTask request = new RequestTask(getActivity(), url, new ResponseListener() {
                @Override
                public void onStart() {}

                @Override
                public void onResponse(String response) {
                    // Must be stored before the message is sent, because handleMessage reads this
                    // field rather than the message.
                    AddPaymentFragment.this.response	=	response;
                    responseHandler.sendEmptyMessage(0);
                }
            });
            request.execute();
        }
		catch (Exception e)
		{
            // The exception text takes the place of the reply, so the handler still runs and
            // dismisses the loader.
            response	=	e.getMessage();
			responseHandler.sendEmptyMessage(0);
        }
	}
	
	/**
	 * Shared between sendPayment, which writes it, and responseHandler, which parses it.
	 */
	String response	=	"";
	// Shows the server's answer to a payment request and resets the form on success
	Handler responseHandler	=	new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0:
				// Dismissed before parsing so the loader closes on every outcome; it was created
				// by the add button before the request.
				loader.dismissLoader();
				try
				{
					System.out.println("OUTPUT:........"+response);
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					// getBytes uses the platform default charset to turn the reply back into bytes
					// for the XML parser.
					Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
					doc.getDocumentElement().normalize();
					NodeList nodeList = doc.getElementsByTagName("data");
					// A reply with no <data> element shows nothing; the loader is already gone.
					if(nodeList.getLength()>0)
					{
						Element element = (Element) nodeList.item(0);	
						String status  = getChildText("status", element);
						String message  = getChildText("message", element);
						// The comparison is exact and case-sensitive; any other status shows the
						// message and leaves the form as it was.
						if(status.equals("Success"))
                        {
                            showMessage(message);
                            amountField.setText("");
                            remarksField.setText("");
                            referenceField.setText("");
                            // Returns the form to its start state: Main balance and both spinners
                            // at the placeholder position, which the add button's checks treat as
                            // unselected.
                            mainRadio.setChecked(true);
                            paymentModeSpinner.setSelection(0);
                            bankSpinner.setSelection(0);
                        }
						else
							showMessage(message);
					}
				}
				catch(Exception ex)
				{	
					// Parse failures, including a reply that isn't XML, are shown as the exception
					// message.
					showMessage(ex.getMessage());
				}
				break;

			default:
				break;
			}
		}
	};

    /**
     * Inflates my_dialog with the message and wires its OK button to dismiss it; used for
     * validation errors and server replies alike.
     */
    private void showMessage(String message)
    {
        ViewGroup viewGroup = rootView.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        // The dialog is created before the button listener is attached, so the listener can
        // capture this final reference.
        final AlertDialog alertDialog	=	builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
	
    /**
     * Rebuilds banks and bankNames from the reply. Each <Recharge> element becomes one entry named
     * "Bank AccountNo" with its Id; for example Bank "City", AccountNo "1234", Id "7" gives "City
     * 1234" with id "7" at index 1, after the placeholder.
     */
    private void parseBanks(String result)
    {
        try
        {
            System.out.println(result);


            // Both lists are replaced rather than appended to, so loading again does not duplicate
            // entries.
            banks = new ArrayList<Area>();
            bankNames = new ArrayList<String>();

            Area placeholderBank = new Area();
            placeholderBank.setName(" - Select Bank - ");
            placeholderBank.setId("0");
            banks.add(placeholderBank);
            bankNames.add(" - Select Bank - ");

            try
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("Recharge");
                // With no <Recharge> elements only the placeholder remains, and a "No record(s)
                // found" toast is shown.
                if(nodeList.getLength()>0)
                {
                    for(int counter = 0; counter < nodeList.getLength(); counter++)
                    {
                        Node node = nodeList.item(counter);
                        if(node.getNodeType()==Node.ELEMENT_NODE)
                        {
                            Element element = (Element) node;

                            Area newBank = new Area();

                            String bankName = getChildText("Bank", element);

                            String accountNo = getChildText("AccountNo", element);

                            String id = getChildText("Id", element);
                            newBank.setName(bankName+" "+accountNo);
                            newBank.setId(id);
                            banks.add(newBank);

                            bankNames.add(bankName+" "+accountNo);
                        }
                    }
                }
                else
                    Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                // Only logged: the lists keep the placeholder plus any banks parsed before the
                // failure.
                e.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one, container, false);
        prefs =  getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        paymentModeSpinner	=	(Spinner)rootView.findViewById(R.id.spPaymentMode);
        bankSpinner	=	(Spinner)rootView.findViewById(R.id.spBanks);
        amountField	=	(EditText)rootView.findViewById(R.id.etAmount);
        remarksField	=	(EditText)rootView.findViewById(R.id.etRemarks);
        paymentArrow	=	(ImageView)rootView.findViewById(R.id.imgErrow);
        bankArrow	=	(ImageView)rootView.findViewById(R.id.imgpack);
        bankLayout	=	(LinearLayout)rootView.findViewById(R.id.lin);
        referenceField	=	(EditText)rootView.findViewById(R.id.etReference);
        mainRadio	=	(RadioButton)rootView.findViewById(R.id.rbMain);
        dmrRadio	=	(RadioButton)rootView.findViewById(R.id.rbDMR);

        addButton	=	(Button)rootView.findViewById(R.id.bttnAdd);



        // Index 0 is a placeholder; the add button rejects position 0.
        String []paymentModes		=	{" - Select PaymentMode - ", "Cash", "Cheque", "D. D", "Exchange", "IMPS", "NEFT", "Online", "Pay Order", "RTGS"};
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, paymentModes);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog); // The drop down vieww
        paymentModeSpinner.setAdapter(spinnerArrayAdapter);

        bankArrow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Tapping the arrow icon opens the spinner's dropdown as if the spinner itself
				// were tapped.
				bankSpinner.performClick(); 
			}
		});
        
        bankSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The spinner gets its adapter only after parseBanks has filled banks, so the
				// position maps to the same index in banks.
				bankId =	banks.get(position).getId();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        paymentArrow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				paymentModeSpinner.performClick(); 
			}
		});
        
        paymentModeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				System.out.println("Usertype: "+parent.getItemAtPosition(position).toString());
				paymentMode	=	parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// A fresh bank fetch starts each time the view is created.
		loadBanks();
        addButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Checks run in this order: mode, bank, amount, reference. The first failure
                // focuses its field and shows a message. Remarks are optional.
                if(paymentModeSpinner.getSelectedItemPosition()==0)
                {
                    paymentModeSpinner.requestFocus();
                    showMessage("Please select payment mode");
                }
                else if(bankSpinner.getSelectedItemPosition()==0)
                {
                    bankSpinner.requestFocus();


                    showMessage("Please select bank");
                }
                else if(amountField.getText().toString().equals(""))
                {
                    amountField.requestFocus();
                    showMessage("Please enter amount");
                }
                else if(referenceField.getText().toString().equals(""))
                {
                    referenceField.requestFocus();
                    showMessage("Please enter reference no");
                }
                else
                {
                    // Kept in a field so responseHandler can dismiss it when the reply arrives.
                    loader = LoadingDialog.getInstance();
                    loader.showLoader(getActivity(), getString(R.string.app_name), false);

                    // The URL is built and the request started off the UI thread; sendPayment
                    // reports back through responseHandler.
                    final Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                String url = ApiConfig.baseUrl+"updatepayment.aspx?";
                                url	+=	"UserName="+URLEncoder.encode(prefs.getString("Username", null), "UTF-8");
                                url	+=	"&Password="+URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

                                // bankId is the id of the last bank selection, for example "7" for
                                // the entry "City 1234".
                                url	+=	"&bankid="+bankId;
                                url	+=	"&mode="+URLEncoder.encode(paymentMode, "UTF-8");

                                // DMR is sent whenever the Main radio is not checked.
                                url	+=	"&balancetype="+(mainRadio.isChecked()?"Main":"DMR");
                                url	+=	"&android=1";

                                // The amount is appended as typed; it is only checked for being
                                // non-empty.
                                url	+=	"&amount="+amountField.getText().toString();
                                url	+=	"&refno="+URLEncoder.encode(referenceField.getText().toString(), "UTF-8");
                                url	+=	"&message="+URLEncoder.encode(remarksField.getText().toString(), "UTF-8");

                                sendPayment(url);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    };
                    new Thread(r).start();
                }

            }});
        paymentModeSpinner.setFocusable(true);
		return rootView;
    }

}
