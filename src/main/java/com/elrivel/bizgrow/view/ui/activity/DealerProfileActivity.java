/*
 * Shows the signed-in dealer's profile from the session JSON returned by CONSTANTS.getSession, and
 * links to the password-change and profile-update screens. onCreate binds the views and the
 * toolbar, then calls loadProfile, which fills the text views from that JSON. A key missing from
 * the JSON stops the filling at that point. A Volley queue is created in onCreate and stopped in
 * onDestroy.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.utils.RegularTextView;
import com.elrivel.bizgrow.utils.SemiBoldTextView;

import org.json.JSONObject;

public class DealerProfileActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tvChangePassword;
    RequestQueue requestQueue;
    SharedPreferences sharedPreferences;
    SemiBoldTextView tvUpdateProfile;
    RegularTextView tvMobile,tvEmail;
    TextView tvName,tvDesignation,tvAddress;
    /**
     * Session JSON held after loadProfile runs; nothing else in this class sets it.
     */
    JSONObject userObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, including a missing view or a null action bar, is caught
        // here and shown as a generic toast, so the screen stays open only partly set up.
        try{

            setContentView(R.layout.activity_dealer_profile);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            tvUpdateProfile=(SemiBoldTextView)findViewById(R.id.tvUpdateProfile);
            tvUpdateProfile.setVisibility(View.GONE);
            requestQueue = Volley.newRequestQueue(this);

            tvChangePassword=(TextView) findViewById(R.id.tvChangePassword);
            tvChangePassword.setOnClickListener(this);

            tvMobile=(RegularTextView)findViewById(R.id.tvMobile);
            tvEmail=(RegularTextView)findViewById(R.id.tvEmail);
            tvName=(TextView)findViewById(R.id.tvName);
            tvDesignation=(TextView)findViewById(R.id.tvDesignation);
            tvAddress=(TextView)findViewById(R.id.tvAddress);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle("My Profile");

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            tvUpdateProfile.setOnClickListener(this);

            loadProfile();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(DealerProfileActivity.this,
                    CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
        }
    }

    private void loadProfile() {
        try{
            userObject = CONSTANTS.getSession(DealerProfileActivity.this);
            System.out.println("dealer profile objj "+userObject);

            // Fields are set in this order, and each getString throws if its key is absent. For
            // example, a session without "role" leaves designation, address and name unset, while
            // email and mobile are already shown.
            tvEmail.setText(userObject.getString("email"));
            tvMobile.setText(userObject.getString("mobileNumber"));
            tvDesignation.setText(userObject.getJSONObject("role").getString("role"));
            // The address is built as the taluka name, a dash, then the district name, taken from
            // two nested objects: "TalukaName - DistrictName".
            tvAddress.setText(userObject.getJSONObject("taluka").getString("talukaName")+" - "
                    +userObject.getJSONObject("district").getString("districtName"));

            // org.json returns the text "null" for a JSON null, so this keeps the layout's default
            // name when the lead has no owner name.
            if (!"null".equals(userObject.getJSONObject("leads").getString("ownerName"))) {
                tvName.setText(userObject.getJSONObject("leads").getString("ownerName"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
       // Opens the matching screen on top of this one without finishing it, so back returns to the
       // profile.
       switch (v.getId()){
           case R.id.tvUpdateProfile:
               Intent intent = new Intent(DealerProfileActivity.this,UpdateDealerProfileActivity.class);
               startActivity(intent);
               break;
           case R.id.tvChangePassword:
               Intent intentt = new Intent(DealerProfileActivity.this,ChangePasswordActivity.class);
               startActivity(intentt);
               break;
       }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads started in onCreate.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
