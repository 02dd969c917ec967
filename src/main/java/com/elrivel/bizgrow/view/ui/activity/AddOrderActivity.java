/*
 * Shows a summary of an order prepared on an earlier screen and posts it to the server. onCreate
 * reads the dealer id, two product JSON arrays, the total price and the mhUser flag from the
 * intent. It then draws one row per product from the display array and fetches the dealer's
 * amount; that reply can lower totalOrderPrice by a dealer discount of 1 to 3 percent. The button
 * leads to onClick, which checks the network and a non-blank note before addOrder posts the note,
 * the total, the second product array and the ids chosen by the login flags.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class AddOrderActivity extends AppCompatActivity implements View.OnClickListener{

    Button btnAddOrder;
    EditText etNote;

    TextView tvDealerDisc;
    LinearLayout llProducts;
    TextView tvTotalOrderCost;
    ListView lvDealerList;

    JSONObject userObject;

    String dealerId;

    /**
     * productDetails holds the rows for display, read from products_data; productDetailsToSend is
     * a separate array read from products_data_to_send and posted unchanged as orderProducts.
     */
    JSONArray productDetails;
    JSONArray productDetailsToSend;

    /**
     * Shared by the dealer request and the order post; each of them replaces it with a new dialog
     * before showing it.
     */
    ProgressDialog progressDialog;

    /**
     * Starts as the intent's total_price, is lowered at most once by a dealer discount, and is the
     * value addOrder sends.
     */
    double totalOrderPrice;

    /**
     * Compared with "yes" for each product row to decide whether the IGST columns are shown.
     */
    String mhUser;

    double dealerAmount = 0;

    /**
     * Both are set only by a successful dealer reply; dealerDiscount is the percent taken off the
     * total and stays 0 until then.
     */
    boolean isDealerDiscount;
    int dealerDiscount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_add_order);
            btnAddOrder = findViewById(R.id.btnAddOrder);

            // Keeps the soft keyboard closed when the screen opens, even though the note field is
            // present.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Order details");
            myToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            etNote =  findViewById(R.id.etNote);

            tvDealerDisc = findViewById(R.id.tvDealerDisc);

            llProducts = findViewById(R.id.llProducts);
            tvTotalOrderCost = findViewById(R.id.tvTotalOrderCost);


            // The session user JSON; addOrder reads userId from it and, for a dealer login,
            // leads.leadId.
            userObject = CONSTANTS.getSession(this);

            btnAddOrder.setOnClickListener(this);

            dealerId = getIntent().getStringExtra("dealerId");
            String productsData = getIntent().getStringExtra("products_data");
            String productsDataToSend = getIntent().getStringExtra("products_data_to_send");
            mhUser = getIntent().getStringExtra("mhUser");


            // A missing or malformed extra throws here, and the outer catch then skips the dealer
            // request and all product rows, leaving only the error toast.
            productDetailsToSend = new JSONArray(productsDataToSend);
            // Double.valueOf throws on a missing or non-numeric total_price, with the same outcome
            // as a bad product array.
            double totalPrice = Double.valueOf(getIntent().getStringExtra("total_price")) ;


            CONSTANTS.printLog("productss selected "  +  productsData);

            productDetails = new JSONArray(productsData);
            totalOrderPrice = totalPrice ;

            // Shows the total from the intent; a dealer reply that grants a discount replaces this
            // text later.
            tvTotalOrderCost.setText(String.valueOf(totalOrderPrice));


            CONSTANTS.printLog("productss selected "  +  productDetails.toString());


            if (CONSTANTS.haveNetworkConnection(this)){

                // The dealerId extra is parsed to an int for the URL, while the String field keeps
                // the original text for addOrder. The reply is handled only after onCreate
                // returns, so the product rows below are drawn first.
                getDealerAmount(Integer.valueOf(getIntent().getStringExtra("dealerId")));


            }
            else{
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

            if (productDetails.length() > 0) {

                for (int i = 0; i < productDetails.length(); i++) {

                    // Inflated with attachToRoot false and attached by hand at the end of the loop
                    // body, so a row that throws partway through is never added, and the rows
                    // after it are skipped.
                    View productView = getLayoutInflater().inflate(R.layout.order_product_item, llProducts, false);

                    TextView tvProductName = productView.findViewById(R.id.tvProductName);
                    TextView tvProductPrice = productView.findViewById(R.id.tvProductPrice);
                    TextView tvProductQuantity = productView.findViewById(R.id.tvProductQuantity);
                    TextView tvProductCgst = productView.findViewById(R.id.tvProductCGST);
                    TextView tvProductSgst = productView.findViewById(R.id.tvProductSGST);
                    TextView tvProductIgst = productView.findViewById(R.id.tvProductIGST);
                    TextView tvProductTotal = productView.findViewById(R.id.tvProductTotal);

                    TextView tvIgstLabel = productView.findViewById(R.id.tvIGSTLabel);

                    TextView tvDiscount1 = productView.findViewById(R.id.tvDiscount1);
                    TextView tvDiscount1Name = productView.findViewById(R.id.tvDiscount1Name);

                    TextView tvDiscount2 = productView.findViewById(R.id.tvDiscount2);
                    TextView tvDiscount2Name = productView.findViewById(R.id.tvDiscount2Name);

                    TextView tvDiscount3 = productView.findViewById(R.id.tvDiscount3);
                    TextView tvDiscount3Name = productView.findViewById(R.id.tvDiscount3Name);

                    // getInt throws when a discount key is missing, which ends the loop through
                    // the outer catch. A value of 0 hides both the name and the percent; a
                    // discount1 of 5, for example, shows "5 %" beside discount1Name.
                    if (productDetails.getJSONObject(i).getInt("discount1") != 0){
                        tvDiscount1Name.setText(productDetails.getJSONObject(i).getString("discount1Name"));
                        tvDiscount1.setText(productDetails.getJSONObject(i).getString("discount1") + " %");
                    }else{
                        tvDiscount1.setVisibility(View.GONE);
                        tvDiscount1Name.setVisibility(View.GONE);
                    }

                    if (productDetails.getJSONObject(i).getInt("discount2") != 0){
                        tvDiscount2Name.setText(productDetails.getJSONObject(i).getString("discount2Name"));
                        tvDiscount2.setText(productDetails.getJSONObject(i).getString("discount2") + " %");
                    }else{
                        tvDiscount2.setVisibility(View.GONE);
                        tvDiscount2Name.setVisibility(View.GONE);
                    }

                    if (productDetails.getJSONObject(i).getInt("discount3") != 0){
                        tvDiscount3Name.setText(productDetails.getJSONObject(i).getString("discount3Name"));
                        tvDiscount3.setText(productDetails.getJSONObject(i).getString("discount3") + " %");
                    }else{
                        tvDiscount3.setVisibility(View.GONE);
                        tvDiscount3Name.setVisibility(View.GONE);
                    }

                    tvProductName.setText(productDetails.getJSONObject(i).getString("productName"));
                    tvProductPrice.setText("₹ " + productDetails.getJSONObject(i).getString("productPrice") + " /-");

                    tvProductQuantity.setText(productDetails.getJSONObject(i).getString("quantity"));


                    tvProductCgst.setText(productDetails.getJSONObject(i).getString("cgst") + " %");
                    tvProductSgst.setText(productDetails.getJSONObject(i).getString("sgst") + " %");
                    // igst is optional: without it the IGST text keeps its layout value, but its
                    // visibility still follows mhUser below.
                    if (productDetails.getJSONObject(i).has("igst"))
                        tvProductIgst.setText(productDetails.getJSONObject(i).getString("igst") + " %");
                    tvProductTotal.setText("₹ " + productDetails.getJSONObject(i).getString("totalAmount"));

                    // mhUser equal to "yes" in any letter case hides the IGST label and value, and
                    // any other value shows them; a null mhUser throws and ends the loop.
                    if (mhUser.equalsIgnoreCase("yes")){
                        tvProductIgst.setVisibility(View.GONE);
                        tvIgstLabel.setVisibility(View.GONE);
                    }else{
                        tvProductIgst.setVisibility(View.VISIBLE);
                        tvIgstLabel.setVisibility(View.VISIBLE);
                    }

                    llProducts.addView(productView);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the dealer's amount by id. When the amount is at least 2,500,000, the reply picks a
     * discount tier, shows it and lowers totalOrderPrice once by that percent.
     */
    private void getDealerAmount(int dealerId) {
        try{
            // The dialog cannot be cancelled, so the screen waits for either the reply or the
            // error handler.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Fetching dealer details please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("dealer amount aaaadata " + CONSTANTS.URL_DEALER_AMOUNT + dealerId);

            StringRequest strDealerDetails = new StringRequest(Request.Method.GET, CONSTANTS.URL_DEALER_AMOUNT + dealerId,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();
                                JSONObject jsonResp = new JSONObject(response);
                                CONSTANTS.printLog("response dealer amount deatata " + response);
                                if (jsonResp.getInt("status") == 200) {
                                    // getString returns a JSON null as the text "null"; that value
                                    // and 0 both mean no dealer discount, and the total stays as
                                    // it was. The check short-circuits, so getInt is never tried
                                    // on null.
                                    if("null".equals(jsonResp.getString("result")) || jsonResp.getInt("result") == 0 ){
                                        isDealerDiscount = false;
                                    }else{
                                        isDealerDiscount = true;
                                        dealerAmount = jsonResp.getDouble("result");

                                        // Tiers: 2,500,000 to 5,000,000 gives 1 percent, above
                                        // that up to 7,500,000 gives 2, and above 7,500,000 gives
                                        // 3. The first matching branch wins, so exactly 5,000,000
                                        // gives 1 and exactly 7,500,000 gives 2. Below 2,500,000
                                        // nothing is shown and the total is unchanged.
                                        if (dealerAmount >= 2_500_000) {
                                            //apply discount
                                            if (dealerAmount >= 2_500_000 && dealerAmount <= 5_000_000) {
                                                dealerDiscount = 1;
                                            } else if (dealerAmount >= 5_000_000 && dealerAmount <= 7_500_000) {
                                                dealerDiscount = 2;
                                            } else if (dealerAmount >= 7_500_000) {
                                                dealerDiscount = 3;
                                            }

                                            tvDealerDisc.setText(String.valueOf(dealerDiscount) + " %");

                                            // Worked example: a total of 10,000 in the 2 percent
                                            // tier gives a discount of 200 and a new total of
                                            // 9,800, which is the amount addOrder sends.
                                            double discountAmount = (totalOrderPrice * dealerDiscount) / 100 ;


                                            totalOrderPrice = totalOrderPrice - discountAmount;

                                            tvTotalOrderCost.setText(String.valueOf(totalOrderPrice));


                                        }
                                    }
                                } else {
                                    // A status other than 200 shows the server's message, and the
                                    // total is left undiscounted.
                                    Toast.makeText(AddOrderActivity.this, jsonResp.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(AddOrderActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or HTTP failure closes the dialog and leaves the total as the
                    // intent gave it.
                    progressDialog.dismiss();
                    error.printStackTrace();
                    Toast.makeText(AddOrderActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                }
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=UTF-8");
                    // The same Basic authorization header as the order post.
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }

                @Override
                public Map<String, String> getParams() {
                    // Adds no parameters; the dealer id travels in the URL path.
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }
            };
            RequestQueue requestQueue = Volley.newRequestQueue(AddOrderActivity.this);
            // The dealer request keeps Volley's default of one retry, unlike the order post below.
            strDealerDetails.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(strDealerDetails);


        }catch (Exception e){
            // Errors while building the request are only logged.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // Only the add-order button registers this listener, so the switch has a single case.
        switch (view.getId()){
            case R.id.btnAddOrder:{
                try{
                    if(CONSTANTS.haveNetworkConnection(this)){
                        // The order is sent only when the network is up and the note passes
                        // validation.
                        if(isValidInput()){
                            addOrder();
                        }
                    }
                    else{
                        Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A note that is empty or only whitespace fails: the field shows an error and takes focus, and
     * no request is made.
     */
    private boolean isValidInput() {
        if(etNote.getText().toString().trim().isEmpty()){
            etNote.setError("Please enter note");
            etNote.requestFocus();
            return false;
        }
        return true;
    }

    private void addOrder(){
        try{
            // create order JSON
            JSONObject jsonPostData = new JSONObject();



            // Staff logins (sales executive, sales manager or admin) send their own userId as
            // placedUserId; accumulate behaves like put for a key not yet present.
            if(CONSTANTS.isSalesExecutiveLogin || CONSTANTS.isSalesManagerLogin || CONSTANTS.isAdminLogin){

                jsonPostData.accumulate("placedUserId",  userObject.getInt("userId"));

            }

            // A dealer login sends its own lead id as dealerId along with its userId; every other
            // login sends the dealer chosen earlier, as the String taken from the intent.
            if(CONSTANTS.isDealerLogin){

                jsonPostData.accumulate("dealerId",  userObject.getJSONObject("leads").getInt("leadId"));
                jsonPostData.accumulate("placedUserId",  userObject.getInt("userId"));

            } else{
                jsonPostData.accumulate("dealerId",  dealerId);
            }


            jsonPostData.accumulate("orderNote",  etNote.getText().toString());
            // Sent as text, after any dealer discount that has already arrived; if the dealer
            // reply is still pending, the undiscounted total goes out.
            jsonPostData.accumulate("totalAmount",  String.valueOf(totalOrderPrice));


            // Posts the products_data_to_send array exactly as received; the display array is
            // never sent.
            jsonPostData.accumulate("orderProducts", productDetailsToSend);

            CONSTANTS.printLog("order add urlll " + CONSTANTS.URL_ADD_ORDER  + " order " + jsonPostData.toString());

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Saving your order please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_ADD_ORDER, jsonPostData,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The dialog is closed first, so it does not stay open even when
                                // reading the reply fails.
                                progressDialog.dismiss();

                                CONSTANTS.printLog("response of order place "+response.toString());
                                if(response.getInt("status")==200){
                                    // Status 200 hands control to CONSTANTS.openHome; any other
                                    // status shows the server's message and leaves the form as it
                                    // is, so the user can try again.
                                    CONSTANTS.openHome(AddOrderActivity.this);

                                }
                                else{
                                    Toast.makeText(AddOrderActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A reply without status or message is only logged, with the
                                // dialog already closed.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Any failure, including a timeout, closes the dialog and shows the common
                    // error text; because nothing is retried, the user must press the button
                    // again.
                    progressDialog.dismiss();
                    Toast.makeText(AddOrderActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // JSON content type and Basic authorization built from
                    // CONSTANTS.authCodeBase64.
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            // request timeout and no retry
            RequestQueue queue = Volley.newRequestQueue(this);
            // No retry: a POST whose answer comes after the timeout may still have placed the
            // order, so it is not sent a second time.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);



        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
