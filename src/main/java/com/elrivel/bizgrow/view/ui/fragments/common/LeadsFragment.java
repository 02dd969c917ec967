/*
 * Shows a paged list of leads loaded from a server and lets the user open, edit, call, email,
 * locate or convert each lead to a dealer. onAttach keeps the host activity, onCreateView builds
 * the list with a footer that holds a progress bar and a tappable status text, and each onResume
 * empties leadArr and loads page 1 through getLeadData. Each non-empty page is appended to
 * leadArr, which the adapter reads directly, and advances pageNo, so a footer tap asks for the
 * next page. isLoading and pageRequest stop a second page load from starting while one is pending
 * and let a resume drop a pending one. Conversion goes through a confirmation dialog and then
 * changeLeadToDealer, which sends the user to the home screen on success.
 */
package com.elrivel.bizgrow.view.ui.fragments.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * Handles clicks on the add button and the footer text itself; the list rows and their parts get
 * their own listeners in LeadAdapter.
 */
public class LeadsFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in onAttach and used as the Context for every view, toast, intent and request queue; it
     * stays null if the fragment is attached to a non-Activity context.
     */
    public Activity activity;
    FloatingActionButton fabAddLead;
    ListView lvLeads;
    LeadAdapter leadAdapter;
    Intent intent = null;
    /**
     * Footer row of the list; it sits after the last lead and holds both pbLoadMore and
     * tvNoMoreData.
     */
    View loadMoreView;
    ProgressBar pbLoadMore;
    /**
     * Doubles as the load-more button and as the place where end-of-list, server and error
     * messages are written.
     */
    TextView tvNoMoreData;
    /**
     * Created fresh by each changeLeadToDealer call and dismissed by its response or error
     * listener.
     */
    public ProgressDialog progressDialog;


    /**
     * The same instance is handed to LeadAdapter, so it must be changed in place and never
     * reassigned, or the list would keep showing the old array.
     */
    JSONArray leadArr = new JSONArray();
    /**
     * One-based number of the next page to ask for; it only moves forward after a page that
     * returned at least one lead.
     */
    int pageNo = 1;
    /**
     * Read from the saved session in onCreateView; its "userNumber" is sent with every page
     * request, so onResume and the footer tap depend on onCreateView having run first.
     */
    JSONObject userObject;
    /**
     * True while a page request is in flight, so a footer tap during a resume's request does not
     * ask for the same page again.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    /**
     * Created on the first page load and reused for every later page; onDestroy stops it.
     */
    RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leads, container, false);
        try {
            fabAddLead = view.findViewById(R.id.fabAddVisit);
            fabAddLead.setOnClickListener(this);
            lvLeads = view.findViewById(R.id.lvLeads);
            // If this or any step below throws, the rest of the setup is skipped and only a toast
            // is shown, so leadAdapter can stay null.
            userObject = CONSTANTS.getSession(activity);

            //Add footer to listview
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because ListView.addFooterView attaches it itself.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            // The footer is added before setAdapter, so the list shows it below the rows from the
            // first layout on.
            lvLeads.addFooterView(loadMoreView);

            leadAdapter = new LeadAdapter(activity, leadArr);
            lvLeads.setAdapter(leadAdapter);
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
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Only two views send clicks here: the add button and the footer text.
        switch (v.getId()) {
            case R.id.fabAddVisit:
                // Picks the tab index from the first role flag that is set: admin gives 4, sales
                // manager 3, sales executive 2; with none set, CURRENT_TAB keeps its old value.
                // The same chain repeats before every screen change below.
                if (CONSTANTS.isAdminLogin) {
                    CONSTANTS.CURRENT_TAB = 4;
                } else if (CONSTANTS.isSalesManagerLogin) {
                    CONSTANTS.CURRENT_TAB = 3;
                } else if (CONSTANTS.isSalesExecutiveLogin) {
                    CONSTANTS.CURRENT_TAB = 2;
                }
                // Opens the map screen with type "lead" and finishes the host activity, so
                // returning from it does not land back on this list.
                intent = new Intent(activity, LocationByMapActivity.class);
                intent.putExtra("type", "lead");
                startActivity(intent);
                activity.finish();
                break;
            case R.id.tvNoMoreData:
                try {
                    // Asks for pageNo, the next page; if a page request is still pending,
                    // getLeadData returns without doing anything.
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        getLeadData(userObject.getString("userNumber"));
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
     * Runs on every resume and reloads the list from page 1.
     */
    @Override
    public void onResume() {
        // The list is rebuilt only when the device has a connection; offline, the old rows stay on
        // screen and only a toast is shown.
        super.onResume();
        try {
            if (CONSTANTS.haveNetworkConnection(activity)) {
                // Each resume starts the list over from page 1 rather than appending a page.
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                // Cleared by hand because the cancelled request's listeners will not run to clear
                // it, and getLeadData would otherwise refuse to start.
                isLoading = false;
                pageNo = 1;
                while (leadArr.length() > 0) leadArr.remove(0);
                // Redraws the now empty list so old rows disappear before page 1 arrives.
                leadAdapter.notifyDataSetChanged();
                getLeadData(userObject.getString("userNumber"));
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends one page request for the given user and, on a non-empty answer, appends its leads to
     * leadArr and moves pageNo on. Example: after page 1 and page 2 both returned leads, pageNo is
     * 3 and the next footer tap asks for pageNum 3.
     */
    private void getLeadData(String userNo) {
        try {
            // Guard that keeps a footer tap and a resume from both asking for a page while one
            // request is pending.
            if (isLoading) return;
            isLoading = true;
            pbLoadMore.setVisibility(View.VISIBLE);
            // The footer text keeps whatever it last said (the layout text or an earlier message)
            // until the answer replaces it.
            tvNoMoreData.setVisibility(View.VISIBLE);
            JSONObject leadDetailsObj = new JSONObject();
            // accumulate on keys that are not yet present simply stores each value, giving a body
            // sorted by createdAt, newest first, with an empty search key.
            leadDetailsObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            leadDetailsObj.accumulate("orderBy", "createdAt");
            leadDetailsObj.accumulate("orderType", "DESC");
            leadDetailsObj.accumulate("pageNum", pageNo);
            leadDetailsObj.accumulate("searchKey", "");
            leadDetailsObj.accumulate("userNo", userNo);

            CONSTANTS.printLog("  self lead list urlll " + CONSTANTS.URL_LIST_LEAD +
                    " lead obj " + leadDetailsObj.toString());

            // POSTs the JSON body; Volley calls the listeners below on the main thread, so they
            // can touch the views directly.
            final JsonObjectRequest jsonRequest = new JsonObjectRequest(
                    Request.Method.POST, CONSTANTS.URL_LIST_LEAD, leadDetailsObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing so that even a failed parse lets the next footer tap
                    // try again.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("self response of leads " + response.toString());
                        // The "status" field of the JSON body decides success, not the HTTP code.
                        if (response.getInt("status") == 200) {
                            // An empty page marks the end of the list; pageNo is not advanced, so
                            // a later tap asks for the same page again.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);
                                // Appends in server order; for example, a page of 10 leads on top
                                // of 20 already shown makes leadArr hold 30.
                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                    leadArr.put(response.getJSONArray("result").getJSONObject(i));
                                }
                                // The adapter already holds leadArr, so notifying keeps the
                                // scroll position.
                                leadAdapter.notifyDataSetChanged();
                                // Advanced only here, after leads were added, so failed or empty
                                // pages are retried with the same number.
                                pageNo++;
                            }
                        } else {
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
                    // Network failures, timeouts and HTTP error codes land here; pageNo is
                    // unchanged, so a footer tap retries the same page.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // One RequestQueue serves every page of this screen.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            // Each attempt waits up to CONSTANTS.MAX_REQ_TIME milliseconds, with Volley's default
            // retry count and backoff.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so that onResume can cancel it before starting over.
            pageRequest = jsonRequest;
            requestQueue.add(jsonRequest);

        } catch (Exception e) {
            // Reached when the body or request cannot be built; isLoading is reset so the footer
            // can try again.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads rows straight from the JSONArray it was given, which is the fragment's leadArr, so it
     * sees every append and clear after notifyDataSetChanged.
     */
    private class LeadAdapter extends BaseAdapter {
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;
        Activity activity;

        public LeadAdapter(Activity activity, JSONArray leadArr) {
            this.activity = activity;
            this.adptDataArr = leadArr;
            this.layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Counts only leads; ListView adds the footer row on top of this count.
            return adptDataArr.length();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            view = layoutInflater.inflate(R.layout.lead_list_item, null);
            try {
                TextView tvFirmName = view.findViewById(R.id.tvLeadFirmName);
                TextView tvEmail = view.findViewById(R.id.tvEmail);
                TextView tvMobile = view.findViewById(R.id.tvMobile);
                TextView tvWhatsappNumber = view.findViewById(R.id.tvWhatsappNumber);
                TextView tvAddress = view.findViewById(R.id.tvAddress);
                TextView tvDate = view.findViewById(R.id.tvDate);
                TextView tvStatus = view.findViewById(R.id.tvLeadStatus);
                TextView tvMakeDealer = view.findViewById(R.id.tvMakeDealer);
                ImageView ivDate = view.findViewById(R.id.ivDate);
                TextView tvOwnerName = view.findViewById(R.id.tvOwnerName);


                // getString throws if a key is missing; the catch at the end then returns the row
                // with only the fields set before the failure.
                tvFirmName.setText(adptDataArr.getJSONObject(position).getString("firmName"));
                tvEmail.setText("Email : " + adptDataArr.getJSONObject(position).getString("email"));
                tvMobile.setText("Mobile : " + adptDataArr.getJSONObject(position).getString("mobileNumber"));

                TextView tvLeadAddedFrom = view.findViewById(R.id.tvLeadAddedFrom);
                LinearLayout llViewLocation = view.findViewById(R.id.llLocation);
                LinearLayout llViewLeadDetail = view.findViewById(R.id.llViewLeadDetails);

                if (adptDataArr.getJSONObject(position).getString("status") == "null") {
                    tvStatus.setVisibility(View.GONE);
                } else {
                    tvStatus.setText("STATUS : " + adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                }

                if (adptDataArr.getJSONObject(position).getString("ownerName") == "null" ||
                        adptDataArr.getJSONObject(position).getString("ownerName").equalsIgnoreCase("null") ||
                        ((adptDataArr.getJSONObject(position).getString("ownerName") != null) &&
                                adptDataArr.getJSONObject(position).getString("ownerName").equals(null))) {
                    tvOwnerName.setVisibility(View.GONE);
                } else {
                    tvOwnerName.setText("Owner name : " + adptDataArr.getJSONObject(position).getString("ownerName"));
                }

                // Colors the status by its value, ignoring case: Cold is yellow, Hot red, Dealer
                // green; for example "hot" is shown as "STATUS : HOT" in red. Any other value
                // keeps the layout's color.
                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Cold")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Hot")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Dealer")) {
                    tvStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                }

                if (adptDataArr.getJSONObject(position).getString("whatsappNumber") == "null") {
                    tvWhatsappNumber.setText("Whatsapp : ");
                } else {
                    tvWhatsappNumber.setText("Whatsapp : " + adptDataArr.getJSONObject(position).getString("whatsappNumber"));
                }

                // The location row is also hidden when locationString is empty, so its tap
                // listener below can never fire for such a lead.
                if (adptDataArr.getJSONObject(position).getString("locationString") == "null" || adptDataArr.getJSONObject(position).getString("locationString").isEmpty()) {
                    llViewLocation.setVisibility(View.GONE);
                } else {
                    tvLeadAddedFrom.setText("Lead added from : " + adptDataArr.getJSONObject(position).getString("locationString"));
                }

                // Builds "Address : line1 line2, taluka, district" from the nested taluka and
                // district objects; a lead without either object throws and leaves the rest of the
                // row unset.
                tvAddress.setText("Address : " + adptDataArr.getJSONObject(position).getString("addressLine1") + " " +
                        adptDataArr.getJSONObject(position).getString("addressLine2") + ", " +
                        adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName") + ", " +
                        adptDataArr.getJSONObject(position).getJSONObject("district").getString("districtName"));

                if (adptDataArr.getJSONObject(position).getString("createdAt") == "null") {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    // createdAt is shown exactly as the server sends it, with no date formatting.
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("createdAt"));
                }

                // The details area opens DealerDetailsActivity with the whole lead passed as a
                // JSON string, and keeps this screen open.
                llViewLeadDetail.setOnClickListener(new View.OnClickListener() {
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

                // A tap elsewhere on the row opens the edit screen with the lead as a JSON string
                // and finishes the host activity.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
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

                tvMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // callOrEmail gets the mode "call" and the raw mobile number from the
                            // lead.
                            CONSTANTS.callOrEmail(activity, "call",
                                    adptDataArr.getJSONObject(position).getString("mobileNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tvWhatsappNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The WhatsApp number also goes through the "call" mode, so it is
                            // handled like a phone number.
                            CONSTANTS.callOrEmail(activity, "call",
                                    adptDataArr.getJSONObject(position).getString("whatsappNumber"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tvEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only this branch opens the email action; otherwise a toast says no
                            // email id was found.
                            if (adptDataArr.getJSONObject(position).getString("email") != "null") {
                                CONSTANTS.callOrEmail(activity, "email",
                                        adptDataArr.getJSONObject(position).getString("email"));
                            } else {
                                Toast.makeText(activity, "Email id not found", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                llViewLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(activity, DisplayLocationActivity.class);
                            // Latitude and longitude are passed as strings, as the lead stores
                            // them, along with the location text.
                            intent.putExtra("lat", adptDataArr.getJSONObject(position).getString("locationLattitude"));
                            intent.putExtra("lng", adptDataArr.getJSONObject(position).getString("locationLongitude"));
                            intent.putExtra("addressStr", adptDataArr.getJSONObject(position).getString("locationString"));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tvMakeDealer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The network is checked before anything else, so offline taps only
                            // show a toast, even for leads that are already dealers.
                            if (CONSTANTS.haveNetworkConnection(activity)) {
                                // Leads whose status is already Dealer (any case) get a toast
                                // instead of the dialog.
                                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Dealer"))
                                {
                                    Toast.makeText(activity, "Already dealer", Toast.LENGTH_LONG).show();
                                }else {
                                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    try {
                                                        CONSTANTS.printLog("lead datata is " + adptDataArr.getJSONObject(position).toString());
                                                        // Conversion needs at least one entry in each of
                                                        // firmDetails, dealerProductHandle and
                                                        // dealerBraches; if any key is missing or not an
                                                        // array, the catch below swallows it and nothing
                                                        // happens.
                                                        if (adptDataArr.getJSONObject(position).
                                                                getJSONArray("firmDetails").length() > 0 &&
                                                                adptDataArr.getJSONObject(position).
                                                                        getJSONArray("dealerProductHandle").length() > 0 &&
                                                                adptDataArr.getJSONObject(position).
                                                                        getJSONArray("dealerBraches").length() > 0){
                                                            // Conversion is requested by the lead's numeric
                                                            // leadId.
                                                            changeLeadToDealer(adptDataArr.getJSONObject(position).getInt("leadId"));
                                                        } else {
                                                            // Incomplete leads go to the edit screen with a
                                                            // toast instead; unlike a row tap, the host activity
                                                            // is not finished here.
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
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // LATER just closes the dialog and leaves the lead
                                                    // unchanged.
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage("Are you sure you want to convert lead to dealer?").setPositiveButton("YES", dialogClickListener)
                                            .setNegativeButton("LATER", dialogClickListener).show();
                                }
                            }else {
                                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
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

    /**
     * Asks the server to change the lead's status by a GET to URL_CHANGE_LEAD_STATUS with the id
     * appended as is; for example, leadId 42 adds "42" to the end of that URL. A modal,
     * non-cancelable dialog blocks the screen until an answer or error arrives.
     */
    private void changeLeadToDealer(int leadId) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait while we process your request...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        CONSTANTS.printLog("changeLeadToDealer data " + CONSTANTS.URL_CHANGE_LEAD_STATUS + leadId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, CONSTANTS.URL_CHANGE_LEAD_STATUS + leadId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing so that a malformed body cannot leave the
                            // dialog on screen; the catch below dismisses it again.
                            progressDialog.dismiss();
                            JSONObject res = new JSONObject(response);
                            CONSTANTS.printLog("response lead to dealer " + response);
                            // Success is read from the "status" field of the parsed body, as in
                            // the page requests.
                            if (res.getInt("status") == 200) {
                                // With no connection at this point, the conversion still stands
                                // but the user stays here with only a toast.
                                if (CONSTANTS.haveNetworkConnection(activity)) {
                                    Toast.makeText(activity, res.getString("message"), Toast.LENGTH_LONG).show();
                                    if (CONSTANTS.isAdminLogin) {
                                        CONSTANTS.CURRENT_TAB = 4;
                                    } else if (CONSTANTS.isSalesManagerLogin) {
                                        CONSTANTS.CURRENT_TAB = 3;
                                    } else if (CONSTANTS.isSalesExecutiveLogin) {
                                        CONSTANTS.CURRENT_TAB = 2;
                                    }
                                    // On success the user goes to HomeActivity with CURRENT_TAB
                                    // set for their role, and this host activity is closed.
                                    Intent intent = new Intent(activity, HomeActivity.class);
                                    startActivity(intent);
                                    activity.finish();
                                }else {
                                    Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                                }

                            }else {
                                // A non-200 status keeps the user on this screen with the server's
                                // message.
                                Toast.makeText(activity, res.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors dismiss the dialog and are only logged; the user gets no toast.
                        progressDialog.dismiss();
                        error.printStackTrace();
                        VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                    }
                }
        ) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Sends no form parameters; the lead id travels in the URL.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // A separate queue from the one used for paging, created for this one request.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                CONSTANTS.MAX_REQ_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
