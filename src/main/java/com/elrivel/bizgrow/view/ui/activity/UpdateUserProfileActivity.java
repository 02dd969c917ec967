/*
 * Lets the signed-in user edit name, address, district and taluka, starting from the session
 * profile and posting the changes to the profile update endpoint. onCreate builds three list
 * dialogs and requests the state list. Picking a state fills the district dialog, and picking a
 * district fills the taluka dialog; a state or district pick also clears the levels below it, in
 * both the labels and the id fields. The button runs isValidInput and then updateProfile, which
 * sends districtId and talukaId. On a 200 reply the returned result is stored in preferences and
 * the screen closes. Every network call goes through Volley with a Basic authorization header.
 */
package com.elrivel.bizgrow.view.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserProfileActivity extends AppCompatActivity implements View.OnClickListener{

    EditText etFirstName,  etLastName,etEmail,etMobile,etAddressLine1,etAddressLine2;
    ListView lvTalukaList;
    ListView lvDistrictList;
    ListView lvStateList;
    /**
     * Each picker is its own Dialog, built once in onCreate and reused; the adapter of its list is
     * replaced whenever a fresh list arrives.
     */
    Dialog talukaDialog=null;
    Dialog districtDialog=null;
    Dialog stateDialog=null;
    /**
     * These hold the current picks. districtId and talukaId start from the saved session, are
     * replaced by the pickers (and cleared when a level above them is picked), and are what
     * updateProfile sends.
     */
    String districtId,talukaId,stateId;
    /**
     * Shown only while the request from updateProfile is in flight; both Volley callbacks of that
     * request dismiss it.
     */
    ProgressDialog progressDialog;
    TextView tvDistrict,tvTaluka,tvState;
    Button btnUpdateProfile;
    /**
     * Opened in onCreate from the "SELMS" file; saveSession writes the updated user through this
     * field.
     */
    SharedPreferences prefs;
    /**
     * Session profile filled by loadProfile; updateProfile takes userNumber from it, so it must be
     * loaded before the button can send anything.
     */
    JSONObject userObject;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is caught below and shown as the common error toast, so a
        // failure part way leaves the later views unwired.
        try {
            setContentView(R.layout.activity_update_user_profile);
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Profile");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            etFirstName=(EditText)findViewById(R.id.etFirstName);
            etLastName=(EditText)findViewById(R.id.etLastName);
            etEmail=(EditText)findViewById(R.id.etEmail);
            etMobile=(EditText)findViewById(R.id.etMobile);
            etAddressLine1=(EditText)findViewById(R.id.etAddressLine1);
            etAddressLine2=(EditText)findViewById(R.id.etAddressLine2);
            tvDistrict=(TextView)findViewById(R.id.tvDistrict);
            tvTaluka=(TextView)findViewById(R.id.tvTaluka);
            btnUpdateProfile=(Button)findViewById(R.id.btnUpdateProfile);
            tvState=(TextView)findViewById(R.id.tvState);

            tvState.setOnClickListener(this);
            btnUpdateProfile.setOnClickListener(this);
            tvDistrict.setOnClickListener(this);
            tvTaluka.setOnClickListener(this);

            // Non editable fields
            etMobile.setEnabled(false);
            etEmail.setEnabled(false);


            // The three pickers share one dialog layout and find their list by the same id; each
            // Dialog inflates its own copy of that layout, so the three lists stay separate.
            talukaDialog = new Dialog(this);
            talukaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            talukaDialog.setContentView(R.layout.taluka_list_dialog);
            talukaDialog.setCancelable(true);
            lvTalukaList=(ListView)talukaDialog.findViewById(R.id.lvTalukaList);

            districtDialog = new Dialog(this);
            districtDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            districtDialog.setContentView(R.layout.taluka_list_dialog);
            districtDialog.setCancelable(true);
            lvDistrictList=(ListView)districtDialog.findViewById(R.id.lvTalukaList);

            stateDialog = new Dialog(this);
            stateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stateDialog.setContentView(R.layout.taluka_list_dialog);
            stateDialog.setCancelable(true);
            lvStateList=(ListView)stateDialog.findViewById(R.id.lvTalukaList);

            prefs = getSharedPreferences("SELMS", MODE_PRIVATE);
            loadProfile();

            // Only the top level is fetched here; the district and taluka dialogs show empty lists
            // until a state, and then a district, is picked, because those picks load them.
            if (CONSTANTS.haveNetworkConnection(this)) {
                getAllDistrict("state","");
            }
            else {
                Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the form from the session JSON and seeds districtId and talukaId, so an unchanged form
     * resubmits the saved place. A missing key, or a district that is not an object, throws and
     * ends filling at that point, and later fields stay blank. The state label is not filled here,
     * so it stays blank until a state is picked.
     */
    private void loadProfile(){
        try {
            userObject=CONSTANTS.getSession(this);
            System.out.println("user profile objj "+userObject);

            if(!(userObject.getString("firstName")=="null")){
                etFirstName.setText(userObject.getString("firstName"));
            }
            if(!(userObject.getString("lastName")=="null")){
                etLastName.setText(userObject.getString("lastName"));
            }
            etEmail.setText(userObject.getString("email"));
            etMobile.setText(userObject.getString("mobileNumber"));

            if(userObject.getString("addressLine1")=="null"){
                etAddressLine1.setText("");
            }else{
                etAddressLine1.setText(userObject.getString("addressLine1"));
            }

            if(userObject.getString("addressLine2")=="null"){
                etAddressLine2.setText("");
            }else{
                etAddressLine2.setText(userObject.getString("addressLine2"));
            }

            tvDistrict.setText(userObject.getJSONObject("district").getString("districtName"));
            districtId=userObject.getJSONObject("district").getString("districtId");

            // A taluka is read as an object with a name and an id. When none is read, the label
            // stays empty, so isValidInput stops at the taluka check until one is picked.
            if(!(userObject.getString("taluka")=="null")){
                tvTaluka.setText(userObject.getJSONObject("taluka").getString("talukaName"));
                talukaId=userObject.getJSONObject("taluka").getString("talukaId");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvState:
                stateDialog.show();
                break;
            case R.id.tvDistrict:
                districtDialog.show();
                break;
            case R.id.tvTaluka:
                talukaDialog.show();
                break;
            case R.id.btnUpdateProfile:
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if(isValidInput()){
                        updateProfile();
                    }
                }
                else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     *  Method will check validation on form
     */
    private boolean isValidInput(){

        // The checks run in form order and stop at the first failure, which gets an error message
        // and focus; true means every field passed. The empty test on the first name uses
        // untrimmed text, so a name like "  a " passes it but then fails the trimmed length test,
        // because "a" has length 1.
        if(etFirstName.getText().toString().isEmpty()){
            etFirstName.setError("Please enter first name");
            etFirstName.requestFocus();
            return false;
        }
        if(etFirstName.getText().toString().trim().length()<2){
            etFirstName.setError("Name must be more than 2 chars");
            etFirstName.requestFocus();
            return false;
        }
        // Email and mobile were disabled in onCreate, so these checks apply to the session values
        // loaded into those fields.
        if(etEmail.getText().toString().trim().isEmpty()){
            etEmail.setError("Please enter email id");
            etEmail.requestFocus();
            return false;
        }
        if(!CONSTANTS.emailValidator(etEmail.getText().toString())){
            etEmail.setError("Please enter valid email id");
            etEmail.requestFocus();
            return false;
        }
        if(etMobile.getText().toString().trim().isEmpty()){
            etMobile.setError("Please enter mobile number");
            etMobile.requestFocus();
            return false;
        }
        // Only a length under 10 fails here, so longer numbers pass. The next test rejects any
        // number starting with 1 to 5: "5123456789" fails, while "9123456789" or "0123456789" get
        // past it.
        if(etMobile.getText().toString().length()<10){
            etMobile.setError("Enter 10 digit mobile number");
            etMobile.requestFocus();
            return false;
        }if(etMobile.getText().toString().startsWith("1")||etMobile.getText().toString().startsWith("2")
                ||etMobile.getText().toString().startsWith("3")||etMobile.getText().toString().startsWith("4")
                ||etMobile.getText().toString().startsWith("5")){
            etMobile.setError("Enter valid mobile");
            etMobile.requestFocus();
            return false;
        }
        // The address lines are tested without trimming, so a line of spaces alone passes.
        if(etAddressLine1.getText().toString().isEmpty()){
            etAddressLine1.setError("Please enter address");
            etAddressLine1.requestFocus();
            return false;
        }
        if(etAddressLine2.getText().toString().isEmpty()){
            etAddressLine2.setError("Please enter address");
            etAddressLine2.requestFocus();
            return false;
        }
        // These checks read only the labels. A state pick blanks the district and taluka labels,
        // so after choosing a new state the check fails at district until one is picked, and then
        // at taluka until one is picked.
        if(tvDistrict.getText().toString().isEmpty()){
            tvDistrict.setError("Please select district");
            tvDistrict.requestFocus();
            return false;
        }
        if(tvTaluka.getText().toString().isEmpty()){
            tvTaluka.setError("Please select taluka");
            tvTaluka.requestFocus();
            return false;
        }
        return true;
    }

    //  Method to post data to server
    private void updateProfile( ){
        try {
            // The body is built from the session's userNumber, the edited text fields and the
            // current ids; email and mobile are not part of it. Each key is new on a fresh object,
            // so accumulate stores each value once, just as put would.
            JSONObject postData=new JSONObject();
            postData.accumulate("userNumber",userObject.getString("userNumber"));
            postData.accumulate("firstName",etFirstName.getText().toString());
            postData.accumulate("lastName",etLastName.getText().toString());
            postData.accumulate("addressLine1",etAddressLine1.getText().toString());
            postData.accumulate("addressLine2",etAddressLine2.getText().toString());
            postData.accumulate("districtId",districtId);
            postData.accumulate("talukaId",talukaId);

            // The dialog cannot be cancelled, so the form stays blocked until one of the callbacks
            // dismisses it.
            progressDialog=new ProgressDialog(UpdateUserProfileActivity.this);
            progressDialog.setMessage("Saving your profile details please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();


            CONSTANTS.printLog("user add urlll "+CONSTANTS.URL_UPDATE_PROFILE+" user "+postData.toString());
            // postData becomes the request body. JsonObjectRequest parses the reply as a JSON
            // object and delivers it to onResponse on the main thread.
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_UPDATE_PROFILE,postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                CONSTANTS.printLog("response of lead "+response.toString());

                                // Only status 200 in the reply body counts as success; any other
                                // status keeps the screen open and shows the server's message. A
                                // reply without status or message throws into the catch below,
                                // after the dialog has already been dismissed.
                                if(response.getInt("status")==200){
                                    Toast.makeText(UpdateUserProfileActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                    // result is stored as text through getString and replaces the
                                    // saved user; finish then returns to the previous screen.
                                    saveSession(response.getString("result"));
                                    finish();

                                }else{
                                    Toast.makeText(UpdateUserProfileActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for network failures, timeouts and non-2xx HTTP replies,
                    // so the dialog is dismissed here as well.
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(UpdateUserProfileActivity.this,CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> postParam= new HashMap<String, String>();
                    postParam.put("Content-Type", "application/json; charset=utf-8");
                    postParam.put("Authorization", "Basic "+CONSTANTS.authCodeBase64);
                    return postParam;
                }
            };

            // A new queue is made for each call. The retry policy uses CONSTANTS.MAX_REQ_TIME as
            // the initial timeout in milliseconds, with Volley's default retry count and backoff.
            RequestQueue queue = Volley.newRequestQueue(this);
            req.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(req);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the server's user text under "seLMSUser" in the "SELMS" preferences. apply updates
     * the in-memory value at once and writes to disk in the background.
     */
    private void saveSession(String response) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("seLMSUser", response);
        editor.apply();
    }


    /**
     *  method is used to fetch the state, district or taluka list
     *  @param type : type of table
     *  @param id  : id of parent
     */

    private void getAllDistrict(final String type, String id) {
        // type picks the endpoint: "state" uses the state URL alone, "district" appends id to the
        // district URL, and any other value is treated as taluka with id appended. For type
        // "district" and id "7" the URL is URL_LIST_DISTRICT + "7". The same type, captured as
        // final, later picks which list receives the result.
        String urlTalukaList="";
        if(type.equalsIgnoreCase("state")){
            urlTalukaList=CONSTANTS.URL_LIST_STATE;
        }
        else if(type.equalsIgnoreCase("district")){
            urlTalukaList=CONSTANTS.URL_LIST_DISTRICT+id;
        }
        else{
            urlTalukaList=CONSTANTS.URL_LIST_TALUKA+id;
        }

        CONSTANTS.printLog("calling urll "+urlTalukaList);
        // Shows the shared loading dialog. Both callbacks hide it, and the success callback does
        // so before parsing, so a malformed body still closes it.
        CONSTANTS.showDialog(this,"Fetching data");

        StringRequest strReq = new StringRequest(Request.Method.GET,
                urlTalukaList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    CONSTANTS.hideLoading();
                    JSONObject jobj = new JSONObject(response);
                    CONSTANTS.printLog("response district deatata "+response);

                    // On status 200 the whole result array becomes a new adapter for that level's
                    // list and replaces its old rows. Any other status only shows the server's
                    // message and leaves the list as it was.
                    if(jobj.getInt("status")==200){
                        if(type.equalsIgnoreCase("state")){
                            lvStateList.setAdapter(new StateAdpter(UpdateUserProfileActivity.this,jobj.getJSONArray("result")));
                        }
                        else if(type.equalsIgnoreCase("district")){
                            lvDistrictList.setAdapter(new DistrictAdpter(UpdateUserProfileActivity.this,jobj.getJSONArray("result")));
                        }
                        else{
                            lvTalukaList.setAdapter(new TalukaAdpter(UpdateUserProfileActivity.this,jobj.getJSONArray("result")));
                        }
                    }else{
                        Toast.makeText(UpdateUserProfileActivity.this, jobj.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                CONSTANTS.hideLoading();
                Toast.makeText(UpdateUserProfileActivity.this,CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                VolleyLog.d(" Volley Error", "Error: " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=UTF-8");
                params.put("Authorization", "Basic "+CONSTANTS.authCodeBase64);

                return params;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        strReq.setRetryPolicy(new DefaultRetryPolicy(CONSTANTS.MAX_REQ_TIME,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Shows one row per element of the taluka array. A tap on a row's name sets the taluka label
     * and talukaId, then closes the dialog. getView inflates a fresh row on every call and ignores
     * convView, and getItem and getItemId return placeholders, so only the position i ties a row
     * to its array entry.
     */
    private class TalukaAdpter extends BaseAdapter {

        JSONArray adptArr=null;
        Activity activity;
        LayoutInflater inflater;

        public TalukaAdpter(Activity _activity, JSONArray arr) {
            adptArr=arr;
            activity=_activity;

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
        public View getView(final int i, View convView, ViewGroup viewGroup) {
            inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View myView=inflater.inflate(R.layout.taluka_list_item, viewGroup,false);
            try{
                TextView tvName=(TextView)myView.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(i).getString("talukaName"));
                // The listener is attached to the name text view, and i is final, so each listener
                // reads the array entry of its own row.
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            tvTaluka.setText(adptArr.getJSONObject(i).getString("talukaName"));
                            talukaDialog.dismiss();
                            talukaId=adptArr.getJSONObject(i).getString("talukaId");
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            return myView;
        }
    }

    /**
     * Builds rows the same way as TalukaAdpter, but from district objects keyed by districtName
     * and districtId; a pick leads on to a taluka fetch.
     */
    private class DistrictAdpter extends BaseAdapter {

        JSONArray adptArr=null;
        Activity activity;
        LayoutInflater inflater;

        public DistrictAdpter(Activity _activity, JSONArray arr) {
            adptArr=arr;
            activity=_activity;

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
        public View getView(final int i, View convView, ViewGroup viewGroup) {
            inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View myView=inflater.inflate(R.layout.taluka_list_item, viewGroup,false);
            try{
                TextView tvName=(TextView)myView.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(i).getString("districtName"));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // Picking a district stores its name and id, clears the taluka of
                            // the earlier district, then loads that district's talukas into the
                            // taluka dialog.
                            tvDistrict.setText(adptArr.getJSONObject(i).getString("districtName"));
                            districtId=adptArr.getJSONObject(i).getString("districtId");
                            tvTaluka.setText("");
                            talukaId=null;
                            districtDialog.dismiss();

                            // The taluka list arrives asynchronously. Until the reply comes, or if
                            // it fails, the taluka dialog still shows the rows of the previous
                            // district.
                            getAllDistrict("taluka",adptArr.getJSONObject(i).getString("districtId"));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            return myView;
        }
    }

    /**
     * Lists states by stateName; a pick stores stateId, clears the lower levels and fetches the
     * districts of that state.
     */
    private class StateAdpter extends BaseAdapter {

        JSONArray adptArr=null;
        Activity activity;
        LayoutInflater inflater;

        public StateAdpter(Activity _activity, JSONArray arr) {
            adptArr=arr;
            activity=_activity;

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
        public View getView(final int i, View convView, ViewGroup viewGroup) {
            inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View myView=inflater.inflate(R.layout.taluka_list_item, viewGroup,false);
            try{
                TextView tvName=(TextView)myView.findViewById(R.id.tvTalukaName);
                tvName.setText(adptArr.getJSONObject(i).getString("stateName"));
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            // The district and taluka of the earlier state are cleared.
                            tvState.setText(adptArr.getJSONObject(i).getString("stateName"));
                            stateId=adptArr.getJSONObject(i).getString("stateId");
                            tvDistrict.setText("");
                            districtId=null;
                            tvTaluka.setText("");
                            talukaId=null;
                            stateDialog.dismiss();

                            // Until this reply replaces them, the district dialog keeps the old
                            // state's rows, and the taluka dialog keeps its rows until a district
                            // is picked.
                            getAllDistrict("district",adptArr.getJSONObject(i).getString("stateId"));
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            return myView;
        }
    }
}
