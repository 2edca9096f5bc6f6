/*
 * Shows an animated logo for a fixed delay. It then opens MainActivity when a username is stored
 * and Remember is "On", and Login otherwise, closing itself in both cases.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.mobile.recharges24.R;

public class SplashActivity extends AppCompatActivity {

    private ImageView logo;

    /**
     * Delay in milliseconds before the splash screen is left.
     */
    private  static  int splashDelay = 2000;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logo = (ImageView)findViewById(R.id.logo);
        prefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);



        // The posted Runnable runs on the main thread after the delay while the logo animation
        // started below plays.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The default "" keeps equals from failing when Remember was never stored.
                if (prefs.contains("Username") && prefs.getString("Remember","").equals("On")) {
                    // Finishing first removes the splash from the back stack, so Back never
                    // returns to it.
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                } else {
                    finish();
                    startActivity(new Intent(getApplicationContext(), Login.class));
                }
            }
        },splashDelay);

        Animation myanim = AnimationUtils.loadAnimation(SplashActivity.this,R.anim.mysplashanimation);

        logo.startAnimation(myanim);
    }
}
