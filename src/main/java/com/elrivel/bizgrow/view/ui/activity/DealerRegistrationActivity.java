/*
 * Runs dealer sign-up. The user fills in firm, owner, email, mobile and password fields, then
 * picks state, district and taluka from three list dialogs whose lists come from the server. The
 * picks cascade: onCreate fetches the states, choosing a state fetches its districts and clears
 * district and taluka, and choosing a district fetches its talukas and clears taluka. The
 * adapters' click handlers write districtId, talukaId and stateId, which registerNow reads when it
 * posts the form as JSON. On a status of 200 it passes the returned number to the OTP screen and
 * finishes.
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
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerRegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etFirmName, etEmail, etDealerMobile, etPassword,
            etConfirmPassword,etOwnerName;
    TextView tvTaluka, tvAlreadyRegistered, tvLogin, tvDistrict,tvState;
    Button btnSignUp;
    /**
     * Created anew for each sign-up attempt and dismissed in both the success and error callbacks
     * of the registration request.
     */
    public ProgressDialog progressDialog;
    /**
     * Each dialog is built once in onCreate and reused; its ListView gets a new adapter whenever
     * its list is fetched.
     */
    Dialog talukaDialog = null, districtDialog = null,stateDialog=null;
    ListView lvTalukaList, lvDistrictList,lvStateList;
    /**
     * Set only by the list adapters' row clicks; a later state or district pick resets the ids
     * below it to null.
     */
    String districtId, talukaId,stateId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_dealer_registration);
            // Keeps the soft keyboard hidden when the screen opens.
            getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            etFirmName = (EditText) findViewById(R.id.etFirmName);
            etEmail = (EditText) findViewById(R.id.etEmail);
            etDealerMobile = (EditText) findViewById(R.id.etDealerMobile);
            etPassword = (EditText) findViewById(R.id.etPassword);
            etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);

            tvTaluka = (TextView) findViewById(R.id.tvTaluka);
            tvDistrict = (TextView) findViewById(R.id.tvDistrict);

            tvAlreadyRegistered = (TextView) findViewById(R.id.tvAlreadyRegistered);
            tvLogin = (TextView) findViewById(R.id.tvLogin);

            btnSignUp = (Button) findViewById(R.id.btnSignUp);
            tvState = (TextView) findViewById(R.id.tvState);

            etOwnerName = (EditText) findViewById(R.id.etOwnerName);

            tvState.setOnClickListener(this);
            btnSignUp.setOnClickListener(this);
            tvAlreadyRegistered.setOnClickListener(this);
            tvLogin.setOnClickListener(this);
            tvTaluka.setOnClickListener(this);
            tvDistrict.setOnClickListener(this);


            // All three dialogs inflate the same taluka_list_dialog layout, so each finds its list
            // under the id lvTalukaList. They differ only in which adapter is set later.
            talukaDialog = new Dialog(DealerRegistrationActivity.this);
            talukaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            talukaDialog.setContentView(R.layout.taluka_list_dialog);
            talukaDialog.setCancelable(true);
            lvTalukaList = talukaDialog.findViewById(R.id.lvTalukaList);

            districtDialog = new Dialog(DealerRegistrationActivity.this);
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.taluka_list_dialog);
            districtDialog.setCancelable(true);
            lvDistrictList = districtDialog.findViewById(R.id.lvTalukaList);

            stateDialog = new Dialog(DealerRegistrationActivity.this);
            stateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stateDialog.setContentView(R.layout.taluka_list_dialog);
            stateDialog.setCancelable(true);
            lvStateList = stateDialog.findViewById(R.id.lvTalukaList);

            // Only the state list is fetched here. The district and taluka lists are fetched after
            // a pick, so those dialogs open empty until then.
            if(CONSTANTS.haveNetworkConnection(DealerRegistrationActivity.this)){
                getAllDistrict("state","");
            }else{
                Toast.makeText(DealerRegistrationActivity.this,CONSTANTS.NO_INTERNET_MSG,Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Setup failures are only logged; no message is shown on this screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
       // Sign-up checks the network before validating. Both tvAlreadyRegistered and tvLogin simply
       // close this screen.
       switch (v.getId()){
           case R.id.btnSignUp:
               if(CONSTANTS.haveNetworkConnection(DealerRegistrationActivity.this)){
                   registerNow();
               }else{
                   Toast.makeText(DealerRegistrationActivity.this,CONSTANTS.NO_INTERNET_MSG,Toast.LENGTH_LONG).show();
               }
               break;
           case R.id.tvAlreadyRegistered:
               finish();
               break;

           case R.id.tvDistrict:
               // Shows the dialog with whatever list was last fetched; before any state is chosen
               // it has no rows.
               districtDialog.show();
               break;

           case R.id.tvLogin:
               finish();
               break;

           case R.id.tvState:
               stateDialog.show();
               break;


           case R.id.tvTaluka:
               talukaDialog.show();
               break;
       }
    }

    /**
     * Checks run top to bottom and stop at the first failure, which gets an error message and
     * focus, so only one field is flagged per tap. Returns true only when every check passes.
     */
    private boolean validForm(){
        // Firm and owner names are trimmed and then need at least 4 characters: "Abcd" passes and
        // "Abc" fails.
        if (etFirmName.getText().toString().trim().isEmpty()) {
            etFirmName.setError("Name cannot be empty");
            etFirmName.requestFocus();
            return false;
        } else if (etFirmName.getText().toString().trim().length()<4) {
            etFirmName.setError("Name must be more than 4 chars");
            etFirmName.requestFocus();
            return false;
        } else if (etOwnerName.getText().toString().trim().isEmpty()) {
            etOwnerName.setError("Owner name cannot be empty");
            etOwnerName.requestFocus();
            return false;
        } else if (etOwnerName.getText().toString().trim().length()<4) {
            etOwnerName.setError("Owner name must be more than 4 chars");
            etOwnerName.requestFocus();
            return false;
        } else  if (etEmail.getText().toString().trim().isEmpty()) {
            etEmail.setError("Please enter email id");
            etEmail.requestFocus();
            return false;
        }else if (!CONSTANTS.emailValidator(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email id");
            etEmail.requestFocus();
            return false;
        }else if (etDealerMobile.getText().toString().trim().isEmpty()) {
            etDealerMobile.setError("Please enter mobile number");
            etDealerMobile.requestFocus();
            return false;
        }else if (etDealerMobile.getText().toString().length()<10) {
            etDealerMobile.setError("Enter 10 digit mobile number");
            etDealerMobile.requestFocus();
            return false;
        }else if (etDealerMobile.getText().toString().startsWith("1") ||
                etDealerMobile.getText().toString().startsWith("2")
                ||etDealerMobile.getText().toString().startsWith("3")
                ||etDealerMobile.getText().toString().startsWith("4")
                ||etDealerMobile.getText().toString().startsWith("5")) {
            etDealerMobile.setError("Enter valid mobile");
            etDealerMobile.requestFocus();
            return false;
        }
        else if (etPassword.getText().toString().trim().isEmpty()) {
            etPassword.setError("Password cannot be empty");
            etPassword.requestFocus();
            return false;
        }
        else if (!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString())) {
            etConfirmPassword.setError("Password is not matching");
            etConfirmPassword.requestFocus();
            return false;
        }
        else if (tvDistrict.getText().toString().isEmpty()) {
            tvDistrict.setError("Please select district");
            tvDistrict.requestFocus();
            return false;
        }else if (tvTaluka.getText().toString().isEmpty()) {
            tvTaluka.setError("Please select taluka");
            tvTaluka.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Does nothing when validation fails. Otherwise it posts the form once and shows a
     * non-cancelable progress dialog until the server answers.
     */
    private void registerNow() {
       if(validForm()){
           try{
               JSONObject registerObj = new JSONObject();
               registerObj.accumulate("firmName",etFirmName.getText().toString());
               registerObj.accumulate("ownerName",etOwnerName.getText().toString());
               registerObj.accumulate("email",etEmail.getText().toString());
               registerObj.accumulate("mobileNumber",etDealerMobile.getText().toString());
               registerObj.accumulate("password",etPassword.getText().toString());
               // The device token from FirebaseInstanceId is sent along with the form fields.
               registerObj.accumulate("deviceId",FirebaseInstanceId.getInstance().getToken());
               registerObj.accumulate("districtId",districtId);
               registerObj.accumulate("talukaId",talukaId);
               // leadSource is always sent as the fixed text "Self".
               registerObj.accumulate("leadSource","Self");

               progressDialog = new ProgressDialog(DealerRegistrationActivity.this);
               progressDialog.setMessage("Signing up please wait...");
               progressDialog.setCancelable(false);
               progressDialog.show();

               CONSTANTS.printLog("dealer register urlll "+CONSTANTS.URL_DEALER_REGISTER);
               JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                       Request.Method.POST, CONSTANTS.URL_DEALER_REGISTER, registerObj,
                       new Response.Listener<JSONObject>() {
                           @Override
                           public void onResponse(JSONObject response) {
                               try {
                                   // Dismissed before parsing, so a malformed reply still closes
                                   // the dialog.
                                   progressDialog.dismiss();

                                   CONSTANTS.printLog("response of dealer register "+response.toString());
                                   // Only status 200 counts as success; any other status shows the
                                   // server's message and leaves the form filled for another try.
                                   if (response.getInt("status") == 200) {
                                       CONSTANTS.CURRENT_TAB = 0;
                                       Intent intent = new Intent(DealerRegistrationActivity.this, VerifyOTPActivity.class);
                                       // The reply's "result" field goes to VerifyOTPActivity as
                                       // the extra "userNumber", and finish removes this screen so
                                       // back does not return to the form.
                                       intent.putExtra("userNumber", response.getString("result"));
                                       startActivity(intent);
                                       finish();
                                   } else {
                                       Toast.makeText(DealerRegistrationActivity.this,
                                               response.getString("message"), Toast.LENGTH_LONG).show();
                                   }
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       }, new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError error) {
                               error.printStackTrace();
                               // Any request failure, a timeout included, shows the generic
                               // message and leaves the form as it was.
                               progressDialog.dismiss();
                               Toast.makeText(DealerRegistrationActivity.this,
                                       CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                           }
                       }) {
                   @Override
                   public Map<String, String> getHeaders() throws AuthFailureError {
                       HashMap<String, String> headers = new HashMap<String, String>();
                       headers.put("Content-Type", "application/json; charset=utf-8");
                       // Both requests in this class send the same Basic credential from
                       // CONSTANTS.authCodeBase64.
                       headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                       return headers;
                   }
               };
               // Each call builds its own request queue.
               RequestQueue requestQueue = Volley.newRequestQueue(DealerRegistrationActivity.this);
               // No retry, so a timed-out registration body is not sent to the server a second
               // time.
               jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME, 0,
                       DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
               requestQueue.add(jsonObjectRequest);
           }catch (Exception e){
              // An exception while building the body or request is only logged, and nothing is
              // shown to the user.
              e.printStackTrace();
           }
       }
    }

    /**
     * Picks the list URL from type: "state" ignores id, "district" appends id to the district URL,
     * and any other value appends it to the taluka URL. For example, getAllDistrict("district",
     * "12") fetches URL_LIST_DISTRICT + "12". When the reply's status is 200, its "result" array
     * is set on the matching dialog's list.
     */
    private void getAllDistrict(final String type,String id){
        try {
            String reqAddress = "";

            if (type.equalsIgnoreCase("state"))
                reqAddress=CONSTANTS.URL_LIST_STATE;
            else if(type.equalsIgnoreCase("district"))
                reqAddress=CONSTANTS.URL_LIST_DISTRICT+id;
            else
                reqAddress=CONSTANTS.URL_LIST_TALUKA+id;


            CONSTANTS.printLog("calling urll " +  reqAddress);
            // The loading dialog shown here is hidden again on success, on a parse failure, on a
            // request error and on a setup exception.
            CONSTANTS.showDialog(DealerRegistrationActivity.this,"Fetching data");
            StringRequest stringRequest = new StringRequest(Request.Method.GET,  reqAddress,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Hidden first, so a parse failure later in this block does not
                                // leave the loader showing.
                                CONSTANTS.hideLoading();
                                JSONObject jsonobject = new JSONObject(response);
                                CONSTANTS.printLog("response district deatata " + response);
                                if (jsonobject.getInt("status") == 200) {
                                    // type is the value the caller passed in, so the reply fills
                                    // the same list that requested it.
                                    if(type.equalsIgnoreCase("state"))
                                        lvStateList.setAdapter(new StateAdpter(DealerRegistrationActivity.this,
                                                jsonobject.getJSONArray("result")));
                                    else if(type.equalsIgnoreCase("district"))
                                        lvDistrictList.setAdapter(new DistrictAdpter(DealerRegistrationActivity.this,
                                                jsonobject.getJSONArray("result")));
                                    else
                                        lvTalukaList.setAdapter(new TalukaAdpter(DealerRegistrationActivity.this,
                                                jsonobject.getJSONArray("result")));

                                } else {
                                    // A non-200 reply shows the server message and leaves the
                                    // previous list, if any, in place.
                                    Toast.makeText(DealerRegistrationActivity.this,
                                            jsonobject.getString("message"),Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CONSTANTS.hideLoading();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Request errors are only logged and the loader closed; no message is
                            // shown to the user.
                            error.printStackTrace();
                            CONSTANTS.hideLoading();
                            VolleyLog.d(" Volley Error", "Error: " + error.getMessage());

                        }
                    }
            )
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map headers = new HashMap();
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    headers.put("Authorization", "Basic " + CONSTANTS.authCodeBase64);
                    return headers;
                }
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

            };
            RequestQueue requestQueue = Volley.newRequestQueue(DealerRegistrationActivity.this);
            // Unlike the registration post, these reads use Volley's default retry count;
            // repeating an HTTP GET does not change server data.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            CONSTANTS.hideLoading();
        }
    }


    /**
     * Shows taluka rows from the JSONArray it is given. A row tap fills the taluka field, closes
     * the dialog and stores the taluka id.
     */
    private class TalukaAdpter extends BaseAdapter {
        Activity activity;
        JSONArray adptArr;
        LayoutInflater inflater;

        public TalukaAdpter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // The row count is the array length, so an empty result shows an empty dialog.
            return adptArr.length();
        }

        @Override
        public Object getItem(int i) {
            // Items and ids are not used. Row taps are handled by a listener on each row's text
            // view, which captures the row index.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call; the view passed in is not reused.
            inflater = (LayoutInflater)
                    DealerRegistrationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView textView = vi.findViewById(R.id.tvTalukaName);
                // A row whose object lacks "talukaName" comes back blank with no click listener,
                // because the exception skips the rest of this block.
                textView.setText(adptArr.getJSONObject(i).getString("talukaName"));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The name is shown and the dialog closed before the id is read. If
                            // "talukaId" is missing, the field shows a name while talukaId keeps
                            // its earlier value, which is null after a district pick.
                            tvTaluka.setText(adptArr.getJSONObject(i)
                                    .getString("talukaName"));
                            talukaDialog.dismiss();
                            talukaId=adptArr.getJSONObject(i)
                                    .getString("talukaId");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }
    }

    /**
     * Works like TalukaAdpter but over district objects; a row tap also starts the taluka fetch
     * for that district.
     */
    private class DistrictAdpter extends BaseAdapter {
        Activity activity;
        JSONArray adptArr;
        LayoutInflater inflater;

        public DistrictAdpter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater)
                    DealerRegistrationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView textView = vi.findViewById(R.id.tvTalukaName);
                // Uses the same row layout and text view id as the taluka list.
                textView.setText(adptArr.getJSONObject(i).getString("districtName"));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            tvDistrict.setText(adptArr.getJSONObject(i)
                                    .getString("districtName"));

                            // The district id is stored before the dialog closes and the taluka
                            // fetch starts. A bad key therefore stops the fetch as well. The
                            // taluka of the earlier district is cleared.
                            districtId=adptArr.getJSONObject(i)
                                    .getString("districtId");
                            tvTaluka.setText("");
                            talukaId=null;
                            districtDialog.dismiss();
                            // The id is read again from the row object instead of from districtId;
                            // both come from the same row.
                            getAllDistrict("taluka",adptArr.getJSONObject(i)
                                    .getString("districtId"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }
    }

    /**
     * Works like DistrictAdpter but over states; a row tap clears both lower picks and starts the
     * district fetch.
     */
    private class StateAdpter extends BaseAdapter {
        Activity activity;
        JSONArray adptArr;
        LayoutInflater inflater;

        public StateAdpter(Activity activity, JSONArray adptArr) {
            this.adptArr = adptArr;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return adptArr.length();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater)
                    DealerRegistrationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.taluka_list_item, viewGroup, false);
            try {
                TextView textView = vi.findViewById(R.id.tvTalukaName);
                textView.setText(adptArr.getJSONObject(i).getString("stateName"));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The name is shown first. If "stateId" is missing, the state still
                            // appears, but district and taluka are not cleared and no district
                            // fetch starts.
                            tvState.setText(adptArr.getJSONObject(i)
                                    .getString("stateName"));

                            // The state id is stored, the district and taluka of the earlier
                            // state are cleared, then the districts of that state are fetched
                            // into the district dialog.
                            stateId=adptArr.getJSONObject(i)
                                    .getString("stateId");
                            tvDistrict.setText("");
                            districtId=null;
                            tvTaluka.setText("");
                            talukaId=null;
                            stateDialog.dismiss();
                            getAllDistrict("district",adptArr.getJSONObject(i)
                                    .getString("stateId"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vi;
        }
    }
}
