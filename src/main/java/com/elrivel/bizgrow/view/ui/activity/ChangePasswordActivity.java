package com.elrivel.bizgrow.view.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
 * Changes the session user's password: the old one, the new one and its confirmation. The server
 * checks the old password; on success the screen closes.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etOldPassword, etNewPassword, etConfirmPassword;
    Button btnChangePassword;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_change_password);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Change Password");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            etOldPassword = findViewById(R.id.etOldPassword);
            etNewPassword = findViewById(R.id.etNewPassword);
            etConfirmPassword = findViewById(R.id.etConfirmPassword);
            btnChangePassword = findViewById(R.id.btnChangePassword);
            btnChangePassword.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChangePassword:
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        changePassword();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private boolean isValidInput() {
        if (etOldPassword.getText().toString().isEmpty()) {
            etOldPassword.setError("Please enter old password");
            etOldPassword.requestFocus();
            return false;
        }
        if (etNewPassword.getText().toString().isEmpty()) {
            etNewPassword.setError("Please enter new password");
            etNewPassword.requestFocus();
            return false;
        }
        if (etConfirmPassword.getText().toString().isEmpty()) {
            etConfirmPassword.setError("Please confirm new password");
            etConfirmPassword.requestFocus();
            return false;
        }
        if (!etConfirmPassword.getText().toString().equals(etNewPassword.getText().toString())) {
            etConfirmPassword.setError("Password not matching");
            etConfirmPassword.requestFocus();
            return false;
        }
        return true;
    }

    private void changePassword() {
        try {
            JSONObject postData = new JSONObject();
            postData.accumulate("userId", CONSTANTS.getSession(this).getInt("userId"));
            postData.accumulate("oldPassword", etOldPassword.getText().toString());
            postData.accumulate("newPassword", etNewPassword.getText().toString());

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we process your request");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("change password urlll " + CONSTANTS.URL_CHANGE_PASSWORD);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_CHANGE_PASSWORD, postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                Toast.makeText(ChangePasswordActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                if (response.getInt("status") == 200) {
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ChangePasswordActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            RequestQueue queue = Volley.newRequestQueue(this);
            req.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(req);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }
}
