/*
 * Runs a form screen that creates a new lead, or edits one passed in as JSON through the
 * "lead_data" intent extra. onCreate finds the views and builds pick-list dialogs for state,
 * district, taluka, status, source, products and, for admins only, sales executives. It then
 * starts loading the state list and the product list, plus the sales executive list for admins.
 * Picking a state loads its districts and picking a district loads its talukas, and each pick
 * stores an id in an activity field. The inner adapters write the chosen name into a form TextView
 * and the id into stateId, districtId, talukaId or seId, while ProductAdapter maintains
 * productSelected. The submit button runs isValidInput and then addOrUpdateLead, which posts JSON
 * with Volley and returns to HomeActivity when the body's status is 200.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.elrivel.bizgrow.service.model.ProductBean;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all form state in plain fields shared by onCreate, the inner adapters and the submit path,
 * and handles every picker and button click itself through onClick.
 */
public class AddLeadActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Id of the sales executive an admin picked in SalesExecutiveAdapter, read there as a string.
     * It is sent as userId only when CONSTANTS.isAdminLogin is set, and it stays null until a pick
     * is made.
     */
    String seId;
    EditText etFirmName, etEmail, etOwnerName, etMobile, etWhatsappNumber, etAddressLine1, etAddressLine2;
    /**
     * Picker fields that open dialogs when tapped. isValidInput checks their visible text for
     * emptiness, and for status and source that text is exactly what addOrUpdateLead sends.
     */
    TextView tvLeadSource, tvSE, tvLeadStatus, tvState, tvTaluka, tvDistrict, tvProduct, tvLocationString, tvLocationChange,
            tvSELabel;
    Button btnAddLead;
    CheckBox cbSameAsAbove;
    LinearLayout llAddress;
    /**
     * Each of these lists sits inside its own dialog. Most of them are found by the same
     * R.id.lvTalukaList id because those dialogs all inflate the shared taluka_list_dialog layout.
     */
    ListView lvSE, lvTalukaList, lvDistrictList, lvStateList, lvStatusList, lvProductList, lvLeadSource;
    /**
     * Bottom sheet that holds the multi-select product list together with its two close controls.
     */
    BottomSheetDialog productDialog;
    ProgressBar pbProduct;
    TextView tvPMessage;
    ImageView ivCloseProduct;
    TextView tvProductClose;

    /**
     * The parsed "lead_data" extra, set only in update mode. addOrUpdateLead reads its leadId when
     * it submits.
     */
    JSONObject leadDataObj;
    /**
     * Chooses both the URL and the payload shape in addOrUpdateLead. It is true only when the
     * activity was started with "lead_data".
     */
    boolean updateLead = false;
    /**
     * Ids of the picked taluka, district and state. The adapters set them and clear the lower
     * levels whenever a higher level changes, and addOrUpdateLead sends districtId and talukaId.
     */
    String talukaId;
    String districtId;
    String stateId;

    /**
     * Shared by getAllProducts and addOrUpdateLead. Each call replaces the instance, and each
     * response handler dismisses whatever instance the field holds when the handler runs.
     */
    public ProgressDialog progressDialog;

    /**
     * Rebuilt from productSelected on every submit, then sent as leadInterests.
     */
    JSONArray productIds = new JSONArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_lead);
            // Keeps the soft keyboard hidden when the form opens, even though edit fields are
            // present.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Toolbar toolbar =  findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Lead");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

            // Toolbar navigation does not simply pop this screen. It starts HomeActivity and
            // finishes this activity, just as back press and the location-change link do.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AddLeadActivity.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            tvLocationChange = findViewById(R.id.tvLocationChange);
            tvLocationString = findViewById(R.id.tvLocationString);
            tvSELabel = findViewById(R.id.tvSELabel);
            tvLeadSource = findViewById(R.id.tvLeadSource);
            tvSE = findViewById(R.id.tvSE);
            tvLeadStatus = findViewById(R.id.tvLeadStatus);
            tvState = findViewById(R.id.tvState);
            tvTaluka = findViewById(R.id.tvTaluka);
            tvDistrict = findViewById(R.id.tvDistrict);
            etFirmName = findViewById(R.id.etFirmName);
            etEmail = findViewById(R.id.etEmail);
            etOwnerName = findViewById(R.id.etOwnerName);
            etMobile = findViewById(R.id.etMobile);
            tvProduct = findViewById(R.id.tvProduct);
            etWhatsappNumber = findViewById(R.id.etWhatsappNumber);
            etAddressLine1 = findViewById(R.id.etAddressLine1);
            etAddressLine2 = findViewById(R.id.etAddressLine2);
            btnAddLead = findViewById(R.id.btnAddLead);
            // Session JSON from CONSTANTS; addOrUpdateLead reads its int userId for users who are
            // not admins.
            userObject = CONSTANTS.getSession(AddLeadActivity.this);
            cbSameAsAbove = findViewById(R.id.cbSameAsAbove);
            llAddress = findViewById(R.id.llAddress);

            tvTaluka.setOnClickListener(this);
            tvDistrict.setOnClickListener(this);
            tvState.setOnClickListener(this);
            tvLeadStatus.setOnClickListener(this);
            tvProduct.setOnClickListener(this);
            tvLeadSource.setOnClickListener(this);
            tvSE.setOnClickListener(this);
            btnAddLead.setOnClickListener(this);
            tvLocationChange.setOnClickListener(this);

            // Copies the mobile number into the WhatsApp field when the box is ticked. Unticking
            // clears that field. When the mobile is too short, the handler's own setChecked(false)
            // fires this listener again with isChecked false, which empties the WhatsApp field as
            // well.
            cbSameAsAbove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        // Accepts a mobile number of at least 10 characters. For example, "98765"
                        // has length 5, so the box is unticked and the error is shown on the
                        // mobile field.
                        if (!etMobile.getText().toString().isEmpty() && etMobile.getText().toString().length() >= 10) {
                            etWhatsappNumber.setText(etMobile.getText().toString());
                            cbSameAsAbove.setChecked(true);
                        } else {
                            etMobile.setError("Please fill mobile number first");
                            cbSameAsAbove.setChecked(false);
                        }
                    } else {
                        etWhatsappNumber.setText("");
                    }

                }
            });

            // Taluka, district, state, status and source each get a plain untitled dialog built
            // from the same layout. Each list is looked up inside its own dialog, so the shared id
            // never clashes.
            talukaDialog = new Dialog(AddLeadActivity.this);
            talukaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            talukaDialog.setContentView(R.layout.taluka_list_dialog);
            talukaDialog.setCancelable(true);

            lvTalukaList = (ListView) talukaDialog.findViewById(R.id.lvTalukaList);

            districtDialog = new Dialog(AddLeadActivity.this);
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.taluka_list_dialog);
            districtDialog.setCancelable(true);

            lvDistrictList = (ListView) districtDialog.findViewById(R.id.lvTalukaList);

            stateDialog = new Dialog(AddLeadActivity.this);
            stateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stateDialog.setContentView(R.layout.taluka_list_dialog);
            stateDialog.setCancelable(true);

            lvStateList = (ListView) stateDialog.findViewById(R.id.lvTalukaList);

            statusDialog = new Dialog(AddLeadActivity.this);
            statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            statusDialog.setContentView(R.layout.taluka_list_dialog);
            statusDialog.setCancelable(true);

            lvStatusList = statusDialog.findViewById(R.id.lvTalukaList);

            sourceDialog = new Dialog(AddLeadActivity.this);
            sourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sourceDialog.setContentView(R.layout.taluka_list_dialog);
            sourceDialog.setCancelable(true);

            lvLeadSource = sourceDialog.findViewById(R.id.lvTalukaList);

            // The product picker is a bottom sheet instead of a plain dialog, and it gets its own
            // layout with a progress bar, a message text and two close controls.
            productDialog = new BottomSheetDialog(AddLeadActivity.this);
            View convertView = getLayoutInflater().inflate(R.layout.product_list_dialog, null);
            productDialog.setContentView(convertView);

            lvProductList = productDialog.findViewById(R.id.lvProductList);
           // The close icon and the close text both route to onClick, and both simply dismiss the
           // sheet.
           ivCloseProduct = productDialog.findViewById(R.id.ivCloseProduct);
           ivCloseProduct.setOnClickListener(this);
            pbProduct = productDialog.findViewById(R.id.pbProduct);
            tvPMessage = productDialog.findViewById(R.id.tvPMessage);
            tvProductClose = productDialog.findViewById(R.id.tvProductClose);
            tvProductClose.setOnClickListener(this);

            // Only admins choose a sales executive. For other users seDialog stays null and tvSE
            // plus its label are hidden, so the tvSE case in onClick cannot be tapped.
            if (CONSTANTS.isAdminLogin) {
                seDialog = new Dialog(AddLeadActivity.this);
                seDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                seDialog.setContentView(R.layout.taluka_list_dialog);
                seDialog.setCancelable(true);

                lvSE = seDialog.findViewById(R.id.lvTalukaList);

                // The sales executive list is requested only when a connection is present.
                // Otherwise a toast is shown and lvSE keeps no adapter.
                if (CONSTANTS.haveNetworkConnection(AddLeadActivity.this)) {
                    getAllSalesExecutive();
                } else {
                    Toast.makeText(AddLeadActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
            } else {
                tvSE.setVisibility(View.GONE);
                tvSELabel.setVisibility(View.GONE);
            }
            // Fills the status and source lists from fixed local data, so these two pickers work
            // even without a network.
            setupStatusDialog();

                // At start only the state list and the product list are fetched, and both requests
                // run at once. District and taluka lists wait until the user picks a state and
                // then a district.
                if (CONSTANTS.haveNetworkConnection(AddLeadActivity.this)) {
                    getAllDistrict("state", "");
                   getAllProducts();
                } else {
                    Toast.makeText(AddLeadActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }

            // Shows the address string held in CONSTANTS. The same value is sent as locationString
            // when a new lead is added.
            tvLocationString.setText(CONSTANTS.strAddress);

            // Update mode expects lead_data to contain a nested district.state object and a taluka
            // object. The address block in llAddress is hidden for edits.
            if (getIntent().getStringExtra("lead_data") != null) {
                //lead update
                llAddress.setVisibility(View.GONE);
                // Set before any parsing, so update mode stays on even if a later getString throws
                // and ends onCreate early.
                updateLead = true;
                String leadData = getIntent().getStringExtra("lead_data");
                System.out.println("lead data is " + leadData);
                leadDataObj = new JSONObject(leadData);
                // Each getString throws JSONException when its key is absent, which ends the
                // prefill and the rest of onCreate through the outer catch.
                etFirmName.setText(leadDataObj.getString("firmName"));
                etWhatsappNumber.setText(leadDataObj.getString("whatsappNumber"));
                etEmail.setText(leadDataObj.getString("email"));
                etMobile.setText(leadDataObj.getString("mobileNumber"));
                etAddressLine1.setText(leadDataObj.getString("addressLine1"));
                etAddressLine2.setText(leadDataObj.getString("addressLine2"));
                tvState.setText(leadDataObj.getJSONObject("district").getJSONObject("state").getString("stateName"));
                tvDistrict.setText(leadDataObj.getJSONObject("district").getString("districtName"));
                tvTaluka.setText(leadDataObj.getJSONObject("taluka").getString("talukaName"));
                // The ids are kept so an unchanged lead can be resubmitted without reopening the
                // pickers. Products, and an admin's sales executive, are not prefilled, so their
                // checks in isValidInput need a fresh pick on every update.
                stateId = leadDataObj.getJSONObject("district").getJSONObject("state").getString("stateId");
                districtId = leadDataObj.getJSONObject("district").getString("districtId");
                talukaId = leadDataObj.getJSONObject("taluka").getString("talukaId");
                // Status and source are written as plain text, so an unchanged edit still passes
                // their emptiness checks in isValidInput.
                tvLeadStatus.setText(leadDataObj.getString("status"));
                etOwnerName.setText(leadDataObj.getString("ownerName"));
                tvLeadSource.setText(leadDataObj.getString("leadSource"));
            } else {
                //lead add
                updateLead = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Status and source choices are hard-coded strings. Whichever entry is tapped is copied into
     * its TextView and later sent exactly as listed.
     */
    private void setupStatusDialog() {
        JSONArray statusData = new JSONArray();
        statusData.put("Hot");
        statusData.put("Warm");
        statusData.put("Cold");
        lvStatusList.setAdapter(new StatusAdapter(AddLeadActivity.this, statusData));

        JSONArray sourceData = new JSONArray();
        sourceData.put("ADVERTISEMENT");
        sourceData.put("EMPLOYEE REFERRAL");
        sourceData.put("CLIENT REFERRAL");
        sourceData.put("EXTERNAL REFERRAL");
        sourceData.put("WEBSITE");
        sourceData.put("CHANNEL PARTNER");
        sourceData.put("PUBLIC RELATION");
        sourceData.put("SALES");
        sourceData.put("SOCIAL MEDIA");
        sourceData.put("PAPER AD");
        sourceData.put("EMAIL");
        sourceData.put("SMS");
        sourceData.put("FROM ADMIN");
        sourceData.put("FROM MANAGER");
        lvLeadSource.setAdapter(new SourceAdapter(AddLeadActivity.this, sourceData));

    }

    /**
     * Dispatches every registered click by view id. Picker fields open their dialogs, the close
     * controls dismiss the product sheet, and the submit button runs the network check, then
     * validation, then the request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTaluka:
                talukaDialog.show();
                break;

            case R.id.tvDistrict:
                districtDialog.show();
                break;

            case R.id.tvState:
                stateDialog.show();
                break;

            case R.id.tvLeadStatus:
                statusDialog.show();

                break;
            case R.id.tvProduct:
                productDialog.show();

                break;
            case R.id.tvProductClose:
                productDialog.dismiss();

                break;

            case R.id.ivCloseProduct:
                productDialog.dismiss();

                break;
            case R.id.tvLeadSource:
                sourceDialog.show();

                break;
            case R.id.tvSE:
                seDialog.show();
                break;
            // Checks the connection before validating. A failed validation stops here with an
            // error shown on the first bad field, and no request is built.
            case R.id.btnAddLead:
                try {
                    if (CONSTANTS.haveNetworkConnection(AddLeadActivity.this)) {
                        if (isValidInput()) {
                            //add lead api call
                            addOrUpdateLead();
                        }
                    } else {
                        Toast.makeText(AddLeadActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Leaves the form for HomeActivity without saving, and anything typed is discarded
            // when this activity finishes.
            case R.id.tvLocationChange:
                startActivity(new Intent(AddLeadActivity.this, HomeActivity.class));
                finish();
                break;

        }

    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, setting an error and focus
     * on that field. Each tap therefore shows only one error. It returns true only when every
     * check passes.
     */
    private boolean isValidInput() {

        // The emptiness test runs on untrimmed text and the length test below on trimmed text. So
        // "A" fails with the length message (trimmed length 1 < 2) while "AB" passes.
        if (etFirmName.getText().toString().isEmpty()) {
            etFirmName.setError("Please enter firm name");
            etFirmName.requestFocus();
            return false;
        } else if (etOwnerName.getText().toString().isEmpty()) {
            etOwnerName.setError("Please enter owner name");
            etOwnerName.requestFocus();
            return false;
        } else if (etFirmName.getText().toString().trim().length() < 2) {
            etFirmName.setError("Name must be more than 2 chars");
            etFirmName.requestFocus();
            return false;
        } else if (etEmail.getText().toString().trim().isEmpty()) {
            etEmail.setError("Please enter email id");
            etEmail.requestFocus();
            return false;
        } else if (!CONSTANTS.emailValidator(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email id");
            etEmail.requestFocus();
            return false;
        } else if (etMobile.getText().toString().trim().isEmpty()) {
            etMobile.setError("Please enter mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etMobile.getText().toString().length() < 10) {
            etMobile.setError("Enter 10 digit mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etMobile.getText().toString().trim().equalsIgnoreCase("0000000000")) {
            etMobile.setError("Please enter valid mobile number");
            etMobile.requestFocus();
            return false;
        } else if ((etMobile.getText().toString().startsWith("1") || etMobile.getText().toString().startsWith("2") || etMobile.getText().toString().startsWith("3") || etMobile.getText().toString().startsWith("4") || etMobile.getText().toString().startsWith("5"))) {
            etMobile.setError("Enter valid mobile");
            etMobile.requestFocus();
            return false;
        } else if (etWhatsappNumber.getText().toString().trim().isEmpty()) {
            etWhatsappNumber.setError("Please enter mobile number");
            etWhatsappNumber.requestFocus();
            return false;
        } else if (etWhatsappNumber.getText().toString().length() < 10) {
            etWhatsappNumber.setError("Enter 10 digit mobile number");
            etWhatsappNumber.requestFocus();
            return false;
        } else if (etWhatsappNumber.getText().toString().trim().equalsIgnoreCase("0000000000")) {
            etWhatsappNumber.setError("Please enter valid mobile number");
            etWhatsappNumber.requestFocus();
            return false;
        } else if ((etWhatsappNumber.getText().toString().startsWith("1") || etWhatsappNumber.getText().toString().startsWith("2") || etWhatsappNumber.getText().toString().startsWith("3") || etWhatsappNumber.getText().toString().startsWith("4") || etWhatsappNumber.getText().toString().startsWith("5"))) {
            etWhatsappNumber.setError("Enter valid mobile");
            etWhatsappNumber.requestFocus();
            return false;
        } else if (etAddressLine1.getText().toString().isEmpty()) {
            etAddressLine1.setError("Please enter address");
            etAddressLine1.requestFocus();
            return false;
        } else if (tvProduct.getText().toString().isEmpty()) {
            tvProduct.setError("Please select product");
            tvProduct.requestFocus();
            return false;
        } else if (tvLeadStatus.getText().toString().isEmpty()) {
            tvLeadStatus.setError("Please select lead status");
            tvLeadStatus.requestFocus();
            return false;
        } else if (tvLeadSource.getText().toString().isEmpty()) {
            tvLeadSource.setError("Please select lead source");
            tvLeadSource.requestFocus();
            return false;
        } else if (tvDistrict.getText().toString().isEmpty()) {
            tvDistrict.setError("Please select district");
            tvDistrict.requestFocus();
            return false;
        } else if (tvTaluka.getText().toString().isEmpty()) {
            tvTaluka.setError("Please select taluka");
            tvTaluka.requestFocus();
            return false;
        } else if (CONSTANTS.isAdminLogin && tvSE.getText().toString().isEmpty()) {
            // An admin's lead goes to the chosen sales executive; the others send their own id.
            tvSE.setError("Please select sales executive");
            tvSE.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds the lead JSON and posts it. Update sends leadId from leadDataObj, while add sends
     * latitude, longitude and address from CONSTANTS instead. The common fields follow, then a
     * non-cancellable progress dialog is shown until either listener runs.
     */
    private void addOrUpdateLead() {
        try {
            String urlToCall;
            final JSONObject leadData = new JSONObject();
            if (updateLead) {
                urlToCall = CONSTANTS.URL_UPDATE_LEAD;
                leadData.accumulate("leadId", leadDataObj.getString("leadId"));

            } else {
                urlToCall = CONSTANTS.URL_ADD_LEAD;
                leadData.accumulate("locationLattitude", CONSTANTS.latitude);
                leadData.accumulate("locationLongitude", CONSTANTS.longitude);
                leadData.accumulate("locationString", CONSTANTS.strAddress);
            }
            // Reset on every submit, so tapping submit again after a failed response does not
            // duplicate entries in leadInterests.
            productIds = new JSONArray();

            // Each selected product becomes an object of its own. For example, selections with ids
            // 3 and 7 give [{"productId":3},{"productId":7}] in the order they were ticked.
            for (int i = 0; i < productSelected.size(); i++) {

                CONSTANTS.printLog("sizee " + productSelected.size() + " productsss name " + productSelected.get(i).getProductName() + " ");
                JSONObject object = new JSONObject();
                object.accumulate("productId", productSelected.get(i).getProductId());
                productIds.put(object);
            }

            // An admin's lead carries seId as a string, while any other user's lead carries the
            // session's int userId.
            if (CONSTANTS.isAdminLogin) {
                leadData.accumulate("userId", seId);
            } else {
                leadData.accumulate("userId", userObject.getInt("userId"));
            }
            // The text fields are sent exactly as typed, without trimming, even though validation
            // trimmed some of them.
            leadData.accumulate("firmName", etFirmName.getText().toString());
            leadData.accumulate("ownerName", etOwnerName.getText().toString());
            leadData.accumulate("email", etEmail.getText().toString());
            leadData.accumulate("mobileNumber", etMobile.getText().toString());
            leadData.accumulate("whatsappNumber", etWhatsappNumber.getText().toString());
            leadData.accumulate("addressLine1", etAddressLine1.getText().toString());
            leadData.accumulate("addressLine2", etAddressLine2.getText().toString());
            leadData.accumulate("leadSource", tvLeadSource.getText().toString());
            leadData.accumulate("status", tvLeadStatus.getText().toString());
            leadData.accumulate("leadInterests", productIds);
            leadData.accumulate("districtId", districtId);
            leadData.accumulate("talukaId", talukaId);
            // Non-cancellable, so the user cannot resubmit while the request is pending. Both the
            // success and the error listener dismiss it.
            progressDialog = new ProgressDialog(AddLeadActivity.this);
            progressDialog.setMessage("Saving your lead please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("lead add urlll " + urlToCall + " lead " + leadData.toString());
            JsonObjectRequest request =
                    new JsonObjectRequest(Request.Method.POST, urlToCall, leadData,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        progressDialog.dismiss();
                                        CONSTANTS.printLog("response of lead " + response.toString());
                                        // Success is judged by the status field in the JSON body,
                                        // not by the HTTP code. Any other status shows the
                                        // server's message and leaves the form open for another
                                        // attempt.
                                        if (response.getInt("status") == 200) {
                                            Toast.makeText(AddLeadActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(AddLeadActivity.this, HomeActivity.class);
                                            startActivity(intent);
                                            AddLeadActivity.this.finish();
                                        } else {
                                            Toast.makeText(AddLeadActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley errors, such as timeouts or HTTP failures, show only the
                            // generic message, and the form stays filled.
                            error.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(AddLeadActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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
            // A new RequestQueue is created for each call, and the timeout comes from
            // CONSTANTS.MAX_REQ_TIME combined with Volley's default retry count and backoff.
            RequestQueue requestQueue = Volley.newRequestQueue(AddLeadActivity.this);
            request.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Multi-select product list. Ticking a row appends a ProductBean to productSelected and
     * unticking removes the matching id, and after either change tvProduct is rewritten as the
     * names joined with ", ". getItem and getItemId return placeholders because the rows read
     * adptArr directly.
     */
    private class ProductAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;

        Activity activity;


        public ProductAdapter(Activity a, JSONArray arr) {
            adptArr = arr;
            activity = a;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call and ignores the recycled view. As a result, each
            // row's tick state comes only from productSelected, never from a reused checkbox.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.product_list_item_multiselect, viewGroup, false);
            try {
                TextView tvName = vi.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(i).getString("productName"));
                CheckBox cbProduct = vi.findViewById(R.id.cbProduct);
                // tick the box if this product is already among the selected ones
                for (int k = 0; k < productSelected.size(); k++) {

                    // Ids are compared as ints between the bean and the JSON row, so one id
                    // matches one product.
                    if (productSelected.get(k).getProductId() == adptArr.getJSONObject(i).getInt("productId")) {
                        cbProduct.setChecked(true);
                    }

                }
                // Attached after the prefill tick above. That setChecked therefore runs before any
                // listener exists and cannot add the same product a second time.
                cbProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            String name = "";
                            if (isChecked) {

                                ProductBean bean = new ProductBean();
                                bean.setProductId(adptArr.getJSONObject(i).getInt("productId"));
                                bean.setProductName(adptArr.getJSONObject(i).getString("productName"));
                                productSelected.add(bean);
                            } else {
                                for (int g = 0; g < productSelected.size(); g++) {
                                    if (adptArr.getJSONObject(i).getInt("productId") == productSelected.get(g).getProductId()) {
                                        productSelected.remove(g);
                                    }
                                }
                            }

                            // Rebuilds the label from the whole list in selection order. For
                            // example, ticking A then B gives "A, B", unticking A gives "B", and
                            // unticking everything gives "", which then fails isValidInput.
                            for (int j = 0; j < productSelected.size(); j++) {

                                if (name.isEmpty()) {
                                    name = productSelected.get(j).getProductName();
                                } else {
                                    name = name + ", " + productSelected.get(j).getProductName();
                                }

                            }

                            tvProduct.setText(name);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vi;
        }
    }


    /**
     * Single-choice list of sales executives, used only for admins. Each row shows "firstName
     * lastName", and tapping it sets tvSE, stores seId and closes the dialog.
     */
    private class SalesExecutiveAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;

        Activity activity;


        public SalesExecutiveAdapter(Activity a, JSONArray arr) {
            adptArr = arr;
            activity = a;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView tvName = vi.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(i).getString("firstName") + " " + adptArr.getJSONObject(i).getString("lastName"));
                // The click handler is on the name TextView instead of the row, so only a tap on
                // the text picks the executive.
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvSE.setText(adptArr.getJSONObject(i).getString("firstName") + " " + adptArr.getJSONObject(i).getString("lastName"));
                            seId = adptArr.getJSONObject(i).getString("userId");
                            seDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vi;
        }
    }

    /**
     * Lists the fixed source strings from setupStatusDialog. A tap copies the string into
     * tvLeadSource and closes the dialog.
     */
    private class SourceAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;

        Activity activity;


        public SourceAdapter(Activity a, JSONArray arr) {
            adptArr = arr;
            activity = a;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView tvName = vi.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getString(i));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvLeadSource.setText(adptArr.getString(i));
                            sourceDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vi;
        }
    }

    /**
     * Lists the three fixed status strings. A tap copies the string into tvLeadStatus and closes
     * the dialog.
     */
    private class StatusAdapter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;

        Activity activity;


        public StatusAdapter(Activity a, JSONArray arr) {
            adptArr = arr;
            activity = a;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView tvName = vi.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getString(i));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvLeadStatus.setText(adptArr.getString(i));
                            statusDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vi;
        }
    }

    /**
     * Last level of the state, district and taluka cascade. A tap sets tvTaluka and talukaId and
     * loads nothing further.
     */
    private class TalukaAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;

        Activity activity;


        public TalukaAdpter(Activity a, JSONArray arr) {
            adptArr = arr;
            activity = a;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView tvName = vi.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(i).getString("talukaName"));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

            return vi;
        }
    }

    /**
     * Middle level of the cascade. A tap stores the district, clears the taluka, and requests the
     * talukas of that district.
     */
    private class DistrictAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;

        Activity activity;


        public DistrictAdpter(Activity a, JSONArray arr) {
            adptArr = arr;
            activity = a;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView tvName = vi.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(i).getString("districtName"));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvDistrict.setText(adptArr.getJSONObject(i).getString("districtName"));
                            districtId = adptArr.getJSONObject(i).getString("districtId");
                            // The taluka of the former district no longer applies.
                            talukaId = null;
                            tvTaluka.setText("");
                            districtDialog.dismiss();
                            // The taluka response replaces lvTalukaList's adapter, so the taluka
                            // dialog shows the new district's talukas only after this request
                            // returns.
                            getAllDistrict("taluka", adptArr.getJSONObject(i).getString("districtId"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vi;
        }
    }

    /**
     * Top level of the cascade, filled by the getAllDistrict("state", "") call in onCreate. A tap
     * stores the state, clears district and taluka, and requests that state's districts.
     */
    private class StateAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;

        Activity activity;

        public StateAdpter(Activity a, JSONArray arr) {
            adptArr = arr;
            activity = a;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView tvName = vi.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(i).getString("stateName"));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            tvState.setText(adptArr.getJSONObject(i).getString("stateName"));
                            stateId = adptArr.getJSONObject(i).getString("stateId");
                            // The district and taluka of the former state no longer apply.
                            districtId = null;
                            talukaId = null;
                            tvDistrict.setText("");
                            tvTaluka.setText("");
                            stateDialog.dismiss();
                            // Only the district list is reloaded here. lvTalukaList still holds
                            // the previous district's talukas until a new district is picked.
                            getAllDistrict("district", adptArr.getJSONObject(i).getString("stateId"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return vi;
        }
    }

    /**
     * Created in onCreate. seDialog is built only for admins and stays null for other users.
     */
    Dialog talukaDialog = null;
    Dialog districtDialog = null;

    Dialog stateDialog = null;
    Dialog statusDialog = null;

    Dialog sourceDialog = null;
    Dialog seDialog = null;

    JSONObject userObject;

    /**
     * Ordered list of ticked products, shared by ProductAdapter, which keeps it in step with the
     * checkboxes, and addOrUpdateLead, which turns it into leadInterests.
     */
    ArrayList<ProductBean> productSelected = new ArrayList<>();

    /**
     * GET request for the sales executive list. An empty result shows CONSTANTS.NO_DATA_MSG and
     * leaves lvSE without an adapter, and a non-200 status shows the server message. Network
     * errors are only logged, with no toast.
     */
    private void getAllSalesExecutive() {
        try {
            CONSTANTS.printLog("Sales executives aaaadata " + CONSTANTS.URL_LIST_SALES_EXECUTIVE);
            final StringRequest request = new StringRequest(Request.Method.GET, CONSTANTS.URL_LIST_SALES_EXECUTIVE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject object = new JSONObject(response);
                        CONSTANTS.printLog("response Sales executives deatata " + response);
                        if (object.getInt("status") == 200) {
                            if (object.getJSONArray("result").length() == 0) {
                                Toast.makeText(AddLeadActivity.this, CONSTANTS.NO_DATA_MSG, Toast.LENGTH_LONG).show();
                            } else {
                                lvSE.setAdapter(new SalesExecutiveAdapter(AddLeadActivity.this, object.getJSONArray("result")));
                            }
                        } else {
                            Toast.makeText(AddLeadActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=UTF-8");
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }


                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    return params;
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(AddLeadActivity.this);
            request.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Loads any of the three place levels with one method. "state" uses URL_LIST_STATE and ignores
     * id, "district" appends id to URL_LIST_DISTRICT, and any other value appends id to
     * URL_LIST_TALUKA. For example, ("district", "5") requests URL_LIST_DISTRICT followed by "5".
     * The response picks the matching list by the same parameter.
     */
    private void getAllDistrict(final String parameter, final String id) {
        String urlToCall = "";
        if (parameter.equalsIgnoreCase("state")) {
            urlToCall = CONSTANTS.URL_LIST_STATE;
        } else if (parameter.equalsIgnoreCase("district")) {
            urlToCall = CONSTANTS.URL_LIST_DISTRICT + id;
        } else {
            urlToCall = CONSTANTS.URL_LIST_TALUKA + id;
        }
        CONSTANTS.printLog("calling urll " + urlToCall);
        // Shows the shared CONSTANTS loading dialog before sending. Both the response listener and
        // the error listener call hideLoading.
        CONSTANTS.showDialog(AddLeadActivity.this, "Fetching data");
        final StringRequest request = new StringRequest(Request.Method.GET, urlToCall, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The shared loading dialog is hidden as soon as a response arrives, before it
                    // is parsed; an error hides it too.
                    CONSTANTS.hideLoading();
                    JSONObject object = new JSONObject(response);
                    CONSTANTS.printLog("response district deatata " + response);
                    // Unlike the product and sales executive loads, an empty result is not treated
                    // specially here. It sets an adapter with zero rows, so the dialog opens
                    // empty.
                    if (object.getInt("status") == 200) {
                        if (parameter.equalsIgnoreCase("state")) {
                            lvStateList.setAdapter(new StateAdpter(AddLeadActivity.this, object.getJSONArray("result")));
                        } else if (parameter.equalsIgnoreCase("district")) {
                            lvDistrictList.setAdapter(new DistrictAdpter(AddLeadActivity.this, object.getJSONArray("result")));
                        } else {
                            lvTalukaList.setAdapter(new TalukaAdpter(AddLeadActivity.this, object.getJSONArray("result")));
                        }
                    } else {
                        Toast.makeText(AddLeadActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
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
                Toast.makeText(AddLeadActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return params;
            }


            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(AddLeadActivity.this);
        request.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    /**
     * The default back handling finishes this activity, and HomeActivity is then started
     * explicitly, as the other exits here do.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(AddLeadActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * Requests the product list with a POST body asking for page 1 of 100 rows ordered by
     * productId descending, with an empty search key. A 200 status with rows fills lvProductList.
     */
    private void getAllProducts() {
        try {
            progressDialog = new ProgressDialog(AddLeadActivity.this);
            progressDialog.setMessage("Please wait while we fetch all products...");
            progressDialog.setCancelable(false);
            // Reuses the shared progressDialog field, so this dialog is the one dismissed by the
            // product response handlers.
            progressDialog.show();

            final JSONObject productData = new JSONObject();

            productData.accumulate("numPerPage", "100");
            productData.accumulate("orderBy", "productId");
            productData.accumulate("orderType", "DESC");
            productData.accumulate("pageNum", "1");
            productData.accumulate("searchKey", "");
            CONSTANTS.printLog("products add urlll " + CONSTANTS.URL_LIST_PRODUCT + " products " + productData.toString());
            JsonObjectRequest request =
                    new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_PRODUCT, productData,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        progressDialog.dismiss();
                                        CONSTANTS.printLog("response of products " + response.toString());
                                        if (response.getInt("status") == 200) {
                                            // With no products returned, a toast is shown and
                                            // lvProductList keeps no adapter, so the product sheet
                                            // opens empty and no product can be ticked.
                                            if (response.getJSONArray("result").length() == 0) {
                                                Toast.makeText(AddLeadActivity.this, "Products not found", Toast.LENGTH_LONG).show();
                                            } else {
                                                lvProductList.setAdapter(new ProductAdapter(AddLeadActivity.this, response.getJSONArray("result")));
                                            }

                                        } else {
                                            Toast.makeText(AddLeadActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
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
                            Toast.makeText(AddLeadActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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
            RequestQueue requestQueue = Volley.newRequestQueue(AddLeadActivity.this);
            request.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
