/*
 * Runs a three-step dealer form wizard in one activity class, with the step chosen by the "type"
 * extra: branch offices or godowns, firm partner details, and products handled. Each screen parses
 * the form gathered so far from the "dealer_filled_form" extra, appends the entry typed on screen
 * to an array in that JSON, and passes the grown JSON as a string to a fresh instance of itself,
 * so the whole form travels between screens inside Intents. In branch mode a state, district and
 * taluka cascade is fetched into three list dialogs, and each pick stores an id that goes into the
 * branch entry. The products step ends the chain by POSTing the form and, when the reply's status
 * is 200, opening DealerIDProofActivity with it.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerOtherDetails extends AppCompatActivity implements View.OnClickListener {

    /**
     * Section containers for the three steps; onCreate makes exactly one of them visible for a
     * recognised type.
     */
    LinearLayout llDealerBranch, llFirmDetails, llProductHandle;
    /**
     * Mode key from the intent, compared case-insensitively with CONSTANTS.ADD_DEALER_BRANCHES,
     * ADD_DEALER_DETAILS and ADD_DEALER_PRODUCTS; any other value matches no branch, so Add More,
     * Next and Skip do nothing.
     */
    String type;
    EditText etDBOffice, etDBAreaCovered, etDBAddress;
    TextView tvState, tvTaluka, tvDistrict;
    Button btnAddMore, btnNext;
    /**
     * All three lists come from the same taluka_list_dialog layout id, but each is found inside
     * its own dialog, so they are distinct views.
     */
    ListView lvTalukaList, lvDistrictList, lvStateList;
    /**
     * The three dialogs are built once in onCreate and reused; tapping the matching TextView only
     * shows the dialog, it never refetches.
     */
    Dialog talukaDialog = null;
    Dialog districtDialog = null;
    Dialog stateDialog = null;
    /**
     * Ids of the current location picks, where 0 means nothing picked; validDealerBranches rejects
     * 0, and only districtId and talukaId go into a branch entry.
     */
    int stateId, districtId, talukaId;
    EditText etFDNameOfPartner, etFDQualification;
    TextView tvSkip;
    /**
     * Running form parsed from the intent; Add More and Next change it in place and then serialise
     * it into the next Intent.
     */
    JSONObject dealerDetailsObj;
    /**
     * Replaced on each submit and dismissed by whichever submit callback runs.
     */
    ProgressDialog progressDialog;
    EditText etPHProduct, etPHManufacturer, etPHArea, etPHTurnover;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One try covers all setup, so an unparsable form string or any other failure stops
        // binding the later views and shows only the generic error toast.
        try {
            setContentView(R.layout.activity_dealer_other_details);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The toolbar up arrow goes through the same abort dialog as the back key instead of
            // closing the screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayAbortPopup();
                }
            });
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

            type = getIntent().getStringExtra("type");
            String dealerFilledForm = getIntent().getStringExtra("dealer_filled_form");
            CONSTANTS.printLog("delaerrr detailss " + dealerFilledForm);
            // Every later step reads and extends this object, so a screen sees all entries made on
            // the screens before it.
            dealerDetailsObj = new JSONObject(dealerFilledForm);
            etDBOffice = findViewById(R.id.etDBOffice);
            etDBAreaCovered = findViewById(R.id.etDBAreaCovered);
            etDBAddress = findViewById(R.id.etDBAddress);

            etFDNameOfPartner = findViewById(R.id.etFDNameOfPartner);
            etFDQualification = findViewById(R.id.etFDQualification);

            etPHProduct = findViewById(R.id.etPHProduct);
            etPHManufacturer = findViewById(R.id.etPHManufacturer);
            etPHArea = findViewById(R.id.etPHArea);
            etPHTurnover = findViewById(R.id.etPHTurnover);

            tvSkip = findViewById(R.id.tvSkip);

            llDealerBranch = findViewById(R.id.llDealerBranch);
            llFirmDetails = findViewById(R.id.llFirmDetails);
            llProductHandle = findViewById(R.id.llProductHandle);
            btnAddMore = findViewById(R.id.btnAddMore);
            btnNext = findViewById(R.id.btnNext);
            tvState = findViewById(R.id.tvState);
            tvTaluka = findViewById(R.id.tvTaluka);
            tvDistrict = findViewById(R.id.tvDistrict);

            // The location TextViews, Skip and the two buttons all route to this activity's single
            // onClick.
            tvTaluka.setOnClickListener(this);
            tvDistrict.setOnClickListener(this);
            tvState.setOnClickListener(this);
            tvSkip.setOnClickListener(this);

            // The dialogs exist before any network reply arrives, so getAllDistrict can set
            // adapters on their lists even if the dialog has never been shown.
            talukaDialog = new Dialog(DealerOtherDetails.this);
            talukaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            talukaDialog.setContentView(R.layout.taluka_list_dialog);
            talukaDialog.setCancelable(true);
            lvTalukaList = (ListView) talukaDialog.findViewById(R.id.lvTalukaList);

            districtDialog = new Dialog(DealerOtherDetails.this);
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.taluka_list_dialog);
            districtDialog.setCancelable(true);
            lvDistrictList = (ListView) districtDialog.findViewById(R.id.lvTalukaList);

            stateDialog = new Dialog(DealerOtherDetails.this);
            stateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stateDialog.setContentView(R.layout.taluka_list_dialog);
            stateDialog.setCancelable(true);
            lvStateList = (ListView) stateDialog.findViewById(R.id.lvTalukaList);

            btnAddMore.setOnClickListener(this);
            btnNext.setOnClickListener(this);

            // Only branch mode needs locations; states are fetched once here, while districts and
            // talukas are fetched later as picks are made.
            if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_BRANCHES)) {
                llDealerBranch.setVisibility(View.VISIBLE);
                llFirmDetails.setVisibility(View.GONE);
                llProductHandle.setVisibility(View.GONE);
                setTitle("Details of Branch Offices/Godowns of Firm");
                if (CONSTANTS.haveNetworkConnection(DealerOtherDetails.this)) {
                    // The second argument is ignored for "state", so the empty string is never
                    // added to a URL.
                    getAllDistrict("state", ""); // fetching state first
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
            } else if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_DETAILS)) {
                llDealerBranch.setVisibility(View.GONE);
                llFirmDetails.setVisibility(View.VISIBLE);
                llProductHandle.setVisibility(View.GONE);
                setTitle("Dealer firm details");
            } else if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_PRODUCTS)) {
                llDealerBranch.setVisibility(View.GONE);
                llFirmDetails.setVisibility(View.GONE);
                llProductHandle.setVisibility(View.VISIBLE);
                setTitle("Details of product handle");
                // Products is the last step, so Next and Skip both submit here instead of moving
                // on.
                btnNext.setText("SUBMIT");
                tvSkip.setText("SKIP & SUBMIT");
            }

            CONSTANTS.printLog("updateeeee " + dealerFilledForm);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * CONTINUE has no listener and only closes the dialog; OPEN HOMEPAGE hands off to
     * CONSTANTS.openHome, and this method never calls finish() itself.
     */
    private void displayAbortPopup() {
        new AlertDialog.Builder(DealerOtherDetails.this)
                .setTitle("Abort ?")
                .setMessage("Do you really want to go back? data is not saved please continue to submit all details.")
                .setNegativeButton("CONTINUE", null)
                .setPositiveButton("OPEN HOMEPAGE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CONSTANTS.openHome(DealerOtherDetails.this);
                    }
                })
                .setCancelable(true).create().show();
    }

    /**
     * Branches first on the tapped view, then on the mode: Add More appends the entry and reopens
     * the same step for another one, Next appends and moves on (branches, then firm details, then
     * products, then submit), and Skip moves on without reading the fields.
     */
    @Override
    public void onClick(View view) {
        // Built fresh on each click and filled only once a step's validation passes.
        JSONObject jsonObject = new JSONObject();

        switch (view.getId()) {
            case R.id.btnAddMore:
                try {
                    if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_BRANCHES)) {
                        if (validDealerBranches()) {
                            // The first entry of a kind creates its array and later ones append to
                            // it; both arms build the same entry. The key must be spelled exactly
                            // as it is here for has and getJSONArray to find it.
                            if (dealerDetailsObj.has("dealerBraches")) {
                                jsonObject.accumulate("office", etDBOffice.getText().toString());
                                jsonObject.accumulate("areaCovered", etDBAreaCovered.getText().toString());
                                jsonObject.accumulate("address", etDBAddress.getText().toString());
                                // Stored as ints from the picks; validDealerBranches has already
                                // made sure neither is 0.
                                jsonObject.accumulate("talukaId", talukaId);
                                jsonObject.accumulate("districtId", districtId);
                                dealerDetailsObj.getJSONArray("dealerBraches").put(jsonObject);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonObject.accumulate("office", etDBOffice.getText().toString());
                                jsonObject.accumulate("areaCovered", etDBAreaCovered.getText().toString());
                                jsonObject.accumulate("address", etDBAddress.getText().toString());
                                jsonObject.accumulate("talukaId", talukaId);
                                jsonObject.accumulate("districtId", districtId);
                                jsonArray.put(jsonObject);
                                dealerDetailsObj.accumulate("dealerBraches", jsonArray);
                            }

                            // Starts a new copy of this screen on top without finishing this one,
                            // so back returns here. For example, pressing Add More twice in branch
                            // mode stacks three branch screens, and the newest one's form holds
                            // two "dealerBraches" entries.
                            Intent i = new Intent(DealerOtherDetails.this, DealerOtherDetails.class);
                            i.putExtra("type", CONSTANTS.ADD_DEALER_BRANCHES);
                            i.putExtra("dealer_filled_form", dealerDetailsObj.toString());
                            startActivity(i);
                        }
                    } else if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_DETAILS)) {
                        if (isValidFirmDetails()) {
                            if (dealerDetailsObj.has("firmDetails")) {
                                jsonObject.accumulate("nameOfPartner", etFDNameOfPartner.getText().toString());
                                jsonObject.accumulate("qualification", etFDQualification.getText().toString());
                                dealerDetailsObj.getJSONArray("firmDetails").put(jsonObject);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonObject.accumulate("nameOfPartner", etFDNameOfPartner.getText().toString());
                                jsonObject.accumulate("qualification", etFDQualification.getText().toString());
                                jsonArray.put(jsonObject);
                                dealerDetailsObj.accumulate("firmDetails", jsonArray);
                            }

                            Intent i = new Intent(DealerOtherDetails.this, DealerOtherDetails.class);
                            i.putExtra("type", CONSTANTS.ADD_DEALER_DETAILS);
                            i.putExtra("dealer_filled_form", dealerDetailsObj.toString());
                            startActivity(i);
                        }
                    } else if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_PRODUCTS)) {
                        if (isDealerProductValid()) {
                            if (dealerDetailsObj.has("dealerProductHandle")) {
                                jsonObject.accumulate("product", etPHProduct.getText().toString());
                                jsonObject.accumulate("manufacturer", etPHManufacturer.getText().toString());
                                jsonObject.accumulate("areaCovered", etPHArea.getText().toString());
                                jsonObject.accumulate("turnover", etPHTurnover.getText().toString());
                                dealerDetailsObj.getJSONArray("dealerProductHandle").put(jsonObject);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonObject.accumulate("product", etPHProduct.getText().toString());
                                jsonObject.accumulate("manufacturer", etPHManufacturer.getText().toString());
                                jsonObject.accumulate("areaCovered", etPHArea.getText().toString());
                                jsonObject.accumulate("turnover", etPHTurnover.getText().toString());
                                jsonArray.put(jsonObject);
                                dealerDetailsObj.accumulate("dealerProductHandle", jsonArray);
                            }
                            Intent i = new Intent(DealerOtherDetails.this, DealerOtherDetails.class);
                            i.putExtra("type", CONSTANTS.ADD_DEALER_PRODUCTS);
                            i.putExtra("dealer_filled_form", dealerDetailsObj.toString());
                            startActivity(i);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same entry building as Add More, but the Intent carries the next step's type instead
            // of the current one.
            case R.id.btnNext:
                try {
                    if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_BRANCHES)) {
                        if (validDealerBranches()) {
                            if (dealerDetailsObj.has("dealerBraches")) {
                                jsonObject.accumulate("office", etDBOffice.getText().toString());
                                jsonObject.accumulate("areaCovered", etDBAreaCovered.getText().toString());
                                jsonObject.accumulate("address", etDBAddress.getText().toString());
                                jsonObject.accumulate("talukaId", talukaId);
                                jsonObject.accumulate("districtId", districtId);
                                dealerDetailsObj.getJSONArray("dealerBraches").put(jsonObject);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonObject.accumulate("office", etDBOffice.getText().toString());
                                jsonObject.accumulate("areaCovered", etDBAreaCovered.getText().toString());
                                jsonObject.accumulate("address", etDBAddress.getText().toString());
                                jsonObject.accumulate("talukaId", talukaId);
                                jsonObject.accumulate("districtId", districtId);
                                jsonArray.put(jsonObject);
                                dealerDetailsObj.accumulate("dealerBraches", jsonArray);
                            }
                            // The form now moves to the firm-details step; unlike Skip, this
                            // screen stays on the back stack.
                            Intent i = new Intent(DealerOtherDetails.this, DealerOtherDetails.class);
                            i.putExtra("type", CONSTANTS.ADD_DEALER_DETAILS);
                            i.putExtra("dealer_filled_form", dealerDetailsObj.toString());

                            startActivity(i);
                        }
                    } else if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_DETAILS)) {
                        if (isValidFirmDetails()) {
                            if (dealerDetailsObj.has("firmDetails")) {
                                jsonObject.accumulate("nameOfPartner", etFDNameOfPartner.getText().toString());
                                jsonObject.accumulate("qualification", etFDQualification.getText().toString());
                                dealerDetailsObj.getJSONArray("firmDetails").put(jsonObject);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonObject.accumulate("nameOfPartner", etFDNameOfPartner.getText().toString());
                                jsonObject.accumulate("qualification", etFDQualification.getText().toString());
                                jsonArray.put(jsonObject);
                                dealerDetailsObj.accumulate("firmDetails", jsonArray);
                            }

                            // Firm details hand over to the products step, which is the last one.
                            Intent i = new Intent(DealerOtherDetails.this, DealerOtherDetails.class);
                            i.putExtra("type", CONSTANTS.ADD_DEALER_PRODUCTS);
                            i.putExtra("dealer_filled_form", dealerDetailsObj.toString());
                            startActivity(i);
                        }
                    } else if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_PRODUCTS)) {
                        if (isDealerProductValid()) {
                            // Starts again from the form this step received, so pressing Next
                            // again after a failed submit does not append the entry twice.
                            dealerDetailsObj = new JSONObject(getIntent().getStringExtra("dealer_filled_form"));
                            // After the reset above, the entry is added to a fresh copy, so the
                            // array exists here only if an earlier products screen created it.
                            if (dealerDetailsObj.has("dealerProductHandle")) {
                                jsonObject.accumulate("product", etPHProduct.getText().toString());
                                jsonObject.accumulate("manufacturer", etPHManufacturer.getText().toString());
                                jsonObject.accumulate("areaCovered", etPHArea.getText().toString());
                                jsonObject.accumulate("turnover", etPHTurnover.getText().toString());
                                dealerDetailsObj.getJSONArray("dealerProductHandle").put(jsonObject);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                jsonObject.accumulate("product", etPHProduct.getText().toString());
                                jsonObject.accumulate("manufacturer", etPHManufacturer.getText().toString());
                                jsonObject.accumulate("areaCovered", etPHArea.getText().toString());
                                jsonObject.accumulate("turnover", etPHTurnover.getText().toString());
                                jsonArray.put(jsonObject);
                                dealerDetailsObj.accumulate("dealerProductHandle", jsonArray);
                            }

                            System.out.println("dealer final object to update " + dealerDetailsObj.toString());
                            // With no network only a toast is shown, and the rebuilt form stays in
                            // dealerDetailsObj, so pressing Next again rebuilds and sends it.
                            if (CONSTANTS.haveNetworkConnection(DealerOtherDetails.this)) {
                                submitLeadUpdate(dealerDetailsObj);
                            } else {
                                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Shows whatever list the last successful fetch put in the dialog; before any reply
            // arrives, the list has no adapter and is empty.
            case R.id.tvDistrict:
                districtDialog.show();
                break;
            // Skips validation and the fields on screen, and calls finish(), so a skipped screen
            // is removed from the back stack, unlike one left with Next or Add More.
            case R.id.tvSkip:
                try {
                    if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_BRANCHES)) {
                        Intent i = new Intent(DealerOtherDetails.this, DealerOtherDetails.class);
                        i.putExtra("type", CONSTANTS.ADD_DEALER_DETAILS);
                        i.putExtra("dealer_filled_form", dealerDetailsObj.toString());
                        startActivity(i);
                        finish();
                    } else if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_DETAILS)) {
                        Intent i = new Intent(DealerOtherDetails.this, DealerOtherDetails.class);
                        i.putExtra("type", CONSTANTS.ADD_DEALER_PRODUCTS);
                        i.putExtra("dealer_filled_form", dealerDetailsObj.toString());
                        startActivity(i);
                        finish();
                    } else if (type.equalsIgnoreCase(CONSTANTS.ADD_DEALER_PRODUCTS)) {
                        // Submits the form in dealerDetailsObj with no entry from this screen's
                        // fields; any entry an earlier Add More on this same screen put in place
                        // is still included.
                        System.out.println("dealer final object to update on skip " + dealerDetailsObj.toString());
                        if (CONSTANTS.haveNetworkConnection(DealerOtherDetails.this)) {
                            submitLeadUpdate(dealerDetailsObj);
                        } else {
                            Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvState:
                stateDialog.show();
                break;
            case R.id.tvTaluka:
                talukaDialog.show();
                break;
        }
    }

    /**
     * Checks the four fields in order and stops at the first one that is blank after trimming,
     * marking it with an error and focus. If both product and manufacturer are blank, only product
     * is flagged on this call.
     */
    private boolean isDealerProductValid() {
        boolean isValid = true;
        if (etPHProduct.getText().toString().trim().isEmpty()) {
            etPHProduct.setError("Please enter product");
            etPHProduct.requestFocus();
            isValid = false;
        } else if (etPHManufacturer.getText().toString().trim().isEmpty()) {
            etPHManufacturer.setError("Please enter manufacturer");
            etPHManufacturer.requestFocus();
            isValid = false;
        } else if (etPHArea.getText().toString().trim().isEmpty()) {
            etPHArea.setError("Please enter area");
            etPHArea.requestFocus();
            isValid = false;
        } else if (etPHTurnover.getText().toString().trim().isEmpty()) {
            etPHTurnover.setError("Please enter turnover");
            etPHTurnover.requestFocus();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Same first-blank-wins rule as the product check, applied to the partner name and then the
     * qualification.
     */
    private boolean isValidFirmDetails() {
        boolean isValid = true;
        if (etFDNameOfPartner.getText().toString().trim().isEmpty()) {
            etFDNameOfPartner.setError("Please enter name of partner");
            etFDNameOfPartner.requestFocus();
            isValid = false;
        } else if (etFDQualification.getText().toString().trim().isEmpty()) {
            etFDQualification.setError("Please enter qualification");
            etFDQualification.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Text fields are checked first, then the picks, district before taluka. Picks are reported by
     * toast because the TextViews carry no error. With all text filled and a district picked but
     * talukaId reset to 0 by a newer district pick, the result is "Please select taluka".
     */
    private boolean validDealerBranches() {
        boolean isValid = true;
        if (etDBOffice.getText().toString().trim().isEmpty()) {
            etDBOffice.setError("Please enter office name");
            etDBOffice.requestFocus();
            isValid = false;
        } else if (etDBAreaCovered.getText().toString().trim().isEmpty()) {
            etDBAreaCovered.setError("Please enter area covered");
            etDBAreaCovered.requestFocus();
            isValid = false;
        } else if (etDBAddress.getText().toString().trim().isEmpty()) {
            etDBAddress.setError("Please enter address");
            etDBAddress.requestFocus();
            isValid = false;
        } else if (districtId == 0) {
            Toast.makeText(this, "Please select district", Toast.LENGTH_LONG).show();
            isValid = false;
        } else if (talukaId == 0) {
            Toast.makeText(this, "Please select taluka", Toast.LENGTH_LONG).show();
            isValid = false;
        }
        return isValid;
    }

    /**
     * POSTs the whole form as the JSON body to CONSTANTS.URL_DEALER_UPDATE_PROFILE with a Basic
     * Authorization header. The non-cancelable progress dialog blocks the screen until one of the
     * two callbacks dismisses it; on any failure the screen stays so the user can submit again.
     */
    private void submitLeadUpdate(JSONObject updateLeadObj) {
        try {
            // A new dialog replaces the field on each call, and the callbacks dismiss whichever
            // one the field holds when they run.
            progressDialog = new ProgressDialog(DealerOtherDetails.this);
            progressDialog.setMessage("Updating lead please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            CONSTANTS.printLog(" update leaddd " + updateLeadObj.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_DEALER_UPDATE_PROFILE, updateLeadObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of update leaddd " + response.toString());
                        // Success is read from the "status" field in the body. A reply without it
                        // throws inside the try after the dialog is gone, so nothing else happens
                        // and no message is shown.
                        if (response.getInt("status") == 200) {
                            Intent i = new Intent(DealerOtherDetails.this, DealerIDProofActivity.class);
                            // Forwards the same form object that was just sent, so the next
                            // activity continues from the submitted data.
                            i.putExtra("dealer_filled_form", dealerDetailsObj.toString());
                            startActivity(i);
                            finish();
                        } else {
                            // Any other status shows the server's "message" and keeps this screen,
                            // with the form as built.
                            Toast.makeText(DealerOtherDetails.this, response.getString("message"), Toast.LENGTH_LONG).show();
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
                    // A network or HTTP error shows only the generic message; the form is kept for
                    // another attempt.
                    Toast.makeText(DealerOtherDetails.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // The credential comes from CONSTANTS.authCodeBase64 and is sent the same way
                    // as in the location list requests.
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // Each submit creates its own request queue rather than sharing one.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Uses CONSTANTS.MAX_REQ_TIME as the timeout, together with Volley's default retry
            // count and backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one level of the location cascade. "state" and "district" select their own URLs, and
     * any other apiType fetches talukas. parentId, the picked state's id for districts and the
     * picked district's id for talukas, is appended to the base URL as given; for "state" it is
     * not used.
     */
    private void getAllDistrict(String apiType, String parentId) {
        // Example: ("district", "12") requests URL_LIST_DISTRICT + "12", and ("taluka", "12") or
        // any other type requests URL_LIST_TALUKA + "12".
        String urlToHit = null;
        if (apiType.equalsIgnoreCase("state")) urlToHit = CONSTANTS.URL_LIST_STATE;
        else if (apiType.equalsIgnoreCase("district"))
            urlToHit = CONSTANTS.URL_LIST_DISTRICT + parentId;
        else urlToHit = CONSTANTS.URL_LIST_TALUKA + parentId;
        CONSTANTS.printLog("calling urll " + urlToHit);

        // Uses the shared loading dialog from CONSTANTS; both callbacks hide it before doing
        // anything else.
        CONSTANTS.showDialog(this, "Fetching data");
        StringRequest strReq = new StringRequest(Request.Method.GET, urlToHit,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            CONSTANTS.hideLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            CONSTANTS.printLog("response district deatata " + response);
                            // The "result" array goes to the list for the level that was asked
                            // for. Setting a new adapter replaces the old list, so a new
                            // district's talukas replace the previous district's ones.
                            if (jsonObject.getInt("status") == 200) {
                                if (apiType.equalsIgnoreCase("state"))
                                    lvStateList.setAdapter(new StateAdpter(DealerOtherDetails.this, jsonObject.getJSONArray("result")));
                                else if (apiType.equalsIgnoreCase("district"))
                                    lvDistrictList.setAdapter(new DistrictAdpter(DealerOtherDetails.this, jsonObject.getJSONArray("result")));
                                else
                                    lvTalukaList.setAdapter(new TalukaAdpter(DealerOtherDetails.this, jsonObject.getJSONArray("result")));
                            } else {
                                // A non-200 status shows the server's message and leaves whatever
                                // list the dialog had before.
                                Toast.makeText(DealerOtherDetails.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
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
                // On a network error the dialog keeps its earlier list, and the user would have to
                // pick the parent again to retry.
                Toast.makeText(DealerOtherDetails.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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

        // Same timeout and default retry settings as the submit request, on a queue of its own.
        int socketTimeout = CONSTANTS.MAX_REQ_TIME;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }

    /**
     * Shows one row per element of the taluka reply. getItem returns null and getItemId returns 0,
     * so list item APIs carry no data; a click listener on each row's name stores the pick.
     */
    private class TalukaAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public TalukaAdpter(Activity activity, JSONArray adptArr) {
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
            // Inflates a new row on every call and ignores the recycled view, so each row's
            // listener captures its own position.
            inflater = (LayoutInflater) DealerOtherDetails.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);

            try {
                TextView tvName = (TextView) vi.findViewById(R.id.tvTalukaName);
                // Each element must have "talukaName" and "talukaId". If the name is missing, the
                // exception is thrown before the listener is set, so the row shows no text and
                // cannot be picked.
                tvName.setText(adptArr.getJSONObject(position).getString("talukaName"));

                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvTaluka.setText(adptArr.getJSONObject(position).getString("talukaName"));
                            talukaDialog.dismiss();
                            // This is the value validDealerBranches checks and the branch entry
                            // records.
                            talukaId = adptArr.getJSONObject(position).getInt("talukaId");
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
     * Middle level of the cascade. Rows show "districtName", and tapping one stores "districtId"
     * and fetches that district's talukas.
     */
    private class DistrictAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public DistrictAdpter(Activity activity, JSONArray adptArr) {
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
            // A fresh row each time, as in the taluka adapter, so listeners never share a recycled
            // view.
            inflater = (LayoutInflater) DealerOtherDetails.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);

            try {
                TextView tvName = (TextView) vi.findViewById(R.id.tvTalukaName);
                // An element without "districtName" throws here, leaving a blank row with no click
                // listener.
                tvName.setText(adptArr.getJSONObject(position).getString("districtName"));

                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvDistrict.setText(adptArr.getJSONObject(position).getString("districtName"));
                            // Picking a district loads its talukas and clears an earlier taluka
                            // pick, which belonged to the old district.
                            talukaId = 0;
                            tvTaluka.setText("Select taluka");
                            // The same id is read as an int to store and as text for the URL;
                            // org.json's getString turns a number such as 7 into "7" for the
                            // taluka fetch.
                            districtId = adptArr.getJSONObject(position).getInt("districtId");
                            districtDialog.dismiss();
                            getAllDistrict("taluka", adptArr.getJSONObject(position).getString("districtId"));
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
     * Top of the cascade, filled by the fetch in onCreate. Rows show "stateName", and tapping one
     * stores "stateId" and fetches that state's districts.
     */
    private class StateAdpter extends BaseAdapter {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;


        public StateAdpter(Activity activity, JSONArray adptArr) {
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
            // Inflated fresh per row, like the other two adapters.
            inflater = (LayoutInflater) DealerOtherDetails.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);

            try {
                TextView tvName = (TextView) vi.findViewById(R.id.tvTalukaName);
                // An element without "stateName" throws here, leaving a blank row that cannot be
                // picked.
                tvName.setText(adptArr.getJSONObject(position).getString("stateName"));

                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvState.setText(adptArr.getJSONObject(position).getString("stateName"));
                            // Picking a state loads its districts and clears an earlier district
                            // and taluka pick.
                            districtId = 0;
                            tvDistrict.setText("Select district");
                            talukaId = 0;
                            tvTaluka.setText("Select taluka");
                            // stateId is only used here and for the district URL; it never goes
                            // into a branch entry.
                            stateId = adptArr.getJSONObject(position).getInt("stateId");
                            stateDialog.dismiss();
                            getAllDistrict("district", adptArr.getJSONObject(position).getString("stateId"));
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
     * Never calls super, so the back key alone never closes this screen; leaving goes through the
     * abort dialog's OPEN HOMEPAGE, or through the screen-to-screen calls in onClick and the
     * submit callback.
     */
    @Override
    public void onBackPressed() {
        displayAbortPopup();
    }
}
