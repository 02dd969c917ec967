/*
 * Lists dealers page by page from a POST endpoint, filtered by the session's userNumber, in a
 * ListView whose footer holds a spinner and a tappable message. onResume empties the shared
 * dealerArr and calls getDealersData for page 1. Each non-empty answer is appended to that same
 * array, which DealerAdapter reads by position, and pageNo then advances; tapping the footer text
 * asks for the next page. isLoading allows one page request at a time, and pageRequest lets a
 * resume cancel the one in flight. The details bottom sheet and the status-change request use the
 * same fields, headers and request queue.
 */
package com.elrivel.bizgrow.view.ui.fragments.executive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.elrivel.bizgrow.view.ui.activity.DealerDetailsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two views wired in onCreateView, the sheet's close icon and
 * the footer text, and onClick tells them apart by view id.
 */
public class SEDealersFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the context is an Activity; onCreateView and every later toast,
     * dialog, inflater and queue creation dereference it.
     */
    public Activity activity;
    /**
     * A new dialog is created by each changeLeadToDealer call and dismissed by that request's
     * listeners; it is non-cancelable, so the screen stays blocked until a reply or error arrives.
     */
    public ProgressDialog progressDialog;

    /**
     * This same array instance is handed to DealerAdapter, so rows appended here show once
     * notifyDataSetChanged runs. onResume empties it in place, never replaces it.
     */
    JSONArray dealerArr = new JSONArray();
    /**
     * Footer row holding pbLoadMore and tvNoMoreData, added once in onCreateView so it stays below
     * the last dealer however many pages arrive.
     */
    View loadMoreView;
    ProgressBar pbLoadMore;
    ListView lvDealers;
    TextView tvNoMoreData;

    /**
     * Built once in onCreateView; the text views below live inside it and are refilled by
     * viewDealerDetail before each show.
     */
    BottomSheetDialog dealerDetailsDialog;
    ImageView ivCloseDetails;
    TextView tvDealerName, tvBankName, tvBankAccNo, tvBankIfsc, tvGST, tvNameStaff, tvTechnician, tvSecBank, tvSecBankBranch,
            tvState, tvDistrict, tvTaluka, tvCreatedAt, tvInterestedIn;

    DealerAdapter dealerAdapter;
    /**
     * 1-based number of the next page to request. It advances only after a non-empty page is
     * appended and goes back to 1 on resume, so after pages 1 and 2 have loaded it is 3.
     */
    int pageNo = 1;
    /**
     * True from the start of getDealersData until its success, error or exception path clears it,
     * or until onResume clears it after cancelling.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    /**
     * Created lazily by whichever request method runs first and then reused by both, so page and
     * status requests share one queue; stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Read once in onCreateView; getDealersData takes its userNumber for every page request.
     */
    JSONObject userObject;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before the try, so the fragment still returns a layout when a later setup step
        // throws.
        View view = inflater.inflate(R.layout.fragment_dealers, container, false);
        try {
            lvDealers = (ListView) view.findViewById(R.id.lvDealers);

            userObject = CONSTANTS.getSession(activity);

            // The sheet is built with the Activity context, and its content view is set before any
            // findViewById on the dialog.
            dealerDetailsDialog = new BottomSheetDialog(activity);
            View sheetView = getLayoutInflater().inflate(R.layout.dealer_details_sheet, null);
            dealerDetailsDialog.setContentView(sheetView);
            // Lookups on the dialog succeed only because setContentView above has already attached
            // sheetView.
            ivCloseDetails = (ImageView) dealerDetailsDialog.findViewById(R.id.ivCloseDetails);
            ivCloseDetails.setOnClickListener(this);

            tvDealerName = (TextView) dealerDetailsDialog.findViewById(R.id.tvDealerName);
            tvBankName = (TextView) dealerDetailsDialog.findViewById(R.id.tvBankName);
            tvBankAccNo = (TextView) dealerDetailsDialog.findViewById(R.id.tvBankAccNo);
            tvBankIfsc = (TextView) dealerDetailsDialog.findViewById(R.id.tvBankIfsc);
            tvGST = (TextView) dealerDetailsDialog.findViewById(R.id.tvGST);
            tvNameStaff = (TextView) dealerDetailsDialog.findViewById(R.id.tvNameStaff);
            tvTechnician = (TextView) dealerDetailsDialog.findViewById(R.id.tvTechnician);
            tvSecBank = (TextView) dealerDetailsDialog.findViewById(R.id.tvSecBank);
            tvSecBankBranch = (TextView) dealerDetailsDialog.findViewById(R.id.tvSecBankBranch);
            tvState = (TextView) dealerDetailsDialog.findViewById(R.id.tvState);
            tvDistrict = (TextView) dealerDetailsDialog.findViewById(R.id.tvDistrict);
            tvTaluka = (TextView) dealerDetailsDialog.findViewById(R.id.tvTaluka);
            tvCreatedAt = (TextView) dealerDetailsDialog.findViewById(R.id.tvCreatedAt);
            tvInterestedIn = (TextView) dealerDetailsDialog.findViewById(R.id.tvInterestedIn);

            // footer shows loading progress; tapping its text loads the next page
            LayoutInflater inflaterView = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadMoreView = inflaterView.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            // The footer is added before setAdapter, the order that older platform versions
            // require for a ListView footer.
            lvDealers.addFooterView(loadMoreView);

            // getCount is dealerArr.length(), so the list starts empty until the first page
            // requested in onResume arrives.
            dealerAdapter = new DealerAdapter(activity, dealerArr);
            lvDealers.setAdapter(dealerAdapter);

            // Only warns here; no load starts in onCreateView, because onResume, which follows it
            // in the fragment lifecycle, fetches page 1.
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure leaves the fields after the failing step null and shows a generic toast,
            // but the inflated view is still returned.
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves activity unchanged.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two ids wired in onCreateView are handled; any other view id falls through with
        // no effect.
        switch (view.getId()) {
            case R.id.ivCloseDetails:
                dealerDetailsDialog.dismiss();
                break;
            case R.id.tvNoMoreData:
                try {
                    // A footer tap requests pageNo, the next page; if a page is already in flight,
                    // getDealersData returns without sending a second request.
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        getDealersData();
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
     * Every resume resets pageNo to 1 and empties dealerArr, so coming back to this screen reloads
     * the first page.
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
                // Cancelling stops Volley from delivering either listener, so the dropped request
                // would never clear isLoading; resetting it here lets getDealersData below pass
                // its guard.
                isLoading = false;
                pageNo = 1;
                while (dealerArr.length() > 0) dealerArr.remove(0);
                // Tells the ListView the rows are gone before the new page arrives, so it stops
                // asking getView for positions in the emptied array.
                dealerAdapter.notifyDataSetChanged();
                getDealersData();
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page pageNo, newest leadId first, and appends it to dealerArr. Callers are onResume
     * and the footer tap. Every outcome hides the spinner and leaves a message or the list in the
     * footer. A call while a page is still in flight does nothing.
     */
    private void getDealersData() {
        if (isLoading) return;
        isLoading = true;
        try {
            // Shows the spinner; the footer text keeps its previous content until this call's
            // outcome replaces it, and a successful page leaves it unchanged.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);

            final JSONObject dealerDataObj = new JSONObject();

            // On a fresh JSONObject, accumulate acts like put because each key is added once. The
            // body asks for NUM_PER_PAGE rows of page pageNo, sorted by leadId descending, with an
            // empty search key.
            dealerDataObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            dealerDataObj.accumulate("orderBy", "leadId");
            dealerDataObj.accumulate("orderType", "DESC");
            dealerDataObj.accumulate("pageNum", pageNo);
            dealerDataObj.accumulate("searchKey", "");
            // Throws if the session lacks userNumber or userObject is null; the outer catch then
            // clears isLoading and shows the generic message in the footer.
            dealerDataObj.accumulate("userNo", userObject.getString("userNumber"));

            CONSTANTS.printLog("SE dealer list urlll " + CONSTANTS.URL_LIST_DEALERS_PAGINATION + " dealer obj " + dealerDataObj.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    CONSTANTS.URL_LIST_DEALERS_PAGINATION,
                    dealerDataObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before any parsing, so an exception later in this listener cannot
                    // leave paging blocked.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response of dealerr " + response.toString());
                        // status is read from the JSON body, not the HTTP code; any other value
                        // puts the server's message in both the footer and a toast.
                        if (response.getInt("status") == 200) {
                            // An empty result leaves pageNo unchanged, so another footer tap asks
                            // for the same page; with pages 1 and 2 loaded, an empty page 3 is
                            // requested again as page 3.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);
                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                    dealerArr.put(response.getJSONArray("result").getJSONObject(i));
                                }
                                dealerAdapter.notifyDataSetChanged();
                                // Advanced only after rows were appended, so a failed or empty
                                // page is retried under the same number.
                                pageNo++;
                            }
                        } else {
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A missing status, result or message key lands here; isLoading was
                        // already cleared at the top of the listener.
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, timeouts after retries and non-2xx replies arrive here;
                    // clearing isLoading lets a footer tap try the same page again.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Built on each call: a JSON content type plus Basic authorization taken from
                    // CONSTANTS.authCodeBase64.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            // Each attempt waits up to CONSTANTS.MAX_REQ_TIME milliseconds, with Volley's default
            // retry count and backoff multiplier; a retry re-sends the same page body.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Stored before enqueueing so that onResume can cancel exactly this request.
            pageRequest = jsonObjectRequest;
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            // No request was queued, so no listener will run; the guard set at the top has to be
            // cleared here.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the sheet's text views from one dealer object and then shows it. Each label this
     * method sets is written in both branches, so that field never keeps the previous dealer's
     * value. dealerDetailsDialog.show() comes last, so a missing key throws before the sheet
     * appears and only a toast is shown.
     */
    private void viewDealerDetail(JSONObject dealerObj) {
        try {
            CONSTANTS.printLog("delaer objn is " + dealerObj);

            if (dealerObj.getString("ownerName") == "null") {
                tvDealerName.setText("Owner name : ");
            } else {
                tvDealerName.setText("Owner name : " + dealerObj.getString("ownerName"));
            }
            if (dealerObj.getString("bankName") == "null") {
                tvBankName.setText("Bank name : ");
            } else {
                tvBankName.setText("Bank name : " + dealerObj.getString("bankName"));
            }
            if (dealerObj.getString("ifsc") == "null") {
                tvBankIfsc.setText("IFSC : ");
            } else {
                tvBankIfsc.setText("IFSC : " + dealerObj.getString("ifsc"));
            }
            if (dealerObj.getString("gstNumber") == "null") {
                tvGST.setText("GST no. : ");
            } else {
                tvGST.setText("GST no. : " + dealerObj.getString("gstNumber"));
            }
            if (dealerObj.getString("nameOfWorkingStaff") == "null") {
                tvNameStaff.setText("Working staff : ");
            } else {
                tvNameStaff.setText("Working staff : " + dealerObj.getString("nameOfWorkingStaff"));
            }
            if (dealerObj.getString("nameOfTechnician") == "null") {
                tvTechnician.setText("Technician : ");
            } else {
                tvTechnician.setText("Technician : " + dealerObj.getString("nameOfTechnician"));
            }
            if (dealerObj.getString("securityBank") == "null") {
                tvSecBank.setText("Security bank : ");
            } else {
                tvSecBank.setText("Security bank : " + dealerObj.getString("securityBank"));
            }
            if (dealerObj.getString("securityBankBranch") == "null") {
                tvSecBankBranch.setText("Security bank branch : ");
            } else {
                tvSecBankBranch.setText("Security bank branch : " + dealerObj.getString("securityBankBranch"));
            }
            if (dealerObj.getString("state") == "null") {
                tvState.setText("State : ");
            } else {
                // state, district and taluka are nested objects; their display text comes from
                // stateName, districtName and talukaName.
                tvState.setText("State : " + dealerObj.getJSONObject("state").getString("stateName"));
            }
            if (dealerObj.getString("district") == "null") {
                tvDistrict.setText("District : ");
            } else {
                tvDistrict.setText("District : " + dealerObj.getJSONObject("district").getString("districtName"));
            }
            if (dealerObj.getString("taluka") == "null") {
                tvTaluka.setText("Taluka : ");
            } else {
                tvTaluka.setText("Taluka : " + dealerObj.getJSONObject("taluka").getString("talukaName"));
            }
            if (dealerObj.getString("leadInterests") == "null") {
                tvInterestedIn.setText("Interested in : ");
            } else {
                // Product names come from leadInterests[i].product.productName and are joined in
                // array order, each preceded by a comma and space.
                String product = "";
                for (int i = 0; i < dealerObj.getJSONArray("leadInterests").length(); i++) {
                    product = product + ", " + dealerObj.getJSONArray("leadInterests")
                            .getJSONObject(i).getJSONObject("product").getString("productName");
                }
                tvInterestedIn.setText("Interested in : " + product);
            }

            dealerDetailsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a new status and remark for one lead while a non-cancelable progress dialog blocks the
     * screen. On a body status of 200 with a network connection, it shows the server message and
     * calls getDealersData, which requests the current pageNo and appends it; the isLoading guard
     * applies there too.
     */
    private void changeLeadToDealer(int leadId, String status, String dealerRemark) {
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait while we process your request...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            JSONObject dataObject = new JSONObject();
            dataObject.accumulate("leadId", leadId);
            dataObject.accumulate("dealerStatusRemark", dealerRemark);
            dataObject.accumulate("status", status);

            CONSTANTS.printLog("changeLeadToDealer data " + CONSTANTS.URL_DEALER_CHANGE_STATUS + " data " + dataObject.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    CONSTANTS.URL_DEALER_CHANGE_STATUS,
                    dataObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The dialog is dismissed as the first step of the reply handler, before
                        // any key is read.
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of leads " + response.toString());
                        CONSTANTS.printLog("response update to dealer " + response);
                        if (response.getInt("status") == 200) {
                            if (CONSTANTS.haveNetworkConnection(activity)) {
                                Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                getDealersData();
                            } else {
                                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Dismisses the blocking dialog on a network failure or non-2xx reply, then
                    // shows the generic toast.
                    progressDialog.dismiss();
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rows read adptDataArr directly by position, and getItem and getItemId return no data. As an
     * inner class, the adapter uses the fragment's startActivity and getResources for navigation
     * and colors.
     */
    private class DealerAdapter extends BaseAdapter {

        Activity activity;
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;

        public DealerAdapter(Activity activity, JSONArray dealerArr) {
            this.activity = activity;
            this.adptDataArr = dealerArr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View listItemView = layoutInflater.inflate(R.layout.dealer_list_item, null);
            try {
                TextView tvFirmName = (TextView) listItemView.findViewById(R.id.tvFirmName);
                TextView tvEmail = (TextView) listItemView.findViewById(R.id.tvEmail);
                TextView tvMobile = (TextView) listItemView.findViewById(R.id.tvMobile);
                TextView tvWhatsappNumber = (TextView) listItemView.findViewById(R.id.tvWhatsappNumber);
                TextView tvAddress = (TextView) listItemView.findViewById(R.id.tvAddress);
                TextView tvDate = (TextView) listItemView.findViewById(R.id.tvDate);
                TextView tvActiveStatus = (TextView) listItemView.findViewById(R.id.tvActiveStatus);
                ImageView ivDate = (ImageView) listItemView.findViewById(R.id.ivDate);
                TextView tvOwnerName = (TextView) listItemView.findViewById(R.id.tvOwnerName);
                TextView tvDealerNo = (TextView) listItemView.findViewById(R.id.tvDealerNo);
                ImageView ivViewDealerDetails = (ImageView) listItemView.findViewById(R.id.ivViewDealerDetails);

                // A missing key throws and jumps to the catch, so the row comes back filled only
                // up to that field and without the click listeners set after it; firmName, email
                // and mobileNumber are read first.
                tvFirmName.setText(adptDataArr.getJSONObject(position).getString("firmName"));
                tvEmail.setText("Email : " + adptDataArr.getJSONObject(position).getString("email"));
                tvMobile.setText("Mobile : " + adptDataArr.getJSONObject(position).getString("mobileNumber"));
                if (adptDataArr.getJSONObject(position).getString("dealerNumber") == "null") {
                    tvDealerNo.setText("Dealer : ");
                } else {
                    tvDealerNo.setText("Dealer : " + adptDataArr.getJSONObject(position).getString("dealerNumber"));
                }
                // dealerStatus sets the badge text: "Dealer" in any letter case shows ACTIVE, and
                // any other value is shown upper-cased, e.g. "inactive" becomes INACTIVE.
                if (adptDataArr.getJSONObject(position).getString("dealerStatus") == "null") {
                    tvActiveStatus.setVisibility(View.GONE);
                } else {
                    if (adptDataArr.getJSONObject(position).getString("dealerStatus").equalsIgnoreCase("Dealer")) {
                        tvActiveStatus.setText("ACTIVE");
                    } else {
                        tvActiveStatus.setText(adptDataArr.getJSONObject(position).getString("dealerStatus").toUpperCase());
                    }
                }
                if (adptDataArr.getJSONObject(position).getString("ownerName") == "null") {
                    tvOwnerName.setVisibility(View.GONE);
                } else {
                    tvOwnerName.setText("Owner name : " + adptDataArr.getJSONObject(position).getString("ownerName"));
                }
                // The color follows the same status: green for Dealer and red for Inactive, while
                // any other status keeps the layout's default color.
                if (adptDataArr.getJSONObject(position).getString("dealerStatus").equalsIgnoreCase("Dealer")) {
                    tvActiveStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                } else if (adptDataArr.getJSONObject(position).getString("dealerStatus").equalsIgnoreCase("Inactive")) {
                    tvActiveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                }

                if (adptDataArr.getJSONObject(position).getString("whatsappNumber") == "null") {
                    tvWhatsappNumber.setText("Whatsapp : ");
                } else {
                    tvWhatsappNumber.setText("Whatsapp : " + adptDataArr.getJSONObject(position).getString("whatsappNumber"));
                }
                // Needs addressLine1, addressLine2 and the nested taluka and district objects;
                // lines "Shop 4" and "Main Rd" with taluka X and district Y give "Address : Shop 4
                // Main Rd, X, Y".
                tvAddress.setText("Address : " + adptDataArr.getJSONObject(position).getString("addressLine1") + " " +
                        adptDataArr.getJSONObject(position).getString("addressLine2") + ", " +
                        adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName") + ", " +
                        adptDataArr.getJSONObject(position).getJSONObject("district").getString("districtName"));
                // The date icon and text are hidden together when createdAt is absent; otherwise
                // the raw string is shown without formatting.
                if (adptDataArr.getJSONObject(position).getString("createdAt") == "null") {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("createdAt"));
                }

                // Tapping the whole row opens DealerDetailsActivity, passing this dealer's JSON as
                // a string under the key dealer_details.
                listItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(activity, DealerDetailsActivity.class);
                            intent.putExtra("dealer_details", adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // ACTION_DIAL only fills the dialer with the number; the user still places the
                // call.
                tvMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + adptDataArr.getJSONObject(position).getString("mobileNumber")));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The WhatsApp number is also opened in the phone dialer, using the same tel: URI
                // form as the mobile number.
                tvWhatsappNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                    public void onClick(View view) {
                        try {
                            if (adptDataArr.getJSONObject(position).getString("email") != "null") {
                                // ACTION_SENDTO with a mailto URI offers only apps that handle
                                // email; the subject and body are prefilled and a chooser is
                                // shown.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", adptDataArr.getJSONObject(position).getString("email"), null));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hello dear,");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "It's follow up from ACME DISTRIBUTORS about your dealership.");
                                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                            } else {
                                Toast.makeText(activity, "Email id not found", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The status badge takes no action; a tap only shows a not-authorised toast.
                tvActiveStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(activity, "You are not authorised to perform any action on it", Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return listItemView;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
