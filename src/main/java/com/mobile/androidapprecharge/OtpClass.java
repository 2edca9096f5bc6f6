/*
 * Second login step for accounts the server marks with askotp. Login passes the expected code, the
 * credentials and the raw first reply, and this screen shows that reply's message. A matching code
 * calls verify(), which repeats the login request with SerialNoUpdate set to true. On a Success
 * reply it stores the session through Login.saveLogin and opens MainActivity.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.recharges24.R;

import org.w3c.dom.Element;

public class OtpClass extends AppCompatActivity {
    EditText otpInput;
    TextView messageText;
    Button submitButton;
    SharedPreferences prefs;
    LoadingDialog loadingDialog;
    String otp, remember, username, password;

    private void verify() {
        try {
            // Same request as the first login, except that SerialNoUpdate is true.
            RequestTask requestTask = new RequestTask(this, Login.loginUrl(this, username, password, true), new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    loadingDialog.dismiss();
                    try {
                        Element e = Login.parseData(response);
                        // Unlike Login, this does not check the reply for askotp again; any
                        // Success status completes the login.
                        if (Login.getTagValue("status", e).equals("Success")) {
                            Login.saveLogin(prefs, e, response, username, password, remember);
                            startActivity(new Intent(OtpClass.this, MainActivity.class));
                            finish();
                        } else {
                            Login.showMessageDialog(OtpClass.this, Login.getTagValue("message", e));
                        }
                    } catch (Exception ex) {
                        Login.showMessageDialog(OtpClass.this, ex.getMessage());
                    }
                }
            });
            loadingDialog = LoadingDialog.getInstance();
            // Shown before execute() so the dismiss in onResponse has a dialog to close.
            loadingDialog.show(this, getString(R.string.title_pleasewait), false);
            requestTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Verify OTP");
        otpInput = (EditText) findViewById(R.id.etOTP);
        messageText = (TextView) findViewById(R.id.tvMessage);
        submitButton = (Button) findViewById(R.id.bttnSubmit);
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        otp = intent.getStringExtra("otp");
        remember = intent.getStringExtra("Remember");
        username = intent.getStringExtra("Username");
        password = intent.getStringExtra("Password");
        try {
            // The message comes from the first login reply, decoded from the byte extra with the
            // default charset. If the extra is missing or cannot be parsed, the text view keeps
            // its layout text and only the trace is printed.
            messageText.setText(Login.getTagValue("message", Login.parseData(new String(intent.getByteArrayExtra("responseMobile")))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed code must equal the extra exactly, with no trimming. If the otp extra
                // is absent, equals(null) is false and every attempt shows "Invalid OTP".
                if (!otpInput.getText().toString().equals(otp)) {
                    Login.showMessageDialog(OtpClass.this, "Invalid OTP");
                } else {
                    verify();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an options menu with no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Login finished itself before opening this screen, so Up leaves the login flow rather
            // than returning to Login.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
