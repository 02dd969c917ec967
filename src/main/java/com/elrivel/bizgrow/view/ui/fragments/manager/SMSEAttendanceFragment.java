/*
 * Shows a paged attendance list and three bottom sheets: public holidays, leaves fetched as
 * "se-leaves" and leaves fetched as "sm-leaves". onAttach stores the host activity, which every
 * later step uses. onCreateView builds the list, its load-more footer and the sheets, then fetches
 * holidays and both leave lists once. onResume empties the shared attendanceArr and fetches page 1
 * again; each footer tap fetches pageNo, and pageNo advances only when a page returns rows. A
 * floating action menu, revealed after a short delay, opens the sheets or starts
 * ApplyLeaveActivity, and a leave row can hand off to LeaveApproveActivity.
 */
package com.elrivel.bizgrow.view.ui.fragments.manager;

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
import com.elrivel.bizgrow.view.ui.activity.LeaveApproveActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSEAttendanceFragment extends Fragment implements View.OnClickListener{
    /**
     * lvAttendance is the fragment's own paged list; lvPHolidays, lvLeaves and lvMyLeaves sit
     * inside the three bottom sheets that onCreateView builds.
     */
    ListView lvAttendance,lvLeaves,lvPHolidays,lvMyLeaves;
    /**
     * Set in onAttach only when the context is an Activity; request queues, toasts, dialogs,
     * inflaters and adapters all use it, so it must be set before onCreateView runs.
     */
    public Activity activity;
    AttendanceAdapter attendanceAdapter;
    ImageView ivCloseHolidays,ivCloseLeave;
    BottomSheetDialog publicHolidaysDialog,leaveDialog,myLeavesDialog;
    /**
     * The session object read in onCreateView; its "userId" and "userNumber" values go into the
     * request bodies and the approval hand-off.
     */
    JSONObject userObject;

    /**
     * Footer of lvAttendance; its tvNoMoreData is both the tap target that loads the next page and
     * the line where load messages appear.
     */
    View loadMoreView;
    ProgressBar pbLoadMore, pbHolidays, pbLeaves, pbMyLeaves;
    TextView tvPMessage,tvLeaveMessage, tvMyLeaveMessage, tvNoMoreData;

    private FloatingActionButton fabPubHolidays, fabApplyLeave, fabAppliedLeaves, fabMyAppliedLeaves;
    private FloatingActionMenu menuYellow;
    /**
     * Menus revealed one after another in onActivityCreated; only menuYellow is ever added.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    /**
     * Posts the delayed reveal of the menu buttons.
     */
    private Handler mUiHandler = new Handler();

    /**
     * Used only by the apply-leave button.
     */
    Intent intent = null;
    /**
     * Rows of every page loaded so far, in arrival order. AttendanceAdapter holds this same array,
     * so appending or removing here and then calling notifyDataSetChanged is how the list changes.
     */
    JSONArray attendanceArr = new JSONArray();
    /**
     * Next page to request. Starts at 1, onResume resets it to 1, and it advances only after a
     * page that has rows: after pages 1 and 2 both return rows it is 3.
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
     * Shown by updateLeave while its request is pending; both of that request's listeners dismiss
     * it.
     */
    public ProgressDialog progressDialog;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        // All setup sits in one try, so a failure at any step skips every later step, shows the
        // common error toast, and still returns the partly built view.
        try{
            lvAttendance = rootView.findViewById(R.id.lvAttendance);
            userObject = CONSTANTS.getSession(activity);

            // Each sheet is built now but shown only when its floating button is tapped; its views
            // are looked up through the dialog, which works only after setContentView.
            publicHolidaysDialog = new BottomSheetDialog(activity);
            View holidaysSheetView = this.getLayoutInflater().inflate(R.layout.public_holidays_sheet, null);
            publicHolidaysDialog.setContentView(holidaysSheetView);
            lvPHolidays = publicHolidaysDialog.findViewById(R.id.lvPHolidays);
            ivCloseHolidays = publicHolidaysDialog.findViewById(R.id.ivCloseHolidays);
            ivCloseHolidays.setOnClickListener(this);
            pbHolidays = publicHolidaysDialog.findViewById(R.id.pbHolidays);
            tvPMessage = publicHolidaysDialog.findViewById(R.id.tvPMessage);

            leaveDialog = new BottomSheetDialog(activity);
            View leavesSheetView = this.getLayoutInflater().inflate(R.layout.leaves_sheet, null);
            leaveDialog.setContentView(leavesSheetView);
            lvLeaves = leaveDialog.findViewById(R.id.lvLeave);
            ivCloseLeave = leaveDialog.findViewById(R.id.ivCloseLeaves);
            ivCloseLeave.setOnClickListener(this);
            pbLeaves = leaveDialog.findViewById(R.id.pbLeaves);
            tvLeaveMessage = leaveDialog.findViewById(R.id.tvLeaveMessage);

            myLeavesDialog = new BottomSheetDialog(activity);
            // Both leave sheets inflate the same leaves_sheet layout, so their views share ids.
            // ivCloseLeave is assigned again and from here on refers to this sheet's icon; this
            // sheet's spinner and message have their own fields.
            View myLeavesSheetView = this.getLayoutInflater().inflate(R.layout.leaves_sheet, null);
            myLeavesDialog.setContentView(myLeavesSheetView);
            lvMyLeaves = myLeavesDialog.findViewById(R.id.lvLeave);
            ivCloseLeave = myLeavesDialog.findViewById(R.id.ivCloseLeaves);
            ivCloseLeave.setOnClickListener(this);
            pbMyLeaves = myLeavesDialog.findViewById(R.id.pbLeaves);
            tvMyLeaveMessage = myLeavesDialog.findViewById(R.id.tvLeaveMessage);

            // The footer is inflated with no parent, since ListView attaches it when addFooterView
            // is called.
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar)loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            // The footer is added before setAdapter, which older ListView versions require; the
            // footer stays below the rows however many pages load.
            lvAttendance.addFooterView(loadMoreView);

            // The adapter wraps attendanceArr itself, not a copy of it, so later appends show
            // after notifyDataSetChanged.
            attendanceAdapter = new AttendanceAdapter(activity,attendanceArr);
            lvAttendance.setAdapter(attendanceAdapter);

            // Holidays and both leave lists are fetched once per view creation. Attendance is
            // fetched in onResume instead, so it loads afresh each time the fragment resumes.
            if(CONSTANTS.haveNetworkConnection(activity)){
                getHolidays();
                // "sm-leaves" fills lvMyLeaves and "se-leaves" fills lvLeaves, each with its own
                // sheet's progress bar and message.
                getAppliedLeaves("sm-leaves");
                getAppliedLeaves("se-leaves");
            }
            else{
                // Without a network only this toast appears; the sheets stay empty until the view
                // is created again.
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Handles the footer tap and the close icons of the three sheets; the floating buttons use
        // clickListener instead.
        switch (view.getId()){
            // Each tap asks for the page in pageNo. The isLoading guard in getAttendanceData drops
            // taps that come while a page is pending.
            case R.id.tvNoMoreData:
                try {
                    if(CONSTANTS.haveNetworkConnection(activity))
                        getAttendanceData(userObject.getInt("userId"));
                    else
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.ivCloseHolidays:
                publicHolidaysDialog.dismiss();
                break;

            // Both leave sheets give their close icon the same id, so a tap on either icon
            // dismisses both sheets; dismissing the one not showing changes nothing visible.
            case R.id.ivCloseLeaves:
                leaveDialog.dismiss();
                myLeavesDialog.dismiss();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Every resume starts over from the first page. The adapter holds this same
            // attendanceArr, so it is emptied in place.
            // A page still in flight would fill the emptied list as its first page: drop its
            // answer, so the load below runs.
            if (pageRequest != null) pageRequest.cancel();
            // Volley delivers no answer for a cancelled request, so its listener would never clear
            // isLoading; clearing it here keeps the guard from blocking the reload below.
            isLoading = false;
            pageNo = 1;
            while (attendanceArr.length() > 0) attendanceArr.remove(0);
            // The list is shown empty right away instead of waiting for page 1 to arrive.
            attendanceAdapter.notifyDataSetChanged();
            if(CONSTANTS.haveNetworkConnection(activity))
                getAttendanceData(userObject.getInt("userId"));
            else
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity leaves activity unset, and the later steps depend on
        // it.
        if(context instanceof Activity){
            activity = (Activity)context;
        }

    }

    /**
     * Fetches the public holidays with a GET request. Rows go to a new HolidayAdapter on
     * lvPHolidays; an empty result shows the no-data message, a non-200 status shows the server
     * message in the sheet and as a toast, and failures show the common error text.
     */
    private void getHolidays() {
        try{
            pbHolidays.setVisibility(View.VISIBLE);
            CONSTANTS.printLog("holidayss aaaadata " + CONSTANTS.URL_LIST_HOLIDAYS);
            StringRequest req = new StringRequest(Request.Method.GET, CONSTANTS.URL_LIST_HOLIDAYS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The spinner is hidden as soon as any answer arrives, before the
                                // body is checked, so a parse failure also hides it.
                                pbHolidays.setVisibility(View.GONE);
                                JSONObject responseObj = new JSONObject(response);
                                CONSTANTS.printLog("response holidays deatata " + response);

                                // "status" is a field of the JSON body, read apart from the HTTP
                                // status of the reply.
                                if (responseObj.getInt("status") == 200) {
                                    if (responseObj.getJSONArray("result").length() == 0) {
                                        tvPMessage.setText(CONSTANTS.NO_DATA_MSG);
                                    } else {
                                        pbHolidays.setVisibility(View.GONE);
                                        lvPHolidays.setAdapter(new HolidayAdapter(activity,responseObj.getJSONArray("result")));

                                    }
                                } else {
                                    tvPMessage.setText(responseObj.getString("message"));
                                    Toast.makeText(activity, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                tvPMessage.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pbHolidays.setVisibility(View.GONE);
                    error.printStackTrace();
                    tvPMessage.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
                }
            }) {
                // Every request in this fragment sends a JSON content type and Basic authorization
                // built from CONSTANTS.authCodeBase64.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

                // No parameters are added; the request carries only the URL and these headers.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };

            // A new queue is made for each call instead of sharing one.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            // Timeout is CONSTANTS.MAX_REQ_TIME milliseconds, with Volley's default retry count
            // and backoff multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts a leave-list query for the first page of up to 100 leaves, newest fromDate first.
     * "se-leaves" filters by "id" set to the session userId, and "sm-leaves" filters by "userNo"
     * set to userNumber. Any other type sends neither filter, uses the "se-leaves" sheet's spinner
     * and message, and puts its rows in no list.
     */
    private void getAppliedLeaves(final String type) {
        try{
            // The spinner and message of the sheet this type fills.
            final ProgressBar pbLeaves = type.equalsIgnoreCase("sm-leaves") ? pbMyLeaves : this.pbLeaves;
            final TextView tvLeaveMessage = type.equalsIgnoreCase("sm-leaves") ? tvMyLeaveMessage : this.tvLeaveMessage;
            pbLeaves.setVisibility(View.VISIBLE);
            JSONObject postDataObj = new JSONObject();
            // numPerPage and pageNum are sent as JSON strings here, whereas getAttendanceData
            // sends pageNum as a number.
            postDataObj.accumulate("numPerPage","100");
            postDataObj.accumulate("orderBy","fromDate");
            postDataObj.accumulate("orderType","DESC");
            postDataObj.accumulate("pageNum","1");
            postDataObj.accumulate("searchKey","");
            if(type.equalsIgnoreCase("se-leaves"))
                postDataObj.accumulate("id",userObject.getString("userId"));
            else if(type.equalsIgnoreCase("sm-leaves"))
                postDataObj.accumulate("userNo",userObject.getString("userNumber"));

            CONSTANTS.printLog(" applied leaves aaaadata " + CONSTANTS.URL_LIST_LEAVE + " object " + postDataObj);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_LEAVE, postDataObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        pbLeaves.setVisibility(View.GONE);
                        CONSTANTS.printLog("response  leavess deatata " + response);

                        // Each answer that has rows gets a new LeaveAdapter over its own result
                        // array, carrying the type so the rows know which sheet they are in.
                        if (response.getInt("status") == 200) {
                            if (response.getJSONArray("result").length() == 0) {
                                pbLeaves.setVisibility(View.GONE);
                                tvLeaveMessage.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLeaves.setVisibility(View.GONE);
                                if(type.equalsIgnoreCase("se-leaves"))
                                    lvLeaves.setAdapter(new LeaveAdapter(activity,response.getJSONArray("result"),type));
                                else if(type.equalsIgnoreCase("sm-leaves"))
                                    lvMyLeaves.setAdapter(new LeaveAdapter(activity,response.getJSONArray("result"),type));

                            }
                        } else {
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
                    // A transport failure shows only the toast; the sheet's message line keeps its
                    // earlier text.
                    error.printStackTrace();
                    Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            req.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(req);

        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu button starts hidden here; onActivityCreated shows it again after a delay, once
        // the click listeners are set.
        menuYellow = (FloatingActionMenu)view.findViewById(R.id.menu_yellow);
        fabPubHolidays = (FloatingActionButton)view.findViewById(R.id.fabPubHolidays);
        fabApplyLeave = (FloatingActionButton)view.findViewById(R.id.fabApplyLeave);
        fabAppliedLeaves = (FloatingActionButton)view.findViewById(R.id.fabAppliedLeaves);
        fabMyAppliedLeaves = (FloatingActionButton)view.findViewById(R.id.fabMyAppliedLeaves);
        menuYellow.hideMenuButton(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // menuYellow is added each time onActivityCreated runs.
        menus.add(menuYellow);

        // The toggle listener does nothing; opening and closing is left to the menu itself.
        menuYellow.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });

        fabPubHolidays.setOnClickListener(clickListener);
        fabApplyLeave.setOnClickListener(clickListener);
        fabAppliedLeaves.setOnClickListener(clickListener);
        fabMyAppliedLeaves.setOnClickListener(clickListener);

        // The first menu appears after 400 ms and each later menu 150 ms after the one before it;
        // with the single menu here, the button shows at 400 ms.
        int delay = 400;
        for (final FloatingActionMenu menu : menus) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }
    }

    /**
     * Routes the four floating buttons: three show a prebuilt sheet and one opens the leave
     * application screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.fabPubHolidays:
                    publicHolidaysDialog.show();
                    break;

                case R.id.fabApplyLeave:
                    // Sets the shared CONSTANTS.CURRENT_TAB to 5 before leaving for
                    // ApplyLeaveActivity, as the approve link in LeaveAdapter also does.
                    CONSTANTS.CURRENT_TAB = 5;
                    intent = new Intent(activity, ApplyLeaveActivity.class);
                    startActivity(intent);
                    break;

                case R.id.fabAppliedLeaves:
                    leaveDialog.show();
                    break;

                case R.id.fabMyAppliedLeaves:
                    myLeavesDialog.show();
                    break;

            }
        }
    };

    /**
     * Lists the holiday rows by position straight from the JSON array; getItem and getItemId
     * return fixed values and nothing in this fragment reads them.
     */
    private class HolidayAdapter extends BaseAdapter {

        Activity activity;
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;

        public HolidayAdapter(Activity activity, JSONArray array){
            this.activity = activity;
            this.adptDataArr = array;
            this.layoutInflater = LayoutInflater.from(activity);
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
            // A new row is inflated on every call and convertView is ignored, so each row starts
            // from the layout's default visibility instead of from a recycled row's state.
            convertView = layoutInflater.inflate(R.layout.holiday_list_item, null);

            // A row whose object lacks "holiday" or "holidayDate" throws here; the catch leaves
            // the rest of that row at its layout defaults.
            try{
                TextView tvDate = convertView.findViewById(R.id.tvDate);
                TextView tvDesc = convertView.findViewById(R.id.tvDesc);
                ImageView ivDate = convertView.findViewById(R.id.ivDate);

                if (adptDataArr.getJSONObject(position).getString("holiday") == "null") {
                    tvDesc.setVisibility(View.GONE);
                } else {
                    tvDesc.setText(adptDataArr.getJSONObject(position).getString("holiday"));
                }

                if (adptDataArr.getJSONObject(position).getString("holidayDate") == "null") {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    // The date is shown with a trailing " - ".
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("holidayDate") + " - ");
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Reads the shared attendanceArr by position; getCount returns its live length, so each
     * appended page and each emptying in onResume shows up after notifyDataSetChanged.
     */
    private class AttendanceAdapter extends BaseAdapter {

        Activity activity;
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;

        public AttendanceAdapter(Activity activity, JSONArray array){
            this.activity = activity;
            this.adptDataArr = array;
            this.layoutInflater = LayoutInflater.from(activity);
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
            convertView = layoutInflater.inflate(R.layout.sm_se_attendance_list_item, null);

            try{
                TextView tvStatus = convertView.findViewById(R.id.tvAttendanceStatus);
                TextView tvDate = convertView.findViewById(R.id.tvAttendanceDate);
                TextView tvName = convertView.findViewById(R.id.tvAttendanceName);

                ImageView ivDate = convertView.findViewById(R.id.ivDate);

                // Shows first name, last name and role as "first last  (role)", with two spaces
                // before the parenthesis. A missing "user" or "role" object throws, and the catch
                // below leaves the status and date views at their defaults.
                tvName.setText(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName") + "  (" + adptDataArr.getJSONObject(position).getJSONObject("user").getJSONObject("role").getString("role") + ")");

                if (adptDataArr.getJSONObject(position).getString("status") == "null") {
                    tvStatus.setVisibility(View.GONE);
                } else {
                    // The status is shown in upper case.
                    tvStatus.setText(adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                }

                if (adptDataArr.getJSONObject(position).getString("attendanceDate") == "null") {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("attendanceDate") + " - ");
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Lists leave rows and uses the type given by getAppliedLeaves to decide whether the approve
     * link may appear.
     */
    private class LeaveAdapter extends BaseAdapter {

        Activity activity;
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;
        String type;

        public LeaveAdapter(Activity activity, JSONArray array, String type){
            this.activity = activity;
            this.adptDataArr = array;
            this.layoutInflater = LayoutInflater.from(activity);
            this.type = type;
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
            convertView = layoutInflater.inflate(R.layout.sm_se_leave_list_item, null);

            try{
                TextView tvApproveLeave = convertView.findViewById(R.id.tvApproveLeave);
                TextView tvFromDate = convertView.findViewById(R.id.tvFromDate);
                ImageView ivFromDate = convertView.findViewById(R.id.ivFromDate);
                TextView tvToDate = convertView.findViewById(R.id.tvToDate);
                ImageView ivToDate = convertView.findViewById(R.id.ivToDate);
                TextView tvLeaveStatus = convertView.findViewById(R.id.tvLeaveStatus);

                TextView tvReason = convertView.findViewById(R.id.tvReason);
                TextView tvSEName = convertView.findViewById(R.id.tvSEName);
                TextView tvApprovalRemark = convertView.findViewById(R.id.tvApprovalRemark);
                TextView tvApprovedFromTo = convertView.findViewById(R.id.tvApprovedFromTo);

                // Name only, with no role, unlike the attendance rows.
                tvSEName.setText(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName"));

                if (adptDataArr.getJSONObject(position).getString("reason") == "null") {
                    tvReason.setVisibility(View.GONE);
                } else {
                    tvReason.setText("Leave reason : " + adptDataArr.getJSONObject(position).getString("reason"));
                }

                if (adptDataArr.getJSONObject(position).getString("approvedFromDate") == "null") {
                    tvApprovedFromTo.setVisibility(View.GONE);
                } else {
                    // Shows the approved range as "Approved from : <from> To <to>", reading
                    // approvedToDate without a check of its own.
                    tvApprovedFromTo.setText("Approved from : " + adptDataArr.getJSONObject(position).getString("approvedFromDate") + " To " + adptDataArr.getJSONObject(position).getString("approvedToDate"));
                }

                if (adptDataArr.getJSONObject(position).getString("remark") == "null") {
                    tvApprovalRemark.setVisibility(View.GONE);
                } else {
                    tvApprovalRemark.setText("Approval remark : " + adptDataArr.getJSONObject(position).getString("remark"));
                }

                if (adptDataArr.getJSONObject(position).getString("fromDate") == "null") {
                    tvFromDate.setVisibility(View.GONE);
                    ivFromDate.setVisibility(View.GONE);
                } else {
                    ivFromDate.setVisibility(View.VISIBLE);
                    tvFromDate.setText(adptDataArr.getJSONObject(position).getString("fromDate"));
                }

                if (adptDataArr.getJSONObject(position).getString("toDate") == "null") {
                    tvToDate.setVisibility(View.GONE);
                    ivToDate.setVisibility(View.GONE);
                } else {
                    ivToDate.setVisibility(View.VISIBLE);
                    tvToDate.setText(adptDataArr.getJSONObject(position).getString("toDate"));
                }


                // This pass sets the status text, colour and approve link from "leaveStatus":
                // Approved gives green with the link hidden, Rejected gives red with the link
                // hidden, and any other value gives yellow with the link shown. A row with no
                // status shows the link and hides the status.
                if (adptDataArr.getJSONObject(position).getString("leaveStatus") == "null") {
                    tvLeaveStatus.setVisibility(View.GONE);
                    tvApproveLeave.setVisibility(View.VISIBLE);
                } else {
                    tvLeaveStatus.setText(adptDataArr.getJSONObject(position).getString("leaveStatus").toUpperCase());
                    if(adptDataArr.getJSONObject(position).getString("leaveStatus").equalsIgnoreCase("Approved")) {
                        tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                        tvApproveLeave.setVisibility(View.GONE);
                    }
                    else if(adptDataArr.getJSONObject(position).getString("leaveStatus").equalsIgnoreCase("Rejected")) {
                        tvApproveLeave.setVisibility(View.GONE);
                        tvLeaveStatus.setVisibility(View.VISIBLE);
                        tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                    }
                    else {
                        tvApproveLeave.setVisibility(View.VISIBLE);
                        tvLeaveStatus.setVisibility(View.VISIBLE);
                        tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                    }
                }

                // The type then decides the link: "sm-leaves" rows never show it. "se-leaves" rows
                // show it and then run the same leaveStatus rules again, so Approved and Rejected
                // rows still end with it hidden.
                if(type.equalsIgnoreCase("sm-leaves")){
                    tvApproveLeave.setVisibility(View.GONE);
                }
                else if(type.equalsIgnoreCase("se-leaves")){
                    tvApproveLeave.setVisibility(View.VISIBLE);

                    if (adptDataArr.getJSONObject(position).getString("leaveStatus") == "null") {
                        tvLeaveStatus.setVisibility(View.GONE);
                        tvApproveLeave.setVisibility(View.VISIBLE);
                    } else {
                        tvLeaveStatus.setText(adptDataArr.getJSONObject(position).getString("leaveStatus").toUpperCase());
                        if(adptDataArr.getJSONObject(position).getString("leaveStatus").equalsIgnoreCase("Approved")) {
                            tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                            tvApproveLeave.setVisibility(View.GONE);
                        }
                        else if(adptDataArr.getJSONObject(position).getString("leaveStatus").equalsIgnoreCase("Rejected")) {
                            tvApproveLeave.setVisibility(View.GONE);
                            tvLeaveStatus.setVisibility(View.VISIBLE);
                            tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                        }
                        else {
                            tvApproveLeave.setVisibility(View.VISIBLE);
                            tvLeaveStatus.setVisibility(View.VISIBLE);
                            tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorYellow));
                        }

                    }
                }

                // Tapping the link closes the "se-leaves" sheet, sets CURRENT_TAB to 5, and passes
                // {approveUserId, leaveId} as the JSON string extra "leave_obj" to
                // LeaveApproveActivity.
                tvApproveLeave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            leaveDialog.dismiss();
                            CONSTANTS.CURRENT_TAB = 5;
                            JSONObject postDataJSONObject = new JSONObject();
                            // approveUserId is the signed-in user from the session, while leaveId
                            // comes from the row at the captured position.
                            postDataJSONObject.accumulate("approveUserId", userObject.getString("userId"));
                            postDataJSONObject.accumulate("leaveId",adptDataArr.getJSONObject(position).getString("leaveId"));
                            Intent intent = new Intent(activity, LeaveApproveActivity.class);
                            intent.putExtra("leave_obj",postDataJSONObject.toString());
                            activity.startActivity(intent);
                            // The host activity finishes after starting the approval screen, so
                            // going back from that screen does not return to this activity
                            // instance.
                            activity.finish();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });

            }
            catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Posts one attendance page query for the given user, newest attendanceId first, and appends
     * any returned rows to attendanceArr. The isLoading flag allows only one page in flight, and
     * pageRequest keeps it so onResume can cancel it.
     */
    private void getAttendanceData(int userId) {
        try{
            // A repeated call while a page is pending returns here and does nothing.
            if (isLoading) return;
            isLoading = true;
            pbLoadMore.setVisibility(View.VISIBLE);
            // The footer line stays visible during the load, so it can still show the text from
            // the previous result until this answer replaces it.
            tvNoMoreData.setVisibility(View.VISIBLE);
            JSONObject postDataObj = new JSONObject();
            postDataObj.accumulate("numPerPage",CONSTANTS.NUM_PER_PAGE);
            postDataObj.accumulate("orderBy","attendanceId");
            postDataObj.accumulate("orderType","DESC");
            postDataObj.accumulate("pageNum",pageNo);
            postDataObj.accumulate("searchKey","");
            postDataObj.accumulate("id",userId);

            CONSTANTS.printLog("attendance list urlll " + CONSTANTS.URL_LIST_LEAD + " attendance obj " +postDataObj.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_LIST_ATTENDANCE, postDataObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The flag is cleared before the body is parsed, so a bad body still lets the
                    // next footer tap try again.
                    isLoading = false;
                    try{
                        CONSTANTS.printLog("response of attendance " + response.toString());

                        if(response.getInt("status") == 200){
                            // An empty page leaves pageNo unchanged and shows the no-data text, so
                            // a later tap asks for the same page again.
                            if(response.getJSONArray("result").length() == 0){
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            }else{
                                pbLoadMore.setVisibility(View.GONE);
                                // Rows go after those already held. With 10 rows loaded and a page
                                // of 10 arriving, the adapter shows 20 and pageNo goes from 2 to
                                // 3.
                                for(int i =0;i<response.getJSONArray("result").length();i++){
                                    attendanceArr.put(response.getJSONArray("result").getJSONObject(i));
                                }
                                attendanceAdapter.notifyDataSetChanged();
                                pageNo++;
                            }

                        }
                        else{
                            // On a non-200 status pageNo also stays, so the next tap retries the
                            // same page.
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic "+ CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is kept before it is queued, so onResume can cancel it at any point
            // after this.
            pageRequest = jsonObjectRequest;
            requestQueue.add(jsonObjectRequest);

        }
        catch (Exception e){
            // A failure before queuing clears the flag as well, or every later tap would return at
            // the guard.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the given leave update to CONSTANTS.URL_UPDATE_LEAVE behind a modal progress dialog. A
     * 200 status ends silently; any other status shows the server message, and failures show the
     * common error toast.
     */
    private void updateLeave(final JSONObject updateLeaveObj) {
        try{
            progressDialog= new ProgressDialog(activity);
            progressDialog.setMessage("Please wait while we process your request...");
            // Back presses cannot dismiss the dialog; only the two listeners below close it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("update leave urlll " + CONSTANTS.URL_UPDATE_LEAVE + " leave obj " +updateLeaveObj.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_UPDATE_LEAVE, updateLeaveObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // The dialog is dismissed before the body is read, so a bad body does not
                        // leave it on screen.
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of update leave " + response.toString());

                        if(response.getInt("status") != 200)
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();

                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic "+ CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);

        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
        }
    }

}
