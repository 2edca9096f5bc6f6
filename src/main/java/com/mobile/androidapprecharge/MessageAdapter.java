/*
 * Adapter that shows NineValueRecord rows, each with a bold title, message and date taken from the
 * record's second, third and fifth values. It reuses rows through ViewHolder, and updateItems
 * swaps in a new list. It also has the same dialog helper and response handler as the payment
 * form: the handler reads the response field, dismisses the loader and shows the server's message.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class	MessageAdapter extends ArrayAdapter<NineValueRecord> {
    private Context context;
    private int layoutResId;
    /**
     * getCount, getItem and getView read this list; updateItems replaces it.
     */
    private ArrayList<NineValueRecord> items = new ArrayList<NineValueRecord>();
    Activity activity;

    /**
     * The context must be an Activity, because getView casts it to get a LayoutInflater.
     */
    public MessageAdapter(Context context, int layoutResourceId, ArrayList<NineValueRecord> data, Activity activity) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
        this.activity	=	activity;
    }

    LoadingDialog loader;
    String response	=	"";
    private void showMessage(String message)
    {
        // The activity's content view serves as the parent for the dialog layout's params.
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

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
     * On message 0 it dismisses the loader, then parses <data> from response and shows its message
     * for any status. Parse errors are shown as the exception text.
     */
    Handler responseHandler	=	new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what==0)
            {
                // loader must already be set by the time message 0 arrives.
                loader.dismissLoader();
                try
                {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList nodeList = doc.getElementsByTagName("data");
                    if(nodeList.getLength()>0)
                    {
                        Element element = (Element) nodeList.item(0);
                        String status  = getChildText("status", element);
                        String message  = getChildText("message", element);
                        if(status.equals("Success"))
                        {
                            showMessage(message);

                        }
                        else
                            showMessage(message);
                    }
                }
                catch(Exception ex)
                {
                    showMessage(ex.getMessage());
                }

            }
        }
    };

    /**
     * Returns the text of the first child of the first matching descendant, or "" when that
     * element is empty.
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
     * Swaps in a new list and notifies the view, so the count and rows are read again from it.
     */
    public void updateItems(ArrayList<NineValueRecord> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NineValueRecord getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        // A row is inflated only when there is no recycled view. The holder stored in its tag
        // saves repeating the findViewById lookups on reuse.
        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.addDateView = (TextView)row.findViewById(R.id.tvAddDate);
            holder.messageView = (TextView)row.findViewById(R.id.tvMessage);
            holder.titleView = (TextView)row.findViewById(R.id.tvTitle);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        NineValueRecord item = items.get(position);
        // Each value is wrapped in <b> and parsed as HTML, so any markup inside the value is
        // rendered too.
        holder.messageView.setText(Html.fromHtml("<b>" + item.getThird() + "</b>"));
        holder.titleView.setText(Html.fromHtml("<b>" + item.getSecond() + "</b>"));
        holder.addDateView.setText(Html.fromHtml("<b>" + item.getFifth() + "</b>"));

        return row;
    }

    static class ViewHolder
    {
        TextView addDateView;
        TextView messageView;
        TextView titleView;
    }
}
