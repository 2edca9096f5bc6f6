/*
 * Sets up a two-tab pager: position 0 holds AddPaymentFragment and position 1 holds PaymentList.
 * Each tab takes its title and icon from the matching index of tabTitles and tabIcons. The Up
 * button closes the screen.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.recharges24.R;

// Payment request: a tab to request a top-up (AddPaymentFragment) and a tab listing the user's own requests.
public class Paymentreq extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * tabTitles, tabIcons and the fragments array are matched by index, so all three must keep the
     * same length and order.
     */
    private String[] tabTitles = {"Payment Request", "All Requests"};
    private int[] tabIcons = {R.drawable.ic_payment_req, R.drawable.ic_all_payment_req};

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both fragments are created once with the adapter, and every getItem call returns those
         * same instances.
         */
        private final Fragment[] fragments = {new AddPaymentFragment(), new PaymentList()};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            return fragments[position];
        }

        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public int getCount() {
            return fragments.length;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentreq);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Payment Request");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter, so the custom views below are set
        // afterwards on the tabs it created.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabTitles.length; i++) {
            // With a null parent, the custom tab view gets no layout parameters from a parent
            // during inflation.
            View customView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            ((TextView) customView.findViewById(R.id.tab)).setText(tabTitles[i]);
            ((ImageView) customView.findViewById(R.id.tab1)).setImageResource(tabIcons[i]);
            // getTabAt(i) is non-null only while i is below the adapter's count, which here equals
            // tabTitles.length.
            tabLayout.getTabAt(i).setCustomView(customView);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
