/*
 * Shows the signed-in user's attendance as a paged list, plus two bottom sheets listing public
 * holidays and the user's applied leaves, all fetched with Volley requests that carry a Basic
 * Authorization header. onAttach captures the host activity, and onCreateView then uses it to read
 * the session, build the list footer and both sheets, and start the holiday and leave loads once
 * per created view. Each onResume empties the shared attendance array and requests page 1, and a
 * tap on the footer requests the next page; pageNo, isLoading and pageRequest are shared between
 * these calls and the response callbacks to count pages and keep at most one page in flight.
 * Floating buttons open the sheets or move to the apply-leave screen.
 */
package com.elrivel.bizgrow.view.ui.fragments.executive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.ApplyLeaveActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener for the footer text and the two sheet close icons,
 * while the floating buttons go through the separate clickListener field.
 */
public class SEAttendanceFragment extends Fragment implements View.OnClickListener {

    /**
     * The floating menu that holds the holiday and leave buttons; it is hidden in onViewCreated
     * and revealed later by a delayed post.
     */
    private FloatingActionMenu menuYellow;
    /**
     * Menus to reveal one after another with a growing delay in onActivityCreated; menuYellow is
     * added there, and each added entry gets its own delay.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment; the delayed menu reveals run there.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Set in onAttach, which runs before onCreateView, so every later use in this class (session,
     * inflater, toasts, request queues) depends on that order.
     */
    public Activity activity;
    private FloatingActionButton fabApplyLeave, fabAppliedLeaves, fabMyAppliedLeaves, fabPubHolidays;
    Intent intent = null;
    /**
     * Session object read in onCreateView; its "userNumber" field is sent as userNo by both the
     * leave and attendance requests.
     */
    JSONObject userObject;
    /**
     * Shared with attendanceAdapter by reference: pages are appended here and the adapter sees
     * them after notifyDataSetChanged. Each resume empties it, and the list starts over from
     * page 1.
     */
    JSONArray attendanceArr = new JSONArray();
    /**
     * Number of the next attendance page to request: 1 after a resume, raised by one only when a
     * page comes back with rows.
     */
    int pageNo = 1;
    /**
     * True from the moment a page request is built until its response or error arrives, so
     * getAttendanceData can refuse a second concurrent load.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    ListView lvAttendance, lvPHolidays, lvLeaves;
    public ProgressDialog progressDialog;
    /**
     * Footer row under the attendance list, holding the load-more spinner and the text that is
     * tapped to fetch the next page.
     */
    View loadMoreView;
    ProgressBar pbLoadMore, pbHolidays, pbLeaves;
    TextView tvNoMoreData, tvPMessage, tvLeaveMessage;
    AttendanceAdapter attendanceAdapter;
    BottomSheetDialog publicHolidaysDialog, leaveDialog;
    ImageView ivCloseHolidays, ivCloseLeave;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated before the try block, so it is returned even if wiring the widgets
        // below throws.
        View rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        try {
            lvAttendance = (ListView) rootView.findViewById(R.id.lvAttendance);
            // The session must be read before getAppliedLeaves below, which takes "userNumber"
            // from it.
            userObject = CONSTANTS.getSession(activity);
            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because ListView attaches it itself through addFooterView.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout,
                    null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            // The footer is added before setAdapter, an order older ListView releases require for
            // footers to appear.
            lvAttendance.addFooterView(loadMoreView);

            // The adapter receives the very array that page responses append to, so
            // notifyDataSetChanged alone is enough to show new rows.
            attendanceAdapter = new AttendanceAdapter(activity, attendanceArr);
            lvAttendance.setAdapter(attendanceAdapter);

            // Both sheets and their contents are built once per created view and only shown or
            // dismissed later, so their lists keep whatever data the one load below put in them.
            publicHolidaysDialog = new BottomSheetDialog(activity);
            View dialogView = getLayoutInflater().inflate(R.layout.public_holidays_sheet, null);
            publicHolidaysDialog.setContentView(dialogView);

            lvPHolidays = (ListView) publicHolidaysDialog.findViewById(R.id.lvPHolidays);
            ivCloseHolidays = (ImageView) publicHolidaysDialog.findViewById(R.id.ivCloseHolidays);
            ivCloseHolidays.setOnClickListener(this);
            pbHolidays = (ProgressBar) publicHolidaysDialog.findViewById(R.id.pbHolidays);
            tvPMessage = (TextView) publicHolidaysDialog.findViewById(R.id.tvPMessage);

            leaveDialog = new BottomSheetDialog(activity);
            View leaveView = getLayoutInflater().inflate(R.layout.leaves_sheet, null);
            leaveDialog.setContentView(leaveView);
            lvLeaves = (ListView) leaveDialog.findViewById(R.id.lvLeave);
            ivCloseLeave = (ImageView) leaveDialog.findViewById(R.id.ivCloseLeaves);
            ivCloseLeave.setOnClickListener(this);
            pbLeaves = (ProgressBar) leaveDialog.findViewById(R.id.pbLeaves);
            tvLeaveMessage = (TextView) leaveDialog.findViewById(R.id.tvLeaveMessage);

            // Holidays and leaves are loaded here once per view creation, unlike attendance, which
            // onResume reloads on every resume.
            if (CONSTANTS.haveNetworkConnection(activity)) {
                getHolidays();
                getAppliedLeaves();
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Requests the page in pageNo: after a page with rows this is the next page, and after
            // an empty page or an error it is the same page again, so a tap retries it.
            case R.id.tvNoMoreData:
                try {
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        getAttendanceData(userObject.getString("userNumber"));
                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.ivCloseHolidays:
                // Only hides the sheet; its list and message stay as they were for the next show.
                publicHolidaysDialog.dismiss();
                break;
            case R.id.ivCloseLeaves:
                leaveDialog.dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts the list over from page 1. A missing "userNumber" throws and is only
        // logged.
        try {
            if (CONSTANTS.haveNetworkConnection(activity)) {
                // Each resume starts the list over from page 1 rather than appending a page.
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                isLoading = false;
                pageNo = 1;
                while (attendanceArr.length() > 0) attendanceArr.remove(0);
                // Redraws the list empty at once instead of keeping the previous rows on screen
                // until page 1 answers.
                attendanceAdapter.notifyDataSetChanged();
                getAttendanceData(userObject.getString("userNumber"));
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getHolidays() {
        try {
            // The spinner stays visible until the response or error callback hides it.
            pbHolidays.setVisibility(View.VISIBLE);
            CONSTANTS.printLog("holidayss aaaadata " + CONSTANTS.URL_LIST_HOLIDAYS);

            // GET request whose body is read as a string and parsed into JSON in the listener.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, CONSTANTS.URL_LIST_HOLIDAYS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                pbHolidays.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(response);
                                CONSTANTS.printLog("response holidays deatata " + response);
                                // Success is judged by the "status" field inside the body being
                                // 200, not by the HTTP status alone.
                                if (jsonObject.getInt("status") == 200) {
                                    // An empty "result" leaves the list without an adapter and
                                    // shows the no-data text in the sheet instead.
                                    if (jsonObject.getJSONArray("result").length() == 0) {
                                        tvPMessage.setText(CONSTANTS.NO_DATA_MSG);
                                    } else {
                                        pbHolidays.setVisibility(View.GONE);
                                        // A new adapter is built over the returned array each time
                                        // a response arrives.
                                        lvPHolidays.setAdapter(new HolidayAdapter(activity, jsonObject.getJSONArray("result")));
                                    }
                                } else {
                                    // For any other status the server's "message" text is shown
                                    // both in the sheet and as a toast.
                                    tvPMessage.setText(jsonObject.getString("message"));
                                    Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A body that is not valid JSON or lacks "status" or "result"
                                // lands here and shows the generic message in the sheet.
                                tvPMessage.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors hide the spinner and put the generic message in
                    // the sheet, with no toast.
                    pbHolidays.setVisibility(View.GONE);
                    error.printStackTrace();
                    tvPMessage.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    VolleyLog.d(" Volley Error", "Error: " + error.getMessage());

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=UTF-8");
                    // The credential comes from a shared constant and is sent as-is after "Basic
                    // ".
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }

                @Override
                public Map<String, String> getParams() {
                    // Returns an empty map, so no form parameters are added to the request.
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }

            };
            // Each call builds its own request queue from the activity context.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            // Uses CONSTANTS.MAX_REQ_TIME as the initial timeout in milliseconds, with Volley's
            // default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-only adapter over the holiday array from one response; rows are built straight from the
     * JSON objects by position.
     */
    private class HolidayAdapter extends BaseAdapter {
        JSONArray adptDataArr;
        Activity activity;
        LayoutInflater layoutInflater;

        public HolidayAdapter(Activity activity, JSONArray adptDataArr) {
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
            // Items are not exposed through the adapter; rows read the array directly in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so no visibility or text from a recycled row
            // can carry over into this one.
            convertView = layoutInflater.inflate(R.layout.holiday_list_item, null);
            try {
                TextView tvDate = convertView.findViewById(R.id.tvDate);
                TextView tvDesc = convertView.findViewById(R.id.tvDesc);
                ImageView ivDate = convertView.findViewById(R.id.ivDate);
                // getString on a JSON null in Android's org.json yields the text "null", so this
                // check also hides the field when the server sends null.
                if ("null".equals(adptDataArr.getJSONObject(position).getString("holiday"))) {
                    tvDesc.setVisibility(View.GONE);
                } else {
                    tvDesc.setText(adptDataArr.getJSONObject(position).getString("holiday"));
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("holidayDate"))) {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    // The date is followed by " - " so it reads as a prefix to the description on
                    // the same row.
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("holidayDate") + " - ");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * POSTs a JSON body asking for the user's leaves ordered by fromDate, newest first, in a
     * single page of up to 100 entries; the number fields are sent as strings.
     */
    private void getAppliedLeaves() {
        try {
            pbLeaves.setVisibility(View.VISIBLE);

            JSONObject leaveObj = new JSONObject();
            // accumulate on a fresh object sets each key once, so the body holds plain values, not
            // arrays.
            leaveObj.accumulate("numPerPage", "100");
            leaveObj.accumulate("orderBy", "fromDate");
            leaveObj.accumulate("orderType", "DESC");
            leaveObj.accumulate("pageNum", "1");
            leaveObj.accumulate("searchKey", "");
            // Throws when the session lacks "userNumber"; the outer catch then shows the generic
            // toast and no request is sent.
            leaveObj.accumulate("userNo", userObject.getString("userNumber"));

            CONSTANTS.printLog(" applied leaves aaaadata " + CONSTANTS.URL_LIST_LEAVE + " object " + leaveObj);

            // JsonObjectRequest sends leaveObj as the JSON body and hands the parsed response
            // object to the listener.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_LIST_LEAVE, leaveObj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                pbLeaves.setVisibility(View.GONE);
                                CONSTANTS.printLog("response  leavess deatata " + response);
                                // As with holidays, success means the body's "status" is 200; an
                                // empty "result" shows the no-data text in the sheet.
                                if (response.getInt("status") == 200) {
                                    if (response.getJSONArray("result").length() == 0) {
                                        pbLeaves.setVisibility(View.GONE);
                                        tvLeaveMessage.setText(CONSTANTS.NO_DATA_MSG);
                                    } else {
                                        pbLeaves.setVisibility(View.GONE);
                                        lvLeaves.setAdapter(new LeaveAdapter(activity, response.getJSONArray("result")));
                                    }
                                } else {
                                    // The server message goes to both the sheet and a toast.
                                    tvLeaveMessage.setText(response.getString("message"));
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                tvLeaveMessage.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only shows the generic toast; the sheet's message text is
                    // not changed here.
                    error.printStackTrace();
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjReq);


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Read-only adapter over the leave array from one response, showing dates, status, reason,
     * approved range and remark for each leave.
     */
    private class LeaveAdapter extends BaseAdapter {
        JSONArray adptDataArr;
        Activity activity;
        LayoutInflater layoutInflater;

        public LeaveAdapter(Activity activity, JSONArray adptDataArr) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, so fields hidden for one leave stay visible for
            // another.
            convertView = layoutInflater.inflate(R.layout.leave_list_item, null);
            try {
                TextView tvFromDate = convertView.findViewById(R.id.tvFromDate);
                ImageView ivFromDate = convertView.findViewById(R.id.ivFromDate);
                TextView tvToDate = convertView.findViewById(R.id.tvToDate);
                ImageView ivToDate = convertView.findViewById(R.id.ivToDate);
                TextView tvLeaveStatus = convertView.findViewById(R.id.tvLeaveStatus);
                TextView tvReason = convertView.findViewById(R.id.tvReason);
                TextView tvApprovalRemark = convertView.findViewById(R.id.tvApprovalRemark);
                TextView tvApprovedFromTo = convertView.findViewById(R.id.tvApprovedFromTo);


                // Each optional field is hidden when the server sends null, which getString
                // returns as the text "null".
                if ("null".equals(adptDataArr.getJSONObject(position).getString("reason"))) {
                    tvReason.setVisibility(View.GONE);
                } else {
                    tvReason.setText("Reason : " + adptDataArr.getJSONObject(position).getString("reason"));
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("approvedFromDate"))) {
                    tvApprovedFromTo.setVisibility(View.GONE);
                } else {
                    // Only approvedFromDate is checked for null; approvedToDate is read as-is, so
                    // a null end date would show as the text "null".
                    tvApprovedFromTo.setText("Approved from : " + adptDataArr.getJSONObject(position).getString("approvedFromDate")
                            + " To " + adptDataArr.getJSONObject(position).getString("approvedToDate"));
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("remark"))) {
                    tvApprovalRemark.setVisibility(View.GONE);
                } else {
                    tvApprovalRemark.setText("Approval remark : " + adptDataArr.getJSONObject(position).getString("remark"));
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("fromDate"))) {
                    tvFromDate.setVisibility(View.GONE);
                    ivFromDate.setVisibility(View.GONE);
                } else {
                    ivFromDate.setVisibility(View.VISIBLE);
                    tvFromDate.setText(adptDataArr.getJSONObject(position).getString("fromDate"));
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("toDate"))) {
                    tvToDate.setVisibility(View.GONE);
                    ivToDate.setVisibility(View.GONE);
                } else {
                    ivToDate.setVisibility(View.VISIBLE);
                    tvToDate.setText(adptDataArr.getJSONObject(position).getString("toDate"));
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("leaveStatus"))) {
                    tvLeaveStatus.setVisibility(View.GONE);
                } else {
                    tvLeaveStatus.setText(adptDataArr.getJSONObject(position).getString("leaveStatus"));
                    // Colors by status text, ignoring case: "approved" or "APPROVED" is green, and
                    // any other value, such as a pending or rejected status, is yellow.
                    if (adptDataArr.getJSONObject(position).getString("leaveStatus").equalsIgnoreCase("Approved")) {
                        // getResources belongs to the outer fragment, so it needs the fragment to
                        // be attached when rows are drawn.
                        tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                    } else {
                        tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        menuYellow = (FloatingActionMenu) view.findViewById(R.id.menu_yellow);
        fabPubHolidays = (FloatingActionButton) view.findViewById(R.id.fabPubHolidays);
        fabApplyLeave = (FloatingActionButton) view.findViewById(R.id.fabApplyLeave);
        fabAppliedLeaves = (FloatingActionButton) view.findViewById(R.id.fabAppliedLeaves);
        fabMyAppliedLeaves = (FloatingActionButton) view.findViewById(R.id.fabMyAppliedLeaves);

        // The own-leaves button is hidden in this screen and the applied-leaves button is
        // relabelled, so the menu offers holidays, apply leave and applied leaves.
        fabMyAppliedLeaves.setVisibility(View.GONE);
        fabAppliedLeaves.setLabelText("Applied Leaves");

        // Hidden without animation so the delayed showMenuButton(true) in onActivityCreated can
        // animate it into view.
        menuYellow.hideMenuButton(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so menuYellow is already found by the time it is added and
        // given listeners here.
        menus.add(menuYellow);

        // The toggle listener is empty; opening and closing the menu triggers no extra work.
        menuYellow.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {

            }
        });

        fabPubHolidays.setOnClickListener(clickListener);
        fabApplyLeave.setOnClickListener(clickListener);
        fabAppliedLeaves.setOnClickListener(clickListener);

        // The first menu in the list appears after 400 ms and each later one 150 ms after the
        // previous, for example a second entry at 550 ms.
        int delay = 400;
        for (final FloatingActionMenu menu : menus) {
            // final lets the runnable capture the loop's current menu, so each post reveals its
            // own menu.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.fabPubHolidays:
                    // Shows the holiday sheet with whatever onCreateView's load has put in it so
                    // far.
                    publicHolidaysDialog.show();
                    break;
                case R.id.fabApplyLeave:
                    // The shared tab index is set to 4 before moving on; what that value selects
                    // is decided outside this class.
                    CONSTANTS.CURRENT_TAB = 4;
                    intent = new Intent(activity, ApplyLeaveActivity.class);
                    startActivity(intent);
                    // Finishing the host activity takes it off the back stack, so leaving the
                    // apply-leave screen does not return here.
                    activity.finish();
                    break;
                case R.id.fabAppliedLeaves:
                    leaveDialog.show();
                    break;
            }
        }
    };

    /**
     * Requests attendance page pageNo for userNo and appends its rows to the shared array; success
     * and failure both clear isLoading, so the next tap or resume can load again.
     */
    private void getAttendanceData(String userNo) {
        if (isLoading) return;
        // Set before the request is built, so a second call made before this one's callback
        // arrives returns at the guard above.
        isLoading = true;
        try {
            pbLoadMore.setVisibility(View.VISIBLE);
            // The footer text stays visible during loading; a tap then is ignored until the page
            // in flight has answered.
            tvNoMoreData.setVisibility(View.VISIBLE);

            JSONObject requestObj = new JSONObject();
            // Page size comes from a shared constant; together with pageNum it tells the server
            // which slice to return, newest attendanceId first.
            requestObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            requestObj.accumulate("orderBy", "attendanceId");
            requestObj.accumulate("orderType", "DESC");
            // pageNum is sent as a number, unlike the leave request, which sends its number fields
            // as strings.
            requestObj.accumulate("pageNum", pageNo);
            requestObj.accumulate("searchKey", "");
            requestObj.accumulate("userNo", userNo);

            CONSTANTS.printLog("attendance list urlll " + CONSTANTS.URL_LIST_LEAD + " attendance obj " + requestObj.toString());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_LIST_ATTENDANCE, requestObj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared first so a parse failure below still lets the next tap
                            // retry.
                            isLoading = false;
                            try {
                                CONSTANTS.printLog("response of attendance " + response.toString());
                                if (response.getInt("status") == 200) {
                                    // An empty page puts the no-data text in the footer and leaves
                                    // pageNo unchanged, so the next tap asks for the same page
                                    // again.
                                    if (response.getJSONArray("result").length() == 0) {
                                        pbLoadMore.setVisibility(View.GONE);
                                        tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                    } else {
                                        pbLoadMore.setVisibility(View.GONE);
                                        // Appends rows in server order after those already shown;
                                        // for example, if page 1 gave 10 rows and page 2 gives 10
                                        // more, the adapter then shows 20.
                                        for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                            attendanceArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }

                                        attendanceAdapter.notifyDataSetChanged();
                                        // Advanced only after rows arrive, so after the first full
                                        // page pageNo becomes 2 and a footer tap asks for page 2.
                                        pageNo = pageNo + 1;
                                    }
                                } else {
                                    pbLoadMore.setVisibility(View.GONE);
                                    // For a non-200 status the server message replaces the footer
                                    // text and is also shown as a toast; pageNo stays the same for
                                    // a retry.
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
                    // Clearing the flag on error keeps a failed page from blocking every later
                    // load.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Stored before the request is queued so onResume can cancel it; each new page
            // replaces the reference, since at most one page is in flight.
            pageRequest = jsonObjReq;
            requestQueue.add(jsonObjReq);

        } catch (Exception e) {
            // Building the request failed, for example a JSON error, so the flag is cleared here
            // too, or no later load could start.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adapter over the shared attendance array, drawing one row per attendance record with its
     * date and status.
     */
    private class AttendanceAdapter extends BaseAdapter {
        JSONArray adptDataArr;
        Activity activity;
        LayoutInflater layoutInflater;

        public AttendanceAdapter(Activity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Reads the live length of the shared array, so appended or removed rows are counted
            // once notifyDataSetChanged runs.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so the status or date hidden for one record
            // never stays hidden for another.
            convertView = layoutInflater.inflate(R.layout.attendance_list_item, null);
            try {
                TextView tvAttendanceStatus = convertView.findViewById(R.id.tvAttendanceStatus);
                TextView tvAttendanceDate = convertView.findViewById(R.id.tvAttendanceDate);
                ImageView ivDate = convertView.findViewById(R.id.ivDate);
                if ("null".equals(adptDataArr.getJSONObject(position).getString("status"))) {
                    tvAttendanceStatus.setVisibility(View.GONE);
                } else {
                    // The status is shown in upper case, so "present" appears as "PRESENT".
                    tvAttendanceStatus.setText(adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                }

                if ("null".equals(adptDataArr.getJSONObject(position).getString("attendanceDate"))) {
                    tvAttendanceDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    // The date is followed by " - " so it reads as a prefix to the status text on
                    // the same row.
                    tvAttendanceDate.setText(adptDataArr.getJSONObject(position).getString("attendanceDate") + " - ");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
