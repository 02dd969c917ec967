/*
 * Shows a paged list of visit records that it fetches from the server with JSON POST requests, and
 * renders each record as a row with optional fields. onResume empties the shared visitArr, resets
 * the page counter to 1 and loads the first page. A tap on the footer text loads the page pageNo
 * points at. getVisitData appends each successful page to visitArr and advances pageNo, and the
 * isLoading flag keeps only one of its requests running at a time. VisitAdapter reads the same
 * visitArr instance, so a notifyDataSetChanged after an append or a clear is enough to redraw the
 * list.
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
import com.elrivel.bizgrow.service.repository.LocationByMapActivity;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.DisplayLocationActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSEVisitFragment extends Fragment implements View.OnClickListener {
  public Activity activity;
  ListView lvVisits;
  VisitAdapter visitAdapter;
  /**
   * Shared with VisitAdapter as the very same object, so it must be changed in place and never
   * reassigned, or the adapter would keep drawing the old array.
   */
  JSONArray visitArr = new JSONArray();
  /**
   * One-based number of the next page to request, sent as pageNum in the request body.
   */
  int pageNo = 1;
  /**
   * True while a page request is in flight, so a footer tap meanwhile does not ask for
   * the same page again.
   */
  boolean isLoading;
  /** The page request in flight, dropped when a resume starts the list over. */
  Request<?> pageRequest;
  TextView tvNoMoreData;
  View loadMoreView;
  ProgressBar pbLoadMore;
  /**
   * Session JSON read in onCreateView; its userNumber value is sent as userNum with every page
   * request.
   */
  JSONObject userObject;
  FloatingActionButton fabAddVisit;
  Intent intent;
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_se_visit,container,false);
    try{
      lvVisits = (ListView)view.findViewById(R.id.lvVisits);
      fabAddVisit = (FloatingActionButton)view.findViewById(R.id.fabAddVisit);
      fabAddVisit.setVisibility(View.GONE);
      fabAddVisit.setOnClickListener(this);
      // Relies on activity having been set in onAttach, which the fragment lifecycle runs before
      // onCreateView.
      userObject = CONSTANTS.getSession(activity);
      LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
      // The footer is inflated with no parent because the ListView takes it as a footer view; it
      // holds the loading spinner and the text the user taps to load more.
      loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout,null,false);
      pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
      tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
      tvNoMoreData.setOnClickListener(this);
      // The footer is added before setAdapter, since older Android versions reject addFooterView
      // on a ListView that already has an adapter.
      lvVisits.addFooterView(loadMoreView);
      visitAdapter = new VisitAdapter(activity,visitArr);
      lvVisits.setAdapter(visitAdapter);
      // Only warns here; the first page is actually requested from onResume, which runs after this
      // method.
      if(!CONSTANTS.haveNetworkConnection(activity)){
        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG,Toast.LENGTH_LONG).show();
      }
    }catch (Exception e){
      e.printStackTrace();
      Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
    }
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Activity){
      activity=(Activity) context;
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.fabAddVisit:
        // The type extra "visit" tells the opened map screen what kind of entry it is adding.
        intent = new Intent(activity, LocationByMapActivity.class);
        intent.putExtra("type","visit");
        startActivity(intent);
        break;
      case R.id.tvNoMoreData:
        try {
          if (CONSTANTS.haveNetworkConnection(activity)) {
            // Requests whatever page pageNo holds now; if a request is still running, getVisitData
            // returns without doing anything.
            getVisitData(userObject.getString("userNumber"));
          }else{
            Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
          }
        }catch (Exception e){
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
        // Cleared by hand because Volley does not call the listeners of a cancelled request, so
        // the flag would otherwise stay true and block every later load.
        isLoading = false;
        pageNo = 1;
        while (visitArr.length() > 0) visitArr.remove(0);
        visitAdapter.notifyDataSetChanged();
        getVisitData(userObject.getString("userNumber"));
      }else{
        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Sends one page request for pageNo and returns at once; the results arrive later in the
   * listeners below. Every exit path of the request, whether a reply, an error or an exception
   * while building it, clears isLoading, so the next footer tap can try again.
   */
  private void getVisitData(String userNumber) {
    try{
      if (isLoading) return;
      isLoading = true;
      // The spinner and the footer text are both shown while loading; each reply path hides the
      // spinner and may replace the footer text.
      pbLoadMore.setVisibility(View.VISIBLE);
      tvNoMoreData.setVisibility(View.VISIBLE);
      JSONObject reqObj = new JSONObject();
      // Asks for NUM_PER_PAGE records sorted by visitDate in descending order, newest first, with
      // an empty search key so no filter is applied.
      reqObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
      reqObj.accumulate("orderBy", "visitDate");
      reqObj.accumulate("orderType", "DESC");
      reqObj.accumulate("pageNum", pageNo);
      reqObj.accumulate("searchKey", "");
      reqObj.accumulate("userNum", userNumber);
      CONSTANTS.printLog("sm se visit list urlll " + CONSTANTS.URL_LIST_VISIT + " sm se visit obj " + reqObj.toString());
      // Volley delivers both listeners on the main thread, which is why they can change views and
      // show Toasts directly.
      final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_VISIT, reqObj, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          // Cleared before parsing, so even a reply that throws below still allows the next
          // request.
          isLoading = false;
          try {
            CONSTANTS.printLog("sm se response visittt deatata " + response);
            // response Success case
            if (response.getInt("status") == 200) {
              // An empty page means the list has ended: the footer shows NO_DATA_MSG and pageNo is
              // kept as it is.
              if (response.getJSONArray("result").length() == 0) {
                pbLoadMore.setVisibility(View.GONE);
                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
              } else {
                pbLoadMore.setVisibility(View.GONE);
                // Appends the records in server order after the rows already loaded, so page 2
                // follows page 1.
                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                  visitArr.put(response.getJSONArray("result").getJSONObject(i));
                }
                visitAdapter.notifyDataSetChanged();
                // pageNo advances only after a non-empty page is appended, so after pages 1 and 2
                // arrive it is 3; an empty, failed or non-200 reply leaves it unchanged, and the
                // next tap asks for the same page again.
                pageNo++;
              }
            } else {
              // Server returned a non-success status, show its message
              pbLoadMore.setVisibility(View.GONE);
              // A reply whose status field is not 200 carries its own message, which is shown both
              // in the footer and as a Toast.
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
          // A network failure or timeout ends here, with the same footer text and Toast as a parse
          // failure.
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
      // A new request queue is created for each page request.
      RequestQueue mRequestQue = Volley.newRequestQueue(activity); //Creating a Request Que
      // Uses MAX_REQ_TIME as the first timeout, with Volley's default retry count and backoff
      // multiplier.
      jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
              CONSTANTS.MAX_REQ_TIME, // initial timeout
              DefaultRetryPolicy.DEFAULT_MAX_RETRIES, // maximum retry attempts
              DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
              ));
      // Kept so that onResume can cancel this request if the list is restarted before the reply
      // arrives.
      pageRequest = jsonObjRequest;
      mRequestQue.add(jsonObjRequest);     //Adding request to the queue
    }catch (Exception e){
      // Reached when building or queueing the request fails; the flag is cleared because no
      // listener will ever run for this request.
      isLoading = false;
      e.printStackTrace();
      pbLoadMore.setVisibility(View.GONE);
      tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
      Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Draws one row per object in the shared array, so getCount is simply the array's length at the
   * moment the list asks for it.
   */
  private class VisitAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    JSONArray adptDataArr;
    Activity activity;

    public VisitAdapter(Activity activity,JSONArray array) {
      this.activity = activity;
      adptDataArr = array;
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
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
      // Inflates a new row on every call; each field below is either filled in or hidden on this
      // new view.
      contentView = layoutInflater.inflate(R.layout.visit_list_item, null);
      try{
        TextView tvWorkDone = (TextView) contentView.findViewById(R.id.tvWorkDone);
        TextView tvLocation = (TextView) contentView.findViewById(R.id.tvLocation);
        TextView tvVisitName = (TextView) contentView.findViewById(R.id.tvVisitName);
        TextView tvEmail = (TextView) contentView.findViewById(R.id.tvEmail);
        TextView tvMobile = (TextView) contentView.findViewById(R.id.tvMobile);
        TextView tvDate = (TextView) contentView.findViewById(R.id.tvDate);
        TextView tvFirmName = (TextView) contentView.findViewById(R.id.tvFirmName);
        TextView tvVisitType = (TextView) contentView.findViewById(R.id.tvVisitType);
        View vMiddle = contentView.findViewById(R.id.vMiddle);
        TextView tvvisitAddedFrom = (TextView) contentView.findViewById(R.id.tvvisitAddedFrom);
        LinearLayout llLocation = (LinearLayout) contentView.findViewById(R.id.llLocation);
        TextView tvArea = (TextView) contentView.findViewById(R.id.tvArea);
        TextView tvCrop = (TextView) contentView.findViewById(R.id.tvCrop);
        TextView tvWhatsappNumber = (TextView) contentView.findViewById(R.id.tvWhatsappNumber);
        TextView tvVisitAddedBy = (TextView) contentView.findViewById(R.id.tvVisitAddedBy);
        // The added-by text joins the creating user's first name, last name and role in
        // parentheses; for firstName "A", lastName "B" and role "SE" it becomes "A B (SE)". If all
        // three are absent the line is hidden.
        String addedBy = "";
        // add created By user details
        if(adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName") != "null" && !adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName").isEmpty()) {
          addedBy = adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName");
        }
        if(adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName") != "null" && !adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName").isEmpty()) {
          addedBy = addedBy + " " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName");
        }
        // add role of created by user to string
        if(adptDataArr.getJSONObject(position).getJSONObject("user").getJSONObject("role").getString("role") != "null" && !adptDataArr.getJSONObject(position).getJSONObject("user").getJSONObject("role").getString("role").isEmpty()) {
          addedBy = addedBy + " (" + adptDataArr.getJSONObject(position).getJSONObject("user").getJSONObject("role").getString("role") +")";
        }
        if(addedBy.isEmpty()) {
          tvVisitAddedBy.setVisibility(View.GONE);
        } else {
          // added by user name and role
          tvVisitAddedBy.setText(addedBy);
        }
        // visit name is firstName + lastName, each when present
        // for a Dealer Visit it is firm Name (owner Name)
        String visitorName = "";
        if(adptDataArr.getJSONObject(position).getString("firstName") != "null" && !adptDataArr.getJSONObject(position).getString("firstName").isEmpty()) {
          visitorName = adptDataArr.getJSONObject(position).getString("firstName");
        }
        if(adptDataArr.getJSONObject(position).getString("lastName") != "null" && !adptDataArr.getJSONObject(position).getString("lastName").isEmpty()) {
          visitorName = visitorName + " " + adptDataArr.getJSONObject(position).getString("lastName");
        }
        // For a Dealer Visit, matched without regard to case, the name built above is replaced by
        // the dealer's firm name, followed by the owner name in parentheses when present: firmName
        // "F" and ownerName "O" give "F (O)".
        if(adptDataArr.getJSONObject(position).getString("visitType").equalsIgnoreCase("Dealer Visit")) {
          if(!adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName").isEmpty() && adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName") != "null") {
            visitorName = adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("firmName") + " (" + adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("ownerName") + ")";
          } else {
            visitorName = adptDataArr.getJSONObject(position).getJSONObject("dealer").getString("firmName");
          }
        }
        if (visitorName != "null" && !visitorName.isEmpty()) {
          tvVisitName.setText(visitorName);
        } else {
          tvVisitName.setVisibility(View.GONE);
        }

        if (adptDataArr.getJSONObject(position).getString("email") != "null" && !adptDataArr.getJSONObject(position).getString("email").isEmpty()) {
          tvEmail.setText("Email : " + adptDataArr.getJSONObject(position).getString("email"));
        } else {
          tvEmail.setVisibility(View.GONE);
        }

        // This field and the ones after it follow the same pattern: a labelled value, or the view
        // hidden when the value is empty.
        if (adptDataArr.getJSONObject(position).getString("mobileNo").isEmpty() || adptDataArr.getJSONObject(position).getString("mobileNo") == "null") {
          tvMobile.setVisibility(View.GONE);
        } else {
          tvMobile.setText("Mobile : " + adptDataArr.getJSONObject(position).getString("mobileNo"));
        }

        if (adptDataArr.getJSONObject(position).getString("whatsAppNo").isEmpty() || adptDataArr.getJSONObject(position).getString("whatsAppNo") == "null") {
          tvWhatsappNumber.setVisibility(View.GONE);
        } else {
          tvWhatsappNumber.setText("Whatsapp : " + adptDataArr.getJSONObject(position).getString("whatsAppNo"));
        }

        if (adptDataArr.getJSONObject(position).getString("area").isEmpty() || adptDataArr.getJSONObject(position).getString("area") == "null") {
          tvArea.setVisibility(View.GONE);
        } else {
          tvArea.setText("Area (in acres) : " + adptDataArr.getJSONObject(position).getString("area"));
        }

        if (adptDataArr.getJSONObject(position).getString("crop").isEmpty() || adptDataArr.getJSONObject(position).getString("crop") == "null") {
          tvCrop.setVisibility(View.GONE);
        } else {
          tvCrop.setText("Crop : " + adptDataArr.getJSONObject(position).getString("crop"));
        }

        if (adptDataArr.getJSONObject(position).getString("location").isEmpty() || adptDataArr.getJSONObject(position).getString("location") == "null") {
          tvLocation.setVisibility(View.GONE);
        } else {
          tvLocation.setText("Location : " + adptDataArr.getJSONObject(position).getString("location"));
        }

        // When there is no location text, the whole llLocation container is hidden, and with it
        // the tap target that opens the map.
        if (adptDataArr.getJSONObject(position).getString("locationString").isEmpty() || adptDataArr.getJSONObject(position).getString("locationString") == "null") {
          llLocation.setVisibility(View.GONE);
        } else {
          tvvisitAddedFrom.setText("Visit added from : " + adptDataArr.getJSONObject(position).getString("locationString"));
        }

        if (adptDataArr.getJSONObject(position).getString("workDone").isEmpty() || adptDataArr.getJSONObject(position).getString("workDone") == "null") {
          tvWorkDone.setVisibility(View.GONE);
        } else {
          tvWorkDone.setText("Work done : " + adptDataArr.getJSONObject(position).getString("workDone"));
        }

        if (adptDataArr.getJSONObject(position).getString("firmName") != "null" && !adptDataArr.getJSONObject(position).getString("firmName").isEmpty()) {
          tvFirmName.setText("Firm name : " + adptDataArr.getJSONObject(position).getString("firmName"));
        } else {
          tvFirmName.setVisibility(View.GONE);
        }
        // The date line is visitDate, then a space, then visitTime, with visitTime left empty when
        // it is not available.
        if(adptDataArr.getJSONObject(position).getString("visitDate") == "null") {
          tvDate.setVisibility(View.GONE);
        } else {
          String visitTime = "";
          if(adptDataArr.getJSONObject(position).getString("visitTime") != "null") {
            visitTime = adptDataArr.getJSONObject(position).getString("visitTime");
          } else {
            visitTime = "";
          }
          tvDate.setText(adptDataArr.getJSONObject(position).getString("visitDate") + " " + visitTime);
        }
        // The visit type is shown in upper case; when it is missing, the vMiddle divider next to
        // it is hidden as well.
        if(adptDataArr.getJSONObject(position).getString("visitType") == "null") {
          tvVisitType.setVisibility(View.GONE);
          vMiddle.setVisibility(View.GONE);
        } else {
          tvVisitType.setText(adptDataArr.getJSONObject(position).getString("visitType").toUpperCase());
        }
        contentView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
          }
        });
        // on location container clicked, redirect to DisplayLocationActivity
        llLocation.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            try {
              // open DisplayLocationActivity with latitude, longitude and the location title
              Intent intent = new Intent(activity, DisplayLocationActivity.class);
              // Latitude, longitude and the address text are passed as strings under the keys lat,
              // lng and addressStr for DisplayLocationActivity to read.
              intent.putExtra("lat", adptDataArr.getJSONObject(position).getString("locationLattitude"));
              intent.putExtra("lng", adptDataArr.getJSONObject(position).getString("locationLongitude"));
              intent.putExtra("addressStr", adptDataArr.getJSONObject(position).getString("locationString"));
              startActivity(intent);
            }  catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        });
      } catch(Exception ex) {
        // A record that lacks any key read above makes getString or getJSONObject throw; the
        // fields not yet set keep their layout defaults, and the row is still returned.
        ex.printStackTrace();
      }
      return contentView;
    }
  }
}
