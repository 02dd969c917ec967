/*
 * Collects a product complaint through a form and posts it as JSON to the complaint endpoint with
 * Volley. onCreate wires the views and builds five list dialogs that share one layout (four for
 * dealer logins). With a network connection it then requests the state and product lists. Picking
 * a state requests that state's districts. Picking a district requests its talukas and, for
 * non-dealer logins, its dealers. Each pick stores an id in an activity field, and submitComplaint
 * later reads those fields. The submit button runs isValidInput first, then turns the three date
 * labels into epoch milliseconds and sends the form.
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick method handles taps from the submit button, the three date labels and the selector
 * labels, dispatching on the tapped view's id.
 */
public class AddComplaintActivity extends AppCompatActivity implements View.OnClickListener {

    CheckBox cbSameAsAbove;
    EditText etWhatsappNumber, etCustomerName, etCustomerEmail, etCustomerMobile, etAddressLine1, etAddressLine2;
    EditText etQuantity, etBatchNo, etInvoiceNo, etQuantDefMaterial, etComplaintDesc;
    TextView tvInvoiceDate, tvInstallationDate, tvComplaintDate, tvProduct, tvState, tvDistrict, tvTaluka, tvDealer, tvDealerLabel;
    Button btnAddComplaint;
    /**
     * Server ids of the chosen state, district, taluka and product, kept as strings as read from
     * the response arrays. districtId and talukaId are reset to null whenever a parent selection
     * changes. productId stays null until a product row is tapped.
     */
    String stateId, districtId, talukaId, productId;

    /**
     * Each ListView sits inside its matching dialog and is looked up by the same id, lvTalukaList,
     * because every dialog inflates the same list layout.
     */
    ListView lvTalukaList, lvDistrictList, lvStateList, lvProductList, lvDealerList;
    /**
     * dealerDialog is only built for non-dealer logins, so for dealer logins it stays null and the
     * dealer label that opens it is hidden.
     */
    Dialog talukaDialog = null, districtDialog = null, stateDialog = null, productDialog = null, dealerDialog = null;

    /**
     * Session JSON from CONSTANTS.getSession. userId is read from it on submit, and leads.leadId
     * is read from it in onCreate when a dealer is logged in.
     */
    JSONObject userObject;

    /**
     * Today's date, used to seed the date picker. mMonth follows Calendar and is zero based, so
     * March is 2.
     */
    private int mYear, mMonth, mDay;
    /**
     * A single progress dialog field reused by the product fetch and the complaint submit. Each
     * call replaces it with a new instance, and the response and error callbacks dismiss whatever
     * instance the field holds at that moment.
     */
    ProgressDialog progressDialog;
    /**
     * An empty string means no dealer is chosen, and isValidInput rejects that. For dealer logins
     * onCreate fills it from the session; for other logins a tap in the dealer list fills it.
     */
    String dealerId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // All setup runs inside one try block. A failure part way, such as a session without the
        // leads object for a dealer login, shows the common error toast and leaves the views after
        // that point unwired.
        try {
            setContentView(R.layout.activity_add_complaint);
            // Keeps the soft keyboard closed when the form opens, even though the first focusable
            // views are text fields.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Complaint");

            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            // The toolbar's up arrow starts HomeActivity and finishes this screen rather than
            // popping the back stack, matching onBackPressed at the end of the class.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddComplaintActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            // Seeds the picker date. openDatePicker recomputes these values on every call anyway,
            // so the picker always opens on the current day.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            // The session must be loaded before the dealer branch below, which reads leads.leadId
            // from it.
            userObject = CONSTANTS.getSession(this);

            tvDealerLabel = findViewById(R.id.tvDealerLabel);
            cbSameAsAbove = findViewById(R.id.cbSameAsAbove);
            etWhatsappNumber = findViewById(R.id.etWhatsappNumber);
            etCustomerName = findViewById(R.id.etCustomerName);
            etCustomerEmail = findViewById(R.id.etCustomerEmail);
            etCustomerMobile = findViewById(R.id.etCustomerMobile);
            etAddressLine1 = findViewById(R.id.etAddressLine1);
            etAddressLine2 = findViewById(R.id.etAddressLine2);
            etQuantity = findViewById(R.id.etQuantity);
            etBatchNo = findViewById(R.id.etBatchNo);
            etInvoiceNo = findViewById(R.id.etInvoiceNo);
            etQuantDefMaterial = findViewById(R.id.etQuantDefMaterial);
            etComplaintDesc = findViewById(R.id.etComplaintDesc);
            tvInvoiceDate = findViewById(R.id.tvInvoiceDate);
            tvInstallationDate = findViewById(R.id.tvInstallationDate);
            tvComplaintDate = findViewById(R.id.tvComplaintDate);
            tvProduct = findViewById(R.id.tvProduct);
            tvDealer = findViewById(R.id.tvDealer);
            tvState = findViewById(R.id.tvState);
            tvDistrict = findViewById(R.id.tvDistrict);
            tvTaluka = findViewById(R.id.tvTaluka);
            btnAddComplaint = findViewById(R.id.btnAddComplaint);
            // Every tap target uses this activity as its listener, so the ids handled in onClick
            // must match the views registered here.
            btnAddComplaint.setOnClickListener(this);
            tvInstallationDate.setOnClickListener(this);
            tvInvoiceDate.setOnClickListener(this);
            tvComplaintDate.setOnClickListener(this);
            tvState.setOnClickListener(this);
            tvDistrict.setOnClickListener(this);
            tvTaluka.setOnClickListener(this);
            tvDealer.setOnClickListener(this);
            tvTaluka.setOnClickListener(this);
            tvProduct.setOnClickListener(this);

            // Each selector dialog is built once here and reused. Its list only gets an adapter
            // when the matching request returns, so opening a dialog before that shows an empty
            // list.
            talukaDialog = new Dialog(this);
            talukaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            talukaDialog.setContentView(R.layout.taluka_list_dialog);
            talukaDialog.setCancelable(true);
            lvTalukaList = talukaDialog.findViewById(R.id.lvTalukaList);

            districtDialog = new Dialog(this);
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.taluka_list_dialog);
            districtDialog.setCancelable(true);
            lvDistrictList = districtDialog.findViewById(R.id.lvTalukaList);

            stateDialog = new Dialog(this);
            stateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stateDialog.setContentView(R.layout.taluka_list_dialog);
            stateDialog.setCancelable(true);
            lvStateList = stateDialog.findViewById(R.id.lvTalukaList);

            productDialog = new Dialog(this);
            productDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            productDialog.setContentView(R.layout.taluka_list_dialog);
            productDialog.setCancelable(true);
            lvProductList = productDialog.findViewById(R.id.lvTalukaList);

            // For a dealer login the dealer is the logged-in lead itself. Its id is read as an int
            // and turned into a string so it has the same form as ids picked from the dealer list.
            // The dealer selector is hidden and its dialog never built. Other logins get a dealer
            // dialog that is filled after a district is picked.
            if (CONSTANTS.isDealerLogin) {
                dealerId = String.valueOf(userObject.getJSONObject("leads").getInt("leadId"));
                tvDealer.setVisibility(View.GONE);
                tvDealerLabel.setVisibility(View.GONE);
            } else {
                dealerDialog = new Dialog(this);
                dealerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dealerDialog.setContentView(R.layout.taluka_list_dialog);
                dealerDialog.setCancelable(true);
                lvDealerList = dealerDialog.findViewById(R.id.lvTalukaList);
            }


            // Ticking the box copies the customer's mobile number into the WhatsApp field, and
            // unticking clears that field.
            cbSameAsAbove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // Copies only when the mobile has at least ten characters. For "98765" the
                        // error is set and the box is unticked, which calls this listener again
                        // with false and clears the WhatsApp field. Setting true in the success
                        // branch triggers no second call, since CompoundButton only notifies on an
                        // actual change.
                        if (!etCustomerMobile.getText().toString().isEmpty() && etCustomerMobile.getText().toString().length() >= 10) {
                            etWhatsappNumber.setText(etCustomerMobile.getText().toString());
                            cbSameAsAbove.setChecked(true);
                        } else {
                            etCustomerMobile.setError("Please fill mobile number first");
                            cbSameAsAbove.setChecked(false);
                        }
                    } else {
                        // Clears the WhatsApp field on every untick, including text the user typed
                        // there by hand.
                        etWhatsappNumber.setText("");
                    }
                }
            });

            // The two initial loads: the state list (the empty param is ignored for the state
            // type) and the product list. The district, taluka and dealer lists are requested
            // later, from the selection handlers.
            if (CONSTANTS.haveNetworkConnection(this)) {
                getAllDistrict("state","");
                getAllProducts();
            } else {
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Picks the action by view id.
        switch (v.getId()) {
            case R.id.btnAddComplaint:
                // The network check runs before validation, and validation runs before sending, so
                // a device without a connection only gets the toast and no field errors.
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        submitComplaint();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvInstallationDate:
                openDatePicker("installation-date");
                break;
            case R.id.tvInvoiceDate:
                openDatePicker("invoice-date");
                break;
            case R.id.tvComplaintDate:
                openDatePicker("complaint-date");
                break;
            // The selector dialogs are only shown here. What they list depends on the earlier
            // fetch for that level, for example talukas only appear after a district was picked.
            case R.id.tvTaluka:
                talukaDialog.show();
                break;
            case R.id.tvDistrict:
                districtDialog.show();
                break;
            case R.id.tvState:
                stateDialog.show();
                break;
            case R.id.tvProduct:
                productDialog.show();
                break;
            // Dealer logins never reach this case, because their dealer label is hidden in
            // onCreate.
            case R.id.tvDealer:
                dealerDialog.show();
                break;
        }
    }

    /**
     * Requests the product list as a paged POST and fills the product dialog's list. Only the
     * first page of up to 100 products, ordered by productId descending, is asked for, so the
     * dialog never lists more than that page.
     */
    private void getAllProducts() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we fetch all products...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            JSONObject object = new JSONObject();
            // The paging and sort values are sent as JSON strings, not numbers.
            object.accumulate("numPerPage", "100");
            object.accumulate("orderBy", "productId");
            object.accumulate("orderType", "DESC");
            object.accumulate("pageNum", "1");
            object.accumulate("searchKey", "");

            CONSTANTS.printLog("products add urlll " + CONSTANTS.URL_LIST_PRODUCT + " products " + object.toString());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_LIST_PRODUCT, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // The progress dialog is dismissed before parsing, so a malformed
                                // body still releases the non-cancelable dialog. The exception is
                                // only printed.
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of products " + response.toString());
                                // Success is judged by the status field in the response body, not
                                // by the HTTP status code.
                                if (response.getInt("status") == 200) {
                                    // With an empty result the product list gets no adapter, the
                                    // product label stays empty, and isValidInput then blocks
                                    // submitting.
                                    if (response.getJSONArray("result").length() == 0) {
                                        Toast.makeText(AddComplaintActivity.this, "Products not found", Toast.LENGTH_LONG).show();
                                    } else {
                                        ProductAdapter productAdapter = new ProductAdapter(AddComplaintActivity.this, response.getJSONArray("result"));
                                        lvProductList.setAdapter(productAdapter);
                                    }
                                } else {
                                    Toast.makeText(AddComplaintActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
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
                    Toast.makeText(AddComplaintActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            // A new request queue is created for each call instead of sharing one across the
            // activity.
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            // The initial timeout is CONSTANTS.MAX_REQ_TIME milliseconds, with Volley's default
            // retry count and backoff multiplier.
            int socketTimeout = CONSTANTS.MAX_REQ_TIME;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            jsObjRequest.setRetryPolicy(policy);

            // add the request object to the queue to be executed
            requestQueue.add(jsObjRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the dealers of one district with a GET whose district id is appended directly to the
     * dealer URL, and fills the dealer dialog's list. It is only called for non-dealer logins,
     * from the district row handler.
     */
    private void getAllDealers(int districtId) {
        String url = CONSTANTS.URL_LIST_DEALERS + districtId;
        CONSTANTS.printLog("calling dealers urll " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            CONSTANTS.printLog("response dealerss deatata " + response);
                            // An empty result shows the no-data toast and leaves any previous
                            // dealer adapter in place. Network errors are only logged, with no
                            // toast, and no progress dialog is involved.
                            if (object.getInt("status") == 200) {
                                if(object.getJSONArray("result").length() > 0) {
                                    DealerAdpter dealerAdpter = new DealerAdpter(AddComplaintActivity.this, object.getJSONArray("result"));
                                    lvDealerList.setAdapter(dealerAdpter);
                                }else{
                                    Toast.makeText(AddComplaintActivity.this, CONSTANTS.NO_DATA_MSG, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(AddComplaintActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return headers;
            }

            // The params map is empty; a GET sends no body, and the only input is the id in the
            // URL.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        int socketTimeout = CONSTANTS.MAX_REQ_TIME;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);

        // add the request object to the queue to be executed
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the complaint JSON from the form and the stored selection ids and POSTs it. It is
     * only called after isValidInput passed, so the three date labels are non-empty. A parse or
     * JSON failure is only printed: no dialog is shown and nothing is sent.
     */
    private void submitComplaint() {
        try {
            // The labels are written by openDatePicker without zero padding, as in 5-3 followed by
            // the year. SimpleDateFormat still parses them, because its numeric fields accept
            // fewer digits when parsing.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            // getTime gives milliseconds since the epoch for local midnight of the chosen day, in
            // the device's default time zone.
            long invoiceDate = sdf.parse(tvInvoiceDate.getText().toString()).getTime();
            long installationDate = sdf.parse(tvInstallationDate.getText().toString()).getTime();
            long complaintDate = sdf.parse(tvComplaintDate.getText().toString()).getTime();

            JSONObject jsonObject = new JSONObject();
            // The location values are whatever the CONSTANTS static fields hold at submit time.
            // They are not read or refreshed on this screen.
            jsonObject.accumulate("locationLattitude", CONSTANTS.latitude);
            jsonObject.accumulate("locationLongitude", CONSTANTS.longitude);
            jsonObject.accumulate("locationString", CONSTANTS.strAddress);
            // userId is read from the session as an int. A session without it throws here, before
            // the progress dialog opens.
            jsonObject.accumulate("userId", userObject.getInt("userId"));
            jsonObject.accumulate("customerFullName", etCustomerName.getText().toString());
            jsonObject.accumulate("email", etCustomerEmail.getText().toString());
            jsonObject.accumulate("mobileNumber", etCustomerMobile.getText().toString());
            jsonObject.accumulate("addressLine1", etAddressLine1.getText().toString());
            jsonObject.accumulate("addressLine2", etAddressLine2.getText().toString());
            jsonObject.accumulate("districtId", districtId);
            jsonObject.accumulate("talukaId", talukaId);
            jsonObject.accumulate("complaintDate", complaintDate);
            jsonObject.accumulate("invoiceDate", invoiceDate);
            jsonObject.accumulate("systemInstallationDate", installationDate);
            jsonObject.accumulate("complaintDescription", etComplaintDesc.getText().toString());
            jsonObject.accumulate("quantitySupplied", etQuantity.getText().toString());
            jsonObject.accumulate("batchNumber", etBatchNo.getText().toString());
            jsonObject.accumulate("invoiceNumber", etInvoiceNo.getText().toString());
            jsonObject.accumulate("quantityOfDefectiveMaterial", etQuantDefMaterial.getText().toString());
            // dealerId comes from the session for dealer logins or from the dealer list otherwise.
            // districtId, talukaId and productId come from the selection handlers.
            jsonObject.accumulate("dealerId", dealerId);
            jsonObject.accumulate("productId", productId);
            jsonObject.accumulate("whatsAppNo", etWhatsappNumber.getText().toString());


            // The progress dialog is created only after the JSON is built, so an exception above
            // never leaves a non-cancelable dialog on screen.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while you register your complaint...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("complaint add urlll " + CONSTANTS.URL_ADD_COMPLAINT + " complaint " + jsonObject.toString());

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_ADD_COMPLAINT, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of lead " + response.toString());
                                // On success the server's message is shown, HomeActivity is
                                // started and this screen finishes. On any other status the form
                                // stays filled so the user can correct it and submit again.
                                if (response.getInt("status") == 200) {
                                    Toast.makeText(AddComplaintActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(AddComplaintActivity.this, HomeActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Toast.makeText(AddComplaintActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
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
                    Toast.makeText(AddComplaintActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);

            int socketTimeout = CONSTANTS.MAX_REQ_TIME;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            jsObjRequest.setRetryPolicy(policy);

            // add the request object to the queue to be executed
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker on today's date and writes the picked date into the label chosen by
     * type. Unknown type strings leave every label unchanged.
     */
    private void openDatePicker(final String type) {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (type.equalsIgnoreCase("installation-date")) {
                            // monthOfYear is zero based, so it is shifted by one. For example, day
                            // 5 of monthOfYear 2 gives a label that starts "5-3-", which
                            // submitComplaint parses back with dd-MM-yyyy.
                            tvInstallationDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        } else if (type.equalsIgnoreCase("invoice-date")) {
                            tvInvoiceDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        } else if (type.equalsIgnoreCase("complaint-date")) {
                            tvComplaintDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        }
                    }
                }, mYear, mMonth, mDay);
        dpd.show();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, marking and focusing only
     * that field, so the user sees one error at a time. It returns true only when every check
     * passes.
     */
    private boolean isValidInput() {
        if (tvComplaintDate.getText().toString().isEmpty()) {
            tvComplaintDate.setError("Please select date");
            tvComplaintDate.requestFocus();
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
        } else if (dealerId.isEmpty()) {
            Toast.makeText(this, "Please select dealer", Toast.LENGTH_LONG).show();
            return false;
        } else if (etCustomerName.getText().toString().trim().isEmpty()) {
            etCustomerName.setError("Please enter name");
            etCustomerName.requestFocus();
            return false;
        } else if (etCustomerMobile.getText().toString().trim().isEmpty()) {
            etCustomerMobile.setError("Please enter mobile number");
            etCustomerMobile.requestFocus();
            return false;
        } else if (etCustomerMobile.getText().toString().length() < 10) {
            etCustomerMobile.setError("Enter 10 digit mobile number");
            etCustomerMobile.requestFocus();
            return false;
        } else if (etCustomerMobile.getText().toString().trim().equalsIgnoreCase("0000000000")) {
            etCustomerMobile.setError("Please enter valid mobile number");
            etCustomerMobile.requestFocus();
            return false;
        } else if (etCustomerMobile.getText().toString().startsWith("1") || etCustomerMobile.getText().toString().startsWith("2") || etCustomerMobile.getText().toString().startsWith("3")
                || etCustomerMobile.getText().toString().startsWith("4") || etCustomerMobile.getText().toString().startsWith("5")) {
            etCustomerMobile.setError("Enter valid mobile");
            etCustomerMobile.requestFocus();
            return false;
        } else if (etAddressLine1.getText().toString().trim().isEmpty()) {
            etAddressLine1.setError("Enter valid address");
            etAddressLine1.requestFocus();
            return false;
        } else if (tvProduct.getText().toString().isEmpty()) {
            tvProduct.setError("Select product");
            tvProduct.requestFocus();
            return false;
        } else if (etQuantity.getText().toString().isEmpty()) {
            etQuantity.setError("Enter quantity supplied");
            etQuantity.requestFocus();
            return false;
        } else if (tvInstallationDate.getText().toString().isEmpty()) {
            tvInstallationDate.setError("Select installation date");
            tvInstallationDate.requestFocus();
            return false;
        } else if (etBatchNo.getText().toString().isEmpty()) {
            etBatchNo.setError("Enter batch number");
            etBatchNo.requestFocus();
            return false;
        } else if (etInvoiceNo.getText().toString().isEmpty()) {
            etInvoiceNo.setError("Enter invoice number");
            etInvoiceNo.requestFocus();
            return false;
        } else if (tvInvoiceDate.getText().toString().isEmpty()) {
            tvInvoiceDate.setError("Select invoice date");
            tvInvoiceDate.requestFocus();
            return false;
        } else if (etQuantDefMaterial.getText().toString().isEmpty()) {
            etQuantDefMaterial.setError("Enter quantity of defective material");
            etQuantDefMaterial.requestFocus();
            return false;
        } else if (etComplaintDesc.getText().toString().isEmpty()) {
            etComplaintDesc.setError("Enter description");
            etComplaintDesc.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /*
    type "state" - list all states
    type "district" - list districts of the state id in param
    any other type - list talukas of the district id in param
     */
    private void getAllDistrict(final String type,String param) {
        // The request URL depends on type. For the district and taluka types the param id is
        // appended directly to the base URL, and the state type ignores param.
        String url;

        if(type.equalsIgnoreCase("state")){
            url = CONSTANTS.URL_LIST_STATE;
        } else if(type.equalsIgnoreCase("district")){
            url = CONSTANTS.URL_LIST_DISTRICT + param;
        }else{
            url = CONSTANTS.URL_LIST_TALUKA + param;
        }
        CONSTANTS.printLog("calling urll " + url);

        // This uses the shared CONSTANTS loading dialog rather than progressDialog. It is hidden
        // as soon as a response or an error arrives.
        CONSTANTS.showDialog(this,"Fetching data");

        // The response listener hides the loading dialog first, then parses the string body and
        // hands the result array to the adapter chosen by the same type used for the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            CONSTANTS.hideLoading();
                            JSONObject object = new JSONObject(response);
                            CONSTANTS.printLog("response district deatata " + response);
                            if (object.getInt("status") == 200) {

                                // Unlike the product fetch there is no empty-result toast here: an
                                // empty array just gives an empty list in the dialog.
                                if (type.equalsIgnoreCase("state")) {
                                    StateAdapter stateAdapter = new StateAdapter(AddComplaintActivity.this, object.getJSONArray("result"));
                                    lvStateList.setAdapter(stateAdapter);
                                }else if(type.equalsIgnoreCase("district")){
                                    DistrictAdpter districtAdpter = new DistrictAdpter(AddComplaintActivity.this, object.getJSONArray("result"));
                                    lvDistrictList.setAdapter(districtAdpter);
                                }else {
                                    // Any type other than state or district lands here. The
                                    // district row handler passes "taluka".
                                    TalukaAdpter talukAdpter = new TalukaAdpter(AddComplaintActivity.this, object.getJSONArray("result"));
                                    lvTalukaList.setAdapter(talukAdpter);
                                }
                            } else {
                                // A non-200 status leaves the previous adapter of that list in
                                // place and shows the server's message.
                                Toast.makeText(AddComplaintActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                CONSTANTS.hideLoading();
                // Network errors also show the common error toast, unlike getAllDealers, which
                // only logs them.
                Toast.makeText(AddComplaintActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        int socketTimeout = CONSTANTS.MAX_REQ_TIME;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);

        // add the request object to the queue to be executed
        requestQueue.add(stringRequest);
    }

    /**
     * Lists state names from the JSON array it is given and, on a tap, records the state and
     * starts the district fetch. A new adapter replaces the old one on every fetch.
     */
    private class StateAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;


        /**
         * The activity argument is stored, but rows are inflated through the enclosing activity's
         * getSystemService.
         */
        public StateAdapter(Activity activity, JSONArray arr) {
            adptArr = arr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // One row per array element, so an empty array gives an empty dialog.
            return adptArr.length();
        }

        @Override
        public Object getItem(int position) {
            // The list is never read through getItem or getItemId; the click handlers index
            // adptArr directly with the captured position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // a fresh click listener bound to its own position.
            View rowView;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);
            try {

                final TextView tvTalukaName = rowView.findViewById(R.id.tvTalukaName);
                // A row whose element lacks stateName throws here. It is printed and returned
                // without a text or click listener.
                tvTalukaName.setText(adptArr.getJSONObject(position).getString("stateName"));


                // The click is bound to the row's text view, not set as an item click on the
                // ListView.
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvState.setText(adptArr.getJSONObject(position).getString("stateName"));
                            stateId = adptArr.getJSONObject(position).getString("stateId");
                            // The district and taluka of the former state no longer apply.
                            districtId = null;
                            talukaId = null;
                            tvDistrict.setText("");
                            tvTaluka.setText("");
                            stateDialog.dismiss();

                            // Requests the chosen state's districts. The district dialog shows the
                            // new list once the response arrives.
                            getAllDistrict("district",adptArr.getJSONObject(position).getString("stateId"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;

        }
    }

    /**
     * Lists district names from the given array. A tap records the district, clears the taluka,
     * and starts the taluka and dealer fetches.
     */
    private class DistrictAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;


        public DistrictAdpter(Activity activity, JSONArray arr) {
            adptArr = arr;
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
            View rowView;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);
            try {

                final TextView tvTalukaName = rowView.findViewById(R.id.tvTalukaName);
                // Rows show districtName. The tap handler reads districtId from the same element,
                // once as a string and once as an int.
                tvTalukaName.setText(adptArr.getJSONObject(position).getString("districtName"));


                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvDistrict.setText(adptArr.getJSONObject(position).getString("districtName"));
                            districtId = adptArr.getJSONObject(position).getString("districtId");
                            // The taluka of the former district no longer applies.
                            talukaId = null;
                            tvTaluka.setText("");
                            districtDialog.dismiss();
                            // The network check covers both follow-up requests. Without a
                            // connection the district is still recorded, but the taluka and dealer
                            // lists keep their previous contents.
                            if (CONSTANTS.haveNetworkConnection(AddComplaintActivity.this)) {
                                getAllDistrict("taluka",adptArr.getJSONObject(position).getString("districtId"));
                                // Dealer requests are skipped for dealer logins, whose dealer
                                // dialog and list are never built in onCreate.
                                if (!CONSTANTS.isDealerLogin)
                                    getAllDealers(adptArr.getJSONObject(position).getInt("districtId"));
                            } else {
                                Toast.makeText(AddComplaintActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;

        }
    }

    /**
     * Lists taluka names from the given array. It is the last level of the location chain, so a
     * tap only records the taluka and starts no request.
     */
    private class TalukaAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;


        public TalukaAdpter(Activity activity, JSONArray arr) {
            adptArr = arr;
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
            View rowView;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);
            try {

                final TextView tvTalukaName = rowView.findViewById(R.id.tvTalukaName);
                tvTalukaName.setText(adptArr.getJSONObject(position).getString("talukaName"));


                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvTaluka.setText(adptArr.getJSONObject(position).getString("talukaName"));
                            talukaDialog.dismiss();
                            // talukaId is kept as the string value of the element's talukaId and
                            // is sent as-is in the complaint JSON.
                            talukaId = adptArr.getJSONObject(position).getString("talukaId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;

        }
    }

    /**
     * Lists product names from the product array fetched in onCreate. A tap records the product
     * name and id and closes the dialog.
     */
    private class ProductAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;


        public ProductAdapter(Activity activity, JSONArray arr) {
            adptArr = arr;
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
            View rowView;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);
            try {

                final TextView tvTalukaName = rowView.findViewById(R.id.tvTalukaName);
                tvTalukaName.setText(adptArr.getJSONObject(position).getString("productName"));


                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvProduct.setText(adptArr.getJSONObject(position).getString("productName"));
                            // productId is read as a string from the product element and later
                            // sent as-is in the complaint JSON.
                            productId = adptArr.getJSONObject(position).getString("productId");
                            productDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;

        }
    }

    /**
     * Lists dealer firm names for the chosen district. A tap stores the element's leadId as
     * dealerId. It is the same key that onCreate reads from the session for dealer logins, so both
     * paths fill dealerId with a lead id.
     */
    private class DealerAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;


        public DealerAdpter(Activity activity, JSONArray arr) {
            adptArr = arr;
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
            View rowView;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);
            try {

                final TextView tvTalukaName = rowView.findViewById(R.id.tvTalukaName);
                // Rows show firmName, which is also written into the dealer label on a tap.
                tvTalukaName.setText(adptArr.getJSONObject(position).getString("firmName"));


                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvDealer.setText(adptArr.getJSONObject(position).getString("firmName"));
                            dealerId = adptArr.getJSONObject(position).getString("leadId");
                            dealerDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;

        }
    }

    /**
     * The default back handling finishes this activity, and HomeActivity is started explicitly
     * afterwards. Leaving the form by back or by the toolbar arrow therefore always lands on the
     * home screen, and the entered data is discarded.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
