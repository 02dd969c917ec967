/*
 * Shows a paged list of dealer records fetched by POST from the server and lets the user act on
 * each row. onAttach stores the host activity. onCreateView then builds the list, its footer, the
 * adapter and a details bottom sheet. Each onResume empties the list and asks getDealersData for
 * page 1, and a tap on the footer label asks for the next page. dealerArr, pageNo, isLoading and
 * pageRequest are shared between these calls and the Volley callbacks. Rows open
 * DealerDetailsActivity, dial numbers or compose an email, and for admins a dialog sends a status
 * change through changeStatus, which restarts HomeActivity when it succeeds.
 */
package com.elrivel.bizgrow.view.ui.fragments.manager;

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
import android.widget.EditText;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.DealerDetailsActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSEDealersFragment extends Fragment implements View.OnClickListener {

    ListView lvDealers;
    /**
     * The adapter holds this same JSONArray instance, so putting or removing entries and then
     * calling notifyDataSetChanged updates the list. Reassigning the field would leave the adapter
     * showing the old array, which is why onResume empties it in place.
     */
    JSONArray dealerArr = new JSONArray();
    DealerAdapter dealerAdapter;
    /**
     * Footer row that sits below the dealer rows and holds the paging spinner and label.
     */
    View loadMoreView;
    ProgressBar pbLoadMore;
    /**
     * Shown during every load and used as the tap target for the next page. Its text is replaced
     * by NO_DATA_MSG on an empty page, by the server message on a non-200 status, and by
     * COMMON_EXCEPTION_MSG on any failure.
     */
    TextView tvNoMoreData;
    /**
     * Number of the next page to request. It starts at 1, goes up only after a page arrives with
     * rows, and goes back to 1 on every resume; for example, after pages 1 and 2 both return rows
     * it is 3.
     */
    int pageNo = 1;
    /**
     * True from the moment getDealersData builds a request until its response, error or exception
     * handler runs, and onResume clears it after cancelling. While it is true, further calls to
     * getDealersData return at once.
     */
    boolean isLoading;
    /** The page request in flight, dropped when a resume starts the list over. */
    Request<?> pageRequest;
    /**
     * Created on the first page load and reused for all later pages; onDestroy stops it.
     */
    RequestQueue requestQueue;

    /**
     * Session object from CONSTANTS.getSession; its userId is sent with page requests from
     * non-admin logins.
     */
    JSONObject userObject;
    /**
     * Bottom sheet built once in onCreateView; viewDealerDetail fills its labels and shows it, and
     * the close icon dismisses it.
     */
    BottomSheetDialog dealerDetailsDialog;
    TextView tvDealerName, tvBankName, tvBankAccNo, tvBankIfsc, tvGST,
            tvNameStaff, tvTechnician, tvState, tvDistrict, tvTaluka,
            tvCreatedAt, tvInterestedIn, tvFirmDetails, tvProductHandle,
            tvDealerBraches;
    ImageView ivCloseDetails;
    /**
     * Replaced on every changeStatus call and dismissed by that request's response or error
     * handler.
     */
    public ProgressDialog progressDialog;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SMSEDealersFragment() {

    }

    /**
     * Set in onAttach, which runs before onCreateView, so the footer inflation and the adapter can
     * use it. It stays null if the context is not an Activity.
     */
    public Activity activity;

    /**
     * Any exception while building the views is caught and shown as a toast, and the inflated view
     * is still returned. Later methods then find whichever fields were not set yet still null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealers, container, false);
        try {
            lvDealers = view.findViewById(R.id.lvDealers);
            userObject = CONSTANTS.getSession(getActivity());

            //bottom sheet for dealer detail
            dealerDetailsDialog = new BottomSheetDialog(getActivity());
            View sheetView = getLayoutInflater().inflate(R.layout.dealer_details_sheet, null);
            dealerDetailsDialog.setContentView(sheetView);

            // Looking views up through the dialog works only because setContentView has already
            // attached the sheet layout.
            ivCloseDetails = dealerDetailsDialog.findViewById(R.id.ivCloseDetails);
            ivCloseDetails.setOnClickListener(this);

            tvDealerName = dealerDetailsDialog.findViewById(R.id.tvDealerName);
            tvBankName = dealerDetailsDialog.findViewById(R.id.tvBankName);
            tvBankAccNo = dealerDetailsDialog.findViewById(R.id.tvBankAccNo);
            tvBankIfsc = dealerDetailsDialog.findViewById(R.id.tvBankIfsc);
            tvGST = dealerDetailsDialog.findViewById(R.id.tvGST);
            tvNameStaff = dealerDetailsDialog.findViewById(R.id.tvNameStaff);
            tvTechnician = dealerDetailsDialog.findViewById(R.id.tvTechnician);
            tvState = dealerDetailsDialog.findViewById(R.id.tvState);
            tvDistrict = dealerDetailsDialog.findViewById(R.id.tvDistrict);
            tvTaluka = dealerDetailsDialog.findViewById(R.id.tvTaluka);
            tvCreatedAt = dealerDetailsDialog.findViewById(R.id.tvCreatedAt);
            tvInterestedIn = dealerDetailsDialog.findViewById(R.id.tvInterestedIn);
            tvFirmDetails = dealerDetailsDialog.findViewById(R.id.tvProductHandle);
            tvProductHandle = dealerDetailsDialog.findViewById(R.id.tvProductHandle);
            tvDealerBraches = dealerDetailsDialog.findViewById(R.id.tvDealerBraches);
            //end bottom sheet .

            //load more view
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; the ListView gives the footer its layout params when it is
            // added.
            loadMoreView = layoutInflater.inflate(R.layout.listview_footer_layout, null, false);

            pbLoadMore = loadMoreView.findViewById(R.id.pbLoadMore);
            tvNoMoreData = loadMoreView.findViewById(R.id.tvNoMoreData);
            tvNoMoreData.setOnClickListener(this);

            // The footer row comes after all adapter rows, so getCount counts only dealers and the
            // footer is never bound by getView.
            lvDealers.addFooterView(loadMoreView);
            dealerAdapter = new DealerAdapter(activity, dealerArr);
            lvDealers.setAdapter(dealerAdapter);

            // Only warns the user. Loading is left to onResume, which checks the connection again.
            if (CONSTANTS.haveNetworkConnection(getActivity()) == false) {
                Toast.makeText(getActivity(), CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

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
            this.activity = (Activity) context;
        }
    }

    /**
     * The close icon hides the details sheet. The footer label loads the next page when online,
     * and while a page is still in flight the isLoading guard in getDealersData ignores the tap.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivCloseDetails:
                dealerDetailsDialog.dismiss();
                break;
            case R.id.tvNoMoreData:
                try {

                    if (CONSTANTS.haveNetworkConnection(activity)) {
                        getDealersData();
                    } else {
                        Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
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
                // Volley calls neither listener on a cancelled request, so the flag would
                // otherwise stay true and the load below would return at once.
                isLoading = false;
                pageNo = 1;
                while (dealerArr.length() > 0) dealerArr.remove(0);
                // Tells the ListView the count dropped to zero before the first page is appended.
                dealerAdapter.notifyDataSetChanged();
                getDealersData();
            } else {
                Toast.makeText(activity, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts one paging request, for example
     * {"numPerPage":N,"orderBy":"leadId","orderType":"DESC","pageNum":1,"searchKey":""}. Each
     * result is appended to dealerArr. The footer spinner stays visible until a response, an error
     * or an exception hides it. A call while a page is still in flight does nothing.
     */
    private void getDealersData() {
        // Set before anything that can throw, so each exit path below must clear it again.
        if (isLoading) return;
        isLoading = true;
        try {

            // Both footer views are shown; the label keeps whatever text an earlier load left on
            // it.
            pbLoadMore.setVisibility(View.VISIBLE);
            tvNoMoreData.setVisibility(View.VISIBLE);

            JSONObject objReq = new JSONObject();
            objReq.accumulate("numPerPage", CONSTANTS.NUM_PER_PAGE);
            objReq.accumulate("orderBy", "leadId");
            objReq.accumulate("orderType", "DESC");
            objReq.accumulate("pageNum", pageNo);
            objReq.accumulate("searchKey", "");

            // Admin logins send no userId, so their request carries only the paging and sort
            // fields.
            if (CONSTANTS.isAdminLogin == false) {
                objReq.accumulate("userId", userObject.getInt("userId"));
            }

            CONSTANTS.printLog("dealer list urlll " + CONSTANTS.URL_LIST_DEALERS_PAGINATION + " dealer obj " + objReq.toString());

            JsonObjectRequest dealerListRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_DEALERS_PAGINATION, objReq, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cleared first, so a parse failure further down still leaves paging able to
                    // run again.
                    isLoading = false;
                    try {
                        CONSTANTS.printLog("response of leads " + response.toString());
                        // Success is decided by the status field in the JSON body, not by the HTTP
                        // code.
                        if (response.getInt("status") == 200) {

                            // An empty result ends paging. The spinner hides, the label shows
                            // NO_DATA_MSG and pageNo is not advanced, so a later tap asks for the
                            // same page again.
                            if (response.getJSONArray("result").length() == 0) {
                                pbLoadMore.setVisibility(View.GONE);
                                tvNoMoreData.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                pbLoadMore.setVisibility(View.GONE);
                                // Rows are appended in server order after the ones already shown.
                                // For example, with pageNo 2 and 10 rows returned, dealerArr grows
                                // by 10 and pageNo becomes 3.
                                for (int i = 0; i < response.getJSONArray("result").length(); i++) {
                                    dealerArr.put(response.getJSONArray("result").getJSONObject(i));
                                }
                                dealerAdapter.notifyDataSetChanged();
                                pageNo++;
                            }
                        } else {
                            // A non-200 status leaves dealerArr and pageNo unchanged; the server
                            // message goes both to the label and to a toast.
                            pbLoadMore.setVisibility(View.GONE);
                            tvNoMoreData.setText(response.getString("message"));
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception e) {
                        // A missing key such as status, result or message ends up here, and the
                        // page is not counted.
                        e.printStackTrace();
                        pbLoadMore.setVisibility(View.GONE);
                        tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                        Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Runs for timeouts, connection failures and HTTP error codes once the retry
                    // policy gives up.
                    isLoading = false;
                    error.printStackTrace();
                    pbLoadMore.setVisibility(View.GONE);
                    tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }
            };

            // One RequestQueue serves every page request of this fragment; a status change makes its own.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            // CONSTANTS.MAX_REQ_TIME is the initial timeout in milliseconds; retries and backoff
            // use Volley's defaults.
            dealerListRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Kept so that onResume can cancel this request if the list is restarted before it
            // answers.
            pageRequest = dealerListRequest;
            requestQueue.add(dealerListRequest);

        } catch (Exception e) {
            // Reached only if building or queueing the request failed, so no callback will clear
            // the flag.
            isLoading = false;
            e.printStackTrace();
            pbLoadMore.setVisibility(View.GONE);
            tvNoMoreData.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
            Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Binds rows straight from the shared dealer array by position. getItem and getItemId give
     * nothing useful, so every handler reads adptDataArr.getJSONObject(position) directly.
     */
    private class DealerAdapter extends BaseAdapter {

        Activity activity;
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;

        public DealerAdapter(Activity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Equals the number of dealers received so far; the footer is not counted.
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
            // A new row is inflated on every call and convertView is not reused, so visibility and
            // listeners set below always start from the layout defaults.
            final View itemView = layoutInflater.inflate(R.layout.dealer_list_item, null);

            // The first missing key or wrong type stops binding for this row; the row is still
            // returned with the fields set up to that point and no click handlers after it.
            try {
                TextView tvFirmName = itemView.findViewById(R.id.tvFirmName);
                TextView tvEmail = itemView.findViewById(R.id.tvEmail);
                TextView tvMobile = itemView.findViewById(R.id.tvMobile);
                TextView tvWhatsappNumber = itemView.findViewById(R.id.tvWhatsappNumber);
                TextView tvAddress = itemView.findViewById(R.id.tvAddress);
                TextView tvDate = itemView.findViewById(R.id.tvDate);
                TextView tvActiveStatus = itemView.findViewById(R.id.tvActiveStatus);
                ImageView ivDate = itemView.findViewById(R.id.ivDate);
                TextView tvOwnerName = itemView.findViewById(R.id.tvOwnerName);
                TextView tvDealerNo = itemView.findViewById(R.id.tvDealerNo);
                TextView tvAddedBy = itemView.findViewById(R.id.tvAddedBy);

                // Firm name, email and mobile are read with getString, which throws if the key is
                // absent and sends the row to the catch below.
                tvFirmName.setText(adptDataArr.getJSONObject(position).getString("firmName"));
                tvEmail.setText("Email : " + adptDataArr.getJSONObject(position).getString("email"));
                tvMobile.setText("Mobile : " + adptDataArr.getJSONObject(position).getString("mobileNumber"));
                if (adptDataArr.getJSONObject(position).getString("dealerNumber") == "null") {
                    tvDealerNo.setText("Dealer : ");
                } else {
                    tvDealerNo.setText("Dealer : " + adptDataArr.getJSONObject(position).getString("dealerNumber"));
                }

                if (adptDataArr.getJSONObject(position).getString("dealerStatus") == "null") {
                    tvActiveStatus.setVisibility(View.GONE);
                } else {
                    // The status "Dealer" is shown as ACTIVE; any other value is shown
                    // upper-cased, so "Inactive" becomes INACTIVE.
                    if (adptDataArr.getJSONObject(position).getString("dealerStatus").equalsIgnoreCase("Dealer")) {
                        tvActiveStatus.setText("ACTIVE");
                    } else {
                        tvActiveStatus.setText(adptDataArr.getJSONObject(position).getString("dealerStatus").toUpperCase());
                    }
                }
                if (adptDataArr.getJSONObject(position).getString("ownerName") == "null") {
                    tvOwnerName.setVisibility(View.GONE);
                } else {
                    tvOwnerName.setText("Owner name : " + adptDataArr.getJSONObject(position).getString("ownerName"));
                }

                // Only the Dealer and Inactive statuses get a colour; any other status keeps the
                // colour from the layout.
                if (adptDataArr.getJSONObject(position).getString("dealerStatus").equalsIgnoreCase("Dealer")) {
                    tvActiveStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                } else if (adptDataArr.getJSONObject(position).getString("dealerStatus").equalsIgnoreCase("Inactive")) {
                    tvActiveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                }

                if (adptDataArr.getJSONObject(position).getString("whatsappNumber") == "null") {
                    tvWhatsappNumber.setText("Whatsapp : ");
                } else {
                    tvWhatsappNumber.setText("Whatsapp : " + adptDataArr.getJSONObject(position).getString("whatsappNumber"));
                }

                // Joins both address lines with a space, then the nested taluka and district names
                // with commas, for example "Address : Line one Line two, TalukaName,
                // DistrictName".
                tvAddress.setText("Address : " + adptDataArr.getJSONObject(position).getString("addressLine1") + " " +
                        adptDataArr.getJSONObject(position).getString("addressLine2") + ", " +
                        adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName") + ", " +
                        adptDataArr.getJSONObject(position).getJSONObject("district").getString("districtName")
                );

                // Reads the nested user object for the first name, last name and role name, joined
                // as "Added by : First Last - Role".
                tvAddedBy.setText(adptDataArr.getJSONObject(position).getString("user") != "null" ? "Added by : " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("firstName")
                        + " " + adptDataArr.getJSONObject(position).getJSONObject("user").getString("lastName") +
                        " - " + adptDataArr.getJSONObject(position).getJSONObject("user").getJSONObject("role").getString("role") :
                        "Added by : ");

                if (adptDataArr.getJSONObject(position).getString("createdAt") == "null") {
                    tvDate.setVisibility(View.GONE);
                    ivDate.setVisibility(View.GONE);
                } else {
                    ivDate.setVisibility(View.VISIBLE);
                    // createdAt is shown exactly as the server sent it, with no date parsing.
                    tvDate.setText(adptDataArr.getJSONObject(position).getString("createdAt"));
                }

                //view firm detail
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // The whole row is passed to DealerDetailsActivity as a JSON string in
                            // the "dealer_details" extra.
                            Intent detailIntent = new Intent(getActivity(), DealerDetailsActivity.class);
                            detailIntent.putExtra("dealer_details", adptDataArr.getJSONObject(position).toString());
                            startActivity(detailIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                //call mobileNo
                tvMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in and does
                            // not place the call.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + adptDataArr.getJSONObject(position).getString("mobileNumber")));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                tvWhatsappNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The WhatsApp number is handed to the phone dialer in the same way as
                            // the mobile number.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + adptDataArr.getJSONObject(position).getString("whatsappNumber")));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                //sent email
                tvEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            if (adptDataArr.getJSONObject(position).getString("email") != "null") {
                                // mailto built with Uri.fromParts, with a fixed subject and body,
                                // sent through a chooser so the user picks the mail app.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", adptDataArr.getJSONObject(position).getString("email"), null));
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hello dear,");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "It's follow up from ACME SUPPLY CO about your dealership.");
                                startActivity(Intent.createChooser(emailIntent, "Send email..."));
                            } else {
                                Toast.makeText(getActivity(), "Email id not found", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                //change status
                tvActiveStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // Only admin logins can change a status; everyone else gets a toast
                            // and no dialog.
                            if (CONSTANTS.isAdminLogin == false) {
                                Toast.makeText(getActivity(), "You are not authorised to perform any action on it", Toast.LENGTH_LONG).show();
                            } else {
                                if (CONSTANTS.haveNetworkConnection(getActivity())) {

                                    String buttonMsg = "";
                                    // The button offers the opposite of the current status: a
                                    // Dealer row offers inactive, any other status offers active.
                                    if (adptDataArr.getJSONObject(position).getString("dealerStatus").equalsIgnoreCase("Dealer")) {
                                        buttonMsg = "CHANGE TO INACTIVE";
                                    } else {
                                        buttonMsg = "CHANGE TO ACTIVE";
                                    }

                                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                                    View dPopupView = layoutInflater.inflate(R.layout.dealer_activation_popup, null);
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                    alertDialog.setView(dPopupView);
                                    final EditText userInput = dPopupView.findViewById(R.id.tvActivationRemark);

                                    // With cancel disabled, back presses and outside taps do not
                                    // close the dialog; only its two buttons do.
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton(buttonMsg, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // Shows the typed remark in a toast before it is
                                                // checked.
                                                Toast.makeText(getActivity(), userInput.getText(), Toast.LENGTH_LONG).show();
                                                // A blank or whitespace-only remark is refused. The
                                                // AlertDialog still closes on the button press, so
                                                // the user has to tap the status again.
                                                if (userInput.getText().toString().trim().isEmpty()) {
                                                    Toast.makeText(getActivity(), "Please add remark", Toast.LENGTH_LONG).show();
                                                } else {

                                                    // Dealer changes to Inactive and every other status
                                                    // changes to Dealer; the remark is sent untrimmed.
                                                    if (adptDataArr.getJSONObject(position).getString("dealerStatus").equalsIgnoreCase("Dealer")) {
                                                        changeStatus(adptDataArr.getJSONObject(position).getInt("leadId"), "Inactive", userInput.getText().toString());
                                                    } else {
                                                        changeStatus(adptDataArr.getJSONObject(position).getInt("leadId"), "Dealer", userInput.getText().toString());
                                                    }

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                                    //Get alertDialog from Alertbuilder and show it
                                    AlertDialog mAlertDialog = alertDialog.create();
                                    mAlertDialog.show();
                                } else {
                                    Toast.makeText(getActivity(), CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Posts leadId, activationRemark and dealerStatus while a progress dialog blocks the screen.
     * On status 200 it sets CONSTANTS.CURRENT_TAB, starts a fresh HomeActivity and finishes the
     * current one, so the list is rebuilt by the new screen rather than edited in place. Any other
     * status or failure only dismisses the dialog and shows a toast.
     */
    private void changeStatus(int dealerId, String status, String remark) {
        try {

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please wait while we process your request...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            JSONObject objReq = new JSONObject();
            objReq.accumulate("leadId", dealerId);
            objReq.accumulate("activationRemark", remark);
            objReq.accumulate("dealerStatus", status);

            CONSTANTS.printLog("chnage dealer status data " + CONSTANTS.URL_DEALER_CHANGE_STATUS + " data " + objReq.toString());

            JsonObjectRequest changeStatusReq = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_DEALER_CHANGE_STATUS, objReq, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // Dismissed before parsing, so a failing getInt below still leaves the
                        // screen usable.
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of chnage dealer status data " + response.toString());
                        if (response.getInt("status") == 200) {

                            // The connection is checked again before restarting; offline, the
                            // status change stands but the screen is not reloaded.
                            if (CONSTANTS.haveNetworkConnection(getActivity())) {
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                                CONSTANTS.CURRENT_TAB = 5;
                                Intent intent = new Intent(activity, HomeActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                Toast.makeText(getActivity(), CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return params;
                }
            };

            // This queue is separate from requestQueue, so onDestroy does not stop it.
            RequestQueue statusQueue = Volley.newRequestQueue(getActivity());
            changeStatusReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            statusQueue.add(changeStatusReq);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills each bottom-sheet label either with its prefix alone or with the prefix plus the
     * value, then shows the sheet. Taluka, district and state come from nested objects, and the
     * state is read from inside district.
     */
    private void viewDealerDetail(JSONObject dealerObj) {
        try {

            CONSTANTS.printLog("delaer objn is " + dealerObj);
            if (dealerObj.getString("ownerName") == "null") {
                tvDealerName.setText("Owner name : ");
            } else {
                tvDealerName.setText("Owner name : " + dealerObj.getString("ownerName"));
            }

            if (dealerObj.getString("bankName") == "null") {
                tvBankName.setText("Bank name : ");
            } else {
                tvBankName.setText("Bank name : " + dealerObj.getString("bankName"));
            }

            if (dealerObj.getString("accountNumber") == "null") {
                tvBankAccNo.setText("Bank account no : ");
            } else {
                tvBankAccNo.setText("Bank account no : " + dealerObj.getString("accountNumber"));
            }

            if (dealerObj.getString("ifsc") == "null") {
                tvBankIfsc.setText("IFSC : ");
            } else {
                tvBankIfsc.setText("IFSC : " + dealerObj.getString("ifsc"));
            }

            if (dealerObj.getString("gstNumber") == "null") {
                tvGST.setText("GST no. : ");
            } else {
                tvGST.setText("GST no. : " + dealerObj.getString("gstNumber"));
            }

            if (dealerObj.getString("nameOfWorkingStaff") == "null") {
                tvNameStaff.setText("Working staff : ");
            } else {
                tvNameStaff.setText("Working staff : " + dealerObj.getString("nameOfWorkingStaff"));
            }

            if (dealerObj.getString("nameOfTechnician") == "null") {
                tvTechnician.setText("Technician : ");
            } else {
                tvTechnician.setText("Technician : " + dealerObj.getString("nameOfTechnician"));
            }

            if (dealerObj.getString("taluka") == "null") {
                tvTaluka.setText("Taluka : ");
            } else {
                tvTaluka.setText("Taluka : " + dealerObj.getJSONObject("taluka").getString("talukaName"));
            }

            if (dealerObj.getString("district") == "null") {
                tvDistrict.setText("District : ");
            } else {
                tvDistrict.setText("District : " + dealerObj.getJSONObject("district").getString("districtName"));
            }

            // The state line is chosen by the district key, because the state name is nested
            // inside the district object.
            if (dealerObj.getString("district") == "null") {
                tvState.setText("State : ");
            } else {
                tvState.setText("State : " + dealerObj.getJSONObject("district").getJSONObject("state").getString("stateName"));
            }

            if (dealerObj.getString("createdAt") == "null") {
                tvCreatedAt.setText("Registered on : ");
            } else {
                tvCreatedAt.setText("Registered on : " + dealerObj.getString("createdAt"));
            }

            if (dealerObj.getString("leadInterests") == "null") {
                tvInterestedIn.setText("Interested in : ");
            } else {

                String interests = "";
                // Product names are joined with ", ", the first one without a separator; for
                // entries A and B the label becomes "Interested in : A, B".
                for (int i = 0; i < dealerObj.getJSONArray("leadInterests").length(); i++) {
                    if (i == 0) {
                        interests = dealerObj.getJSONArray("leadInterests").getJSONObject(i).getJSONObject("product").getString("productName");
                    } else {
                        interests += ", " + dealerObj.getJSONArray("leadInterests").getJSONObject(i).getJSONObject("product").getString("productName");
                    }
                }
                tvInterestedIn.setText("Interested in : " + interests);
            }

            // Shown only after every label is set; an exception above skips showing the sheet and
            // shows a toast instead.
            dealerDetailsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
