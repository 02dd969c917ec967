/*
 * Shows a paged list of sales targets fetched from a server and lets the user open a target's
 * details or edit it, with what is sent and shown depending on which role flag in CONSTANTS is
 * set. The view is built in onCreateView, and each onResume clears the list and asks for page 1
 * through getTargetData. Each successful non-empty answer is appended to targetArr, which the
 * adapter reads directly, and pageNo moves forward. Tapping the footer text asks for the next
 * page, while isLoading and pageRequest keep two loads of the same page from running at once.
 */
package com.elrivel.bizgrow.view.ui.fragments.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
import com.elrivel.bizgrow.view.ui.activity.AddTargetActivity;
import com.elrivel.bizgrow.view.ui.activity.TargetDetailsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for its add button and its list footer text; onClick
 * tells them apart by view id.
 */
public class SelfTargetFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the Context for toasts, inflation, the session lookup and the
     * request queue, so it must be set before onCreateView runs.
     */
    public Activity activity;
    ListView lvTarget;
    FloatingActionButton fabAddTarget;
    TargetAdapter targetAdapter;
    JSONObject userObject;
    Intent intent;
    /**
     * The footer's text view does two jobs: it shows the "no data" or error message, and tapping
     * it loads the next page.
     */
    TextView tvNoMoreData;
    ProgressBar pbLoadMore;
    View loadMoreView;

    /**
     * The adapter holds this same array, so rows appended here in onResponse are what
     * notifyDataSetChanged shows. onResume empties it before asking for page 1; a footer tap adds
     * the next page to what is already listed.
     */
    JSONArray targetArr = new JSONArray();
    /**
     * Page number sent as pageNum on the next request; it only moves forward after a page that
     * came back with rows.
     */
    int pageNo = 1;
    /**
     * True while a page request is in flight, so a footer tap meanwhile does not ask
     * for the same page again.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    /** One request queue serves every page load of this fragment. */
    RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is returned even when setup throws, so the screen still appears and a toast
        // reports the failure.
        View view = inflater.inflate(R.layout.fragment_target, container, false);

        try {
            lvTarget = view.findViewById(R.id.lvTarget);
            fabAddTarget = view.findViewById(R.id.fabAddTarget);
            fabAddTarget.setOnClickListener(this);

            // The add button is shown for admins and hidden for sales executives and managers; if
            // no role flag is set it keeps whatever visibility the layout gives it.
            if (CONSTANTS.isSalesExecutiveLogin) {
                fabAddTarget.setVisibility(View.GONE);
            } else if (CONSTANTS.isSalesManagerLogin) {
                fabAddTarget.setVisibility(View.GONE);
            } else if (CONSTANTS.isAdminLogin) {
                fabAddTarget.setVisibility(View.VISIBLE);
            }

            // The session JSON read here supplies userId and userNumber for the page requests and
            // for the row click payloads later on.
            userObject = CONSTANTS.getSession(activity);

            // The footer is inflated with no parent because ListView attaches it itself through
            // addFooterView.
            loadMoreView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);

            // On older Android releases the footer has to be added before setAdapter, or it is not
            // shown.
            lvTarget.addFooterView(loadMoreView);
            // The adapter gets the same targetArr instance, and every later page is added to that
            // instance.
            targetAdapter = new TargetAdapter(activity, targetArr);
            lvTarget.setAdapter(targetAdapter);

            // No load starts here; onResume checks the network again and does the loading.
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (CONSTANTS.haveNetworkConnection(activity)) {
                // Each resume starts the list over from page 1 rather than appending a page.
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                // Cleared so the isLoading guard in getTargetData does not turn away the page-1
                // load that follows.
                isLoading = false;
                pageNo = 1;
                while (targetArr.length() > 0) targetArr.remove(0);
                targetAdapter.notifyDataSetChanged();
                // Without a userNumber in the session, getString throws and the catch below only
                // logs the error, so nothing gets loaded.
                getTargetData(userObject.getString("userNumber"));
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Builds one page request from pageNo and the role flags and queues it on the shared
     * requestQueue. The response listener adds rows and moves pageNo forward, while the error
     * paths only reset the footer. Returns at once while a request is in flight.
     */
    private void getTargetData(String userNumber) {
        if (isLoading) return;
        isLoading = true;
        try {

            // The spinner and footer text are shown together while loading; every completion path
            // hides the spinner again.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);

            JSONObject targetObj = new JSONObject();

            // Paging and sort settings: newest targets first by targetId, NUM_PER_PAGE rows per
            // page and no search filter.
            targetObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            targetObj.accumulate("orderBy", "targetId");
            targetObj.accumulate("orderType", "DESC");
            targetObj.accumulate("pageNum", pageNo);
            targetObj.accumulate("searchKey", "");

            // The payload depends on role. A manager sends its own userId, an executive sends its
            // userNumber as userNo, and an admin sends only the type with no user field.
            if (CONSTANTS.isSalesManagerLogin) {
                targetObj.accumulate("id", userObject.getInt("userId"));
                targetObj.accumulate("type", "Sales Manager");
            } else if (CONSTANTS.isSalesExecutiveLogin) {
                targetObj.accumulate("userNo", userObject.getString("userNumber"));
                targetObj.accumulate("type", "Sales Executive");
            } else if (CONSTANTS.isAdminLogin) {
                targetObj.accumulate("type", "Sales Manager");
            }

            CONSTANTS.printLog("self target list urlll " + CONSTANTS.URL_LIST_TARGET + " target obj " + targetObj.toString());

            // POST with the JSON body above; both listeners run on the main thread, so they can
            // touch views and targetArr directly.
            JsonObjectRequest jobRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_TARGET, targetObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Reset before parsing, so a later footer tap still works even if parsing this
                    // response throws.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("self response target deatata " + response);
                        // Checks the status field inside the JSON body, not the HTTP code; any
                        // value other than 200 takes the server message branch.
                        if (response.getInt("status") == 200) {
                            // An empty page leaves pageNo unchanged and puts NO_DATA_MSG in the
                            // footer, so tapping it again asks for the same page.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);

                                // Example: with 10 rows on page 1, targetArr grows from 0 to 10
                                // entries and pageNo becomes 2, so the next tap sends pageNum 2
                                // and adds those rows after the first 10.
                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                    targetArr.put(response.getJSONArray("result").getJSONObject(i));
                                }
                                // The adapter already set holds targetArr, so notifying it shows
                                // the new rows and keeps the scroll position.
                                targetAdapter.notifyDataSetChanged();
                                pageNo++;
                            }
                        } else {
                            // The server's own message goes into both the footer and a toast;
                            // pageNo stays the same, so a tap repeats the same page.
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failure: pageNo stays the same, so a footer tap retries the
                    // page that failed.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }
            };

            // The queue is created on the first load and reused for later pages; onDestroy stops
            // it.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            // Timeout is CONSTANTS.MAX_REQ_TIME, with Volley's default retry count and backoff
            // multiplier.
            jobRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so that onResume can cancel this request if the list starts over before the
            // answer arrives.
            pageRequest = jobRequest;
            requestQueue.add(jobRequest);
        } catch (Exception e) {
            // A failure while building the request also clears the guard, so the user can try
            // again from the footer.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabAddTarget:
                // CURRENT_TAB is set by role before leaving, and stays unchanged for a sales
                // executive.
                if (CONSTANTS.isAdminLogin) {
                    CONSTANTS.CURRENT_TAB = 3;
                } else if (CONSTANTS.isSalesManagerLogin) {
                    CONSTANTS.CURRENT_TAB = 2;
                }
                intent = new Intent(activity, AddTargetActivity.class);
                startActivity(intent);
                // The host activity is finished after starting the add screen, so Back from that
                // screen does not return to this list.
                activity.finish();
                break;

            // Footer tap: loads the page that pageNo points at; if a load is already running,
            // getTargetData ignores the tap.
            case R.id.tvNoMoreData:
                try {
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        getTargetData(userObject.getString("userNumber"));
                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds rows straight from the JSON objects in the shared targetArr. The list size follows
     * the array as it grows or is emptied.
     */
    private class TargetAdapter extends BaseAdapter {

        Activity activity;
        JSONArray targetArray;
        LayoutInflater layoutInflater;

        public TargetAdapter(Activity activity, JSONArray targetArray) {
            this.activity = activity;
            this.targetArray = targetArray;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Only data rows are counted; ListView adds the footer itself.
            return targetArray.length();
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
            // A new row is inflated on every call, and each TextView is then either filled from
            // the row's JSON or set to GONE.
            final View view = layoutInflater.inflate(R.layout.target_list_item, null);
            try {
                TextView tvStatus = view.findViewById(R.id.tvStatus);
                TextView tvFinYr = view.findViewById(R.id.tvFinYr);
                TextView tvTargetAmnt = view.findViewById(R.id.tvTargetAmnt);
                TextView tvSMName = view.findViewById(R.id.tvSMName);
                TextView tvDate = view.findViewById(R.id.tvDate);
                TextView tvSEName = view.findViewById(R.id.tvSEName);
                TextView tvTargetMonths = view.findViewById(R.id.tvTargetMonths);
                LinearLayout llViewTargetDetails = view.findViewById(R.id.llViewTargetDetails);
                View vMiddle = view.findViewById(R.id.vMiddle);

                // The executive name is the first name, a space and the last name, taken from the
                // nested salesExecutive object.
                String strSEName = "";
                if (targetArray.getJSONObject(position).getString("salesExecutive") != "null" && (!targetArray.getJSONObject(position).getString("salesExecutive").isEmpty())) {
                    strSEName = targetArray.getJSONObject(position).getJSONObject("salesExecutive").getString("firstName");
                }
                if (targetArray.getJSONObject(position).getString("salesExecutive") != "null" && (!targetArray.getJSONObject(position).getString("salesExecutive").isEmpty())) {
                    strSEName = strSEName + " " + targetArray.getJSONObject(position).getJSONObject("salesExecutive").getString("lastName");
                }
                if (strSEName != "null" && (!strSEName.isEmpty())) {
                    tvSEName.setText(strSEName);
                } else {
                    tvSEName.setVisibility(View.GONE);
                }

                // The manager name is built the same way from the nested manager object.
                String strSMName = "";
                if (targetArray.getJSONObject(position).getString("manager") != "null" && (!targetArray.getJSONObject(position).getString("manager").isEmpty())) {
                    strSMName = targetArray.getJSONObject(position).getJSONObject("manager").getString("firstName");
                }
                if (targetArray.getJSONObject(position).getString("manager") != "null" && (!targetArray.getJSONObject(position).getString("salesExecutive").isEmpty())) {
                    strSMName = strSMName + " " + targetArray.getJSONObject(position).getJSONObject("manager").getString("lastName");
                }
                if (strSMName != "null" && (!strSMName.isEmpty())) {
                    tvSMName.setText(strSMName);
                } else {
                    tvSMName.setVisibility(View.GONE);
                }

                if (targetArray.getJSONObject(position).getString("targetAmount") != "null" && (!targetArray.getJSONObject(position).getString("targetAmount").isEmpty())) {
                    // The amount is read with getInt, so a fractional amount such as 1500.75 is
                    // shown as 1500.
                    tvTargetAmnt.setText("Target amount : " + String.valueOf(targetArray.getJSONObject(position).getInt("targetAmount")));
                } else {
                    tvTargetAmnt.setVisibility(View.GONE);
                }

                if (targetArray.getJSONObject(position).getString("monthCount") != "null" && (!targetArray.getJSONObject(position).getString("monthCount").isEmpty())) {
                    tvTargetMonths.setText("Target months : " + targetArray.getJSONObject(position).getString("monthCount"));
                } else {
                    tvTargetMonths.setVisibility(View.GONE);
                }

                if ((!targetArray.getJSONObject(position).getString("financialYear").isEmpty() && targetArray.getJSONObject(position).getString("financialYear") != "null")) {
                    // financialYear is a nested object, and only its year field is shown.
                    tvFinYr.setText("Financial year : " + targetArray.getJSONObject(position).getJSONObject("financialYear").getString("year"));
                } else {
                    tvFinYr.setVisibility(View.GONE);
                }

                // createdAt is shown exactly as the server sends it, without formatting.
                if (targetArray.getJSONObject(position).getString("createdAt") == "null") {
                    tvDate.setVisibility(View.GONE);
                } else {
                    tvDate.setText(targetArray.getJSONObject(position).getString("createdAt"));
                }

                // The status is upper-cased for display, and the divider vMiddle is hidden
                // whenever the status is hidden.
                if (targetArray.getJSONObject(position).getString("status") == "null") {
                    tvStatus.setVisibility(View.GONE);
                    vMiddle.setVisibility(View.GONE);
                } else {
                    tvStatus.setText("STATUS : " + targetArray.getJSONObject(position).getString("status").toUpperCase());
                }

                // The details link opens TargetDetailsActivity with a JSON string in "target_obj"
                // that holds the targetId under dispatchId. The user key depends on role: a
                // manager sends the logged-in userId, an admin sends the row manager's userId, and
                // an executive sends the row executive's userNumber as userNo.
                llViewTargetDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (CONSTANTS.isSalesManagerLogin) {
                                JSONObject targetObj = new JSONObject();
                                targetObj.accumulate("userId", userObject.getString("userId"));
                                targetObj.accumulate("dispatchId", targetArray.getJSONObject(position).getString("targetId"));

                                Intent intent = new Intent(activity, TargetDetailsActivity.class);
                                intent.putExtra("target_obj", targetObj.toString());
                                activity.startActivity(intent);
                            } else if (CONSTANTS.isAdminLogin) {
                                JSONObject targetObj = new JSONObject();
                                targetObj.accumulate("userId", targetArray.getJSONObject(position).getJSONObject("manager").getString("userId"));
                                targetObj.accumulate("dispatchId", targetArray.getJSONObject(position).getString("targetId"));

                                Intent intent = new Intent(activity, TargetDetailsActivity.class);
                                intent.putExtra("target_obj", targetObj.toString());
                                activity.startActivity(intent);
                            } else if (CONSTANTS.isSalesExecutiveLogin) {
                                JSONObject targetObj = new JSONObject();
                                targetObj.accumulate("userNo", targetArray.getJSONObject(position).getJSONObject("salesExecutive").getString("userNumber"));
                                targetObj.accumulate("dispatchId", targetArray.getJSONObject(position).getString("targetId"));

                                Intent intent = new Intent(activity, TargetDetailsActivity.class);
                                intent.putExtra("target_obj", targetObj.toString());
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // A tap elsewhere on the row reopens the add screen with the row's JSON in
                // "target_data". A tap on the details link is handled by the link's own listener
                // instead.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (CONSTANTS.isAdminLogin) {
                                CONSTANTS.CURRENT_TAB = 3;
                            } else if (CONSTANTS.isSalesManagerLogin) {
                                CONSTANTS.CURRENT_TAB = 2;
                            }

                            Intent intent = new Intent(activity, AddTargetActivity.class);
                            intent.putExtra("target_data", targetArray.getJSONObject(position).toString());
                            startActivity(intent);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // A JSON error part way through leaves the row partly filled, but the row is still
                // returned.
                e.printStackTrace();
            }

            return view;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        // The queue is stopped before the superclass teardown, so no dispatcher threads outlive
        // this fragment.
        super.onDestroy();
    }
}
