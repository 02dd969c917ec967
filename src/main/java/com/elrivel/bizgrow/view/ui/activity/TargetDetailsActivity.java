package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.content.Context;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    JSONArray targetArr = new JSONArray();
    ListView lvTarget;
    int pageNo = 1;
    View loadMoreView;
    ProgressBar pbLoadMore;
    TextView tvNoMoreData;
    JSONObject targetObject;
    TargetDetailsAdapter targetDetailsAdapter;
    /** True while a page request is in flight, so a footer tap meanwhile asks for no page. */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    /** One request queue serves every page load of this screen. */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            setContentView(R.layout.activity_all_notifications_activity);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Target details");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            targetObject = new JSONObject(getIntent().getStringExtra("target_obj"));

            lvTarget = findViewById(R.id.lvNotifications);
            loadMoreView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_footer_layout, null, false);
            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);
            lvTarget.addFooterView(loadMoreView);

            targetDetailsAdapter = new TargetDetailsAdapter(this, targetArr);
            lvTarget.setAdapter(targetDetailsAdapter);

            if (!CONSTANTS.haveNetworkConnection(this)) {
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            if (CONSTANTS.haveNetworkConnection(this)) {
                // Each resume starts the list over from page 1 rather than appending a page.
                // A page still in flight would fill the emptied list as its first page: drop its
                // answer, so the load below runs.
                if (pageRequest != null) pageRequest.cancel();
                isLoading = false;
                pageNo = 1;
                while (targetArr.length() > 0) targetArr.remove(0);
                targetDetailsAdapter.notifyDataSetChanged();
                getAllTargetDetails();
            } else {
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllTargetDetails() {
        if (isLoading) return;
        isLoading = true;
        try {

            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);

            targetObject.put("numPerPage", CONSTANTS.NUM_PER_PAGE);
            targetObject.put("orderBy", "monthDate");
            targetObject.put("orderType", "DESC");
            targetObject.put("pageNum", pageNo);
            targetObject.put("searchKey", "");
            CONSTANTS.printLog("targett list urlll " + CONSTANTS.URL_LIST_TARGET_DETAILS + " targett obj " + targetObject.toString());
            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    CONSTANTS.URL_LIST_TARGET_DETAILS, targetObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            isLoading = false;
                            try {
                                CONSTANTS.printLog("response of target details " + response.toString());
                                if (response.getInt("status") == 200) {

                                    if (response.getJSONArray("result").length() == 0) {
                                        pbLoadMore.setVisibility(View.GONE);
                                        tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                                    } else {
                                        pbLoadMore.setVisibility(View.GONE);
                                        for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                            targetArr.put(response.getJSONArray("result").getJSONObject(i));
                                        }
                                        targetDetailsAdapter.notifyDataSetChanged();
                                        pageNo++;
                                    }
                                } else {
                                    pbLoadMore.setVisibility(View.GONE);
                                    tvNoMoreData.setText(response.getString("message"));
                                    Toast.makeText(TargetDetailsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(TargetDetailsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(TargetDetailsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(TargetDetailsActivity.this);
            myReq.setRetryPolicy(new DefaultRetryPolicy(
                    CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            pageRequest = myReq;
            requestQueue.add(myReq);
        } catch (Exception e) {
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvNoMoreData) {
            try {
                if (CONSTANTS.haveNetworkConnection(this)) {
                    getAllTargetDetails();
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private class TargetDetailsAdapter extends BaseAdapter {
        Activity a;
        JSONArray adptDataArr;
        LayoutInflater inflater;

        public TargetDetailsAdapter(FragmentActivity a, JSONArray result) {
            this.a = a;
            this.adptDataArr = result;
            this.inflater = LayoutInflater.from(a);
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
            View row = inflater.inflate(R.layout.target_details_list_item, null);
            try {
                ImageView ivDate = row.findViewById(R.id.ivDate);
                TextView tvMonthDate = row.findViewById(R.id.tvMonthDate);
                TextView tvTargetAmount = row.findViewById(R.id.tvTargetAmount);
                TextView tvSaleAmount = row.findViewById(R.id.tvSaleAmount);
                TextView tvBaseAmount = row.findViewById(R.id.tvBaseAmount);
                TextView tvSEName = row.findViewById(R.id.tvSEName);

                tvSEName.setText(adptDataArr.getJSONObject(position).getJSONObject("executiveUser").getString("firstName") + " " + adptDataArr.getJSONObject(position).getJSONObject("executiveUser").getString("lastName"));

                tvTargetAmount.setText("Target amount : " + "\u20B9 " + adptDataArr.getJSONObject(position).getString("targetAmount"));
                tvSaleAmount.setText("Sale amount : " + "\u20B9 " + adptDataArr.getJSONObject(position).getString("saleAmount"));
                tvBaseAmount.setText("Base amount : " + "\u20B9 " + adptDataArr.getJSONObject(position).getString("baseAmount"));
                if ("null".equals(adptDataArr.getJSONObject(position).getString("monthDate"))) {
                    tvMonthDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    tvMonthDate.setText(adptDataArr.getJSONObject(position).getString("monthDate"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
