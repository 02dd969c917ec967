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

public class UpdateExpensesActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnUpdateExpense;
    EditText etManagerRemark;
    TextView tvManagerStatus;
    JSONObject userObject, expenseObj;

    Dialog statusDialog = null;
    ProgressDialog progressDialog = null;
    ListView lvStatusList;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_update_expense);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Expense");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(UpdateExpensesActivity.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            userObject = CONSTANTS.getSession(this);
            btnUpdateExpense = findViewById(R.id.btnUpdateExpense);
            etManagerRemark = findViewById(R.id.etManagerRemark);
            tvManagerStatus = findViewById(R.id.tvManagerStatus);

            btnUpdateExpense.setOnClickListener(this);
            tvManagerStatus.setOnClickListener(this);

            String expenseObjStr = getIntent().getStringExtra("expense_data");

            expenseObj = new JSONObject(expenseObjStr);
            statusDialog = new Dialog(this);
            statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            statusDialog.setContentView(R.layout.taluka_list_dialog);
            statusDialog.setCancelable(true);

            lvStatusList = statusDialog.findViewById(R.id.lvTalukaList);

            setupStatusDialog();


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }


    private void setupStatusDialog() {

        JSONArray statusArr = new JSONArray();
        statusArr.put("Approved");
        statusArr.put("Rejected");

        StatusAdapter sa = new StatusAdapter(this, statusArr);
        lvStatusList.setAdapter(sa);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdateExpense:
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        addUpdateExpense();
                    }
                } else
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();

                break;

            case R.id.tvManagerStatus:
                statusDialog.show();
                break;
        }
    }

    private void addUpdateExpense() {
        try {

            JSONObject requestObj = new JSONObject();
            requestObj.accumulate("managerId", userObject.getInt("userId"));
            requestObj.accumulate("managerRemark", etManagerRemark.getText().toString());
            requestObj.accumulate("managerStatus", tvManagerStatus.getText().toString());
            requestObj.accumulate("expenseId", expenseObj.getString("expenseId"));

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Saving your lead please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("expense SM update update add urlll " + CONSTANTS.URL_MANAGER_UPDATE_EXPENSE + " expense update " + requestObj.toString());
            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_MANAGER_UPDATE_EXPENSE, requestObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of expense SM update " + response.toString());
                                if (response.getInt("status") == 200) {
                                    Toast.makeText(UpdateExpensesActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(UpdateExpensesActivity.this, HomeActivity.class);
                                    startActivity(i);
                                    finish();

                                } else {

                                    Toast.makeText(UpdateExpensesActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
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
                    Toast.makeText(UpdateExpensesActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(UpdateExpensesActivity.this);
            myReq.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(myReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean isValidInput() {

        if (etManagerRemark.getText().toString().isEmpty()) {
            etManagerRemark.setError("Please enter remark");
            etManagerRemark.requestFocus();
            return false;
        }

        if (tvManagerStatus.getText().toString().isEmpty()) {
            tvManagerStatus.setError("Please select status");
            tvManagerStatus.requestFocus();
            return false;
        }


        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    private class StatusAdapter extends BaseAdapter {

        JSONArray adptArr;
        LayoutInflater inflater;
        Activity activity;

        public StatusAdapter(Activity activity, JSONArray statusArr) {
            this.adptArr = statusArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                final TextView tvStatus = row.findViewById(R.id.tvTalukaName);

                tvStatus.setText(adptArr.getString(i));

                tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvManagerStatus.setText(adptArr.getString(i));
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


    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
