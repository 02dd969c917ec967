/*
 * Shows a paged list of customers fetched from the server and opens the add or edit customer
 * screen. Each resume clears the shared JSONArray and requests page 1. A click on the list
 * footer's text requests the next page, and each successful non-empty answer is appended to that
 * same array, which the inner adapter reads directly; pageNo then advances. The isLoading flag
 * allows one page request at a time, and the stored pageRequest lets a resume cancel an answer
 * that would otherwise land in the cleared list. The floating button and each row's update text
 * both start AddCustomerActivity and finish the host activity.
 */
package com.elrivel.bizgrow.view.ui.fragments.dealer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
import com.elrivel.bizgrow.view.ui.activity.AddCustomerActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDataFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach, which the fragment lifecycle runs before onCreateView; every
     * toast, inflater, session read and request queue here depends on it.
     */
    public Activity activity;
    Intent intent;


    ListView lvCustomer;
    CustomerAdapter customerAdapter;
    /**
     * Backing data for the list. The adapter keeps this same instance, so it is cleared and filled
     * in place and never replaced by a new array.
     */
    JSONArray customerArr = new JSONArray();
    /**
     * Session object read once in onCreateView; its userNumber is sent with every page load from
     * onResume and the footer click.
     */
    JSONObject userObject;

    FloatingActionButton fabAddCustomer;

    View loadMoreView;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;
    /**
     * Next page to request, counted from 1; it rises only after a page that returned at least one
     * customer.
     */
    int pageNo = 1;
    /**
     * True from the start of getCustomerData until its response, its error or its own setup
     * failure clears it.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer, container, false);
        try {
            lvCustomer = (ListView) view.findViewById(R.id.lvCustomer);
            fabAddCustomer = (FloatingActionButton) view.findViewById(R.id.fabAddCustomer);
            fabAddCustomer.setOnClickListener(this);

            // Read before any request is made, because onResume and the footer click both take
            // userNumber from it.
            userObject = CONSTANTS.getSession(activity);

            LayoutInflater inflaters = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The footer holds the progress bar and the text that doubles as the load-next-page
            // button, so a footer click drives paging.
            loadMoreView = inflaters.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            lvCustomer.addFooterView(loadMoreView);

            // The adapter is given customerArr itself, so later appends and removals reach the
            // list after notifyDataSetChanged.
            customerAdapter = new CustomerAdapter(activity, customerArr);
            lvCustomer.setAdapter(customerAdapter);

            // No page is requested here; the first load comes from onResume, which runs after the
            // view is created. Offline, only a toast is shown.
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity,  CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // A failure while wiring the views shows the generic message but still returns the
            // inflated view.
            e.printStackTrace();
            Toast.makeText(activity,  CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Fetches the current page and appends its customers to the list; does nothing while a page
    // is still in flight
    private void getCustomerData(String userNumber) {
        // A second call while a page is in flight returns at once, so repeated footer clicks
        // cannot request the same page twice.
        if (isLoading) return;
        isLoading = true;
        try {
            pbLoadMore.setVisibility(View.VISIBLE);
            // The footer text stays visible with its previous wording while the progress bar
            // spins; only the response paths change it.
            tvNoMoreData.setVisibility(View.VISIBLE);
            JSONObject reqCustomerDataObj = new JSONObject();
            // Request body: NUM_PER_PAGE rows sorted by customerId descending (newest first), an
            // empty searchKey, and pageNum set to the current pageNo.
            reqCustomerDataObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            reqCustomerDataObj.accumulate("orderBy", "customerId");
            reqCustomerDataObj.accumulate("orderType", "DESC");
            reqCustomerDataObj.accumulate("pageNum", pageNo);
            reqCustomerDataObj.accumulate("searchKey", "");
            // userNo is added only for a dealer login; otherwise the key is left out of the body
            // entirely.
            if(CONSTANTS.isDealerLogin)
                reqCustomerDataObj.accumulate("userNo", userNumber);
            CONSTANTS.printLog("customer list urlll " + CONSTANTS.URL_LIST_CUSTOMER + " customer obj " + reqCustomerDataObj.toString());
            JsonObjectRequest getCustomerDataReq = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_CUSTOMER, reqCustomerDataObj
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so a response that later throws still allows another
                    // footer click.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response customer deatata "+response);
                        if (response.getInt("status") == 200) {
                            // An empty result marks the end of the list; pageNo is not advanced,
                            // so another click asks for the same page again.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);
                                // Example: with pageNo 1 and ten customers returned, customerArr
                                // grows by ten, pageNo becomes 2, and the next footer click sends
                                // pageNum 2.
                                for (int index = 0; index < response.getJSONArray("result").length(); index++) {
                                    customerArr.put(response.getJSONArray("result").getJSONObject(index));
                                }
                                customerAdapter.notifyDataSetChanged();
                                pageNo++;
                            }
                        } else {
                            // Any status other than 200 puts the server's message in the footer
                            // and a toast, and leaves pageNo and the list unchanged.
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        // Reached when, for example, the response lacks status, result or message;
                        // the footer then shows the generic message.
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity,  CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Called after the retry policy gives up or the server fails; the flag is
                    // cleared so the footer can retry the same page.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity,  CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every page request carries a JSON content type and Basic authorization built
                    // from CONSTANTS.authCodeBase64.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // One request queue serves every call of this fragment.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            // Each attempt waits up to CONSTANTS.MAX_REQ_TIME, with Volley's default retry count
            // and backoff multiplier.
            getCustomerDataReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Stored before queuing so that onResume can cancel this exact request if the list is
            // restarted.
            pageRequest = getCustomerDataReq;
            requestQueue.add(getCustomerDataReq);
        } catch (Exception e) {
            // A failure while building the request clears the flag, otherwise every later load
            // would return at the guard.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity,  CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabAddCustomer:
                // Tab 3 is recorded before leaving, and the host activity is finished so the add
                // screen replaces it.
                CONSTANTS.CURRENT_TAB = 3;
                intent = new Intent(activity, AddCustomerActivity.class);
                startActivity(intent);
                activity.finish();
                break;
            // The footer text acts as the load-more button; the click does nothing while a page is
            // already loading.
            case R.id.tvNoMoreData:
                try {
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        getCustomerData(userObject.getString("userNumber"));
                    } else {
                        Toast.makeText(activity,  CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // For example, a session without userNumber lands here and is only logged,
                    // with no message to the user.
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            // Offline, the current list is kept as it is and only a toast is shown.
            if (CONSTANTS.haveNetworkConnection(activity)) {
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                isLoading = false;
                // Each resume starts the list over from page 1 rather than appending a page.
                pageNo = 1;
                while (customerArr.length() > 0) customerArr.remove(0);
                // Notified before the request so the emptied list shows while page 1 loads.
                customerAdapter.notifyDataSetChanged();
                getCustomerData(userObject.getString("userNumber"));
            } else {
                Toast.makeText(activity,  CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Serves rows straight from the fragment's customer array; the footer is added by the ListView
     * and is not part of this count.
     */
    private class CustomerAdapter extends BaseAdapter {

        Activity activity;
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;

        public CustomerAdapter(Activity c, JSONArray arr) {
            activity = c;
            adptDataArr = arr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Reads the array length on every call, so notifyDataSetChanged after any append or
            // removal is enough to refresh the list.
            return adptDataArr.length();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and each field is then filled from the record
            // at this position.
            convertView = layoutInflater.inflate(R.layout.customer_list_item, null);
            try {
                // Every field below is either hidden or filled with a labelled value from the
                // record. The first exception, such as a missing key, stops the remaining fields,
                // which keep their layout defaults, and the row is still returned.
                TextView tvCustomerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
                TextView tvUpdateCustomer = (TextView) convertView.findViewById(R.id.tvUpdateCustomer);
                TextView tvVillage = (TextView) convertView.findViewById(R.id.tvVillage);
                TextView tvEmail = (TextView) convertView.findViewById(R.id.tvEmail);
                TextView tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
                TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                TextView tvCrop = (TextView) convertView.findViewById(R.id.tvCrop);
                TextView tvArea = (TextView) convertView.findViewById(R.id.tvArea);
                TextView tvGatNo = (TextView) convertView.findViewById(R.id.tvGatNo);
                TextView tvTDS = (TextView) convertView.findViewById(R.id.tvTDS);
                TextView tvProduct = (TextView) convertView.findViewById(R.id.tvProduct);
                TextView tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);

                if(adptDataArr.getJSONObject(position).getString("customerFullName") == "null"){
                    tvCustomerName.setVisibility(View.GONE);
                }else{
                    tvCustomerName.setText( adptDataArr.getJSONObject(position).getString("customerFullName"));
                }

                if(adptDataArr.getJSONObject(position).getString("email") != "null" && !adptDataArr.getJSONObject(position).getString("email").isEmpty()){
                    tvEmail.setText("Email : "+adptDataArr.getJSONObject(position).getString("email"));
                }else{
                    tvEmail.setVisibility(View.GONE);
                }

                if(adptDataArr.getJSONObject(position).getString("mobileNumber").isEmpty() || adptDataArr.getJSONObject(position).getString("mobileNumber") == "null"){
                    tvMobile.setVisibility(View.GONE);
                }else{
                    tvMobile.setText("Mobile : "+adptDataArr.getJSONObject(position).getString("mobileNumber"));
                }

                if(adptDataArr.getJSONObject(position).getString("villageName").isEmpty()){
                    tvVillage.setVisibility(View.GONE);
                }else{
                    tvVillage.setText("Village : "+adptDataArr.getJSONObject(position).getString("villageName"));
                }

                if(adptDataArr.getJSONObject(position).getString("crop").isEmpty()){
                    tvCrop.setVisibility(View.GONE);
                }else{
                    tvCrop.setText("Crop : "+adptDataArr.getJSONObject(position).getString("crop"));
                }

                if(adptDataArr.getJSONObject(position).getString("area") == "null"){
                    tvArea.setVisibility(View.GONE);
                }else{
                    tvArea.setText("Area : "+adptDataArr.getJSONObject(position).getString("area"));
                }

                if(adptDataArr.getJSONObject(position).getString("gatNo") == "null"){
                    tvGatNo.setVisibility(View.GONE);
                }else{
                    tvGatNo.setText("Gat No : "+adptDataArr.getJSONObject(position).getString("gatNo"));
                }

                if(adptDataArr.getJSONObject(position).getString("purchaseDate") == "null"){
                    tvDate.setVisibility(View.GONE);
                }else{
                    // The purchase date is shown as the server sent it, with no label in front.
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("purchaseDate"));
                }

                if(adptDataArr.getJSONObject(position).getString("taluka") == "null"){
                    tvTDS.setVisibility(View.GONE);
                }else{
                    // Taluka and product are nested objects; the row shows their talukaName and
                    // productName fields.
                    tvTDS.setText("Taluka : "+adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName"));
                }

                if(adptDataArr.getJSONObject(position).getString("product")=="null"){
                    tvProduct.setVisibility(View.GONE);
                }else{
                    tvProduct.setText("Product : "+adptDataArr.getJSONObject(position).getJSONObject("product").getString("productName"));
                }

                if(adptDataArr.getJSONObject(position).getString("quantitySupplied") == "null"){
                    tvQuantity.setVisibility(View.GONE);
                }else{
                    tvQuantity.setText("Quantity : "+adptDataArr.getJSONObject(position).getString("quantitySupplied"));
                }


                // The listener captures this row's position and sends the whole record as a JSON
                // string in the customer_data extra, for the add screen to open in edit form.
                tvUpdateCustomer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tab 3, the Customers tab as in the add path, is set before the edit
                            // screen opens, and this activity is finished so the edit screen replaces it.
                            CONSTANTS.CURRENT_TAB = 3;
                            Intent intent = new Intent(activity, AddCustomerActivity.class);
                            intent.putExtra("customer_data", adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
