/*
 * Lets a user confirm the one-time code sent to the phone number given in the "userNumber" intent
 * extra, or ask for a new code. Both branches of onClick check connectivity, build a small JSON
 * body and pass it with a target URL to networkCall. networkCall shows a blocking progress dialog,
 * posts the body through Volley on a queue created once per screen, and reports the server's
 * "message" in a toast. Only a status 200 answer to the verify URL closes the screen; a resend
 * success or any non-200 answer leaves it open for another try. onDestroy stops the queue.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyOTPActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etVerifyOTP;
    ImageButton ibVeriyOTP;
    TextView tvResendOTP;
    /**
     * Read from the launching intent in onCreate and sent unchanged in both bodies; getStringExtra
     * gives null when the extra is absent.
     */
    String userNumber;
    /**
     * Replaced on each networkCall; the callbacks dismiss whichever dialog this field holds when
     * they run.
     */
    ProgressDialog progressDialog;
    /** One request queue serves every request of this screen. */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A failure while inflating or wiring views is only printed, so the screen stays up with
        // whatever views were found.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_verify_otp);
            etVerifyOTP = findViewById(R.id.etVerifyOTP);
            ibVeriyOTP = findViewById(R.id.ibVeriyOTP);
            tvResendOTP = findViewById(R.id.tvResendOTP);
            ibVeriyOTP.setOnClickListener(this);
            tvResendOTP.setOnClickListener(this);
            userNumber = getIntent().getStringExtra("userNumber");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibVeriyOTP:
                try {
                    if (CONSTANTS.haveNetworkConnection(VerifyOTPActivity.this)) {
                        // An empty field stops here with an inline error and no request. The text
                        // is not trimmed, so spaces count as a code.
                        if (etVerifyOTP.getText().toString().isEmpty()) {
                            etVerifyOTP.setError("Please enter otp");
                            etVerifyOTP.requestFocus();
                        } else {
                            JSONObject dataObj = new JSONObject();
                            // The verify body has exactly two keys, userNumber and otp; on a fresh
                            // object accumulate acts like put, since neither key exists yet.
                            dataObj.accumulate("userNumber", userNumber);
                            dataObj.accumulate("otp", etVerifyOTP.getText().toString());
                            networkCall(CONSTANTS.URL_VERIFY_OTP, dataObj);
                        }
                    } else {
                        Toast.makeText(VerifyOTPActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VerifyOTPActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvResendOTP:
                try {
                    if (CONSTANTS.haveNetworkConnection(VerifyOTPActivity.this)) {
                        // Resend needs no typed code, so its body carries only userNumber.
                        JSONObject dataObj = new JSONObject();
                        dataObj.accumulate("userNumber", userNumber);
                        networkCall(CONSTANTS.URL_RESEND_OTP, dataObj);
                    } else {
                        Toast.makeText(VerifyOTPActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VerifyOTPActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //network call
    private void networkCall(final String URL, JSONObject dataObj) {
        try {
            progressDialog = new ProgressDialog(VerifyOTPActivity.this);
            progressDialog.setMessage("Please wait while we process your request");
            // Not cancelable, so the back key cannot close it; only the response or error listener
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            CONSTANTS.printLog("action urlll " + URL + " dataa " + dataObj.toString());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, URL, dataObj, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The dialog is dismissed before parsing, so a reply lacking "status" or
                        // "message" still clears it before the JSONException is caught below.
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of actionn " + response.toString());
                        if (response.getInt("status") == 200) {
                            Toast.makeText(VerifyOTPActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                            // URL is the final parameter captured by this listener and tells a
                            // verify answer from a resend answer. For example, a 200 reply to
                            // URL_RESEND_OTP shows its message and keeps the screen open for the
                            // new code.
                            if (URL.equalsIgnoreCase(CONSTANTS.URL_VERIFY_OTP)) {
                                finish();
                            }
                        } else {
                            Toast.makeText(VerifyOTPActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley routes timeouts, connection failures and non-2xx HTTP answers here,
                    // and all of them get the same generic message.
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(VerifyOTPActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    // Only a content type is sent here; unlike the user list and status requests,
                    // there is no Authorization header.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

            };
            // Created on first use and kept in the field, so repeated verify and resend taps share
            // one queue.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(VerifyOTPActivity.this);
            // The first argument is the timeout in milliseconds; Volley's defaults allow one retry
            // with a multiplier of 1, which adds the whole timeout, so the retry waits twice
            // MAX_REQ_TIME.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(VerifyOTPActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
