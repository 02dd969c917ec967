/*
 * Shows a paged list of expense records fetched from a server for the session user, and lets a
 * pending record be opened for editing. onAttach stores the host activity, onCreateView builds the
 * list with a footer holding a progress bar and a tappable message, and onResume empties the list
 * and asks getExpensesData for page 1. Each non-empty page is appended to expenseArr, which the
 * adapter reads directly, and pageNo then advances; tapping the footer text asks for the next
 * page. isLoading and pageRequest keep at most one page request running at a time.
 */
package com.elrivel.bizgrow.view.ui.fragments.manager;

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
import com.elrivel.bizgrow.view.ui.activity.UpdateExpensesActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks itself, and only the footer message is routed here, where a tap loads the next
 * page.
 */
public class SMSEExpensesFragment extends Fragment implements View.OnClickListener {
    public Activity activity;
    FloatingActionButton fabAddExpenses;
    ListView lvExpenses;
    ExpenseAdapter expenseAdapter;
    /**
     * The adapter holds this same array object, so it is emptied in place rather than replaced,
     * and every appended page shows up without handing the adapter new data.
     */
    JSONArray expenseArr = new JSONArray();
    JSONObject userObject;
    View loadMoreView;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;
    /**
     * Next page to request, counting from 1; it moves on only after a non-empty page is appended,
     * so an empty or failed page is asked for again on the next footer tap.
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
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SMSEExpensesFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expenses, container, false);
        try {
            lvExpenses = rootView.findViewById(R.id.lvExpenses);

            // Reads the session through activity, which onAttach sets before onCreateView runs in
            // the fragment lifecycle.
            userObject = CONSTANTS.getSession(activity);

            fabAddExpenses = rootView.findViewById(R.id.fabAddExpenses);
            // The add button from the shared layout is hidden in this list.
            fabAddExpenses.setVisibility(View.GONE);

             /*Footer to display progress bar and no more data text*/
            LayoutInflater layoutInflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Added as a list footer, so the progress bar and message sit below the last row and
            // scroll with it.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            lvExpenses.addFooterView(loadMoreView);

            // The adapter gets expenseArr itself, so it sees later additions once
            // notifyDataSetChanged is called.
            expenseAdapter = new ExpenseAdapter(activity, expenseArr);
            lvExpenses.setAdapter(expenseAdapter);

            // Only warns here; the first load is started in onResume, which follows onCreateView.
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Setup failures show a generic message, but the view is still returned so the
            // fragment can be shown.
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the host context is not an Activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNoMoreData:
                try {
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        // Loads the page numbered pageNo; getExpensesData returns at once if a
                        // page is already on its way.
                        getExpensesData(userObject.getString("userId"));

                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /*Fetch data if available*/
        try {
            if (CONSTANTS.haveNetworkConnection(activity)) {

                // Each resume starts the list over from page 1 rather than appending a page.
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                isLoading = false;
                pageNo = 1;
                while (expenseArr.length() > 0) expenseArr.remove(0);
                // Redraws the now empty list before the new page arrives.
                expenseAdapter.notifyDataSetChanged();
                // pageNo is 1 here, so this fetches the first page.
                getExpensesData(userObject.getString("userId"));

            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getExpensesData(String userId) {
        try {
            // A second call while a page is loading does nothing, so the same pageNo is never
            // asked for twice at once.
            if (isLoading) return;
            isLoading = true;
            // Both footer views are shown while loading; each response path below hides the
            // progress bar and, unless new rows arrive, replaces the message text.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);
            /*JSON object request parameter*/
            JSONObject requestObj = new JSONObject();
            // Request body: page size, highest expenseId first, no search text, the user's id, and
            // pageNum from pageNo, so after two non-empty pages the next call sends pageNum 3.
            requestObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            requestObj.accumulate("orderBy", "expenseId");
            requestObj.accumulate("orderType", "DESC");
            requestObj.accumulate("pageNum", pageNo);
            requestObj.accumulate("searchKey", "");
            requestObj.accumulate("id", userId);
            CONSTANTS.printLog("sm se expense urlll " + CONSTANTS.URL_LIST_EXPENSE + " expense " + requestObj.toString());
            // Volley runs these listeners on the main thread, so they can change views directly.
            JsonObjectRequest expenseRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, CONSTANTS.URL_LIST_EXPENSE, requestObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared first so the next footer tap can load again, whichever branch
                    // follows.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response of sm se expense " + response.toString());
                        // Success is judged by the status field in the JSON body, not by the HTTP
                        // code.
                        if (response.getInt("status") == 200) {
                            // An empty page means the end of the data: the footer shows the
                            // no-data message and pageNo stays as it is.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);
                                // Appends the page's rows in the order the server sent them, after
                                // the rows already shown.
                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                    expenseArr.put(response.getJSONArray("result").getJSONObject(i));
                                }
                                expenseAdapter.notifyDataSetChanged();
                                // Advanced only after the rows are added; for example, after page
                                // 1 arrives with rows, pageNo becomes 2.
                                pageNo++;
                            }
                        } else {
                            pbLoadMore.setVisibility(View.GONE);
                            // Any other status shows the server's message in the footer and as a
                            // toast.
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
                    // Reached on network errors or timeouts once the retry policy below gives up.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }
            };

            // A new request queue is created for each page request.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            // Uses CONSTANTS.MAX_REQ_TIME as the timeout, with Volley's default retry count and
            // backoff.
            expenseRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so onResume can cancel it; Volley does not deliver responses for cancelled
            // requests, which is why onResume also clears isLoading itself.
            pageRequest = expenseRequest;
            requestQueue.add(expenseRequest);
        } catch (Exception e) {
            // Building the request failed, so the flag is cleared to let a later tap try again.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Turns each JSON record in the shared array into a row, showing text only for the fields that
     * the checks below let through.
     */
    private class ExpenseAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        Activity activity;
        JSONArray adptDataArr;

        /**
         * Keeps a reference to the caller's array, not a copy, so rows appended by the fragment
         * are counted.
         */
        public ExpenseAdapter(Activity act, JSONArray data) {
            this.activity = act;
            this.adptDataArr = data;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Counts only records; the footer is added by ListView outside this adapter.
            return this.adptDataArr.length();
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
            // A fresh row is inflated on every call; the recycled view passed in is not reused.
            View v = layoutInflater.inflate(R.layout.sm_se_expense_list_item, null);
            try {
                TextView tvSEName = v.findViewById(R.id.tvSEName);
                TextView tvETravelTime = v.findViewById(R.id.tvETravelTime);
                TextView tvEStatus = v.findViewById(R.id.tvEStatus);
                TextView tvEDate = v.findViewById(R.id.tvEDate);
                TextView tvBillNo = v.findViewById(R.id.tvBillNo);
                TextView tvESrcDest = v.findViewById(R.id.tvESrcDest);
                TextView tvEAmount = v.findViewById(R.id.tvEAmount);
                TextView tvEDesc = v.findViewById(R.id.tvEDesc);
                TextView tvEType = v.findViewById(R.id.tvEType);
                TextView tvEAccRem = v.findViewById(R.id.tvEAccRem);
                TextView tvManagerStatusNRemark = v.findViewById(R.id.tvManagerStatusNRemark);
                TextView tvEApprovedAmnt = v.findViewById(R.id.tvEApprovedAmnt);
                TextView tvEPlacesVisited = v.findViewById(R.id.tvEPlacesVisited);
                TextView tvTravelledBy = v.findViewById(R.id.tvTravelledBy);

                // The name comes from the nested user object as first name, a space, then last
                // name.
                tvSEName.setText(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName"));

                tvEType.setText(adptDataArr.getJSONObject(position).getString("expenseType"));
                // Status is upper-cased for display; the color below is chosen by case-insensitive
                // match, and any status other than the three listed keeps the layout's default
                // color.
                tvEStatus.setText(adptDataArr.getJSONObject(position).getString("status").toUpperCase());

                //manager status and comment
                String managerStatusText = "Manager status : ";
                // With both parts added, a status of approved and remark ok give "Manager status :
                // APPROVED - ok".
                if (adptDataArr.getJSONObject(position).getString("managerStatus") != "null") {
                    managerStatusText = managerStatusText + adptDataArr.getJSONObject(position).getString("managerStatus").toUpperCase();
                }
                if (adptDataArr.getJSONObject(position).getString("managerRemark") != "null") {
                    managerStatusText = managerStatusText + " - " + adptDataArr.getJSONObject(position).getString("managerRemark");
                }
                tvManagerStatusNRemark.setText(managerStatusText);

                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Pending")) {
                    tvEStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Approved")) {
                    tvEStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Rejected")) {
                    tvEStatus.setTextColor(getResources().getColor(R.color.colorRed));
                }

                // Rows that the checks below hide with GONE take no space in the layout.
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
                    // Example: source A, destination B and distance 12 show "Travelled  from : A
                    // to B (12 KM)".
                    tvESrcDest.setText("Travelled  from : " + adptDataArr.getJSONObject(position).getString("source") + " to " + adptDataArr.getJSONObject(position).getString("destination") + " (" + adptDataArr.getJSONObject(position).getString("distance") + " KM)");
                }

                if (adptDataArr.getJSONObject(position).getString("departureTime") == "null" && adptDataArr.getJSONObject(position).getString("arrivalTime") == "null") {
                    tvETravelTime.setVisibility(View.GONE);
                } else {
                    // Both times are shown in one line, departure first and arrival second.
                    tvETravelTime.setText("Departure time : " + adptDataArr.getJSONObject(position).getString("departureTime") + ", Arrival time : " + adptDataArr.getJSONObject(position).getString("arrivalTime"));
                }

                if (adptDataArr.getJSONObject(position).getString("amount") == "null") {
                    tvEAmount.setText("Claim amount : ");
                } else {
                    // The amount is shown as sent, with a "Rs." suffix.
                    tvEAmount.setText("Claim Amount : " + adptDataArr.getJSONObject(position).getString("amount") + " Rs.");
                }

                //for approved amount
                if (adptDataArr.getJSONObject(position).getString("approvedAmount") == "null") {
                    tvEApprovedAmnt.setVisibility(View.GONE);
                } else {
                    tvEApprovedAmnt.setText("Approved Amount : " + adptDataArr.getJSONObject(position).getString("approvedAmount") + " Rs.");
                }


                // The description always gets a line, prefixed with " - ".
                tvEDesc.setText(" - " + adptDataArr.getJSONObject(position).getString("description"));

                //for places visited
                if (adptDataArr.getJSONObject(position).getString("placesVisited") == "null") {
                    tvEPlacesVisited.setVisibility(View.GONE);
                } else {
                    tvEPlacesVisited.setText("Places visited : " + adptDataArr.getJSONObject(position).getString("placesVisited"));
                }

                //for expense date
                if (adptDataArr.getJSONObject(position).getString("expenseDate") == "null") {
                    tvEDate.setVisibility(View.GONE);
                } else {
                    tvEDate.setText("Date : " + adptDataArr.getJSONObject(position).getString("expenseDate"));
                }

                //for travelled by
                if (adptDataArr.getJSONObject(position).getString("travelCharges") == "null") {
                    tvTravelledBy.setVisibility(View.GONE);
                } else {
                    // travelCharges is read as a nested object, and its vehicalType field is
                    // shown.
                    tvTravelledBy.setText("Travelled by : " + adptDataArr.getJSONObject(position).getJSONObject("travelCharges").getString("vehicalType"));
                }

                // The whole row is the tap target; position is final so the listener reads the
                // same record later.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only pending records open the update screen, which gets the full
                            // record as a JSON string under "expense_data".
                            if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Pending")) {
                                CONSTANTS.CURRENT_TAB = 6;
                                Intent intent = new Intent(activity, UpdateExpensesActivity.class);
                                intent.putExtra("expense_data", adptDataArr.getJSONObject(position).toString());
                                startActivity(intent);
                                // The host activity is finished after starting the update screen,
                                // which takes this list off screen as well.
                                activity.finish();
                            } else {
                                // Other statuses cannot be edited; the toast names the record's
                                // status.
                                Toast.makeText(activity, "You cannot update " + adptDataArr.getJSONObject(position).getString("status") + " expense", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // If a field is missing, the views filled before it keep their values and the row
                // is still returned.
                e.printStackTrace();
            }


            return v;
        }


    }
}
