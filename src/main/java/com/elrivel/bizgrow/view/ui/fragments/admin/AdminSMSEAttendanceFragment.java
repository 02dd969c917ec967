/*
 * Shows an admin a paged list of attendance records, keeping only rows whose user role matches
 * type, beside bottom sheets for public holidays, all applied leaves and a user picker that opens
 * one user's attendance screen. onAttach supplies the Activity that every dialog, toast and Volley
 * queue is built from. onCreateView builds the sheets, the list with its load-more footer and an
 * adapter over the shared attendanceArr, then fetches holidays and leaves once. Each onResume
 * cancels any page in flight, empties attendanceArr in place and loads page 1; each tap on the
 * footer text then loads the next page through getAttendanceData, with pageNo and isLoading
 * keeping the pages in order. onViewCreated and onActivityCreated set up the floating menu, whose
 * buttons open the sheets or start other activities.
 */
package com.elrivel.bizgrow.view.ui.fragments.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.elrivel.bizgrow.view.ui.activity.ActivityViewAttendance;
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

/**
 * Silences the lint check on fragments with a non-default constructor. The typed constructor still
 * survives recreation because it also copies type into the arguments.
 */
@SuppressLint("ValidFragment")
public class AdminSMSEAttendanceFragment extends Fragment implements View.OnClickListener{

    /**
     * Message lines in the holidays and leaves sheets. When no list can be shown they hold the
     * server message, NO_DATA_MSG or COMMON_EXCEPTION_MSG.
     */
    TextView tvPMessage, tvLeaveMessage;
    /**
     * lvAttendance is the main list; the other three live inside bottom sheets built in
     * onCreateView.
     */
    ListView lvPHolidays, lvLeaves, lvAttendance, lvViewAttendance;
    /**
     * Session object read in onCreateView. Its userId is read when attendance pages load and is
     * sent as approveUserId from the leave rows.
     */
    JSONObject userObject;
    BottomSheetDialog publicHolidaysDialog, leaveDialog;
    /**
     * Set in onAttach only when the context is an Activity. Every dialog, toast, inflater and
     * request queue in this class is built from it.
     */
    public Activity activity;
    ImageView ivCloseLeave, ivCloseHolidays;
    ProgressBar pbHolidays, pbLeaves;
    /**
     * tvNoMoreData is both the footer's status text and the tap target that loads the next page.
     * tvView is the title of the user picker sheet and is set to the chosen user's name.
     */
    TextView tvNoMoreData, tvView;
    ProgressBar pbLoadMore;
    /**
     * 1-based number of the next attendance page to request. It starts at 1 and moves up by one
     * after each page that returned rows, whether or not type kept any of them.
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
     * Reads attendanceArr directly, so rows appended to or removed from that array appear after
     * notifyDataSetChanged.
     */
    AttendanceAdapter attendanceAdapter;
    View loadMoreView;
    String salesManagerId,salesExecutiveId;
    /**
     * Rows on screen, shared by reference with attendanceAdapter. It is emptied in place rather
     * than replaced, so the adapter keeps seeing the same array.
     */
    JSONArray attendanceArr = new JSONArray();
    /**
     * Blocking dialog shown while updateLeave's request runs; each call makes a new one.
     */
    public ProgressDialog progressDialog;
    private FloatingActionButton fabPubHolidays, fabApplyLeave, fabAppliedLeaves, fabMyAppliedLeaves;
    private FloatingActionMenu menuYellow;
    /**
     * Menus revealed one after another in onActivityCreated; only menuYellow is ever added.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    /**
     * Created along with the field, so it posts to the looper of the thread that constructs the
     * fragment. It runs the delayed menu reveal.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Role filter for attendance rows. "ALL" keeps every row, and "Sales Executive" or "Sales
     * Manager" keeps rows whose user.role.role matches it ignoring case. Any other value keeps
     * none.
     */
    String type;

    /**
     * Used when the system recreates the fragment; onCreateView then restores type from the
     * arguments.
     */
    public AdminSMSEAttendanceFragment() {
    }

    /**
     * For rows to be kept, type must be "ALL", "Sales Executive" or "Sales Manager". It is also
     * kept in the arguments, which onCreateView reads back when the system recreates the fragment
     * through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public AdminSMSEAttendanceFragment(String type) {
        this.type=type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments win over the field, so a recreated fragment, whose field starts null, gets
        // the same filter back.
        if (getArguments() != null) type = getArguments().getString("type");
        final View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        // Any failure while wiring views is printed and toasted, and the partly set up view is
        // still returned.
        try{
            lvAttendance = view.findViewById(R.id.lvAttendance);

            // Read once per view creation; onResume, the footer tap and the leave approve action
            // all read userId from this object.
            userObject = CONSTANTS.getSession(activity);

            //public holiday setup
            publicHolidaysDialog=new BottomSheetDialog(activity);
            // Each sheet's layout is set before its children are looked up through the dialog,
            // because findViewById on the dialog searches its content.
            View holidaysSheetView = getLayoutInflater().inflate(R.layout.public_holidays_sheet, null);
            publicHolidaysDialog.setContentView(holidaysSheetView);
            lvPHolidays = publicHolidaysDialog.findViewById(R.id.lvPHolidays);

            ivCloseHolidays = publicHolidaysDialog.findViewById(R.id.ivCloseHolidays);
            // The close buttons of both sheets go to this fragment's onClick, which dismisses the
            // matching sheet.
            ivCloseHolidays.setOnClickListener(this);

            pbHolidays = publicHolidaysDialog.findViewById(R.id.pbHolidays);
            tvPMessage = publicHolidaysDialog.findViewById(R.id.tvPMessage);

            // The footer is inflated with no parent so that it can be handed to addFooterView.
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);

            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);

            // A tap on the footer text goes to this fragment's onClick, which asks for the next
            // page.
            tvNoMoreData.setOnClickListener(this);

            // The footer is added before setAdapter, the order older ListView versions require for
            // footers to be shown.
            lvAttendance.addFooterView(loadMoreView);
            // The adapter holds attendanceArr itself, not a copy, so later appends and the clear
            // in onResume show up after notifyDataSetChanged.
            attendanceAdapter = new AttendanceAdapter(activity, attendanceArr);
            lvAttendance.setAdapter(attendanceAdapter);

            //applied leaves sheet dialog
            leaveDialog=new BottomSheetDialog(activity);
            View leavesSheetView = getLayoutInflater().inflate(R.layout.leaves_sheet, null);
            leaveDialog.setContentView(leavesSheetView);
            lvLeaves = leaveDialog.findViewById(R.id.lvLeave);

            ivCloseLeave = leaveDialog.findViewById(R.id.ivCloseLeaves);
            ivCloseLeave.setOnClickListener(this);

            pbLeaves = leaveDialog.findViewById(R.id.pbLeaves);
            tvLeaveMessage = leaveDialog.findViewById(R.id.tvLeaveMessage);

            //view attendance user picker sheet
            viewAttendanceDialog = new BottomSheetDialog(activity);
            viewAttendanceDialog.setContentView(R.layout.view_attendance_sheet);
            lvViewAttendance = viewAttendanceDialog.findViewById(R.id.lvViewAttendance);
            tvView = viewAttendanceDialog.findViewById(R.id.tvView);

            // Holidays and leaves load once per view creation, while attendance loads in onResume.
            // With no connection only a toast is shown and both sheets stay empty.
            if(CONSTANTS.haveNetworkConnection(activity)) {
                getHolidays();
                getAppliedLeaves();
            }
            else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return  view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A non-Activity context leaves activity unset.
        if(context instanceof Activity){
           activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A session without userId throws inside this block and is only logged, leaving the list
        // empty.
        try {

            // Without a connection the list is neither cleared nor reloaded, so rows from before
            // stay on screen.
            if(CONSTANTS.haveNetworkConnection(activity)) {
                // Each resume starts the list over from page 1 rather than appending a page.
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                isLoading = false;
                pageNo = 1;
                while (attendanceArr.length() > 0) attendanceArr.remove(0);
                // Tells the list the array is now empty, so old rows vanish before page 1 arrives.
                attendanceAdapter.notifyDataSetChanged();
                // isLoading was cleared just above, so the guard in getAttendanceData lets this
                // call send a request.
                getAttendanceData(userObject.getInt("userId"));
            } else
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Requests the first page of 50 users, newest userId first, and lists them with UserAdapter.
     * An empty result changes nothing on screen.
     */
    private void getAllUsers() {
        try {
            // The body asks for page 1 with 50 users per page, newest userId first, and no search
            // text.
            JSONObject requestObj = new JSONObject();
            requestObj.accumulate("numPerPage", 50);
            requestObj.accumulate("orderBy", "userId");
            requestObj.accumulate("orderType", "DESC");
            requestObj.accumulate("pageNum", 1);
            requestObj.accumulate("searchKey", "");
            CONSTANTS.printLog("user list urlll "+CONSTANTS.URL_LIST_USERS_PAGINATION+" user obj "+requestObj.toString());
            JsonObjectRequest request_json=new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_USERS_PAGINATION, requestObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                CONSTANTS.printLog("response of users "+response.toString());

                                // Only status 200 with a non-empty result replaces the picker's
                                // adapter. A 200 with no rows leaves the previous list in place
                                // with no message.
                                if(response.getInt("status") == 200){
                                    if( response.getJSONArray("result").length() > 0) {


                                        // Copies each result object into a new array, which backs
                                        // a fresh UserAdapter.
                                        JSONArray empArr = new JSONArray();
                                        for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                                empArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }
                                        if (empArr.length() > 0) {
                                            lvViewAttendance.setAdapter(new UserAdapter(activity, empArr));
                                        } else {
                                            Toast.makeText(activity, "Sales Managers not found", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                else{
                                    // Other statuses show the server's message field as a toast.
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e){
                                // A parse failure, such as a missing status or result key, is
                                // printed and reported with the common message.
                                e.printStackTrace();
                                Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures are printed and toasted; the picker keeps whatever
                            // list it had.
                            error.printStackTrace();
                            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();

                        }
                    } ){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // Every request in this class sends these same two headers: a JSON content
                    // type and Basic authorization built from CONSTANTS.authCodeBase64.
                    Map<String, String> headers = new HashMap<String, String>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic "+CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            // A new queue is built for this single request. The retry policy uses
            // CONSTANTS.MAX_REQ_TIME as the timeout, with the library's default retry count and
            // backoff multiplier.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            request_json.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request_json);

        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the public holiday list with a GET and shows it in the holidays sheet. pbHolidays
     * stays visible until an answer or an error arrives.
     */
    private void getHolidays() {
        try {

            pbHolidays.setVisibility(View.VISIBLE);

            CONSTANTS.printLog("holidayss aaaadata "+CONSTANTS.URL_LIST_HOLIDAYS);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, CONSTANTS.URL_LIST_HOLIDAYS, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        // The spinner is hidden first, so every answer, including a malformed one,
                        // stops it.
                        pbHolidays.setVisibility(View.GONE);

                        JSONObject jsonObject = new JSONObject(s);
                        CONSTANTS.printLog("response holidays deatata "+s);
                        if (jsonObject.getInt("status") == 200) {

                            // A 200 with no rows shows NO_DATA_MSG. Otherwise a new HolidayAdapter
                            // wraps the result array as it came.
                            if (jsonObject.getJSONArray("result").length() == 0) {
                                tvPMessage.setText(CONSTANTS.NO_DATA_MSG);
                            }
                            else {
                                pbHolidays.setVisibility(View.GONE);
                                lvPHolidays.setAdapter(new HolidayAdapter(activity,jsonObject.getJSONArray("result")));

                            }

                        }
                        else {
                            // A non-200 status puts the server message both in the sheet and in a
                            // toast.
                            tvPMessage.setText(jsonObject.getString("message"));
                            Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }


                    }
                    catch (Exception e){
                        e.printStackTrace();
                        tvPMessage.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network failures hide the spinner and leave the common message in the sheet;
                    // no toast is shown.
                    pbHolidays.setVisibility(View.GONE);
                    volleyError.printStackTrace();
                    tvPMessage.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    VolleyLog.d(" Volley Error", "Error: " + volleyError.getMessage());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=UTF-8");
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }

                @Override
                public Map<String, String> getParams() {
                    // No form parameters go with this GET.
                    Map<String, String> params = new HashMap<String, String>();


                    return params;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches up to 100 leaves, newest fromDate first, for the leaves sheet. updateLeave calls it
     * again after a successful update, which replaces the sheet's adapter.
     */
    private void getAppliedLeaves() {

        try {
            pbLeaves.setVisibility(View.VISIBLE);

            JSONObject leaveObj = new JSONObject();
            // Page size and page number go as strings here, while the user and attendance requests
            // send numbers.
            leaveObj.accumulate("numPerPage", "100");
            leaveObj.accumulate("orderBy", "fromDate");
            leaveObj.accumulate("orderType", "DESC");
            leaveObj.accumulate("pageNum", "1");
            leaveObj.accumulate("searchKey", "");


            CONSTANTS.printLog(" applied leaves aaaadata "+CONSTANTS.URL_LIST_LEAVE+" object "+leaveObj);
            JsonObjectRequest request_json=new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_LEAVE, leaveObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // The spinner is hidden before parsing, so a malformed answer
                                // still stops it.
                                pbLeaves.setVisibility(View.GONE);

                                CONSTANTS.printLog("response  leavess deatata "+response);

                                if(response.getInt("status") == 200) {

                                    // An empty result shows NO_DATA_MSG. Otherwise a new
                                    // LeaveAdapter replaces the list's adapter.
                                    if (response.getJSONArray("result").length() == 0) {
                                        pbLeaves.setVisibility(View.GONE);
                                        tvLeaveMessage.setText(CONSTANTS.NO_DATA_MSG);
                                    }
                                    else {
                                        pbLeaves.setVisibility(View.GONE);
                                        lvLeaves.setAdapter(new LeaveAdapter(activity,response.getJSONArray("result")));
                                    }
                                }
                                else {

                                    // A non-200 status shows the server message in the sheet and
                                    // as a toast.
                                    tvLeaveMessage.setText(response.getString("message"));
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            }
                            catch (Exception e){
                                e.printStackTrace();
                                tvLeaveMessage.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure only shows a toast; the sheet's message text is
                            // left as it was.
                            error.printStackTrace();
                            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();

                        }
                    } ){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<String, String>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic "+CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            request_json.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request_json);

        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finds the floating menu and its buttons here; onActivityCreated attaches their listeners
        // afterwards.
        menuYellow = view.findViewById(R.id.menu_yellow);

        fabPubHolidays = view.findViewById(R.id.fabPubHolidays);
        fabApplyLeave = view.findViewById(R.id.fabApplyLeave);
        // The apply-leave and my-applied-leaves buttons are hidden in this view, and the
        // applied-leaves button is relabelled "All Applied Leaves".
        fabApplyLeave.setVisibility(View.GONE);
        fabAppliedLeaves = view.findViewById(R.id.fabAppliedLeaves);

        fabMyAppliedLeaves= view.findViewById(R.id.fabMyAppliedLeaves);
        fabMyAppliedLeaves.setVisibility(View.GONE);
        fabAppliedLeaves.setLabelText("All Applied Leaves");
        // The view-attendance button is looked up as a plain View and gets its listener here
        // rather than in onActivityCreated.
        View fabViewAttendance = view.findViewById(R.id.fabViewAttendance);
        fabViewAttendance.setVisibility(View.VISIBLE);
        fabViewAttendance.setOnClickListener(clickListener);

        // The menu button starts hidden without animation, so the delayed animated reveal in
        // onActivityCreated can be seen.
        menuYellow.hideMenuButton(false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // menus holds each menu to reveal; with only menuYellow added, one reveal is posted.
        menus.add(menuYellow);

        menuYellow.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {

            }
        });

        fabPubHolidays.setOnClickListener(clickListener);
        fabApplyLeave.setOnClickListener(clickListener);
        fabAppliedLeaves.setOnClickListener(clickListener);

        // Reveals are staggered: the first menu shows after 400 ms and each further one 150 ms
        // later. With menuYellow alone it appears at 400 ms.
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
     * Shared handler for the floating buttons; each case either shows a sheet or starts another
     * activity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fabPubHolidays:
                    publicHolidaysDialog.show();
                    break;

                case R.id.fabApplyLeave:
                    // Sets CONSTANTS.CURRENT_TAB to 6, opens ApplyLeaveActivity and finishes the
                    // host activity, so back does not return here.
                    CONSTANTS.CURRENT_TAB= 6;
                    intent = new Intent(activity, ApplyLeaveActivity.class);
                    startActivity(intent);
                    activity.finish();
                    break;

                case R.id.fabAppliedLeaves:
                    leaveDialog.show();
                    break;

                case R.id.fabViewAttendance:
                    // The picker opens at once. Its list fills when getAllUsers gets an answer,
                    // and until then it shows the previous list, if any.
                    getAllUsers();
                    viewAttendanceDialog.show();
                    break;

            }


        }
    };


    /**
     * Requests the attendance page numbered pageNo and appends the rows that type keeps to
     * attendanceArr. Only one page request runs at a time: while one is in flight, isLoading makes
     * further calls return at once, until the first succeeds, fails or throws.
     */
    private void getAttendanceData(int userId) {
        try {
            if (isLoading) return;
            isLoading = true;
            // While a page loads, the footer shows both the spinner and the status text.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);

            JSONObject requestObj = new JSONObject();
            // The body asks for CONSTANTS.NUM_PER_PAGE rows of page pageNo, newest attendanceId
            // first, with no search text.
            requestObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            requestObj.accumulate("orderBy", "attendanceId");
            requestObj.accumulate("orderType", "DESC");
            requestObj.accumulate("pageNum", pageNo);
            requestObj.accumulate("searchKey", "");
            CONSTANTS.printLog("attendance list urlll "+CONSTANTS.URL_LIST_LEAD+" attendance obj "+requestObj.toString());

            JsonObjectRequest request_json=new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_ATTENDANCE, requestObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // isLoading is cleared before parsing, so even an answer that fails to
                            // parse lets the next footer tap retry.
                            isLoading = false;
                            try {
                                CONSTANTS.printLog("response of attendance "+response.toString());

                                if(response.getInt("status") == 200) {
                                    // An empty page shows NO_DATA_MSG and leaves pageNo unchanged,
                                    // so the next tap asks for the same page again. Example: page
                                    // 3 comes back empty, pageNo stays 3, and the next tap asks
                                    // for page 3 again.
                                    if (response.getJSONArray("result").length() == 0) {
                                        pbLoadMore.setVisibility(View.GONE);
                                        tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                    }
                                    else {
                                        // Only the spinner is hidden; the status text keeps
                                        // whatever it last said until a later branch changes it.
                                        pbLoadMore.setVisibility(View.GONE);

                                        // Example: with type "Sales Manager" and a page whose
                                        // users have roles "Sales Executive", "Sales Manager" and
                                        // "sales manager", the last two rows are appended, because
                                        // equalsIgnoreCase ignores case. With "ALL" every row is
                                        // appended in server order.
                                        if(type.equalsIgnoreCase("ALL")){
                                            for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                                attendanceArr.put(response.getJSONArray("result").getJSONObject(i));
                                            }
                                        }else {
                                            // Both role branches run the same loop and compare
                                            // each row's user.role.role against type itself.
                                            if(type.equalsIgnoreCase("Sales Executive")){
                                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                                    if(response.getJSONArray("result").getJSONObject(i).getJSONObject("user")
                                                            .getJSONObject("role").getString("role")
                                                            .equalsIgnoreCase(type)){
                                                        attendanceArr.put(response.getJSONArray("result").getJSONObject(i));
                                                    }
                                                }
                                            }else {
                                                if(type.equalsIgnoreCase("Sales Manager")){
                                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                                        if(response.getJSONArray("result").getJSONObject(i).getJSONObject("user")
                                                                .getJSONObject("role").getString("role")
                                                                .equalsIgnoreCase(type)){
                                                            attendanceArr.put(response.getJSONArray("result").getJSONObject(i));
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // The check is on the whole list, not on this page. If no
                                        // row has been kept from any page yet, the footer shows
                                        // NO_DATA_MSG, even though later pages may still hold
                                        // matching rows.
                                        if (attendanceArr.length() > 0) {
                                            attendanceAdapter.notifyDataSetChanged();
                                        } else {
                                            tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                        }
                                        // pageNo advances after every page that had rows, even
                                        // when type kept none of them, so the next load asks for
                                        // the page after it.
                                        pageNo++;
                                    }
                                }
                                else{
                                    // A non-200 status shows the server message in the footer and
                                    // as a toast, and pageNo stays, so the next tap retries the
                                    // same page.
                                    pbLoadMore.setVisibility(View.GONE);
                                    tvNoMoreData.setText(response.getString("message"));
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e){
                                // A null type or a row missing user.role.role throws here. Rows
                                // kept before the throw stay in attendanceArr, the list is not
                                // notified and pageNo does not move.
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
                            // A network failure clears isLoading, so a tap on the footer text
                            // retries the same pageNo.
                            isLoading = false;
                            error.printStackTrace();
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    } ){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<String, String>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic "+CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            request_json.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Stored before queuing so that onResume can cancel it when it starts the list over.
            pageRequest = request_json;
            requestQueue.add(request_json);

        }
        catch (Exception e){
            // A failure while building the request clears isLoading, so the footer stays
            // retryable.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Handles the footer text and the two sheet close buttons registered in onCreateView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Each footer tap asks for the next page, and getAttendanceData ignores taps while a
            // page is loading. A session without userId throws here and is only printed.
            case R.id.tvNoMoreData:

                try {
                    if (CONSTANTS.haveNetworkConnection(activity))
                        getAttendanceData(userObject.getInt("userId"));
                    else
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.ivCloseHolidays:

                publicHolidaysDialog.dismiss();
                break;

            case R.id.ivCloseLeaves:

                leaveDialog.dismiss();
                break;

        }
    }

    /**
     * Posts the given object to URL_UPDATE_LEAVE behind a progress dialog that cannot be
     * cancelled. On status 200 it reloads the leaves sheet through getAppliedLeaves.
     */
    private void updateLeave(JSONObject object) {
        try {

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait while we process your request...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("update leave urlll "+CONSTANTS.URL_UPDATE_LEAVE+" leave obj "+object.toString());

            JsonObjectRequest request_json=new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_UPDATE_LEAVE, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // Dismissed before parsing, so the dialog closes on any answer.
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of update leave "+response.toString());

                                if(response.getInt("status") == 200){

                                   getAppliedLeaves();
                                }
                                else {
                                    // Other statuses show the server message and leave the leaves
                                    // list as it was.
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            error.printStackTrace();
                            // A network failure closes the dialog and shows the common message.
                            progressDialog.dismiss();

                            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    } ){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<String, String>();

                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic "+CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            request_json.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request_json);

        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lists holiday objects from the holidays answer, reading each row straight from the array by
     * its position.
     */
    private class HolidayAdapter extends BaseAdapter{
        LayoutInflater layoutInflater;
        Activity activity;
        JSONArray adptDataArr;

        public HolidayAdapter(Activity activity, JSONArray arr) {
            this.activity = activity;
            this.adptDataArr = arr;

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
            // A fresh row is inflated on every call and convertView is ignored, so no values carry
            // over from a recycled row.
            View view = layoutInflater.inflate(R.layout.holiday_list_item, null);
            try {
                TextView tvDate = view.findViewById(R.id.tvDate);
                TextView tvDesc = view.findViewById(R.id.tvDesc);
                ImageView ivDate = view.findViewById(R.id.ivDate);


                if(adptDataArr.getJSONObject(position).getString("holiday") == "null") {
                    tvDesc.setVisibility(View.GONE);
                }
                else {
                    tvDesc.setText(adptDataArr.getJSONObject(position).getString("holiday"));
                }
                if(adptDataArr.getJSONObject(position).getString("holidayDate") =="null") {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                }
                else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("holidayDate") +" - ");
                }

            }
            catch (Exception e) {
                // A row whose object lacks a key is printed and returned partly filled.
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Lists leave requests for the leaves sheet. Each row shows the requester's name, dates,
     * reason, approval details and status, with an approve link whose visibility follows the
     * status.
     */
    private class LeaveAdapter extends BaseAdapter{
        LayoutInflater layoutInflater;
        Activity activity;
        JSONArray adptDataArr;

        public LeaveAdapter(Activity activity, JSONArray arr) {
            this.activity = activity;
            this.adptDataArr = arr;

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
            // A fresh row is inflated on every call, so visibility changes made for one row never
            // leak into another.
            View view = layoutInflater.inflate(R.layout.sm_se_leave_list_item, null);
            try {

                TextView tvApproveLeave = view.findViewById(R.id.tvApproveLeave);
                TextView tvFromDate = view.findViewById(R.id.tvFromDate);
                ImageView ivFromDate = view.findViewById(R.id.ivFromDate);
                TextView tvToDate = view.findViewById(R.id.tvToDate);
                ImageView ivToDate = view.findViewById(R.id.ivToDate);
                TextView tvLeaveStatus = view.findViewById(R.id.tvLeaveStatus);
                TextView tvReason = view.findViewById(R.id.tvReason);
                TextView tvSEName = view.findViewById(R.id.tvSEName);
                TextView tvApprovalRemark = view.findViewById(R.id.tvApprovalRemark);
                TextView tvApprovedFromTo = view.findViewById(R.id.tvApprovedFromTo);


                // The name is user.firstName and user.lastName joined by a space; a missing user
                // object throws and leaves the row partly filled.
                tvSEName.setText(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName")+
                        " "+
                        adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName"));

                if(adptDataArr.getJSONObject(position).getString("reason") == "null") {
                    tvReason.setVisibility(View.GONE);
                }
                else {
                    tvReason.setText("Reason : " + adptDataArr.getJSONObject(position).getString("reason"));
                }

                if(adptDataArr.getJSONObject(position).getString("fromDate") == "null") {
                    tvFromDate.setVisibility(View.GONE);
                    ivFromDate.setVisibility(View.GONE);
                }
                else {
                    ivFromDate.setVisibility(View.VISIBLE);
                    tvFromDate.setText(adptDataArr.getJSONObject(position).getString("fromDate"));
                }

                if(adptDataArr.getJSONObject(position).getString("toDate") == "null") {
                    tvToDate.setVisibility(View.GONE);
                    ivToDate.setVisibility(View.GONE);
                }
                else {
                    ivToDate.setVisibility(View.VISIBLE);
                    tvToDate.setText(adptDataArr.getJSONObject(position).getString("toDate"));
                }


                if(adptDataArr.getJSONObject(position).getString("approvedFromDate") == "null") {
                    tvApprovedFromTo.setVisibility(View.GONE);
                }
                else {
                    // The approved range joins approvedFromDate and approvedToDate with " To ".
                    tvApprovedFromTo.setText("Approved from : " +
                            adptDataArr.getJSONObject(position).getString("approvedFromDate") +
                            " To " +  adptDataArr.getJSONObject(position).getString("approvedToDate"));
                }

                if(adptDataArr.getJSONObject(position).getString("remark") == "null") {
                    tvApprovalRemark.setVisibility(View.GONE);
                }
                else {
                    tvApprovalRemark.setText("Approval remark : " +
                            adptDataArr.getJSONObject(position).getString("remark"));
                }

                if(adptDataArr.getJSONObject(position).getString("leaveStatus") == "null") {
                    tvLeaveStatus.setVisibility(View.GONE);
                    tvApproveLeave.setVisibility(View.VISIBLE);
                }
                else {
                    tvLeaveStatus.setVisibility(View.VISIBLE);
                    // The status is shown upper-cased but compared ignoring case, so "approved"
                    // and "Approved" both take the green branch.
                    tvLeaveStatus.setText(adptDataArr.getJSONObject(position).getString("leaveStatus").toUpperCase());

                    if (adptDataArr.getJSONObject(position).getString("leaveStatus").equalsIgnoreCase("Approved")) {
                        tvLeaveStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                        tvApproveLeave.setVisibility(View.GONE);

                    }
                    else {
                        // "Rejected" turns red and hides the approve link; any other status turns
                        // yellow and keeps the link.
                        if (adptDataArr.getJSONObject(position).getString("leaveStatus").equalsIgnoreCase("Rejected")) {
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




                // Tapping approve closes the sheet and sets CONSTANTS.CURRENT_TAB to 6. It then
                // sends approveUserId from the session and this row's leaveId to
                // LeaveApproveActivity, as the JSON string extra "leave_obj", and finishes the
                // host activity.
                tvApproveLeave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            leaveDialog.dismiss();
                            CONSTANTS.CURRENT_TAB= 6;

                            JSONObject jsonObject = new JSONObject();
                            // Both ids are read with getString, so they go into the extra as
                            // strings whatever their JSON type.
                            jsonObject.accumulate("approveUserId",userObject.getString("userId"));
                            jsonObject.accumulate("leaveId",adptDataArr.getJSONObject(position).getString("leaveId"));

                            Intent intent = new Intent(activity, LeaveApproveActivity.class);
                            intent.putExtra("leave_obj", jsonObject.toString());
                            activity.startActivity(intent);
                            activity.finish();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });


            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Shows the rows of attendanceArr in lvAttendance. It holds the same array, so appends and
     * clears made by the fragment reach it.
     */
    private class AttendanceAdapter extends BaseAdapter{
        LayoutInflater layoutInflater;
        Activity activity;
        JSONArray adptDataArr;

        public AttendanceAdapter(Activity activity, JSONArray arr) {
            this.activity = activity;
            this.adptDataArr = arr;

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
            // A fresh row is inflated on every call, so no status or date from a recycled row
            // carries over.
            View view = layoutInflater.inflate(R.layout.sm_se_attendance_list_item, null);
            try {
                TextView tvAttendanceStatus = view.findViewById(R.id.tvAttendanceStatus);
                TextView tvAttendanceDate = view.findViewById(R.id.tvAttendanceDate);
                TextView tvAttendanceName = view.findViewById(R.id.tvAttendanceName);
                ImageView ivDate = view.findViewById(R.id.ivDate);


                // The name line reads like "First Last  (Role)", with two spaces before the role
                // in parentheses.
                tvAttendanceName.setText(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName")+
                        " "+adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName")+
                           "  (" +adptDataArr.getJSONObject(position).getJSONObject("user").getJSONObject("role")
                        .getString("role")+")");

                if(adptDataArr.getJSONObject(position).getString("status") == "null") {
                    tvAttendanceStatus.setVisibility(View.GONE);
                }
                else {
                    // The attendance status is shown upper-cased.
                    tvAttendanceStatus.setText(adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                }

                if(adptDataArr.getJSONObject(position).getString("attendanceDate") == "null") {
                    tvAttendanceDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);

                }
                else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvAttendanceDate.setText(adptDataArr.getJSONObject(position).getString("attendanceDate") + " - ");
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Used only by the apply-leave case in clickListener.
     */
    Intent intent = null;
    /**
     * User picker sheet created in onCreateView. The view-attendance button shows it, and picking
     * a user dismisses it.
     */
    Dialog viewAttendanceDialog = null;

    /**
     * Lists the users from getAllUsers in the picker sheet; tapping a name opens that user's
     * attendance screen.
     */
    private class UserAdapter extends BaseAdapter {

        JSONArray adptArr;
        Activity activity;
        LayoutInflater inflater;


        public UserAdapter(Activity activity, JSONArray arr) {
            this.adptArr = arr;
            this.activity = activity;

        }

        @Override
        public int getCount() {
            return adptArr.length();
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
            // The inflater comes from the fragment's activity field, not this adapter's, and is
            // remade on each call. Rows are inflated against parent without being attached to it.
            inflater = LayoutInflater.from(AdminSMSEAttendanceFragment.this.activity);
            View view = inflater.inflate(R.layout.taluka_list_item, parent, false);

            try {
                TextView tvUserName = view.findViewById(R.id.tvTalukaName);

                if (adptArr.getJSONObject(position).getString("firstName") + " " + adptArr.getJSONObject(position).getString("lastName") == "null")
                    tvUserName.setVisibility(View.GONE);
                else
                    tvUserName.setText(adptArr.getJSONObject(position).getString("firstName") + " " +
                            adptArr.getJSONObject(position).getString("lastName"));
                // Picking a user sets the sheet title and stores userId in salesManagerId. It then
                // closes the picker and starts ActivityViewAttendance, with the full name as
                // "Name" and userNumber as "UserNum".
                tvUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            tvView.setText(adptArr.getJSONObject(position).getString("firstName") + " " +
                                    adptArr.getJSONObject(position).getString("lastName"));
                            salesManagerId = adptArr.getJSONObject(position).getString("userId");

                            viewAttendanceDialog.dismiss();
                            Intent intent = new Intent(AdminSMSEAttendanceFragment.this.activity, ActivityViewAttendance.class);
                            intent.putExtra("Name", adptArr.getJSONObject(position).getString("firstName")+" "+
                                    adptArr.getJSONObject(position).getString("lastName"));
                            intent.putExtra("UserNum", adptArr.getJSONObject(position).getString("userNumber"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }
                        catch (Exception e){
                            // If userNumber is missing, the throw comes after the picker has been
                            // dismissed, so the sheet closes without opening a screen.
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
