/*
 * Shows an admin a paged, read-only list of expense claims, limited to the submitter role held in
 * type. onCreateView builds the list, its footer and an adapter over expenseArr. Each onResume
 * then empties expenseArr and calls getExpensesData for page 1, and each tap on the footer text
 * asks for the next page. getExpensesData posts the page number to the expense list URL, appends
 * the rows it keeps to expenseArr and refreshes the list. The isLoading flag and pageRequest are
 * shared by the load, its callbacks and onResume, so that only one page is in flight at a time.
 */
package com.elrivel.bizgrow.view.ui.fragments.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint check on fragments with a non-default constructor; type still survives
 * recreation through the arguments bundle filled below.
 */
@SuppressLint("ValidFragment")
public class AdminSMSEExpensesFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the context for toasts, the session, the footer inflater and the
     * request queue; it stays null if the fragment is attached to a context that is not an
     * Activity.
     */
    public Activity activity;
    /**
     * Read in onCreateView; onResume and onClick take "userId" from it, and a missing key throws
     * inside their try blocks.
     */
    JSONObject userObject;
    /**
     * The adapter holds this same instance, so it is never replaced: it is only emptied in
     * onResume and appended to in onResponse.
     */
    JSONArray expenseArr = new JSONArray();
    FloatingActionButton fabAddExpenses;
    ListView lvExpenses;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;
    View loadMoreView;
    ExpenseAdapter expenseAdapter;
    /**
     * The 1-based page number sent with the next request; it moves forward only after a page that
     * had rows.
     */
    int pageNo = 1;
    /**
     * The role filter applied in onResponse, matched case-insensitively against "ALL", "Sales
     * Executive" or "Sales Manager".
     */
    String type;
    /**
     * True from the start of getExpensesData until its response, its error or a failure while the
     * request is built; onResume also clears it when it cancels the pending page.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;

    /**
     * Used when the system recreates the fragment; onCreateView then reads type back from the
     * arguments the other constructor stored.
     */
    public AdminSMSEExpensesFragment() {

    }

    /**
     * Keeps type in the field for immediate use and in the arguments, so a copy made later through
     * the empty constructor gets the same type.
     */
    public AdminSMSEExpensesFragment(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Rereads type from the arguments, which restores it after the system recreates the
        // fragment through the empty constructor.
        if (getArguments() != null) type = getArguments().getString("type");
        View view = inflater.inflate(R.layout.fragment_expenses, container, false);
        try {
            lvExpenses = (ListView) view.findViewById(R.id.lvExpenses);
            // The session must hold "userId" for the loads started by onResume and onClick.
            userObject = CONSTANTS.getSession(activity);
            fabAddExpenses = (FloatingActionButton) view.findViewById(R.id.fabAddExpenses);
            // Hidden so that no expense can be added from this admin list.
            fabAddExpenses.setVisibility(View.GONE);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; it holds the progress bar and the tap-to-load text that
            // onClick reacts to.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            // The footer is added before setAdapter, which ListView requires on older platform
            // versions.
            lvExpenses.addFooterView(loadMoreView);

            // The adapter reads expenseArr by reference, so appending to the array and calling
            // notifyDataSetChanged is enough to show new rows.
            expenseAdapter = new ExpenseAdapter(activity, expenseArr);
            lvExpenses.setAdapter(expenseAdapter);

            // Only warns here; the actual load is started by onResume, which checks the connection
            // again.
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // If setup fails before the adapter is built, expenseAdapter stays null, and the
            // notifyDataSetChanged call in onResume then throws into its own catch.
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves activity unset, and every later use of it would fail.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Every resume resets pageNo to 1 and empties expenseArr, so coming back reloads the list
     * from the first page.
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
                while (expenseArr.length() > 0) expenseArr.remove(0);
                // The array is emptied in place because the adapter holds the same instance, and
                // the list is redrawn empty before page 1 arrives.
                expenseAdapter.notifyDataSetChanged();
                getExpensesData(userObject.getString("userId"));
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per element of the shared array; the count is just the array length, because
     * ListView adds the footer outside the adapter.
     */
    private class ExpenseAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        Activity activity;
        JSONArray adptDataArr;

        public ExpenseAdapter(Activity activity, JSONArray adptDataArr) {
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
            // A new row is inflated on every call, and convertView is not reused.
            View rowView = layoutInflater.inflate(R.layout.admin_sm_se_expense_list_item, null);
            try {
                TextView tvSEName = (TextView) rowView.findViewById(R.id.tvSEName);
                TextView tvETravelTime = (TextView) rowView.findViewById(R.id.tvETravelTime);
                TextView tvEStatus = (TextView) rowView.findViewById(R.id.tvEStatus);
                TextView tvEDate = (TextView) rowView.findViewById(R.id.tvEDate);
                TextView tvBillNo = (TextView) rowView.findViewById(R.id.tvBillNo);
                TextView tvESrcDest = (TextView) rowView.findViewById(R.id.tvESrcDest);
                TextView tvEAmount = (TextView) rowView.findViewById(R.id.tvEAmount);
                TextView tvEDesc = (TextView) rowView.findViewById(R.id.tvEDesc);
                TextView tvEType = (TextView) rowView.findViewById(R.id.tvEType);
                TextView tvEAccRem = (TextView) rowView.findViewById(R.id.tvEAccRem);
                TextView tvManagerStatusNRemark = (TextView) rowView.findViewById(R.id.tvManagerStatusNRemark);
                TextView tvEApprovedAmnt = (TextView) rowView.findViewById(R.id.tvEApprovedAmnt);
                TextView tvRole = (TextView) rowView.findViewById(R.id.tvRole);
                TextView tvEPlacesVisited = (TextView) rowView.findViewById(R.id.tvEPlacesVisited);
                TextView tvTravelledBy = (TextView) rowView.findViewById(R.id.tvTravelledBy);

                // Name and role come from the nested user object; if a key is missing, the
                // JSONException skips the rest of this row, and the fields not yet set keep their
                // layout defaults.
                tvSEName.setText(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName"));
                tvRole.setText("(" + adptDataArr.getJSONObject(position).getJSONObject("user").getJSONObject("role").getString("role") + ")");
                if (adptDataArr.getJSONObject(position).getString("expenseType") == "null") {
                    tvEType.setVisibility(View.GONE);
                } else {
                    tvEType.setText(adptDataArr.getJSONObject(position).getString("expenseType"));
                }

                // A missing status throws here, so none of the fields below are filled for that
                // row.
                tvEStatus.setText(adptDataArr.getJSONObject(position).getString("status").toUpperCase());

                // When both parts are appended, a status "approved" with the remark "ok" gives
                // "Manager status : APPROVED - ok".
                String managerStatusText = "Manager status : ";
                if (adptDataArr.getJSONObject(position).getString("managerStatus") != "null") {
                    managerStatusText = managerStatusText + adptDataArr.getJSONObject(position).getString("managerStatus").toUpperCase();
                }

                if (adptDataArr.getJSONObject(position).getString("managerRemark") != "null") {
                    managerStatusText = managerStatusText + " - " + adptDataArr.getJSONObject(position).getString("managerRemark");
                }

                tvManagerStatusNRemark.setText(managerStatusText);

                //set text color as per its status
                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Pending")) {
                    // The status is matched case-insensitively; any other value keeps the layout's
                    // default text color.
                    tvEStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Approved")) {
                    tvEStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Rejected")) {
                    tvEStatus.setTextColor(getResources().getColor(R.color.colorRed));
                }

                if (adptDataArr.getJSONObject(position).getString("accountRemark") == "null") {
                    tvEAccRem.setVisibility(View.GONE);
                } else {
                    tvEAccRem.setText("Accountant remark : " + adptDataArr.getJSONObject(position).getString("accountRemark"));
                }

                if (adptDataArr.getJSONObject(position).getString("billNumber") == "null") {
                    tvBillNo.setVisibility(View.GONE);
                } else {
                    tvBillNo.setText("Bill no : " + adptDataArr.getJSONObject(position).getString("billNumber"));
                }

                if (adptDataArr.getJSONObject(position).getString("source") == "null" && adptDataArr.getJSONObject(position).getString("destination") == "null") {
                    tvESrcDest.setVisibility(View.GONE);
                } else {
                    // For example, source A, destination B and distance 12 give "Travelled  from :
                    // A to B (12 KM)".
                    tvESrcDest.setText("Travelled  from : " + adptDataArr.getJSONObject(position).getString("source") + " to " + adptDataArr.getJSONObject(position).getString("destination") + " (" + adptDataArr.getJSONObject(position).getString("distance") + " KM)");
                }

                if (adptDataArr.getJSONObject(position).getString("departureTime") == "null" && adptDataArr.getJSONObject(position).getString("arrivalTime") == "null") {
                    tvETravelTime.setVisibility(View.GONE);
                } else {
                    tvETravelTime.setText("Departure time : " + adptDataArr.getJSONObject(position).getString("departureTime") + ", Arrival time : " + adptDataArr.getJSONObject(position).getString("arrivalTime"));
                }

                if (adptDataArr.getJSONObject(position).getString("amount") == "null") {
                    // Unlike the other fields, the amount line stays visible and shows only its
                    // label when there is no amount.
                    tvEAmount.setText("Claim amount : ");
                } else {
                    tvEAmount.setText("Claim Amount : " + adptDataArr.getJSONObject(position).getString("amount") + " Rs.");
                }

                if (adptDataArr.getJSONObject(position).getString("approvedAmount") == "null") {
                    tvEApprovedAmnt.setVisibility(View.GONE);
                } else {
                    tvEApprovedAmnt.setText("Approved Amount : " + adptDataArr.getJSONObject(position).getString("approvedAmount") + " Rs.");
                }

                if (adptDataArr.getJSONObject(position).getString("description") == "null") {
                    tvEDesc.setVisibility(View.GONE);
                } else {
                    tvEDesc.setText(" - " + adptDataArr.getJSONObject(position).getString("description"));
                }

                if (adptDataArr.getJSONObject(position).getString("placesVisited") == "null") {
                    tvEPlacesVisited.setVisibility(View.GONE);
                } else {
                    tvEPlacesVisited.setText("Places visited : " + adptDataArr.getJSONObject(position).getString("placesVisited"));
                }

                if (adptDataArr.getJSONObject(position).getString("expenseDate") == "null") {
                    tvEDate.setVisibility(View.GONE);
                } else {
                    tvEDate.setText("Date : " + adptDataArr.getJSONObject(position).getString("expenseDate"));
                }

                if (adptDataArr.getJSONObject(position).getString("travelCharges") == "null") {
                    tvTravelledBy.setVisibility(View.GONE);
                } else {
                    // The text shows the vehicle type from the nested travelCharges object, not
                    // the travelCharges value itself.
                    tvTravelledBy.setText("Travelled by : " + adptDataArr.getJSONObject(position).getJSONObject("travelCharges").getString("vehicalType"));
                }

                //click events
                rowView.setOnClickListener(new View.OnClickListener() {
                    // Rows are view-only for this screen; a tap only shows a toast.
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity, "You are not authorised to perform any action on it", Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                // The row is still returned, showing whatever was set before the failing key.
                e.printStackTrace();
            }
            return rowView;
        }
    }


    private void getExpensesData(final String userId) {
        // A tap while a page is in flight is ignored here; onResume clears the flag after it
        // cancels the pending request.
        if (isLoading) return;
        isLoading = true;
        try {
            // The footer text stays visible during loading; a tap then is ignored until the page
            // in flight has answered.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);
            JSONObject requestObj = new JSONObject();
            // The body asks for page pageNo, ordered newest first by expenseId, with an empty
            // search key; page 1 holds the first NUM_PER_PAGE rows.
            requestObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            requestObj.accumulate("orderBy", "expenseId");
            requestObj.accumulate("orderType", "DESC");
            requestObj.accumulate("pageNum", pageNo);
            requestObj.accumulate("searchKey", "");

            // Logs the URL and the request body through the CONSTANTS logger.
            CONSTANTS.printLog("admin sm se expense urlll " + CONSTANTS.URL_LIST_EXPENSE + "admin  expense " + requestObj.toString());

            // A POST with the JSON body; Volley delivers both callbacks on the main thread, so
            // they can touch the views directly.
            final JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_EXPENSE, requestObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared before parsing, so a tap can ask again even if the parsing below
                    // throws.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response of admin sm se expense " + response.toString());
                        if (response.getInt("status") == 200) {
                            JSONArray resultArr = response.getJSONArray("result");
                            // An empty page means there are no more rows; pageNo does not advance,
                            // so the next tap asks for the same page again.
                            if (resultArr.length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);

                                // keep only expenses of users with the requested role
                                if (type.equalsIgnoreCase("ALL")) {
                                    // The loop reads the response's result array, the same array
                                    // as resultArr, one element at a time.
                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                        expenseArr.put(response.getJSONArray("result").getJSONObject(i));
                                    }
                                } else if (type.equalsIgnoreCase("Sales Executive")) {
                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                        // With type "Sales Manager", a row whose user role is
                                        // "sales manager" is kept and a "Sales Executive" row is
                                        // dropped.
                                        if (response.getJSONArray("result").getJSONObject(i).getJSONObject("user").getJSONObject("role").getString("role").equalsIgnoreCase(type)) {
                                            expenseArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }
                                    }
                                } else if (type.equalsIgnoreCase("Sales Manager")) {
                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                        if (response.getJSONArray("result").getJSONObject(i).getJSONObject("user").getJSONObject("role").getString("role").equalsIgnoreCase(type)) {
                                            expenseArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }
                                    }
                                }

                                // This checks all rows collected so far, not only this page.
                                if (expenseArr.length() > 0) {
                                    expenseAdapter.notifyDataSetChanged();
                                } else {
                                    // This is reached only when no page has kept a row yet.
                                    tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                }
                                // Every page that had rows advances pageNo, even when type kept
                                // none of them, so the next tap asks for the page after it.
                                pageNo++;

                            }
                        } else {
                            // A status other than 200 shows the server's message in the footer and
                            // as a toast; pageNo stays the same, so a tap retries this page.
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // pageNo advances only at the end of the success branch, so a tap after
                        // this failure asks for the same page again.
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached on a network error, or on a timeout after the retries; pageNo stays
                    // the same, so a tap retries this page.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request sends a JSON content type and a Basic authorization header
                    // built from the value kept in CONSTANTS.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // A new request queue is built for each page load.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            // Each attempt waits MAX_REQ_TIME, with Volley's default retry count and backoff.
            req.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so that onResume can cancel the request before it starts the list over.
            pageRequest = req;
            requestQueue.add(req);
        } catch (Exception e) {
            // Clears the guard set above, so a failure while building the request does not block
            // later taps.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the footer text is registered with this listener, and its tap loads the page
        // numbered pageNo.
        if (view.getId() == R.id.tvNoMoreData) {
            try {
                if (CONSTANTS.haveNetworkConnection(activity)) {
                    // Asks for the current pageNo, which is already one past the last page that
                    // had rows; getExpensesData ignores the tap while a page is loading.
                    getExpensesData(userObject.getString("userId"));
                } else {
                    Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
