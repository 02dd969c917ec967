/*
 * A three-step password recovery screen: the user enters an email, then an OTP, then a new
 * password, and each step posts a JSON body to its own server URL through the shared networkCall
 * method. networkCall shows a blocking progress dialog and sends the request with Basic auth
 * headers. Its success listener branches on the URL it was called with, which advances the visible
 * panel and tints the step indicators. The userNumber field is set only by a successful
 * forgot-password response and is then sent with the OTP, resend and reset requests, so those
 * steps depend on the first call having succeeded.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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

/**
 * Acts as the click listener for all four controls, so a single onClick switch on the view id
 * routes every button on the screen.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etFPEmail, etRConfirmPassword, etRPassword, etVerifyOTP;
    ImageButton ibFPNext, ibVeriyOTP;
    LinearLayout llForgotPassword, llVerifyOtp, llResetPassword;
    ImageView ivImg1, ivImg2, ivImg3;
    View v1, v2;
    TextView tvResendOTP;
    Button btnResetPassword;

    /**
     * Holds the "result" value of the forgot-password response, and stays null until that response
     * arrives. It is the only user identifier sent by the OTP verification, OTP resend and
     * password reset requests.
     */
    String userNumber;

    /**
     * Replaced by each networkCall. The listeners dismiss whichever dialog this field holds when
     * the response arrives, not necessarily the one created for their own request.
     */
    public ProgressDialog progressDialog;
    /** One request queue serves every request of this screen. */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_forgot_password);
            // Keeps the soft keyboard closed when the screen opens, even though the email field is
            // on screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            btnResetPassword = findViewById(R.id.btnResetPassword);
            ivImg1 = findViewById(R.id.ivImg1);
            ivImg2 = findViewById(R.id.ivImg2);
            ivImg3 = findViewById(R.id.ivImg3);
            v1 = findViewById(R.id.v1);
            v2 = findViewById(R.id.v2);
            etRConfirmPassword = findViewById(R.id.etRConfirmPassword);
            etRPassword = findViewById(R.id.etRPassword);
            llForgotPassword = findViewById(R.id.llForgotPassword);
            ibVeriyOTP = findViewById(R.id.ibVeriyOTP);
            llVerifyOtp = findViewById(R.id.llVerifyOtp);
            ibFPNext = findViewById(R.id.ibFPNext);
            etFPEmail = findViewById(R.id.etFPEmail);
            tvResendOTP = findViewById(R.id.tvResendOTP);
            etVerifyOTP = findViewById(R.id.etVerifyOTP);

            // All three panels exist in one layout, so the listeners for every step are registered
            // up front. Only panel visibility decides which step the user can reach.
            tvResendOTP.setOnClickListener(this);
            ibFPNext.setOnClickListener(this);
            ibVeriyOTP.setOnClickListener(this);
            llResetPassword = findViewById(R.id.llResetPassword);
            btnResetPassword.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnResetPassword:
                try {
                    // The network check comes before field validation, so an offline user sees the
                    // no-internet toast even when the fields are empty.
                    if (CONSTANTS.haveNetworkConnection(ForgotPasswordActivity.this)) {
                        if (etRPassword.getText().toString().isEmpty()) {
                            etRPassword.setError("Please enter new password");
                            etRPassword.requestFocus();
                        } else if (!etRConfirmPassword.getText().toString().equals(etRPassword.getText().toString())) {
                            etRConfirmPassword.setError("Password not matching");
                            etRConfirmPassword.requestFocus();
                        } else {
                            JSONObject joUserDataForNetw = new JSONObject();
                            joUserDataForNetw.accumulate("userNumber", userNumber);
                            joUserDataForNetw.accumulate("password", etRPassword.getText().toString());
                            // A status-200 reply to this URL finishes the activity in networkCall.
                            networkCall(CONSTANTS.URL_RESET_PASSWORD, joUserDataForNetw);
                        }
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ibFPNext:
                // No try block is needed here, because confirmEmailForgetPassword catches its own
                // exceptions.
                if (CONSTANTS.haveNetworkConnection(ForgotPasswordActivity.this)) {
                    confirmEmailForgetPassword();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ibVeriyOTP:
                try {
                    if (CONSTANTS.haveNetworkConnection(ForgotPasswordActivity.this)) {
                        // Only emptiness is checked on the client; whether the OTP is correct is
                        // decided by the server's status field.
                        if (etVerifyOTP.getText().toString().isEmpty()) {
                            etVerifyOTP.setError("Please enter otp");
                            etVerifyOTP.requestFocus();
                        } else {
                            JSONObject joUserDataForNetw = new JSONObject();
                            joUserDataForNetw.accumulate("userNumber", userNumber);
                            joUserDataForNetw.accumulate("otp", etVerifyOTP.getText().toString());
                            networkCall(CONSTANTS.URL_VERIFY_OTP, joUserDataForNetw);
                        }
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvResendOTP:
                try {
                    if (CONSTANTS.haveNetworkConnection(ForgotPasswordActivity.this)) {
                        // The resend body carries only userNumber. This URL matches none of the
                        // success branches in networkCall, so a status-200 reply only shows its
                        // message and the OTP panel stays in place.
                        JSONObject joUserDataForNetw = new JSONObject();
                        joUserDataForNetw.accumulate("userNumber", userNumber);
                        networkCall(CONSTANTS.URL_RESEND_OTP, joUserDataForNetw);
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Validates the email in two steps, first emptiness and then the CONSTANTS.emailValidator
     * check, and stops at the first failure with an error on the field. Exceptions here are only
     * printed, with no toast, unlike the other click handlers.
     */
    private void confirmEmailForgetPassword() {
        try {
            if (etFPEmail.getText().toString().isEmpty()) {
                etFPEmail.setError("Email cannot be empty");
                etFPEmail.requestFocus();
            } else if (!CONSTANTS.emailValidator(etFPEmail.getText().toString())) {
                etFPEmail.setError("Please enter valid email id");
                etFPEmail.requestFocus();
            } else {
                JSONObject joUserDataForNetw = new JSONObject();
                joUserDataForNetw.accumulate("email", etFPEmail.getText().toString());
                networkCall(CONSTANTS.URL_FORGOT_PASSWORD, joUserDataForNetw);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL is both the request target and the key that chooses the success action, through
     * equalsIgnoreCase comparisons against the CONSTANTS URLs. It is final so that the anonymous
     * listener can capture it.
     */
    private void networkCall(final String URL, JSONObject requestData) {
        try {
            // Not cancelable, so the user cannot start another step until the response or error
            // listener dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we process your request");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The payload may carry a password or OTP, so only the URL is logged
            CONSTANTS.printLog("action urlll " + URL);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, URL, requestData, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of actionn " + response.toString());
                                // Success is read from the "status" field of the response body,
                                // not from the HTTP code. For example,
                                // {"status":200,"message":"OTP sent","result":"42"} to the
                                // forgot-password URL shows "OTP sent", stores "42" and moves to
                                // the OTP panel. Any other status shows the message and leaves the
                                // panel unchanged. If "status" is missing, getInt throws and the
                                // catch prints it, after the dialog has already been dismissed.
                                if (response.getInt("status") == 200) {
                                    Toast.makeText(ForgotPasswordActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                    if (URL.equalsIgnoreCase(CONSTANTS.URL_FORGOT_PASSWORD)) {
                                        userNumber = response.getString("result");
                                        llForgotPassword.setVisibility(View.GONE);
                                        llVerifyOtp.setVisibility(View.VISIBLE);
                                        // Tints the first step icon and colors the first connector
                                        // view to mark the email step as done. The block for the
                                        // OTP step below does the same with ivImg2 and v2.
                                        ivImg1.setColorFilter(ContextCompat.getColor(ForgotPasswordActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
                                        v1.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                                    } else if (URL.equalsIgnoreCase(CONSTANTS.URL_VERIFY_OTP)) {
                                        llVerifyOtp.setVisibility(View.GONE);
                                        llResetPassword.setVisibility(View.VISIBLE);
                                        ivImg2.setColorFilter(ContextCompat.getColor(ForgotPasswordActivity.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
                                        v2.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                                    } else if (URL.equalsIgnoreCase(CONSTANTS.URL_RESET_PASSWORD)) {
                                        // Finishing without starting another activity returns the
                                        // user to whatever screen lies underneath.
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(ForgotPasswordActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a transport error the current panel stays as it is, so the user
                            // can press the same button again to retry.
                            error.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    }) {

                // Sends a JSON content type and a Basic Authorization header built from
                // CONSTANTS.authCodeBase64 with every request.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            // Created lazily on the first request and reused for later ones, so only one queue
            // runs per activity instance.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            // Uses CONSTANTS.MAX_REQ_TIME as the initial timeout in milliseconds, together with
            // Volley's default retry count and backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            // Volley delivers the listeners on the main thread, which lets them change view
            // visibility and show toasts directly.
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ForgotPasswordActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
