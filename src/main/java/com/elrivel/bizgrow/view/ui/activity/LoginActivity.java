/*
 * Opens Home at once when a stored session has a user id; otherwise it shows the form. A login tap
 * runs validation, then a network check, then login(). login() posts the credentials as JSON
 * through Volley with a Basic authorization header and shows a blocking progress dialog. On a body
 * status of 200 the response listener stores the returned user, sets the role and tab, and
 * replaces this screen with Home; any other outcome leaves the screen open with a toast.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The start: log in with mobile number or email and password. The server's user becomes the
 * session (prefs "SELMS", key "seLMSUser"), its role sets the role flag, and Home opens on its
 * first tab. With a stored session it goes straight to Home. Links open dealer sign-up and
 * forgot password, which return here.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etUserName, etPassword;
    Button btnLogin;
    TextView tvSignUp, tvForgotPassword;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The session check runs before setContentView, so a logged-in start never inflates
            // the form. finish() takes this screen off the back stack, so Back from Home does not
            // return to it. The return stops the view lookups below from running on a finishing
            // activity.
            if (CONSTANTS.getSession(this).has("userId")) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                return;
            }
            setContentView(R.layout.activity_login);
            etUserName = findViewById(R.id.etUserName);
            etPassword = findViewById(R.id.etPassword);
            btnLogin = findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(this);
            tvSignUp = findViewById(R.id.tvSignUp);
            tvForgotPassword = findViewById(R.id.tvForgotPassword);
            tvSignUp.setOnClickListener(this);
            tvForgotPassword.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The sign-up and forgot-password screens are started without finishing this one, so
        // closing them comes back to the form.
        switch (v.getId()) {
            case R.id.btnLogin:
                // Checks run in order, and only the first failing one sets an error: user name,
                // then password, then network. The user name is trimmed, so "   " counts as empty.
                // The password is not trimmed, so a password of spaces passes and is sent as
                // typed.
                if (etUserName.getText().toString().trim().isEmpty()) {
                    etUserName.setError("Please enter mobile number or email");
                    etUserName.requestFocus();
                } else if (etPassword.getText().toString().isEmpty()) {
                    etPassword.setError("Please enter password");
                    etPassword.requestFocus();
                } else if (CONSTANTS.haveNetworkConnection(this)) {
                    login();
                } else {
                    // Offline, no request is built and no dialog is shown.
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvSignUp:
                startActivity(new Intent(this, DealerRegistrationActivity.class));
                break;
            case R.id.tvForgotPassword:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    private void login() {
        try {
            JSONObject loginObj = new JSONObject();
            // The trimmed user name is sent, the same value the empty check used.
            loginObj.accumulate("userName", etUserName.getText().toString().trim());
            loginObj.accumulate("password", etPassword.getText().toString());
            // Not cancelable, so the user cannot tap again while a request is in flight. Both
            // listeners dismiss it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we process your request");
            progressDialog.setCancelable(false);
            progressDialog.show();
            CONSTANTS.printLog("login url " + CONSTANTS.URL_LOGIN);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, CONSTANTS.URL_LOGIN, loginObj, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                // The status checked here is a field in the JSON body, not the
                                // HTTP code. A body without "status" or, on failure, without
                                // "message" throws, and the catch below shows the generic message
                                // instead.
                                if (response.getInt("status") == 200) {
                                    JSONObject user = response.getJSONObject("result");
                                    // The whole "result" object is stored as a string under
                                    // "seLMSUser"; onCreate later checks that stored user for
                                    // "userId" to skip this screen.
                                    SharedPreferences.Editor editor = getSharedPreferences("SELMS", MODE_PRIVATE).edit();
                                    editor.putString("seLMSUser", user.toString());
                                    editor.apply();
                                    CONSTANTS.setRole(user);
                                    // Resets the tab so Home opens on its first tab and not on a
                                    // tab kept from an earlier session.
                                    CONSTANTS.CURRENT_TAB = 0;
                                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Reached on HTTP errors, timeouts and unreachable servers; the
                            // server's message, if any, is not shown.
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // Each attempt waits MAX_REQ_TIME milliseconds, with Volley's default retry count and
            // backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new queue is created for every login tap instead of sharing one.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }
}
