/*
 * Home screen showing a welcome title, a news line taken from MyPrefs and a grid of twelve service
 * tiles. The title and icon arrays are passed to GridAdapter together. A tap looks up the tile's
 * title by position and starts SelectOperator, Addmoney or SendMoney with a rechargetype extra.
 * Tiles with no matching branch show "Coming soon".
 */
package com.mobile.androidapprecharge;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

public class RechargeMenuFragment extends Fragment {
    SharedPreferences prefs;
    TextView titleView, newsView;

    /**
     * The click handler reads this array by grid position. It and menuIcons each have twelve
     * entries and go to GridAdapter together, so entries should be kept at matching positions.
     */
    String[] menuTitles = new String[]{
            "Add Money",
            "Prepaid",
            "DTH",
            "Postpaid",
            "Electricity",
            "DTH Connection",
            "Gas",
            "Insurance",
            "Pan Card",
            "Bus",
            "JIO Phone Booking",
            "Send Money"
    };

    int[] menuIcons = new int[]{

            R.drawable.upi,
            R.drawable.prepaid,
            R.drawable.dth,
            R.drawable.postpaid,
            R.drawable.electricity,
            R.drawable.dthconn,
            R.drawable.gas,
            R.drawable.insurance,
            R.drawable.pancard,
            R.drawable.bus,
            R.drawable.jio,
            R.drawable.dmr
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recharge_fragment, container, false);

        titleView = v.findViewById(R.id.tvTitle);
        titleView.setText("Welcome to " + getString(R.string.app_name));

        prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        newsView = v.findViewById(R.id.tvNews);
        // The stored "color" must be a string Color.parseColor accepts, such as "#FF0000"; a
        // missing or malformed value makes it throw while the view is being built.
        newsView.setTextColor(Color.parseColor(prefs.getString("color", null)));
        newsView.setText(prefs.getString("news", null));
        // Selecting the view is what lets a marquee run, if the layout sets one.
        newsView.setSelected(true);

        GridAdapter adapter = new GridAdapter(getActivity(), menuTitles, menuIcons);
        GridView gridView = (GridView) v.findViewById(R.id.grid_view_image_text);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent rechargeIntent;
                String rechargeType;
                // Targets are chosen by title text, not by index. For example, position 1 holds
                // "Prepaid" and opens SelectOperator with rechargetype "Mobile".
                if (menuTitles[position].equals("Prepaid")) {

                    rechargeIntent = new Intent(getActivity(), SelectOperator.class);
                    rechargeType = "Mobile";

                } else if (menuTitles[position].equals("DTH")) {
                    rechargeIntent = new Intent(getActivity(), SelectOperator.class);
                    rechargeType = "DTH";

                } else if (menuTitles[position].equals("Data Card")) {
                    rechargeIntent = new Intent(getActivity(), SelectOperator.class);
                    rechargeType = "Data Card";

                } else if (menuTitles[position].equals("Postpaid")) {

                    rechargeIntent = new Intent(getActivity(), SelectOperator.class);
                    rechargeType = "Postpaid";
                } else if (menuTitles[position].equals("Electricity")) {
                    rechargeIntent = new Intent(getActivity(), SelectOperator.class);
                    rechargeType = "Electricity";

                } else if (menuTitles[position].equals("Add Money")) {
                    rechargeIntent = new Intent(getActivity(), Addmoney.class);
                    rechargeType = "Electricity";
                } else if (menuTitles[position].equals("Send Money")) {
                    rechargeIntent = new Intent(getActivity(), SendMoney.class);
                    rechargeType = "Insurance";

                } else if (menuTitles[position].equals("Landline")) {
                    rechargeIntent = new Intent(getActivity(), SelectOperator.class);
                    rechargeType = "Landline";

                } else {
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                    return;
                }

                rechargeIntent.putExtra("rechargetype", rechargeType);
                // Every branch that reaches here has set both variables; the activity is started
                // with request code 2000.
                startActivityForResult(rechargeIntent, 2000);
            }
        });

        return v;

    }



}
