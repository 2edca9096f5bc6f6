/*
 * Shows a home screen that paints cached account figures from the "MyPrefs" shared preferences,
 * then refreshes them with two network requests. onCreateView binds the views, draws the stored
 * totals, news ticker and contact icon, and calls fetchHomeData; the floating button calls it
 * again. The login reply goes to handleLoginResponse, which stores the figures back into the same
 * preferences, opens an OTP screen, or clears the preferences and returns to login. The callback
 * then rereads the preferences, and loadSlider rebuilds the image pager from the stored reply. The
 * recent-recharge reply fills rechargeList for a horizontal list, and a Timer pages the slider
 * until onDestroy cancels it.
 */
package com.mobile.androidapprecharge;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HomeFragment extends Fragment {
    View rootView;
    private static final String TAG = "ac";
    TextView tvSuccess, tvFailure, tvPending, tvRefund, tvBalance, tvName, tvSubtitle, tvNews;
    SharedPreferences prefs;

    RecyclerView recyclerView;

    ViewPager viewPager;
    /**
     * Starts with one slot so SliderTask has a length to compare against before loadSlider
     * replaces the array with one entry per slider element.
     */
    String[] sliderImages = new String[1];
    /**
     * -1 until loadSlider runs; after that it holds the number of "slider" elements, which can be
     * 0.
     */
    int sliderCount = -1;
    LinearLayout sliderDotsLayout;
    /**
     * Kept equal to the number of pages so sliderDots can be indexed directly by the pager
     * position.
     */
    private int dotCount;
    private ImageView[] sliderDots;
    /**
     * Only one Timer is kept; loadSlider cancels the previous one before scheduling, and onDestroy
     * cancels the last.
     */
    private Timer timer;
    String pendingNote = "", refundNote = "", successNote = "", failNote = "", balanceNote = "", emailText = "", nameText = "", paramText = "";

    ImageView imgWhatsapp;

    /**
     * Created once in onCreateView; parseRecharges clears and refills this same instance, and each
     * RechargeAdapter is given it.
     */
    private ArrayList<RechargeRecord> rechargeList;
    private ProgressBar progressBar, progressBar2;

    /**
     * Returns the text of the first child node of the first descendant with that tag, or "" when
     * the element is empty (e.g. <news/> gives ""). If the tag is absent, item(0) is null and the
     * call throws, which ends the caller's parse inside its catch block.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        String value = "";
        if (nValue != null) value = nValue.getNodeValue();
        return value;
    }

    /**
     * Rebuilds the image pager and its dot indicators from the login reply cached under "images",
     * then restarts auto-paging; it is called after every successful refresh.
     */
    private void loadSlider() {
        try {
            //parse xml
            XmlParser parser = new XmlParser();
            // handleLoginResponse stores the whole login reply under this key, so the slider
            // entries come from the same XML as the balances.
            String xml = prefs.getString("images", null);
            Document doc = parser.parse(xml);
            NodeList nodeList = doc.getElementsByTagName("slider");
            sliderCount = nodeList.getLength();
            sliderImages = new String[sliderCount];
            Element e = null;
            for (int i = 0; i < nodeList.getLength(); i++) {
                e = (Element) nodeList.item(i);
                sliderImages[i] = parser.getElementValue(e, "sliderimage");
            }
            System.out.println("slidercount: " + sliderCount);
            // With no slider elements, both the pager and the dots are hidden and no timer is
            // started.
            if (sliderCount > 0) {
                viewPager.setVisibility(View.VISIBLE);
                sliderDotsLayout.setVisibility(View.VISIBLE);
                // loadSlider runs on every refresh, so the old dots are removed first; otherwise
                // each refresh would add another full set.
                if (sliderDotsLayout.getChildCount() > 0) {
                    sliderDotsLayout.removeAllViews();
                }
                SliderAdapter viewPagerAdapter = new SliderAdapter(getActivity(), sliderImages);
                viewPager.setAdapter(viewPagerAdapter);

                // Taken from the same node list as sliderImages, so there is one dot per image.
                dotCount = nodeList.getLength();
                sliderDots = new ImageView[dotCount];

                for (int i = 0; i < dotCount; i++) {

                    sliderDots[i] = new ImageView(getActivity());
                    sliderDots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // setMargins takes raw pixels, so the dots are spaced 8 px on each side
                    // regardless of screen density.
                    params.setMargins(8, 0, 8, 0);

                    sliderDotsLayout.addView(sliderDots[i], params);

                }

                // Marks the first page's dot as active for the starting state.
                sliderDots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Every dot is reset before the selected one is lit, so exactly one dot
                        // shows as active after each page change.
                        for (int i = 0; i < dotCount; i++) {
                            sliderDots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                        }

                        sliderDots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });


                // Cancelling first keeps a single task paging the slider; the first tick comes 4 s
                // after scheduling, then one every 6 s, run on the Timer's own background thread.
                if (timer != null) timer.cancel();
                timer = new Timer();
                timer.scheduleAtFixedRate(new HomeFragment.SliderTask(), 4000, 6000);
            } else {
                viewPager.setVisibility(View.GONE);
                sliderDotsLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any exception stops the rebuild at that point and is only printed; views already
            // changed stay as they are.
            e.printStackTrace();
        }
    }

    /**
     * Turns the recent-recharge XML into RechargeRecord objects in rechargeList, one per
     * "Recharge" element, in document order.
     */
    private void parseRecharges(String response) {

        try {
            System.out.println(response);
            // Clearing first makes a refresh replace the list instead of appending to it.
            rechargeList.clear();
            try {

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                String xmlData = response;
                // The reply is turned into bytes with the platform default charset before parsing.
                InputSource is = new InputSource(new ByteArrayInputStream(xmlData.getBytes()));
                Document doc = dBuilder.parse(is);

                // Normalizing merges adjacent text nodes, so the single first child that
                // getTagValue reads holds the full text.
                doc.getDocumentElement().normalize();

                // getElementsByTagName matches "Recharge" elements at any depth, in document
                // order.
                NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    for (int temp = 0; temp < nList.getLength(); temp++) {

                        Node nNode = nList.item(temp);

                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element eElement = (Element) nNode;
                            RechargeRecord record = new RechargeRecord();
                            String iconUri = getTagValue("Logo", eElement);
                            String service = getTagValue("Service", eElement);
                            String rechargeId = getTagValue("Id", eElement);
                            String operator = getTagValue("Operator", eElement);
                            String operatorNumber = getTagValue("Number", eElement);
                            String netAmount = getTagValue("Cost", eElement);
                            String amount = getTagValue("Amount", eElement);
                            String status = getTagValue("Status", eElement);
                            String user = getTagValue("User", eElement);
                            String rechargeDate = getTagValue("Date", eElement);
                            String operatorRef = getTagValue("OperatorRef", eElement);
                            record.setService(service);
                            record.setLogo(iconUri);
                            record.setRechargeId(rechargeId);
                            record.setOperator(operator);
                            record.setNumber(operatorNumber);
                            record.setNetAmount(netAmount);
                            record.setAmount(amount);
                            record.setStatus(status);
                            record.setDate(rechargeDate);
                            record.setOperatorId(operatorRef);
                            rechargeList.add(record);
                        }
                    }
                } else {
                    // With no records the list stays empty; the caller still attaches an adapter,
                    // so the list shows nothing.
                    Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A failure on one record stops the loop, but records added before it stay in
                // rechargeList.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts two independent requests, the login/status call and the recent-recharges call, each
     * showing its own progress bar and hiding it in its callback. Failures while building the
     * requests are caught and only printed.
     */
    private void fetchHomeData() {
        try {

            // Username and password are URL-encoded; the device's ANDROID_ID is sent as SerialNo,
            // with SerialNoUpdate fixed at false.
            String dataToSend = "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&SerialNo=" + Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=false";
            dataToSend = ApiConfig.baseUrl + "login.aspx?" + dataToSend;
            // the query holds the credentials, so only the endpoint is printed
            System.out.println("OUTPUT:..............." + ApiConfig.baseUrl + "login.aspx");
            RequestTask requestTask = new RequestTask(getActivity(), dataToSend, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    int i = 0;
                    // handleLoginResponse writes the new figures with commit() before returning,
                    // so the preference reads below see the fresh values.
                    handleLoginResponse(response);
                    i = prefs.contains("Username") ? 1 : 0; // 0 once a failed login has cleared the prefs
                    if (i == 1) {
                        tvSuccess.setText(Html.fromHtml("<b>SUCCESS</b><br/><br/><font color='#007239'>₹ " + prefs.getString("success", null) + "</font>"));
                        tvFailure.setText(Html.fromHtml("<b>FAILURE</b><br/><br/><font color='red'>₹ " + prefs.getString("fail", null) + "</font>"));
                        tvPending.setText(Html.fromHtml("<b>PENDING</b><br/><br/><font color='#0077CC'>₹ " + prefs.getString("pending", null) + "</font>"));
                        tvRefund.setText(Html.fromHtml("<b>REFUND</b><br/><br/><font color='purple'>₹ " + prefs.getString("refund", null) + "</font>"));
                        tvBalance.setText(Html.fromHtml("<b>MAIN</b>: <font color='#ffffff'>₹ " + prefs.getString("Balance", null) + "</font><br/><b>DMR</b>: <font color='#ffffff'>₹ " + prefs.getString("Balance2", null) + "</font>"));
                        tvName.setText(prefs.getString("Name", null));
                        tvSubtitle.setText(prefs.getString("Email", null));
                        // The stored value must be a string Color.parseColor accepts, such as
                        // "#RRGGBB" or a color name.
                        tvNews.setTextColor(Color.parseColor(prefs.getString("color",null)));
                        tvNews.setText(prefs.getString("news", null));
                        tvNews.setSelected(true);
                        // The contact icon is shown only when a non-empty number was stored.
                        if(prefs.getString("whatsapp", null)!= null && !prefs.getString("whatsapp", null).isEmpty()) imgWhatsapp.setVisibility(View.VISIBLE);
                        else imgWhatsapp.setVisibility(View.GONE);
                        //load slider
                        loadSlider();
                    } else {
                        Toast.makeText(getActivity(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                    }
                    // Runs in both branches, so the spinner is hidden whether the reply succeeded
                    // or not.
                    progressBar2.setVisibility(View.GONE);
                }

            });
            requestTask.execute();
            progressBar2.setVisibility(View.VISIBLE);

            // recyclerView must be assigned before the second reply arrives, because its callback
            // sets the adapter on it.
            setupRecyclerView();
            //last recharges list
            String dataToSend2 = "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            dataToSend2 = ApiConfig.baseUrl + "lastrecharges.aspx?" + dataToSend2;
            System.out.println("OUTPUT:..............." + ApiConfig.baseUrl + "lastrecharges.aspx");
            RequestTask requestTask2 = new RequestTask(getActivity(), dataToSend2, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    int i = 0;
                    parseRecharges(response);
                    i = 1;
                    if (i == 1) {
                        // A new adapter is built over the same rechargeList on every reply, so the
                        // list redraws from the freshly parsed records.
                        RechargeAdapter rechargeAdapter = new RechargeAdapter(getActivity(), rechargeList);
                        recyclerView.setAdapter(rechargeAdapter);
                    } else {
                        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    }
                    // Hidden after the adapter is set, whatever the parse produced.
                    progressBar.setVisibility(View.GONE);
                }

            });
            requestTask2.execute();
            progressBar.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first "data" element of the login reply and picks one of three outcomes from
     * "status" and "askotp": open the OTP screen, store the figures in preferences, or clear
     * preferences and go to the login screen.
     */
    private void handleLoginResponse(String response) {
        try {
            System.out.println(response);
            try {

                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                String xmlData = response;
                InputSource is = new InputSource(new ByteArrayInputStream(xmlData.getBytes()));
                Document doc = dBuilder.parse(is);

                doc.getDocumentElement().normalize();

                NodeList nList = doc.getElementsByTagName("data");
                if (nList.getLength() > 0) {

                    Element eElement = (Element) nList.item(0);

                    String status = getTagValue("status", eElement);
                    String message = getTagValue("message", eElement);


                    // Only the exact string "Success" counts; any other status, including a
                    // different case, takes the logout branch.
                    if (status.equals("Success")) {
                        String askotp = getTagValue("askotp", eElement);
                        if (askotp.equals("yes")) {
                            // The OTP screen receives the code, the raw reply as bytes and the
                            // stored login fields.
                            String otp = getTagValue("otp", eElement);
                            Intent myIntent = new Intent(getActivity(), OtpClass.class);
                            myIntent.putExtra("otp", otp);
                            myIntent.putExtra("responseMobile", response.getBytes());
                            myIntent.putExtra("Remember", prefs.getString("Remember", null));
                            myIntent.putExtra("Username", prefs.getString("Username", null));
                            myIntent.putExtra("Password", prefs.getString("Password", null));
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            startActivity(myIntent);
                            // There is no return after finishing here, so the figures below are
                            // still read and stored.
                            getActivity().finish();
                        }

                        String balance = getTagValue("balance", eElement);
                        String balance2 = getTagValue("balance2", eElement);
                        String userType = getTagValue("usertype", eElement);
                        String email = getTagValue("email", eElement);
                        String name = getTagValue("name", eElement);
                        // The single-letter tags are saved under "fail", "success", "pending" and
                        // "refund", the keys the four status tiles read.
                        String fail = getTagValue("f", eElement);
                        String success = getTagValue("s", eElement);
                        String pending = getTagValue("p", eElement);
                        String refund = getTagValue("r", eElement);
                        String color = getTagValue("color", eElement);
                        String news = getTagValue("news", eElement);
                        String whatsapp = getTagValue("whatsapp", eElement);
                        // shared preferences editor
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fail", fail);
                        editor.putString("success", success);
                        editor.putString("pending", pending);
                        editor.putString("refund", refund);
                        editor.putString("color", color);
                        editor.putString("news", news);
                        editor.putString("whatsapp", whatsapp);
                        // The full reply is stored so loadSlider can later read the slider entries
                        // from it.
                        editor.putString("images", response);
                        editor.putString("Balance", balance);
                        editor.putString("Balance2", balance2);
                        editor.putString("Name", name);
                        editor.putString("Email", email);
                        editor.putString("Usertype", userType);
                        // commit() writes synchronously, which the caller relies on when it reads
                        // these keys right after this method returns.
                        editor.commit();

                    } else {
                        // clearing all the saved preferences
                        getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();
                        Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                        Intent myIntent = new Intent(getActivity(), Login.class);
                        // The login screen is started with request code 2000, and the host
                        // activity finishes immediately after.
                        startActivityForResult(myIntent, 2000);
                        getActivity().finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the list view in the fragment layout and gives it a horizontal, non-reversed linear
     * layout; the adapter is set later by the recent-recharges callback.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.card_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the list its own size does not change with the adapter's contents, so item updates
        // skip a full relayout.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the view tree, binds views from both the fragment and the host activity, paints
        // cached values, then starts a refresh.
        rootView = inflater.inflate(R.layout.home_fragment, container, false);

        prefs = this.getActivity().getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        sliderDotsLayout = (LinearLayout) rootView.findViewById(R.id.SliderDots);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchHomeData();
            }
        });

        // The balance view, navigation drawer and its header live in the host activity's layout,
        // not in rootView, so that layout must already be inflated.
        tvBalance = (TextView) getActivity().findViewById(R.id.tvBalance);

        //set full name and title in header nav
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        tvName = (TextView) headerView.findViewById(R.id.tvName);
        tvSubtitle = (TextView) headerView.findViewById(R.id.tvSubtitle);

        //set whatsapp icon
        imgWhatsapp = (ImageView) rootView.findViewById(R.id.imgWhatsapp);
        // Same visibility rule as after a refresh: the icon appears only when a non-empty number
        // is stored.
        if(prefs.getString("whatsapp", null)!= null && !prefs.getString("whatsapp", null).isEmpty()) imgWhatsapp.setVisibility(View.VISIBLE);
        else imgWhatsapp.setVisibility(View.GONE);
        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //WHATSAPP
                try {
                    String toNumber = prefs.getString("whatsapp", null);
                    String message = "";
                    message = "send?phone=" + toNumber;
                    // The stored number goes into the phone parameter, with an empty text
                    // parameter.
                    String url = "http://api.whatsapp.com/" + message + "&text=" + "";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    // Any failure to build or start the intent, such as no app able to handle it,
                    // ends in this message.
                    Toast.makeText(getActivity(), "WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvSuccess = (TextView) rootView.findViewById(R.id.bttnSuccess);
        tvFailure = (TextView) rootView.findViewById(R.id.bttnFailure);
        tvPending = (TextView) rootView.findViewById(R.id.bttnPending);
        tvRefund = (TextView) rootView.findViewById(R.id.bttnRefund);

        // These tiles show the cached values before the network reply arrives; until a reply has
        // been stored, the concatenation prints the text "null".
        tvSuccess.setText(Html.fromHtml("<b>SUCCESS</b><br/><br/><font color='#007239'>₹ " + prefs.getString("success", null) + "</font>"));
        tvFailure.setText(Html.fromHtml("<b>FAILURE</b><br/><br/><font color='red'>₹ " + prefs.getString("fail", null) + "</font>"));
        tvPending.setText(Html.fromHtml("<b>PENDING</b><br/><br/><font color='#0077CC'>₹ " + prefs.getString("pending", null) + "</font>"));
        tvRefund.setText(Html.fromHtml("<b>REFUND</b><br/><br/><font color='purple'>₹ " + prefs.getString("refund", null) + "</font>"));

        tvNews = (TextView) rootView.findViewById(R.id.tvNews);
        tvNews.setTextColor(Color.parseColor(prefs.getString("color",null)));
        tvNews.setText(prefs.getString("news", null));
        // A TextView set to marquee scrolls its text only while selected.
        tvNews.setSelected(true);

        // Created before fetchHomeData so parseRecharges has a list to clear and fill.
        rechargeList = new ArrayList<>();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar2 = (ProgressBar) rootView.findViewById(R.id.progressBar2);

        // Triggers the first refresh; the same method is rerun by the floating button.
        fetchHomeData();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops SliderTask from posting page changes after the fragment is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    /**
     * Auto-advance task run on the Timer thread; it moves the pager one page forward, wrapping
     * from the last page back to the first.
     */
    private class SliderTask extends TimerTask {

        @Override
        public void run() {

            // Ticks are skipped while the fragment is not visible, so the pager does not move in
            // the background.
            if (isVisible()) {
                // The page change is posted to the main thread because views may only be changed
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // With 3 images, pages go 0 to 1 to 2, then back to 0 on the next tick.
                        if (viewPager.getCurrentItem() < sliderImages.length - 1) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                });
            }

        }
    }

}
