/*
 * Shows a list of AccountItem bank entries as rows whose edit and delete icons send update and
 * delete requests to the server, then report the XML reply in a dialog. Each button starts a
 * thread that builds a query URL from the stored credentials and calls sendUpdateRequest or
 * sendDeleteRequest. Their callbacks store the reply in the shared response field and post a code
 * to the handler, which parses it and shows a message dialog or a success dialog. The success
 * dialog's OK asks the hosting BankList to reload. Another handler branch fills an area spinner
 * from Recharge entries.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BankListAdapter extends ArrayAdapter<AccountItem> {
    private Context context;
    /**
     * Set to the tapped row's index just before a delete request is sent.
     */
    static int deletePosition = -1;
    /**
     * Edit dialog most recently opened; each tap on an edit icon replaces it, and handler branch 1
     * dismisses it when an update succeeds.
     */
    AlertDialog editDialog;
    TextView detailsText;
    EditText bankNameInput;
    SharedPreferences prefs;
    private int layoutId;
    private ArrayList<AccountItem> banks = new ArrayList<>();
    LoadingDialog loader;
    static int updatePosition = -1;
    /**
     * Latest server reply or exception text. A request callback writes it right before posting a
     * message, and the handler reads it. One field serves every request, so a later reply
     * overwrites an earlier one.
     */
    String response="";
    String errorMessage = "";
    Spinner areaSpinner;
    ArrayList<BankItem> areas;
    ArrayList<String> areaNames;
    Activity activity;
    static int selectedPosition = -1;
    /**
     * Area name the spinner moves to after the area list loads. If it is empty or matches nothing,
     * indexOfItem falls back to the placeholder at position 0.
     */
    static String selectedArea = "";
    static String selectedBank = "";
    // what: 0 = delete result, 1 = update result, 2 = area list
    final Handler handler = new Handler() {
        // The handler is built without a looper argument, so it runs messages on the looper of the
        // thread that creates the adapter. That lets the request threads hand results back to
        // dialogs and views.
        @Override
        public void handleMessage(Message msg) {
           // Every branch first dismisses loader, so the button that started the request must have
           // shown it before the message is posted.
           switch(msg.what){
               case 0:
                   loader.dismiss();
                   try{
                       // Expects a reply whose first <data> element holds <status> and <message>.
                       // A parse error, or a missing status or message tag, lands in the catch and
                       // shows the exception text instead.
                       Document parse=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                       parse.getDocumentElement().normalize();
                       NodeList elementsByTagName= parse.getElementsByTagName("data");
                       // A reply with no <data> element only dismisses the loader and shows
                       // nothing else.
                       if(elementsByTagName.getLength() > 0) {
                           Element element=(Element)elementsByTagName.item(0);
                           String status=BankListAdapter.getTagValue("status", element);
                           String message=BankListAdapter.getTagValue("message", element);
                           // Only the exact text Success counts. Any other status, including a
                           // different letter case, shows the plain message dialog.
                           if(status.equals("Success")){
                               showSuccessDialog(message);
                           }else{
                               showMessageDialog(message);
                           }
                       }
                   }catch(Exception ex){
                       showMessageDialog(ex.getMessage());
                   }
                   break;
                case 1:
                    loader.dismiss();
                    try{
                        Document parse=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        parse.getDocumentElement().normalize();
                        NodeList elementsByTagName= parse.getElementsByTagName("data");
                        if(elementsByTagName.getLength() > 0) {
                            Element element=(Element)elementsByTagName.item(0);
                            String status=BankListAdapter.getTagValue("status", element);
                            String message=BankListAdapter.getTagValue("message", element);
                            if(status.equals("Success")){
                                // The input is cleared and the edit dialog closed only on success,
                                // so after a failure the dialog stays open with the typed name for
                                // another try.
                                bankNameInput.getText().clear();
                                editDialog.dismiss();
                                showSuccessDialog(message);
                            }else{
                                showMessageDialog(message);
                            }
                        }
                    }catch(Exception ex){
                        showMessageDialog(ex.getMessage());
                    }
                    break;
               case 2:
                   loader.dismiss();
                   try{
                       System.out.println(response);
                       areas = new ArrayList<>();
                       areaNames= new ArrayList<>();

                       // Position 0 of both lists is a placeholder with id 0. This keeps areas and
                       // areaNames index-aligned, so a spinner position also indexes its BankItem.
                       BankItem item=new BankItem();
                       item.setName(" - Select Area - ");
                       item.setId("0");
                       areas.add(item);
                       areaNames.add(" - Select Area - ");
                       try {
                           Document parse=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                           parse.getDocumentElement().normalize();
                           NodeList elementsByTagName=parse.getElementsByTagName("Recharge");
                           // With no Recharge elements the spinner keeps its previous adapter and
                           // a toast is shown.
                           if(elementsByTagName.getLength()>0){
                               for(int i =0 ;i <elementsByTagName.getLength(); i++){
                                   Node node=elementsByTagName.item(i);
                                   // Only element nodes are read, and each one contributes its Id
                                   // and Area child text.
                                   if(node.getNodeType() == Node.ELEMENT_NODE){
                                       Element element=(Element) node;
                                       BankItem area=new BankItem();
                                       String id=BankListAdapter.getTagValue("Id", element);
                                       String areaName=BankListAdapter.getTagValue("Area", element);
                                       area.setName(areaName);
                                       area.setId(id);
                                       areas.add(area);
                                       areaNames.add(areaName);
                                   }
                               }
                               areaSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, areaNames));
                               areaSpinner.setSelection(indexOfItem(areaSpinner,selectedArea));
                           }else {
                               Toast.makeText(context, "No record(s) found", Toast.LENGTH_LONG).show();
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }catch(Exception ex){
                       ex.printStackTrace();
                   }
                   break;
           }
        }
    };

    /**
     * The id is the row layout that getView inflates. Context must be an Activity, because getView
     * casts it, and a BankList for the success dialog's reload.
     */
    public BankListAdapter(Context context, int id, ArrayList<AccountItem> banks, Activity activity) {
        super(context, id, banks);
        this.layoutId = id;
        this.context = context;
        this.banks = banks;
        this.activity = activity;
    }

    /**
     * Returns the text of the first child of the first descendant named str, or an empty string
     * when that element is empty. If no such descendant exists, item(0) is null and the call
     * throws NullPointerException, which the handler's catch turns into a message dialog.
     */
    private static String getTagValue(String str, Element element) {
        NodeList childNodes=element.getElementsByTagName(str).item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }
    
    /**
     * Runs on the thread started by the delete confirmation. The reply, or the text of an
     * exception thrown while setting up the task, is stored in response and handed to handler
     * branch 0.
     */
    private void sendDeleteRequest(String url) {
        try {
            RequestTask requestTask = new RequestTask(context, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String data) {
                    response = data;
                    handler.sendEmptyMessage(0);
                }
            });
            requestTask.execute();
        } catch (Exception exception) {
            // The exception text then goes through the XML parser just like a normal reply.
            response = exception.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Mirror of sendDeleteRequest for edits; results go to handler branch 1, which also clears and
     * closes the edit dialog on success.
     */
    private void sendUpdateRequest(String url) {
        try {
            RequestTask requestTask = new RequestTask(context, url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String data) {
                    response = data;
                    handler.sendEmptyMessage(1);
                }
            });
            requestTask.execute();
        } catch (Exception exception) {
            response = exception.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Linear search that compares each entry's toString with str and returns the first match's
     * index, or 0 if none matches. For example, an empty selectedArea yields 0, the placeholder
     * row.
     */
    private int indexOfItem(Spinner spinner, String str) {
        for(int i=0; i<spinner.getCount(); i++) {
            if(spinner.getItemAtPosition(i).toString().equals(str)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Inflates my_dialog against the activity's content view only for layout parameters, without
     * attaching it. Its OK button just closes the dialog.
     */
    private void showMessageDialog(String message) {
        ViewGroup viewGroup=(ViewGroup) activity.findViewById(android.R.id.content);
        final View dialogView=LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(message);
        Button button=(Button) dialogView.findViewById(R.id.buttonOk);
        Builder builder=new Builder(context);
        builder.setView(dialogView);
        final AlertDialog alertDialog=builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Same dialog as showMessageDialog, but OK also casts context to BankList and calls
     * loadBankList with the string null so the list refreshes after a change. Any other host
     * context makes that cast throw ClassCastException.
     */
    private void showSuccessDialog(String message) {
        ViewGroup viewGroup=(ViewGroup) activity.findViewById(android.R.id.content);
        final View dialogView=LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(message);
        Button button=(Button) dialogView.findViewById(R.id.buttonOk);
        Builder builder=new Builder(context);
        builder.setView(dialogView);
        final AlertDialog alertDialog=builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
                ((BankList) context).loadBankList("null");
            }
        });
    }
    
    /**
     * getCount, getItem and getView all read banks, so after this swap and redraw the rows follow
     * the new list.
     */
    public void setBanks(ArrayList<AccountItem> arrayList) {
        banks = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public AccountItem getItem(int position) {
        return banks.get(position);
    }

    /**
     * Keeps a row's views in the recycled view's tag, so findViewById runs only when a row is
     * first inflated.
     */
    static class ViewHolder {
        TextView nameText;
        ImageView editButton;
        ImageView deleteButton;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutId, viewGroup, false);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.editButton = (ImageView) convertView.findViewById(R.id.bttnEdit);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.bttnDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AccountItem item = this.banks.get(position);
        // Bank names are rendered as HTML, so the text view holds the rendered text rather than
        // the raw markup.
        viewHolder.nameText.setText(Html.fromHtml(item.getBankName()));
        // Final copy so the click listener can read this row's displayed text at the moment of the
        // tap.
        final ViewHolder current = viewHolder;
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Builder builder = new Builder(context);
                View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.bank_edit, null);
                detailsText = (TextView) dialogView.findViewById(R.id.tvDetails);
                bankNameInput = (EditText) dialogView.findViewById(R.id.etName);
                // Not cancelable, so back presses or outside taps don't close it; only Cancel or a
                // successful update does.
                builder.setCancelable(false);
                detailsText.setText(current.nameText.getText().toString());
                // The prefill comes from the rendered row text, so the field starts without any
                // HTML tags.
                bankNameInput.setText(current.nameText.getText().toString());
                prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                builder.setView(dialogView);
                Button updateButton = (Button) dialogView.findViewById(R.id.bttnUpdate);
                Button cancelButton = (Button) dialogView.findViewById(R.id.bttnCancel);
                // Stored in the shared field because handler branch 1 dismisses it on success.
                editDialog = builder.create();
                updateButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        loader = LoadingDialog.getInstance();
                        loader.show(context, context.getString(R.string.title_pleasewait), false);
                        // Network work runs off the UI thread, and the result comes back through
                        // handler message 1.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    updatePosition = position;
                                    // Username, Password and the typed name are URL-encoded, while
                                    // Id is appended as is. If a stored credential is missing,
                                    // encode throws on null and the exception is only printed, so
                                    // no message reaches the handler.
                                    sendUpdateRequest(ApiConfig.baseUrl + "updatebank.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&" +
                                            "Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&" +
                                            "BankName=" + URLEncoder.encode(bankNameInput.getText().toString(), "UTF-8") + "&" +
                                            "Id=" + item.getId());
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        editDialog.dismiss();
                    }
                });
                editDialog.show();
            }
        });



        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Asks for confirmation first; the delete request is built only after Yes.
                new Builder(context).setTitle("Are you sure?")
                        .setMessage("Want to delete bank: "+ item.getBankName())
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                loader = LoadingDialog.getInstance();
                                loader.show(context, context.getString(R.string.title_pleasewait), false);
                                new Thread(new Runnable() {
                                    @Override public void run() {
                                        try {
                                            deletePosition = position;
                                            sendDeleteRequest(ApiConfig.baseUrl +"deletebank.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&" +
                                                    "Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&" +
                                                    "Id=" + item.getId()
                                            );
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // No only closes the confirmation, and no request is sent.
                                dialogInterface.cancel();
                            }
                        }).show();
            }
        });

        return convertView;
    }
}
