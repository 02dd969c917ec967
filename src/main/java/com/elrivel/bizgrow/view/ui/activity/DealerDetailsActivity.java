/*
 * Shows one dealer record, passed in as a JSON string extra, as read-only labelled fields, and
 * opens lists or edit screens from it. onCreate parses the extra once into dealerDetails, fills
 * the text views, loads the two ID-proof photos, and builds one bottom sheet. Later clicks all go
 * through the shared onClick, which reads the stored JSON again. Four list buttons reuse that same
 * sheet, each time setting its header and a new adapter. The two update buttons forward the record
 * to another activity and then close this one.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one switch on view id handles the four list buttons,
 * both update buttons and the sheet's close icon.
 */
public class DealerDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These are bound in onCreate: most show a label followed by a value, and six of them act as
     * buttons.
     */
    TextView tvDealerName, tvDealerNo, tvDealerMobile, tvDealerWhatsapp, tvDealerAddr, tvDealerEmail, tvBankName, tvBankAccNo,
            tvBankIfsc, tvFirmName, tvGST, tvNameStaff, tvTechnician, tvState, tvDistrict, tvTaluka, tvCreatedAt, tvUpdateDealer,
            tvInterestedIn, tvFirmDetails, tvProductHandle, tvDealerBraches, tvUpdateProofs;

    /**
     * PhotoView lets the user pinch-zoom the downloaded Aadhaar and PAN images.
     */
    PhotoView ivAadharCard, ivPanCard;
    ImageView ivCloseDetails;

    /**
     * The parsed object is read by every click handler. The raw string is kept as well because the
     * update-dealer path forwards it unchanged.
     */
    JSONObject dealerDetails;
    String dealer_details;

    /**
     * One sheet is shared by all four list buttons; only its header text and list adapter change
     * between uses.
     */
    BottomSheetDialog dealerDetailsDialog;

    ListView lvDealerDetails;

    TextView tvHeader;

    /**
     * The steps run in a fixed order: layout, toolbar, parse the extra, bind views, fill fields,
     * build the sheet, load photos. One try block covers them all, so a failure stops every step
     * after it.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_dealer_details);

            // Keeps the soft keyboard closed when the screen opens, since nothing here takes text
            // input.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Dealer details");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

            // The toolbar's up arrow just finishes this activity instead of navigating to a
            // declared parent.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //get intent data
            dealer_details = getIntent().getStringExtra("dealer_details");
            // Parsing throws if the extra is malformed. The catch at the end then shows the common
            // error toast, and no field is filled.
            dealerDetails = new JSONObject(dealer_details);
            CONSTANTS.printLog("delaer objn is "+dealerDetails);

            tvDealerName = findViewById(R.id.tvDealerName);
            tvDealerNo = findViewById(R.id.tvDealerNo);
            tvDealerMobile = findViewById(R.id.tvDealerMobile);
            tvDealerWhatsapp = findViewById(R.id.tvDealerWhatsapp);
            tvDealerEmail = findViewById(R.id.tvDealerEmail);
            tvDealerAddr = findViewById(R.id.tvDealerAddr);
            tvBankName = findViewById(R.id.tvBankName);
            tvBankAccNo = findViewById(R.id.tvBankAccNo);
            tvBankIfsc = findViewById(R.id.tvBankIfsc);
            tvFirmName = findViewById(R.id.tvFirmName);
            tvGST = findViewById(R.id.tvGST);
            tvNameStaff = findViewById(R.id.tvNameStaff);
            tvTechnician = findViewById(R.id.tvTechnician);
            tvState = findViewById(R.id.tvState);
            tvDistrict = findViewById(R.id.tvDistrict);
            tvTaluka = findViewById(R.id.tvTaluka);
            tvCreatedAt = findViewById(R.id.tvCreatedAt);
            tvInterestedIn = findViewById(R.id.tvInterestedIn);
            tvFirmDetails = findViewById(R.id.tvFirmDetails);
            tvProductHandle = findViewById(R.id.tvProductHandle);
            tvDealerBraches = findViewById(R.id.tvDealerBraches);

            ivAadharCard = findViewById(R.id.ivAadharCard);
            ivPanCard = findViewById(R.id.ivPanCard);

            tvUpdateDealer = findViewById(R.id.tvUpdateDealer);
            tvUpdateProofs = findViewById(R.id.tvUpdateProofs);

            // Every button routes to this activity's onClick, so each id registered here needs a
            // matching case there.
            tvUpdateProofs.setOnClickListener(this);
            tvInterestedIn.setOnClickListener(this);
            tvFirmDetails.setOnClickListener(this);
            tvProductHandle.setOnClickListener(this);
            tvDealerBraches.setOnClickListener(this);
            tvUpdateDealer.setOnClickListener(this);

            // The update-dealer button is shown only to sales-manager or admin logins; sales
            // executives and others do not see it.
            if(CONSTANTS.isSalesManagerLogin || CONSTANTS.isAdminLogin)
                tvUpdateDealer.setVisibility(View.VISIBLE);
            else
                tvUpdateDealer.setVisibility(View.GONE);

            // Each field below follows one pattern: a fixed label, plus the value when the branch
            // allows. Android's getString turns non-string JSON values into text, but it throws
            // JSONException when the key is absent. That one exception ends the whole try block,
            // leaving later fields with their layout defaults.
            if(dealerDetails.getString("mobileNumber")=="null")
                tvDealerMobile.setText("Mobile no : ");
            else
                tvDealerMobile.setText("Mobile no : "+dealerDetails.getString("mobileNumber"));

            if(dealerDetails.getString("dealerNumber")=="null")
                tvDealerNo.setText("Dealer no : ");
            else
                tvDealerNo.setText("Dealer no : "+dealerDetails.getString("dealerNumber"));

            if(dealerDetails.getString("firmName")=="null")
                tvFirmName.setText("Firm : ");
            else
                tvFirmName.setText("Firm : "+dealerDetails.getString("firmName"));

            if(dealerDetails.getString("whatsappNumber")=="null")
                tvDealerWhatsapp.setText("Whatsapp no : ");
            else
                tvDealerWhatsapp.setText("Whatsapp no : "+dealerDetails.getString("whatsappNumber"));

            if(dealerDetails.getString("email")=="null")
                tvDealerEmail.setText("Email : ");
            else
                tvDealerEmail.setText("Email : "+dealerDetails.getString("email"));

            if(dealerDetails.getString("addressLine1")=="null")
                tvDealerAddr.setText("Address : ");
            else
                tvDealerAddr.setText("Address : "+dealerDetails.getString("addressLine1"));

            if(dealerDetails.getString("ownerName")=="null")
                tvDealerName.setText("Owner name : ");
            else
                tvDealerName.setText("Owner name : "+dealerDetails.getString("ownerName"));

            if(dealerDetails.getString("bankName")=="null")
                tvBankName.setText("Bank name : ");
            else
                tvBankName.setText("Bank name : "+dealerDetails.getString("bankName"));

            if(dealerDetails.getString("accountNumber")=="null")
                tvBankAccNo.setText("Bank account no : ");
            else
                tvBankAccNo.setText("Bank account no : "+dealerDetails.getString("accountNumber"));

            if(dealerDetails.getString("ifsc")=="null")
                tvBankIfsc.setText("IFSC : ");
            else
                tvBankIfsc.setText("IFSC : "+dealerDetails.getString("ifsc"));

            if(dealerDetails.getString("gstNumber")=="null")
                tvGST.setText("GST no. : ");
            else
                tvGST.setText("GST no. : "+dealerDetails.getString("gstNumber"));

            if(dealerDetails.getString("nameOfWorkingStaff")=="null")
                tvNameStaff.setText("Working staff : ");
            else
                tvNameStaff.setText("Working staff : "+dealerDetails.getString("nameOfWorkingStaff"));

            if(dealerDetails.getString("nameOfTechnician")=="null")
                tvTechnician.setText("Technician : ");
            else
                tvTechnician.setText("Technician : "+dealerDetails.getString("nameOfTechnician"));

            // The taluka key is tested as text first; the value shown is the nested object's
            // talukaName.
            if(dealerDetails.getString("taluka")=="null")
                tvTaluka.setText("Taluka : ");
            else
                tvTaluka.setText("Taluka : "+dealerDetails.getJSONObject("taluka").getString("talukaName"));

            // The district name also comes from a nested object, keyed by districtName.
            if(dealerDetails.getString("district")=="null")
                tvDistrict.setText("District : ");
            else
                tvDistrict.setText("District : "+dealerDetails.getJSONObject("district").getString("districtName"));

            // State is not a top-level key. It is read from district.state.stateName, so it is
            // guarded by the same district check as the line above.
            if(dealerDetails.getString("district")=="null")
                tvState.setText("State : ");
            else
                tvState.setText("State : "+dealerDetails.getJSONObject("district").getJSONObject("state").getString("stateName"));

            if(dealerDetails.getString("createdAt")=="null")
                tvCreatedAt.setText("Registered on : ");
            else
                tvCreatedAt.setText("Registered on : "+dealerDetails.getString("createdAt"));

            //init bottom sheet
            dealerDetailsDialog = new BottomSheetDialog(DealerDetailsActivity.this);
            // Inflated with no parent because the sheet supplies its own container through
            // setContentView below.
            @SuppressLint("InflateParams") View dialogView  = getLayoutInflater().inflate(R.layout.dealer_firm_sheet, null);
            dealerDetailsDialog.setContentView(dialogView);

            // These lookups go through the dialog, not the activity, because the views live in the
            // sheet layout set just above.
            ivCloseDetails = dealerDetailsDialog.findViewById(R.id.ivCloseDetails);

            lvDealerDetails = dealerDetailsDialog.findViewById(R.id.lvDealerDetails);
            tvHeader = dealerDetailsDialog.findViewById(R.id.tvHeader);
            ivCloseDetails.setOnClickListener(this);

            // A photo view is hidden when its branch is taken; otherwise Picasso loads it
            // asynchronously into the view.
            if(dealerDetails.getString("aadharPhoto")=="null")
                ivAadharCard.setVisibility(View.GONE);
            else {
                // URL is the constant base, then the photo value, then a slash; a value "p1.jpg"
                // gives base + "p1.jpg/". If the load fails, the se_logo drawable is shown
                // instead.
                Picasso.with(DealerDetailsActivity.this).load(CONSTANTS.URL_DOWNLOAD_ORDER_RECEIPT + dealerDetails.getString("aadharPhoto") + "/").error(getResources().getDrawable(R.drawable.se_logo)).into(ivAadharCard);
                // Allows zooming up to ten times the fitted size.
                ivAadharCard.setMaximumScale(10);
            }

            if(dealerDetails.getString("panPhoto")=="null")
                ivPanCard.setVisibility(View.GONE);
            else {
                Picasso.with(DealerDetailsActivity.this).load(CONSTANTS.URL_DOWNLOAD_ORDER_RECEIPT + dealerDetails.getString("panPhoto") + "/").error(getResources().getDrawable(R.drawable.se_logo)).into(ivPanCard);
                ivPanCard.setMaximumScale(10);
            }

        } catch (Exception e){
            // Any failure above lands here: the stack trace is printed and the common message is
            // shown, but the activity stays open with whatever was filled so far.
            e.printStackTrace();
            Toast.makeText(DealerDetailsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the activity buttons and from the sheet's close icon all arrive here, told
        // apart by view id.
        switch (v.getId()){
            case R.id.tvUpdateProofs:
                try {
                    // Without a network connection the screen stays open and only a toast is
                    // shown.
                    if (CONSTANTS.haveNetworkConnection(DealerDetailsActivity.this)) {
                        Intent i = new Intent(DealerDetailsActivity.this, DealerIDProofActivity.class);
                        // The current parsed object is re-serialised under "dealer_filled_form".
                        // finish() then removes this screen, so going back does not return to the
                        // old details.
                        i.putExtra("dealer_filled_form", dealerDetails.toString());
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(DealerDetailsActivity.this, "No data found try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(DealerDetailsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvUpdateDealer:
                // CURRENT_TAB is set by role in priority order: admin 5, sales manager 4, sales
                // executive 3. If none of these flags is set, it keeps its previous value. This
                // case has no try block.
                if (CONSTANTS.isAdminLogin)
                    CONSTANTS.CURRENT_TAB = 5;
                else if (CONSTANTS.isSalesManagerLogin)
                    CONSTANTS.CURRENT_TAB = 4;
                else if (CONSTANTS.isSalesExecutiveLogin)
                    CONSTANTS.CURRENT_TAB = 3;

                // Passes the original extra string under the "lead_data" key, then closes this
                // screen.
                Intent i = new Intent(DealerDetailsActivity.this, UpdateDealerProfileActivity.class);
                i.putExtra("lead_data", dealer_details);
                startActivity(i);
                finish();
                break;

            case R.id.tvDealerBraches:
                try {
                    // All four list cases share one flow. getJSONArray throws when the key is
                    // missing or not an array, which gives the error toast. An empty array gives
                    // the "No data found" toast. Otherwise the header is set, a fresh adapter is
                    // attached, and the sheet is shown.
                    if(dealerDetails.getJSONArray("dealerBraches").length()>0) {
                        tvHeader.setText("Dealer Branches");
                        lvDealerDetails.setAdapter(new DealerBranchesAdapter(DealerDetailsActivity.this, dealerDetails.getJSONArray("dealerBraches")));
                        dealerDetailsDialog.show();
                    } else
                        Toast.makeText(DealerDetailsActivity.this, "No data found try again later", Toast.LENGTH_LONG).show();
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(DealerDetailsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvProductHandle:
                try {
                    // Product rows come from the "dealerProductHandle" array and are drawn by
                    // ProductDetailsAdapter.
                    if(dealerDetails.getJSONArray("dealerProductHandle").length()>0) {
                        tvHeader.setText("Products");
                        lvDealerDetails.setAdapter(new ProductDetailsAdapter(DealerDetailsActivity.this, dealerDetails.getJSONArray("dealerProductHandle")));
                        dealerDetailsDialog.show();
                    } else
                        Toast.makeText(DealerDetailsActivity.this, "No data found try again later", Toast.LENGTH_LONG).show();
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(DealerDetailsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvFirmDetails:
                try {
                    // Firm rows come from the "firmDetails" array: one row per partner entry.
                    if(dealerDetails.getJSONArray("firmDetails").length()>0) {
                        tvHeader.setText("Firm details");
                        lvDealerDetails.setAdapter(new FirmDetailsAdapter(DealerDetailsActivity.this, dealerDetails.getJSONArray("firmDetails")));
                        dealerDetailsDialog.show();
                    } else
                        Toast.makeText(DealerDetailsActivity.this, "No data found try again later", Toast.LENGTH_LONG).show();
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(DealerDetailsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tvInterestedIn:
                try {
                    // Interest rows come from "leadInterests", and each row reads a nested product
                    // object.
                    if(dealerDetails.getJSONArray("leadInterests").length()>0){
                        tvHeader.setText("Interested In");
                        lvDealerDetails.setAdapter(new InterestedInAdapter(DealerDetailsActivity.this, dealerDetails.getJSONArray("leadInterests")));
                        dealerDetailsDialog.show();
                    } else{
                        Toast.makeText(DealerDetailsActivity.this, "No data found try again later", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(DealerDetailsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivCloseDetails:
                // Hides the shared sheet; its views and the last adapter stay in place until the
                // next list button replaces them.
                dealerDetailsDialog.dismiss();
                break;
        }
    }

    /**
     * Lists the product names from the leadInterests array. Like the other three adapters, it
     * reads rows by position straight from the JSON array rather than through getItem.
     */
    private class InterestedInAdapter extends BaseAdapter{

        Activity activity;
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;

        public InterestedInAdapter(FragmentActivity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }
        @Override
        public int getCount() {
            // One row per array element, so the array passed at construction sets the row count.
            return this.adptDataArr.length();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is ignored, so nothing
            // from an earlier row carries over.
            View newConvertView = layoutInflater.inflate(R.layout.interested_in_list_item, null);
            try {
                TextView tvInterestedIn = newConvertView.findViewById(R.id.tvInterestedIn);

                // The name sits one level down, at product.productName. If the product key is
                // missing, the exception is caught and the row is returned with its layout's
                // default text.
                if(adptDataArr.getJSONObject(position).getJSONObject("product").getString("productName")=="null"){
                    tvInterestedIn.setVisibility(View.GONE);
                }else{
                    tvInterestedIn.setText(adptDataArr.getJSONObject(position).getJSONObject("product").getString("productName"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return newConvertView;
        }
    }

    /**
     * Shows one row per firmDetails entry, with qualification and partner name, each with its own
     * label.
     */
    private class FirmDetailsAdapter extends BaseAdapter{

        Activity activity;
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;

        public FirmDetailsAdapter(FragmentActivity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }
        @Override
        public int getCount() {
            return this.adptDataArr.length();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each text view in the row is set on its own; one can be hidden while the other still
            // shows.
            View newConvertView = layoutInflater.inflate(R.layout.firm_details_list_item, null);
            try {
                TextView tvQualification = newConvertView.findViewById(R.id.tvQualification);
                TextView tvPartnerName = newConvertView.findViewById(R.id.tvPartnerName);

                // The qualification field is checked and set on its own, before the partner field,
                // so an exception here also leaves the partner line unset.
                if(adptDataArr.getJSONObject(position).getString("qualification")=="null"){
                    tvQualification.setVisibility(View.GONE);
                }else{
                    tvQualification.setText("Qualification : "+adptDataArr.getJSONObject(position).getString("qualification"));
                }

                if(adptDataArr.getJSONObject(position).getString("nameOfPartner")=="null"){
                    tvPartnerName.setVisibility(View.GONE);
                }else{
                    tvPartnerName.setText("Partner : "+adptDataArr.getJSONObject(position).getString("nameOfPartner"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return newConvertView;
        }
    }

    /**
     * Shows one row per dealerProductHandle entry. Each row has product, manufacturer, area
     * covered and turnover, all read as flat string fields.
     */
    private class ProductDetailsAdapter extends BaseAdapter{
        Activity activity;
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;

        public ProductDetailsAdapter(FragmentActivity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }
        @Override
        public int getCount() {
            return this.adptDataArr.length();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View newConvertView = layoutInflater.inflate(R.layout.products_list_item, null);
            try {
                TextView tvProduct = newConvertView.findViewById(R.id.tvProduct);
                TextView tvTurnover = newConvertView.findViewById(R.id.tvTurnover);
                TextView tvAreaCovered = newConvertView.findViewById(R.id.tvAreaCovered);
                TextView tvManufacturer = newConvertView.findViewById(R.id.tvManufacturer);

                // The four fields are processed in this order. An exception on one field leaves
                // the fields after it with their layout defaults.
                if(adptDataArr.getJSONObject(position).getString("product")=="null"){
                    tvProduct.setVisibility(View.GONE);
                }else{
                    tvProduct.setText("Product : "+adptDataArr.getJSONObject(position).getString("product"));
                }

                if(adptDataArr.getJSONObject(position).getString("manufacturer")=="null"){
                    tvManufacturer.setVisibility(View.GONE);
                }else{
                    tvManufacturer.setText("Manufacturer : "+adptDataArr.getJSONObject(position).getString("manufacturer"));
                }

                if(adptDataArr.getJSONObject(position).getString("areaCovered")=="null"){
                    tvAreaCovered.setVisibility(View.GONE);
                }else{
                    tvAreaCovered.setText("Area covered : "+adptDataArr.getJSONObject(position).getString("areaCovered"));
                }

                if(adptDataArr.getJSONObject(position).getString("turnover")=="null"){
                    tvTurnover.setVisibility(View.GONE);
                }else{
                    tvTurnover.setText("Turnover : "+adptDataArr.getJSONObject(position).getString("turnover"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return newConvertView;
        }
    }

    /**
     * Shows one row per dealerBraches entry. Each row has address, area covered, office, and a
     * combined district and taluka line.
     */
    private class DealerBranchesAdapter extends BaseAdapter{
        Activity activity;
        LayoutInflater layoutInflater;
        JSONArray adptDataArr;

        public DealerBranchesAdapter(FragmentActivity activity, JSONArray adptDataArr) {
            this.activity = activity;
            this.adptDataArr = adptDataArr;
            layoutInflater = LayoutInflater.from(activity);
        }
        @Override
        public int getCount() {
            return this.adptDataArr.length();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View newConvertView = layoutInflater.inflate(R.layout.dealer_branches_list_item, null);
            try {
                TextView tvOffice = newConvertView.findViewById(R.id.tvOffice);
                TextView tvTqDis = newConvertView.findViewById(R.id.tvTqDis);
                TextView tvAreaCovered = newConvertView.findViewById(R.id.tvAreaCovered);
                TextView tvAddress = newConvertView.findViewById(R.id.tvAddress);

                if(adptDataArr.getJSONObject(position).getString("address")=="null"){
                    tvAddress.setVisibility(View.GONE);
                }else{
                    tvAddress.setText("Address : "+adptDataArr.getJSONObject(position).getString("address"));
                }

                if(adptDataArr.getJSONObject(position).getString("areaCovered")=="null"){
                    tvAreaCovered.setVisibility(View.GONE);
                }else{
                    tvAreaCovered.setText("Area covered : "+adptDataArr.getJSONObject(position).getString("areaCovered"));
                }

                if(adptDataArr.getJSONObject(position).getString("office")=="null"){
                    tvOffice.setVisibility(View.GONE);
                }else{
                    tvOffice.setText("Office : "+adptDataArr.getJSONObject(position).getString("office"));
                }

                // Only the district key is checked, yet the line also reads taluka. If taluka is
                // absent, getJSONObject throws, and this line keeps its default text.
                if(adptDataArr.getJSONObject(position).getString("district")=="null"){
                    tvTqDis.setVisibility(View.GONE);
                }else{
                    // Both names go into one text view, for example "District : A Taluka : B".
                    tvTqDis.setText("District : "+adptDataArr.getJSONObject(position).getJSONObject("district").getString("districtName")+" Taluka : "+adptDataArr.getJSONObject(position).getJSONObject("taluka").getString("talukaName"));
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return newConvertView;
        }
    }
}
