/*
 * Sets up the money-transfer screen: a header with the sender and the transfer limits, above three
 * swipeable tabs for beneficiaries, transactions and adding a beneficiary. onCreate reads the
 * sender name and mobile and the total, consumed and remaining limits from the "MyPrefs" store. It
 * then fills a ViewPager through TabPagerAdapter and links it to the TabLayout. Order matters:
 * setupWithViewPager creates tabs from the adapter's pages, and only then can setupTabIcons put
 * custom views on tabs 0 to 2. The up arrow closes the screen.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;

import java.util.ArrayList;
import java.util.List;

public class Dmr extends AppCompatActivity {
    SharedPreferences prefs;
    TextView remainingLimitView;
    TextView totalLimitView;
    TextView consumedLimitView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    TextView senderDetails;
    private int[] tabIcons = {R.drawable.ic_home_black_24dp, R.drawable.ic_home_black_24dp, R.drawable.ic_home_black_24dp};

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i
     * gives a page and its title together.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            return this.fragmentList.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return this.titleList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragmentList.add(fragment);
            this.titleList.add(title);
        }

        /**
         * The page count comes from the fragment list, which addFragment keeps the same length as
         * the title list.
         */
        public int getCount() {
            return this.fragmentList.size();
        }
    }

    /**
     * The order of the addFragment calls sets the tab positions: 0 Beneficiaries, 1 Transactions,
     * 2 Add. setupTabIcons depends on that order.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Beneficiaries(), "Beneficiaries");
        adapter.addFragment(new Dmrlist(), "Transactions");
        adapter.addFragment(new AddBene(), "Add");
        viewPager.setAdapter(adapter);
    }

    /**
     * Puts a custom view, with its own icon and label, on each of the three tabs. getTabAt(0..2)
     * exist only after setupWithViewPager has built tabs from the three pages.
     */
    private void setupTabIcons() {
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView titleTextView1 = (TextView) customView.findViewById(R.id.tab);
        ((ImageView) customView.findViewById(R.id.tab1)).setImageResource(R.drawable.ic_payment_req);
        titleTextView1.setText("Beneficiaries");
        this.tabLayout.getTabAt(0).setCustomView(customView);
        View customView2 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView titleTextView2 = (TextView) customView2.findViewById(R.id.tab);
        ((ImageView) customView2.findViewById(R.id.tab1)).setImageResource(R.drawable.ic_all_payment_req);
        titleTextView2.setText("Transactions");
        this.tabLayout.getTabAt(1).setCustomView(customView2);
        View customView3 = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView titleTextView3 = (TextView) customView3.findViewById(R.id.tab);
        ((ImageView) customView3.findViewById(R.id.tab1)).setImageResource(R.drawable.ic_beneficiaties);
        titleTextView3.setText("Add");
        this.tabLayout.getTabAt(2).setCustomView(customView3);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        this.prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        this.senderDetails = (TextView) findViewById(R.id.tvDetails);
        // A missing preference key comes back as null, and string concatenation shows it as
        // "null".
        this.senderDetails.setText(this.prefs.getString("sendername", null) + " (+91 " + this.prefs.getString("sendermobile", null) + ")");
        this.totalLimitView = (TextView) findViewById(R.id.tvTotalLimit);
        this.consumedLimitView = (TextView) findViewById(R.id.tvConsumedLimit);
        this.remainingLimitView = (TextView) findViewById(R.id.tvRemainingLimit);
        // Limits are shown as stored text after a rupee sign, with no number formatting.
        this.totalLimitView.setText("Total limit:\n₹ " + this.prefs.getString("totallimit", null));
        this.consumedLimitView.setText("Consumed limit:\n₹ " + this.prefs.getString("consumedlimit", null));
        this.remainingLimitView.setText("Remaining limit:\n₹ " + this.prefs.getString("remaininglimit", null));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Send Money");
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(this.viewPager);
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Must follow setupWithViewPager, which replaces the tabs with ones built from the
        // adapter.
        setupTabIcons();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows only the up arrow.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar up arrow is handled here, and it finishes the activity.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }
}
