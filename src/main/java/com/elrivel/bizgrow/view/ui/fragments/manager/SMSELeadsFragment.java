/*
 * Shows a paged list of leads fetched by POST from the server, with a list footer that shows load
 * progress or a status message and, when tapped, asks for the next page. onResume empties the
 * shared leadArr and starts again at page 1; getLeadData appends each returned page into that same
 * array, which LeadAdapter reads by position, then advances pageNo. isLoading and pageRequest keep
 * at most one page request in flight and let a resume drop a stale one. Each row wires taps to
 * edit, details, map, dialer, email, or a confirm dialog that either converts the lead to a dealer
 * through a GET request or sends the user to fill in missing details first.
 */
package com.elrivel.bizgrow.view.ui.fragments.manager;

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
import com.elrivel.bizgrow.view.ui.activity.UpdateDealerProfileActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class SMSELeadsFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; onCreateView uses it for the inflater and the adapter, and
     * the handlers use it for toasts and finish().
     */
    public Activity activity;
    /**
     * List footer holding the progress bar and the status text; the status text doubles as the
     * "load more" button.
     */
    View loadMoreView;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;
    public ProgressDialog progressDialog;
    FloatingActionButton fabAddLead;
    /**
     * Session JSON read in onCreateView; its "userId" is sent as "id" in each page request.
     */
    JSONObject userObject;
    ListView lvLeads;
    LeadAdapter leadAdapter;
    /**
     * Reused only by the add-lead button branch of onClick.
     */
    Intent intent = null;
    /**
     * Created on the first page request and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * The same instance is handed to LeadAdapter, so it is emptied in place and appended to, never
     * replaced; a new array would leave the adapter showing the old one.
     */
    JSONArray leadArr = new JSONArray();
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives. For
     * example, after pages 1 and 2 load it is 3.
     */
    int pageNo = 1;
    /**
     * True while a page request is in flight, so a footer tap meanwhile does not
     * ask for the same page again.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;

    public SMSELeadsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the views and the empty adapter but loads nothing; the first page is requested by
     * onResume, which runs after this.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leads, container, false);
        try {
            fabAddLead = (FloatingActionButton) view.findViewById(R.id.fabAddVisit);
            fabAddLead.setOnClickListener(this);
            // The add-lead button is hidden on this screen.
            fabAddLead.setVisibility(View.GONE);
            lvLeads = (ListView) view.findViewById(R.id.lvLeads);
            userObject = CONSTANTS.getSession(getActivity());
            // Depends on onAttach having set activity; if it is null the catch below shows the
            // generic message.
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            // The footer is added before setAdapter so the ListView wraps the adapter with it, and
            // it stays below every loaded row.
            lvLeads.addFooterView(loadMoreView);
            // The adapter gets leadArr itself, so later appends show after notifyDataSetChanged.
            leadAdapter = new LeadAdapter(activity, leadArr);
            lvLeads.setAdapter(leadAdapter);
            // Only warns here; the load in onResume makes its own network check.
            if (!CONSTANTS.haveNetworkConnection(getActivity())) {
                Toast.makeText(getActivity(), CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any setup failure shows the generic message, and the possibly half-wired view is
            // still returned.
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity field is left unchanged when the context is not an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the add-lead button and the footer text, the only two views registered with this
        // listener.
        switch (v.getId()) {
            case R.id.fabAddVisit:
                // Sets the tab to come back to, then hands off to the map screen with type "lead"
                // and closes the host activity.
                CONSTANTS.CURRENT_TAB = 3;
                intent = new Intent(getActivity(), LocationByMapActivity.class);
                intent.putExtra("type", "lead");
                startActivity(intent);
                activity.finish();
                break;
            case R.id.tvNoMoreData:
                try {
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        // Requests page pageNo, the one after the last non-empty page; getLeadData
                        // ignores the tap while a request is already in flight.
                        getLeadData(userObject.getString("userId"));
                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A missing "userId" in the session throws here and the tap does nothing
                    // visible.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * This runs on every resume, not just the first, and reloads the list from page 1.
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
                isLoading = false;
                pageNo = 1;
                while (leadArr.length() > 0) leadArr.remove(0);
                // Redraws the now empty list at once so old rows do not linger until the first
                // page comes back.
                leadAdapter.notifyDataSetChanged();
                // Because pageNo is 1 and the array is empty, the first response fills the list
                // from the top.
                getLeadData(userObject.getString("userId"));
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Exceptions, such as a missing "userId", are only logged, leaving the list empty.
            e.printStackTrace();
        }
    }

    /**
     * Requests one page for the given user id ordered by leadId descending with an empty search
     * key. A 200 status with rows appends them and advances pageNo; a 200 with no rows means no
     * more pages, so the footer shows NO_DATA_MSG and pageNo stays put, and a later tap asks for
     * the same page again. For example, with pageNo 3 an empty reply leaves pageNo 3.
     */
    private void getLeadData(String userId) {
        try {
            // Set here and cleared in every callback and in the catch, so a tap during loading is
            // a no-op.
            if (isLoading) return;
            isLoading = true;
            // Both the spinner and the footer text are shown while loading; each outcome below
            // hides the spinner.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);
            JSONObject object = new JSONObject();
            // On a fresh object accumulate with a new key behaves like put.
            object.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            object.accumulate("orderBy", "leadId");
            object.accumulate("orderType", "DESC");
            object.accumulate("pageNum", pageNo);
            object.accumulate("searchKey", "");
            object.accumulate("id", userId);
            CONSTANTS.printLog("sm se lead list urlll " + CONSTANTS.URL_LIST_LEAD + " sm se lead obj " + object.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_LEAD, object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing so even a malformed reply leaves the footer able to
                    // try again.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response of sm se leads " + response.toString());
                        // The status checked is a field in the reply body, not the HTTP code.
                        if (response.getInt("status") == 200) {
                            // An empty result returns without touching pageNo or the rows already
                            // shown.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                return;
                            } else {
                                pbLoadMore.setVisibility(View.GONE);
                                // Rows are appended after the ones already held, so pages stack in
                                // request order.
                                for (int j = 0; j < response.getJSONArray("result").length(); j++)
                                    leadArr.put(response.getJSONArray("result").getJSONObject(j));
                                leadAdapter.notifyDataSetChanged();
                                pageNo++;
                            }
                        } else {
                            // A non-200 body status shows the server's message in the footer and
                            // as a toast; pageNo is not advanced, so a footer tap retries the same
                            // page.
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network, timeout or HTTP errors also clear the flag, so the footer tap can
                    // retry the same page.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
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
            // One RequestQueue serves every page of this screen.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            // Timeout is CONSTANTS.MAX_REQ_TIME milliseconds, with Volley's default retry count
            // and backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so onResume can cancel it; Volley delivers neither listener for a cancelled
            // request, which is why onResume clears isLoading itself.
            pageRequest = jsonObjectRequest;
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            // No callback will arrive when building or queueing the request fails, so the flag is
            // cleared here.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks one lead as a dealer by a GET to URL_CHANGE_LEAD_STATUS with the id appended; for
     * leadId 57 the path ends in "57". A blocking progress dialog shows until the reply and is
     * dismissed on success, error and parse failure alike. On a 200 body status it shows the
     * server message, sets the tab to 3, opens HomeActivity and closes the host activity;
     * otherwise it only shows the server message.
     */
    private void changeLeadToDealer(final int leadId) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait while we process your request...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        CONSTANTS.printLog("changeLeadToDealer data " + CONSTANTS.URL_CHANGE_LEAD_STATUS + leadId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, CONSTANTS.URL_CHANGE_LEAD_STATUS + leadId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    JSONObject obj = new JSONObject(response);
                    CONSTANTS.printLog("response lead to dealer " + response);
                    if (obj.getInt("status") == 200) {
                        // The network is checked again after the reply; without a connection the
                        // success is reported as no internet and the screen stays.
                        if (CONSTANTS.haveNetworkConnection(getActivity())) {
                            Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                            CONSTANTS.CURRENT_TAB = 3;
                            Intent intent = new Intent(activity, HomeActivity.class);
                            startActivity(intent);
                            activity.finish();
                        } else {
                            Toast.makeText(getActivity(), CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                    // A parse failure closes the dialog with no message to the user.
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
                // Request errors only close the dialog and log; the user sees no toast.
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

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // A separate queue for this call, not the screen's shared one, so onDestroy does not stop
        // it.
        RequestQueue rQueue = Volley.newRequestQueue(getActivity());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(stringRequest);
    }

    /**
     * Renders rows straight from the JSON objects in the shared array; getCount follows the array
     * length, so rows appear as pages are appended.
     */
    private class LeadAdapter extends BaseAdapter {
        JSONArray adptDataArr;
        /**
         * The same activity the fragment passes in, used for inflating and for starting screens.
         */
        Activity activity;
        LayoutInflater layoutInflater;

        public LeadAdapter(Activity activity, JSONArray adptDataArr) {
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
            // A fresh row is inflated on every call instead of reusing convertView, and every
            // listener below is bound to this position.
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
                LinearLayout llViewLeadDetails = (LinearLayout) view.findViewById(R.id.llViewLeadDetails);
                TextView tvLeadAddedFrom = (TextView) view.findViewById(R.id.tvLeadAddedFrom);
                LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.llLocation);

                // getString and getJSONObject throw on a missing key, which jumps to the catch and
                // leaves the rest of the row unfilled and its listeners unset.
                tvLeadFirmName.setText(adptDataArr.getJSONObject(position).getString("firmName"));
                tvEmail.setText("Email : " + adptDataArr.getJSONObject(position).getString("email"));
                tvMobile.setText("Mobile : " + adptDataArr.getJSONObject(position).getString("mobileNumber"));
                tvSEName.setText(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName"));
                // Android's org.json returns a JSON null from getString as the text "null", so
                // that text is treated as absent.
                if ("null".equals(adptDataArr.getJSONObject(position).getString("status"))) {
                    tvLeadStatus.setVisibility(View.GONE);
                } else {
                    // For example a status of "hot" shows as "STATUS : HOT".
                    tvLeadStatus.setText("STATUS : " + adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("ownerName"))) {
                    tvOwnerName.setVisibility(View.GONE);
                } else {
                    tvOwnerName.setText("Owner name : " + adptDataArr.getJSONObject(position).getString("ownerName"));
                }
                // Colors by status ignoring case: Cold yellow, Hot red, Dealer green; any other
                // status keeps the layout's color.
                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Cold")) {
                    tvLeadStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Hot")) {
                    tvLeadStatus.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Dealer")) {
                    tvLeadStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                }

                // The location row is hidden when locationString is null or blank, so its map tap
                // cannot fire.
                if (!"null".equals(adptDataArr.getJSONObject(position).getString("locationString")) && !"".equals(adptDataArr.getJSONObject(position).getString("locationString"))) {
                    tvLeadAddedFrom.setText("Lead added from : " + adptDataArr.getJSONObject(position).getString("locationString"));
                } else {
                    llLocation.setVisibility(View.GONE);
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("whatsappNumber"))) {
                    // A null WhatsApp number still shows the label, with nothing after it.
                    tvWhatsappNumber.setText("Whatsapp : ");
                } else {
                    tvWhatsappNumber.setText("Whatsapp : " + adptDataArr.getJSONObject(position).getString("whatsappNumber"));
                }
                // Joins both address lines with the nested taluka and district names; either
                // nested object missing aborts the row.
                tvAddress.setText("Address : " + adptDataArr.getJSONObject(position).getString("addressLine1") + " " + adptDataArr.getJSONObject(position).getString("addressLine2") + ", " + adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName") + ", " + adptDataArr.getJSONObject(position).getJSONObject("district").getString("districtName"));
                // The creation time is shown as the raw server string, and the date icon is hidden
                // with it when absent.
                if ("null".equals(adptDataArr.getJSONObject(position).getString("createdAt"))) {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("createdAt"));
                }
                // Tapping the row opens the edit screen with this lead's JSON and closes the host
                // activity.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The tab to return to depends on the role, checked admin first, then
                            // sales manager, then sales executive; with none set CURRENT_TAB keeps
                            // its value.
                            if (CONSTANTS.isAdminLogin) {
                                CONSTANTS.CURRENT_TAB = 4;
                            } else if (CONSTANTS.isSalesManagerLogin) {
                                CONSTANTS.CURRENT_TAB = 3;
                            } else if (CONSTANTS.isSalesExecutiveLogin) {
                                CONSTANTS.CURRENT_TAB = 2;
                            }
                            Intent intent = new Intent(activity, UpdateDealerProfileActivity.class);
                            intent.putExtra("lead_data", adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Opens the details screen over this one without closing it.
                llViewLeadDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(activity, DealerDetailsActivity.class);
                            intent.putExtra("dealer_details", adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                llLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(), DisplayLocationActivity.class);
                            // Latitude and longitude are passed on as strings, with the location
                            // text as the address label.
                            intent.putExtra("lat", adptDataArr.getJSONObject(position).getString("locationLattitude"));
                            intent.putExtra("lng", adptDataArr.getJSONObject(position).getString("locationLongitude"));
                            intent.putExtra("addressStr", adptDataArr.getJSONObject(position).getString("locationString"));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                tvMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL only fills in the dialer and places no call itself.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + adptDataArr.getJSONObject(position).getString("mobileNumber")));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                tvWhatsappNumber.setOnClickListener(new View.OnClickListener() {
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
                tvEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A null email shows "Email id not found" instead of opening a mail
                            // app.
                            if (!"null".equals(adptDataArr.getJSONObject(position).getString("email"))) {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", adptDataArr.getJSONObject(position).getString("email"), null));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hello dear,");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "It's follow up from NORTHWIND SUPPLY about your dealership.");
                                // The chooser lets the user pick a mail app with subject and body
                                // already filled in.
                                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                            } else {
                                Toast.makeText(getActivity(), "Email id not found", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Needs a connection and a status other than Dealer (any case) before asking for
                // confirmation.
                tvMakeDealer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (CONSTANTS.haveNetworkConnection(getActivity())) {
                                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Dealer")) {
                                    Toast.makeText(getActivity(), "Already dealer", Toast.LENGTH_LONG).show();
                                } else {
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    try {
                                                        // Converts only when the firmDetails,
                                                        // dealerProductHandle and dealerBraches arrays are
                                                        // all non-empty; a missing array throws and the tap
                                                        // does nothing.
                                                        if (adptDataArr.getJSONObject(position).getJSONArray("firmDetails").length() > 0 && adptDataArr.getJSONObject(position).getJSONArray("dealerProductHandle").length() > 0 && adptDataArr.getJSONObject(position).getJSONArray("dealerBraches").length() > 0) {
                                                            changeLeadToDealer(adptDataArr.getJSONObject(position).getInt("leadId"));
                                                        } else {
                                                            // Otherwise the role picks the return tab and the
                                                            // edit screen opens so the missing details can be
                                                            // filled in; unlike a row tap, the host activity
                                                            // stays open.
                                                            if (CONSTANTS.isAdminLogin) {
                                                                CONSTANTS.CURRENT_TAB = 4;
                                                            } else if (CONSTANTS.isSalesManagerLogin) {
                                                                CONSTANTS.CURRENT_TAB = 3;
                                                            } else if (CONSTANTS.isSalesExecutiveLogin) {
                                                                CONSTANTS.CURRENT_TAB = 2;
                                                            }
                                                            Toast.makeText(activity, "Please fill all details first ", Toast.LENGTH_LONG).show();
                                                            Intent intent = new Intent(activity, UpdateDealerProfileActivity.class);
                                                            intent.putExtra("lead_data", adptDataArr.getJSONObject(position).toString());
                                                            startActivity(intent);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                // LATER only closes the dialog; nothing is sent.
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Are you sure you want to convert lead to dealer?").setPositiveButton("YES", dialogClickListener)
                                            .setNegativeButton("LATER", dialogClickListener).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // A failure while filling the row still returns it, possibly only partly filled.
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
