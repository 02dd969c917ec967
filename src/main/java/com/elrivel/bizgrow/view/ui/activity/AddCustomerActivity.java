/*
 * Saves a customer of the logged-in dealer through a single POST, to the add endpoint for a new
 * customer or the update endpoint when a customer row came in the extra. onCreate builds the form
 * and two picker dialogs, fills the form from that row if present, and then, if the network is up,
 * loads the talukas of the session user's district and up to 100 products. Each list arrives
 * asynchronously and is set on its dialog through PickAdapter. A tap on a row stores the picked
 * name and id in the fields that saveCustomer sends. On a reply whose status is 200 the screen
 * opens HomeActivity and finishes; any other reply only shows the server's message.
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a customer of the logged-in dealer, or edits the one passed as the "customer_data" extra
 * (a row of CustomerDataFragment). The fields are those the customer rows show; the taluka is one
 * of the dealer's own district. Success, the up arrow and back all go to HomeActivity, which opens
 * on the CURRENT_TAB the list set.
 */
public class AddCustomerActivity extends AppCompatActivity implements View.OnClickListener {

    EditText etCustomerName, etCustomerEmail, etCustomerMobile, etVillageName, etCrop, etArea, etGatNo, etQuantity;
    TextView tvTaluka, tvProduct, tvPurchaseDate;
    Button btnAddCustomer;
    /**
     * Both dialogs are built once in onCreate and reused. Their lists stay empty until the
     * matching request returns, so opening one earlier shows nothing to pick.
     */
    Dialog talukaDialog = null, productDialog = null;
    ListView lvTalukaList, lvProductList;
    ProgressDialog progressDialog;
    JSONObject userObject, customerObj;
    /**
     * null until a picker row is tapped or an edited row supplies them. A null value makes
     * accumulate act as put, which leaves the key out of the request body.
     */
    String talukaId, productId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_customer);
            // Keeps the soft keyboard closed when the form first opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow starts HomeActivity as a new screen instead of only closing
                    // this one.
                    startActivity(new Intent(AddCustomerActivity.this, HomeActivity.class));
                    finish();
                }
            });

            // The session user supplies the district whose talukas are listed, and its userId owns
            // a new customer.
            userObject = CONSTANTS.getSession(this);
            etCustomerName = findViewById(R.id.etCustomerName);
            etCustomerEmail = findViewById(R.id.etCustomerEmail);
            etCustomerMobile = findViewById(R.id.etCustomerMobile);
            etVillageName = findViewById(R.id.etVillageName);
            etCrop = findViewById(R.id.etCrop);
            etArea = findViewById(R.id.etArea);
            etGatNo = findViewById(R.id.etGatNo);
            etQuantity = findViewById(R.id.etQuantity);
            tvTaluka = findViewById(R.id.tvTaluka);
            tvProduct = findViewById(R.id.tvProduct);
            tvPurchaseDate = findViewById(R.id.tvPurchaseDate);
            btnAddCustomer = findViewById(R.id.btnAddCustomer);
            btnAddCustomer.setOnClickListener(this);
            tvTaluka.setOnClickListener(this);
            tvProduct.setOnClickListener(this);
            tvPurchaseDate.setOnClickListener(this);

            talukaDialog = new Dialog(this);
            talukaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            talukaDialog.setContentView(R.layout.taluka_list_dialog);
            talukaDialog.setCancelable(true);
            lvTalukaList = talukaDialog.findViewById(R.id.lvTalukaList);

            productDialog = new Dialog(this);
            productDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The product dialog reuses the taluka dialog layout, which is why its list is found
            // by the lvTalukaList id.
            productDialog.setContentView(R.layout.taluka_list_dialog);
            productDialog.setCancelable(true);
            lvProductList = productDialog.findViewById(R.id.lvTalukaList);

            // With a customer row the screen edits it; without one it adds a new customer.
            if (getIntent().getStringExtra("customer_data") != null) {
                setTitle("Update Customer");
                // getString throws on a missing key. The outer catch then shows the common error,
                // leaving only the fields filled before that point.
                customerObj = new JSONObject(getIntent().getStringExtra("customer_data"));
                showValue(etCustomerName, customerObj.getString("customerFullName"));
                showValue(etCustomerEmail, customerObj.getString("email"));
                showValue(etCustomerMobile, customerObj.getString("mobileNumber"));
                showValue(etVillageName, customerObj.getString("villageName"));
                showValue(etCrop, customerObj.getString("crop"));
                showValue(etArea, customerObj.getString("area"));
                showValue(etGatNo, customerObj.getString("gatNo"));
                showValue(etQuantity, customerObj.getString("quantitySupplied"));
                showValue(tvPurchaseDate, customerObj.getString("purchaseDate"));
                // For a JSON null, getString returns the text "null", so this check skips taluka
                // or product objects the server sent as null.
                if (!"null".equals(customerObj.getString("taluka"))) {
                    tvTaluka.setText(customerObj.getJSONObject("taluka").getString("talukaName"));
                    talukaId = customerObj.getJSONObject("taluka").getString("talukaId");
                }
                if (!"null".equals(customerObj.getString("product"))) {
                    tvProduct.setText(customerObj.getJSONObject("product").getString("productName"));
                    productId = customerObj.getJSONObject("product").getString("productId");
                }
            } else {
                setTitle("Add Customer");
            }

            if (CONSTANTS.haveNetworkConnection(this)) {
                // The session must hold a district with a districtId; without one a JSONException
                // is thrown and caught, and neither list is loaded.
                getAllTalukas(userObject.getJSONObject("district").getString("districtId"));
                getAllProducts();
            } else {
                // Without a network the pickers stay empty, but the text fields can still be
                // filled.
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /** Shows a stored value; a JSON null leaves the field empty. */
    private void showValue(TextView view, String value) {
        if (!"null".equals(value)) {
            view.setText(value);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddCustomer:
                // The network is checked again at the moment of saving, since it may have changed
                // since the screen opened.
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        saveCustomer();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvTaluka:
                talukaDialog.show();
                break;
            case R.id.tvProduct:
                productDialog.show();
                break;
            case R.id.tvPurchaseDate:
                final Calendar c = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is 0-based, hence the +1, and no zero padding is added: year
                        // Y, month index 2 and day 5 give "Y-3-5".
                        tvPurchaseDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    private boolean isValidInput() {
        // Only name and mobile number are required here. Email, taluka, product, purchase date and
        // the other fields may be left empty.
        if (etCustomerName.getText().toString().trim().isEmpty()) {
            etCustomerName.setError("Please enter name");
            etCustomerName.requestFocus();
            return false;
        } else if (etCustomerMobile.getText().toString().trim().isEmpty()) {
            etCustomerMobile.setError("Please enter mobile number");
            etCustomerMobile.requestFocus();
            return false;
        } else if (etCustomerMobile.getText().toString().trim().length() < 10) {
            etCustomerMobile.setError("Enter 10 digit mobile number");
            etCustomerMobile.requestFocus();
            return false;
        }
        return true;
    }

    private void saveCustomer() {
        try {
            JSONObject jsonObject = new JSONObject();
            String url;
            // customerObj is set only when a row came in the extra. Its customerId then selects
            // the update endpoint; otherwise the session user's userId goes to the add endpoint.
            if (customerObj != null) {
                url = CONSTANTS.URL_UPDATE_CUSTOMER;
                jsonObject.accumulate("customerId", customerObj.getString("customerId"));
            } else {
                url = CONSTANTS.URL_ADD_CUSTOMER;
                jsonObject.accumulate("userId", userObject.getInt("userId"));
            }
            // Each key is accumulated only once, so every value is stored as a plain value and
            // never turned into an array.
            jsonObject.accumulate("customerFullName", etCustomerName.getText().toString().trim());
            jsonObject.accumulate("email", etCustomerEmail.getText().toString().trim());
            jsonObject.accumulate("mobileNumber", etCustomerMobile.getText().toString().trim());
            jsonObject.accumulate("villageName", etVillageName.getText().toString().trim());
            jsonObject.accumulate("crop", etCrop.getText().toString().trim());
            jsonObject.accumulate("area", etArea.getText().toString().trim());
            jsonObject.accumulate("gatNo", etGatNo.getText().toString().trim());
            jsonObject.accumulate("quantitySupplied", etQuantity.getText().toString().trim());
            // Sent as the text shown in the field, which is empty when no date was picked and no
            // stored date was shown.
            jsonObject.accumulate("purchaseDate", tvPurchaseDate.getText().toString());
            jsonObject.accumulate("talukaId", talukaId);
            jsonObject.accumulate("productId", productId);

            // A dialog the user cannot cancel blocks the form while saving. Both the success and
            // error listeners dismiss it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we save the customer...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("customer save urlll " + url + " customer " + jsonObject.toString());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of customer " + response.toString());
                                // Success depends on the "status" field of the reply body, not on
                                // the HTTP code. Any other status shows the server's message and
                                // keeps the form open for another try.
                                if (response.getInt("status") == 200) {
                                    Toast.makeText(AddCustomerActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                    // Goes to HomeActivity, which opens on the tab set in
                                    // CURRENT_TAB, and finishes this form.
                                    startActivity(new Intent(AddCustomerActivity.this, HomeActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(AddCustomerActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Volley calls this for timeouts, network failures and HTTP error codes. The
                    // user sees only the common message.
                    progressDialog.dismiss();
                    Toast.makeText(AddCustomerActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // Every request carries the app-wide Basic credential from CONSTANTS, not a
                    // per-user token.
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // A new RequestQueue is created for each request made by this screen.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // Waits MAX_REQ_TIME milliseconds per attempt, using Volley's default retry count and
            // backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllProducts() {
        try {
            JSONObject object = new JSONObject();
            // Asks for the first page of 100 products, sorted by productId in descending order, so
            // any products past the first 100 cannot be picked.
            object.accumulate("numPerPage", "100");
            object.accumulate("orderBy", "productId");
            object.accumulate("orderType", "DESC");
            object.accumulate("pageNum", "1");
            object.accumulate("searchKey", "");
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_PRODUCT, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("status") == 200) {
                                    // An empty result shows a toast and sets no adapter, so the
                                    // product dialog stays empty.
                                    if (response.getJSONArray("result").length() == 0) {
                                        Toast.makeText(AddCustomerActivity.this, "Products not found", Toast.LENGTH_LONG).show();
                                    } else {
                                        lvProductList.setAdapter(new PickAdapter(AddCustomerActivity.this, response.getJSONArray("result"), "product"));
                                    }
                                } else {
                                    Toast.makeText(AddCustomerActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Toast.makeText(AddCustomerActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The talukas of the dealer's own district. */
    private void getAllTalukas(String districtId) {
        // The district id is appended to the taluka path, and the reply is fetched as a string and
        // parsed here.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, CONSTANTS.URL_LIST_TALUKA + districtId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("status") == 200) {
                                // Unlike the product list, an empty taluka result sets an empty
                                // adapter without any message.
                                lvTalukaList.setAdapter(new PickAdapter(AddCustomerActivity.this, object.getJSONArray("result"), "taluka"));
                            } else {
                                Toast.makeText(AddCustomerActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(AddCustomerActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /** Rows of the taluka or product picker; a tap keeps the name and id and closes the dialog. */
    private class PickAdapter extends BaseAdapter {
        Activity activity;
        JSONArray adptArr;
        /**
         * "taluka" or "product". It selects the name key shown on each row, since the value
         * followed by "Name" gives talukaName or productName.
         */
        String type;

        public PickAdapter(Activity activity, JSONArray arr, String type) {
            this.activity = activity;
            this.adptArr = arr;
            this.type = type;
        }

        @Override
        public int getCount() {
            return adptArr.length();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are placeholders; rows are read straight from adptArr by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View rowView = LayoutInflater.from(activity).inflate(R.layout.taluka_list_item, parent, false);
            try {
                final TextView tvTalukaName = rowView.findViewById(R.id.tvTalukaName);
                tvTalukaName.setText(adptArr.getJSONObject(position).getString(type + "Name"));
                // The listener is set on the name text, not on the whole row, so a tap counts only
                // where the text view lies.
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any type other than "taluka" is handled as a product pick.
                            if (type.equals("taluka")) {
                                tvTaluka.setText(adptArr.getJSONObject(position).getString("talukaName"));
                                talukaId = adptArr.getJSONObject(position).getString("talukaId");
                                talukaDialog.dismiss();
                            } else {
                                tvProduct.setText(adptArr.getJSONObject(position).getString("productName"));
                                productId = adptArr.getJSONObject(position).getString("productId");
                                productDialog.dismiss();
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

    @Override
    public void onBackPressed() {
        // Back behaves like the up arrow: this screen finishes and HomeActivity is started as a
        // new screen.
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
