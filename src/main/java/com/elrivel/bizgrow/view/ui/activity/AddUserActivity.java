/*
 * Shows a user form whose role comes from a fixed two-item dialog, checks the fields in a fixed
 * order, and posts them as JSON with Volley using Basic authorization from CONSTANTS. onCreate
 * builds the views and the role dialog. When a "user_data" JSON string is in the intent, onCreate
 * also fills the form from it and sets updateUser. onClick sends taps on the role field to the
 * dialog, and sends taps on save through a network check and isValidInput to addOrUpdateUser. The
 * request callbacks dismiss the progress dialog; success records tab 1 in CONSTANTS.CURRENT_TAB
 * and replaces this screen with HomeActivity, while any failure leaves the form open with a toast.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Admin adds a sales manager or sales executive, or edits one when the Users list passes the row as
 * "user_data". A new user gets a password; an edit leaves the password alone. Saving returns to
 * Home on the Users tab.
 */
public class AddUserActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etFirstName, etLastName, etEmail, etMobile, etWhatsappNumber, etPassword;
    TextView tvRole;
    Button btnSaveUser;
    /**
     * Built once in onCreate and reused for every tap on the role field; a row tap in RoleAdapter
     * dismisses it, and setCancelable lets the user back out without choosing.
     */
    Dialog roleDialog = null;
    ListView lvRoleList;
    /**
     * Created anew for each save and dismissed by whichever Volley callback runs.
     */
    ProgressDialog progressDialog;
    /**
     * Set from the intent in onCreate. It chooses the update URL and whether userId is sent.
     */
    boolean updateUser = false;
    /**
     * Parsed from the "user_data" extra in update mode only, and addOrUpdateUser reads its integer
     * "userId"; it stays null when adding.
     */
    JSONObject userDataObj;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_add_user);
            // Keeps the keyboard hidden when the screen opens, so the whole form is visible until
            // a field is tapped.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("User");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation starts HomeActivity and finishes this one instead of popping
                    // the back stack, so any unsaved input is dropped.
                    Intent intent = new Intent(AddUserActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            etFirstName = findViewById(R.id.etFirstName);
            etLastName = findViewById(R.id.etLastName);
            etEmail = findViewById(R.id.etEmail);
            etMobile = findViewById(R.id.etMobile);
            etWhatsappNumber = findViewById(R.id.etWhatsappNumber);
            etPassword = findViewById(R.id.etPassword);
            tvRole = findViewById(R.id.tvRole);
            btnSaveUser = findViewById(R.id.btnSaveUser);

            tvRole.setOnClickListener(this);
            btnSaveUser.setOnClickListener(this);

            // The two roles an admin can give are fixed on the client.
            roleDialog = new Dialog(AddUserActivity.this);
            roleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The role dialog reuses the taluka list layout and its list id; RoleAdapter supplies
            // the rows.
            roleDialog.setContentView(R.layout.taluka_list_dialog);
            roleDialog.setCancelable(true);
            lvRoleList = roleDialog.findViewById(R.id.lvTalukaList);
            JSONArray roleArr = new JSONArray();
            roleArr.put(CONSTANTS.ROLE_MANAGER);
            roleArr.put(CONSTANTS.ROLE_EXECUTIVE);
            lvRoleList.setAdapter(new RoleAdapter(AddUserActivity.this, roleArr));

            // An existing user passed in the intent switches the screen to update mode
            if (getIntent().getStringExtra("user_data") != null) {
                updateUser = true;
                userDataObj = new JSONObject(getIntent().getStringExtra("user_data"));
                // Hiding the field is only the visible part; isValidInput and addOrUpdateUser also
                // skip the password while updateUser is true.
                etPassword.setVisibility(View.GONE);
                etFirstName.setText(userDataObj.getString("firstName"));
                etLastName.setText(userDataObj.getString("lastName"));
                etEmail.setText(userDataObj.getString("email"));
                etMobile.setText(userDataObj.getString("mobileNumber"));
                if (userDataObj.getString("whatsappNumber") != "null") {
                    etWhatsappNumber.setText(userDataObj.getString("whatsappNumber"));
                }
                // The role is a nested object whose "role" string fills tvRole, the same field the
                // role dialog writes and the save sends.
                tvRole.setText(userDataObj.getJSONObject("role").getString("role"));
            }
        } catch (Exception e) {
            // Any setup failure, including a missing key in user_data (getString throws), lands
            // here; fields filled before the failing key keep their values.
            e.printStackTrace();
            Toast.makeText(AddUserActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the role field and the save button are registered with this listener, so no other
        // id reaches it.
        switch (view.getId()) {
            case R.id.tvRole:
                roleDialog.show();
                break;

            case R.id.btnSaveUser:
                // The network check comes first, so an offline tap shows a toast without running
                // validation.
                if (CONSTANTS.haveNetworkConnection(AddUserActivity.this)) {
                    if (isValidInput()) {
                        addOrUpdateUser();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure, which gets an inline error and
     * focus, so only one field shows an error at a time. Example for the mobile checks: "98765"
     * fails the length test, "5123456789" has ten digits but starts with 5 and is rejected, and
     * "9123456789" passes. The WhatsApp number goes through the same three checks, and the
     * password is required only when adding.
     */
    private boolean isValidInput() {
        if (etFirstName.getText().toString().trim().isEmpty()) {
            etFirstName.setError("Please enter first name");
            etFirstName.requestFocus();
            return false;
        } else if (etLastName.getText().toString().trim().isEmpty()) {
            etLastName.setError("Please enter last name");
            etLastName.requestFocus();
            return false;
        } else if (etEmail.getText().toString().trim().isEmpty()) {
            etEmail.setError("Please enter email id");
            etEmail.requestFocus();
            return false;
        } else if (!CONSTANTS.emailValidator(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email id");
            etEmail.requestFocus();
            return false;
        } else if (etMobile.getText().toString().trim().isEmpty()) {
            etMobile.setError("Please enter mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etMobile.getText().toString().length() < 10) {
            etMobile.setError("Enter 10 digit mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etMobile.getText().toString().startsWith("1") || etMobile.getText().toString().startsWith("2")
                || etMobile.getText().toString().startsWith("3") || etMobile.getText().toString().startsWith("4")
                || etMobile.getText().toString().startsWith("5")) {
            etMobile.setError("Enter valid mobile");
            etMobile.requestFocus();
            return false;
        } else if (etWhatsappNumber.getText().toString().trim().isEmpty()) {
            etWhatsappNumber.setError("Please enter mobile number");
            etWhatsappNumber.requestFocus();
            return false;
        } else if (etWhatsappNumber.getText().toString().length() < 10) {
            etWhatsappNumber.setError("Enter 10 digit mobile number");
            etWhatsappNumber.requestFocus();
            return false;
        } else if (etWhatsappNumber.getText().toString().startsWith("1") || etWhatsappNumber.getText().toString().startsWith("2")
                || etWhatsappNumber.getText().toString().startsWith("3") || etWhatsappNumber.getText().toString().startsWith("4")
                || etWhatsappNumber.getText().toString().startsWith("5")) {
            etWhatsappNumber.setError("Enter valid mobile");
            etWhatsappNumber.requestFocus();
            return false;
        } else if (tvRole.getText().toString().isEmpty()) {
            tvRole.setError("Please select role");
            tvRole.requestFocus();
            return false;
        } else if (!updateUser && etPassword.getText().toString().trim().isEmpty()) {
            etPassword.setError("Password cannot be empty");
            etPassword.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds the body from the form, shows a blocking progress dialog and queues a POST. Every
     * field is trimmed except the role, which comes from the fixed dialog list. A failure while
     * building the body is only logged, so no dialog is shown and no request is sent.
     */
    private void addOrUpdateUser() {
        try {
            String url;
            JSONObject rootObj = new JSONObject();
            if (updateUser) {
                url = CONSTANTS.URL_UPDATE_USER;
                // Update sends userId from the passed row and omits the password; add sends the
                // password and no userId. Each key is set once on a new object, so accumulate
                // stores a plain value here as put would.
                rootObj.accumulate("userId", userDataObj.getInt("userId"));
            } else {
                url = CONSTANTS.URL_ADD_USER;
                rootObj.accumulate("password", etPassword.getText().toString().trim());
            }
            rootObj.accumulate("firstName", etFirstName.getText().toString().trim());
            rootObj.accumulate("lastName", etLastName.getText().toString().trim());
            rootObj.accumulate("email", etEmail.getText().toString().trim());
            rootObj.accumulate("mobileNumber", etMobile.getText().toString().trim());
            rootObj.accumulate("whatsappNumber", etWhatsappNumber.getText().toString().trim());
            rootObj.accumulate("role", tvRole.getText().toString());

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Saving user please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            CONSTANTS.printLog("user add urlll " + url + " user " + rootObj.toString());
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, rootObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressDialog.dismiss();
                        CONSTANTS.printLog("response of user " + response.toString());
                        // Only status 200 in the body counts as success; any other status shows
                        // the server message and keeps the form for another try.
                        if (response.getInt("status") == 200) {
                            Toast.makeText(AddUserActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                            // CURRENT_TAB is written only on success, before HomeActivity is
                            // started.
                            CONSTANTS.CURRENT_TAB = 1;
                            Intent intent = new Intent(AddUserActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(AddUserActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A response without "status" or "message" ends here after the dialog is
                        // dismissed, leaving the screen as it was with no toast.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Transport and HTTP errors dismiss the dialog and show the common message;
                    // the form keeps its input.
                    progressDialog.dismiss();
                    Toast.makeText(AddUserActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // Every call sends the same Basic credentials from CONSTANTS with the JSON
                    // content type.
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
            };
            // A new queue is made for each save; the retry policy sets the timeout to
            // CONSTANTS.MAX_REQ_TIME and keeps Volley's default retry count and backoff.
            RequestQueue queue = Volley.newRequestQueue(this);
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the role names. Tapping one writes it to tvRole and closes the dialog.
     */
    private class RoleAdapter extends BaseAdapter {
        /**
         * Reassigned on every getView call from the activity's system service.
         */
        LayoutInflater inflater;
        JSONArray adptArr;
        Activity activity;

        public RoleAdapter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // One row per role string; the only adapter is built in onCreate with two roles, so
            // the dialog lists two rows.
            return adptArr.length();
        }

        @Override
        public Object getItem(int i) {
            // The click handler reads adptArr by position directly, so selection does not depend
            // on getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, ignoring the recycled view passed in.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView txtName = v.findViewById(R.id.tvTalukaName);
                txtName.setText(adptArr.getString(position));
                txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Clearing the error removes the "Please select role" mark that
                            // isValidInput may have set.
                            tvRole.setText(adptArr.getString(position));
                            tvRole.setError(null);
                            roleDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return v;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity by default, and HomeActivity is then started, so back leads
        // to a new Home screen rather than to whatever was below.
        super.onBackPressed();
        startActivity(new Intent(AddUserActivity.this, HomeActivity.class));
        finish();
    }
}
