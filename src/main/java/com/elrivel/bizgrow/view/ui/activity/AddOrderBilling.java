/*
 * Lets the user record one payment against an order and send it to the server. onCreate parses the
 * order JSON passed in the "order_details" intent extra, keeps its orderNumber, shows its
 * totalAmount and builds a payment-type picker dialog. The activity itself handles taps on the
 * payment-type field, the date field and the submit button. Submitting checks the network, then
 * isValidData, then runs addOrderBilling, which turns the date text into epoch milliseconds and
 * POSTs the order number with a one-entry orderBillings array. The screen closes only when the
 * server reply's status is 200.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddOrderBilling extends AppCompatActivity implements View.OnClickListener{

    /**
     * Read from the intent JSON in onCreate and sent as the top-level "orderNumber" key of the
     * POST body.
     */
    String orderNumber;
    TextView tvOrderPrice,tvPaymentType;
    EditText etAmount, etPaymentNo;
    ProgressDialog progressDialog;
    /**
     * Built once in onCreate and reused for every tap on the payment-type field; a row click in
     * PaymentTypeAdapter dismisses it.
     */
    Dialog paymentTypeDialog=null;
    ListView lvPaymentType;
    Button btnAddOrderBilling;
    /**
     * Date the picker opens on; openDatePicker resets these to today each time, so the picker does
     * not reopen on a previously chosen date.
     */
    private int mYear, mMonth, mDay;
    /**
     * Holds the chosen date as day-month-year text with no zero padding; empty means no date has
     * been picked, which isValidData refuses.
     */
    TextView tvBillingDate;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure here, such as a key missing from the order JSON (getString throws
        // JSONException), only shows a toast; the activity stays open.
        try
        {
            setContentView(R.layout.add_order_billing);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Billing details");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finish();
                }
            });

            // The caller must pass the order as a JSON string; both orderNumber and totalAmount
            // are read from it as strings.
            JSONObject jObj=new JSONObject(getIntent().getStringExtra("order_details"));

            orderNumber=jObj.getString("orderNumber");

            tvPaymentType=findViewById(R.id.tvPaymentType);
            tvOrderPrice=findViewById(R.id.tvOrderPrice);
            tvPaymentType.setOnClickListener(this);

            etAmount=findViewById(R.id.etAmount);
            etPaymentNo=findViewById(R.id.etPaymentNo);

            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            tvBillingDate=findViewById(R.id.tvBillingDate);
            tvBillingDate.setOnClickListener(this);

            btnAddOrderBilling=findViewById(R.id.btnAddOrderBilling);
            btnAddOrderBilling.setOnClickListener(this);

            // Only the dialog's ListView is used; setupPaymentTypeDialog fills it.
            paymentTypeDialog = new Dialog(this);
            paymentTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            paymentTypeDialog.setContentView(R.layout.taluka_list_dialog);
            paymentTypeDialog.setCancelable(true);
            lvPaymentType = (ListView) paymentTypeDialog.findViewById(R.id.lvTalukaList);

            tvOrderPrice.setText("Order total price : ₹ "+jObj.getString("totalAmount"));


            // Must run after lvPaymentType is found above, since the adapter is set on it.
            setupPaymentTypeDialog();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The chosen label text itself becomes "paymentType" in the POST body, so these strings are
     * what the server receives.
     */
    private void setupPaymentTypeDialog()
    {
        JSONArray jArrForPaymentType=new JSONArray();
        jArrForPaymentType.put("Online");
        jArrForPaymentType.put("Demand Draft");
        jArrForPaymentType.put("Cheque");

        lvPaymentType.setAdapter(new PaymentTypeAdapter(AddOrderBilling.this, jArrForPaymentType));

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tvPaymentType:
                paymentTypeDialog.show();
                break;

            case R.id.tvBillingDate:
                openDatePicker();
                break;


            case R.id.btnAddOrderBilling:

                // The network is checked before validation, so with no connection the user gets
                // the no-internet toast even when fields are empty.
                if(CONSTANTS.haveNetworkConnection(this))
                {
                    if(isValidData())
                    {
                        addOrderBilling();
                    }
                }
                else
                {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private boolean isValidData()
    {
        // The payment type is only set by picking a dialog row, so empty text means nothing was
        // picked.
        if(tvPaymentType.getText().toString().isEmpty())
        {
            Toast.makeText(this,"Please select payment type",Toast.LENGTH_LONG).show();
            return false;
        }

        // Surrounding spaces are ignored. The amount must be a nonzero integer; text that is not
        // one is refused like an empty amount.
        int amount = 0;
        try
        {
            amount = Integer.valueOf(etAmount.getText().toString().trim());
        }
        catch (NumberFormatException e)
        {
            // amount stays 0 and is refused below
        }
        // Example: " 250 " trims to "250" and passes; "0" parses to 0 and "12.5" throws and leaves
        // 0, so both are refused. addOrderBilling sends the trimmed text, not this int.
        if(etAmount.getText().toString().trim().isEmpty() || amount==0)
        {
            etAmount.setError("Please enter amount");
            etAmount.requestFocus();
            return false;
        }

        // Any nonblank text passes; addOrderBilling sends this field untrimmed.
        if(etPaymentNo.getText().toString().trim().isEmpty())
        {
            etPaymentNo.setError("Please enter number");
            etPaymentNo.requestFocus();
            return false;
        }

        if(tvBillingDate.getText().toString().isEmpty())
        {
            Toast.makeText(this,"Please select payment date",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void openDatePicker()
    {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        // The listener runs only when the user confirms a date; cancelling leaves tvBillingDate
        // unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker's month is zero-based, hence the +1: monthOfYear 0 is written
                        // as 1.
                        tvBillingDate.setText(dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year);

                    }
                }, mYear, mMonth, mDay);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);

        datePickerDialog.show();
    }

    private void addOrderBilling()
    {
        try
        {
            // SimpleDateFormat accepts fewer digits than the pattern when parsing, so the unpadded
            // picker text parses. The result is midnight of that day in the device's default time
            // zone, sent as milliseconds since the epoch.
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
            Date d = f.parse(tvBillingDate.getText().toString());
            long paymentDate = d.getTime();

            // Body shape: {"orderNumber",
            // "orderBillings":[{"paymentType","amount","paymentDate","payment_number"}]}. Each key
            // is new, so accumulate acts like put; amount is sent as a string, paymentDate as a
            // number.
            JSONObject jObjPost=new JSONObject();
            jObjPost.accumulate("orderNumber", orderNumber);
            JSONObject jObjBilling=new JSONObject();
            jObjBilling.accumulate("paymentType", tvPaymentType.getText().toString());
            jObjBilling.accumulate("amount", etAmount.getText().toString().trim());
            jObjBilling.accumulate("paymentDate", paymentDate);
            jObjBilling.accumulate("payment_number", etPaymentNo.getText().toString());

            JSONArray jArr=new JSONArray();
            jArr.put(jObjBilling);
            jObjPost.accumulate("orderBillings",jArr);


            // Not cancelable, so the user cannot submit again while the request is pending; both
            // listeners dismiss it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Saving your billing details please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("billing add urlll "+CONSTANTS.URL_ADD_ORDER_BILLING+" visit "+jObjPost.toString());
            // Volley delivers both listeners on the main thread, so they can touch views and show
            // toasts directly.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,CONSTANTS.URL_ADD_ORDER_BILLING, jObjPost,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of billing "+response.toString());
                                // The dialog is already dismissed; if "status" or "message" is
                                // missing, getInt or getString throws, the catch below logs it,
                                // and the screen stays open.
                                if(response.getInt("status")==200)
                                {
                                    Toast.makeText(AddOrderBilling.this,response.getString("message"), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                                else
                                {
                                    Toast.makeText(AddOrderBilling.this,response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            error.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(AddOrderBilling.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Sets a JSON content type and a Basic Authorization header built from
                    // CONSTANTS.authCodeBase64 on every send.
                    Map<String,String> headers = new HashMap<String, String>();
                    headers.put("Content-Type","application/json; charset=utf-8");
                    headers.put("Authorization","Basic "+ CONSTANTS.authCodeBase64);
                    return headers;
                }

            };
            // A new request queue is created for each submission.
            RequestQueue queue = Volley.newRequestQueue(AddOrderBilling.this);
            // The timeout is CONSTANTS.MAX_REQ_TIME in milliseconds. No retry: a POST that times
            // out may still have been recorded, so it is not sent again.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonObjReq);
        }
        catch (Exception e)
        {
            // A date-parse or JSON error lands here before the request is queued, so nothing is
            // sent.
            e.printStackTrace();
        }


    }

    /**
     * Lists plain strings from a JSONArray. Each tap on a row copies its string into tvPaymentType
     * and closes paymentTypeDialog.
     */
    private class PaymentTypeAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;
        public PaymentTypeAdapter(Activity act,JSONArray jAdptrArr)
        {
            adptArr=jAdptrArr;
            activity=act;
        }

        @Override
        public int getCount() {
            // One row per array entry; three for the list built in setupPaymentTypeDialog.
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on each call; the recycled view argument is not reused.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try
            {
                TextView tvTalukaName=root.findViewById(R.id.tvTalukaName);

                tvTalukaName.setText(adptArr.getString(i));
                // The listener captures the row position i and re-reads that string from the array
                // when clicked.
                tvTalukaName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            tvPaymentType.setText(adptArr.getString(i));
                            paymentTypeDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                });



            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return root;
        }
    }
}
