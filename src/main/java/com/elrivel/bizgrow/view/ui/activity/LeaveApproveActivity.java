/*
 * Lets an approver pick Approved or Rejected, choose approved dates and write a remark for one
 * leave, then posts them to the server and returns to Home. onCreate binds the views, parses the
 * leave extra into leaveObj and builds a status dialog whose two rows come from StatusAdapter. A
 * tap on the update button checks the network, then isValidInput, then runs updateLeave, which
 * copies leaveObj, adds the form values and sends them with Volley. Only a response whose status
 * is 200 leads to openHome; any other answer leaves the form open for another try.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Approves or rejects one leave. Extra "leave_obj" is {"approveUserId", "leaveId"}; the status,
 * the approved from and to dates and a remark are added to it and posted to URL_UPDATE_LEAVE,
 * then Home opens on the tab the caller put in CURRENT_TAB.
 */
public class LeaveApproveActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tvLeaveStatus, tvFromDate, tvToDate;
    EditText etRemark;
    Button btnUpdateLeave;
    /**
     * Holds the parsed extra and is never changed; updateLeave copies it for each submit.
     */
    JSONObject leaveObj;
    /**
     * Built once in onCreate and shown again on each tap of the status view, so its list and
     * adapter are reused.
     */
    Dialog statusDialog = null;
    ListView lvStatusList;
    /**
     * Replaced with a new dialog on each submit; both Volley listeners dismiss the latest one.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_leave_approve);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Approve Leave");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            // The toolbar's up arrow starts Home, as a successful update and the back key do,
            // instead of only closing this screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHome();
                }
            });

            tvLeaveStatus = findViewById(R.id.tvLeaveStatus);
            tvFromDate = findViewById(R.id.tvFromDate);
            tvToDate = findViewById(R.id.tvToDate);
            etRemark = findViewById(R.id.etRemark);
            btnUpdateLeave = findViewById(R.id.btnUpdateLeave);

            tvLeaveStatus.setOnClickListener(this);
            tvFromDate.setOnClickListener(this);
            tvToDate.setOnClickListener(this);
            btnUpdateLeave.setOnClickListener(this);

            // Any failure here or elsewhere in setup falls to the catch below and shows the common
            // message; the views bound before the failure stay bound.
            leaveObj = new JSONObject(getIntent().getStringExtra("leave_obj"));

            statusDialog = new Dialog(this);
            statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            statusDialog.setContentView(R.layout.taluka_list_dialog);
            statusDialog.setCancelable(true);
            lvStatusList = statusDialog.findViewById(R.id.lvTalukaList);
            // The status list is fixed to these two entries, and their text is what isValidInput
            // compares and what is sent as leaveStatus.
            JSONArray statusArr = new JSONArray();
            statusArr.put("Approved");
            statusArr.put("Rejected");
            lvStatusList.setAdapter(new StatusAdapter(this, statusArr));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLeaveStatus:
                statusDialog.show();
                break;
            case R.id.tvFromDate:
                openDatePicker(tvFromDate);
                break;
            case R.id.tvToDate:
                openDatePicker(tvToDate);
                break;
            case R.id.btnUpdateLeave:
                // The network is checked before validation, so with no connection the form's
                // errors are not shown.
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        updateLeave();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /** Puts the picked day into the view as yyyy-MM-dd. */
    private void openDatePicker(final TextView tvDate) {
        // The picker opens on today's date each time, not on the date already in the view.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, hence the +1; month 0, day 5 is written as
                        // -01-05 after the zero-padded year.
                        tvDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /** A status and a remark are needed; an approval also needs its dates, in order. */
    private boolean isValidInput() {
        try {
            if (tvLeaveStatus.getText().toString().isEmpty()) {
                tvLeaveStatus.setError("Please select status");
                tvLeaveStatus.requestFocus();
                return false;
            }
            // A Rejected status skips the date checks, so empty dates can be sent with it.
            if (tvLeaveStatus.getText().toString().equals("Approved")) {
                if (tvFromDate.getText().toString().isEmpty() || tvToDate.getText().toString().isEmpty()) {
                    Toast.makeText(this, "Please select approved from and to dates", Toast.LENGTH_LONG).show();
                    return false;
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // before is strict, so equal from and to dates pass; a to date one day earlier
                // than the from date is refused.
                if (format.parse(tvToDate.getText().toString()).before(format.parse(tvFromDate.getText().toString()))) {
                    Toast.makeText(this, "To date cannot be before from date", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // The remark is trimmed before the check, so a remark of only spaces counts as empty.
            if (etRemark.getText().toString().trim().isEmpty()) {
                etRemark.setError("Please enter remark");
                etRemark.requestFocus();
                return false;
            }
        } catch (Exception e) {
            // A parse failure lands here and returns false without a message; the picker writes
            // only the yyyy-MM-dd form the parser expects.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void updateLeave() {
        try {
            // JSONObject.accumulate turns a key that is already present into an array, so working
            // on a fresh copy keeps a second submit, after a failed one, from sending arrays.
            JSONObject requestObj = new JSONObject(leaveObj.toString());
            // Both dates are added even for a rejection, empty when none were picked.
            requestObj.accumulate("leaveStatus", tvLeaveStatus.getText().toString());
            requestObj.accumulate("approvedFromDate", tvFromDate.getText().toString());
            requestObj.accumulate("approvedToDate", tvToDate.getText().toString());
            requestObj.accumulate("remark", etRemark.getText().toString().trim());

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we process your request...");
            // Not cancelable, so the user cannot tap update again while the request is pending.
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("update leave urlll " + CONSTANTS.URL_UPDATE_LEAVE + " leave obj " + requestObj.toString());
            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_UPDATE_LEAVE, requestObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of update leave " + response.toString());
                                // The server's message is shown whatever its status; a missing
                                // message or status key throws and shows the common message
                                // instead, with no navigation.
                                Toast.makeText(LeaveApproveActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                // Only 200 leaves the screen; any other status keeps the form
                                // filled for another submit.
                                if (response.getInt("status") == 200) {
                                    openHome();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(LeaveApproveActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // The dialog must be closed here too, or a failed request would leave the
                    // non-cancelable dialog on screen.
                    progressDialog.dismiss();
                    Toast.makeText(LeaveApproveActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // Every request carries a JSON content type and Basic authorization built from
                    // the stored base64 code.
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            // Each submit creates its own request queue.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // The timeout per attempt is MAX_REQ_TIME milliseconds, with Volley's default retry
            // count and backoff.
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
        // The default handling finishes this screen, then openHome starts Home as well.
        super.onBackPressed();
        openHome();
    }

    /**
     * Rows handle their own clicks on the text view, so the list's item ids and items are not
     * used.
     */
    private class StatusAdapter extends BaseAdapter {
        JSONArray adptArr;
        LayoutInflater inflater;

        public StatusAdapter(Activity activity, JSONArray statusArr) {
            this.adptArr = statusArr;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int i) {
            // Returning null is harmless because nothing reads items through the adapter.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored; with two rows
            // this costs little.
            View row = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView tvStatus = row.findViewById(R.id.tvTalukaName);
                tvStatus.setText(adptArr.getString(i));
                tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Clears the error isValidInput may have set, then shows the chosen
                            // status and closes the dialog.
                            tvLeaveStatus.setError(null);
                            tvLeaveStatus.setText(adptArr.getString(i));
                            statusDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }
}
