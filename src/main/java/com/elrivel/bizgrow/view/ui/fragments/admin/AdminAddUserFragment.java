/*
 * Shows an admin a paged list of users and lets the admin add or open a user, dial or email one,
 * and switch a user between Active and Inactive. onResume empties userArr, resets pageNo to 1 and
 * loads the first page. Each tap on the list footer loads the next page, and getUserData appends
 * that page to userArr, which UserAdapter reads directly because both hold the same JSONArray.
 * isLoading and pageRequest keep a single page request in flight, and a resume drops any older
 * one. A status change goes through a confirm dialog to changeUserStatus, which on success opens
 * HomeActivity and finishes the host activity.
 */
package com.elrivel.bizgrow.view.ui.fragments.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.elrivel.bizgrow.view.ui.activity.AddUserActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminAddUserFragment extends Fragment implements View.OnClickListener {
    Intent intent = null;
    ListView lvUsers;
    FloatingActionButton fabAddUser;
    /**
     * Shared by reference with UserAdapter. It is emptied in place and never replaced, so the
     * adapter always reads the live rows.
     */
    JSONArray userArr = new JSONArray();
    /**
     * Next page to ask for, starting at 1. It rises only after a non-empty page is appended, so
     * after an empty or failed page the next footer tap asks for the same page again.
     */
    int pageNo = 1;
    /**
     * True while a page request is in flight, so a footer tap meanwhile does not
     * ask for the same page again.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    UserAdapter userAdapter;
    /**
     * Set in onAttach only when the context is an Activity. onCreateView, the adapter, the toasts
     * and every request queue use it.
     */
    public Activity activity;
    View loadMoreView;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;
    public ProgressDialog progressDialog;
    JSONObject userObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_users, container, false);
        try {
            fabAddUser = view.findViewById(R.id.fabAddUser);
            fabAddUser.setOnClickListener(this);
            lvUsers = view.findViewById(R.id.lvUsers);
            userObject = CONSTANTS.getSession(activity);
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because it becomes a list footer, not part of the fragment
            // layout.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = (ProgressBar) loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = (TextView) loadMoreView.findViewById(R.id.tvNoMoreData);
            // In this code, tapping the footer text is the only way to load pages after the first;
            // nothing reacts to scrolling.
            tvNoMoreData.setOnClickListener(this);
            // The footer is added before setAdapter, the order older Android versions require for
            // list footers.
            lvUsers.addFooterView(loadMoreView);
            userAdapter = new UserAdapter(activity, userArr);
            lvUsers.setAdapter(userAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Offline, the list keeps its current rows and page number, and only a toast shows.
            if (CONSTANTS.haveNetworkConnection(activity)) {
                // Each resume starts the list over from page 1 rather than appending a page.
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                // Cleared so the guard in getUserData does not swallow this reload. A cancelled
                // Volley request delivers neither callback, so nothing else would reset the flag.
                isLoading = false;
                pageNo = 1;
                while (userArr.length() > 0) userArr.remove(0);
                // Redraws the emptied list at once, so old rows do not stay visible while page 1
                // loads.
                userAdapter.notifyDataSetChanged();
                getUserData();
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabAddUser:
                // Sets the shared tab index to 1 and finishes the host activity, so the add screen
                // takes its place instead of stacking on top of it.
                CONSTANTS.CURRENT_TAB = 1;
                intent = new Intent(activity, AddUserActivity.class);
                startActivity(intent);
                activity.finish();
                break;

            case R.id.tvNoMoreData:
                try {
                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        getUserData();
                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * method to get user data
     */
    private void getUserData() {
        try {
            // Later callers return here while a page loads. For example, two quick footer taps on
            // page 3 send one request, not two.
            if (isLoading) return;
            isLoading = true;
            pbLoadMore.setVisibility(View.VISIBLE);
            // The footer text shows together with the spinner. Its text changes only on an empty
            // page, a non-200 status or an error, so otherwise it keeps whatever it last showed.
            tvNoMoreData.setVisibility(View.VISIBLE);
            final JSONObject dataObj = new JSONObject();
            // The body asks for NUM_PER_PAGE users from page pageNo, ordered by userId descending
            // so the newest come first, with an empty search key.
            dataObj.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            dataObj.accumulate("orderBy", "userId");
            dataObj.accumulate("orderType", "DESC");
            dataObj.accumulate("pageNum", pageNo);
            dataObj.accumulate("searchKey", "");
            CONSTANTS.printLog("user list urlll " + CONSTANTS.URL_LIST_USERS_PAGINATION + " user obj " + dataObj.toString());
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_USERS_PAGINATION, dataObj, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared first so that a later tap can load again even if parsing below
                    // throws.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response of users " + response.toString());
                        if (response.getInt("status") == 200) {
                            // An empty result marks the end of the list. The spinner hides, the
                            // footer shows NO_DATA_MSG and pageNo stays, so a further tap asks for
                            // the same page again.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);
                                // Rows are appended in server order. For example, if page 1
                                // brought 10 rows, the rows of page 2 land at index 10 onward.
                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                    userArr.put(response.getJSONArray("result").getJSONObject(i));
                                }
                                userAdapter.notifyDataSetChanged();
                                pageNo++;
                            }
                        } else {
                            // A non-200 status shows the server message in the footer and in a
                            // toast, and pageNo stays, so the footer tap asks for that page again.
                            pbLoadMore.setVisibility(View.GONE);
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
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // The list and status requests carry a Basic Authorization header built from
                    // CONSTANTS.authCodeBase64; the OTP requests send none.
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }

            };
            // Each call builds its own queue. The request itself is kept in pageRequest so that
            // onResume can cancel it.
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Set before add, so the field holds the latest page request, the one a resume
            // cancels.
            pageRequest = jsonObjReq;
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            // Reset so that an exception while building the request does not leave the guard stuck
            // and block every later load.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(activity, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    //adapter for user
    private class UserAdapter extends BaseAdapter {
        Activity activity;
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;

        /**
         * Keeps the fragment's userArr itself, so rows added or removed there appear after
         * notifyDataSetChanged.
         */
        public UserAdapter(Activity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Counts only user rows; the ListView adds the footer on top of this count.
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and ignores the recycled view passed in, so the
            // listeners below are bound to this position's data.
            View listItemView = layoutInflater.inflate(R.layout.user_list_item, null);
            try {
                TextView tvUserName = listItemView.findViewById(R.id.tvUserName);
                TextView tvEmail = listItemView.findViewById(R.id.tvEmail);
                TextView tvMobile = listItemView.findViewById(R.id.tvMobile);
                TextView tvUserStatus = listItemView.findViewById(R.id.tvUserStatus);
                TextView tvUserRole = listItemView.findViewById(R.id.tvUserRole);
                TextView tvDate = listItemView.findViewById(R.id.tvDate);
                ImageView ivDate = listItemView.findViewById(R.id.ivDate);

                // getString throws when a key is missing. The outer catch then prints the error
                // and returns the row with the remaining fields unset.
                tvEmail.setText("Email" + " : " + adptDataArr.getJSONObject(position).getString("email"));
                tvMobile.setText("Mobile" + " : " + adptDataArr.getJSONObject(position).getString("mobileNumber"));

                if (adptDataArr.getJSONObject(position).getString("role") == "null") {
                    tvUserRole.setText("");
                } else {
                    // role is read as a nested object, and its inner "role" field is the text
                    // shown.
                    tvUserRole.setText(adptDataArr.getJSONObject(position).getJSONObject("role").getString("role"));
                }
                if (adptDataArr.getJSONObject(position).getString("status") == "null") {
                    tvUserStatus.setVisibility(View.GONE);
                } else {
                    tvUserStatus.setText("STATUS" + " : " + adptDataArr.getJSONObject(position).getString("status").toUpperCase());
                }
                if (adptDataArr.getJSONObject(position).getString("firstName") == "null") {
                    tvUserName.setVisibility(View.GONE);
                } else {
                    tvUserName.setText(adptDataArr.getJSONObject(position).getString("firstName") + " " + adptDataArr.getJSONObject(position).getString("lastName"));
                }
                // The colour follows a case-insensitive match: Active is green, Inactive is red,
                // and any other value keeps the layout colour.
                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Active")) {
                    tvUserStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                } else if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Inactive")) {
                    tvUserStatus.setTextColor(getResources().getColor(R.color.colorRed));
                }
                if (adptDataArr.getJSONObject(position).getString("createdAt") == "null") {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("createdAt"));

                }

                // Tapping a row sends that user's whole object, as a JSON string in "user_data",
                // to AddUserActivity and finishes the host. It is the same path as the add button,
                // but it carries the user's data.
                listItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            CONSTANTS.CURRENT_TAB = 1;
                            Intent intent = new Intent(activity, AddUserActivity.class);
                            intent.putExtra("user_data", adptDataArr.getJSONObject(position).toString());
                            startActivity(intent);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                tvMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            intent.setData(Uri.parse("tel:" + adptDataArr.getJSONObject(position).getString("mobileNumber")));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                tvEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (adptDataArr.getJSONObject(position).getString("email") != "null") {
                                // The address becomes the scheme-specific part of a mailto URI,
                                // and a chooser opens with a preset subject and body.
                                Intent intent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.fromParts("mailto", adptDataArr.getJSONObject(position).getString("email"), null));
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Hello dear,");
                                intent.putExtra(Intent.EXTRA_TEXT, "It's follow up from NORTHWIND TRADING about your dealership.");
                                startActivity(Intent.createChooser(intent, "Send email..."));
                            } else {
                                Toast.makeText(activity, "Email id not found", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                tvUserStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Connectivity is checked once, before the confirm dialog, and not
                            // again when YES is pressed.
                            if (CONSTANTS.haveNetworkConnection(activity)) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                try {
                                                    // The target is the opposite of the current status:
                                                    // Active becomes Inactive, and any other value,
                                                    // Inactive included, becomes Active.
                                                    if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Active")) {
                                                        changeUserStatus(adptDataArr.getJSONObject(position).getInt("userId"), "Inactive");
                                                    } else {
                                                        changeUserStatus(adptDataArr.getJSONObject(position).getInt("userId"), "Active");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:

                                                // LATER only closes the dialog; the status stays as
                                                // it is.
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                // The prompt names the same target status that YES will send.
                                if (adptDataArr.getJSONObject(position).getString("status").equalsIgnoreCase("Active")) {
                                    builder.setMessage("Are you sure you want to convert change status to Inactive?")
                                            .setPositiveButton("YES", dialogClickListener)
                                            .setNegativeButton("LATER", dialogClickListener).show();
                                } else {
                                    builder.setMessage("Are you sure you want to convert change status to Active?")
                                            .setPositiveButton("YES", dialogClickListener)
                                            .setNegativeButton("LATER", dialogClickListener).show();
                                }

                            } else {
                                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return listItemView;
        }


    }

    /**
     * method to change user status
     */
    private void changeUserStatus(int userId, String status) {
        // The new status travels in the URL path of a GET. For example, user 42 set to Inactive
        // requests URL_CHANGE_USER_STATUS + "42/Inactive". No separator is added before userId, so
        // the constant must end with its own.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait while we process your request...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        CONSTANTS.printLog("user status change data " + CONSTANTS.URL_CHANGE_USER_STATUS + userId + "/" + status);
        StringRequest strReq = new StringRequest(Request.Method.GET, CONSTANTS.URL_CHANGE_USER_STATUS + userId + "/" + status, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    // The reply arrives as a string and is parsed here. A body that cannot be
                    // parsed throws to the catch below, which dismisses the dialog again.
                    JSONObject responseObj = new JSONObject(response);
                    CONSTANTS.printLog("response change user status  " + response);
                    if (responseObj.getInt("status") == 200) {
                        // On success the host activity is finished and replaced by HomeActivity
                        // with CURRENT_TAB set to 1. If the network is gone at that moment, only a
                        // toast shows and the screen stays.
                        if (CONSTANTS.haveNetworkConnection(activity)) {
                            Toast.makeText(activity, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                            CONSTANTS.CURRENT_TAB = 1;
                            Intent intent = new Intent(activity, HomeActivity.class);
                            startActivity(intent);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, responseObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure only dismisses the dialog and logs it, with no toast, so the row keeps
                // showing its old status.
                progressDialog.dismiss();
                error.printStackTrace();
                VolleyLog.d(" Volley Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Same headers as the list request. The GET sends no body, and getParams returns
                // an empty map.
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // A new queue is built for this single request, as in getUserData.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                CONSTANTS.MAX_REQ_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }
}
