/*
 * Runs one allotment screen whose kind comes from the "type" intent extra: a district to a
 * manager, an executive to a manager, an executive to a taluka, or a dealer to an executive.
 * onCreate hides the fields that kind does not use, loads the state list and all users, and builds
 * six pick-list dialogs. Each adapter row's click writes the chosen name into its label and the
 * chosen id into a field. A state pick fetches districts, and a district pick fetches talukas and,
 * for the dealer kind, dealers. The save button validates the labels for the current kind, and
 * saveAllotment posts the stored ids, returning to HomeActivity on a 200 status.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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
 * One onClick serves the six selector labels and the save button, choosing the action by view id;
 * rows inside the dialogs get their own listeners from the adapters.
 */
public class AllotmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each dialog is built once in onCreate, opened by onClick when its label is tapped, and
     * dismissed by its adapter's row click after a choice is stored.
     */
    Dialog talukaDialog = null;
    Dialog districtDialog = null;
    Dialog stateDialog = null;
    Dialog salesManagerDialog = null;
    Dialog salesExecutiveDialog = null;
    Dialog dealerDialog = null;
    Button btnSaveAllotment;
    /**
     * The value labels double as the form's inputs, because the validators read their text; each
     * "Tag" view is the caption hidden together with its value label.
     */
    TextView tvSalesManager, tvSalesExecutive, tvState, tvTaluka, tvDistrict, tvDealer, tvSMTag, tvSETag, tvStateTag,
            tvDisTag, tvTalukaTag, tvDealerTag;
    /**
     * Compared case-insensitively against four CONSTANTS values, this one string picks the visible
     * fields, the validator, the endpoint and the JSON keys; DistrictAdpter also reads it to
     * decide whether to fetch dealers.
     */
    String type;
    /**
     * All six lists live inside their own dialogs and stay without an adapter until the matching
     * fetch succeeds.
     */
    ListView lvTalukaList, lvDistrictList, lvStateList, lvSalesManagerList, lvSalesExecutiveList, lvDealerList;
    /**
     * A new instance is made for each save; the response listener and the error listener both
     * dismiss it.
     */
    ProgressDialog progressDialog;
    /** One request queue serves every request of this screen. */
    RequestQueue requestQueue;
    /**
     * These ids are written only by adapter row clicks and read only by saveAllotment; each stays
     * null until its row is picked.
     */
    String talukaId, districtId, stateId, salesManagerId, salesExecutiveId, dealerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything in setup runs inside this try, so any exception, such as a null type extra
        // reaching equalsIgnoreCase, ends setup early with the common error toast and leaves the
        // rest unwired.
        try {
            setContentView(R.layout.activity_allotment);
            // Keeps the soft keyboard closed when the screen opens; every input here is a
            // tap-to-pick label, not a text field.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so getSupportActionBar is not
            // null here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Allotment");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            // The up arrow does not just pop this screen; it starts HomeActivity and finishes this
            // one, matching onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AllotmentActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            btnSaveAllotment = findViewById(R.id.btnSaveAllotment);
            tvSalesManager = findViewById(R.id.tvSalesManager);
            tvSalesExecutive = findViewById(R.id.tvSalesExecutive);
            tvState = findViewById(R.id.tvState);
            tvTaluka = findViewById(R.id.tvTaluka);
            tvDistrict = findViewById(R.id.tvDistrict);
            tvDealer = findViewById(R.id.tvDealer);
            tvSMTag = findViewById(R.id.tvSMTag);
            tvSETag = findViewById(R.id.tvSETag);
            tvStateTag = findViewById(R.id.tvStateTag);
            tvDisTag = findViewById(R.id.tvDisTag);
            tvTalukaTag = findViewById(R.id.tvTalukaTag);
            tvDealerTag = findViewById(R.id.tvDealerTag);


            //Taluka List
            talukaDialog = new Dialog(this);
            // Android requires requestWindowFeature to come before setContentView on a window, so
            // this order must be kept in all six dialog blocks.
            talukaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            talukaDialog.setContentView(R.layout.taluka_list_dialog);
            talukaDialog.setCancelable(true);
            // The list is looked up inside the dialog's own content, not the activity layout.
            lvTalukaList = talukaDialog.findViewById(R.id.lvTalukaList);

            //District List
            districtDialog = new Dialog(this);
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.taluka_list_dialog);
            districtDialog.setCancelable(true);
            // All six dialogs inflate the same layout, so each finds a ListView under the same id;
            // the lookup is scoped to each dialog, so the six lists are separate views.
            lvDistrictList = districtDialog.findViewById(R.id.lvTalukaList);

            //State List
            stateDialog = new Dialog(this);
            stateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stateDialog.setContentView(R.layout.taluka_list_dialog);
            stateDialog.setCancelable(true);
            lvStateList = stateDialog.findViewById(R.id.lvTalukaList);

            //Sales Manager List
            salesManagerDialog = new Dialog(this);
            salesManagerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            salesManagerDialog.setContentView(R.layout.taluka_list_dialog);
            salesManagerDialog.setCancelable(true);
            lvSalesManagerList = salesManagerDialog.findViewById(R.id.lvTalukaList);

            //Sales Executive List
            salesExecutiveDialog = new Dialog(this);
            salesExecutiveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            salesExecutiveDialog.setContentView(R.layout.taluka_list_dialog);
            salesExecutiveDialog.setCancelable(true);
            lvSalesExecutiveList = salesExecutiveDialog.findViewById(R.id.lvTalukaList);

            //Dealer List
            dealerDialog = new Dialog(this);
            dealerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dealerDialog.setContentView(R.layout.taluka_list_dialog);
            dealerDialog.setCancelable(true);
            lvDealerList = dealerDialog.findViewById(R.id.lvTalukaList);

            //clickListners
            tvTaluka.setOnClickListener(this);
            tvDistrict.setOnClickListener(this);
            tvState.setOnClickListener(this);
            tvSalesManager.setOnClickListener(this);
            btnSaveAllotment.setOnClickListener(this);
            tvSalesExecutive.setOnClickListener(this);
            tvDealer.setOnClickListener(this);

            //set elements according to type
            type = getIntent().getStringExtra("type");
            // Visible fields per kind: disToManager keeps manager, state and district;
            // exeToManager keeps manager and executive; exeToTaluka keeps executive, state,
            // district and taluka; dealerToExe keeps executive, state, district and dealer. Any
            // other value leaves all six visible, and the save button then does nothing.
            if (type.equalsIgnoreCase(CONSTANTS.disToManager)) {
                tvTaluka.setVisibility(View.GONE);
                tvTalukaTag.setVisibility(View.GONE);

                tvSalesExecutive.setVisibility(View.GONE);
                tvSETag.setVisibility(View.GONE);

                tvDealer.setVisibility(View.GONE);
                tvDealerTag.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase(CONSTANTS.exeToManager)) {
                tvTaluka.setVisibility(View.GONE);
                tvTalukaTag.setVisibility(View.GONE);

                tvDistrict.setVisibility(View.GONE);
                tvDisTag.setVisibility(View.GONE);

                tvState.setVisibility(View.GONE);
                tvStateTag.setVisibility(View.GONE);

                tvDealer.setVisibility(View.GONE);
                tvDealerTag.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase(CONSTANTS.exeToTaluka)) {
                tvSalesManager.setVisibility(View.GONE);
                tvSMTag.setVisibility(View.GONE);

                tvDealer.setVisibility(View.GONE);
                tvDealerTag.setVisibility(View.GONE);

            } else if (type.equalsIgnoreCase(CONSTANTS.dealerToExe)) {
                tvSalesManager.setVisibility(View.GONE);
                tvSMTag.setVisibility(View.GONE);

                tvTaluka.setVisibility(View.GONE);
                tvTalukaTag.setVisibility(View.GONE);
            }

            //get all states and get all managers and executives
            if (CONSTANTS.haveNetworkConnection(AllotmentActivity.this)) {
                // Districts, talukas and dealers are not loaded here; they come later from row
                // clicks, so the state list is the entry point. The two requests run independently
                // on the queue, in no set order. Without a network neither request is sent, and
                // the dialogs open with empty lists.
                getAllDistrict("state", "");
                getAllUsers();
            } else {
                Toast.makeText(AllotmentActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            // Setup failures are only printed and shown as a toast; the activity stays open.
            e.printStackTrace();
            Toast.makeText(AllotmentActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends one GET to the user list endpoint and splits the result into managers and executives
     * by each entry's role.role string. Users with any other role are dropped, and the two lists
     * feed the manager and executive dialogs.
     */
    private void getAllUsers() {
        //get all managers and executives from server for allotment [GET]
        try {

            CONSTANTS.printLog("calling urll userss " + CONSTANTS.URL_LIST_USERS);
            StringRequest strReq = new StringRequest(Request.Method.GET, CONSTANTS.URL_LIST_USERS,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject responseObj = new JSONObject(response);
                                CONSTANTS.printLog("response userss deatata " + response);
                                // Success is judged by the "status" field in the JSON body, not by
                                // the HTTP code; any other value shows the server's "message".
                                if (responseObj.getInt("status") == 200) {
                                    if (responseObj.getJSONArray("result").length() > 0) {

                                        JSONArray managerArr = new JSONArray();
                                        JSONArray executiveArr = new JSONArray();
                                        // Example: a result of three users with roles manager,
                                        // executive and some other role gives managerArr of length
                                        // 1 and executiveArr of length 1, and the third is
                                        // skipped. An entry with no "role" object throws here, the
                                        // catch below takes it, and neither list gets an adapter.
                                        for (int i = 0; i < responseObj.getJSONArray("result").length(); i++) {
                                            if (responseObj.getJSONArray("result").getJSONObject(i).getJSONObject("role").
                                                    getString("role").equalsIgnoreCase(CONSTANTS.ROLE_MANAGER)) {
                                                managerArr.put(responseObj.getJSONArray("result").getJSONObject(i));

                                            } else if (responseObj.getJSONArray("result").getJSONObject(i).getJSONObject("role").
                                                    getString("role").equalsIgnoreCase(CONSTANTS.ROLE_EXECUTIVE)) {
                                                executiveArr.put(responseObj.getJSONArray("result").getJSONObject(i));
                                            }
                                        }

                                        // Each empty group is reported on its own, so a reply with
                                        // only executives still fills the executive list and shows
                                        // one toast for managers.
                                        if (managerArr.length() > 0) {
                                            lvSalesManagerList.setAdapter(new ManagerAdapter(AllotmentActivity.this, managerArr));
                                        } else {
                                            Toast.makeText(AllotmentActivity.this, "Sales Managers not found", Toast.LENGTH_LONG).show();
                                        }

                                        if (executiveArr.length() > 0) {
                                            lvSalesExecutiveList.setAdapter(new ExecutiveAdapter(AllotmentActivity.this, executiveArr));
                                        } else {
                                            Toast.makeText(AllotmentActivity.this, "sales executives not found", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(AllotmentActivity.this, CONSTANTS.NO_DATA_MSG, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(AllotmentActivity.this, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                // JSON parse or key errors are only printed; no toast is shown,
                                // and the lists keep whatever adapter they had.
                                e.printStackTrace();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures show the common message; the lists stay empty until
                    // the screen is reopened.
                    error.printStackTrace();
                    VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                    Toast.makeText(AllotmentActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                // Every request on this screen sends the same Basic authorization header built
                // from CONSTANTS.authCodeBase64.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            // The queue is created lazily by whichever request runs first, and getAllDistrict and
            // saveAllotment reuse the same one.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            // Sets the per-attempt timeout to CONSTANTS.MAX_REQ_TIME milliseconds and keeps
            // Volley's default retry count and backoff multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(strReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows manager entries in salesManagerDialog's list; tapping a row stores that manager as the
     * selection.
     */
    private class ManagerAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public ManagerAdapter(Activity mActivity, JSONArray arr) {
            adptArr = arr;
            activity = mActivity;
        }

        @Override
        public int getCount() {
            // The row count is the length of the JSONArray passed in, which getAllUsers only
            // creates when it is non-empty.
            return adptArr.length();
        }

        @Override
        public Object getItem(int position) {
            // Selection does not go through getItem or getItemId; the click listener on each row's
            // TextView reads adptArr by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // A row is inflated on every call, with the parent given only for layout params and
            // false so the adapter view is not attached.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {
                final TextView tvTalukaName = v.findViewById(R.id.tvTalukaName);
                // The label joins two fields with a space: firstName "X" and lastName "Y" show as
                // "X Y". A missing field throws, and the catch returns the row without text.
                tvTalukaName.setText(adptArr.getJSONObject(i).getString("firstName")
                        + " " + adptArr.getJSONObject(i).getString("lastName"));

                /**
                 * On List Item click select the sales manager
                 */
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The label is set before userId is read, so if userId were absent the
                            // name would still show while salesManagerId kept its earlier value.
                            tvSalesManager.setText(adptArr.getJSONObject(i).getString("firstName") +
                                    " " + adptArr.getJSONObject(i).getString("lastName"));
                            salesManagerDialog.dismiss();
                            salesManagerId = adptArr.getJSONObject(i).getString("userId");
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
     * Same shape as ManagerAdapter, but for executive entries; a row click fills tvSalesExecutive
     * and salesExecutiveId.
     */
    private class ExecutiveAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public ExecutiveAdapter(Activity mActivity, JSONArray arr) {
            adptArr = arr;
            activity = mActivity;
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
        public View getView(final int i, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {
                final TextView tvTalukaName = v.findViewById(R.id.tvTalukaName);
                tvTalukaName.setText(adptArr.getJSONObject(i).getString("firstName")
                        + " " + adptArr.getJSONObject(i).getString("lastName"));

                /**
                 * On List Item click select the sales executive
                 */
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // tvSalesExecutive is what every validator except the district one
                            // checks; salesExecutiveId is what three of the four save bodies send.
                            tvSalesExecutive.setText(adptArr.getJSONObject(i).getString("firstName") +
                                    " " + adptArr.getJSONObject(i).getString("lastName"));
                            salesExecutiveDialog.dismiss();
                            salesExecutiveId = adptArr.getJSONObject(i).getString("userId");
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
     * One method fetches four kinds of list: the type argument picks the URL and the target
     * ListView, and typeId is appended to the URL as given. Example: ("district", "7") requests
     * URL_LIST_DISTRICT + "7" and binds the result to lvDistrictList. Any type other than state,
     * district or dealers is treated as taluka.
     */
    private void getAllDistrict(final String type, String typeId) {
        String url;
        // This parameter shadows the activity's type field, so inside this method and its listener
        // "type" means the list kind, not the allotment kind.
        if (type.equalsIgnoreCase("state")) {
            url = CONSTANTS.URL_LIST_STATE;
        } else {
            if (type.equalsIgnoreCase("district")) {
                url = CONSTANTS.URL_LIST_DISTRICT + typeId;
            } else {
                if (type.equalsIgnoreCase("dealers")) {
                    url = CONSTANTS.URL_LIST_DEALERS + typeId;
                } else {
                    url = CONSTANTS.URL_LIST_TALUKA + typeId;
                }

            }
        }
        CONSTANTS.printLog("calling urll " + url);
        //get states, districts, dealers or talukas from server for selection [GET]
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject responseObj = new JSONObject(response);
                            CONSTANTS.printLog("response district deatata " + response);
                            // A 200 status passes the "result" array straight to an adapter; an
                            // empty array gives an empty list with no toast, unlike getAllUsers.
                            if (responseObj.getInt("status") == 200) {

                                // The captured parameter routes each reply to its own list, so a
                                // taluka reply and a dealer reply from the same district click can
                                // arrive in either order.
                                if (type.equalsIgnoreCase("state")) {
                                    lvStateList.setAdapter(new StateAdpter(AllotmentActivity.this, responseObj.getJSONArray("result")));
                                } else {
                                    if (type.equalsIgnoreCase("district")) {
                                        lvDistrictList.setAdapter(new DistrictAdpter(AllotmentActivity.this, responseObj.getJSONArray("result")));
                                    } else if (type.equalsIgnoreCase("dealers")) {
                                        lvDealerList.setAdapter(new DealerAdpter(AllotmentActivity.this, responseObj.getJSONArray("result")));
                                    } else {
                                        lvTalukaList.setAdapter(new TalukaAdpter(AllotmentActivity.this, responseObj.getJSONArray("result")));
                                    }
                                }
                            } else {
                                Toast.makeText(AllotmentActivity.this, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            // Failures here are only logged; no toast is shown, and the target list keeps its
            // previous adapter.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Shares the lazily created queue, as in getAllUsers.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        strReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }



    /**
     * Binds taluka entries to talukaDialog's list; a row click stores the taluka used by the
     * executive-to-taluka save.
     */
    private class TalukaAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public TalukaAdpter(Activity mActivity, JSONArray arr) {
            adptArr = arr;
            activity = mActivity;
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
        public View getView(final int i, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {
                final TextView tvTalukaName = v.findViewById(R.id.tvTalukaName);
                // Rows show talukaName; talukaId is read only when the row is tapped.
                tvTalukaName.setText(adptArr.getJSONObject(i).getString("talukaName"));

                /**
                 * On List Item click select the taluka
                 */
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvTaluka.setText(adptArr.getJSONObject(i).getString("talukaName"));
                            talukaDialog.dismiss();
                            talukaId = adptArr.getJSONObject(i).getString("talukaId");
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
     * Binds district entries; a row click both records the district and starts the next level of
     * fetches.
     */
    private class DistrictAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public DistrictAdpter(Activity mActivity, JSONArray arr) {
            adptArr = arr;
            activity = mActivity;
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
        public View getView(final int i, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {
                final TextView tvTalukaName = v.findViewById(R.id.tvTalukaName);
                tvTalukaName.setText(adptArr.getJSONObject(i).getString("districtName"));

                /**
                 * On List Item click get all talukas (and dealers) of the district
                 */
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The id is stored before the fetches so the dealer request below can
                            // reuse districtId. Talukas are always fetched, even for kinds whose
                            // taluka field is hidden; dealers are fetched only when the activity
                            // field type is dealerToExe.
                            tvDistrict.setText(adptArr.getJSONObject(i).getString("districtName"));
                            districtId = adptArr.getJSONObject(i).getString("districtId");
                            districtDialog.dismiss();
                            getAllDistrict("taluka", adptArr.getJSONObject(i).getString("districtId"));
                            if (type.equalsIgnoreCase(CONSTANTS.dealerToExe)) {
                                getAllDistrict("dealers", districtId);
                            }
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
     * Binds dealer entries fetched for the chosen district; each row shows firmName.
     */
    private class DealerAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public DealerAdpter(Activity mActivity, JSONArray arr) {
            adptArr = arr;
            activity = mActivity;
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
        public View getView(final int i, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {
                final TextView tvTalukaName = v.findViewById(R.id.tvTalukaName);
                tvTalukaName.setText(adptArr.getJSONObject(i).getString("firmName"));

                /**
                 * On List Item click select the dealer
                 */
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvDealer.setText(adptArr.getJSONObject(i).getString("firmName"));
                            // The dealer's id is taken from the entry's "leadId" key, and
                            // saveAllotment sends it as "dealerId".
                            dealerId = adptArr.getJSONObject(i).getString("leadId");
                            dealerDialog.dismiss();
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
     * Binds the state list loaded in onCreate; a row click starts the district fetch.
     */
    private class StateAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public StateAdpter(Activity mActivity, JSONArray arr) {
            adptArr = arr;
            activity = mActivity;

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
        public View getView(final int i, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {
                final TextView tvTalukaName = v.findViewById(R.id.tvTalukaName);
                tvTalukaName.setText(adptArr.getJSONObject(i).getString("stateName"));

                /**
                 * On List Item click get all districts of the state
                 */
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Picking a state fetches its districts only; talukas and dealers are
                            // not refetched until a district row is tapped.
                            tvState.setText(adptArr.getJSONObject(i).getString("stateName"));
                            stateId = adptArr.getJSONObject(i).getString("stateId");
                            stateDialog.dismiss();
                            getAllDistrict("district", adptArr.getJSONObject(i).getString("stateId"));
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
     * Taps on the labels open their dialogs; the save button runs the checks for the current kind.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvTaluka:
                // A dialog whose list has no adapter yet, because its fetch has not run or has
                // failed, opens empty.
                talukaDialog.show();
                break;

            case R.id.tvDistrict:
                districtDialog.show();
                break;


            case R.id.tvState:
                stateDialog.show();
                break;

            case R.id.tvSalesManager:
                salesManagerDialog.show();
                break;

            case R.id.tvSalesExecutive:
                salesExecutiveDialog.show();
                break;


            case R.id.tvDealer:
                dealerDialog.show();
                break;

            // Order is network check, then the validator for the current kind, then saveAllotment;
            // nothing is sent when validation fails, and an unknown kind sends nothing.
            case R.id.btnSaveAllotment:
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (type.equalsIgnoreCase(CONSTANTS.disToManager)) {
                        if (isValidInputForDisToManager()) {
                            saveAllotment();
                        }
                    } else if (type.equalsIgnoreCase(CONSTANTS.exeToManager)) {
                        if (isValidInputForExeToManager()) {
                            saveAllotment();
                        }
                    } else if (type.equalsIgnoreCase(CONSTANTS.exeToTaluka)) {
                        if (isValidInputForExeToTaluka()) {
                            saveAllotment();
                        }
                    } else if (type.equalsIgnoreCase(CONSTANTS.dealerToExe)) {
                        if (isValidInputForDealerToExe()) {
                            saveAllotment();
                        }
                    }
                } else {
                    Toast.makeText(AllotmentActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * validate dealer to executive allotment
     */
    private boolean isValidInputForDealerToExe() {
        // The validators check the label text that row clicks fill, in screen order, and stop at
        // the first empty one. Example: with an executive chosen but no state, tvState gets the
        // error and focus and false is returned.
        if (tvSalesExecutive.getText().toString().isEmpty()) {
            tvSalesExecutive.setError("Please select executive");
            tvSalesExecutive.requestFocus();
            return false;
        } else if (tvState.getText().toString().isEmpty()) {
            tvState.setError("Please select state");
            tvState.requestFocus();
            return false;
        } else if (tvDistrict.getText().toString().isEmpty()) {
            tvDistrict.setError("Please select district");
            tvDistrict.requestFocus();
            return false;
        } else if (tvDealer.getText().toString().isEmpty()) {
            tvDealer.setError("Please select dealer");
            tvDealer.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * validate executive to taluka allotment
     */
    private boolean isValidInputForExeToTaluka() {
        // Same pattern for the taluka kind, ending with the taluka label.
        if (tvSalesExecutive.getText().toString().isEmpty()) {
            tvSalesExecutive.setError("Please select executive");
            tvSalesExecutive.requestFocus();
            return false;
        } else if (tvState.getText().toString().isEmpty()) {
            tvState.setError("Please select state");
            tvState.requestFocus();
            return false;
        } else if (tvDistrict.getText().toString().isEmpty()) {
            tvDistrict.setError("Please select district");
            tvDistrict.requestFocus();
            return false;
        } else if (tvTaluka.getText().toString().isEmpty()) {
            tvTaluka.setError("Please select taluka");
            tvTaluka.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * validate executive to manager allotment
     */
    private boolean isValidInputForExeToManager() {
        // Only the two person labels are visible for this kind, so only they are checked.
        if (tvSalesManager.getText().toString().isEmpty()) {
            tvSalesManager.setError("Please select manager");
            tvSalesManager.requestFocus();
            return false;
        } else if (tvSalesExecutive.getText().toString().isEmpty()) {
            tvSalesExecutive.setError("Please select executive");
            tvSalesExecutive.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * validate district to manager allotment
     */
    private boolean isValidInputForDisToManager() {
        // Needs manager, state and district; the state is checked only as a label, and its id is
        // not sent.
        if (tvSalesManager.getText().toString().isEmpty()) {
            tvSalesManager.setError("Please select manager");
            tvSalesManager.requestFocus();
            return false;
        } else if (tvState.getText().toString().isEmpty()) {
            tvState.setError("Please select state");
            tvState.requestFocus();
            return false;
        } else if (tvDistrict.getText().toString().isEmpty()) {
            tvDistrict.setError("Please select district");
            tvDistrict.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the POST body and URL for the current kind, shows a blocking progress dialog, and
     * sends the request. On a 200 status it returns to HomeActivity; otherwise the screen stays
     * open so the user can change the picks and retry.
     */
    private void saveAllotment() {
        try {

            JSONObject jsonBody = new JSONObject();
            // url stays null if type matches none of the four kinds; onClick only calls this
            // method after one of the four validators has passed.
            String url = null;
            if (type.equalsIgnoreCase(CONSTANTS.disToManager)) {
                url = CONSTANTS.URL_ALLOT_DIS_TO_MANAGER;
                // Each key is added once to a fresh object, so accumulate here stores a single
                // value, as put would.
                jsonBody.accumulate("managerId", salesManagerId);
                jsonBody.accumulate("districtId", districtId);

            } else if (type.equalsIgnoreCase(CONSTANTS.exeToManager)) {
                url = CONSTANTS.URL_ALLOT_EXE_TO_MANAGER;
                jsonBody.accumulate("managerId", salesManagerId);
                jsonBody.accumulate("executiveId", salesExecutiveId);
            } else if (type.equalsIgnoreCase(CONSTANTS.exeToTaluka)) {
                url = CONSTANTS.URL_ALLOT_EXE_TO_TALUKA;
                jsonBody.accumulate("talukaId", talukaId);
                jsonBody.accumulate("executiveId", salesExecutiveId);
            } else if (type.equalsIgnoreCase(CONSTANTS.dealerToExe)) {
                url = CONSTANTS.URL_ALLOT_DEALER_TO_EXE;
                jsonBody.accumulate("dealerId", dealerId);
                jsonBody.accumulate("executiveId", salesExecutiveId);
            }

            // The dialog cannot be cancelled by the user; only the response or error listener
            // closes it.
            progressDialog = new ProgressDialog(AllotmentActivity.this);
            progressDialog.setMessage("Allotting details please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            CONSTANTS.printLog(type + " allotment add urlll " + url + " allot obj " + jsonBody.toString());

            // JsonObjectRequest sends jsonBody as the request body and parses the reply as a
            // JSONObject before calling the listener.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The dialog is dismissed before the reply is read, so a missing
                                // "status" or "message" key cannot leave it on screen.
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of allotment " + type + response.toString());
                                // On a 200 status the server's message is shown and the screen
                                // goes home; any other status shows the message and keeps the form
                                // as it is.
                                if (response.getInt("status") == 200) {
                                    Toast.makeText(AllotmentActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(AllotmentActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Toast.makeText(AllotmentActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network, timeout or HTTP errors close the dialog and show the common
                    // message; the form stays filled for another try.
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(AllotmentActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                // Same Basic authorization header as the GET requests.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            // Retry policy for the request
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(AllotmentActivity.this);
            // Uses the same timeout and retry settings as the list requests, so a timed-out POST
            // can be sent again by Volley.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding the request to the queue
            requestQueue.add(jsonObjReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super finishes this activity, and HomeActivity is then started in its place, the same route
     * the toolbar's up arrow takes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        // requestQueue is still null if no request was ever made, as when onCreate found no
        // network.
        super.onDestroy();
    }
}
