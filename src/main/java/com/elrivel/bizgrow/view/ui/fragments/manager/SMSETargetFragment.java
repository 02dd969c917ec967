/*
 * Shows a paged list of sales targets that it fetches from the server with a POST request. A
 * footer text under the list loads the next page when tapped. onAttach stores the host activity,
 * and onCreateView builds the list, the footer and an adapter over the shared targetArr. onResume
 * empties that array in place and asks for page 1. getTargetData posts a JSON page query whose
 * filter depends on the logged-in role, appends the returned rows to targetArr and advances
 * pageNo; the adapter reads straight from that same array. The isLoading flag and pageRequest keep
 * a second page request from starting while one is in flight.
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
 * Acts as its own click listener for both the add button and the footer text, telling them apart
 * by view id in onClick.
 */
public class SMSETargetFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the context is an Activity. Every toast, session read, request
     * queue and intent below uses it, and onAttach runs before onCreateView in the fragment
     * lifecycle.
     */
    public Activity activity;

    ListView lvTarget;
    FloatingActionButton fabAddTarget;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;

    View loadMoreView;
    /**
     * Shared by reference with the adapter. Each page's rows are appended here, and onResume
     * empties it in place rather than replacing it, so the adapter keeps reading the same array.
     */
    JSONArray targetArr = new JSONArray();

    Intent intent;
    JSONObject userObject;

    TargetAdapter targetAdapter;
    /**
     * The next page to request, starting at 1. It advances only after a successful non-empty page,
     * so after pages 1 and 2 have loaded it is 3. An empty or failed page is asked for again on
     * the next footer tap.
     */
    int pageNo = 1;
    /**
     * True while a page request is in flight, so a footer tap meanwhile does not ask
     * for the same page again.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_target, container, false);

        try {

            lvTarget = rootView.findViewById(R.id.lvTarget);
            fabAddTarget = rootView.findViewById(R.id.fabAddTarget);

            fabAddTarget.setOnClickListener(this);

            // Only a sales manager gets the add button. Executives and admins have it hidden, and
            // if no role flag is set the layout's own visibility stays.
            if (CONSTANTS.isSalesExecutiveLogin) {
                fabAddTarget.setVisibility(View.GONE);
            } else if (CONSTANTS.isSalesManagerLogin)
                fabAddTarget.setVisibility(View.VISIBLE);
            else if (CONSTANTS.isAdminLogin) {
                fabAddTarget.setVisibility(View.GONE);
            }

            // The session object supplies the userNumber passed to getTargetData and the userId
            // used in the manager's filter.
            userObject = CONSTANTS.getSession(activity);

            //--------  for load more - start -------------
            LayoutInflater inflaterLM = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. It holds the progress bar and the text that doubles as
            // the load-more button.
            loadMoreView = inflaterLM.inflate(R.layout.listview_footer_layout, null, false);

            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);

            tvNoMoreData.setOnClickListener(this);
            // The footer is added before the adapter is set, which older Android versions require
            // for ListView footers.
            lvTarget.addFooterView(loadMoreView);


            targetAdapter = new TargetAdapter(activity, targetArr);
            lvTarget.setAdapter(targetAdapter);
            //--------  for load more - end -------------

            //checking network
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            // Any failure during setup is only logged and toasted, and the partly built view is
            // still returned.
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

        return rootView;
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
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.fabAddTarget:
            // The role decides which tab index is stored in shared CONSTANTS before this screen's
            // activity is finished: 3 for an admin, 2 for a manager. Other roles leave it
            // unchanged.
            if (CONSTANTS.isAdminLogin)
                CONSTANTS.CURRENT_TAB = 3;
            else if (CONSTANTS.isSalesManagerLogin)
                CONSTANTS.CURRENT_TAB = 2;

            intent = new Intent(activity, AddTargetActivity.class);
            startActivity(intent);
            // The host activity is finished after the add screen starts, so it is no longer on the
            // back stack behind that screen.
            activity.finish();
            break;

            case R.id.tvNoMoreData:
                try {

                    // The footer text doubles as the load-more button and requests page pageNo,
                    // unless a page is still loading.
                    if (CONSTANTS.haveNetworkConnection(activity))
                        getTargetData(userObject.getString("userNumber"));
                    else
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    // A missing userNumber in the session ends up here and is only logged, so the
                    // footer tap does nothing.
                    e.printStackTrace();
                }

                break;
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
                isLoading = false;
                pageNo = 1;
                while (targetArr.length() > 0) targetArr.remove(0);
                // The list is told at once that the rows are gone, so it does not keep drawing
                // stale rows while page 1 is loading.
                targetAdapter.notifyDataSetChanged();
                getTargetData(userObject.getString("userNumber"));
            } else
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            // If the session object is null or lacks userNumber, the list stays empty and the
            // failure is only logged.
            e.printStackTrace();
        }
    }

    /*----------------------------get target data STARTS here----------------------------*/
    private void getTargetData(String usrNum) {
        // Returns while a request is in flight. The flag is cleared in both response listeners and
        // in the catch below, so any outcome lets a later call go through.
        if (isLoading) return;
        isLoading = true;
        JsonObjectRequest jsonObjReq = null;
        try {
            // Both footer views are shown while loading. The text keeps whatever it said after the
            // previous page until the answer replaces it.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);

            // For example, page 2 for a manager sends numPerPage, orderBy targetId in DESC order
            // (newest first), pageNum 2, an empty searchKey, the manager's userId as id and type
            // "Sales Executive". On fresh keys accumulate acts like put.
            JSONObject obj = new JSONObject();

            obj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            obj.accumulate("orderBy", "targetId");
            obj.accumulate("orderType", "DESC");
            obj.accumulate("pageNum", pageNo);
            obj.accumulate("searchKey", "");

            // An admin sends only the type filter, without an id. A sales executive sends neither
            // key.
            if (CONSTANTS.isSalesManagerLogin) {
                obj.accumulate("id", userObject.getInt("userId"));
                obj.accumulate("type", "Sales Executive");
            } else if (CONSTANTS.isAdminLogin){
                obj.accumulate("type", "Sales Executive");
            }

            CONSTANTS.printLog("target list urlll " + CONSTANTS.URL_LIST_TARGET + " target obj " + obj.toString());
            jsonObjReq = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_TARGET, obj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared first, before any parsing, so even a response that throws
                            // below leaves the footer able to ask again.
                            isLoading = false;
                            try {
                                CONSTANTS.printLog("response target deatata " + response);

                                // Success is read from the status field in the JSON body, not from
                                // the HTTP status code.
                                if (response.getInt("status") == 200) {

                                    // An empty result marks the end of the list. The footer shows
                                    // the no-data text and pageNo is not advanced, so another tap
                                    // asks for the same page again.
                                    if (response.getJSONArray("result").length() == 0) {
                                        pbLoadMore.setVisibility(View.GONE);
                                        tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                    } else {

                                        pbLoadMore.setVisibility(View.GONE);

                                        // Rows are appended in the order the server sent them,
                                        // after the rows of earlier pages.
                                        for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                            targetArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }

                                        // The adapter already set holds targetArr, so notifying
                                        // it shows the new rows and keeps the scroll position.
                                        targetAdapter.notifyDataSetChanged();
                                        pageNo++;
                                    }
                                } else {
                                    // When the body status is not 200, the server's message is
                                    // shown both on the footer and as a toast, and pageNo stays
                                    // the same.
                                    pbLoadMore.setVisibility(View.GONE);
                                    tvNoMoreData.setText(response.getString("message"));

                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                // A missing status, result or message key lands here and is
                                // reported with the generic message.
                                e.printStackTrace();
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                                Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, timeouts and HTTP error codes reach this listener. pageNo
                    // stays, so the footer can retry the same page.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The request sends JSON with Basic authorization built from the shared base64
                    // code in CONSTANTS.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // A new request queue is created for each page request.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            // The timeout, in milliseconds, comes from CONSTANTS.MAX_REQ_TIME, with Volley's
            // default retry count and backoff.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so onResume can cancel it; Volley delivers no response for a cancelled request,
            // so its rows never reach the emptied list.
            pageRequest = jsonObjReq;
            requestQueue.add(jsonObjReq);

        } catch (Exception e) {
            // Only reached if building or queueing the request fails. Clearing the flag here keeps
            // the footer usable.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }
    /*----------------------------target data ENDS here----------------------------*/


    /*=================================custom adapter to display targets starts here=================================*/
    private class TargetAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own reference to the activity for inflating rows and starting the
         * details screen.
         */
        Activity activity;
        LayoutInflater layoutInflater;
        /**
         * The same array object as the fragment's targetArr, so getCount follows each appended
         * page and each reset without a new adapter.
         */
        JSONArray adptDataArr;

        public TargetAdapter(Activity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            this.layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return adptDataArr.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read by position from adptDataArr inside getView, not through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, so every view starts visible and no hidden
            // state carries over from another position.
            contentView = layoutInflater.inflate(R.layout.target_list_item, null);
            try {
                //controls
                TextView tvStatus = contentView.findViewById(R.id.tvStatus);
                TextView tvFinYr = contentView.findViewById(R.id.tvFinYr);
                TextView tvTargetAmnt = contentView.findViewById(R.id.tvTargetAmnt);
                TextView tvSMName = contentView.findViewById(R.id.tvSMName);
                TextView tvDate = contentView.findViewById(R.id.tvDate);
                TextView tvSEName = contentView.findViewById(R.id.tvSEName);
                TextView tvTargetMonths = contentView.findViewById(R.id.tvTargetMonths);
                LinearLayout llViewTargetDetails = contentView.findViewById(R.id.llViewTargetDetails);
                View vMiddle = contentView.findViewById(R.id.vMiddle);

                String name = "";

                // When the check finds a sales executive, the first and last names are joined with
                // one space, so X and Y give "X Y". Otherwise the name stays empty and the view is
                // hidden below.
                if (adptDataArr.getJSONObject(position).getString("salesExecutive") == "null"
                        || adptDataArr.getJSONObject(position).getString("salesExecutive").isEmpty()) {
                } else
                    name = adptDataArr.getJSONObject(position).getJSONObject("salesExecutive").getString("firstName");
                if (adptDataArr.getJSONObject(position).getString("salesExecutive") == "null"
                        || adptDataArr.getJSONObject(position).getString("salesExecutive").isEmpty()) {
                } else
                    name += " " + adptDataArr.getJSONObject(position).getJSONObject("salesExecutive").getString("lastName");
                if (name != "null" && !name.isEmpty())
                    tvSEName.setText(name);
                else
                    tvSEName.setVisibility(View.GONE);

                //sales manager
                name = "";
                // The manager's name is built with the same pattern from the manager object.
                if (adptDataArr.getJSONObject(position).getString("manager") == "null"
                        || adptDataArr.getJSONObject(position).getString("manager").isEmpty()) {
                } else
                    name = adptDataArr.getJSONObject(position).getJSONObject("manager").getString("firstName");
                if (adptDataArr.getJSONObject(position).getString("manager") == "null"
                        || adptDataArr.getJSONObject(position).getString("manager").isEmpty()){
                }else
                    name += " " + adptDataArr.getJSONObject(position).getJSONObject("manager").getString("lastName");
                if (name != "null" && !name.isEmpty())
                    tvSMName.setText(name);
                else
                    tvSMName.setVisibility(View.GONE);

                //target amount
                if (adptDataArr.getJSONObject(position).getString("targetAmount") == "null"
                        || adptDataArr.getJSONObject(position).getString("targetAmount").isEmpty()){
                    // Hidden when targetAmount is blank. Otherwise it is read with getInt, so a
                    // non-numeric value throws and the rest of this row is left unfilled.
                    tvTargetAmnt.setVisibility(View.GONE);
                }else
                    tvTargetAmnt.setText("Target amount : " + adptDataArr.getJSONObject(position).getInt("targetAmount"));


                //target months
                if (adptDataArr.getJSONObject(position).getString("monthCount") == "null"
                        || adptDataArr.getJSONObject(position).getString("monthCount").isEmpty()){
                    tvTargetMonths.setVisibility(View.GONE);
                }else
                    tvTargetMonths.setText("Target months : " + adptDataArr.getJSONObject(position).getString("monthCount"));

                //fin year
                if (adptDataArr.getJSONObject(position).getString("financialYear").isEmpty()
                        || adptDataArr.getJSONObject(position).getString("financialYear") == "null") {
                    // financialYear is a nested object, and only its year field is displayed.
                    tvFinYr.setVisibility(View.GONE);
                } else
                    tvFinYr.setText("Financial year : " + adptDataArr.getJSONObject(position).getJSONObject("financialYear").getString("year"));

                //created date
                if(adptDataArr.getJSONObject(position).getString("createdAt") == "null"){
                    // createdAt is shown exactly as the server string, with no date formatting.
                    tvDate.setVisibility(View.GONE);
                } else
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("createdAt"));

                //status
                if(adptDataArr.getJSONObject(position).getString("status") == "null"){
                    // Hiding the status also hides the vMiddle divider. A present status is
                    // uppercased, so "pending" shows as "STATUS : PENDING".
                    tvStatus.setVisibility(View.GONE);
                    vMiddle.setVisibility(View.GONE);
                } else
                tvStatus.setText("STATUS : " + adptDataArr.getJSONObject(position).getString("status").toUpperCase());

                // Both role branches send the same payload: the executive's userNumber as userNo
                // and the targetId as dispatchId, passed as a JSON string in the target_obj extra.
                // Sales executives get no action on tap.
                llViewTargetDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (CONSTANTS.isSalesManagerLogin) {

                                JSONObject data = new JSONObject();

                                data.accumulate("userNo", adptDataArr.getJSONObject(position).getJSONObject("salesExecutive").getString("userNumber"));
                                data.accumulate("dispatchId", adptDataArr.getJSONObject(position).getString("targetId"));

                                Intent intent = new Intent(activity, TargetDetailsActivity.class);
                                intent.putExtra("target_obj", data.toString());
                                activity.startActivity(intent);

                            } else if (CONSTANTS.isAdminLogin) {

                                JSONObject data = new JSONObject();

                                data.accumulate("userNo", adptDataArr.getJSONObject(position).getJSONObject("salesExecutive").getString("userNumber"));
                                data.accumulate("dispatchId", adptDataArr.getJSONObject(position).getString("targetId"));

                                Intent intent = new Intent(activity, TargetDetailsActivity.class);
                                intent.putExtra("target_obj", data.toString());
                                activity.startActivity(intent);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // row consumes clicks; only the details area reacts
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });



            } catch (Exception e) {
                // A missing key stops filling the row at that field, and the partly filled row is
                // still returned.
                e.printStackTrace();
            }
            return contentView;
        }
    }
}
