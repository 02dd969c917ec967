/*
 * Shows the signed-in user's profile read-only from the session JSON: names, email, mobile, role,
 * and one address line built from the address, taluka, district and state. Taps open the
 * change-password and update-profile screens. loadProfile runs in onCreate and again in every
 * onResume, so the labels are refilled after returning from another screen; onDestroy stops the
 * Volley queue created at start.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.utils.RegularTextView;
import com.elrivel.bizgrow.utils.SemiBoldTextView;

import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvFName,tvLName,tvAddress,tvDesignation,tvChangePassword;
    RegularTextView tvMobile,tvEmail;
    SharedPreferences sharedPreferences;
    JSONObject userObject;
    SemiBoldTextView tvUpdateProfile;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_user_profile);

            tvFName = findViewById(R.id.tvFName);
            tvLName = findViewById(R.id.tvLName);
            sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
            tvUpdateProfile=findViewById(R.id.tvUpdateProfile);
            requestQueue= Volley.newRequestQueue(this);
            tvChangePassword=findViewById(R.id.tvChangePassword);

            tvMobile = findViewById(R.id.tvMobile);
            tvEmail = findViewById(R.id.tvEmail);
            tvDesignation = findViewById(R.id.tvDesignation);
            tvAddress = findViewById(R.id.tvAddress);

            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("My Profile");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            tvUpdateProfile.setOnClickListener(this);
            tvChangePassword.setOnClickListener(this);

            loadProfile();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing key or a wrong type throws and stops filling at that point, so later labels keep
     * their earlier text. The role is read from a nested role object.
     */
    private void loadProfile(){
        try {
            userObject=CONSTANTS.getSession(this);
            System.out.println("user profile objj "+userObject);

            if(!(userObject.getString("firstName")=="null")){
                tvFName.setText(userObject.getString("firstName"));
            }
            if(!(userObject.getString("lastName")=="null")){
                tvLName.setText(userObject.getString("lastName"));
            }
            tvEmail.setText(userObject.getString("email"));
            tvMobile.setText(userObject.getString("mobileNumber"));
            tvDesignation.setText(userObject.getJSONObject("role").getString("role"));

            // The address is joined piece by piece. With line1 "12 Main", line2 "Road", taluka
            // "T", district "D" and state "S" it reads "12 Main Road, Taluka - T, District - D,
            // State - S"; a skipped piece simply drops out of the chain.
            String address="";
            if(!(userObject.getString("addressLine1")=="null")){
                address=userObject.getString("addressLine1");
            }
            if(!(userObject.getString("addressLine2")=="null")){
                address=address+" "+userObject.getString("addressLine2");
            }
            if(!(userObject.getString("taluka")=="null")){
                address=address+", Taluka - "+userObject.getJSONObject("taluka").getString("talukaName");
            }

            if(!(userObject.getString("district")=="null")){
                address=address+", District - "+userObject.getJSONObject("district").getString("districtName");
                // The state sits inside the district object, so it is added only when a district
                // is.
                if(!(userObject.getJSONObject("district").getString("state")=="null")){
                    address=address+", State - "+userObject.getJSONObject("district").getJSONObject("state").getString("stateName");}
            }

            tvAddress.setText(address);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume also runs right after onCreate, so the first show loads the profile twice; later
     * calls re-read CONSTANTS.getSession after another screen on top closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProfile();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvChangePassword:
                startActivity(new Intent(this,ChangePasswordActivity.class));
                break;
            case R.id.tvUpdateProfile:
                startActivity(new Intent(this,UpdateUserProfileActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of this screen's request queue.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
