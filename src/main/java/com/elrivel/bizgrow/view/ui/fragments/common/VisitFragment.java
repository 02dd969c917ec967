/*
 * Shows the signed-in user's visits as a paged list and opens other screens to add a visit or to
 * see where one was added. The fragment keeps one JSONArray that the inner adapter also reads.
 * getVisitData appends each fetched page to that array, and the adapter builds rows straight from
 * it. onResume empties the array and asks for page 1, and each tap on the list footer asks for the
 * next page. pageNo, isLoading and pageRequest are shared between those calls and the Volley
 * callbacks. onAttach must run before onCreateView, because the session lookup, inflater and
 * adapter all use the activity it stores.
 */
package com.elrivel.bizgrow.view.ui.fragments.common;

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
import com.elrivel.bizgrow.view.ui.activity.AddVisitActivity;
import com.elrivel.bizgrow.view.ui.activity.DisplayLocationActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, stored in onAttach. It stays null until then, and stays unchanged if the
     * context is not an Activity. Toasts, intents, the session lookup and the request queue all
     * use it.
     */
    public Activity activity;

    /**
     * Renders the JSONArray it is given, one row per element. The fragment passes visitArr, so
     * items added to or removed from that array appear after notifyDataSetChanged without a new
     * adapter being built.
     */
    private class VisitAdapter extends BaseAdapter{

        Activity activity;
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;

        public VisitAdapter(Activity activity,JSONArray adptDataArr){
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Only data rows are counted here; the footer added in onCreateView is handled by the
            // ListView itself.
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
            // A fresh row is inflated on every call and convertView is not reused. Each row
            // therefore starts from the layout's default visibility, and a field hidden in one row
            // never carries over to another.
            View view = layoutInflater.inflate(R.layout.visit_list_item,null);

            // A missing key makes getString or getJSONObject throw a JSONException. The catch
            // below then returns the row with whatever was filled in before the failure, and no
            // tap listeners are attached.
            try {

                TextView tvWorkDone = (TextView)view.findViewById(R.id.tvWorkDone);
                TextView tvLocation = (TextView)view.findViewById(R.id.tvLocation);
                TextView tvVisitName = (TextView)view.findViewById(R.id.tvVisitName);
                TextView tvEmail = (TextView)view.findViewById(R.id.tvEmail);
                TextView tvMobile = (TextView)view.findViewById(R.id.tvMobile);
                TextView tvDate = (TextView)view.findViewById(R.id.tvDate);
                TextView tvFirmName = (TextView)view.findViewById(R.id.tvFirmName);
                TextView tvVisitType = (TextView)view.findViewById(R.id.tvVisitType);

                View vMiddle = view.findViewById(R.id.vMiddle);
                TextView tvvisitAddedFrom = (TextView)view.findViewById(R.id.tvvisitAddedFrom);
                LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.llLocation);
                TextView tvArea = (TextView)view.findViewById(R.id.tvArea);
                TextView tvCrop = (TextView)view.findViewById(R.id.tvCrop);
                TextView tvWhatsappNumber = (TextView)view.findViewById(R.id.tvWhatsappNumber);

                TextView tvVisitAddedBy = (TextView) view.findViewById(R.id.tvVisitAddedBy);

                String title = "";
                // The "added by" line is always hidden in this list.
                tvVisitAddedBy.setVisibility(View.GONE);

                // The title starts as the first name and then appends the last name after a space.
                // For example, firstName "X" and lastName "Y" give "X Y", and an empty first name
                // leaves the title starting with the space.
                if (adptDataArr.getJSONObject(position).getString("firstName") != "null" && !adptDataArr.getJSONObject(position).getString("firstName").isEmpty()) {
                    title = adptDataArr.getJSONObject(position).getString("firstName");
                }
                if (adptDataArr.getJSONObject(position).getString("lastName") != "null" && !adptDataArr.getJSONObject(position).getString("lastName").isEmpty()) {
                    title = title + " " +adptDataArr.getJSONObject(position).getString("lastName");
                }
                // For a dealer visit, the dealer object replaces the person's name. Firm "F" with
                // owner "O" gives "F (O)", and an empty owner gives "F" alone. These rows must
                // carry a dealer object with both keys, otherwise the rest of the row is not
                // filled.
                if(adptDataArr.getJSONObject(position).getString("visitType").equalsIgnoreCase("Dealer Visit")){
                    if(!adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName").isEmpty() && adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName") != "null"){
                        title = adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("firmName")+" ("+ adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName") +")";
                    }else{
                        title = adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("firmName");
                    }
                }

                // An empty title hides the name line rather than showing a blank one.
                if(title != "null" && !title.isEmpty()) {
                    tvVisitName.setText(title);
                }else{
                    tvVisitName.setVisibility(View.GONE);
                }
                // Each optional field below is shown with its label, or hidden when its value is
                // empty. The row therefore shrinks to the fields this visit has.
                if(adptDataArr.getJSONObject(position).getString("email") != "null" && !adptDataArr.getJSONObject(position).getString("email").isEmpty()){
                    tvEmail.setText("Email : "+adptDataArr.getJSONObject(position).getString("email"));
                }
                else{
                    tvEmail.setVisibility(View.GONE);
                }
                if(!adptDataArr.getJSONObject(position).getString("mobileNo").isEmpty() && adptDataArr.getJSONObject(position).getString("mobileNo") != "null" ){
                    tvMobile.setText("Mobile : "+ adptDataArr.getJSONObject(position).getString("mobileNo"));
                }
                else{
                    tvMobile.setVisibility(View.GONE);
                }
                if(!adptDataArr.getJSONObject(position).getString("whatsAppNo").isEmpty() && adptDataArr.getJSONObject(position).getString("whatsAppNo") != "null" ){
                    tvWhatsappNumber.setText("Whatsapp : "+ adptDataArr.getJSONObject(position).getString("whatsAppNo"));
                }
                else{
                    tvWhatsappNumber.setVisibility(View.GONE);
                }
                if(!adptDataArr.getJSONObject(position).getString("area").isEmpty() && adptDataArr.getJSONObject(position).getString("area") != "null" ){
                    tvArea.setText("Area (in acres) : "+ adptDataArr.getJSONObject(position).getString("area"));
                }
                else{
                    tvArea.setVisibility(View.GONE);
                }
                if(!adptDataArr.getJSONObject(position).getString("crop").isEmpty() && adptDataArr.getJSONObject(position).getString("crop") != "null" ){
                    tvCrop.setText("Crop : "+ adptDataArr.getJSONObject(position).getString("crop"));
                }
                else{
                    tvCrop.setVisibility(View.GONE);
                }
                if(!adptDataArr.getJSONObject(position).getString("location").isEmpty() && adptDataArr.getJSONObject(position).getString("location") != "null"){
                    tvLocation.setText("Location : "+adptDataArr.getJSONObject(position).getString("location"));
                }
                else{
                    tvLocation.setVisibility(View.GONE);
                }
                // An empty locationString hides the whole llLocation group, not just its text.
                // That group is also the tap target for the map screen, so such a row offers no
                // map link.
                if(!adptDataArr.getJSONObject(position).getString("locationString").isEmpty() && adptDataArr.getJSONObject(position).getString("locationString") != "null"){
                    tvvisitAddedFrom.setText("Visit added from : "+adptDataArr.getJSONObject(position).getString("locationString"));
                }
                else {
                    llLocation.setVisibility(View.GONE);
                }
                if(!adptDataArr.getJSONObject(position).getString("workDone").isEmpty() && adptDataArr.getJSONObject(position).getString("workDone") != "null"){
                    tvWorkDone.setText("Work done : "+adptDataArr.getJSONObject(position).getString("workDone"));
                }
                else{
                    tvWorkDone.setVisibility(View.GONE);
                }
                if(adptDataArr.getJSONObject(position).getString("firmName") != "null" && !adptDataArr.getJSONObject(position).getString("firmName").isEmpty()){
                    tvFirmName.setText("Firm name : "+adptDataArr.getJSONObject(position).getString("firmName"));
                }
                else{
                    tvFirmName.setVisibility(View.GONE);
                }
                // The date line is visitDate, then a space, then visitTime. For example, date "D"
                // and time "T" show as "D T".
                if(adptDataArr.getJSONObject(position).getString("visitDate") == "null"){
                    tvDate.setVisibility(View.GONE);
                }
                else{
                    String visitTime = "";
                    if(adptDataArr.getJSONObject(position).getString("visitTime") != "null"){
                        visitTime = adptDataArr.getJSONObject(position).getString("visitTime");
                    }
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("visitDate")+" "+visitTime);
                }
                // The type is shown upper-cased, so "Dealer Visit" becomes "DEALER VISIT". vMiddle
                // is hidden only in the branch that hides the type label.
                if(adptDataArr.getJSONObject(position).getString("visitType") == "null"){
                    tvVisitType.setVisibility(View.GONE);
                    vMiddle.setVisibility(View.GONE);
                }
                else{
                    tvVisitType.setText(adptDataArr.getJSONObject(position).getString("visitType").toUpperCase());
                }

                // Tapping a row passes the whole visit JSON to AddVisitActivity as "visit_data".
                // CURRENT_TAB is set first from the role flags: 7 for a sales manager, otherwise 6
                // for a sales executive, and unchanged when neither flag is set. The host activity
                // is then finished, so the list is rebuilt by a new fragment when the user comes
                // back.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            if (CONSTANTS.isSalesManagerLogin) {
                                CONSTANTS.CURRENT_TAB = 7;
                            } else if (CONSTANTS.isSalesExecutiveLogin) {
                                CONSTANTS.CURRENT_TAB = 6;
                            }
                            Intent intent = new Intent(activity, AddVisitActivity.class);
                            // position is captured by the listener, so each row sends its own
                            // element, read from the array at tap time.
                            intent.putExtra("visit_data",adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                            activity.finish();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the location group opens DisplayLocationActivity with latitude,
                // longitude and address as strings. Unlike a row tap, the host activity is not
                // finished, so the list is still there on return.
                llLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(activity,DisplayLocationActivity.class);
                            intent.putExtra("lat",adptDataArr.getJSONObject(position).getString("locationLattitude"));
                            intent.putExtra("lng",adptDataArr.getJSONObject(position).getString("locationLongitude"));
                            intent.putExtra("addressStr",adptDataArr.getJSONObject(position).getString("locationString"));
                            startActivity(intent);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }
    }

    FloatingActionButton fabAddVisit;

    ListView lvVisits;
    /**
     * Created once and never reassigned. getVisitData only appends to it and onResume only empties
     * it, because the adapter holds this same reference.
     */
    JSONArray visitArr = new JSONArray();
    VisitAdapter visitAdapter;

    Intent intent;
    JSONObject userObject;

    /**
     * Footer view whose spinner and text show loading progress. The text also acts as the "load
     * more" button.
     */
    View loadMoreView;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;
    /**
     * Next page to request, starting at 1. It goes up only after a non-empty page arrives, so an
     * empty, failed or rejected page is asked for again on the next footer tap.
     */
    int pageNo = 1;
    /**
     * True while a page request is in flight, so a second footer tap does not ask for the same
     * page again.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    /**
     * Builds the list and footer but fetches no data; the first load comes from onResume. Any
     * exception here shows a toast and still returns the inflated view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_se_visit,container,false);

        try {
            lvVisits = (ListView) view.findViewById(R.id.lvVisits);

            fabAddVisit = (FloatingActionButton) view.findViewById(R.id.fabAddVisit);
            fabAddVisit.setOnClickListener(this);

            // Session user, read later for "userId" in onResume and on footer taps.
            userObject = CONSTANTS.getSession(activity);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);

            // The fragment itself is the listener, so footer taps go to onClick under
            // R.id.tvNoMoreData.
            tvNoMoreData.setOnClickListener(this);

            // The footer is added before setAdapter is called. It stays the last row however many
            // pages are appended.
            lvVisits.addFooterView(loadMoreView);

            // The adapter is bound to the still-empty visitArr, so the list starts with only the
            // footer.
            visitAdapter = new VisitAdapter(activity,visitArr);
            lvVisits.setAdapter(visitAdapter);

            // Without a connection only a toast is shown here. onResume makes its own check before
            // loading.
            if(!CONSTANTS.haveNetworkConnection(activity)){
                Toast.makeText(activity,CONSTANTS.NO_INTERNET_MSG,Toast.LENGTH_LONG).show();
            }

        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is kept, since the rest of the fragment needs Activity methods
        // such as finish.
        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Requests one page of the user's visits, ordered by visitId descending, and appends it to
     * visitArr. The isLoading guard returns at once while a request is running. The success
     * callback, the error callback and the local catch each clear it again, so one failure does
     * not block later loads.
     */
    private void getVisitData(int userId){
        try{
            if (isLoading) return;
            isLoading = true;

            // The spinner and text are shown together while loading. The text stays visible
            // afterwards to carry the result message and to take the next tap.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);

            JSONObject visitObj = new JSONObject();
            // The body pages by number, with an empty search key. For example, pageNo 3 asks the
            // server for the third block of NUM_PER_PAGE visits.
            visitObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            visitObj.accumulate("orderBy", "visitId");
            visitObj.accumulate("orderType", "DESC");
            visitObj.accumulate("pageNum", pageNo);
            visitObj.accumulate("searchKey", "");
            visitObj.accumulate("userId", userId);

            CONSTANTS.printLog("visit list urlll "+CONSTANTS.URL_LIST_VISIT+" visit obj "+visitObj.toString());

            JsonObjectRequest getVisitRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_VISIT, visitObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    isLoading = false;
                    try{
                        CONSTANTS.printLog("response of visit "+response.toString());
                        CONSTANTS.printLog("response visittt deatata "+response);

                        // Success is read from the "status" field in the JSON body, not from the
                        // HTTP code. A 200 with an empty "result" is treated as the end of the
                        // data: the footer shows the no-data message and pageNo stays put.
                        if(response.getInt("status") == 200) {
                            if(response.getJSONArray("result").length() == 0){
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            }else{
                                pbLoadMore.setVisibility(View.GONE);
                                // Results are appended to the array shared with the adapter, so
                                // earlier pages stay in the list and notifying keeps the scroll
                                // position.
                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                    visitArr.put(response.getJSONArray("result").getJSONObject(i));
                                }
                                visitAdapter.notifyDataSetChanged();
                                pageNo++;
                            }
                        }else {
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(activity,response.getString("message"),Toast.LENGTH_LONG).show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
                    }
                    }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
                }
            }){
                // Sends a JSON content type and Basic authorization built from
                // CONSTANTS.authCodeBase64.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Authorization", "Basic "+CONSTANTS.authCodeBase64);
                    return params;
                }
            };
            // A new RequestQueue is created on each call. The retry policy uses
            // CONSTANTS.MAX_REQ_TIME as the timeout, with Volley's default retry count and
            // backoff.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            getVisitRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is stored before it is queued so onResume can cancel it. Volley delivers
            // neither callback for a cancelled request, which is why onResume clears isLoading
            // itself.
            pageRequest = getVisitRequest;
            requestQueue.add(getVisitRequest);

        }catch(Exception e){
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

            try{

                if(CONSTANTS.haveNetworkConnection(activity)){
                    // A page still in flight would fill the emptied list as its first page: drop its
                    // answer, so the load below runs.
                    if (pageRequest != null) pageRequest.cancel();
                    isLoading = false;
                    // Each resume starts the list over from page 1 rather than appending a page.
                    pageNo = 1;
                    while (visitArr.length() > 0) visitArr.remove(0);
                    visitAdapter.notifyDataSetChanged();
                    // userObject comes from onCreateView, which runs before onResume. An exception
                    // here, such as a missing "userId", is only logged.
                    getVisitData(userObject.getInt("userId"));
                }else{
                    Toast.makeText(activity,CONSTANTS.NO_INTERNET_MSG,Toast.LENGTH_LONG).show();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Shared click handler for the footer text and the add button, dispatched on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A footer tap loads page pageNo. While a request is already running, getVisitData
            // ignores the tap, so repeated taps do not fetch the same page twice.
            case R.id.tvNoMoreData:
                try{
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        getVisitData(userObject.getInt("userId"));
                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Sets CURRENT_TAB by role the same way a row tap does. It then opens
            // LocationByMapActivity with type "visit" and finishes the host activity.
            case R.id.fabAddVisit:
                if (CONSTANTS.isSalesManagerLogin) {
                    CONSTANTS.CURRENT_TAB = 7;
                } else if (CONSTANTS.isSalesExecutiveLogin) {
                    CONSTANTS.CURRENT_TAB = 6;
                }
                intent = new Intent(activity,LocationByMapActivity.class);
                intent.putExtra("type","visit");
                startActivity(intent);
                activity.finish();
                break;
        }
    }

}
