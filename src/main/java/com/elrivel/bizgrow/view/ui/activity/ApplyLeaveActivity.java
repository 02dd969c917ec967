package com.elrivel.bizgrow.view.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The session user applies for a leave: from date, to date and reason. Opened from the attendance
 * screens after they set CURRENT_TAB, and it returns to Home on that tab.
 */
public class ApplyLeaveActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tvFromDate, tvToDate;
    EditText etReason;
    Button btnApplyLeave;
    JSONObject userObject;
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_apply_leave);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Apply Leave");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHome();
                }
            });

            userObject = CONSTANTS.getSession(this);
            tvFromDate = findViewById(R.id.tvFromDate);
            tvToDate = findViewById(R.id.tvToDate);
            etReason = findViewById(R.id.etReason);
            btnApplyLeave = findViewById(R.id.btnApplyLeave);

            tvFromDate.setOnClickListener(this);
            tvToDate.setOnClickListener(this);
            btnApplyLeave.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFromDate:
                openDatePicker(tvFromDate);
                break;
            case R.id.tvToDate:
                openDatePicker(tvToDate);
                break;
            case R.id.btnApplyLeave:
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        applyLeave();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /** Puts the picked day into the view as yyyy-MM-dd. */
    private void openDatePicker(final TextView tvDate) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tvDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private boolean isValidInput() {
        try {
            if (tvFromDate.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please select from date", Toast.LENGTH_LONG).show();
                return false;
            }
            if (tvToDate.getText().toString().isEmpty()) {
                Toast.makeText(this, "Please select to date", Toast.LENGTH_LONG).show();
                return false;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            if (format.parse(tvToDate.getText().toString()).before(format.parse(tvFromDate.getText().toString()))) {
                Toast.makeText(this, "To date cannot be before from date", Toast.LENGTH_LONG).show();
                return false;
            }
            if (etReason.getText().toString().trim().isEmpty()) {
                etReason.setError("Please enter reason");
                etReason.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void applyLeave() {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.accumulate("userId", userObject.getInt("userId"));
            requestObj.accumulate("fromDate", tvFromDate.getText().toString());
            requestObj.accumulate("toDate", tvToDate.getText().toString());
            requestObj.accumulate("reason", etReason.getText().toString().trim());

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we process your request...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("apply leave urlll " + CONSTANTS.URL_APPLY_LEAVE + " leave obj " + requestObj.toString());
            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_APPLY_LEAVE, requestObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of apply leave " + response.toString());
                                Toast.makeText(ApplyLeaveActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                if (response.getInt("status") == 200) {
                                    openHome();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ApplyLeaveActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(ApplyLeaveActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            myReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(myReq);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /** Home opens on the tab the caller put in CURRENT_TAB. */
    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openHome();
    }
}
