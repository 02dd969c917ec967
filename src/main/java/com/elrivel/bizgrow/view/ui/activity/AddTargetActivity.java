/*
 * Screen where a logged-in sales manager or admin creates a sales target or edits an existing one.
 * onCreate builds list-picker dialogs according to the role flags in CONSTANTS and requests the
 * people list and the current financial year. If the intent carries a target as JSON, onCreate
 * fills the form from it. Picks made in the dialogs write names into the text views and ids into
 * the fields seId and smId. On save, the form is checked and addOrUpdateTarget posts it to an add
 * or update URL chosen by role and mode. It returns to HomeActivity when the server reports status
 * 200.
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves the save button and the three picker text views, switching on the view id.
 * The role rows that do not apply are set to GONE in onCreate, so their views take no taps.
 */
public class AddTargetActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnAddTarget;
    EditText etTargetAmount, etMonthCount;
    TextView tvFinancialYear, tvSE, tvSM, tvStatus, tvSELabel, tvSMLabel;

    /**
     * seDialog is built only for a sales manager and smDialog only for an admin, so each stays
     * null for the other role. statusDialog is built for every role.
     */
    Dialog seDialog = null, smDialog = null, statusDialog = null;
    ListView lvSE, lvSM, lvStatusList;

    /**
     * Shared by getAllSalesExecutive and addOrUpdateTarget. Each replaces it with a new dialog,
     * and every response callback dismisses whichever dialog the field holds when it runs.
     */
    public ProgressDialog progressDialog;
    /**
     * Server ids kept as strings. They come from the prefilled target, from taps in the picker
     * adapters, or from the financial year response, and addOrUpdateTarget sends them.
     */
    String seId, smId, financialYrId;
    JSONObject userObject;
    /**
     * updateTarget picks the update URLs and adds targetId to the body. targetDataObj is the
     * parsed intent target, which is read again on save for that id.
     */
    boolean updateTarget = false;
    JSONObject targetDataObj;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_target);
            // Keeps the keyboard closed when the screen opens, until the user taps one of the edit
            // fields.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Target");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            // The up arrow opens HomeActivity explicitly and finishes this screen, so it does not
            // rely on the back stack.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddTargetActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            // The session object supplies the userId that is used in the executives URL and as
            // managerId for a sales manager.
            userObject = CONSTANTS.getSession(AddTargetActivity.this);
            btnAddTarget = findViewById(R.id.btnAddTarget);
            etTargetAmount = findViewById(R.id.etTargetAmount);
            etMonthCount = findViewById(R.id.etMonthCount);
            tvFinancialYear = findViewById(R.id.tvFinancialYear);
            tvSE = findViewById(R.id.tvSE);
            tvSELabel = findViewById(R.id.tvSELabel);
            tvStatus = findViewById(R.id.tvStatus);
            tvSM = findViewById(R.id.tvSM);
            tvSMLabel = findViewById(R.id.tvSMLabel);

            btnAddTarget.setOnClickListener(this);
            tvSE.setOnClickListener(this);
            tvStatus.setOnClickListener(this);
            tvSM.setOnClickListener(this);

            // A sales manager assigns targets to executives, so the manager row is hidden. An
            // admin assigns targets to managers, so the executive row is hidden in the next block.
            if (CONSTANTS.isSalesManagerLogin) {
                seDialog = new Dialog(AddTargetActivity.this);
                seDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // All three dialogs reuse one list layout, and each ListView is looked up inside
                // its own dialog by the same id.
                seDialog.setContentView(R.layout.taluka_list_dialog);
                seDialog.setCancelable(true);
                lvSE = seDialog.findViewById(R.id.lvTalukaList);
                tvSM.setVisibility(View.GONE);
                tvSMLabel.setVisibility(View.GONE);
            }

            if (CONSTANTS.isAdminLogin) {
                smDialog = new Dialog(AddTargetActivity.this);
                smDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                smDialog.setContentView(R.layout.taluka_list_dialog);
                smDialog.setCancelable(true);
                lvSM = smDialog.findViewById(R.id.lvTalukaList);
                tvSE.setVisibility(View.GONE);
                tvSELabel.setVisibility(View.GONE);
            }

            statusDialog = new Dialog(AddTargetActivity.this);
            statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            statusDialog.setContentView(R.layout.taluka_list_dialog);
            statusDialog.setCancelable(true);
            // setupStatusDialog sets an adapter on this ListView, so it must run after this
            // lookup.
            lvStatusList = statusDialog.findViewById(R.id.lvTalukaList);

            setupStatusDialog();

            // With no connection, neither the people list nor the year is fetched. tvFinancialYear
            // then stays empty unless the intent fills it, and isValidInput refuses to save.
            if (CONSTANTS.haveNetworkConnection(AddTargetActivity.this)) {
                if (CONSTANTS.isAdminLogin) {
                    // "sm" loads the list of sales managers; "se" loads the executives under the
                    // logged-in manager.
                    getAllSalesExecutive("sm");
                }
                if (CONSTANTS.isSalesManagerLogin) {
                    getAllSalesExecutive("se");
                }
                // Its response comes later on the main thread, after the intent values below are
                // filled in. The server's current year is taken only when no year is set yet, so
                // a target opened for update keeps its own year.
                getFinancialYear();
            } else {
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

            // An existing target passed in the intent switches the screen to update mode
            if (getIntent().getStringExtra("target_data") != null) {
                updateTarget = true;
                String data = getIntent().getStringExtra("target_data");

                System.out.println("targett data is " + data);
                targetDataObj = new JSONObject(data);

                // getString throws if a key is missing. Control then jumps to the catch at the end
                // of onCreate, leaving later fields unset while updateTarget is already true.
                etTargetAmount.setText(targetDataObj.getString("targetAmount"));
                etMonthCount.setText(targetDataObj.getString("monthCount"));
                tvStatus.setText(targetDataObj.getString("status"));

                // The executive's id and full name are copied so that a save made without
                // reopening the picker still sends the same executive.
                if (targetDataObj.getString("salesExecutive") != "null") {
                    seId = targetDataObj.getJSONObject("salesExecutive").getString("userId");
                    tvSE.setText(targetDataObj.getJSONObject("salesExecutive").getString("firstName") + " " + targetDataObj.getJSONObject("salesExecutive").getString("lastName"));
                }

                // Same for the manager, which fills smId and tvSM for the admin's save.
                if (targetDataObj.getString("manager") != "null") {
                    smId = targetDataObj.getJSONObject("manager").getString("userId");
                    tvSM.setText(targetDataObj.getJSONObject("manager").getString("firstName") + " " + targetDataObj.getJSONObject("manager").getString("lastName"));
                }

                tvFinancialYear.setText(targetDataObj.getJSONObject("financialYear").getString("year"));
                financialYrId = targetDataObj.getJSONObject("financialYear").getString("yearId");
            } else {
                updateTarget = false;
            }
        } catch (Exception e) {
            // Any failure during setup, including bad intent JSON, ends here with one generic
            // toast. Views wired before the failure keep working.
            e.printStackTrace();
            Toast.makeText(AddTargetActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The statuses are a fixed local list with no server call; the chosen word is sent verbatim as
     * status.
     */
    private void setupStatusDialog() {
        JSONArray statusArr = new JSONArray();
        statusArr.put("Active");
        statusArr.put("Inactive");

        lvStatusList.setAdapter(new StatusAdapter(AddTargetActivity.this, statusArr));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddTarget:
                try {
                    if (CONSTANTS.haveNetworkConnection(AddTargetActivity.this)) {
                        // Checks run in this order: amount, months, year, status, then the person
                        // picker for the role. The picker check reads the displayed name, not the
                        // stored id.
                        if (isValidInput()) {
                            // The two role checks are separate ifs. With neither flag set, a press
                            // that passes validation sends nothing and shows nothing.
                            if (CONSTANTS.isSalesManagerLogin) {
                                if (tvSE.getText().toString().isEmpty()) {
                                    Toast.makeText(this, "Please select sales executive", Toast.LENGTH_LONG).show();
                                } else {
                                    addOrUpdateTarget();
                                }
                            }
                            if (CONSTANTS.isAdminLogin) {
                                if (tvSM.getText().toString().isEmpty()) {
                                    Toast.makeText(this, "Please select sales manager", Toast.LENGTH_LONG).show();
                                } else {
                                    addOrUpdateTarget();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Failures here are only printed, with no message to the user.
                    e.printStackTrace();
                }
                break;

            case R.id.tvSM:
                // smDialog exists only for an admin, which matches the only role for which tvSM is
                // visible.
                smDialog.show();
                break;

            case R.id.tvSE:
                // seDialog exists only for a sales manager, the only role for which tvSE is
                // visible.
                seDialog.show();
                break;

            case R.id.tvStatus:
                statusDialog.show();
                break;
        }
    }

    /**
     * Stops at the first failing field. Edit fields get an inline error and focus; text views get
     * a toast because they are not editable. The amount and months are only checked for being
     * blank after trim, so "  " fails while any other text passes.
     */
    private boolean isValidInput() {
        if (etTargetAmount.getText().toString().trim().isEmpty()) {
            etTargetAmount.setError("Please enter amount");
            etTargetAmount.requestFocus();
            return false;
        }

        if (etMonthCount.getText().toString().trim().isEmpty()) {
            etMonthCount.setError("Please enter months");
            etMonthCount.requestFocus();
            return false;
        }

        // An empty year means neither the server response nor the intent has filled it yet, so the
        // message asks the user to wait.
        if (tvFinancialYear.getText().toString().isEmpty()) {
            Toast.makeText(this, "loading financial year", Toast.LENGTH_LONG).show();
            return false;
        }

        if (tvStatus.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please Select status", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void addOrUpdateTarget() {
        try {
            String url = null;
            JSONObject rootObj = new JSONObject();
            if (CONSTANTS.isSalesManagerLogin) {
                // In update mode the targetId of the intent target tells the server which record
                // to change. Create mode sends no targetId.
                if (updateTarget) {
                    url = CONSTANTS.URL_UPDATE_TARGET;
                    rootObj.accumulate("targetId", targetDataObj.getString("targetId"));
                } else {
                    url = CONSTANTS.URL_ADD_TARGET;
                }
            } else if (CONSTANTS.isAdminLogin) {
                if (updateTarget) {
                    url = CONSTANTS.URL_UPDATE_TARGET_MANAGER;
                    rootObj.accumulate("targetId", targetDataObj.getString("targetId"));
                } else {
                    url = CONSTANTS.URL_ADD_TARGET_MANAGER;
                }
            }
            // The amount and month count go out as the raw text of the fields, not as numbers.
            // managerId is the logged-in sales manager, or for an admin the sales manager picked
            // in tvSM (smId).
            rootObj.accumulate("monthCount", etMonthCount.getText().toString());
            rootObj.accumulate("status", tvStatus.getText().toString());
            rootObj.accumulate("targetAmount", etTargetAmount.getText().toString());
            // seId is set only through the executive picker or a prefilled target. For an admin
            // who creates a new target, it is still null here.
            rootObj.accumulate("exucutiveId", seId);
            rootObj.accumulate("yearId", financialYrId);
            // The ternary yields an Object, so its JSON type differs by role. An admin who picked
            // a manager with userId "12" sends the string "12", while a sales manager whose
            // session userId is 7 sends the number 7.
            rootObj.accumulate("managerId", CONSTANTS.isAdminLogin ? smId : userObject.getInt("userId"));

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Saving your targrt please wait...");
            // Cannot be cancelled, so save cannot be tapped again while the request is pending.
            // Both listeners dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("targett add urlll " + url + " targett "+ rootObj.toString());
            JsonObjectRequest jsObjAddTarget = new JsonObjectRequest(Request.Method.POST, url, rootObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of lead " + response.toString());
                        // Success is decided by the status field in the response body, not by the
                        // HTTP code. The server message is shown in both cases, and only 200
                        // leaves the screen.
                        if (response.getInt("status") == 200) {
                            Toast.makeText(AddTargetActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(AddTargetActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(AddTargetActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached on network failure, timeout or an HTTP error. The dialog closes, a
                    // generic toast appears and the form stays filled so the user can retry.
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(AddTargetActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> mHeaders = new HashMap<String, String>();
                    mHeaders.put("Content-Type", "application/json; charset=utf-8");
                    mHeaders.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return mHeaders;
                }
            };
            // A new request queue is created for each call instead of sharing one.
            RequestQueue queue = Volley.newRequestQueue(this);
            // The timeout is CONSTANTS.MAX_REQ_TIME, with Volley's default retry count and backoff
            // multiplier.
            jsObjAddTarget.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsObjAddTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs the current financial year without a progress dialog. On status 200 it reads
     * result.year for display and result.yearId for the save body.
     */
    private void getFinancialYear() {
        try {
            CONSTANTS.printLog("financial yrr aaaadata " + CONSTANTS.URL_TARGET_FINANCIAL_YR);
            StringRequest strReq = new StringRequest(Request.Method.GET, CONSTANTS.URL_TARGET_FINANCIAL_YR, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject rootObj = new JSONObject(response);
                        CONSTANTS.printLog("response financial yrr deatata " + response);
                        if (rootObj.getInt("status") == 200) {
                            if (financialYrId == null) {
                                tvFinancialYear.setText(rootObj.getJSONObject("result").getString("year"));
                                financialYrId = rootObj.getJSONObject("result").getString("yearId");
                            }
                        } else {
                            // A non-200 body shows the server message and leaves the year empty,
                            // so isValidInput keeps blocking the save.
                            Toast.makeText(AddTargetActivity.this, rootObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(AddTargetActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                }

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> mHeaders = new HashMap<String, String>();
                    mHeaders.put("Content-Type", "application/json; charset=UTF-8");
                    mHeaders.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return mHeaders;
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            strReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * key selects the list: "se" appends the session userId to the executives URL, and anything
     * else loads all sales managers. The progress dialog can be cancelled here, unlike the one
     * shown on save.
     */
    private void getAllSalesExecutive(String key) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we fetch all sales executives...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            String url = null;
            if (key.equalsIgnoreCase("se")) {
                url = CONSTANTS.URL_LIST_MANAGERS_EXECUTIVE + userObject.getInt("userId");
            } else {
                url = CONSTANTS.URL_LIST_SALES_MANAGER;
            }

            CONSTANTS.printLog(key + " aaaadata " + url);
            StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Dismissed first, so every path through the response, including an empty
                        // list or a failed parse, closes the dialog.
                        progressDialog.dismiss();
                        JSONObject rootObj = new JSONObject(response);
                        CONSTANTS.printLog("response Sales executives deatata " + response);
                        if (rootObj.getInt("status") == 200) {
                            // An empty result shows NO_DATA_MSG and sets no adapter, so the picker
                            // opens as an empty list.
                            if (rootObj.getJSONArray("result").length() == 0) {
                                Toast.makeText(AddTargetActivity.this, CONSTANTS.NO_DATA_MSG, Toast.LENGTH_LONG).show();
                            } else {
                                progressDialog.dismiss();
                                if (key.equalsIgnoreCase("se")) {
                                    // Executive items wrap the person under excutiveUser, while
                                    // manager items are flat. Each adapter reads its own shape.
                                    lvSE.setAdapter(new SalesExecutiveAdapter(AddTargetActivity.this, rootObj.getJSONArray("result")));

                                } else {
                                    lvSM.setAdapter(new SalesManagerAdapter(AddTargetActivity.this, rootObj.getJSONArray("result")));
                                }
                            }
                        } else {
                            Toast.makeText(AddTargetActivity.this, rootObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Errors here only close the dialog and log; unlike the year request, no toast
                    // is shown.
                    progressDialog.dismiss();
                    VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                }

            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> mHeaders = new HashMap<String, String>();
                    mHeaders.put("Content-Type", "application/json; charset=UTF-8");
                    mHeaders.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return mHeaders;
                }

                @Override
                public Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            strReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rows are picked through a click listener on each row's text, not through the list's item
     * click. That is why getItem and getItemId return fixed values that nothing reads.
     */
    private class StatusAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public StatusAdapter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is ignored.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            TextView txtName;
            try {
                txtName = v.findViewById(R.id.tvTalukaName);
                txtName.setText(adptArr.getString(position));
                txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Writes the tapped status into tvStatus and closes the dialog. That
                            // text is what isValidInput checks and what addOrUpdateTarget sends.
                            tvStatus.setText(adptArr.getString(position));
                            statusDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
    }


    /**
     * Shows each executive as first and last name from the nested excutiveUser object. A tap
     * stores that name in tvSE and its userId in seId.
     */
    private class SalesExecutiveAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public SalesExecutiveAdapter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            TextView txtName;
            try {
                txtName = v.findViewById(R.id.tvTalukaName);
                // For example, an item whose excutiveUser has firstName "A", lastName "B" and
                // userId "5" shows "A B", and tapping it sets seId to "5".
                txtName.setText(adptArr.getJSONObject(position).getJSONObject("excutiveUser").getString("firstName") + " " + adptArr.getJSONObject(position).getJSONObject("excutiveUser").getString("lastName"));
                txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvSE.setText(adptArr.getJSONObject(position).getJSONObject("excutiveUser").getString("firstName") + " " + adptArr.getJSONObject(position).getJSONObject("excutiveUser").getString("lastName"));
                            seId = adptArr.getJSONObject(position).getJSONObject("excutiveUser").getString("userId");
                            seDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
    }

    /**
     * Manager items carry firstName, lastName and userId at the top level. A tap fills tvSM and
     * smId, which the admin save sends as managerId.
     */
    private class SalesManagerAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public SalesManagerAdapter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            TextView txtName;
            try {
                txtName = v.findViewById(R.id.tvTalukaName);
                txtName.setText(adptArr.getJSONObject(position).getString("firstName") + " " + adptArr.getJSONObject(position).getString("lastName"));
                txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvSM.setText(adptArr.getJSONObject(position).getString("firstName") + " " + adptArr.getJSONObject(position).getString("lastName"));
                            smId = adptArr.getJSONObject(position).getString("userId");
                            smDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(AddTargetActivity.this, HomeActivity.class));
        finish();
    }
}
