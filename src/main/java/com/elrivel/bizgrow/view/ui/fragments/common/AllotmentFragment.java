/*
 * Shows a paged list of allotment records of one kind, set by the type value, with a floating menu
 * for creating other kinds and a delete action on each row. onResume empties allotmentArr and
 * starts again at page 1. getAllotmentData POSTs page pageNo, appends the returned rows to
 * allotmentArr, which the adapter reads directly, and then advances pageNo. Tapping the list
 * footer loads the next page. isLoading and pageRequest keep only one page request in flight. A
 * delete sends a GET for the row's id and then reopens HomeActivity.
 */
package com.elrivel.bizgrow.view.ui.fragments.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.AllotmentActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type constructor sets type and keeps it in the arguments, so that a fragment the system
 * recreates with the empty constructor reads it back in onCreateView; getAllotmentData and the
 * adapter call equalsIgnoreCase on it.
 */
@SuppressLint("ValidFragment")
public class AllotmentFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used as the Context for toasts, inflation, dialogs, queues and intents,
     * so every method here assumes onAttach has already run.
     */
    public Activity activity;
    ListView lvAllotment;
    /**
     * Footer row below the list. It holds the load-more spinner and a text that is both the status
     * message and the tap target for the next page.
     */
    View loadMoreView;
    TextView tvNoMoreData;
    ProgressBar pbLoadMore;
    JSONObject userObject;
    /**
     * Built on the same allotmentArr instance, so rows appended to or removed from that array show
     * after notifyDataSetChanged.
     */
    AllotmentAdapter allotmentAdapter;
    /**
     * Shown while a delete request runs. Both of that request's listeners dismiss it.
     */
    ProgressDialog progressDialog;

    // menu
    private FloatingActionMenu menuAllotment;
    /**
     * Each button opens AllotmentActivity with its own type key. fabDisToManager and
     * fabExeToManager are hidden for a sales manager login.
     */
    private FloatingActionButton fabDealerToExe, fabDisToManager, fabExeToManager, fabExeToTaluka;
    /**
     * Collects the menus to reveal in turn in onActivityCreated. Only menuAllotment is added.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that built the fragment, which is where the menu reveal runs.
     */
    private Handler mUiHandler = new Handler();

    // Allotment array
    JSONArray allotmentArr = new JSONArray();
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page arrives and
     * goes back to 1 on each resume.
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
     * One of the CONSTANTS allotment type keys. It selects both the type string sent to the server
     * and which fields each row shows.
     */
    String type;
    /**
     * Created on the first page load, reused for every later page, and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    /**
     * With this constructor, type comes only from the arguments bundle read in onCreateView.
     */
    public AllotmentFragment() {
        // Required empty public constructor
    }

    public AllotmentFragment(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    /**
     * Builds the view, footer and adapter but sends no request. The first page is loaded in
     * onResume, which runs after this.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The arguments bundle takes precedence over the field, so a recreated fragment gets back
        // the type it was constructed with.
        if (getArguments() != null) type = getArguments().getString("type");
        View view = inflater.inflate(R.layout.fragment_allotment, container, false);
        try {

            lvAllotment = view.findViewById(R.id.lvAllotment);
            // Relies on activity being set, which holds because onAttach runs before onCreateView.
            userObject = CONSTANTS.getSession(activity);

            // add footer layout to listview
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. The ListView takes it as a footer two lines below.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);

            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            // Tapping the footer text goes to onClick, which requests page pageNo.
            tvNoMoreData.setOnClickListener(this);

            // The footer is added before setAdapter, because on Android versions before 4.4 adding
            // a footer after the adapter is set throws.
            lvAllotment.addFooterView(loadMoreView);
            // The adapter gets the fragment's own allotmentArr, not a copy, which makes the
            // append-then-notify pattern in getAllotmentData work.
            allotmentAdapter = new AllotmentAdapter(activity, allotmentArr);
            lvAllotment.setAdapter(allotmentAdapter);


            // When offline this only warns. The view is still returned and onResume will warn
            // again.
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Any setup failure shows the generic message, and the possibly half-built view is
            // still returned.
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if the host context is not an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the footer text registers this listener. Each tap requests the page that pageNo
        // points to.
        if (v.getId() == R.id.tvNoMoreData) {
            try {
                if (CONSTANTS.haveNetworkConnection(activity)) {
                    getAllotmentData();
                } else {
                    Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
                // Volley does not deliver the response of a cancelled request, so the flag would
                // stay true and block every later load if it were not cleared here.
                isLoading = false;
                // The array is emptied in place on the next line, not replaced, because the
                // adapter keeps a reference to this instance.
                pageNo = 1;
                while (allotmentArr.length() > 0) allotmentArr.remove(0);
                // Clears the old rows from the screen while page 1 is still loading.
                allotmentAdapter.notifyDataSetChanged();
                getAllotmentData();
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views are looked up here, so they exist by the time onActivityCreated, which runs
        // later, attaches listeners to them.
        menuAllotment = view.findViewById(R.id.menu_yellow);
        fabDealerToExe = view.findViewById(R.id.fabDealerToExe);
        fabDisToManager = view.findViewById(R.id.fabDisToManager);
        fabExeToManager = view.findViewById(R.id.fabExeToManager);
        fabExeToTaluka = view.findViewById(R.id.fabExeToTaluka);

        // Hidden without animation, so the delayed showMenuButton(true) in onActivityCreated can
        // animate it in.
        menuAllotment.hideMenuButton(false);
        // A sales manager sees only the dealer and taluka buttons. Every other login sees all
        // four.
        if (CONSTANTS.isSalesManagerLogin) {
            fabDisToManager.setVisibility(View.GONE);
            fabExeToManager.setVisibility(View.GONE);
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The menu is added to the list so the staggered reveal loop below picks it up.
        menus.add(menuAllotment);
        // An empty listener: opening and closing the menu triggers nothing here.
        menuAllotment.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });


        // All four buttons share one listener, which switches on the view id.
        fabExeToTaluka.setOnClickListener(clickListener);
        fabExeToManager.setOnClickListener(clickListener);
        fabDisToManager.setOnClickListener(clickListener);
        fabDealerToExe.setOnClickListener(clickListener);

        // The first menu appears after 400 ms and each further one 150 ms after the previous. With
        // the single menu here, the reveal happens at 400 ms.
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
     * Each case sets the home tab to return to, opens AllotmentActivity with its type key and
     * finishes the host activity. CURRENT_TAB is left unchanged when neither login flag is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fabDealerToExe:
                    if (CONSTANTS.isAdminLogin) {
                        CONSTANTS.CURRENT_TAB = 2;
                    } else if (CONSTANTS.isSalesManagerLogin) {
                        CONSTANTS.CURRENT_TAB = 1;
                    }
                    // intent is declared in this case and reused by the later cases, because all
                    // cases of a switch share one scope.
                    Intent intent = new Intent(activity, AllotmentActivity.class);
                    intent.putExtra("type", CONSTANTS.dealerToExe);
                    startActivity(intent);
                    // Finishing the host makes the new screen replace this one instead of stacking
                    // on it.
                    activity.finish();
                    break;

                case R.id.fabDisToManager:
                    CONSTANTS.CURRENT_TAB = 2;
                    intent = new Intent(activity, AllotmentActivity.class);
                    intent.putExtra("type", CONSTANTS.disToManager);
                    startActivity(intent);
                    activity.finish();
                    break;

                case R.id.fabExeToManager:
                    CONSTANTS.CURRENT_TAB = 2;
                    intent = new Intent(activity, AllotmentActivity.class);
                    intent.putExtra("type", CONSTANTS.exeToManager);
                    startActivity(intent);
                    activity.finish();
                    break;

                case R.id.fabExeToTaluka:
                    if (CONSTANTS.isAdminLogin) {
                        CONSTANTS.CURRENT_TAB = 2;
                    } else if (CONSTANTS.isSalesManagerLogin) {
                        CONSTANTS.CURRENT_TAB = 1;
                    }
                    intent = new Intent(activity, AllotmentActivity.class);
                    intent.putExtra("type", CONSTANTS.exeToTaluka);
                    startActivity(intent);
                    activity.finish();
                    break;

            }
        }
    };

    /**
     * Fetches one page. It maps type to the server's type name, POSTs a JSON body with paging and
     * ordering, appends the result rows to allotmentArr, and updates the footer to show loading,
     * no more data, or an error.
     */
    private void getAllotmentData() {
        try {
            // A second call while a page is in flight returns here, so a quick second footer tap
            // cannot request or append the same page twice.
            if (isLoading) return;
            isLoading = true;

            // Spinner and text are both shown while loading. The response handlers later hide the
            // spinner and may change the text.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);

            // If type matches none of the four keys, an empty type name is sent.
            String allotmnetType = "";
            if (type.equalsIgnoreCase(CONSTANTS.disToManager)) {
                allotmnetType = "ManagerToDistrict";
            } else if (type.equalsIgnoreCase(CONSTANTS.exeToManager)) {
                allotmnetType = "ExecutiveToManager";

            } else if (type.equalsIgnoreCase(CONSTANTS.exeToTaluka)) {
                allotmnetType = "ExecutiveToTaluka";

            } else if (type.equalsIgnoreCase(CONSTANTS.dealerToExe)) {
                allotmnetType = "DealerToExecutive";
            }

            JSONObject allotmentObj = new JSONObject();
            // accumulate on a fresh key acts like put. The body asks for batch number pageNo of
            // NUM_PER_PAGE rows, ordered by userAreaAllottedId with the highest first, and with no
            // search filter.
            allotmentObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            allotmentObj.accumulate("orderBy", "userAreaAllottedId");
            allotmentObj.accumulate("orderType", "DESC");
            allotmentObj.accumulate("pageNum", pageNo);
            allotmentObj.accumulate("searchKey", "");
            allotmentObj.accumulate("type", allotmnetType);


            CONSTANTS.printLog("allotment list urlll " + CONSTANTS.URL_LIST_ALLOTMENT + " allotment obj " + allotmentObj.toString());

            // Volley serializes allotmentObj as the JSON request body of this POST.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_ALLOTMENT, allotmentObj,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared before parsing, so even a response that fails to parse
                            // leaves the next footer tap free to retry.
                            isLoading = false;

                            try {

                                CONSTANTS.printLog("response of allotment " + response.toString());
                                CONSTANTS.printLog("response allotment deatata " + response);

                                // status is a field in the response body, checked separately from
                                // the HTTP status that Volley already accepted.
                                if (response.getInt("status") == 200) {

                                    // An empty page hides the spinner and shows NO_DATA_MSG.
                                    // pageNo is not advanced, so the next tap asks for the same
                                    // page again.
                                    if (response.getJSONArray("result").length() == 0) {
                                        pbLoadMore.setVisibility(View.GONE);
                                        tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                    } else {
                                        pbLoadMore.setVisibility(View.GONE);

                                        if (response.getJSONArray("result").length() > 0) {
                                            for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                                // Rows are appended in server order after any
                                                // earlier pages, and the adapter reads them by list
                                                // position.
                                                allotmentArr.put(response.getJSONArray("result").getJSONObject(i));
                                            }

                                            allotmentAdapter.notifyDataSetChanged();
                                            // Advanced only after rows arrive. For example, page 1
                                            // returning rows sets pageNo to 2, so the next footer
                                            // tap fetches page 2.
                                            pageNo++;

                                        }
                                    }


                                } else {
                                    // For a non-200 status, the server's message goes both on the
                                    // footer and in a toast.
                                    pbLoadMore.setVisibility(View.GONE);
                                    tvNoMoreData.setText(response.getString("message"));
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                                // A JSON error while reading the response ends loading and shows
                                // the generic message on the footer and in a toast.
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                                Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();

                            }


                        }


                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError errorResp) {
                    // Network and HTTP errors also clear the flag, so the user can retry from the
                    // footer.
                    isLoading = false;

                    errorResp.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Sends the JSON content type and a Basic Authorization header built from
                    // CONSTANTS.authCodeBase64.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            // One request queue serves every page load of this fragment.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(activity);
            // Each attempt times out after MAX_REQ_TIME milliseconds, using Volley's default retry
            // count and backoff multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so onResume can cancel this request if a reset happens before it answers.
            pageRequest = req;
            requestQueue.add(req);


        } catch (Exception e) {
            // If building or queueing the request throws, the flag is released so later loads are
            // not blocked.
            isLoading = false;
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    //delete allotment
    private void deleteAllotment(int allotmentId) {

        // Sends a GET to the delete URL with the id appended, and blocks the screen with a
        // progress dialog until an answer or error arrives.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait while we process your request...");
        // The dialog cannot be dismissed by the user, so nothing else can be tapped until the
        // request finishes.
        progressDialog.setCancelable(false);
        progressDialog.show();

        CONSTANTS.printLog("allotement delete data " + CONSTANTS.URL_DELETE_ALLOTMENT + allotmentId);

        // The allotment id is concatenated straight onto URL_DELETE_ALLOTMENT. No request body or
        // parameters carry it.
        final StringRequest request = new StringRequest(Request.Method.GET, CONSTANTS.URL_DELETE_ALLOTMENT + allotmentId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // The string response is parsed as JSON so its status and message
                            // fields can be read.
                            JSONObject responseObj = new JSONObject(response);

                            CONSTANTS.printLog("response lead to dealer " + response);
                            if (responseObj.getInt("status") == 200) {

                                // After a successful delete the app reopens HomeActivity on the
                                // Allotment tab (admin 2, sales manager 1) instead of removing the
                                // row from this list.
                                if (CONSTANTS.haveNetworkConnection(activity)) {
                                    Toast.makeText(activity, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                                    if (CONSTANTS.isAdminLogin) {
                                        CONSTANTS.CURRENT_TAB = 2;
                                    } else if (CONSTANTS.isSalesManagerLogin) {
                                        CONSTANTS.CURRENT_TAB = 1;
                                    }
                                    Intent intent = new Intent(activity, HomeActivity.class);
                                    startActivity(intent);
                                    activity.finish();
                                } else {
                                    Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                                }

                            } else {
                                // For a non-200 status, only the server message is shown. The list
                                // and the screen stay as they are.
                                Toast.makeText(activity, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error dismisses the dialog and only logs the error. No message is
                // shown to the user.
                progressDialog.dismiss();
                error.printStackTrace();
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
                // Returns an empty parameter map, since the id travels in the URL.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(activity);
        request.setRetryPolicy(new DefaultRetryPolicy(
                CONSTANTS.MAX_REQ_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    // custom allotment list adapter
    private class AllotmentAdapter extends BaseAdapter {

        Activity activity;
        /**
         * The same JSONArray as the fragment's allotmentArr, so getCount follows every append and
         * clear.
         */
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;

        public AllotmentAdapter(Activity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);

        }

        @Override
        public int getCount() {
            // Counts only data rows. The footer is handled by the ListView itself.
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

        /**
         * Inflates a fresh row on every call, without reusing rowView. It fills two text lines
         * according to type, adds the date, and wires a delete button for this position.
         */
        @Override
        public View getView(final int position, View rowView, ViewGroup viewGroup) {

            rowView = layoutInflater.inflate(R.layout.allotment_list_item, null);
            try {
                TextView tvDelAlloc = rowView.findViewById(R.id.tvDelAlloc);
                TextView tvExeName = rowView.findViewById(R.id.tvExeName);
                TextView tvManagerName = rowView.findViewById(R.id.tvManagerName);
                TextView tvDate = rowView.findViewById(R.id.tvDate);


                // Executive-to-manager rows show the executive's and the manager's first and last
                // names, read from the excutiveUser and managerUser objects.
                if (type.equalsIgnoreCase(CONSTANTS.exeToManager)) {
                    tvExeName.setText("Executive : " + adptDataArr.getJSONObject(position).getJSONObject("excutiveUser").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("excutiveUser").getString("lastName"));
                    tvManagerName.setText("Manager : " + adptDataArr.getJSONObject(position).getJSONObject("managerUser").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("managerUser").getString("lastName"));

                } else if (type.equalsIgnoreCase(CONSTANTS.dealerToExe)) {
                    tvExeName.setText("Executive : " + adptDataArr.getJSONObject(position).getJSONObject("excutiveUser").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("excutiveUser").getString("lastName"));
                    // Dealer rows show the lead's firmName followed by an owner suffix. For
                    // example, firm "A" with owner "B" gives "Dealer : A (Owner - B)".
                    String ownerName = adptDataArr.getJSONObject(position).getJSONObject("leads").getString("ownerName");
                    String ownerSuffix = ownerName != "null" ? " (Owner - " + adptDataArr.getJSONObject(position).getJSONObject("leads").getString("ownerName") + ")" : "";
                    tvManagerName.setText("Dealer : " + adptDataArr.getJSONObject(position).getJSONObject("leads").getString("firmName") + ownerSuffix);

                } else if (type.equalsIgnoreCase(CONSTANTS.exeToTaluka)) {
                    // Taluka rows show the taluka name first, then the executive's full name.
                    tvExeName.setText("Taluka : " + adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName"));
                    tvManagerName.setText("Executive : " + adptDataArr.getJSONObject(position).getJSONObject("excutiveUser").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("excutiveUser").getString("lastName"));

                } else if (type.equalsIgnoreCase(CONSTANTS.disToManager)) {
                    // District rows show the district name first, then the manager's full name.
                    tvExeName.setText("District : " + adptDataArr.getJSONObject(position).getJSONObject("district").getString("districtName"));
                    tvManagerName.setText("Manager : " + adptDataArr.getJSONObject(position).getJSONObject("managerUser").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("managerUser").getString("lastName"));

                }

                // createdAt is read as a string and shown as sent, prefixed with "Date : ".
                if (adptDataArr.getJSONObject(position).getString("createdAt") == "null") {
                    tvDate.setVisibility(View.GONE);
                } else {
                    tvDate.setText("Date : " + adptDataArr.getJSONObject(position).getString("createdAt"));
                }


                // Checks the connection first, then asks for confirmation. Only YES sends the
                // delete.
                tvDelAlloc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (CONSTANTS.haveNetworkConnection(activity)) {

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:

                                                try {
                                                    // position is captured as final, so YES deletes the
                                                    // row at that index of adptDataArr, read when YES is
                                                    // clicked.
                                                    deleteAllotment(adptDataArr.getJSONObject(position).getInt("userAreaAllottedId"));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };

                                // Both buttons share one listener, which tells them apart through
                                // the which argument.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage("Are you sure you want to delete allotment?").setPositiveButton("YES", dialogClickListener)
                                        .setNegativeButton("NO", dialogClickListener).show();
                            } else {
                                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } catch (Exception e) {
                // A missing JSON field stops filling this row partway. The row is still returned,
                // possibly with blank text or no delete handler.
                e.printStackTrace();
            }


            return rowView;
        }
    }



    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        // The queue is stopped before the base-class teardown, so no dispatcher keeps running for
        // a destroyed fragment.
        super.onDestroy();
    }
}
