/*
 * Updates one complaint. The complaint JSON comes from the "complaint_data" intent extra, and the
 * user picks a status from a fixed four-entry list in a dialog and types a remark. The update is
 * posted together with the logged-in user's id from the session. StatusAdapter fills the dialog
 * and writes the chosen entry into tvComplaintStatus, and validation and the request then read
 * that text view. A status-200 reply, the toolbar up button and the back key all lead to
 * HomeActivity.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks for the update button and the status text view. The dialog rows get
 * separate listeners from StatusAdapter.
 */
public class HandleComplaintActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnUpdateComplaint;
    EditText etComplaintRemark;
    TextView tvComplaintStatus;
    /**
     * Built once in onCreate and reused each time the status view is tapped, so the list is not
     * rebuilt.
     */
    Dialog statusDialog = null;
    /**
     * complaintObj comes from the intent extra and supplies complaintId and the starting status;
     * userObject is the session read through CONSTANTS.getSession and supplies userId.
     */
    JSONObject complaintObj, userObject;
    ProgressDialog progressDialog = null;
    ListView lvStatusList;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_handle_complaint);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Update Complaint");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            // Up navigation explicitly starts HomeActivity and then finishes, instead of only
            // finishing this screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HandleComplaintActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            userObject = CONSTANTS.getSession(this);
            btnUpdateComplaint = findViewById(R.id.btnUpdateComplaint);
            etComplaintRemark = findViewById(R.id.etComplaintRemark);
            tvComplaintStatus = findViewById(R.id.tvComplaintStatus);
            btnUpdateComplaint.setOnClickListener(this);
            tvComplaintStatus.setOnClickListener(this);
            // If reading or parsing the extra throws, the catch below shows the generic toast and
            // every setup step after the failing line is skipped.
            String complaintData = getIntent().getStringExtra("complaint_data");
            complaintObj = new JSONObject(complaintData);
            statusDialog = new Dialog(this);
            statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Reuses the taluka list dialog layout, whose list view lvTalukaList holds the status
            // entries.
            statusDialog.setContentView(R.layout.taluka_list_dialog);
            statusDialog.setCancelable(true);
            lvStatusList = statusDialog.findViewById(R.id.lvTalukaList);
            // A JSON null status reads back from getString as the text "null". In that case the
            // view keeps the text from its layout rather than showing the word.
            if (!"null".equals(complaintObj.getString("status"))) {
                tvComplaintStatus.setText(complaintObj.getString("status"));
            }
            // Must run after lvStatusList is looked up above, because it sets the adapter on that
            // list.
            setupStatusDialog();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

    }

    private void setupStatusDialog() {
        // These four labels are sent as the status value exactly as written.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("New");
        jsonArray.put("Pending");
        jsonArray.put("Inprogress");
        jsonArray.put("Resolved");

        lvStatusList.setAdapter(new StatusAdapter(HandleComplaintActivity.this, jsonArray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdateComplaint:
                // The network check comes first, so validation errors appear only when a
                // connection is available.
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        addUpdateComplaint();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvComplaintStatus:
                statusDialog.show();
                break;
        }
    }

    /**
     * Builds the whole body before creating the progress dialog. If the session lacks userId or
     * the complaint lacks complaintId, the exception reaches the catch with no dialog left open.
     */
    private void addUpdateComplaint() {
        try {
            JSONObject joComplaintData = new JSONObject();
            // Sent as an int taken from the session. complaintId below is sent as a string,
            // whatever type the complaint JSON uses.
            joComplaintData.accumulate("handleduserId", userObject.getInt("userId"));
            joComplaintData.accumulate("remark", etComplaintRemark.getText().toString());
            joComplaintData.accumulate("status", tvComplaintStatus.getText().toString());
            joComplaintData.accumulate("complaintId", complaintObj.getString("complaintId"));

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Saving your lead please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("complaint update add urlll " + CONSTANTS.URL_HANDLE_COMPLAINT + " complaint update " + joComplaintData.toString());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, CONSTANTS.URL_HANDLE_COMPLAINT, joComplaintData, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of complaint " + response.toString());
                                // Success is read from the body's "status" field. A 200 shows the
                                // message and returns to HomeActivity; any other value shows the
                                // message and keeps the form for another attempt.
                                if (response.getInt("status") == 200) {
                                    Toast.makeText(HandleComplaintActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(HandleComplaintActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Toast.makeText(HandleComplaintActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // The form stays filled after a transport error, so pressing update
                            // again resends the same data.
                            progressDialog.dismiss();
                            Toast.makeText(HandleComplaintActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            // Created on the first submit and reused afterwards; onDestroy stops it only if it
            // exists.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the remark first and then the status, and returns false at the first empty field with
     * the error and focus placed on it.
     */
    private boolean isValidInput() {
        if (etComplaintRemark.getText().toString().isEmpty()) {
            etComplaintRemark.setError("Please enter remark");
            etComplaintRemark.requestFocus();
            return false;
        }
        if (tvComplaintStatus.getText().toString().isEmpty()) {
            tvComplaintStatus.setError("Please select status");
            tvComplaintStatus.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Selection is handled by a click listener on each row's text view rather than by the list's
     * item click. That is why getItem returns null and getItemId returns 0.
     */
    private class StatusAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public StatusAdapter(Activity activity, JSONArray arr) {
            this.adptArr = arr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView. This is affordable
            // because the list has only four entries.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.taluka_list_item, parent, false);
            try {
                final TextView tvTalukaName = convertView.findViewById(R.id.tvTalukaName);
                // The position indexes straight into the status array, so row n shows and selects
                // entry n.
                tvTalukaName.setText(adptArr.getString(position));
                // Picking a row sets the status and closes the dialog
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvComplaintStatus.setText(adptArr.getString(position));
                            statusDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * After the default back handling, HomeActivity is started, so the back key and the toolbar up
     * button end on the same screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
