/*
 * Shows an admin a paged list of visits, filtered by the role given as type. onCreateView builds
 * the ListView, a footer holding a spinner and a tappable text, and an adapter over the shared
 * visitArr. Each onResume empties that array and asks for page 1. Each tap on the footer text asks
 * getVisitData for the next page, which it posts as a JSON paging body and whose filtered rows it
 * appends. VisitAdapter turns each element into a row and hides the fields that are empty, while
 * isLoading and pageRequest keep page requests from overlapping.
 */
package com.elrivel.bizgrow.view.ui.fragments.admin;

import android.annotation.SuppressLint;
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
import com.elrivel.bizgrow.service.repository.LocationByMapActivity;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.DisplayLocationActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AdminSMSEVisitFragment extends Fragment implements View.OnClickListener {

    /**
     * Footer row added under the list. pbLoadMore spins while a page loads, and tvNoMoreData is
     * both the tap target that asks for the next page and the place where no-data, server or error
     * text is shown.
     */
    View loadMoreView;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;

    VisitAdapter visitAdapter;
    ListView lvVisits;
    FloatingActionButton fabAddVisit;
    /**
     * The adapter holds this same array, so rows appended here show up after notifyDataSetChanged.
     * Each successful page is appended; onResume empties the array and starts again from page 1.
     */
    JSONArray visitArr = new JSONArray();
    /**
     * Session read from CONSTANTS in onCreateView. onResume and footer taps read its "userId"
     * before each page request.
     */
    JSONObject userObject;
    /**
     * This is the 1-based page sent as pageNum. It advances after every non-empty page, whatever
     * the role filter kept, so an empty or failed page is requested again on the next call.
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
     * Set in onAttach and used as the Context for toasts, inflaters, the session and the request
     * queue. It stays null if the host context is not an Activity.
     */
    public Activity activity;
    Intent intent;
    /**
     * Role filter for incoming rows. "ALL" keeps every row, and "Sales Executive" or "Sales
     * Manager" keep rows whose user.role.role matches ignoring case. Any other value appends no
     * rows.
     */
    String type;

    /**
     * The framework needs this to recreate the fragment, and such an instance takes type from the
     * restored arguments in onCreateView.
     */
    public AdminSMSEVisitFragment() {
    }

    /**
     * type must be set before a non-empty page arrives. It is kept in the arguments too, so a
     * fragment the system recreates with the no-argument constructor reads it back in
     * onCreateView.
     */
    @SuppressLint("ValidFragment")
    public AdminSMSEVisitFragment(String type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reading the arguments first gives a recreated instance the same filter as one built with
        // the type constructor.
        if (getArguments() != null) type = getArguments().getString("type");
        View root = inflater.inflate(R.layout.fragment_se_visit, container, false);

        try {

            lvVisits = root.findViewById(R.id.lvVisits);
            fabAddVisit = root.findViewById(R.id.fabAddVisit);
            // The add button stays hidden on this admin list, though it keeps its click listener.
            fabAddVisit.setVisibility(View.GONE);
            fabAddVisit.setOnClickListener(this);


            // onAttach runs before onCreateView, so activity is already set when the session is
            // read here.
            userObject = CONSTANTS.getSession(activity);

            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The footer is inflated with no parent and added before setAdapter, the order older
            // Android versions require for list footers.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            lvVisits.addFooterView(loadMoreView);

            // The adapter keeps a reference to visitArr rather than its own array, which is why
            // onResume empties it in place instead of assigning a new JSONArray.
            visitAdapter = new VisitAdapter(activity, visitArr);
            lvVisits.setAdapter(visitAdapter);

            // This only warns, because the first load happens in onResume, which checks the
            // network again.
            if (!CONSTANTS.haveNetworkConnection(activity)) {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // A failure while wiring the views is logged and toasted, and the partly set up root
            // is still returned.
            ex.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity host is kept. Every later use of activity depends on this having run
        // first.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Runs on every resume, so each return to this screen reloads the list from page 1. A session
     * without "userId" throws and is only logged.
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
                // Volley sends no callback for a cancelled request, so isLoading is cleared by
                // hand here, or getVisitData would return early.
                isLoading = false;
                pageNo = 1;
                while (visitArr.length() > 0) visitArr.remove(0);
                // The list is redrawn empty at once, so old rows do not stay on screen while page
                // 1 loads.
                visitAdapter.notifyDataSetChanged();
                getVisitData(userObject.getInt("userId"));
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Requests page pageNo and appends the rows that pass the type filter. The footer reports
     * progress and outcome: the spinner shows during the request, and tvNoMoreData ends with the
     * no-data text, the server message or the generic error text. isLoading is cleared on each
     * path that ends an attempt: the response listener, the error listener and the outer catch.
     */
    private void getVisitData(int userId) {
        try {
            if (isLoading) return;
            // isLoading is set before any view or request work, so the outer catch must clear it
            // again, or every later call would return early.
            isLoading = true;

            pbLoadMore.setVisibility(View.VISIBLE);
            // The footer text stays visible with its earlier content until the response replaces
            // it.
            tvNoMoreData.setVisibility(View.VISIBLE);

            // With pageNo 2 the body carries numPerPage from CONSTANTS, orderBy "visitDate",
            // orderType "DESC", pageNum 2 and an empty searchKey. The server is asked for visits
            // newest first, one page at a time.
            JSONObject jObj = new JSONObject();
            jObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            jObj.accumulate("orderBy", "visitDate");
            jObj.accumulate("orderType", "DESC");
            jObj.accumulate("pageNum", pageNo);
            jObj.accumulate("searchKey", "");

            CONSTANTS.printLog("admin sm se visit list urlll " + CONSTANTS.URL_LIST_VISIT + "admin sm se visit obj " + jObj.toString());
            // Volley delivers both listeners on the main thread, so they update views and visitArr
            // directly.
            JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_LIST_VISIT, jObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    isLoading = false;
                    try {

                        CONSTANTS.printLog("admin sm se response visittt deatata " + response);

                        // Only status 200 in the body counts as success. Any other status shows
                        // the server's message in the footer and as a toast, and leaves pageNo as
                        // it was.
                        if (response.getInt("status") == 200) {

                            // An empty result leaves the held rows untouched and only swaps the
                            // footer text to the no-data message.
                            if (response.getJSONArray("result").length() == 0) {

                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);

                            } else {

                                pbLoadMore.setVisibility(View.GONE);

                                // A page of three visits by Sales Executive, Sales Manager and
                                // Sales Executive adds 3 rows for "ALL", 2 for "Sales Executive"
                                // and 1 for "Sales Manager".
                                if (type.equalsIgnoreCase("ALL")) {

                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                        visitArr.put(response.getJSONArray("result").getJSONObject(i));
                                    }
                                } else if (type.equalsIgnoreCase("Sales Executive")) {

                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {

                                        // A row without user, role or role throws JSONException,
                                        // and the catch below shows the generic error text. pageNo
                                        // is then not advanced, so the next tap asks for this page
                                        // again.
                                        if (response.getJSONArray("result").getJSONObject(i)
                                                .getJSONObject("user").getJSONObject("role")
                                                .getString("role").equalsIgnoreCase(type)) {

                                            visitArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }
                                    }

                                } else if (type.equalsIgnoreCase("Sales Manager")) {

                                    for (int i = 0; i < response.getJSONArray("result").length(); i++) {

                                        if (response.getJSONArray("result").getJSONObject(i)
                                                .getJSONObject("user").getJSONObject("role")
                                                .getString("role").equalsIgnoreCase(type)) {

                                            visitArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }
                                    }
                                }

                                // The footer shows the no-data text while no row is held yet.
                                // The adapter already holds visitArr, so notifying keeps the
                                // scroll position. pageNo advances even when the filter kept
                                // nothing from this page.
                                if (visitArr.length() > 0) {
                                    visitAdapter.notifyDataSetChanged();
                                } else {
                                    tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                }
                                pageNo++;

                            }

                        } else {

                            // A non-200 body must still contain "message", or getString throws and
                            // the catch shows the generic text instead.
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any parse failure clears the spinner and shows the generic text in the
                        // footer, so a tap on it can retry the same page.
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs once the retry policy gives up, after a timeout, a connection failure
                    // or an HTTP error code. isLoading is cleared so a footer tap can try again.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }
            };


            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            // Each attempt waits CONSTANTS.MAX_REQ_TIME milliseconds before timing out, with
            // Volley's default retry count and backoff multiplier.
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is stored before it is queued, so a resume that comes meanwhile can
            // cancel it.
            pageRequest = jsonObjRequest;
            requestQueue.add(jsonObjRequest);
        } catch (Exception ex) {
            // Failures while building the body or queueing the request end up here. Clearing
            // isLoading lets a later tap or resume try again.
            isLoading = false;
            ex.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * A tap on the footer text loads the next page when online, and the add button opens the map
     * screen in visit mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNoMoreData:
                try {
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        // Each tap asks for pageNo, the page after the last non-empty one. A tap
                        // during a load is ignored inside getVisitData.
                        getVisitData(userObject.getInt("userId"));
                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.fabAddVisit:
                // When this fragment resumes after the map screen closes, the list reloads from
                // page 1.
                intent = new Intent(activity, LocationByMapActivity.class);
                intent.putExtra("type", "visit");
                startActivity(intent);

                break;
        }

    }


    /**
     * Builds one visit_list_item row for each element of the shared array. It reads JSON fields by
     * key at display time rather than from a parsed model.
     */
    private class VisitAdapter extends BaseAdapter {
        Activity activity;
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;

        public VisitAdapter(Activity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // The count follows the live array, so rows appended by getVisitData appear once
            // notifyDataSetChanged runs.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView. The code below therefore
            // only ever hides views, since no row carries over visibility from another visit.
            View itemView = layoutInflater.inflate(R.layout.visit_list_item, null);

            // A missing key throws JSONException and stops binding at that point. The row is still
            // returned with the fields set so far.
            try {

                TextView tvWorkDone = itemView.findViewById(R.id.tvWorkDone);
                TextView tvLocation = itemView.findViewById(R.id.tvLocation);
                TextView tvVisitName = itemView.findViewById(R.id.tvVisitName);
                TextView tvEmail = itemView.findViewById(R.id.tvEmail);
                TextView tvMobile = itemView.findViewById(R.id.tvMobile);
                TextView tvDate = itemView.findViewById(R.id.tvDate);
                TextView tvFirmName = itemView.findViewById(R.id.tvFirmName);
                TextView tvVisitType = itemView.findViewById(R.id.tvVisitType);
                View vMiddle = itemView.findViewById(R.id.vMiddle);
                TextView tvVisitAddedFrom = itemView.findViewById(R.id.tvvisitAddedFrom);
                LinearLayout llLocation = itemView.findViewById(R.id.llLocation);
                TextView tvArea = itemView.findViewById(R.id.tvArea);
                TextView tvCrop = itemView.findViewById(R.id.tvCrop);
                TextView tvWhatsappNumber = itemView.findViewById(R.id.tvWhatsappNumber);
                TextView tvVisitAddedBy = itemView.findViewById(R.id.tvVisitAddedBy);


                //visit added by show

                String visitAddedByName = "";

                // Builds the label from the nested user object. First name A, last name B and role
                // Sales Manager give "A B (Sales Manager)". An empty first name gives " B (Sales
                // Manager)" with a leading space.
                if (adptDataArr.getJSONObject(position).getJSONObject("user")
                        .getString("firstName") != "null" && !adptDataArr.getJSONObject(position)
                        .getJSONObject("user").getString("firstName").isEmpty()) {

                    visitAddedByName = adptDataArr.getJSONObject(position).
                            getJSONObject("user").getString("firstName");
                }
                if (adptDataArr.getJSONObject(position).getJSONObject("user")
                        .getString("lastName") != "null" && !adptDataArr.getJSONObject(position)
                        .getJSONObject("user").getString("lastName").isEmpty()) {

                    visitAddedByName = visitAddedByName + " " + adptDataArr.getJSONObject(position)
                            .getJSONObject("user").getString("lastName");
                }

                if (adptDataArr.getJSONObject(position).getJSONObject("user")
                        .getJSONObject("role")
                        .getString("role") != "null" && !adptDataArr.getJSONObject(position)
                        .getJSONObject("user").getJSONObject("role").getString("role").isEmpty()) {

                    visitAddedByName = visitAddedByName + " (" + adptDataArr.getJSONObject(position)
                            .getJSONObject("user").getJSONObject("role")
                            .getString("role") + ")";
                }

                // The label is hidden only when all three parts were skipped.
                if (visitAddedByName.isEmpty()) {
                    tvVisitAddedBy.setVisibility(View.GONE);
                } else {
                    tvVisitAddedBy.setText(visitAddedByName);
                }

                //visitor name  show

                String visitorName = "";

                // The visitor name comes from the visit's own firstName and lastName, joined with
                // a space.
                if (adptDataArr.getJSONObject(position).getString("firstName") != "null"
                        && !adptDataArr.getJSONObject(position).getString("firstName").isEmpty()) {
                    visitorName = adptDataArr.getJSONObject(position).getString("firstName");
                }

                if (adptDataArr.getJSONObject(position).getString("lastName") != "null"
                        && !adptDataArr.getJSONObject(position).getString("lastName").isEmpty()) {
                    visitorName = visitorName + " " + adptDataArr.getJSONObject(position)
                            .getString("lastName");
                }

                // For a "Dealer Visit" the dealer overrides the visitor name, and the row must
                // then carry a "dealer" object. Firm F with owner O shows "F (O)", and an empty
                // owner shows just "F".
                if (adptDataArr.getJSONObject(position).getString("visitType")
                        .equalsIgnoreCase("Dealer Visit")) {

                    if (!adptDataArr.getJSONObject(position).getJSONObject("dealer")
                            .getString("ownerName").isEmpty() && adptDataArr.getJSONObject(position)
                            .getJSONObject("dealer").getString("ownerName") != "null") {

                        visitorName = adptDataArr.getJSONObject(position)
                                .getJSONObject("dealer").getString("firmName")
                                + " (" + adptDataArr.getJSONObject(position)
                                .getJSONObject("dealer").getString("ownerName") + ")";
                    } else {

                        visitorName = adptDataArr.getJSONObject(position)
                                .getJSONObject("dealer").getString("firmName");
                    }
                }

                if (visitorName != "null" && !visitorName.isEmpty()) {
                    tvVisitName.setText(visitorName);
                } else {
                    tvVisitName.setVisibility(View.GONE);
                }

                //email show


                if (adptDataArr.getJSONObject(position).getString("email") != "null"
                        && !adptDataArr.getJSONObject(position).getString("email").isEmpty()) {
                    // This field and the ones below follow one rule: show the value behind a text
                    // label when it is present, and otherwise hide its view.
                    tvEmail.setText("Email : " + adptDataArr.getJSONObject(position)
                            .getString("email"));
                } else {
                    tvEmail.setVisibility(View.GONE);
                }

                //mobile show


                if (!adptDataArr.getJSONObject(position).getString("mobileNo").isEmpty()
                        && adptDataArr.getJSONObject(position).getString("mobileNo") != "null") {
                    tvMobile.setText("Mobile : " +
                            adptDataArr.getJSONObject(position).getString("mobileNo"));
                } else {
                    tvMobile.setVisibility(View.GONE);
                }

                //whatsappNumber show

                if (!adptDataArr.getJSONObject(position).getString("whatsAppNo").isEmpty()
                        && adptDataArr.getJSONObject(position).getString("whatsAppNo") != "null") {
                    tvWhatsappNumber.setText("Whatsapp : " +
                            adptDataArr.getJSONObject(position).getString("whatsAppNo"));
                } else {
                    tvWhatsappNumber.setVisibility(View.GONE);
                }

                //area show

                if (!adptDataArr.getJSONObject(position).getString("area").isEmpty()
                        && adptDataArr.getJSONObject(position).getString("area") != "null") {
                    // The area is shown as sent, with the acres unit given only in the label.
                    tvArea.setText("Area (in acres) : " +
                            adptDataArr.getJSONObject(position).getString("area"));
                } else {
                    tvArea.setVisibility(View.GONE);
                }

                // crop show

                if (!adptDataArr.getJSONObject(position).getString("crop").isEmpty()
                        && adptDataArr.getJSONObject(position).getString("crop") != "null") {
                    tvCrop.setText("Crop : " +
                            adptDataArr.getJSONObject(position).getString("crop"));
                } else {
                    tvCrop.setVisibility(View.GONE);
                }

                //location show

                if (!adptDataArr.getJSONObject(position).getString("location").isEmpty()
                        && adptDataArr.getJSONObject(position).getString("location") != "null") {
                    tvLocation.setText("Location : " +
                            adptDataArr.getJSONObject(position).getString("location"));
                } else {
                    tvLocation.setVisibility(View.GONE);
                }

                //visit added from show

                if (!adptDataArr.getJSONObject(position).getString("locationString").isEmpty()
                        && adptDataArr.getJSONObject(position).getString("locationString") != "null") {
                    // locationString is the address where the visit was recorded. When it is
                    // empty, the whole llLocation group is hidden, which also removes the map tap
                    // target set below.
                    tvVisitAddedFrom.setText("Visit added from : " +
                            adptDataArr.getJSONObject(position).getString("locationString"));
                } else {
                    llLocation.setVisibility(View.GONE);
                }

                //workdone

                if (!adptDataArr.getJSONObject(position).getString("workDone").isEmpty()
                        && adptDataArr.getJSONObject(position).getString("workDone") != "null") {
                    tvWorkDone.setText("Work done : " + adptDataArr.getJSONObject(position)
                            .getString("workDone"));
                } else {
                    tvWorkDone.setVisibility(View.GONE);
                }

                //firmname show

                if (adptDataArr.getJSONObject(position).getString("firmName") != "null"
                        && !adptDataArr.getJSONObject(position).getString("firmName").isEmpty()) {
                    tvFirmName.setText("Firm name : " + adptDataArr.getJSONObject(position)
                            .getString("firmName"));
                } else {
                    tvFirmName.setVisibility(View.GONE);
                }

                //visit date show

                if (adptDataArr.getJSONObject(position).getString("visitDate") == "null") {
                    tvDate.setVisibility(View.GONE);
                } else {
                    // The time follows the date after one space. Date D with time T shows "D T",
                    // and a skipped time leaves "D " with a trailing space.
                    String visitTime = "";

                    if (adptDataArr.getJSONObject(position).getString("visitTime") != "null") {

                        visitTime = adptDataArr.getJSONObject(position).getString("visitTime");
                    }

                    tvDate.setText(adptDataArr.getJSONObject(position).getString("visitDate") +
                            " " + visitTime);
                }

                //visit type show

                if (adptDataArr.getJSONObject(position).getString("visitType") == "null") {
                    tvVisitType.setVisibility(View.GONE);
                    // vMiddle is hidden together with the type, so no separator is left standing
                    // alone.
                    vMiddle.setVisibility(View.GONE);

                } else {
                    // The visit type is upper-cased for display, so "Dealer Visit" shows as
                    // "DEALER VISIT".
                    tvVisitType.setText(adptDataArr.getJSONObject(position)
                            .getString("visitType").toUpperCase());
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Passes lat, lng and the address text as strings, read from the array only when
                // tapped. A key missing at that time is logged and no screen opens.
                llLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(activity, DisplayLocationActivity.class);

                            intent.putExtra("lat", adptDataArr.getJSONObject(position)
                                    .getString("locationLattitude"));
                            intent.putExtra("lng", adptDataArr.getJSONObject(position)
                                    .getString("locationLongitude"));
                            intent.putExtra("addressStr", adptDataArr.getJSONObject(position)
                                    .getString("locationString"));

                            // The screen is started through the enclosing fragment, not through
                            // the adapter's own activity field.
                            startActivity(intent);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return itemView;
        }
    }

}
