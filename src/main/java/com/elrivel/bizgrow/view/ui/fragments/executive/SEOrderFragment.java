/*
 * Shows a paged list of orders fetched from the server, with a floating button that opens the
 * product list and a list footer the user taps to fetch the next page. onAttach keeps the host
 * activity, and onCreateView builds the list, the footer and the adapter. Each onResume empties
 * the shared order array and asks for page 1 through getOrderData. getOrderData posts a JSON
 * paging request through a Volley queue kept for the fragment's life, and its callbacks append
 * rows to the array the adapter reads and advance pageNo. The fields isLoading, pageRequest and
 * pageNo link the resume and footer-tap paths, so no new page is asked for while another is
 * awaited, except that a resume first cancels the awaited one.
 */
package com.elrivel.bizgrow.view.ui.fragments.executive;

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
import com.elrivel.bizgrow.view.ui.activity.OrderSummaryActivity;
import com.elrivel.bizgrow.view.ui.activity.ProductListActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for both the add button and the footer text in one onClick, telling them apart by
 * view id.
 */
public class SEOrderFragment extends Fragment implements View.OnClickListener {
    /**
     * Session record read once in onCreateView. getOrderData takes the user's userId or userNumber
     * from it to filter orders by role.
     */
    JSONObject userObject;

    FloatingActionButton fabAddOrder;

    ListView lvOrder;

    /**
     * Rows loaded so far, in server order across pages. The adapter holds this same instance, so
     * onResume empties it in place rather than assigning a new array, which the adapter would
     * never see.
     */
    JSONArray orderArr = new JSONArray();

    Intent intent;

    /**
     * Footer row with a progress bar shown while a page loads and a text that reports the load
     * state and, when tapped, loads the next page.
     */
    View loadMoreView;

    ProgressBar pbLoadMore;

    TextView tvNoMoreData;

    /**
     * Next page to request, counted from 1. onResume resets it, and it goes up by one only after a
     * page with rows arrives.
     */
    int pageNo = 1;
    /**
     * True while a page request is in flight, so a footer tap meanwhile does not
     * ask for the same page again.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;

    OrderAdapter orderAdapter;

    /**
     * Created on the first request and reused for later pages; stopped in onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * Host set in onAttach, which the framework calls before onCreateView, so the views, toasts
     * and queue can use it. It stays null if the context is not an Activity.
     */
    public Activity activity;

    public SEOrderFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_orders, container, false);
        try {
            fabAddOrder = v.findViewById(R.id.fabAddOrder);
            fabAddOrder.setOnClickListener(this);

            lvOrder = v.findViewById(R.id.lvOrders);

            // Read only here, so a change of session shows up after the view is rebuilt, not on a
            // plain resume.
            userObject = CONSTANTS.getSession(activity);

            loadMoreView = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            // The footer is added before setAdapter, which older platform versions require for
            // footer views.
            lvOrder.addFooterView(loadMoreView);

            orderAdapter = new OrderAdapter(activity, orderArr);
            lvOrder.setAdapter(orderAdapter);

            // Only warns here. The first load is started by onResume, which checks the connection
            // again.
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                return v;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fabAddOrder) {
            // The first role flag that is set picks the tab value, checked in the order executive,
            // manager, admin, dealer. If none is set, CURRENT_TAB keeps whatever it held before.
            if (CONSTANTS.isSalesExecutiveLogin) {
                CONSTANTS.CURRENT_TAB = 7;
            } else if (CONSTANTS.isSalesManagerLogin) {
                CONSTANTS.CURRENT_TAB = 8;
            } else if (CONSTANTS.isAdminLogin) {
                CONSTANTS.CURRENT_TAB = 9;
            } else if (CONSTANTS.isDealerLogin) {
                CONSTANTS.CURRENT_TAB = 1;
            }
            intent = new Intent(activity, ProductListActivity.class);
            startActivity(intent);
        } else if (id == R.id.tvNoMoreData) {
            try {
                if (!CONSTANTS.haveNetworkConnection(activity)) {
                    Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    return;
                }
                getOrderData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                return;
            }
            // Runs on every resume, including the first one after onCreateView, and starts the
            // list over from page 1, emptying the array the adapter holds in place.
            // A page still in flight would fill the emptied list as its first page: drop its
            // answer, so the load below runs.
            if (pageRequest != null) pageRequest.cancel();
            isLoading = false;
            pageNo = 1;
            while (orderArr.length() > 0) orderArr.remove(0);
            // Notifying before the load clears the old rows on screen while page 1 is awaited.
            orderAdapter.notifyDataSetChanged();
            getOrderData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page pageNo of the orders, newest first by orderId, and appends the answer to
     * orderArr. Example: after a resume pageNo is 1, and a reply with rows appends them and sets
     * pageNo to 2, so the next footer tap sends pageNum 2. If that page comes back empty,
     * NO_DATA_MSG is shown and pageNo stays 2, so another tap asks for page 2 again.
     */
    private void getOrderData() {
        try {
            // The flag is cleared first in both callbacks and in the catch below, so an answered
            // or failed request lets the next tap load again.
            if (isLoading) return;
            isLoading = true;
            pbLoadMore.setVisibility(View.VISIBLE);
            // On a page with rows the text is not changed, so it keeps its layout text or the last
            // message set on it.
            tvNoMoreData.setVisibility(View.VISIBLE);
            JSONObject obj = new JSONObject();
            // accumulate on a key not yet present just stores the value, so each field is sent
            // once.
            obj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            obj.accumulate("orderBy", "orderId");
            obj.accumulate("orderType", "DESC");
            obj.accumulate("pageNum", pageNo);
            obj.accumulate("searchKey", "");
            // Admins see all orders; other roles are filtered by their own user
            if (!CONSTANTS.isAdminLogin) {
                // Because admin is checked first, an admin flag wins over any other flag that is
                // set. A manager is filtered by userId, a dealer by userNo taken from userNumber,
                // and any other role by id taken from userId.
                if (CONSTANTS.isSalesManagerLogin) {
                    obj.accumulate("userId", userObject.getInt("userId"));
                } else if (CONSTANTS.isDealerLogin) {
                    obj.accumulate("userNo", userObject.getString("userNumber"));
                } else {
                    obj.accumulate("id", userObject.getInt("userId"));
                }
            }

            CONSTANTS.printLog("order list urlll " + CONSTANTS.URL_LIST_ORDER + " order obj " + obj.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_LIST_ORDER, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response orders deatata " + response);
                        // Only status 200 in the body counts as success. Any other status shows
                        // the server's message in the footer and a toast, and pageNo stays the
                        // same.
                        if (response.getInt("status") == 200) {
                            // An empty result marks the end: pageNo is not advanced, the text
                            // shows NO_DATA_MSG, and a further tap asks for the same page again.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                return;
                            }
                            pbLoadMore.setVisibility(View.GONE);
                            for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                orderArr.put(response.getJSONArray("result").getJSONObject(i));
                            }
                            // The adapter holds orderArr, so notifying it keeps the list's
                            // scroll position.
                            orderAdapter.notifyDataSetChanged();
                            // Advanced only after the rows are appended, so the next footer tap
                            // requests the following page.
                            pageNo++;
                        } else {
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Reached when the reply lacks status, result or message, or holds a
                        // result entry that is not an object. Rows put before the failure stay in
                        // orderArr, but the adapter is not notified and pageNo is not advanced.
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network, timeout and HTTP errors arrive here once Volley's retries are used
                    // up. pageNo stays the same, so a tap retries the same page.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every page request carries a JSON content type and Basic authorization built
                    // from CONSTANTS.authCodeBase64.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            // Each attempt waits up to CONSTANTS.MAX_REQ_TIME, with Volley's default retry count
            // and backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so onResume can cancel it. The field still holds a finished request afterwards,
            // and cancelling a finished request does not touch the list.
            pageRequest = jsonObjectRequest;
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads rows straight from the JSONArray it is given, which is the fragment's orderArr, so
     * getCount follows every append or removal once notifyDataSetChanged is called.
     */
    private class OrderAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;
        Activity activity;

        public OrderAdapter(Activity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row for each call, so every field starts from the layout and is then
            // set or hidden for this position.
            convertView = layoutInflater.inflate(R.layout.order_list_item, null);
            try {
                TextView tvNumber = convertView.findViewById(R.id.tvONumber);
                TextView tvDealer = convertView.findViewById(R.id.tvODealer);
                TextView tvDealerMobile = convertView.findViewById(R.id.tvODealerMobile);
                TextView tvPlacedBy = convertView.findViewById(R.id.tvOPlaceBy);
                TextView tvAccountRemark = convertView.findViewById(R.id.tvOAccRem);
                TextView tvDispatchRemark = convertView.findViewById(R.id.tvODispatchRem);
                TextView tvDate = convertView.findViewById(R.id.tvODate);
                TextView tvStatus = convertView.findViewById(R.id.tvOStatus);
                TextView tvRemark = convertView.findViewById(R.id.tvORemark);

                if (adptDataArr.getJSONObject(position).getString("orderNote") == "null") {
                    tvRemark.setText("Order note : ");
                } else {
                    tvRemark.setText("Order note : " + adptDataArr.getJSONObject(position).getString("orderNote"));
                }

                // orderNumber is read without a check, so a missing key throws and leaves the
                // remaining fields as inflated.
                tvNumber.setText("ORDER NO : " + adptDataArr.getJSONObject(position).getString("orderNumber"));
                if (adptDataArr.getJSONObject(position).getString("dealer") == "null") {
                    tvDealer.setVisibility(View.GONE);
                    tvDealerMobile.setVisibility(View.GONE);
                } else {
                    String owName = "";
                    if (adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName") == "null") {
                        owName = "";
                    } else {
                        owName = " " + "(Owner : " + adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName") + ")";
                    }
                    tvDealer.setText("Dealer : " + adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("firmName")
                            + owName);
                    tvDealerMobile.setText("Dealer mobile : " + adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("mobileNumber"));
                }
                if (adptDataArr.getJSONObject(position).getString("placedBy") == "null") {
                    tvPlacedBy.setVisibility(View.GONE);
                } else {
                    String placedByName = "";
                    if (adptDataArr.getJSONObject(position).getJSONObject("placedBy").getString("firstName") == "null") {
                        placedByName = "";
                    } else {
                        placedByName = adptDataArr.getJSONObject(position).getJSONObject("placedBy").getString("firstName");
                    }
                    if (adptDataArr.getJSONObject(position).getJSONObject("placedBy").getString("lastName") == "null") {
                        placedByName = placedByName;
                    } else {
                        placedByName = placedByName + " " + adptDataArr.getJSONObject(position).getJSONObject("placedBy").getString("lastName");
                    }
                    tvPlacedBy.setText("Place by : " + placedByName);
                }
                if (adptDataArr.getJSONObject(position).getString("accountRemark") == "null") {
                    tvAccountRemark.setVisibility(View.GONE);
                } else {
                    tvAccountRemark.setText("Accountant remark : " + adptDataArr.getJSONObject(position).getString("accountRemark"));
                }
                if (adptDataArr.getJSONObject(position).getString("dispatchRemark") == "null") {
                    tvDispatchRemark.setVisibility(View.GONE);
                } else {
                    tvDispatchRemark.setText("Dispatch remark : " + adptDataArr.getJSONObject(position).getString("dispatchRemark"));
                }
                if (adptDataArr.getJSONObject(position).getString("status") == "null") {
                    tvStatus.setVisibility(View.GONE);
                } else {
                    // The status text is upper-cased for display only; the row object keeps the
                    // server's value.
                    tvStatus.setText("STATUS : " + adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                }
                if (adptDataArr.getJSONObject(position).getString("createdAt") == "null") {
                    tvDate.setVisibility(View.GONE);
                } else {
                    tvDate.setText("Date : " + adptDataArr.getJSONObject(position).getString("createdAt"));
                }
                // Tapping a row opens OrderSummaryActivity with the whole order object as a JSON
                // string under order_data. position is final, so the listener reads the row it was
                // built for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(activity, OrderSummaryActivity.class);
                            intent.putExtra("order_data", adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // A field that fails to parse stops the filling here. The row is still returned
                // with the fields set so far.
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
