/*
 * Builds a dashboard screen whose content depends on the login role. After the view is inflated,
 * it reads the session user and hides the sections a dealer login should not see. When the network
 * is up, it posts one count request and two or four graph requests to the role's dashboard
 * endpoint, using suffixes /1 to /5. Every request goes through one lazily created Volley queue
 * with JSON and Basic auth headers. Each listener routes its JSON result, by the (who, type) pair
 * the request was built with, to a set* method that fills text counters or MPAndroidChart charts.
 * The activity captured in onAttach supplies the context for toasts, the package manager and the
 * queue, and onDestroy stops that queue.
 */
package com.elrivel.bizgrow.view.ui.fragments.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose fields hold the view references found once in onCreateView and the last JSON
 * arrays received for each chart. Volley delivers responses on the main thread, so the listeners
 * below write these fields and views directly.
 */
public class DashboardFragment extends Fragment {

    /**
     * Counter views filled by setUICounts. tvCountLoadingMsg is both the loading label and, when
     * the count request fails, the place where the failure text stays visible.
     */
    TextView tvComplaints, tvInProgComplaints,tvTotalDealers, tvNewLeads, tvDispOrders, tvProcOrders, tvOrderCollection, tvTodaysOrders,tvCountLoadingMsg, tvVersionNumber;
    /**
     * Section containers. The dealer branch in onCreateView hides all of them except llAdminCounts
     * and llDashboard, which this code never hides.
     */
    LinearLayout llAdminCounts, llExpense, llLeads, llDealers, llLeadsCounts, llTarget, llComplaints, llDashboard, llELeads, llEDealers;
    /**
     * Session user read in onCreateView. Request bodies take userId or userNumber from it, so it
     * must be set before any request method runs.
     */
    JSONObject userObject;
    BarChart targetChart, bcDealer, bcEDealer, bcELeads;
    PieChart pcLead, complaintPieChart;
    /**
     * Last arrays received for each chart, overwritten by every matching response. Each is read
     * only inside the set* method that just stored it.
     */
    JSONArray dealerChartArr, leadChartArr, leadEChartArr, dealerEChartArr, complaintChartArr, expenseChartArr, targetChartArr;
    HorizontalBarChart expensesChart;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView. It stays null if the
     * host context is not an Activity, and the first use in onCreateView then fails into its
     * catch.
     */
    public Activity activity;
    /**
     * Spinner for the count request only. Every outcome of that request, success, server error,
     * parse failure or network error, hides it.
     */
    ProgressBar pbCountLoading;
    /** One request queue serves every request of this screen. */
    RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, as a fragment must return its root
        // unattached. All lookups below search this view.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // One try covers the lookups, the version read and the request start. A failure, such as a
        // null activity or a missing package entry, shows the generic toast and still returns the
        // inflated view.
        try {

            llAdminCounts = rootView.findViewById(R.id.llAdminCounts);
            tvInProgComplaints = rootView.findViewById(R.id.tvInProgComplaints);
            tvComplaints = rootView.findViewById(R.id.tvComplaints);
            tvTotalDealers = rootView.findViewById(R.id.tvTotalDealers);
            tvNewLeads = rootView.findViewById(R.id.tvNewLeads);
            tvDispOrders = rootView.findViewById(R.id.tvDispOrders);
            tvProcOrders = rootView.findViewById(R.id.tvProcOrders);
            tvOrderCollection = rootView.findViewById(R.id.tvOrderCollection);
            tvTodaysOrders = rootView.findViewById(R.id.tvTodaysOrders);
            llExpense = rootView.findViewById(R.id.llExpense);
            llLeads = rootView.findViewById(R.id.llLeads);
            llDealers = rootView.findViewById(R.id.llDealers);
            llLeadsCounts = rootView.findViewById(R.id.llLeadsCounts);
            // Read before any request method is called below, because those methods build their
            // request bodies from this object.
            userObject = CONSTANTS.getSession(activity);
            llTarget = rootView.findViewById(R.id.llTarget);
            tvVersionNumber = rootView.findViewById(R.id.tvVersionNumber);
            llComplaints = rootView.findViewById(R.id.llComplaints);
            llDashboard = rootView.findViewById(R.id.llDashboard);
            pbCountLoading = rootView.findViewById(R.id.pbCountLoading);
            tvCountLoadingMsg = rootView.findViewById(R.id.tvCountLoadingMsg);
            llELeads = rootView.findViewById(R.id.llELeads);
            llEDealers = rootView.findViewById(R.id.llEDealers);
            // Flag 0 asks for no extra package details; only versionName is used, for the footer
            // label.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersionNumber.setText("Version : "+version);

            // COMMON GRAPHS
            pcLead = rootView.findViewById(R.id.pcLead);
            complaintPieChart = rootView.findViewById(R.id.complaintPieChart);
            bcDealer = rootView.findViewById(R.id.bcDealer);
            bcEDealer = rootView.findViewById(R.id.bcEDealer);
            bcELeads = rootView.findViewById(R.id.bcELeads);
            expensesChart = rootView.findViewById(R.id.expensesChart);
            targetChart = rootView.findViewById(R.id.targetChart);

            // A dealer login sees only the counters, so every chart section is hidden. The chart
            // views are still found above, but the branch below sends no graph request for this
            // role.
            if (CONSTANTS.isDealerLogin){
                llExpense.setVisibility(View.GONE);
                llLeads.setVisibility(View.GONE);
                llDealers.setVisibility(View.GONE);
                llLeadsCounts.setVisibility(View.GONE);
                llTarget.setVisibility(View.GONE);
                llELeads.setVisibility(View.GONE);
                llEDealers.setVisibility(View.GONE);
                llComplaints.setVisibility(View.GONE);
            }

            // When offline, no request is sent, and the counters and charts keep their layout
            // defaults. Nothing in this code retries later.
            if (CONSTANTS.haveNetworkConnection(activity)) {
                // The role flags are tested in a fixed order, so only the first flag that is set
                // runs. Each role sends the count request (/1) plus its graph requests: two for
                // admin, four each for manager and executive. All of them are queued at once, and
                // their answers can arrive in any order.
                if (CONSTANTS.isAdminLogin) {
                    getDashboardCount();
                    getDashboardGraphs("admin","first");
                    getDashboardGraphs("admin","second");
                } else if (CONSTANTS.isSalesManagerLogin) {
                    getDashboardCount();
                    getDashboardGraphs("manager","first");
                    getDashboardGraphs("manager","second");
                    getDashboardGraphs("manager","third");
                    getDashboardGraphs("manager","fourth");
                } else if (CONSTANTS.isSalesExecutiveLogin) {
                    getDashboardCount();
                    getDashboardGraphs("executive","first");
                    getDashboardGraphs("executive","second");
                    getDashboardGraphs("executive","third");
                    getDashboardGraphs("executive","fourth");
                } else if (CONSTANTS.isDealerLogin) {
                    getDashboardCount();
                }
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        // Returned even after an exception, so the screen shows whatever state the views had
        // reached.
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Sends one graph request. who picks the endpoint base and the body fields, type picks the
     * suffix /2 to /5, and the same pair later picks the handler in onResponse. For example,
     * ("manager","third") posts {userId} to the manager URL plus /4 and passes the returned array
     * to setManagerEWiseLeads. Admin has only first and second; any pair not listed leaves url as
     * the empty string.
     */
    public void getDashboardGraphs(final String who, final String type){
        try {
            String url = "";
            // The body stays empty for admin; manager adds userId, and executive adds both userNo
            // and userId.
            final JSONObject dashboardObj = new JSONObject();
            //                                 ADMIN
            if (who.equalsIgnoreCase("admin")){
                if (type.equalsIgnoreCase("first")){
                    url = CONSTANTS.URL_ADMIN_DASHBOARD+"/2";
                }else if (type.equalsIgnoreCase("second")){
                    url = CONSTANTS.URL_ADMIN_DASHBOARD+"/3";
                }
                //                                 MANAGER
            }else if (who.equalsIgnoreCase("manager")){
                // getString throws if the session lacks this key. The outer catch then shows the
                // generic toast, and no request is sent.
                dashboardObj.accumulate("userId", userObject.getString("userId"));
                if (type.equalsIgnoreCase("first")){
                    url = CONSTANTS.URL_MANAGER_DASHBOARD+"/2";
                }else if (type.equalsIgnoreCase("second")){
                    url = CONSTANTS.URL_MANAGER_DASHBOARD+"/3";
                }else if (type.equalsIgnoreCase("third")){
                    url = CONSTANTS.URL_MANAGER_DASHBOARD+"/4";
                }else if (type.equalsIgnoreCase("fourth")){
                    url = CONSTANTS.URL_MANAGER_DASHBOARD+"/5";
                }
                //                           EXECUTIVE
            }else if (who.equalsIgnoreCase("executive")){
                dashboardObj.accumulate("userNo", userObject.getString("userNumber"));
                dashboardObj.accumulate("userId", userObject.getString("userId"));
                if (type.equalsIgnoreCase("first")){
                    url = CONSTANTS.URL_EXECUTIVE_DASHBOARD+"/2";
                }else if (type.equalsIgnoreCase("second")){
                    url = CONSTANTS.URL_EXECUTIVE_DASHBOARD+"/3";
                }else if (type.equalsIgnoreCase("third")){
                    url = CONSTANTS.URL_EXECUTIVE_DASHBOARD+"/4";
                }else if (type.equalsIgnoreCase("fourth")){
                    url = CONSTANTS.URL_EXECUTIVE_DASHBOARD+"/5";
                }
            }
            CONSTANTS.printLog("dashboard graph  urlll "+who+"    "+type+"   "+url+" dashboard obj "+dashboardObj.toString());
            // Listeners are anonymous inner classes, so they read who and type (hence final) and
            // the fragment's view fields at delivery time.
            JsonObjectRequest graphRequest = new JsonObjectRequest(Request.Method.POST, url, dashboardObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        CONSTANTS.printLog("response of dashboard graph"+response.toString());
                        int status = response.getInt("status");
                        // Success is judged by the status field in the body, not the HTTP code.
                        // Any other status shows the server's message field, and a missing message
                        // throws into the catch below.
                        if (status == 200) {
                            if (who.equalsIgnoreCase("admin")){
                                if (type.equalsIgnoreCase("first")){
                                    JSONObject result = response.getJSONObject("result");
                                    setAdminLeadDealerGraphs(result);
                                }else if (type.equalsIgnoreCase("second")){
                                    JSONObject result = response.getJSONObject("result");
                                    setAdminGraphsComplaintTargetExpense(result);
                                }
                            }else if (who.equalsIgnoreCase("manager")){
                                if (type.equalsIgnoreCase("first")){
                                    JSONObject result = response.getJSONObject("result");
                                    setManagerLeadDealerGraphs(result);
                                }else if (type.equalsIgnoreCase("second")){
                                    JSONObject result = response.getJSONObject("result");
                                    setAdminGraphsComplaintTargetExpense(result);
                                }else if (type.equalsIgnoreCase("third")){
                                    // For manager third and fourth, result is itself the array.
                                    // The executive branch below instead reads the array from a
                                    // named field of a result object.
                                    JSONArray result = response.getJSONArray("result");
                                    setManagerEWiseLeads(result);
                                }else if (type.equalsIgnoreCase("fourth")){
                                    JSONArray result = response.getJSONArray("result");
                                    setManagerEWiseDealer(result);
                                }
                            }else if (who.equalsIgnoreCase("executive")){
                                if (type.equalsIgnoreCase("first")){
                                    JSONObject result = response.getJSONObject("result");
                                    setManagerLeadDealerGraphs(result);
                                }else if (type.equalsIgnoreCase("second")){
                                    JSONObject result = response.getJSONObject("result");
                                    setAdminGraphsComplaintTargetExpense(result);
                                }else if (type.equalsIgnoreCase("third")){
                                    // The executive result wraps the array in an object under
                                    // employeeLeadGraph, or employeeDealerGraph for fourth, unlike
                                    // the manager response.
                                    JSONObject result = response.getJSONObject("result");
                                    setManagerEWiseLeads(result.getJSONArray("employeeLeadGraph"));
                                }else if (type.equalsIgnoreCase("fourth")){
                                    JSONObject result = response.getJSONObject("result");
                                    setManagerEWiseDealer(result.getJSONArray("employeeDealerGraph"));
                                }
                            }
                        } else {
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

            };
            // Created lazily on the first request and reused for every later one, so all of this
            // screen's requests share one queue.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            // 120000 ms, two minutes, per attempt, with Volley's default retry count and backoff
            // multiplier. Graph queries get this fixed timeout, while the count request uses
            // CONSTANTS.MAX_REQ_TIME.
            graphRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(graphRequest);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the count request (/1) for the logged-in role. The body is empty for admin, {userId}
     * for manager, {userNo} for executive and {id} for dealer, with userId read as a long. Only
     * success hides the loading message; every other path replaces its text with the server
     * message or the generic error.
     */
    public void getDashboardCount() {
        try {
            // Shown before the request is built, so a failure while building it is reported in the
            // same label by the catch below.
            pbCountLoading.setVisibility(View.VISIBLE);
            tvCountLoadingMsg.setVisibility(View.VISIBLE);
            String url = "";
            final JSONObject dashboardObj = new JSONObject();
            if (CONSTANTS.isAdminLogin) {
                url = CONSTANTS.URL_ADMIN_DASHBOARD+"/1";
            } else if (CONSTANTS.isSalesManagerLogin) {
                dashboardObj.accumulate("userId", userObject.getString("userId"));
                url = CONSTANTS.URL_MANAGER_DASHBOARD+"/1";
            } else if (CONSTANTS.isSalesExecutiveLogin) {
                dashboardObj.accumulate("userNo", userObject.getString("userNumber"));
                url = CONSTANTS.URL_EXECUTIVE_DASHBOARD+"/1";
            } else if (CONSTANTS.isDealerLogin) {
                // getLong needs userId to be numeric or a numeric string; otherwise it throws, and
                // the catch shows the generic error in the label.
                dashboardObj.accumulate("id", userObject.getLong("userId"));
                url = CONSTANTS.URL_DEALER_DASHBOARD+"/1";
            }
            CONSTANTS.printLog("admin dashboard count urlll "+url+" dashboard obj "+dashboardObj.toString());
            JsonObjectRequest countRequest = new JsonObjectRequest(Request.Method.POST, url, dashboardObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        CONSTANTS.printLog("response of admin dashboard "+response.toString());
                        int status = response.getInt("status");
                        if (status == 200) {
                            pbCountLoading.setVisibility(View.GONE);
                            tvCountLoadingMsg.setVisibility(View.GONE);
                            // result must be an object. If it is missing, the catch below hides
                            // the spinner and shows the generic error in place of the counters.
                            setUICounts(response.getJSONObject("result"));
                        } else {
                            pbCountLoading.setVisibility(View.GONE);
                            // Keeps the label visible but swaps the loading text for the server
                            // message, so the failure stays on screen after the toast fades.
                            tvCountLoadingMsg.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pbCountLoading.setVisibility(View.GONE);
                        tvCountLoadingMsg.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Unlike a graph error, a count failure is shown in the label, though here
                    // without a toast.
                    pbCountLoading.setVisibility(View.GONE);
                    tvCountLoadingMsg.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

            };
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            countRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(countRequest);

        } catch (Exception e) {
            e.printStackTrace();
            pbCountLoading.setVisibility(View.GONE);
            tvCountLoadingMsg.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies eight counters into their text views. With Android's org.json, getString on a JSON
     * null returns the text "null", so {"complaints": null} sets tvComplaints to 0. A missing key
     * throws, and because one try covers every field, the counters after it keep their previous
     * text.
     */
    private void setUICounts(JSONObject resultObj) {
        try {

            if ("null".equals(resultObj.getString("complaints"))) {
                tvComplaints.setText("0");
            } else {
                tvComplaints.setText(resultObj.getString("complaints"));
            }

            if ("null".equals(resultObj.getString("inprogressCompl"))) {
                tvInProgComplaints.setText("0");
            } else {
                tvInProgComplaints.setText(resultObj.getString("inprogressCompl"));
            }
            if ("null".equals(resultObj.getString("todayOrders"))) {
                tvTodaysOrders.setText("0");
            } else {
                tvTodaysOrders.setText(resultObj.getString("todayOrders"));
            }
            if ("null".equals(resultObj.getString("orderCollection"))) {
                tvOrderCollection.setText("0");
            } else {
                tvOrderCollection.setText(resultObj.getString("orderCollection"));
            }

            if ("null".equals(resultObj.getString("procOrders"))) {
                tvProcOrders.setText("0");
            } else {
                tvProcOrders.setText(resultObj.getString("procOrders"));
            }

            if ("null".equals(resultObj.getString("dispOrders"))) {
                tvDispOrders.setText("0");
            } else {
                tvDispOrders.setText(resultObj.getString("dispOrders"));
            }

            if ("null".equals(resultObj.getString("newLeads"))) {
                tvNewLeads.setText("0");
            } else {
                tvNewLeads.setText(resultObj.getString("newLeads"));
            }

            if ("null".equals(resultObj.getString("totalDealers"))) {
                tvTotalDealers.setText("0");
            } else {
                tvTotalDealers.setText(resultObj.getString("totalDealers"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills four admin charts from one result: the monthly dealer bar, the employee-wise dealer
     * and lead bars, and the lead-status pie. All four arrays are read first, so a missing array
     * leaves every chart unchanged. A bad element stops the chart being built and all later ones.
     */
    private void setAdminLeadDealerGraphs(JSONObject resultObj) {
        try {
            CONSTANTS.printLog("datat to display on dashboarff "+resultObj);
            leadChartArr = resultObj.getJSONArray("leadGraph");
            dealerChartArr = resultObj.getJSONArray("dealerGraph");
            dealerEChartArr =resultObj.getJSONArray("employeeDealerGraph");
            leadEChartArr =resultObj.getJSONArray("employeeLeadGraph");

            //For Monthly dealer bar chart
            ArrayList<BarEntry> dealorChartEntries = new ArrayList<>();
            ArrayList<String> dealorChartLabels = new ArrayList<>();
            // The guard only skips the loop. An empty array still reaches setData with empty
            // lists, giving a chart with no bars.
            if (dealerChartArr.length() > 0){
                for (int i = 0; i < dealerChartArr.length(); i++) {
                    // Element i becomes a bar at x index i with label key, so bars and labels stay
                    // aligned by position. getInt cuts fractions, so a value of 7.9 draws as 7.
                    dealorChartEntries.add(new BarEntry(dealerChartArr.getJSONObject(i).getInt("value"), i));
                    dealorChartLabels.add(dealerChartArr.getJSONObject(i).getString("key"));
                }
            }
            BarDataSet bardataset = new BarDataSet(dealorChartEntries, "Monthly Dealers");
            bcDealer.animateY(5000);
            BarData dealerbardata = new BarData(dealorChartLabels, bardataset);
            bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
            bcDealer.setData(dealerbardata);

            //For Employee wise dealer bar chart
            ArrayList<BarEntry> eDealorChartEntries = new ArrayList<>();
            ArrayList<String> eDealorChartLabels = new ArrayList<>();
            if (dealerEChartArr.length() > 0){
                for (int i = 0; i < dealerEChartArr.length(); i++) {
                    eDealorChartEntries.add(new BarEntry(dealerEChartArr.getJSONObject(i).getInt("value"), i));
                    // Keeps only the first space-separated word of each key, so "North Zone"
                    // becomes "North". A key with no space is kept whole, and labels that share a
                    // first word look the same.
                    eDealorChartLabels.add(dealerEChartArr.getJSONObject(i).getString("key").split(" ")[0]);
                }
            }
            BarDataSet bardataset2 = new BarDataSet(eDealorChartEntries, "Employee wise dealers");
            bcEDealer.animateY(5000);
            BarData dealerbardata2 = new BarData(eDealorChartLabels, bardataset2);
            bardataset2.setColors(ColorTemplate.COLORFUL_COLORS);
            bcEDealer.setData(dealerbardata2);

            //For Employee wise leads bar chart
            ArrayList<BarEntry> eLeadChartEntries = new ArrayList<>();
            ArrayList<String> eLeadChartLabels = new ArrayList<>();
            if (leadEChartArr.length() > 0){
                for (int i = 0; i < leadEChartArr.length(); i++) {
                    eLeadChartEntries.add(new BarEntry(leadEChartArr.getJSONObject(i).getInt("value"), i));
                    eLeadChartLabels.add(leadEChartArr.getJSONObject(i).getString("key").split(" ")[0]);
                }
            }
            BarDataSet bardataset3 = new BarDataSet(eLeadChartEntries, "Employee wise leads");
            bcELeads.animateY(5000);
            BarData dealerbardata3= new BarData(eLeadChartLabels, bardataset3);
            bardataset3.setColors(ColorTemplate.COLORFUL_COLORS);
            bcELeads.setData(dealerbardata3);

            //For Leads status Pie Chart
            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            if (leadChartArr.length() > 0){
                for (int i = 0; i < leadChartArr.length(); i++) {
                    // BarEntry is a subclass of Entry, so it serves as a pie slice: value is the
                    // slice size, and i ties it to labels[i].
                    entries.add(new BarEntry(leadChartArr.getJSONObject(i).getInt("value"), i));
                    labels.add(leadChartArr.getJSONObject(i).getString("key"));
                }
            }
            PieDataSet dataset = new PieDataSet(entries, "Number of leads by status");
            PieData data = new PieData(labels, dataset);
            pcLead.setData(data);
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            pcLead.animateXY(5000, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the target, complaint-pie and expense charts for every role's "second" response. All
     * three arrays are read before anything is drawn, so a missing one leaves all three charts
     * unchanged. getResources needs an attached fragment; if a response arrives after detach, the
     * call throws and the catch skips the rest.
     */
    public void setAdminGraphsComplaintTargetExpense(JSONObject resultObj) {
        try {
            complaintChartArr = resultObj.getJSONArray("complaintsGraph");
            expenseChartArr = resultObj.getJSONArray("expenseGraph");
            targetChartArr = resultObj.getJSONArray("targetGraph");

            //For Target vs sale amount bar chart
            ArrayList<BarEntry> entriesTotalAmount = new ArrayList<>();
            ArrayList<BarEntry> entriesSaleAmount = new ArrayList<>();
            ArrayList<String> months = new ArrayList<>();
            if (targetChartArr.length() > 0){
                for (int i = 0; i < targetChartArr.length(); i++) {
                    // Each target element gives two numbers for one x index. For example, {key:"Q1
                    // plan", totalAmount:500, saleAmount:320} gives a red bar of 500 and a green
                    // bar of 320, both labelled "Q1".
                    entriesTotalAmount.add(new BarEntry(targetChartArr.getJSONObject(i).getInt("totalAmount"), i));
                    entriesSaleAmount.add(new BarEntry(targetChartArr.getJSONObject(i).getInt("saleAmount"), i));
                    months.add(targetChartArr.getJSONObject(i).getString("key").split(" ")[0]);
                }
            }
            BarDataSet totalTargetSet = new BarDataSet(entriesTotalAmount, "Total amount");
            totalTargetSet.setColor(getResources().getColor(R.color.colorRed));
            BarDataSet saleTargetSet = new BarDataSet(entriesSaleAmount, "Sale amount");
            saleTargetSet.setColor(getResources().getColor(R.color.colorGreen));
            ArrayList<BarDataSet> targetDataSets = new ArrayList<>();
            targetDataSets.add(totalTargetSet);
            targetDataSets.add(saleTargetSet);
            // Two data sets over one label list draw as grouped bars, with total first and sale
            // second for each label.
            BarData data1 = new BarData(months, targetDataSets);
            targetChart.animateY(5000);
            targetChart.setData(data1);

            //For complaints status Pie Chart
            ArrayList<Entry> complaintsPieEntries = new ArrayList<>();
            ArrayList<String> complaintsPieLabels = new ArrayList<>();
            if (complaintChartArr.length() > 0){
                for (int i = 0; i < complaintChartArr.length(); i++) {
                    complaintsPieEntries.add(new BarEntry(complaintChartArr.getJSONObject(i).getInt("value"), i));
                    complaintsPieLabels.add(complaintChartArr.getJSONObject(i).getString("key"));
                }
            }
            PieDataSet complaintsPieDataset = new PieDataSet(complaintsPieEntries, "Number of complaints by status");
            PieData complaintsPieData = new PieData(complaintsPieLabels, complaintsPieDataset);
            complaintPieChart.setData(complaintsPieData);
            complaintsPieDataset.setColors(ColorTemplate.COLORFUL_COLORS);
            complaintPieChart.animateXY(5000, 5000);

            //For Monthly Expense bar chart
            ArrayList<BarEntry> entries2 = new ArrayList<>();
            ArrayList<String> labels2 = new ArrayList<>();
            if (expenseChartArr.length() > 0){
                for (int i = 0; i < expenseChartArr.length(); i++) {
                    entries2.add(new BarEntry(expenseChartArr.getJSONObject(i).getInt("value"), i));
                    // Expense keys are used whole, unlike target keys, which keep only their first
                    // word.
                    labels2.add(expenseChartArr.getJSONObject(i).getString("key"));
                }
            }
            BarDataSet bardataset = new BarDataSet(entries2, "Monthly expenses");
            expensesChart.animateY(5000);
            BarData data = new BarData(labels2, bardataset);
            bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
            expensesChart.setData(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lead pie and monthly dealer bar for the manager and executive "first" responses, using the
     * same {key, value} mapping as the admin method. These roles get the employee-wise charts from
     * separate requests.
     */
    private void setManagerLeadDealerGraphs(JSONObject resultObj) {
        try {
            CONSTANTS.printLog("datat to display on dashboarff "+resultObj);
            leadChartArr = resultObj.getJSONArray("leadGraph");
            dealerChartArr = resultObj.getJSONArray("dealerGraph");

            //For Monthly dealer bar chart
            ArrayList<BarEntry> dealorChartEntries = new ArrayList<>();
            ArrayList<String> dealorChartLabels = new ArrayList<>();
            if (dealerChartArr.length() > 0){
                for (int i = 0; i < dealerChartArr.length(); i++) {
                    dealorChartEntries.add(new BarEntry(dealerChartArr.getJSONObject(i).getInt("value"), i));
                    dealorChartLabels.add(dealerChartArr.getJSONObject(i).getString("key"));
                }
            }
            BarDataSet bardataset = new BarDataSet(dealorChartEntries, "Monthly Dealers");
            bcDealer.animateY(5000);
            BarData dealerbardata = new BarData(dealorChartLabels, bardataset);
            bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
            bcDealer.setData(dealerbardata);

            //For Leads status Pie Chart
            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            if (leadChartArr.length() > 0){
                for (int i = 0; i < leadChartArr.length(); i++) {
                    entries.add(new BarEntry(leadChartArr.getJSONObject(i).getInt("value"), i));
                    labels.add(leadChartArr.getJSONObject(i).getString("key"));
                }
            }
            PieDataSet dataset = new PieDataSet(entries, "Number of leads by status");
            PieData data = new PieData(labels, dataset);
            pcLead.setData(data);
            dataset.setColors(ColorTemplate.COLORFUL_COLORS);
            pcLead.animateXY(5000, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the employee-wise leads bar from an array passed in directly. This lets it serve both
     * the manager response (array at result) and the executive one (array under
     * employeeLeadGraph).
     */
    private void setManagerEWiseLeads(JSONArray employeeLeadGraph) {
        try {
            CONSTANTS.printLog("datat to display on dashboarff "+ employeeLeadGraph);
            leadEChartArr = employeeLeadGraph;
            // FOR EMPLOYEE WISE LEADS BAR CHART
            ArrayList<BarEntry> eLeadChartEntries = new ArrayList<>();
            ArrayList<String> eLeadChartLabels = new ArrayList<>();
            if (leadEChartArr.length() > 0){
                for (int i = 0; i < leadEChartArr.length(); i++) {
                    eLeadChartEntries.add(new BarEntry(leadEChartArr.getJSONObject(i).getInt("value"), i));
                    // First word only, as in the admin version, so "North Zone" is labelled
                    // "North".
                    eLeadChartLabels.add(leadEChartArr.getJSONObject(i).getString("key").split(" ")[0]);
                }
            }
            BarDataSet bardataset3 = new BarDataSet(eLeadChartEntries, "Employee wise leads");
            bcELeads.animateY(5000);
            BarData dealerbardata3= new BarData(eLeadChartLabels, bardataset3);
            bardataset3.setColors(ColorTemplate.COLORFUL_COLORS);
            bcELeads.setData(dealerbardata3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the employee-wise dealer bar from an array passed in directly. It serves both the
     * manager "fourth" response and the executive one, whose array sits under employeeDealerGraph.
     */
    private void setManagerEWiseDealer(JSONArray result) {
        try {
            CONSTANTS.printLog("datat to display on dashboarff "+ result);
            dealerEChartArr =result;
            //For Employee wise dealer bar chart
            ArrayList<BarEntry> eDealorChartEntries = new ArrayList<>();
            ArrayList<String> eDealorChartLabels = new ArrayList<>();
            if (dealerEChartArr.length() > 0){
                for (int i = 0; i < dealerEChartArr.length(); i++) {
                    eDealorChartEntries.add(new BarEntry(dealerEChartArr.getJSONObject(i).getInt("value"), i));
                    // Bar i takes the value and the first word of key from element i. An empty
                    // array reaches setData as an empty chart.
                    eDealorChartLabels.add(dealerEChartArr.getJSONObject(i).getString("key").split(" ")[0]);
                }
            }
            BarDataSet bardataset2 = new BarDataSet(eDealorChartEntries, "Employee wise dealers");
            bcEDealer.animateY(5000);
            BarData dealerbardata2 = new BarData(eDealorChartLabels, bardataset2);
            bardataset2.setColors(ColorTemplate.COLORFUL_COLORS);
            bcEDealer.setData(dealerbardata2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties the queue's lifetime to this fragment, since the queue was created from this fragment's
     * activity on its first request.
     */
    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
