/*
 * Shows a paged list of complaints loaded from a server, keeping either the signed-in user's own
 * complaints or everyone else's, depending on the type filter. onAttach stores the host activity,
 * onCreateView builds the list with a tappable footer, and onResume empties complaintArr and asks
 * for page 1; tapping the footer asks for the next page. getComplaintsData posts the paging query
 * through Volley, appends matching results to complaintArr, which the inner ComplaintsAdapter
 * reads directly, and then advances pageNo. The isLoading flag and pageRequest stop two page loads
 * from running over each other. The add and update actions set CURRENT_TAB from the login role,
 * open another activity and finish the host.
 */
package com.elrivel.bizgrow.view.ui.fragments.common;

import android.annotation.SuppressLint;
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
import com.elrivel.bizgrow.view.ui.activity.AddComplaintActivity;
import com.elrivel.bizgrow.view.ui.activity.HandleComplaintActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, serving both the add button and the footer text through
 * one onClick switch on view id.
 */
@SuppressLint("ValidFragment")
public class AllComplaintFragment extends Fragment implements View.OnClickListener {

    public ProgressDialog progressDialog;
    View loadMoreView;
    ProgressBar pbLoadMore;
    FloatingActionButton fabAddComplaint;
    ListView lvComplaints;
    JSONObject userObject;
    /**
     * Holds every row shown so far, in page order, and is the same object the adapter reads, so
     * appending here and calling notifyDataSetChanged is how new rows reach the screen.
     */
    JSONArray complaintArr = new JSONArray();
    ComplaintsAdapter complaintsAdapter;
    Intent intent;
    /**
     * Filter for incoming rows, compared case-insensitively with "MY COMPLAINTS" and "OTHER"; any
     * other value adds no rows from a page.
     */
    String type;
    TextView tvNoMoreData;
    /**
     * Set in onAttach and used as the Context for toasts, the session lookup, inflation and the
     * Volley queue.
     */
    public Activity activity;
    /**
     * One-based number of the next page to request; it starts at 1 and onResume resets it to 1.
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
     * Leaves type unset; the type constructor gives the list filter a value and keeps it in the
     * arguments too, which onCreateView reads back when the system recreates the fragment with this
     * constructor.
     */
    public AllComplaintFragment() { }

    /**
     * Also puts the type in the arguments bundle, so a fragment the system rebuilds through the
     * no-argument constructor still gets its filter back.
     */
    @SuppressLint("ValidFragment")
    public AllComplaintFragment(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Read back from the arguments on every view creation, so type holds a value even after
        // the system has recreated the fragment.
        if (getArguments() != null) type = getArguments().getString("type");
        View view = inflater.inflate(R.layout.fragment_complaint, container, false);
        try {
            fabAddComplaint = view.findViewById(R.id.fabAddComplaint);
            fabAddComplaint.setOnClickListener(this);

            lvComplaints = view.findViewById(R.id.lvComplaints);
            // The session object supplies userNumber for the page requests and userId for
            // splitting rows into own and others'.
            userObject = CONSTANTS.getSession(activity);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the ListView adopts it as a footer; it carries
            // both the loading spinner and the tappable message text.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);

            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);

            // The footer is added before setAdapter, which older platform ListView versions
            // require for header and footer views.
            lvComplaints.addFooterView(loadMoreView);

            complaintsAdapter = new ComplaintsAdapter(activity, complaintArr);
            lvComplaints.setAdapter(complaintsAdapter);

            // Only a warning here; the first page load itself starts in onResume, which runs after
            // the view is created.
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


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabAddComplaint: {

                // The role flags are tested in order admin, sales manager, sales executive,
                // dealer, and the first true one decides CURRENT_TAB; with none true CURRENT_TAB
                // is left unchanged.
                if (CONSTANTS.isAdminLogin) {
                    CONSTANTS.CURRENT_TAB = 10;
                } else if (CONSTANTS.isSalesManagerLogin) {
                    CONSTANTS.CURRENT_TAB = 9;
                } else if (CONSTANTS.isSalesExecutiveLogin) {
                    CONSTANTS.CURRENT_TAB = 8;
                } else if (CONSTANTS.isDealerLogin) {
                    CONSTANTS.CURRENT_TAB = 2;
                }

                // The add screen opens and the host activity finishes, so this list is not left on
                // the back stack.
                intent = new Intent(activity, AddComplaintActivity.class);
                startActivity(intent);
                activity.finish();
            }
            break;

            // Tapping the footer text asks for the page after the last non-empty one.
            case R.id.tvNoMoreData: {
                try {
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        // Goes through the same isLoading guard, so a tap while a page is loading
                        // does nothing.
                        getComplaintsData(userObject.getString("userNumber"));
                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Runs on every resume, so each return to this screen reloads the list from page 1.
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
                while (complaintArr.length() > 0) complaintArr.remove(0);
                complaintsAdapter.notifyDataSetChanged();
                // An exception here, such as the session lacking userNumber, is only printed and
                // leaves the list empty.
                getComplaintsData(userObject.getString("userNumber"));
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getComplaintsData(String userNumber) {
        try {
            // Flag set before the request is built and cleared in the success, error and catch
            // paths, so each way out frees the next load.
            if (isLoading) return;
            isLoading = true;
            pbLoadMore.setVisibility(View.VISIBLE);
            // The spinner and the message text show together while loading; the callbacks hide the
            // spinner and put an outcome message in the text.
            tvNoMoreData.setVisibility(View.VISIBLE);

            JSONObject complaintObj = new JSONObject();
            // Request body asks for one page of NUM_PER_PAGE rows ordered by complaintId, newest
            // first, with an empty search key.
            complaintObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            complaintObj.accumulate("orderBy", "complaintId");
            complaintObj.accumulate("orderType", "DESC");
            complaintObj.accumulate("pageNum", pageNo);
            complaintObj.accumulate("searchKey", "");

            CONSTANTS.printLog("complaints list urlll " + CONSTANTS.URL_LIST_COMPLAINT + " complaint obj " + complaintObj.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_COMPLAINT, complaintObj, new Response.Listener<JSONObject>() {
                @Override public void onResponse(JSONObject response) {
                    // Cleared first, before parsing, so a parse failure below still lets the
                    // footer tap retry.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response of complaints " + response.toString());
                        int status = response.getInt("status");
                        if (status == 200) {
                            // An empty page means the server has no more rows: the footer shows
                            // NO_DATA_MSG and pageNo stays put, so a later tap asks for the same
                            // page again.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);

                                // Splitting by owner, for example on a page of three complaints
                                // where one has user.userId equal to the session userId: MY
                                // COMPLAINTS adds that one and OTHER adds the other two.
                                if (type.equalsIgnoreCase("MY COMPLAINTS")) {
                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                        if (response.getJSONArray("result").getJSONObject(i).getJSONObject("user").getInt("userId") == userObject.getInt("userId")) {
                                            complaintArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }
                                    }
                                } else if (type.equalsIgnoreCase("OTHER")) {
                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                        if (response.getJSONArray("result").getJSONObject(i).getJSONObject("user").getInt("userId") != userObject.getInt("userId")) {
                                            complaintArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }
                                    }
                                }
                                // The adapter holds this same complaintArr, so rows added here
                                // show up after notifyDataSetChanged. Only onResume empties
                                // complaintArr, so footer loads keep growing the list. pageNo
                                // advances after every non-empty page, even when the filter kept
                                // nothing.
                                if (complaintArr.length() > 0) {
                                    complaintsAdapter.notifyDataSetChanged();
                                } else {
                                    tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                }
                                // Example: pageNo starts at 1, a non-empty first page moves it to
                                // 2, and the next footer tap posts pageNum 2.
                                pageNo++;
                            }
                        } else {
                            // A status other than 200 puts the server's message both in the footer
                            // and in a toast, and pageNo is not advanced.
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A missing key, such as a row without a user object, ends processing of
                        // the whole page; rows already appended stay in complaintArr, but pageNo
                        // does not advance.
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override public void onErrorResponse(VolleyError error) {
                    // On a network or server error the page number is unchanged, so tapping the
                    // footer retries the same page.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                // Every request sends a JSON content type and a Basic Authorization header built
                // from CONSTANTS.authCodeBase64.
                @Override public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // Each call builds a new Volley queue for its single request.
            RequestQueue queue = Volley.newRequestQueue(activity);
            // The timeout is CONSTANTS.MAX_REQ_TIME milliseconds, with Volley's default retry
            // count and backoff multiplier.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so that onResume can cancel this request if it has not finished before the list
            // starts over.
            pageRequest = jsonObjectRequest;
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Failure while building the request clears the flag at once, since no callback will
            // arrive to clear it.
            isLoading = false;
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            e.printStackTrace();
        }
    }

    /**
     * Renders the shared complaint array row by row; the row count is the array length, and rows
     * are read by position straight from the JSON.
     */
    private class ComplaintsAdapter extends BaseAdapter {

        Activity activity;
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;

        public ComplaintsAdapter(Activity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override public int getCount() {
            return adptDataArr.length();
        }

        /**
         * Returns null and 0, so rows are identified only by position, which is what getView and
         * its click handlers capture.
         */
        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and the recycled convertView is not
            // reused, so no view state carries over between rows.
            convertView = layoutInflater.inflate(R.layout.complaint_list_item, null);
            try {
                TextView tvComplaintNumber = convertView.findViewById(R.id.tvComplaintNumber);
                TextView tvCustomerName = convertView.findViewById(R.id.tvCustomerName);
                TextView tvEmail = convertView.findViewById(R.id.tvEmail);
                TextView tvMobile = convertView.findViewById(R.id.tvMobile);
                TextView tvUpdateComplaint = convertView.findViewById(R.id.tvUpdateComplaint);
                TextView tvAddress = convertView.findViewById(R.id.tvAddress);
                TextView tvDate = convertView.findViewById(R.id.tvDate);
                TextView tvComplaintStatus = convertView.findViewById(R.id.tvComplaintStatus);
                ImageView ivDate = convertView.findViewById(R.id.ivDate);
                TextView tvProductName = convertView.findViewById(R.id.tvProductName);
                TextView tvComplaintRemark = convertView.findViewById(R.id.tvComplaintRemark);
                TextView tvHandeledBy = convertView.findViewById(R.id.tvHandeledBy);
                TextView tvComplaintDesc = convertView.findViewById(R.id.tvComplaintDesc);
                TextView tvInstallationDate = convertView.findViewById(R.id.tvInstallationDate);
                TextView tvDefMatQuant = convertView.findViewById(R.id.tvDefMatQuant);
                TextView tvInvoiceDate = convertView.findViewById(R.id.tvInvoiceDate);
                TextView tvInvoiceNo = convertView.findViewById(R.id.tvInvoiceNo);
                TextView tvBatchNo = convertView.findViewById(R.id.tvBatchNo);
                TextView tvQuantitySupplied = convertView.findViewById(R.id.tvQuantitySupplied);
                TextView tvAddedBy = convertView.findViewById(R.id.tvAddedBy);
                TextView tvDealer = convertView.findViewById(R.id.tvDealer);

                // Each optional field is hidden when its text matches "null" in this check, and
                // otherwise shown with its label.
                if (adptDataArr.getJSONObject(position).getString("complaintDescription") == "null") {
                    tvComplaintDesc.setVisibility(View.GONE);
                } else {
                    tvComplaintDesc.setText("Description : " + adptDataArr.getJSONObject(position).getString("complaintDescription"));
                }

                if (adptDataArr.getJSONObject(position).getString("systemInstallationDate") == "null") {
                    tvInstallationDate.setVisibility(View.GONE);
                } else {
                    tvInstallationDate.setText("Installation Date : " + adptDataArr.getJSONObject(position).getString("systemInstallationDate"));
                }

                if (adptDataArr.getJSONObject(position).getString("quantityOfDefectiveMaterial") == "null") {
                    tvDefMatQuant.setVisibility(View.GONE);
                } else {
                    tvDefMatQuant.setText("Defective Material Quantity  : " + adptDataArr.getJSONObject(position).getString("quantityOfDefectiveMaterial"));
                }

                if (adptDataArr.getJSONObject(position).getString("invoiceNumber") == "null") {
                    tvInvoiceNo.setVisibility(View.GONE);
                } else {
                    tvInvoiceNo.setText("Invoice No : " + adptDataArr.getJSONObject(position).getString("invoiceNumber"));
                }

                if (adptDataArr.getJSONObject(position).getString("invoiceDate") == "null") {
                    tvInvoiceDate.setVisibility(View.GONE);
                } else {
                    tvInvoiceDate.setText("Invoice Date: " + adptDataArr.getJSONObject(position).getString("invoiceDate"));
                }

                if (adptDataArr.getJSONObject(position).getString("batchNumber") == "null") {
                    tvBatchNo.setVisibility(View.GONE);
                } else {
                    tvBatchNo.setText("Batch No : " + adptDataArr.getJSONObject(position).getString("batchNumber"));
                }

                if (adptDataArr.getJSONObject(position).getString("quantitySupplied") == "null") {
                    tvQuantitySupplied.setVisibility(View.GONE);
                } else {
                    tvQuantitySupplied.setText("Quantity Supplied : " + adptDataArr.getJSONObject(position).getString("quantitySupplied"));
                }

                if (adptDataArr.getJSONObject(position).getString("remark") == "null") {
                    tvComplaintRemark.setVisibility(View.GONE);
                } else {
                    // The remark line also appends the first and last name of the handledBy
                    // person.
                    tvComplaintRemark.setText("Remark : " + adptDataArr.getJSONObject(position).getString("remark") + " - " + adptDataArr.getJSONObject(position).getJSONObject("handledBy").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("handledBy").getString("lastName"));
                }

                if (adptDataArr.getJSONObject(position).getString("complaintNumber") == "null") {
                    tvComplaintNumber.setText("Number : ");
                } else {
                    tvComplaintNumber.setText("" + adptDataArr.getJSONObject(position).getString("complaintNumber"));
                }

                if (adptDataArr.getJSONObject(position).getString("handledBy") == "null") {
                    tvHandeledBy.setVisibility(View.GONE);
                } else {
                    tvHandeledBy.setText("Handeled by : " + adptDataArr.getJSONObject(position).getJSONObject("handledBy").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("handledBy").getString("lastName"));
                }

                tvProductName.setText("Product : " + adptDataArr.getJSONObject(position).getJSONObject("product").getString("productName"));
                tvCustomerName.setText("" + adptDataArr.getJSONObject(position).getString("customerFullName"));
                tvEmail.setText("Email : " + adptDataArr.getJSONObject(position).getString("email"));
                tvMobile.setText("Mobile : " + adptDataArr.getJSONObject(position).getString("mobileNumber"));

                if (adptDataArr.getJSONObject(position).getString("status") == "null") {
                    tvComplaintStatus.setText("STATUS : ");
                } else {
                    // A status of Resolved, in any letter case, hides the update link, since no
                    // further handling is offered for that row.
                    tvComplaintStatus.setText("STATUS : " + adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                    if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Resolved")) {
                        tvUpdateComplaint.setVisibility(View.GONE);
                    }
                }

                // Resolved rows get a green status color and all other statuses yellow.
                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("resolved")) {
                    tvComplaintStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                } else {
                    tvComplaintStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                }

                // Address joins both address lines with the taluka name and its district name,
                // each read from nested objects.
                tvAddress.setText("Address : " + adptDataArr.getJSONObject(position).getString("addressLine1") + " " + adptDataArr.getJSONObject(position).getString("addressLine2") + ", " + adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName") + ", " + adptDataArr.getJSONObject(position).getJSONObject("taluka").getJSONObject("district").getString("districtName"));

                if (adptDataArr.getJSONObject(position).getString("createdAt") == "null") {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("createdAt"));
                }

                String addedBy = "Added by : ";
                // The added-by and dealer lines start with a bare label and get names appended
                // only when this check finds the nested object present.
                if (adptDataArr.getJSONObject(position).getString("user") != "null") {
                    addedBy = "Added by : " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName");
                }
                tvAddedBy.setText(addedBy);

                String dealer = "Dealer : ";
                if (adptDataArr.getJSONObject(position).getString("dealer") != "null") {
                    dealer = "Dealer : " + adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName") + " - " + adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("firmName");
                }
                tvDealer.setText(dealer);

                // Tapping the mobile number places a call directly with ACTION_CALL; if starting
                // it throws, the error is only printed.
                tvMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + adptDataArr.getJSONObject(position).getString("mobileNumber")));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Uses the same role-to-CURRENT_TAB choice as the add button, then passes this
                // row's whole JSON as the complaint_data string extra.
                tvUpdateComplaint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (CONSTANTS.isAdminLogin) {
                                CONSTANTS.CURRENT_TAB = 10;
                            } else if (CONSTANTS.isSalesManagerLogin) {
                                CONSTANTS.CURRENT_TAB = 9;
                            } else if (CONSTANTS.isSalesExecutiveLogin) {
                                CONSTANTS.CURRENT_TAB = 8;
                            } else if (CONSTANTS.isDealerLogin) {
                                CONSTANTS.CURRENT_TAB = 2;
                            }

                            Intent intent = new Intent(activity, HandleComplaintActivity.class);
                            intent.putExtra("complaint_data", adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                            // The host activity is finished here too, so returning means a fresh
                            // start where onResume reloads from page 1.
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
}
