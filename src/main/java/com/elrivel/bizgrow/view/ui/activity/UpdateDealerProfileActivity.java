/*
 * Edits a dealer lead's details in a form and passes the collected values on as JSON to
 * DealerOtherDetails. The form is filled from the JSON given in the lead_data extra. State,
 * district and taluka come from cascading list dialogs fed by server requests: picking a state
 * loads its districts, and picking a district loads its talukas. The chosen ids are kept in shared
 * fields that later picks clear. Lead status and source come from fixed lists, and a bottom sheet
 * lists up to 100 products for multi-selection. Pressing Next checks the email, then builds the
 * JSON from the views and those id fields and moves on.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDealerProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Form inputs that nextDetails reads back as text. etMobile is disabled in onCreate, so its
     * text comes only from prefilled data.
     */
    EditText etFirmName, etEmail, etMobile, etWhNumber, etPanNo, etGSTNo, etAddrLine1, etAddrLine2, etNameWorkingStaff;
    EditText etNameTechnician, etDDOrChequeNo, etSecBank, etAadharNo, etBankAccoNo;
    EditText etOwnerName, etIfsc;

    Button btnNext;
    CheckBox cbSameAsAbove;
    /**
     * Today's date parts. They are refreshed on each openDatePicker call and used only as the
     * picker's starting date.
     */
    private int mYear, mMonth, mDay;

    /**
     * Shared by getProfileData and getAllProducts. Each call replaces it, and each response
     * dismisses whichever dialog the field holds at that moment.
     */
    public ProgressDialog progressDialog;
    /**
     * Five plain dialogs that all inflate taluka_list_dialog. Each has its own inflated copy, so
     * the lvTalukaList ListView found in each one is a separate instance with its own adapter.
     */
    Dialog talukaDialog = null;
    Dialog districtDialog = null;
    Dialog stateDialog = null;
    Dialog statusDialog = null;
    Dialog sourceDialog = null;
    /**
     * Bottom sheet that holds the product list, its progress bar, a message text and two close
     * controls.
     */
    BottomSheetDialog productDialog;
    ProgressBar pbProduct;
    TextView tvPMessage, tvProductClose;
    ListView lvTalukaList, lvDistrictList, lvStateList, lvStatusList, lvLeadSource, lvProductList;
    TextView tvDepositDate, tvState, tvTaluka, tvDistrict, tvLeadStatus, tvLeadSource, tvProduct, tvProductLabel;

    /**
     * Ids of the current state, district and taluka, set from prefilled data or a list pick.
     * Picking a state sets the district and taluka ids to null, and picking a district sets the
     * taluka id to null.
     */
    String talukaId, districtId, stateId;

    /**
     * userData holds the profile result from getProfileData, and userObject holds the session read
     * in onCreate. leadDataObj holds the parsed lead_data extra, which nextDetails reads leadId
     * from.
     */
    JSONObject userData, userObject, leadDataObj;
    /**
     * Products ticked in the product sheet. ProductAdapter rows add and remove entries, and the
     * names are joined into the tvProduct label.
     */
    ArrayList<ProductBean> productSelected = new ArrayList<ProductBean>();
    ImageView ivCloseProduct;


    /**
     * Sets up the toolbar, views, list dialogs and product sheet, and prefills the form when
     * lead_data is given. It then loads states and products if the network is up. Everything runs
     * inside one try, so an exception at any step is printed and the rest of the setup is skipped.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_update_dealer_profile);

            // Keeps the soft keyboard closed when the screen opens, even though an edit field may
            // take focus.
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle("Update");
            // The toolbar arrow starts HomeActivity and finishes this screen instead of simply
            // popping back, the same as onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intentAdd = new Intent(UpdateDealerProfileActivity.this, HomeActivity.class);
                    startActivity(intentAdd);
                    finish();
                }
            });
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

            tvLeadStatus = findViewById(R.id.tvLeadStatus);
            etBankAccoNo = findViewById(R.id.etBankAccoNo);
            tvLeadSource = findViewById(R.id.tvLeadSource);
            etIfsc = findViewById(R.id.etIfsc);
            tvProduct = findViewById(R.id.tvProduct);
            tvProductLabel = findViewById(R.id.tvProductLabel);

            btnNext = findViewById(R.id.btnNext);
            etFirmName = findViewById(R.id.etFirmName);
            etEmail = findViewById(R.id.etEmail);
            etMobile = findViewById(R.id.etMobile);
            etWhNumber = findViewById(R.id.etWhNumber);
            etPanNo = findViewById(R.id.etPanNo);
            etGSTNo = findViewById(R.id.etGSTNo);
            etAddrLine1 = findViewById(R.id.etAddrLine1);
            etAddrLine2 = findViewById(R.id.etAddrLine2);
            etNameWorkingStaff = findViewById(R.id.etNameWorkingStaff);
            etNameTechnician = findViewById(R.id.etNameTechnician);
            etDDOrChequeNo = findViewById(R.id.etDDOrChequeNo);
            etSecBank = findViewById(R.id.etSecBank);
            tvDepositDate = findViewById(R.id.tvDepositDate);
            tvState = findViewById(R.id.tvState);
            tvTaluka = findViewById(R.id.tvTaluka);
            tvDistrict = findViewById(R.id.tvDistrict);
            cbSameAsAbove = findViewById(R.id.cbSameAsAbove);
            etOwnerName = findViewById(R.id.etOwnerName);
            etAadharNo = findViewById(R.id.etAadharNo);

            userObject = CONSTANTS.getSession(UpdateDealerProfileActivity.this);
            btnNext.setOnClickListener(this);
            tvDepositDate.setOnClickListener(this);
            // Disabled, so the mobile number stays as prefilled, and the WhatsApp copy below can
            // only use that value.
            etMobile.setEnabled(false);
            tvTaluka.setOnClickListener(this);
            tvDistrict.setOnClickListener(this);
            tvState.setOnClickListener(this);
            tvLeadStatus.setOnClickListener(this);
            tvProduct.setOnClickListener(this);
            tvLeadSource.setOnClickListener(this);

            // Copies the mobile number into the WhatsApp field when ticked. Unticking clears the
            // WhatsApp field whatever it held.
            cbSameAsAbove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The mobile number needs at least 10 characters. A 5-character number
                        // fails: the error is shown and the box is unticked, which fires this
                        // listener again with false and so also clears the WhatsApp field.
                        if ((!etMobile.getText().toString().isEmpty()) && etMobile.getText().toString().length() >= 10) {
                            etWhNumber.setText(etMobile.getText().toString());
                            // The box is already ticked at this point, so this call changes
                            // nothing and does not fire the listener again.
                            cbSameAsAbove.setChecked(true);
                        } else {
                            etMobile.setError("Please fill mobile number first");
                            cbSameAsAbove.setChecked(false);
                        }
                    } else {
                        etWhNumber.setText("");
                    }
                }
            });

            // The list dialogs are built once and reused for the screen's lifetime. Only the
            // adapters on their lists change when new data arrives.
            talukaDialog = new Dialog(this);
            talukaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            talukaDialog.setContentView(R.layout.taluka_list_dialog);
            talukaDialog.setCancelable(true);
            lvTalukaList = (ListView) talukaDialog.findViewById(R.id.lvTalukaList);

            districtDialog = new Dialog(this);
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.taluka_list_dialog);
            districtDialog.setCancelable(true);
            lvDistrictList = (ListView) districtDialog.findViewById(R.id.lvTalukaList);

            stateDialog = new Dialog(this);
            stateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stateDialog.setContentView(R.layout.taluka_list_dialog);
            stateDialog.setCancelable(true);
            lvStateList = (ListView) stateDialog.findViewById(R.id.lvTalukaList);

            statusDialog = new Dialog(this);
            statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            statusDialog.setContentView(R.layout.taluka_list_dialog);
            statusDialog.setCancelable(true);
            lvStatusList = (ListView) statusDialog.findViewById(R.id.lvTalukaList);

            sourceDialog = new Dialog(this);
            sourceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sourceDialog.setContentView(R.layout.taluka_list_dialog);
            sourceDialog.setCancelable(true);
            lvLeadSource = (ListView) sourceDialog.findViewById(R.id.lvTalukaList);

            // The sheet view is inflated without a parent. Its children are then looked up through
            // the dialog, which finds them because setContentView has already attached the view.
            productDialog = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.product_list_dialog, null);
            productDialog.setContentView(sheetView);
            lvProductList = (ListView) productDialog.findViewById(R.id.lvProductList);

            // The close icon and the close text both route to onClick, and both just dismiss the
            // sheet.
            ivCloseProduct = (ImageView) productDialog.findViewById(R.id.ivCloseProduct);
            ivCloseProduct.setOnClickListener(this);
            pbProduct = (ProgressBar) productDialog.findViewById(R.id.pbProduct);
            tvPMessage = (TextView) productDialog.findViewById(R.id.tvPMessage);
            tvProductClose = (TextView) productDialog.findViewById(R.id.tvProductClose);
            tvProductClose.setOnClickListener(this);

            // Must run after statusDialog and sourceDialog are built, because it sets adapters on
            // their list views.
            setupStatusDialog();

            // Without this extra, leadDataObj stays null, the form starts empty and the product
            // picker stays visible.
            if (getIntent().getStringExtra("lead_data") != null) {

                String dataLead = getIntent().getStringExtra("lead_data");
                System.out.println("lead data is " + dataLead);
                // A malformed extra throws here. The outer handler catches it and skips the rest
                // of onCreate, including the network loads below.
                leadDataObj = new JSONObject(dataLead);

                // getString throws when a key is missing, so the first absent key stops the
                // prefill and every later field stays blank. Only aadharNumber is checked with has
                // first, so only that key may be missing without stopping the rest.
                try {

                    if (leadDataObj.getString("firmName") != "null") {
                        etFirmName.setText(leadDataObj.getString("firmName"));
                    }

                    if (leadDataObj.getString("email") != "null") {
                        etEmail.setText(leadDataObj.getString("email"));
                    }

                    if (leadDataObj.getString("mobileNumber") != "null") {
                        etMobile.setText(leadDataObj.getString("mobileNumber"));
                    }

                    if (leadDataObj.getString("whatsappNumber") != "null") {
                        etWhNumber.setText(leadDataObj.getString("whatsappNumber"));
                    }

                    if (leadDataObj.getString("panNumber") != "null") {
                        etPanNo.setText(leadDataObj.getString("panNumber"));
                    }

                    if (leadDataObj.has("aadharNumber")) {
                        if (leadDataObj.getString("aadharNumber") != "null") {
                            etAadharNo.setText(leadDataObj.getString("aadharNumber"));
                        }
                    }

                    if (leadDataObj.getString("gstNumber") != "null") {
                        etGSTNo.setText(leadDataObj.getString("gstNumber"));
                    }

                    if (leadDataObj.getString("addressLine1") != "null") {
                        etAddrLine1.setText(leadDataObj.getString("addressLine1"));
                    }

                    if (leadDataObj.getString("addressLine2") != "null") {
                        etAddrLine2.setText(leadDataObj.getString("addressLine2"));
                    }

                    if (leadDataObj.getString("nameOfWorkingStaff") != "null") {
                        etNameWorkingStaff.setText(leadDataObj.getString("nameOfWorkingStaff"));
                    }

                    if (leadDataObj.getString("nameOfTechnician") != "null") {
                        etNameTechnician.setText(leadDataObj.getString("nameOfTechnician"));
                    }

                    if (leadDataObj.getString("ddOrChequeNo") != "null") {
                        etDDOrChequeNo.setText(leadDataObj.getString("ddOrChequeNo"));
                    }

                    if (leadDataObj.getString("bankName") != "null") {
                        etSecBank.setText(leadDataObj.getString("bankName"));
                    }

                    if (leadDataObj.getString("ifsc") != "null") {
                        etIfsc.setText(leadDataObj.getString("ifsc"));
                    }

                    if (leadDataObj.getString("accountNumber") != "null") {
                        etBankAccoNo.setText(leadDataObj.getString("accountNumber"));
                    }

                    // State and district both come from the nested district object, with the state
                    // read from district.state. Keeping districtId here lets nextDetails send it
                    // even if the user never opens the pickers.
                    if (leadDataObj.getString("district") != "null") {
                        stateId = leadDataObj.getJSONObject("district").getJSONObject("state").getString("stateId");
                        tvState.setText(leadDataObj.getJSONObject("district").getJSONObject("state").getString("stateName"));
                    }

                    if (leadDataObj.getString("district") != "null") {
                        districtId = leadDataObj.getJSONObject("district").getString("districtId");
                        tvDistrict.setText(leadDataObj.getJSONObject("district").getString("districtName"));
                    }

                    // The prefilled taluka id is sent unchanged by nextDetails unless a district
                    // or state pick clears it.
                    if (leadDataObj.getString("taluka") != "null") {
                        talukaId = leadDataObj.getJSONObject("taluka").getString("talukaId");
                        tvTaluka.setText(leadDataObj.getJSONObject("taluka").getString("talukaName"));
                    }

                    CONSTANTS.printLog("ownerrr " + leadDataObj.getString("ownerName"));
                    // When this check fails, the owner field is set to empty rather than left
                    // holding any earlier text.
                    if (leadDataObj.getString("ownerName") != "null" && (!leadDataObj.getString("ownerName").equalsIgnoreCase("null")) && leadDataObj.getString("ownerName") != null && !leadDataObj.getString("ownerName").equals(null)) {
                        etOwnerName.setText(leadDataObj.getString("ownerName"));
                    } else {
                        CONSTANTS.printLog("ownerrr 111" + leadDataObj.getString("ownerName"));
                        etOwnerName.setText("");
                    }

                    if (leadDataObj.getString("status") != "null") {
                        tvLeadStatus.setText(leadDataObj.getString("status"));
                    }

                    if (leadDataObj.getString("leadSource") != "null") {
                        tvLeadSource.setText(leadDataObj.getString("leadSource"));
                    }

                    if (leadDataObj.getString("secirityDepositDate") != "null") {
                        tvDepositDate.setText(leadDataObj.getString("secirityDepositDate"));
                    }

                    // Product selection is hidden when editing an existing lead, so the product
                    // sheet can only be opened when no lead_data was given.
                    tvProduct.setVisibility(View.GONE);
                    tvProductLabel.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Only the state list and the products load here. District and taluka lists get
            // adapters only after a state or district pick, so with prefilled data those two
            // dialogs open empty until a state is picked.
            if (CONSTANTS.haveNetworkConnection(UpdateDealerProfileActivity.this)) {
                getAllDistrict("state", "");
                getAllProducts();
            } else {
                Toast.makeText(UpdateDealerProfileActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the status and source dialogs from fixed string arrays. The picked string becomes the
     * label text, which nextDetails sends as status or leadSource.
     */
    private void setupStatusDialog() {

        JSONArray array = new JSONArray();
        array.put("Hot");
        array.put("Warm");
        array.put("Cold");

        StatusAdapter statusAdapter = new StatusAdapter(this, array);
        lvStatusList.setAdapter(statusAdapter);

        // A new array is made because StatusAdapter keeps a reference to the first one, and adding
        // to it would change the status list.
        array = new JSONArray();

        array.put("ADVERTISEMENT");
        array.put("EMPLOYEE REFERRAL");
        array.put("CLIENT REFERRAL");
        array.put("EXTERNAL REFERRAL");
        array.put("WEBSITE");
        array.put("CHANNEL PARTNER");
        array.put("PUBLIC RELATION");
        array.put("SALES");
        array.put("SOCIAL MEDIA");
        array.put("PAPER AD");
        array.put("EMAIL");
        array.put("SMS");
        array.put("FROM ADMIN");
        array.put("FROM MANAGER");

        SourceAdapter sourceAdapter = new SourceAdapter(this, array);
        lvLeadSource.setAdapter(sourceAdapter);

    }

    /**
     * Fetches the dealer profile by user id with a GET. On a response status of 200 it stores the
     * result in userData and shows it through setValuesToView; any other status shows the server's
     * message.
     */
    private void getProfileData(int userId) {

        progressDialog = new ProgressDialog(UpdateDealerProfileActivity.this);
        progressDialog.setMessage("Fetching profile details please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        CONSTANTS.printLog("profile data " + CONSTANTS.URL_DEALER_PROFILE + userId);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, CONSTANTS.URL_DEALER_PROFILE + userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String strJson) {

                try {

                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // not valid JSON and parsing throws.
                    progressDialog.dismiss();
                    JSONObject responseObj = new JSONObject(strJson);

                    CONSTANTS.printLog("response profile deatata " + strJson);

                    if (responseObj.getInt("status") == 200) {

                        userData = responseObj.getJSONObject("result");
                        setValuesToView(responseObj.getJSONObject("result"));

                    } else {
                        Toast.makeText(UpdateDealerProfileActivity.this, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(UpdateDealerProfileActivity.this, "Invalid email/password. ", Toast.LENGTH_LONG).show();
                VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

        };

        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(UpdateDealerProfileActivity.this);
        // The timeout comes from CONSTANTS.MAX_REQ_TIME, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Fills the form from a profile result. Unlike the lead prefill, it reads the bank from
     * securityBank and skips Aadhaar, IFSC and account number. It shows each location id after its
     * name, so name X with id 12 is shown as "X   12".
     */
    private void setValuesToView(JSONObject data) {

        // As with the lead prefill, a missing key throws, leaving every later field blank and the
        // later id fields unchanged.
        try {

            if (data.getString("firmName") != "null") {
                etFirmName.setText(data.getString("firmName"));
            }

            if (data.getString("email") != "null") {
                etEmail.setText(data.getString("email"));
            }

            if (data.getString("mobileNumber") != "null") {
                etMobile.setText(data.getString("mobileNumber"));
            }

            if (data.getString("whatsappNumber") != "null") {
                etWhNumber.setText(data.getString("whatsappNumber"));
            }

            if (data.getString("panNumber") != "null") {
                etPanNo.setText(data.getString("panNumber"));
            }

            if (data.getString("gstNumber") != "null") {
                etGSTNo.setText(data.getString("gstNumber"));
            }

            if (data.getString("addressLine1") != "null") {
                etAddrLine1.setText(data.getString("addressLine1"));
            }

            if (data.getString("addressLine2") != "null") {
                etAddrLine2.setText(data.getString("addressLine2"));
            }

            if (data.getString("nameOfWorkingStaff") != "null") {
                etNameWorkingStaff.setText(data.getString("nameOfWorkingStaff"));
            }

            if (data.getString("nameOfTechnician") != "null") {
                etNameTechnician.setText(data.getString("nameOfTechnician"));
            }

            if (data.getString("ddOrChequeNo") != "null") {
                etDDOrChequeNo.setText(data.getString("ddOrChequeNo"));
            }

            if (data.getString("securityBank") != "null") {
                etSecBank.setText(data.getString("securityBank"));
            }

            if (data.getString("secirityDepositDate") != "null") {
                tvDepositDate.setText(data.getString("secirityDepositDate"));
            }

            if (data.getString("district") != "null") {
                stateId = data.getJSONObject("district").getJSONObject("state").getString("stateId");
                tvState.setText(data.getJSONObject("district").getJSONObject("state").getString("stateName") + "   " + stateId);
            }

            if (data.getString("district") != "null") {
                districtId = data.getJSONObject("district").getString("districtId");
                tvDistrict.setText(data.getJSONObject("district").getString("districtName") + "   " + districtId);
            }

            if (data.getString("taluka") != "null") {
                talukaId = data.getJSONObject("taluka").getString("talukaId");
                tvTaluka.setText(data.getJSONObject("taluka").getString("talukaName") + "   " + talukaId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes clicks from Next, the date label, the five picker labels and the product sheet's two
     * close controls. Next validates only the email before building the JSON.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnNext:
                // The network check comes before validation, so tapping Next offline only shows
                // the no-internet message, even when the email is bad.
                if (CONSTANTS.haveNetworkConnection(UpdateDealerProfileActivity.this)) {

                    // An empty email is reported first, and only a non-empty one goes through
                    // CONSTANTS.emailValidator. No other field is checked before moving on.
                    if (etEmail.getText().toString().trim().isEmpty()) {
                        etEmail.setError("Please enter email id");
                        etEmail.requestFocus();
                    } else if (!CONSTANTS.emailValidator(etEmail.getText().toString().trim())) {
                        etEmail.setError("Please enter valid email id");
                        etEmail.requestFocus();
                    } else {
                        nextDetails();
                    }

                } else {
                    Toast.makeText(UpdateDealerProfileActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvDepositDate:
                openDatePicker();
                break;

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

            case R.id.tvLeadSource:
                sourceDialog.show();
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

        }
    }

    /**
     * Collects every field into one JSON object and passes it as the dealer_filled_form extra to
     * DealerOtherDetails, with type ADD_DEALER_BRANCHES, then finishes this screen. Any exception
     * is printed, and the screen stays open.
     */
    private void nextDetails() {

        try {

            // Each key is new in this object, so accumulate acts like put. Each view's text is
            // sent as is, including placeholder labels that no pick has replaced.
            JSONObject obj = new JSONObject();

            obj.accumulate("firmName", etFirmName.getText().toString());
            obj.accumulate("ownerName", etOwnerName.getText().toString());
            obj.accumulate("email", etEmail.getText().toString());
            obj.accumulate("mobileNumber", etMobile.getText().toString());
            obj.accumulate("whatsappNumber", etWhNumber.getText().toString());
            obj.accumulate("panNumber", etPanNo.getText().toString());
            obj.accumulate("aadharNumber", etAadharNo.getText().toString());
            obj.accumulate("gstNumber", etGSTNo.getText().toString());
            obj.accumulate("addressLine1", etAddrLine1.getText().toString());
            obj.accumulate("addressLine2", etAddrLine2.getText().toString());
            obj.accumulate("nameOfWorkingStaff", etNameWorkingStaff.getText().toString());
            obj.accumulate("nameOfTechnician", etNameTechnician.getText().toString());
            obj.accumulate("ddOrChequeNo", etDDOrChequeNo.getText().toString());
            obj.accumulate("bankName", etSecBank.getText().toString());
            obj.accumulate("secirityDepositDate", tvDepositDate.getText().toString());
            obj.accumulate("status", tvLeadStatus.getText().toString());
            obj.accumulate("leadSource", tvLeadSource.getText().toString());
            // Needs leadDataObj from the lead_data extra. Without it this line throws, the catch
            // prints the error, and no navigation happens.
            obj.accumulate("leadId", leadDataObj.getInt("leadId"));
            // districtId and talukaId hold what was prefilled or last picked; one that a new state
            // or district pick cleared is null and so left out. stateId is not sent; it only
            // decides which district list is loaded.
            obj.accumulate("districtId", districtId);
            obj.accumulate("talukaId", talukaId);
            // Account number and IFSC go under the same keys the lead prefill reads, so an
            // unchanged lead sends back the values it came with.
            obj.accumulate("accountNumber", etBankAccoNo.getText().toString());
            obj.accumulate("ifsc", etIfsc.getText().toString());

            CONSTANTS.printLog(" update dealer " + obj.toString());

            Intent intent = new Intent(this, DealerOtherDetails.class);
            intent.putExtra("type", CONSTANTS.ADD_DEALER_BRANCHES);
            intent.putExtra("dealer_filled_form", obj.toString());
            startActivity(intent);
            // finish runs after startActivity, so pressing back on the next screen does not return
            // here.
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens a date picker that starts at today and writes the chosen date into tvDepositDate as
     * year-month-day.
     */
    private void openDatePicker() {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added. The parts are not
                        // zero-padded, so month index 2 and day 5 become year-3-5.
                        tvDepositDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


    /**
     * Loads one level of the location hierarchy and installs the matching adapter. Type "state"
     * ignores id, and "district" appends the state id to the district URL. Any other type loads
     * the talukas for the given district id.
     */
    private void getAllDistrict(final String type, String id) {

        String URL = "";

        if (type.equalsIgnoreCase("state")) {
            URL = CONSTANTS.URL_LIST_STATE;
        } else if (type.equalsIgnoreCase("district")) {
            URL = CONSTANTS.URL_LIST_DISTRICT + id;
        } else {
            URL = CONSTANTS.URL_LIST_TALUKA + id;
        }

        CONSTANTS.printLog("calling urll " + URL);
        // Shows the CONSTANTS loading dialog, which is hidden again in both the response and the
        // error paths.
        CONSTANTS.showDialog(UpdateDealerProfileActivity.this, "Fetching data");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String strJson) {

                try {

                    // Hidden before parsing, so a body that fails to parse still closes the
                    // loading dialog.
                    CONSTANTS.hideLoading();
                    JSONObject responseObj = new JSONObject(strJson);

                    CONSTANTS.printLog("response district deatata " + strJson);

                    if (responseObj.getInt("status") == 200) {

                        // An empty result keeps whatever adapter the list already had and only
                        // shows the no-data message.
                        if (responseObj.getJSONArray("result").length() > 0) {

                            if (type.equalsIgnoreCase("state")) {
                                lvStateList.setAdapter(new StateAdpter(UpdateDealerProfileActivity.this, responseObj.getJSONArray("result")));
                            } else if (type.equalsIgnoreCase("district")) {
                                lvDistrictList.setAdapter(new DistrictAdpter(UpdateDealerProfileActivity.this, responseObj.getJSONArray("result")));
                            } else {
                                lvTalukaList.setAdapter(new TalukaAdpter(UpdateDealerProfileActivity.this, responseObj.getJSONArray("result")));
                            }
                        } else {
                            Toast.makeText(UpdateDealerProfileActivity.this, CONSTANTS.NO_DATA_MSG, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(UpdateDealerProfileActivity.this, responseObj.getString("message"), Toast.LENGTH_LONG).show();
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
                Toast.makeText(UpdateDealerProfileActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
            }
        }) {

            // Sends a JSON content type and Basic authorization built from
            // CONSTANTS.authCodeBase64.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return params;
            }

            // Returns no parameters, because the state or district id travels in the URL.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // As in the other requests, a new queue is made per call, with the shared timeout and
        // Volley's default retries.
        RequestQueue requestQueue = Volley.newRequestQueue(UpdateDealerProfileActivity.this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Lists talukas by name. Tapping one sets the taluka label and talukaId and closes the dialog.
     * getItem and getItemId are stubs, because clicks are handled on each row's TextView rather
     * than through the ListView.
     */
    private class TalukaAdpter extends BaseAdapter {

        LayoutInflater inflater;
        Activity activity;
        JSONArray adptArr;


        public TalukaAdpter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so each row gets a
            // fresh click listener bound to its own position.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {

                TextView tvName = (TextView) rowView.findViewById(R.id.tvTalukaName);
                // A row whose entry lacks talukaName throws here, keeps the layout's default text
                // and gets no click listener.
                tvName.setText(adptArr.getJSONObject(position).getString("talukaName"));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // Only the taluka changes, and the district and state fields are left
                            // as they are.
                            tvTaluka.setText(adptArr.getJSONObject(position).getString("talukaName"));
                            talukaDialog.dismiss();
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
     * Picking a district stores districtId, clears the taluka label and talukaId of an earlier pick,
     * and loads that district's talukas.
     */
    private class DistrictAdpter extends BaseAdapter {

        LayoutInflater inflater;
        Activity activity;
        JSONArray adptArr;


        public DistrictAdpter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows reuse the taluka row layout; only the JSON keys read differ.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {

                TextView tvName = (TextView) rowView.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(position).getString("districtName"));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // The label shows only the name, while districtId holds the id that
                            // nextDetails sends.
                            tvDistrict.setText(adptArr.getJSONObject(position).getString("districtName"));
                            districtId = adptArr.getJSONObject(position).getString("districtId");
                            talukaId = null;
                            tvTaluka.setText("Select taluka");
                            districtDialog.dismiss();
                            // The taluka dialog is refilled when this response arrives. Until
                            // then, or if the district has no talukas, it still lists the previous
                            // district's talukas.
                            getAllDistrict("taluka", adptArr.getJSONObject(position).getString("districtId"));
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
     * Picking a state stores stateId, clears the district and taluka labels and ids of an earlier
     * pick, and loads its districts.
     */
    private class StateAdpter extends BaseAdapter {

        LayoutInflater inflater;
        Activity activity;
        JSONArray adptArr;


        public StateAdpter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Same row layout and per-call inflation as the other location adapters.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {

                TextView tvName = (TextView) rowView.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(position).getString("stateName"));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            tvState.setText(adptArr.getJSONObject(position).getString("stateName"));
                            // stateId is not part of the sent JSON; it only identifies the picked
                            // state here.
                            stateId = adptArr.getJSONObject(position).getString("stateId");
                            districtId = null;
                            tvDistrict.setText("Select district");
                            talukaId = null;
                            tvTaluka.setText("Select taluka");
                            stateDialog.dismiss();
                            // Until this response arrives, or if it is empty, the district dialog
                            // still lists the previous state's districts. The taluka dialog keeps
                            // its old list until a district is picked.
                            getAllDistrict("district", adptArr.getJSONObject(position).getString("stateId"));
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
     * Shows the fixed status strings. Tapping one copies it into the lead status label and closes
     * the dialog.
     */
    private class StatusAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Activity activity;
        JSONArray adptArr;


        public StatusAdapter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {

                TextView tvName = (TextView) rowView.findViewById(R.id.tvTalukaName);
                // The array holds plain strings, so getString returns the entry at this index.
                tvName.setText(adptArr.getString(position));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            tvLeadStatus.setText(adptArr.getString(position));
                            statusDialog.dismiss();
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
     * Same shape as StatusAdapter, but the picked string goes to the lead source label and closes
     * the source dialog.
     */
    private class SourceAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Activity activity;
        JSONArray adptArr;


        public SourceAdapter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {

                TextView tvName = (TextView) rowView.findViewById(R.id.tvTalukaName);
                // The shown text is the exact string later sent as leadSource.
                tvName.setText(adptArr.getString(position));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            tvLeadSource.setText(adptArr.getString(position));
                            sourceDialog.dismiss();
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
     * Posts a paging request for the first page of up to 100 products, with the highest productId
     * first and an empty search. A 200 response fills the product sheet's list; other statuses
     * show the server message.
     */
    private void getAllProducts() {

        try {
            // Replaces the shared progressDialog field, so the response dismisses whichever dialog
            // the field holds when it arrives.
            progressDialog = new ProgressDialog(UpdateDealerProfileActivity.this);
            progressDialog.setMessage("Please wait while we fetch all products...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            JSONObject reqProductDataObj = new JSONObject();
            // Paging values are sent as strings. Products beyond the first 100 are never listed,
            // because only page 1 is requested.
            reqProductDataObj.accumulate("numPerPage", "100");
            reqProductDataObj.accumulate("orderBy", "productId");
            reqProductDataObj.accumulate("orderType", "DESC");
            reqProductDataObj.accumulate("pageNum", "1");
            reqProductDataObj.accumulate("searchKey", "");

            CONSTANTS.printLog("products add urlll " + CONSTANTS.URL_LIST_PRODUCT + " products " + reqProductDataObj.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_PRODUCT, reqProductDataObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of products " + response.toString());

                        if (response.getInt("status") == 200) {

                            // An empty list only shows a message and leaves the sheet's list
                            // without an adapter, so the sheet opens empty.
                            if (response.getJSONArray("result").length() == 0) {
                                Toast.makeText(UpdateDealerProfileActivity.this, "Products not found", Toast.LENGTH_LONG).show();
                            } else {
                                lvProductList.setAdapter(new ProductAdapter(UpdateDealerProfileActivity.this, response.getJSONArray("result")));
                            }

                        } else {
                            Toast.makeText(UpdateDealerProfileActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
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
                    Toast.makeText(UpdateDealerProfileActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Same JSON content type and Basic authorization as the location requests.
                    HashMap<String, String> headers = new HashMap();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

            };

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the default back handling run, then opens HomeActivity and finishes, as the toolbar
     * arrow does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(UpdateDealerProfileActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Multi-select rows for products. Ticking or unticking a row edits productSelected and
     * rebuilds the tvProduct label from it.
     */
    private class ProductAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Activity activity;
        JSONArray adptArr;


        public ProductAdapter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are inflated fresh each call, so a row scrolled back into view rebuilds its
            // tick state from productSelected.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.product_list_item_multiselect, parent, false);

            try {

                TextView tvName = (TextView) rowView.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(position).getString("productName"));
                CheckBox cbProduct = (CheckBox) rowView.findViewById(R.id.cbProduct);

                // Pre-check the row when its product is already in the selection
                for (ProductBean selected : productSelected) {
                    // Rows are matched to the selection by productId, compared as int.
                    if (selected.getProductId() == adptArr.getJSONObject(position).getInt("productId")) {
                        cbProduct.setChecked(true);
                    }
                }

                // Attached after the pre-check, so restoring a tick on a redrawn row does not fire
                // this listener and add the product a second time.
                cbProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        try {
                            String products = "";
                            if (b) {

                                // Each tick appends a new bean with the row's id and name.
                                ProductBean bean = new ProductBean();
                                bean.setProductId(adptArr.getJSONObject(position).getInt("productId"));
                                bean.setProductName(adptArr.getJSONObject(position).getString("productName"));
                                productSelected.add(bean);

                            } else {
                                // Removes the entries whose productId matches the unticked row.
                                for (int x = 0; x < productSelected.size(); x++) {
                                    if (adptArr.getJSONObject(position).getInt("productId") == productSelected.get(x).getProductId()) {
                                        productSelected.remove(x);
                                    }
                                }
                            }

                            // Joins the names in selection order with ", ". Ticking A then B gives
                            // "A, B", and unticking every row leaves an empty label.
                            for (int k = 0; k < productSelected.size(); k++) {

                                if (products.isEmpty()) {
                                    products = productSelected.get(k).getProductName();
                                } else {
                                    products = products + ", " + productSelected.get(k).getProductName();
                                }
                            }

                            tvProduct.setText(products);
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
}
