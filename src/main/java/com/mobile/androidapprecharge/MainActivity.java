/*
 * Hosts the main screen, a navigation drawer. Its Home, Recharge and More entries swap a fragment
 * into the content frame, and its Profile, Password and Contact entries open separate activities.
 * The drawer toggle ties the action bar's home button to the drawer.
 */
package com.mobile.androidapprecharge;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.mobile.recharges24.R;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    private void showFragment(Fragment fragment) {
        // replace() removes whatever fragment is in the frame, so only one section shows at a
        // time; this uses the framework fragment manager, not the support one.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // syncState() makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // On recreation the fragment manager restores the previous fragment, so HomeFragment is
        // added here only on a fresh start.
        if (savedInstanceState == null)
            showFragment(new HomeFragment());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new HomeFragment());
                break;
            case R.id.nav_recharge:
                showFragment(new RechargeMenuFragment());
                break;
            case R.id.nav_more:
                showFragment(new MoreFragment());
                break;
            case R.id.nav_profile:
                startActivity(new Intent(this, EditProfile.class));
                break;
            case R.id.nav_password:
                startActivity(new Intent(this, ChangePwd.class));
                break;
            case R.id.nav_contact:
                startActivity(new Intent(this, ContactUs.class));
                break;
        }
        // The drawer closes after every selection, including ids not handled above, and returning
        // true marks the item as selected.
        drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items fall
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
