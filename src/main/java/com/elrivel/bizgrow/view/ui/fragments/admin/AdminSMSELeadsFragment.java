/*
 * Shows an admin a paged list of leads, either all of them or only those whose creator holds one
 * sales role, and lets the admin convert a lead into a dealer. onResume empties the shared leadArr
 * and requests page 1, and a tap on the footer text asks for the next page. getLeadData posts the
 * page query and appends the rows that pass the filter to leadArr, which LeadAdapter reads
 * directly, so a notifyDataSetChanged after appending redraws the list. Each row offers dial,
 * email, location, details and convert actions; convert confirms, then calls changeLeadToDealer,
 * which on success replaces the host with HomeActivity. onAttach must set activity before
 * onCreateView runs, and onCreateView must build the adapter and footer before onResume loads
 * data.
 */
package com.elrivel.bizgrow.view.ui.fragments.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.service.repository.LocationByMapActivity;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.DealerDetailsActivity;
import com.elrivel.bizgrow.view.ui.activity.DisplayLocationActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AdminSMSELeadsFragment extends Fragment implements View.OnClickListener {
    FloatingActionButton fabAddLead;
    LeadAdapter leadAdapter;
    ListView lvLeads;
    Intent intent = null;
    /**
     * Rows kept after filtering, in page order. LeadAdapter holds this same array object, so it is
     * emptied in place rather than replaced; a new JSONArray would leave the adapter reading the
     * old one.
     */
    JSONArray leadArr = new JSONArray();
    /**
     * One-based page to request next, e.g. it reads 3 after two pages that held leads, whether the
     * role filter kept them or not.
     */
    int pageNo = 1;
    /**
     * True while a page request is in flight, so a footer tap meanwhile does not
     * ask for the same page again.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    /**
     * Session object from CONSTANTS.getSession, read once in onCreateView; onResume and the footer
     * tap read its userId, and a missing key throws into their catch blocks.
     */
    JSONObject userObject;
    /**
     * Set in onAttach and used as the Context for every toast, inflater, dialog and request queue
     * here, so all of these need the fragment attached.
     */
    public Activity activity;
    /**
     * Created and shown by changeLeadToDealer, and dismissed by each of that request's callbacks.
     */
    public ProgressDialog progressDialog;
    /**
     * Footer row holding the spinner and the text view; the text view is both the status line and
     * the button that loads the next page.
     */
    View loadMoreView;
    TextView tvNoMoreData;
    ProgressBar pbLoadMore;
    /**
     * Role filter matched ignoring case against "ALL", "Sales Executive" or "Sales Manager"; with
     * any other value getLeadData keeps no row from a page.
     */
    String type;

    /**
     * Leaves type unset; onCreateView then takes it from the arguments bundle.
     */
    public AdminSMSELeadsFragment() {
    }

    /**
     * type picks the role filter applied in getLeadData. It is kept in the arguments too, so a
     * fragment the system recreates with the no-argument constructor filters the same way.
     */
    @SuppressLint("ValidFragment")
    public AdminSMSELeadsFragment(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    /**
     * Builds the list with its footer and binds the adapter to leadArr, but loads nothing; the
     * first page is requested from onResume.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so a recreated fragment whose field is still null gets its
        // filter back before any response reaches the type checks.
        if (getArguments() != null) type = getArguments().getString("type");
        View view = inflater.inflate(R.layout.fragment_leads, container, false);
        try {
            fabAddLead = (FloatingActionButton) view.findViewById(R.id.fabAddVisit);
            fabAddLead.setOnClickListener(this);
            lvLeads = (ListView) view.findViewById(R.id.lvLeads);
            // Needs activity, so this depends on onAttach having run first.
            userObject = CONSTANTS.getSession(activity);
            // The footer is inflated with no parent and added before setAdapter, which older
            // ListView versions require for footers.
            loadMoreView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
            // Routes footer taps to onClick, which loads the next page.
            tvNoMoreData.setOnClickListener(this);
            lvLeads.addFooterView(loadMoreView);

            // Hands the adapter the leadArr object itself, so later appends show up after
            // notifyDataSetChanged without rebinding.
            leadAdapter = new LeadAdapter(activity, leadArr);
            lvLeads.setAdapter(leadAdapter);
            // Offline here only warns; the load itself is attempted in onResume.
            if (!CONSTANTS.haveNetworkConnection(activity))
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // A failure partway through setup still returns the view, with any later field left
            // null.
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // activity stays null if the context is not an Activity.
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Runs on first show and on every return to the fragment, reloading from page 1 each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (CONSTANTS.haveNetworkConnection(activity)) {
                // Each resume starts the list over from page 1 rather than appending a page.
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                // Cleared by hand because a cancelled request gets no callback to clear it, and
                // getLeadData would otherwise return at its guard.
                isLoading = false;
                pageNo = 1;
                while (leadArr.length() > 0) leadArr.remove(0);
                // The loop above removes index 0 until the array is empty; notifying here shows
                // the empty list before page 1 arrives.
                leadAdapter.notifyDataSetChanged();
                getLeadData(userObject.getString("userId"));
            } else Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabAddVisit:
                // The same tab value is set after a successful conversion in changeLeadToDealer.
                CONSTANTS.CURRENT_TAB = 4;
                intent = new Intent(activity, LocationByMapActivity.class);
                // LocationByMapActivity is told the new record is a lead, and finish closes the
                // host activity, taking this fragment with it.
                intent.putExtra("type", "lead");
                startActivity(intent);
                activity.finish();
                break;
            case R.id.tvNoMoreData:
                try {
                    // A tap while a page is in flight reaches getLeadData and returns at its
                    // isLoading guard.
                    if (CONSTANTS.haveNetworkConnection(activity))
                        getLeadData(userObject.getString("userId"));
                    else
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Posts one page query for the current pageNo (page size CONSTANTS.NUM_PER_PAGE, ordered by
     * leadId descending, empty search key) and, in the listener, appends the rows that match type
     * and advances pageNo. isLoading is set here and cleared in both callbacks and in the catch
     * below, so the guard blocks only while a request is pending. Example: after pages 1 and 2
     * returned rows, pageNo is 3 and the body carries pageNum 3.
     */
    private void getLeadData(String userId) {
        try {
            if (isLoading) return;
            isLoading = true;
            // Both spinner and text show while loading; the text keeps whatever message the
            // previous call left in it.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);
            JSONObject leadObj = new JSONObject();
            // On a fresh object accumulate stores each key once, the same as put.
            leadObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            leadObj.accumulate("orderBy", "leadId");
            leadObj.accumulate("orderType", "DESC");
            leadObj.accumulate("pageNum", pageNo);
            leadObj.accumulate("searchKey", "");
            CONSTANTS.printLog("admin sm se lead list urlll " + CONSTANTS.URL_LIST_LEAD + " admin sm se lead obj " + leadObj.toString());
            // An anonymous subclass so getHeaders can add the JSON content type and authorization.
            final JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_LEAD, leadObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared before parsing, so a parse failure below still lets the next
                            // footer tap request again.
                            isLoading = false;
                            try {
                                CONSTANTS.printLog("response of admin sm se leads " + response.toString());
                                // This is the status field in the JSON body, separate from the
                                // HTTP status; any other value shows the server's message in the
                                // footer and a toast.
                                if (response.getInt("status") == 200) {
                                    // An empty page leaves pageNo unchanged, so the next footer
                                    // tap asks for the same page again.
                                    if (response.getJSONArray("result").length() == 0) {
                                        // On an empty page the spinner hides and the text switches
                                        // to the no-data message.
                                        pbLoadMore.setVisibility(View.GONE);
                                        tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                    } else {
                                        pbLoadMore.setVisibility(View.GONE);
                                        // "ALL" keeps every row of the page unfiltered.
                                        if (type.equalsIgnoreCase("ALL")) {
                                            for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                                leadArr.put(response.getJSONArray("result").getJSONObject(i));
                                            }
                                        } else if (type.equalsIgnoreCase("Sales Executive")) {
                                            for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                                // Keeps a row when result[i].user.role.role equals
                                                // type ignoring case, e.g. "sales executive" matches
                                                // "Sales Executive". A row missing user or role
                                                // throws into the catch, leaving earlier rows of the
                                                // page appended and pageNo unchanged, so the next
                                                // tap fetches that page again and appends those rows
                                                // a second time.
                                                if (response.getJSONArray("result").getJSONObject(i).getJSONObject("user").getJSONObject("role").getString("role").equalsIgnoreCase(type))
                                                    leadArr.put(response.getJSONArray("result").getJSONObject(i));
                                            }
                                        } else if (type.equalsIgnoreCase("Sales Manager")) {
                                            for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                                // Same test as the Sales Executive branch; only the
                                                // value of type differs.
                                                if (response.getJSONArray("result").getJSONObject(i).getJSONObject("user").getJSONObject("role").getString("role").equalsIgnoreCase(type))
                                                    leadArr.put(response.getJSONArray("result").getJSONObject(i));
                                            }
                                        }
                                        // The footer shows the no-data text while no lead is kept
                                        // yet; pageNo advances after every non-empty page, even
                                        // when every row of it was filtered out.
                                        if (leadArr.length() > 0) {
                                            // Redraws only when at least one row is kept in total,
                                            // including rows from earlier pages.
                                            leadAdapter.notifyDataSetChanged();
                                        } else {
                                            tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                        }
                                        // Advances only on a non-empty page with status 200.
                                        pageNo++;
                                    }
                                } else {
                                    // Non-200 status: pageNo is unchanged, so the next tap retries
                                    // the same page.
                                    pbLoadMore.setVisibility(View.GONE);
                                    tvNoMoreData.setText(response.getString("message"));
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A parse failure leaves pageNo as it was, so a tap retries the
                                // page that failed.
                                e.printStackTrace();
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                                Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley calls this after its retries under the policy below run out;
                            // pageNo stays put, so a later tap retries the same page.
                            isLoading = false;
                            error.printStackTrace();
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Content type and a Basic authorization header built from
                    // CONSTANTS.authCodeBase64 go on every page request.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // A new Volley queue is built from activity for each call.
            RequestQueue queue = Volley.newRequestQueue(activity);
            // Timeout is CONSTANTS.MAX_REQ_TIME, with Volley's default retry count and backoff
            // multiplier.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Stored before queuing so onResume can cancel it if the list restarts while it is
            // pending.
            pageRequest = objectRequest;
            queue.add(objectRequest);
        } catch (Exception e) {
            // Reached if building the body or queuing throws; isLoading is reset so the footer tap
            // can try again.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server to mark one lead as a dealer with a GET on CONSTANTS.URL_CHANGE_LEAD_STATUS
     * followed by the id, e.g. leadId 42 gives a URL ending in "42". A non-cancelable progress
     * dialog blocks the screen until a callback dismisses it.
     */
    private void changeLeadToDealer(int leadId) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait while we process your request...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        CONSTANTS.printLog("changeLeadToDealer data " + CONSTANTS.URL_CHANGE_LEAD_STATUS + leadId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                CONSTANTS.URL_CHANGE_LEAD_STATUS + leadId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        try {
                            // Dismissed before parsing, so the dialog closes whatever the body
                            // holds.
                            progressDialog.dismiss();
                            JSONObject response = new JSONObject(stringResponse);
                            CONSTANTS.printLog("response lead to dealer " + stringResponse);
                            // Body status 200 means success; any other status only toasts the
                            // server's message and leaves the list as it is.
                            if (response.getInt("status") == 200) {
                                // Network is checked again before leaving, so an offline device
                                // stays on this screen with the list unchanged even after a
                                // successful response.
                                if (CONSTANTS.haveNetworkConnection(activity)) {
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                    // The list is not updated in place; the host activity is
                                    // replaced by HomeActivity after this tab value is set.
                                    CONSTANTS.CURRENT_TAB = 4;
                                    Intent intent = new Intent(activity, HomeActivity.class);
                                    startActivity(intent);
                                    activity.finish();
                                } else
                                    Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only closes the dialog and logs; no message is
                        // shown.
                        progressDialog.dismiss();
                        error.printStackTrace();
                        VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same content type and Basic authorization as the list request.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(activity);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                CONSTANTS.MAX_REQ_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Renders leadArr rows by position. getItem returns null and getItemId returns 0, so each row
     * reaches its data through the position its listeners capture, not through the ListView item
     * calls.
     */
    private class LeadAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;
        Activity activity;

        public LeadAdapter(Activity activity, JSONArray jsonArray) {
            this.activity = activity;
            adptDataArr = jsonArray;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Counts lead rows only; ListView adds the footer row on top of this count.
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

        /**
         * Builds each row from scratch and wires its actions; any missing key throws into the
         * catch at the end, and the row is returned with only the fields set before the failure.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so every listener below binds to this row's
            // final position.
            View view = layoutInflater.inflate(R.layout.sm_se_lead_list_item, null);
            try {
                TextView tvLeadFirmName = (TextView) view.findViewById(R.id.tvLeadFirmName);
                TextView tvEmail = (TextView) view.findViewById(R.id.tvEmail);
                TextView tvMobile = (TextView) view.findViewById(R.id.tvMobile);
                TextView tvWhatsappNumber = (TextView) view.findViewById(R.id.tvWhatsappNumber);
                TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
                TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
                TextView tvLeadStatus = (TextView) view.findViewById(R.id.tvLeadStatus);
                TextView tvMakeDealer = (TextView) view.findViewById(R.id.tvMakeDealer);
                ImageView ivDate = (ImageView) view.findViewById(R.id.ivDate);
                TextView tvOwnerName = (TextView) view.findViewById(R.id.tvOwnerName);
                TextView tvSEName = (TextView) view.findViewById(R.id.tvSEName);
                TextView tvLeadAddedFrom = (TextView) view.findViewById(R.id.tvLeadAddedFrom);
                LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.llLocation);
                LinearLayout llViewLeadDetails = (LinearLayout) view.findViewById(R.id.llViewLeadDetails);

                // getString throws when a key is missing, which ends filling this row.
                tvLeadFirmName.setText(adptDataArr.getJSONObject(position).getString("firmName"));
                tvEmail.setText("Email : " + adptDataArr.getJSONObject(position).getString("email"));
                tvMobile.setText("Mobile : " + adptDataArr.getJSONObject(position).getString("mobileNumber"));
                tvSEName.setText(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName") + " " +
                        adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName") + " - (" +
                        adptDataArr.getJSONObject(position).getJSONObject("user").getJSONObject("role").getString("role") + ")");

                // org.json reads a JSON null as the text "null", so this comparison is how null
                // fields are detected here and below.
                if ("null".equals(adptDataArr.getJSONObject(position).getString("status")))
                    tvLeadStatus.setVisibility(View.GONE);
                else
                    tvLeadStatus.setText("STATUS : " + adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                // The owner line is hidden when ownerName is JSON null.
                if ("null".equals(adptDataArr.getJSONObject(position).getString("ownerName")))
                    tvOwnerName.setVisibility(View.GONE);
                else
                    tvOwnerName.setText("Owner name : " + adptDataArr.getJSONObject(position).getString("ownerName"));

                // color code for lead or dealer
                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Cold")) {
                    tvLeadStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Hot")) {
                    tvLeadStatus.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Dealer")) {
                    tvLeadStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                }
                // A null WhatsApp number leaves only the label; the label stays tappable.
                if ("null".equals(adptDataArr.getJSONObject(position).getString("whatsappNumber")))
                    tvWhatsappNumber.setText("Whatsapp : ");
                else
                    tvWhatsappNumber.setText("Whatsapp : " + adptDataArr.getJSONObject(position).getString("whatsappNumber"));
                // Hides the location row when locationString is null or empty, which also removes
                // the tap that opens the map.
                if (!"null".equals(adptDataArr.getJSONObject(position).getString("locationString")) && !adptDataArr.getJSONObject(position).getString("locationString").isEmpty())
                    tvLeadAddedFrom.setText("Lead added from : " + adptDataArr.getJSONObject(position).getString("locationString"));
                else llLocation.setVisibility(View.GONE);
                // Address lines are joined as read, so a null line shows as the text "null";
                // taluka and district objects must be present or the row stops filling.
                tvAddress.setText("Address : " + adptDataArr.getJSONObject(position).getString("addressLine1") + " " +
                        adptDataArr.getJSONObject(position).getString("addressLine2") + ", " +
                        adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName") + ", " +
                        adptDataArr.getJSONObject(position).getJSONObject("district").getString("districtName"));
                // createdAt is shown exactly as the server sends it, and both the date text and
                // its icon are hidden when it is null.
                if ("null".equals(adptDataArr.getJSONObject(position).getString("createdAt"))) {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("createdAt"));
                }

                // Opens DealerDetailsActivity with the whole row serialized as JSON text in the
                // "dealer_details" extra.
                llViewLeadDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(LeadAdapter.this.activity, DealerDetailsActivity.class);
                            intent.putExtra("dealer_details", adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Passes latitude, longitude and place text as the raw strings read from the row.
                llLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(LeadAdapter.this.activity, DisplayLocationActivity.class);
                            intent.putExtra("lat", adptDataArr.getJSONObject(position).getString("locationLattitude"));
                            intent.putExtra("lng", adptDataArr.getJSONObject(position).getString("locationLongitude"));
                            intent.putExtra("addressStr", adptDataArr.getJSONObject(position).getString("locationString"));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Taps on children with their own listeners stay with those children; only taps
                // elsewhere on the row show this refusal.
                view.setOnClickListener(new View.OnClickListener() { // whole view click listener
                    @Override
                    public void onClick(View v) {
                        try {
                            Toast.makeText(LeadAdapter.this.activity, "You are not authorised to perform any action on it", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
                // call permission is needed.
                tvMobile.setOnClickListener(new View.OnClickListener() {  // tvMobile click listener
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + adptDataArr.getJSONObject(position).getString("mobileNumber")));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The WhatsApp number is dialed as an ordinary phone number through the same
                // ACTION_DIAL route.
                tvWhatsappNumber.setOnClickListener(new View.OnClickListener() {  // tvWhatsappNumber click listener
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + adptDataArr.getJSONObject(position).getString("whatsappNumber")));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Builds a mailto intent with a fixed subject and body and offers a chooser; a
                // null email toasts instead.
                tvEmail.setOnClickListener(new View.OnClickListener() {   // tvEmail click listener
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!"null".equals(adptDataArr.getJSONObject(position).getString("email"))) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", adptDataArr.getJSONObject(position).getString("email"), null));
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Hello dear,");
                                intent.putExtra(Intent.EXTRA_TEXT, "It's follow up from EXAMPLE TRADERS about your dealership.");
                                startActivity(Intent.createChooser(intent, "Send email..."));
                            } else
                                Toast.makeText(activity, "Email id not found", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Checks network before asking, refuses rows whose status is already "Dealer" in
                // any case, and otherwise confirms with YES or LATER.
                tvMakeDealer.setOnClickListener(new View.OnClickListener() {  // tvMakeDealer click listener
                    @Override
                    public void onClick(View v) {
                        try {
                            if (CONSTANTS.haveNetworkConnection(activity)) {
                                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Dealer"))
                                    Toast.makeText(LeadAdapter.this.activity, "Already dealer", Toast.LENGTH_LONG).show();
                                else {
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    try {
                                                        // The lead id is read from the row at the moment YES
                                                        // is tapped.
                                                        changeLeadToDealer(adptDataArr.getJSONObject(position).getInt("leadId"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    // Built on activity, so it needs the fragment still attached
                                    // when the user taps convert.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage("Are you sure you want to convert lead to dealer?").setPositiveButton("YES", dialogClickListener)
                                            .setNegativeButton("LATER", dialogClickListener).show();
                                }
                            } else
                                Toast.makeText(LeadAdapter.this.activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
