/*
 * Shows a visit form that posts the visit type, an optional dealer, contact fields, work notes and
 * a date and time as JSON with Volley, using Basic authorization from CONSTANTS. onCreate builds
 * the views and two pick dialogs, and starts a GET for the district's dealers when online. It then
 * either copies a passed visit into the form and sets updateVisit, or seeds the form with the
 * stored address, today's date and the current time. Two PickAdapter instances share one row
 * layout: the type list writes tvVisitType and toggles the dealer row, and the dealer list writes
 * dealerId and tvDealer. Saving runs the network check, isValidInput and addOrUpdateVisit, and a
 * status of 200 replaces this screen with HomeActivity.
 */
package com.elrivel.bizgrow.view.ui.activity;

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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Adds a visit at the location LocationByMapActivity left in CONSTANTS, or edits the visit of the
 * "visit_data" extra (a row of the visit list). A dealer visit names one of the dealers of the
 * user's district; other visits name the person and firm. Every exit leads back to HomeActivity,
 * on the tab the visit list set.
 */
public class AddVisitActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Compared case-insensitively wherever the type decides dealer handling: the dealer row's
     * visibility, validation, and whether dealerId is sent.
     */
    static final String DEALER_VISIT = "Dealer Visit";

    TextView tvLocationString, tvVisitType, tvDealer, tvVisitDate;
    EditText etFirmName, etFirstName, etLastName, etEmail, etMobile, etWhatsappNumber, etArea, etCrop, etLocation,
            etWorkDone;
    Button btnSaveVisit;
    Dialog typeDialog, dealerDialog;
    ListView lvType, lvDealer;
    /**
     * Created anew for each save and dismissed by whichever Volley callback runs.
     */
    public ProgressDialog progressDialog;

    /**
     * The session user; add mode sends its userId, and getDealers builds its URL from its district
     * id.
     */
    JSONObject userObject;
    /** Set only when editing; supplies visitId. */
    JSONObject visitDataObj;
    boolean updateVisit = false;
    /**
     * leadId of the chosen dealer, taken from the passed visit or from the dealer dialog. It stays
     * set if the type later changes, but addOrUpdateVisit sends it only for a dealer visit.
     */
    String dealerId;
    /**
     * Not editable on screen: it keeps the passed visit's time when editing, or the opening time
     * as 24-hour HH:mm when adding; the date picker changes only the date.
     */
    String visitTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_visit);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Visit");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AddVisitActivity.this, HomeActivity.class));
                    finish();
                }
            });

            tvLocationString = findViewById(R.id.tvLocationString);
            tvVisitType = findViewById(R.id.tvVisitType);
            tvDealer = findViewById(R.id.tvDealer);
            tvVisitDate = findViewById(R.id.tvVisitDate);
            etFirmName = findViewById(R.id.etFirmName);
            etFirstName = findViewById(R.id.etFirstName);
            etLastName = findViewById(R.id.etLastName);
            etEmail = findViewById(R.id.etEmail);
            etMobile = findViewById(R.id.etMobile);
            etWhatsappNumber = findViewById(R.id.etWhatsappNumber);
            etArea = findViewById(R.id.etArea);
            etCrop = findViewById(R.id.etCrop);
            etLocation = findViewById(R.id.etLocation);
            etWorkDone = findViewById(R.id.etWorkDone);
            btnSaveVisit = findViewById(R.id.btnSaveVisit);
            tvVisitType.setOnClickListener(this);
            tvDealer.setOnClickListener(this);
            tvVisitDate.setOnClickListener(this);
            btnSaveVisit.setOnClickListener(this);
            // Must be read before getDealers below, which needs the user's district for its URL.
            userObject = CONSTANTS.getSession(AddVisitActivity.this);

            typeDialog = new Dialog(AddVisitActivity.this);
            typeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            typeDialog.setContentView(R.layout.taluka_list_dialog);
            lvType = typeDialog.findViewById(R.id.lvTalukaList);
            JSONArray types = new JSONArray();
            types.put(DEALER_VISIT);
            types.put("Farmer Visit");
            types.put("Firm Visit");
            // A null nameKey tells PickAdapter that the array holds plain strings and that a tap
            // sets the visit type.
            lvType.setAdapter(new PickAdapter(AddVisitActivity.this, types, null));

            dealerDialog = new Dialog(AddVisitActivity.this);
            dealerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dealerDialog.setContentView(R.layout.taluka_list_dialog);
            lvDealer = dealerDialog.findViewById(R.id.lvTalukaList);
            // Offline, the dealer dialog gets no adapter and opens empty, so in add mode a dealer
            // visit cannot pass validation until a dealer list loads.
            if (CONSTANTS.haveNetworkConnection(AddVisitActivity.this)) {
                getDealers();
            } else {
                Toast.makeText(AddVisitActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

            if (getIntent().getStringExtra("visit_data") != null) {
                updateVisit = true;
                visitDataObj = new JSONObject(getIntent().getStringExtra("visit_data"));
                tvLocationString.setText(text(visitDataObj, "locationString"));
                tvVisitType.setText(text(visitDataObj, "visitType"));
                // A visit without a dealer holds a JSON null here, so dealerId stays null and the
                // dealer row keeps its empty text.
                if (!visitDataObj.isNull("dealer")) {
                    dealerId = visitDataObj.getJSONObject("dealer").getString("leadId");
                    tvDealer.setText(visitDataObj.getJSONObject("dealer").getString("firmName"));
                }
                etFirmName.setText(text(visitDataObj, "firmName"));
                etFirstName.setText(text(visitDataObj, "firstName"));
                etLastName.setText(text(visitDataObj, "lastName"));
                etEmail.setText(text(visitDataObj, "email"));
                etMobile.setText(text(visitDataObj, "mobileNo"));
                etWhatsappNumber.setText(text(visitDataObj, "whatsAppNo"));
                etArea.setText(text(visitDataObj, "area"));
                etCrop.setText(text(visitDataObj, "crop"));
                etLocation.setText(text(visitDataObj, "location"));
                etWorkDone.setText(text(visitDataObj, "workDone"));
                tvVisitDate.setText(text(visitDataObj, "visitDate"));
                visitTime = text(visitDataObj, "visitTime");
            } else {
                // The address shown here is the same CONSTANTS.strAddress that addOrUpdateVisit
                // sends next to CONSTANTS.latitude and longitude.
                tvLocationString.setText(CONSTANTS.strAddress);
                tvVisitDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
                visitTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
            }
            // Runs after both branches so the dealer row matches the type: hidden when adding,
            // because the type starts empty, and shown when an edited visit is a dealer visit.
            tvDealer.setVisibility(DEALER_VISIT.equalsIgnoreCase(tvVisitType.getText().toString()) ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Any setup failure, such as a missing key in visit_data, is only logged; fields
            // filled before it keep their values.
            e.printStackTrace();
        }
    }

    /** The value of a row key, "" for a JSON null. */
    private static String text(JSONObject obj, String key) throws Exception {
        // isNull is true for an absent key as well as for a JSON null, so {"email":null} and a row
        // with no "email" both give an empty string instead of the text "null".
        return obj.isNull(key) ? "" : obj.getString(key);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvVisitType:
                typeDialog.show();
                break;
            case R.id.tvDealer:
                dealerDialog.show();
                break;
            case R.id.tvVisitDate:
                // The picker opens on today's date, not on the date already shown in tvVisitDate.
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(AddVisitActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The month arrives zero-based from the picker, which Calendar.set also
                        // expects, so no +1 is needed before formatting as yyyy-MM-dd.
                        calendar.set(year, month, dayOfMonth);
                        tvVisitDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btnSaveVisit:
                // The network check comes first, so an offline tap shows a toast without running
                // validation.
                if (CONSTANTS.haveNetworkConnection(AddVisitActivity.this)) {
                    if (isValidInput()) {
                        addOrUpdateVisit();
                    }
                } else {
                    Toast.makeText(AddVisitActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Checks stop at the first failure, which gets an inline error and focus. Every visit needs a
     * type and work done; a dealer visit also needs dealerId, and any other type needs a first
     * name. Example: "Farmer Visit" with a first name and work done passes with no dealer, firm or
     * phone.
     */
    private boolean isValidInput() {
        // An empty type makes this false, but the first branch returns before that matters.
        boolean dealerVisit = DEALER_VISIT.equalsIgnoreCase(tvVisitType.getText().toString());
        if (tvVisitType.getText().toString().isEmpty()) {
            tvVisitType.setError("Please select visit type");
            tvVisitType.requestFocus();
            return false;
        } else if (dealerVisit && dealerId == null) {
            tvDealer.setError("Please select dealer");
            tvDealer.requestFocus();
            return false;
        } else if (!dealerVisit && etFirstName.getText().toString().trim().isEmpty()) {
            etFirstName.setError("Please enter name");
            etFirstName.requestFocus();
            return false;
        } else if (etWorkDone.getText().toString().trim().isEmpty()) {
            etWorkDone.setError("Please enter work done");
            etWorkDone.requestFocus();
            return false;
        }
        return true;
    }

    /** Add sends the user and the location, update sends visitId; both send the form. */
    private void addOrUpdateVisit() {
        try {
            String urlToCall;
            JSONObject visitData = new JSONObject();
            if (updateVisit) {
                urlToCall = CONSTANTS.URL_UPDATE_VISIT;
                // visitId is sent as a string, while add sends userId as an integer; update sends
                // neither userId nor any location fields.
                visitData.accumulate("visitId", visitDataObj.getString("visitId"));
            } else {
                urlToCall = CONSTANTS.URL_ADD_VISIT;
                visitData.accumulate("userId", userObject.getInt("userId"));
                visitData.accumulate("locationLattitude", CONSTANTS.latitude);
                visitData.accumulate("locationLongitude", CONSTANTS.longitude);
                visitData.accumulate("locationString", CONSTANTS.strAddress);
            }
            visitData.accumulate("visitType", tvVisitType.getText().toString());
            if (DEALER_VISIT.equalsIgnoreCase(tvVisitType.getText().toString())) {
                // Other visit types omit dealerId entirely, even when an earlier dealer pick left
                // it set.
                visitData.accumulate("dealerId", dealerId);
            }
            // These values are sent as typed, without trimming, and empty fields go as empty
            // strings.
            visitData.accumulate("firmName", etFirmName.getText().toString());
            visitData.accumulate("firstName", etFirstName.getText().toString());
            visitData.accumulate("lastName", etLastName.getText().toString());
            visitData.accumulate("email", etEmail.getText().toString());
            visitData.accumulate("mobileNo", etMobile.getText().toString());
            visitData.accumulate("whatsAppNo", etWhatsappNumber.getText().toString());
            visitData.accumulate("area", etArea.getText().toString());
            visitData.accumulate("crop", etCrop.getText().toString());
            visitData.accumulate("location", etLocation.getText().toString());
            visitData.accumulate("workDone", etWorkDone.getText().toString());
            visitData.accumulate("visitDate", tvVisitDate.getText().toString());
            // visitTime comes from the field set in onCreate, not from the date view.
            visitData.accumulate("visitTime", visitTime);

            progressDialog = new ProgressDialog(AddVisitActivity.this);
            progressDialog.setMessage("Saving your visit please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            CONSTANTS.printLog("visit add urlll " + urlToCall + " visit " + visitData.toString());
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, urlToCall, visitData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                // The server message is shown for every parsed response; only
                                // status 200 then leaves for HomeActivity, so a failed save keeps
                                // the form.
                                Toast.makeText(AddVisitActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                if (response.getInt("status") == 200) {
                                    startActivity(new Intent(AddVisitActivity.this, HomeActivity.class));
                                    finish();
                                }
                            } catch (Exception e) {
                                // A response missing "message" or "status" ends here after the
                                // dialog is dismissed, with the form left open.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Transport and HTTP errors dismiss the dialog and show the common message;
                    // the form keeps its input.
                    progressDialog.dismiss();
                    Toast.makeText(AddVisitActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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
            // A new queue is made per request; the timeout is CONSTANTS.MAX_REQ_TIME with Volley's
            // default retry count and backoff.
            RequestQueue requestQueue = Volley.newRequestQueue(AddVisitActivity.this);
            request.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The dealers of the user's district, for a dealer visit. */
    private void getDealers() {
        try {
            // The URL is URL_LIST_DEALERS with the district id appended directly, and it fails
            // here, before any request, if the session user has no district.
            String url = CONSTANTS.URL_LIST_DEALERS + userObject.getJSONObject("district").getString("districtId");
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The body is read as text and parsed here; a non-JSON body throws into
                        // the catch below and the dealer list stays empty.
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("status") == 200) {
                            // An empty result leaves the dialog without an adapter and shows the
                            // no-data toast instead.
                            if (object.getJSONArray("result").length() == 0) {
                                Toast.makeText(AddVisitActivity.this, CONSTANTS.NO_DATA_MSG, Toast.LENGTH_LONG).show();
                            } else {
                                // The nameKey "firmName" makes PickAdapter treat the items as
                                // dealer objects labelled by firm name.
                                lvDealer.setAdapter(new PickAdapter(AddVisitActivity.this, object.getJSONArray("result"), "firmName"));
                            }
                        } else {
                            Toast.makeText(AddVisitActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged, with no toast, so the dealer dialog stays empty
                    // after a failed load.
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
            };
            RequestQueue requestQueue = Volley.newRequestQueue(AddVisitActivity.this);
            request.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-choice list: visit types (plain strings, nameKey null) or dealers ({leadId, firmName}).
     */
    private class PickAdapter extends BaseAdapter {
        JSONArray adptArr;
        /**
         * Null for plain strings; otherwise it is the key whose value labels each row.
         */
        String nameKey;
        Activity activity;

        PickAdapter(Activity a, JSONArray arr, String nameKey) {
            activity = a;
            adptArr = arr;
            this.nameKey = nameKey;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, ignoring the recycled view passed in.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView tvName = vi.findViewById(R.id.tvTalukaName);
                // Visit types are read as strings, and dealers are read as objects labelled by
                // nameKey.
                tvName.setText(nameKey == null ? adptArr.getString(i) : adptArr.getJSONObject(i).getString(nameKey));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The same null test that chose the label decides which field a tap
                            // updates.
                            if (nameKey == null) {
                                tvVisitType.setText(adptArr.getString(i));
                                tvVisitType.setError(null);
                                // Choosing a type re-applies the dealer row rule, so the row
                                // appears only for a dealer visit; an earlier dealer text and
                                // dealerId stay in place.
                                tvDealer.setVisibility(DEALER_VISIT.equalsIgnoreCase(adptArr.getString(i)) ? View.VISIBLE : View.GONE);
                                typeDialog.dismiss();
                            } else {
                                // leadId is what the save sends as dealerId; the firm name is only
                                // shown.
                                dealerId = adptArr.getJSONObject(i).getString("leadId");
                                tvDealer.setText(adptArr.getJSONObject(i).getString(nameKey));
                                tvDealer.setError(null);
                                dealerDialog.dismiss();
                            }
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

    @Override
    public void onBackPressed() {
        // super finishes the activity by default, and HomeActivity is then started, so back leads
        // to a new Home screen.
        super.onBackPressed();
        startActivity(new Intent(AddVisitActivity.this, HomeActivity.class));
        finish();
    }
}
