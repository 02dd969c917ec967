/*
 * Shows one order's details fetched from the server and lets the user share them as text, list its
 * products or billings in a bottom sheet, download its purchase order file, open the billing
 * screen, and mark the order cancelled or delivered. onCreate parses the order JSON from the
 * intent extra into orderData, binds the views, then calls getOrderDetails. A successful fetch is
 * stored in orderObject and passed to setUpUI, which replaces orderData with the fresh result and
 * fills the labels. changeOrderStatus sends a new status and, on a 200 body status, calls
 * getOrderDetails again so the screen redraws. Downloads are queued through DownloadManager with
 * their ids kept in downloadIds, and the onComplete receiver removes each finished id and posts a
 * notification once the list is empty.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every clickable view on the screen and in the bottom sheet through the single onClick
 * switch, because onCreate registers this activity as their listener.
 */
public class OrderSummaryActivity extends AppCompatActivity implements View.OnClickListener {
    //data variables declaration
    TextView tvOrderNo,tvDealerAddress,tvPlacedBy,tvCreatedAt,tvDealerGST,tvOrderCompleted;
    /**
     * Money and status labels filled by setUpUI; each one gets a fixed label prefix with the
     * server value appended, or the bare prefix in the null branch.
     */
    TextView tvTotalAmnt,tvPaymentStatus,tvPaidAmount,tvOutAmnt,tvOrderStatus,tvDelCharges;
    TextView tvAccountRemark,tvDispatchRemark,tvOrderNote;
    TextView tvDriverName,tvVehicleNo,tvDriverMobile,tvDealerMobile;
    TextView tvFirmName,tvDealerNo,tvDealerName;
    //buttons
    TextView tvOrderBillings,tvOrderProducts,tvAddBillings,tvDownloadPurchase,tvCancelOrder;
    //layout
    LinearLayout llDispatchDetails;
    //required variables declaration
    ListView lvOrderDetails;
    /**
     * Ids returned by DownloadManager.enqueue that have not finished yet; onComplete removes ids
     * from this list as their completion broadcasts arrive.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    TextView tvHeader;
    ProgressDialog progressDialog;
    /**
     * Holds the last "result" object from a successful fetch and is read only by the share menu
     * item; until the first fetch succeeds it is empty, so the share action throws on its first
     * getString and does nothing.
     */
    JSONObject orderObject=new JSONObject();
    /**
     * One bottom sheet is shared by the products list and the billing list; each button swaps the
     * header text and the adapter before showing it.
     */
    BottomSheetDialog orderDetailsDialog;
    ImageView ivCloseDetails;
    /**
     * Starts as the order passed in the intent and is replaced by setUpUI with the server copy, so
     * the billing screen, the download and the status change all use the freshest order that has
     * loaded.
     */
    JSONObject orderData;
    /**
     * Set once onCreate has registered onComplete; a setup that failed before that registered
     * nothing, so onDestroy has nothing to unregister.
     */
    boolean isReceiverRegistered;
    /**
     * Every step runs inside one try block, so an exception at any point stops the remaining setup
     * and only shows the generic error toast.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_order_summary);
            //variable initialization
            // keep the soft keyboard hidden
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            //binding views with layout
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Assumes the inflated layout contains the toolbar; without it, getSupportActionBar
            // returns null, this line throws, and the catch below ends setup.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.setTitle("Order summary");
            toolbar.setTitleTextColor(this.getResources().getColor(R.color.colorWhite));
            //supporting back button
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderSummaryActivity.this.finish();
                }
            });
            //binding views
            String jsonData=getIntent().getStringExtra("order_data");
            // A missing or malformed "order_data" extra throws here, so no views are bound, no
            // fetch starts, and the receiver is not registered.
            orderData=new JSONObject(jsonData);
            tvOrderNo = (TextView) findViewById(R.id.tvOrderNo);
            tvDealerAddress = (TextView) findViewById(R.id.tvDealerAddress);
            tvPlacedBy = (TextView) findViewById(R.id.tvPlacedBy);
            tvDealerGST = (TextView) findViewById(R.id.tvDealerGST);
            tvOrderCompleted = (TextView) findViewById(R.id.tvOrderCompleted);
            tvDriverName = (TextView) findViewById(R.id.tvDriverName);
            tvVehicleNo = (TextView) findViewById(R.id.tvVehicleNo);
            tvDriverMobile = (TextView) findViewById(R.id.tvDriverMobile);
            llDispatchDetails = (LinearLayout) findViewById(R.id.llDispatchDetails);
            tvFirmName = (TextView) findViewById(R.id.tvFirmName);
            tvDealerNo = (TextView) findViewById(R.id.tvDealerNo);
            tvDealerName = (TextView) findViewById(R.id.tvDealerName);
            tvDealerMobile = (TextView) findViewById(R.id.tvDealerMobile);

            tvOrderNote = (TextView) findViewById(R.id.tvOrderNote);
            tvAccountRemark = (TextView) findViewById(R.id.tvAccountRemark);
            tvDispatchRemark = (TextView) findViewById(R.id.tvDispatchRemark);
            tvPaidAmount = (TextView) findViewById(R.id.tvPaidAmount);
            tvOutAmnt = (TextView) findViewById(R.id.tvOutAmnt);
            tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
            tvDelCharges = (TextView) findViewById(R.id.tvDelCharges);
            tvTotalAmnt = (TextView) findViewById(R.id.tvTotalAmnt);
            tvPaymentStatus = (TextView) findViewById(R.id.tvPaymentStatus);
            tvCreatedAt = (TextView) findViewById(R.id.tvCreatedAt);


            tvOrderBillings = (TextView) findViewById(R.id.tvOrderBillings);
            tvOrderProducts = (TextView) findViewById(R.id.tvOrderProducts);
            tvAddBillings = (TextView) findViewById(R.id.tvAddBillings);
            tvDownloadPurchase = (TextView) findViewById(R.id.tvDownloadPurchase);
            tvCancelOrder = (TextView) findViewById(R.id.tvCancelOrder);
            tvOrderBillings.setOnClickListener(this);
            tvOrderProducts.setOnClickListener(this);
            tvAddBillings.setOnClickListener(this);
            tvDownloadPurchase.setOnClickListener(this);
            tvCancelOrder.setOnClickListener(this);
            tvOrderCompleted.setOnClickListener(this);
            // The sheet is built once, and its views are looked up through the dialog after
            // setContentView, because they belong to the sheet's layout and not to the activity's.
            orderDetailsDialog=new BottomSheetDialog(this);
            View bottomSheetView=getLayoutInflater().inflate(R.layout.dealer_firm_sheet,null);
            orderDetailsDialog.setContentView(bottomSheetView);
            ivCloseDetails=(ImageView) orderDetailsDialog.findViewById(R.id.ivCloseDetails);
            lvOrderDetails=(ListView) orderDetailsDialog.findViewById(R.id.lvDealerDetails);
            tvHeader=(TextView) orderDetailsDialog.findViewById(R.id.tvHeader);
            ivCloseDetails.setOnClickListener(this);
            // The fetch needs the orderNumber from the intent copy; without a connection the
            // screen stays unfilled until the activity is opened again.
            if (CONSTANTS.haveNetworkConnection(this)){
                getOrderDetails(orderData.getString("orderNumber"));
            }else {
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
            // Registered for every download-complete broadcast; onComplete filters by the ids kept
            // in downloadIds.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // Set only after the registration line succeeds, so onDestroy unregisters exactly when
            // a registration happened.
            isReceiverRegistered = true;
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The guard matters because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isReceiverRegistered) unregisterReceiver(onComplete);
    }

    //on create option menus

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Reuses the shared main menu: the notification item becomes the share action with a share
        // icon, and help is hidden on this screen.
        MenuItem menuItemNotification=menu.findItem(R.id.menu_notification);
        MenuItem menuItemHelp=menu.findItem(R.id.menu_help);
        menuItemNotification.setIcon(this.getResources().getDrawable(R.drawable.baseline_share_white_48));
        menuItemHelp.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Builds a plain-text summary from orderObject (the fetched copy, not orderData) and
            // sends it with ACTION_SEND, so the user picks the target app.
            case R.id.menu_notification:
                try {
                    // Each section appends one "label : value" line ending in a newline, and the
                    // null branch keeps the label with an empty value, so the line layout stays
                    // the same whether or not data is present.
                    String msgData="Order number : "+orderObject.getString("orderNumber")+"\n";
                    if (orderObject.getString("dealer")=="null"){
                        msgData=msgData+"Dealer name : "+"\n";
                    }else{
                        // The dealer's email, mobile and taluka are only read inside this branch,
                        // so a null dealer produces a single empty dealer line and no other dealer
                        // lines.
                        msgData=msgData+"Dealer name  : "+orderObject.getJSONObject("dealer").getString("ownerName")+" - "+orderObject.getJSONObject("dealer").getString("firmName")+"\n";
                        if (orderObject.getJSONObject("dealer").getString("email")=="null"){
                            msgData=msgData+"Dealer email : "+"\n";
                        }else{
                            msgData=msgData+"Dealer email  : "+orderObject.getJSONObject("dealer").getString("email")+"\n";
                        }
                        if (orderObject.getJSONObject("dealer").getString("mobileNumber")=="null"){
                            msgData=msgData+"Dealer mobile : "+"\n";
                        }else{
                            msgData=msgData+"Dealer mobile  : "+orderObject.getJSONObject("dealer").getString("mobileNumber")+"\n";
                        }
                        if (orderObject.getJSONObject("dealer").getString("taluka")=="null"){
                            msgData=msgData+"Dealer taluka : "+"\n";
                        }else{
                            // Taluka and district names are joined on one line, for example
                            // "Dealer taluka  : North, District : Central"; a taluka without a
                            // district object throws here and the whole share is dropped.
                            msgData=msgData+"Dealer taluka  : "+orderObject.getJSONObject("dealer").getJSONObject("taluka").getString("talukaName")+", District : "+orderObject.getJSONObject("dealer").getJSONObject("taluka").getJSONObject("district").getString("districtName")+"\n";
                        }

                    }
                    if (orderObject.getString("orderProducts")=="null"){
                        msgData=msgData+"Order products : "+"\n";
                    }else{
                        // An empty products array adds no products line at all, unlike the null
                        // branch above, which adds an empty one.
                        if (orderObject.getJSONArray("orderProducts").length()>0){
                            String products="";
                            for (int i=0;i<orderObject.getJSONArray("orderProducts").length();i++){
                                // Each product adds a numbered block of three lines starting with
                                // a newline, for example "\n1. Rice\nQuantity : 5\nUnit : kg";
                                // numbering starts at 1 from i+1.
                                products=products+"\n"+String.valueOf(i+1)+". "+orderObject.getJSONArray("orderProducts").getJSONObject(i).getJSONObject("product").getString("productName")+"\nQuantity : "+orderObject.getJSONArray("orderProducts").getJSONObject(i).getString("quantity")+"\nUnit : "+orderObject.getJSONArray("orderProducts").getJSONObject(i).getString("unit");
                            }
                            if (products==""){
                                msgData=msgData+"Order products : "+"\n";
                            }else{
                                msgData=msgData+"Order products : "+products+"\n";
                            }
                        }
                    }
                    if (orderObject.getString("createdAt") == "null"){
                        msgData=msgData+"Order date : "+"\n";
                    }else{
                        msgData=msgData+"Order date: "+orderObject.getString("createdAt")+"\n";
                    }
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The summary is prefixed with a fixed title line and an "ORDER DETAILS -"
                    // line before the assembled fields.
                    intent.putExtra(Intent.EXTRA_TEXT,"ACME TRADERS\nORDER DETAILS -\n"+msgData);
                    intent.setType("text/plain");
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //on click listener

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the sheet's close icon and the five action labels; ids not
        // listed fall through and are ignored.
        switch (v.getId()){
            case R.id.ivCloseDetails:
                orderDetailsDialog.dismiss();
                break;
            // Passes the current orderData as a JSON string and finishes this screen, so returning
            // from the billing screen does not land back on this summary.
            case R.id.tvAddBillings:
                try {
                    Intent intent=new Intent(OrderSummaryActivity.this,AddOrderBilling.class);
                    intent.putExtra("order_details",orderData.toString());
                    startActivity(intent);
                    this.finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Both YES and NO use one listener, which switches on the button constant; only YES
            // sends a request.
            case R.id.tvCancelOrder:
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                try {
                                    if (CONSTANTS.haveNetworkConnection(OrderSummaryActivity.this)){
                                        // The status text becomes the last path segment of the
                                        // status URL built in changeOrderStatus.
                                        changeOrderStatus("Cancelled");
                                    }else {
                                        Toast.makeText(OrderSummaryActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                // The dialog's message and buttons are set on the builder and shown at once; the
                // builder is not kept.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to cancel order?").setPositiveButton("YES", dialogClickListener)
                        .setNegativeButton("NO", dialogClickListener).show();
                break;
            // With no connection this branch does nothing and shows no message, unlike the other
            // network actions.
            case R.id.tvDownloadPurchase:
                try {
                    if (CONSTANTS.haveNetworkConnection(this)){
                        if (orderData.getString("purchaseOrder")=="null"){
                            Toast.makeText(this,"No data found try again later",Toast.LENGTH_LONG).show();
                        }else{
                            // The purchase order value becomes both a URL path segment and the
                            // saved file name; for a value "PO12.pdf" the request goes to
                            // URL_DOWNLOAD_ORDER_RECEIPT + "PO12.pdf/" and the file lands as
                            // Downloads/PO12.pdf.
                            String url=CONSTANTS.URL_DOWNLOAD_ORDER_RECEIPT+orderData.getString("purchaseOrder")+"/";
                            CONSTANTS.printLog("downloading file "+url);

                            DownloadManager downloadManager= (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
                            // Create a request for the download manager
                            Uri downloadUri = Uri.parse(url);
                            DownloadManager.Request request = new DownloadManager
                                    .Request(downloadUri);

                            // Save the file in the public downloads directory
                            request.setTitle("BizGrow - Acme Traders downloading "+orderData.getString("purchaseOrder"));
                            // Shows the download in the system downloads list and keeps a
                            // notification both while it runs and after it completes.
                            request.setVisibleInDownloadsUi(true);
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // DIRECTORY_DOWNLOADS is already a String; the destination is the
                            // shared public Downloads folder, not app-private storage.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS.toString(),
                                    orderData.getString("purchaseOrder"));

                            // queue the download and remember its id
                            Long downloadID = downloadManager.enqueue(request);
                            // The id is recorded after enqueue returns; onComplete relies on this
                            // list to know when no queued downloads from this screen remain.
                            downloadIds.add(downloadID);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Reads the billings array from orderData, so after a fetch it shows the server's
            // billing entries rather than the ones passed in the intent.
            case R.id.tvOrderBillings:
                try {
                    if (orderData.getString("orderBillings")=="null"){
                        Toast.makeText(this, "No data ", Toast.LENGTH_LONG).show();
                    }else{
                        tvHeader.setText("Billing details");
                        // A new adapter is set on each open, so the list always reflects the
                        // current orderData.
                        lvOrderDetails.setAdapter(new BillingDetailsAdapter(this,orderData.getJSONArray("orderBillings")));
                        orderDetailsDialog.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Mirrors the cancel flow, but sends "Delivered" as the status.
            case R.id.tvOrderCompleted:
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                try {
                                    if (CONSTANTS.haveNetworkConnection(OrderSummaryActivity.this)){
                                        // On success changeOrderStatus refetches the order, and
                                        // setUpUI then hides both the cancel and complete actions
                                        // for a delivered order.
                                        changeOrderStatus("Delivered");
                                    }else {
                                        Toast.makeText(OrderSummaryActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage("Are you sure you want to mark order as completed ?").setPositiveButton("YES", onClickListener)
                        .setNegativeButton("NO", onClickListener).show();
                break;
            case R.id.tvOrderProducts:
                try {
                    // A missing "orderProducts" key throws and shows the generic error toast,
                    // while an empty array shows the "No data found" toast.
                    if (orderData.getJSONArray("orderProducts").length()>0){
                        tvHeader.setText("Ordered products");
                        lvOrderDetails.setAdapter(new OrderedProductsAdapter(this,orderData.getJSONArray("orderProducts")));
                        orderDetailsDialog.show();
                    }else{
                        Toast.makeText(OrderSummaryActivity.this,"No data found try again later",Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(OrderSummaryActivity.this,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //request for order summary


    private void getOrderDetails(String orderNumber) {
        // Shows a non-cancelable progress dialog, then sends an authenticated GET for the order
        // and fills the screen from its "result"; every path through the listeners dismisses the
        // dialog. Success is decided by the "status" field inside the JSON body, not by the HTTP
        // code.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Fetching details please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            CONSTANTS.printLog("order details aaaadata "+CONSTANTS.URL_SINGLE_ORDER_DETAILS + orderNumber);
            // The order number is appended straight to the base URL with no separator or encoding,
            // so URL_SINGLE_ORDER_DETAILS is expected to end where the number belongs.
            StringRequest detailsRequest = new StringRequest(Request.Method.GET, CONSTANTS.URL_SINGLE_ORDER_DETAILS + orderNumber,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();
                                JSONObject orderObj=new JSONObject(response);
                                CONSTANTS.printLog("response order details deatata "+response);
                                // A body status other than 200 shows the server's "message" text
                                // and leaves the earlier screen contents as they were.
                                if(orderObj.getInt("status")==200){
                                    // Both orderObject and orderData (through setUpUI) end up
                                    // pointing to the same result object after this point.
                                    orderObject=orderObj.getJSONObject("result");
                                    setUpUI(orderObj.getJSONObject("result"));
                                }else {
                                    Toast.makeText(OrderSummaryActivity.this, orderObj.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(OrderSummaryActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for network failures and non-2xx HTTP responses; the user
                    // sees only the generic error toast.
                    error.printStackTrace();
                    // hide the progress dialog
                    progressDialog.dismiss();
                    Toast.makeText(OrderSummaryActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                }
            }) {

                /**
                 * Passing some request headers *
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries Basic authorization built from the shared encoded
                    // credential in CONSTANTS, plus a JSON content type.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
                @Override
                public Map<String, String> getParams() {
                    // Returns an empty map; Volley reads getParams only for POST and PUT bodies,
                    // so it has no effect on this GET.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

            };
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // The timeout is CONSTANTS.MAX_REQ_TIME, with Volley's default retry count of 1 and
            // backoff multiplier of 1, so one retry is made with the same timeout.
            detailsRequest.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(detailsRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //function to setup UI

    private void setUpUI(JSONObject jsonObject) {
        // Fills every label from one order object in a fixed order; because all reads share one
        // try block, a missing key stops filling at that point and leaves later labels with their
        // layout defaults.
        try {
            orderData=jsonObject;
            // Fields use one of two styles for the null branch: label fields keep their prefix
            // with an empty value, while dealer fields hide their view with GONE.
            if (orderData.getString("orderNumber")=="null"){
                tvOrderNo.setText("Order no : ");
            }else{
                tvOrderNo.setText("Order no : "+orderData.getString("orderNumber"));
            }
            if (orderData.getString("dealer")=="null"){
                tvFirmName.setVisibility(View.GONE);
            }else{
                tvFirmName.setText(orderData.getJSONObject("dealer").getString("firmName"));
            }
            // The dealer check comes first in each condition, so the nested
            // getJSONObject("dealer") is only reached when the dealer branch is not the null one.
            if (orderData.getString("dealer")=="null" || orderData.getJSONObject("dealer").getString("ownerName")=="null"){
                tvDealerName.setVisibility(View.GONE);
            }else{

                tvDealerName.setText("Owner : "+orderData.getJSONObject("dealer").getString("ownerName"));
            }
            if (orderData.getString("dealer")=="null" || orderData.getJSONObject("dealer").getString("addressLine1")=="null"){
                tvDealerAddress.setVisibility(View.GONE);
            }else{
                // The address is built from parts that may be absent, each appended with a space
                // and a label, for example "12 Main Rd Block B Taluka : North District : Central
                // State : West".
                String address="";
                if (orderData.getJSONObject("dealer").getString("addressLine1")=="null"){

                }else {
                    address=orderData.getJSONObject("dealer").getString("addressLine1");
                }
                if (orderData.getJSONObject("dealer").getString("addressLine2")=="null"){

                }else {
                    address=address+" "+orderData.getJSONObject("dealer").getString("addressLine2");
                }
                if (orderData.getJSONObject("dealer").getString("taluka")=="null"){

                }else {
                    address=address+" Taluka : "+orderData.getJSONObject("dealer").getJSONObject("taluka").getString("talukaName");
                    // District and state are nested, so a state is only added when a district is
                    // present, and a district only when a taluka is present.
                    if (orderData.getJSONObject("dealer").getJSONObject("taluka").getString("district")=="null"){

                    }else {
                        address=address+" District : "+orderData.getJSONObject("dealer").getJSONObject("taluka").getJSONObject("district").getString("districtName");
                        if (orderData.getJSONObject("dealer").getJSONObject("taluka").getJSONObject("district").getString("state")=="null"){

                        }else {
                            address=address+" State : "+orderData.getJSONObject("dealer").getJSONObject("taluka").getJSONObject("district").getJSONObject("state").getString("stateName");
                        }
                    }
                }
                tvDealerAddress.setText("Address : "+address);
            }
            if (orderData.getString("dealer")=="null" || orderData.getJSONObject("dealer").getString("mobileNumber")=="null"){
                tvDealerMobile.setVisibility(View.GONE);
            }else{
                tvDealerMobile.setText("Mobile no : "+orderData.getJSONObject("dealer").getString("mobileNumber"));
            }
            if (orderData.getString("accountRemark")=="null"){
                tvAccountRemark.setText("Account remark : ");
            }else{
                tvAccountRemark.setText("Account remark : "+orderData.getString("accountRemark"));
            }
            if (orderData.getString("dispatchRemark")=="null"){
                tvDispatchRemark.setText("Dispatch remark : ");
            }else{
                tvDispatchRemark.setText("Dispatch remark : "+orderData.getString("dispatchRemark"));
            }
            if (orderData.getString("orderNote")=="null"){
                tvOrderNote.setText("Order note : ");
            }else{
                tvOrderNote.setText("Order note : "+orderData.getString("orderNote"));
            }

            if (orderData.getString("totalAmount")=="null"){
                tvTotalAmnt.setText("Total amount : ");
            }else{
                tvTotalAmnt.setText("Total amount : "+orderData.getString("totalAmount"));
            }
            if (orderData.getString("paymentStatus")=="null"){
                tvPaymentStatus.setText("Payment status  : ");
            }else{
                tvPaymentStatus.setText("Payment status : "+orderData.getString("paymentStatus"));
            }
            if (orderData.getString("paidAmount")=="null"){
                tvPaidAmount.setText("Paid amount  : ");
            }else{
                tvPaidAmount.setText("Paid amount : "+orderData.getString("paidAmount"));
            }
            if (orderData.getString("outstandingAmount")=="null"){
                tvOutAmnt.setText("Outstanding amount  : ");
            }else{
                tvOutAmnt.setText("Outstanding amount: "+orderData.getString("outstandingAmount"));
            }
            if (orderData.getString("deliveryCharges")=="null"){
                tvDelCharges.setText("Delivery charges   : ");
            }else{
                tvDelCharges.setText("Delivery charges : "+orderData.getString("deliveryCharges"));
            }
            if (orderData.getString("createdAt")=="null"){
                tvCreatedAt.setText("Order date   : ");
            }else{
                tvCreatedAt.setText("Order date : "+orderData.getString("createdAt"));
            }

            if (orderData.getString("status")=="null"){
                tvOrderStatus.setText("Status : ");
            }else{
                // The status is shown in upper case, while the checks below compare it
                // case-insensitively, so "dispatched" and "Dispatched" behave the same.
                tvOrderStatus.setText("Status : "+orderData.getString("status").toUpperCase());
                // The dispatch block is shown only for a dispatched order and is hidden for any
                // other status, so a refetch after a status change switches it correctly.
                if (orderData.getString("status").equalsIgnoreCase("Dispatched")){
                    llDispatchDetails.setVisibility(View.VISIBLE);
                    if (orderData.getString("driverName")=="null"){
                        tvDriverName.setText("Driver name : ");
                    }else{
                        tvDriverName.setText("Driver name : "+orderData.getString("driverName"));
                    }
                    // The server field is spelled "vehicalNo"; the key must match the response
                    // exactly for the vehicle number to appear.
                    if (orderData.getString("vehicalNo")=="null"){
                        tvVehicleNo.setText("Vehicle no : ");
                    }else{
                        tvVehicleNo.setText("Vehicle no : "+orderData.getString("vehicalNo"));
                    }
                    if (orderData.getString("driverMobile")=="null"){
                        tvDriverMobile.setText("Driver mobile no : ");
                    }else{
                        tvDriverMobile.setText("Driver mobile no : "+orderData.getString("driverMobile"));
                    }
                }else{
                    llDispatchDetails.setVisibility(View.GONE);
                }
                // Cancelled and delivered orders both hide the cancel and complete actions; no
                // branch here makes them visible again.
                if (orderData.getString("status").equalsIgnoreCase("Cancelled")){
                    tvCancelOrder.setVisibility(View.GONE);
                    tvOrderCompleted.setVisibility(View.GONE);
                }
                if (orderData.getString("status").equalsIgnoreCase("Delivered")){
                    tvCancelOrder.setVisibility(View.GONE);
                    tvOrderCompleted.setVisibility(View.GONE);
                }
            }
            // The placed-by name joins first and last name with a space; with only a last name
            // present the result begins with a space, for example " Rao".
            if (orderData.getString("placedBy")!="null"){
                String placedBy="";
                if (orderData.getJSONObject("placedBy").getString("firstName")=="null"){

                }else{
                    placedBy=orderData.getJSONObject("placedBy").getString("firstName");
                }
                if (orderData.getJSONObject("placedBy").getString("lastName")=="null"){

                }else{
                    placedBy=placedBy+" "+orderData.getJSONObject("placedBy").getString("lastName");
                }
                tvPlacedBy.setText("Order placed by : "+placedBy);
            }
            // The GST label is only written when a dealer is present; otherwise it keeps whatever
            // text the layout gave it.
            if (orderData.getString("dealer")!="null"){
                String dealerGST="";
                if (orderData.getJSONObject("dealer").getString("gstNumber")=="null"){

                }else{
                    dealerGST=orderData.getJSONObject("dealer").getString("gstNumber");
                }
                tvDealerGST.setText("Dealer GST : "+dealerGST);
            }

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }



    //request  to change order status

    private void changeOrderStatus(String status) {
        // Sends the new status for orderData's order number as a GET path segment, for example
        // URL_ORDER_CANCEL + "ORD7/Delivered", and on a 200 body status refetches the order so
        // setUpUI shows the change. The progress message reads the same for both statuses.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Cancelling your order please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            CONSTANTS.printLog("cancel order aaaadata "+CONSTANTS.URL_ORDER_CANCEL + orderData.getString("orderNumber")+"/"+status);
            StringRequest statusRequest = new StringRequest(Request.Method.GET, CONSTANTS.URL_ORDER_CANCEL + orderData.getString("orderNumber")+"/"+status,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();
                                JSONObject orderObj=new JSONObject(response);
                                CONSTANTS.printLog("response order cancel deatata "+response);
                                if(orderObj.getInt("status")==200){
                                    // The refetch opens its own progress dialog, replacing the
                                    // reference held in progressDialog, after this one is
                                    // dismissed above.
                                    getOrderDetails(orderData.getString("orderNumber"));
                                    Toast.makeText(OrderSummaryActivity.this, orderObj.getString("message"), Toast.LENGTH_LONG).show();
                                }else {
                                    // A non-200 body status keeps the current screen and only
                                    // shows the server message.
                                    Toast.makeText(OrderSummaryActivity.this, orderObj.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(OrderSummaryActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // hide the progress dialog
                    progressDialog.dismiss();
                    Toast.makeText(OrderSummaryActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                }
            }) {

                /**
                 * Passing some request headers *
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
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
            statusRequest.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(statusRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //custom adapter to show product details


    private class OrderedProductsAdapter extends BaseAdapter {
        //variables for adapter
        JSONArray adptDataArr;
        /**
         * Row layouts are inflated from the activity passed in, which both call sites supply as
         * this screen.
         */
        LayoutInflater layoutInflater;
        Activity activity;
        /**
         * Keeps the JSONArray as given, so each row reads its product object directly by position.
         */
        public OrderedProductsAdapter(FragmentActivity fragmentActivity, JSONArray jsonArray) {
            activity=fragmentActivity;
            adptDataArr=jsonArray;
            layoutInflater=LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return adptDataArr.length();
        }

        @Override
        public Object getItem(int position) {
            return  null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, and any JSON error
         * leaves the row with only the fields filled before the failure.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView=null;
            rowView=layoutInflater.inflate(R.layout.ordered_products_list_item,null);
            try {
                //adapter variables declaration
                TextView tvProduct,tvProductUnit,tvProductQuantity,tvProductPrice,tvProductTotalPrice,tvGST;
                tvProduct = (TextView) rowView.findViewById(R.id.tvProduct);
                tvProductUnit = (TextView) rowView.findViewById(R.id.tvProductUnit);
                tvProductQuantity = (TextView) rowView.findViewById(R.id.tvProductQuantity);
                tvProductPrice = (TextView) rowView.findViewById(R.id.tvProductPrice);
                tvProductTotalPrice = (TextView) rowView.findViewById(R.id.tvProductTotalPrice);
                tvGST = (TextView) rowView.findViewById(R.id.tvGST);
                //setting text for views
                if (adptDataArr.getJSONObject(position).getJSONObject("product").getString("productName")=="null"){
                    tvProduct.setVisibility(View.GONE);
                }else{
                    tvProduct.setText(adptDataArr.getJSONObject(position).getJSONObject("product").getString("productName"));
                }
                if (adptDataArr.getJSONObject(position).getString("unit")=="null"){
                    tvProductUnit.setVisibility(View.GONE);
                }else{
                    tvProductUnit.setText("Unit : "+adptDataArr.getJSONObject(position).getString("unit"));
                }
                if (adptDataArr.getJSONObject(position).getString("quantity")=="null"){
                    tvProductQuantity.setVisibility(View.GONE);
                }else{
                    tvProductQuantity.setText("Quantity : "+adptDataArr.getJSONObject(position).getString("quantity"));
                }
                if (adptDataArr.getJSONObject(position).getString("productPrice")=="null"){
                    tvProductPrice.setVisibility(View.GONE);
                }else{
                    tvProductPrice.setText("Product amount : "+adptDataArr.getJSONObject(position).getString("productPrice"));
                }
                if (adptDataArr.getJSONObject(position).getString("totalAmount")=="null"){
                    tvProductTotalPrice.setVisibility(View.GONE);
                }else{
                    tvProductTotalPrice.setText("Total amount : "+adptDataArr.getJSONObject(position).getString("totalAmount"));
                }
                // Adds cgst and sgst, but a non-null igst replaces the running sum: cgst 9 and
                // sgst 9 give 18, and igst 18 alone also gives 18. getInt truncates fractional
                // values, so "2.5" counts as 2.
                int gstTotal=0;
                if (adptDataArr.getJSONObject(position).getString("cgst")=="null"){

                }else{
                    gstTotal=gstTotal+adptDataArr.getJSONObject(position).getInt("cgst");
                }
                if (adptDataArr.getJSONObject(position).getString("sgst")=="null"){

                }else{
                    gstTotal=gstTotal+adptDataArr.getJSONObject(position).getInt("sgst");
                }
                if (adptDataArr.getJSONObject(position).getString("igst")=="null"){

                }else{
                    gstTotal=adptDataArr.getJSONObject(position).getInt("igst");
                }
                // A total of 0 is shown with an empty value, the same as when all three taxes are
                // null.
                if (gstTotal==0){
                    tvGST.setText("GST : ");
                }else{
                    tvGST.setText("GST : "+String.valueOf(gstTotal));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return rowView;
        }
    }
    //adapter to fetch billing data

    private class BillingDetailsAdapter extends BaseAdapter{
        //variables for adapter
        JSONArray adptDataArr;
        /**
         * Same structure as the products adapter, but it reads billing entries with amount, date,
         * number and type fields.
         */
        LayoutInflater layoutInflater;
        Activity activity;
        /**
         * Both adapters take a FragmentActivity only to obtain a LayoutInflater.
         */
        public BillingDetailsAdapter(FragmentActivity fragmentActivity, JSONArray jsonArray) {
            activity=fragmentActivity;
            adptDataArr=jsonArray;
            layoutInflater=LayoutInflater.from(activity);
        }
        @Override
        public int getCount() {
            return adptDataArr.length();
        }

        @Override
        public Object getItem(int position) {
            return  null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView=null;
            rowView=layoutInflater.inflate(R.layout.billing_details_list_item,null);
            try {
                TextView tvPaymentAmount,tvPaymentDate,tvPaymentNo,tvPaymentType;
                tvPaymentAmount= (TextView)rowView.findViewById(R.id.tvPaymentAmount);
                tvPaymentDate= (TextView)rowView.findViewById(R.id.tvPaymentDate);
                tvPaymentNo= (TextView)rowView.findViewById(R.id.tvPaymentNo);
                tvPaymentType= (TextView)rowView.findViewById(R.id.tvPaymentType);
                if (adptDataArr.getJSONObject(position).getString("amount")=="null"){
                    tvPaymentAmount.setText("Amount : ");
                }else{
                    tvPaymentAmount.setText("Amount : "+adptDataArr.getJSONObject(position).getString("amount"));
                }
                if (adptDataArr.getJSONObject(position).getString("paymentDate")=="null"){
                    tvPaymentDate.setText("Date : ");
                }else{
                    // paymentDate is read as epoch milliseconds in a string and formatted in the
                    // device's time zone; 86400000 shows as 01/02/1970 in UTC. A non-numeric value
                    // throws NumberFormatException, which the catch below only logs.
                    long millisecond = Long.parseLong(adptDataArr.getJSONObject(position).getString("paymentDate"));
                    String dateString = DateFormat.format("MM/dd/yyyy", new Date(millisecond)).toString();
                    tvPaymentDate.setText("Date : "+dateString);
                }
                // The billing entry uses the snake_case key "payment_number", unlike the camelCase
                // keys around it.
                if (adptDataArr.getJSONObject(position).getString("payment_number")=="null"){
                    tvPaymentNo.setText("Payment no : ");
                }else{
                    tvPaymentNo.setText("Payment no : "+adptDataArr.getJSONObject(position).getString("payment_number"));
                }
                if (adptDataArr.getJSONObject(position).getString("paymentType")=="null"){
                    tvPaymentType.setText("Payment type : ");
                }else{
                    tvPaymentType.setText("Payment type : "+adptDataArr.getJSONObject(position).getString("paymentType"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return rowView;
        }
    }
   /**
    * Registered in onCreate for every download-complete broadcast, so it also receives completions
    * of downloads not started from this screen.
    */
   BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Get the ID of the download that completed
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Long.valueOf makes this call remove(Object) and delete the matching id; passing the
            // primitive long would not compile against remove(int index).
            downloadIds.remove(Long.valueOf(downloadId));
            // With two downloads queued, the first completion leaves one id and posts nothing; the
            // second empties the list and posts the notification.
            if (downloadIds.isEmpty()){
                Log.e("INSIDE", ""+downloadId);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(OrderSummaryActivity.this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("BizGrow - Acme traders")
                        .setContentText("All Download completed");
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed notification id means each later "all done" notification replaces the
                // previous one instead of stacking.
                mNotificationManager.notify(455, mBuilder.build());
            }
        }
    };
}
