/*
 * Signs a user in. The login button checks that both fields are filled, then login() sends the
 * credentials and device id through RequestTask, and the reply's <data> element picks the next
 * screen. A failed status shows the server message. An OTP request passes the credentials and raw
 * reply to OtpClass. A plain success stores the session in the "MyPrefs" preferences and opens
 * MainActivity. OtpClass also calls the static helpers for the URL, parsing, saving and the
 * message dialog, so both screens share their behaviour.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.recharges24.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Login extends AppCompatActivity {
    EditText usernameInput, passwordInput;
    CheckBox rememberBox;
    Button loginButton, registerButton, forgotButton, forgotPinButton;
    SharedPreferences prefs;
    LoadingDialog loadingDialog;

    /**
     * Returns the text of the first sTag element under eElement, such as "Success" for
     * <status>Success</status>, or "" when that element has no child. If no sTag element exists,
     * item(0) is null and the call throws NullPointerException, which the callers' catch blocks
     * report.
     */
    static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null)
            return nValue.getNodeValue();
        else
            return "";
    }

    // the <data> element of a reply
    static Element parseData(String response) throws Exception {
        DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // The reply string is turned into bytes with the platform default charset; normalize()
        // then merges adjacent text nodes so getTagValue reads the whole value from one child.
        Document doc = parser.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
        doc.getDocumentElement().normalize();
        // Returns null when the reply has no <data> element, and any later getTagValue call on it
        // then throws.
        return (Element) doc.getElementsByTagName("data").item(0);
    }

    /**
     * Username and password are URL-encoded, so a space becomes "+". The Android ID is appended as
     * is, and serialNoUpdate becomes the text "true" or "false". Login sends false and OtpClass
     * sends true.
     */
    static String loginUrl(Context context, String username, String password, boolean serialNoUpdate) throws Exception {
        return ApiConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(username, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8")
                + "&SerialNo=" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=" + serialNoUpdate;
    }

    // stores the login and what HomeFragment.handleLoginResponse stores from a Success reply
    static void saveLogin(SharedPreferences prefs, Element e, String response, String username, String password, String remember) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Username", username);
        editor.putString("Password", password);
        editor.putString("Remember", remember);
        editor.putString("fail", getTagValue("f", e));
        editor.putString("success", getTagValue("s", e));
        editor.putString("pending", getTagValue("p", e));
        editor.putString("refund", getTagValue("r", e));
        editor.putString("color", getTagValue("color", e));
        editor.putString("news", getTagValue("news", e));
        editor.putString("whatsapp", getTagValue("whatsapp", e));
        // The whole raw reply is kept under "images", not a single tag.
        editor.putString("images", response);
        editor.putString("Balance", getTagValue("balance", e));
        editor.putString("Balance2", getTagValue("balance2", e));
        editor.putString("Name", getTagValue("name", e));
        editor.putString("Email", getTagValue("email", e));
        editor.putString("Usertype", getTagValue("usertype", e));
        // commit() writes synchronously, so the values are stored before the caller goes on to
        // start MainActivity.
        editor.commit();
    }

    static void showMessageDialog(AppCompatActivity activity, String msg) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; with attachToRoot false the
        // dialog view is not added to the activity.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(msg);
        Button okButton = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void login() {
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // The checkbox is stored as "On" or "Off" and carried unchanged through the OTP screen.
        final String remember = rememberBox.isChecked() ? "On" : "Off";
        try {
            RequestTask requestTask = new RequestTask(this, loginUrl(this, username, password, false), new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String response) {
                    loadingDialog.dismiss();
                    try {
                        Element e = parseData(response);
                        String status = getTagValue("status", e);
                        String message = getTagValue("message", e);
                        // Any status other than exactly "Success" shows the server's message and
                        // keeps the user on this screen.
                        if (!status.equals("Success")) {
                            showMessageDialog(Login.this, message);
                        } else if (getTagValue("askotp", e).equals("yes")) {
                            Intent myIntent = new Intent(Login.this, OtpClass.class);
                            myIntent.putExtra("otp", getTagValue("otp", e));
                            myIntent.putExtra("responseMobile", response.getBytes());
                            myIntent.putExtra("Remember", remember);
                            myIntent.putExtra("Username", username);
                            myIntent.putExtra("Password", password);
                            Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
                            startActivity(myIntent);
                            // finish() removes Login from the back stack, so Back from the next
                            // screen does not return here.
                            finish();
                        } else {
                            saveLogin(prefs, e, response, username, password, remember);
                            startActivity(new Intent(Login.this, MainActivity.class));
                            finish();
                        }
                    } catch (Exception ex) {
                        // Parsing errors, a missing tag among them, are shown with the exception's
                        // message.
                        showMessageDialog(Login.this, ex.getMessage());
                    }
                }
            });
            // The dialog is shown after the task is built but before execute(), so onResponse has
            // a shown dialog to dismiss. If loginUrl throws, no dialog appears and only the stack
            // trace is printed.
            loadingDialog = LoadingDialog.getInstance();
            loadingDialog.show(this, getString(R.string.title_pleasewait), false);
            requestTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Login");
        usernameInput = (EditText) findViewById(R.id.etUsername);
        passwordInput = (EditText) findViewById(R.id.etPassword);
        rememberBox = (CheckBox) findViewById(R.id.cbRemember);
        loginButton = (Button) findViewById(R.id.bttnLogin);
        registerButton = (Button) findViewById(R.id.bttnRegister);
        forgotButton = (Button) findViewById(R.id.bttnForgot);
        forgotPinButton = (Button) findViewById(R.id.bttnForgotPin);
        // OtpClass and PaymentList open the same "MyPrefs" file, so the keys saveLogin writes are
        // shared with those screens.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected; a field of spaces passes and is sent
                // to the server.
                if (usernameInput.getText().toString().equals("")) {
                    usernameInput.setError("Please enter username");
                } else if (passwordInput.getText().toString().equals("")) {
                    passwordInput.setError("Please enter password");
                } else {
                    login();
                }
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Register.class));
            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Forgot.class));
            }
        });
        forgotPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, ForgotPin.class));
            }
        });
    }
}
