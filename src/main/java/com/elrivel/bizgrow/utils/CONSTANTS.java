/*
 * Holds process-wide static state that screens read and write directly: the server base URL and
 * every endpoint built from it, request settings, user messages, the role flags, the tab for Home,
 * the picked location and one shared loading dialog. The endpoint strings are concatenated once,
 * when the class is first loaded, so a later change to BASE_URL does not reach them. setRole fills
 * the four role flags from a session object that getSession reads from preferences. showDialog and
 * hideLoading share the single progressDialog field, so only one loading dialog is tracked at a
 * time.
 */
package com.elrivel.bizgrow.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.elrivel.bizgrow.view.ui.activity.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * App-wide settings, server addresses, messages, the logged-in role flags and small helpers that
 * every screen shares.
 */
public class CONSTANTS {

    /** The company's REST server. Every URL below hangs off it. */
    public static String BASE_URL = "http://localhost:8089/bizgrow/";

    /** Basic credential of the app itself (not of a user), sent by every request. */
    public static String authCodeBase64 = "Yml6Z3JvdzpiaXpncm93QXBw";

    /**
     * Timeout in milliseconds passed to Volley's DefaultRetryPolicy by the request code, so 30000
     * gives 30 seconds before each retry.
     */
    public static int MAX_REQ_TIME = 30000;
    public static int NUM_PER_PAGE = 10;

    public static String NO_INTERNET_MSG = "No internet connection, please try again";
    public static String COMMON_EXCEPTION_MSG = "Something went wrong, please try again later";
    public static String NO_DATA_MSG = "No data found try again later";

    /**
     * Set together by setRole, so for a role matching one of the four ROLE names exactly one flag
     * is true. A role matching none leaves all four false, and all four are false before setRole
     * first runs.
     */
    public static boolean isAdminLogin, isSalesManagerLogin, isSalesExecutiveLogin, isDealerLogin;
    /** Tab that HomeActivity opens next. */
    public static int CURRENT_TAB = 0;

    /** Location picked on LocationByMapActivity, sent with new leads, visits and complaints. */
    public static double latitude, longitude;
    /**
     * null until LocationByMapActivity's continue stores the looked-up address or the coordinates
     * text.
     */
    public static String strAddress;

    /**
     * Compared without regard to case in setRole, so the server may send any letter case.
     */
    public static String ROLE_ADMIN = "Admin";
    public static String ROLE_MANAGER = "Sales Manager";
    public static String ROLE_EXECUTIVE = "Sales Executive";
    public static String ROLE_DEALER = "Dealer";

    public static String disToManager = "District to manager";
    public static String exeToManager = "Executive to manager";
    public static String exeToTaluka = "Executive to taluka";
    public static String dealerToExe = "Dealer to executive";

    public static String ADD_DEALER_BRANCHES = "branches";
    public static String ADD_DEALER_DETAILS = "details";
    public static String ADD_DEALER_PRODUCTS = "products";

    // Account
    public static String URL_LOGIN = BASE_URL + "user/login";
    /**
     * Each endpoint is BASE_URL joined with its path when the class is first loaded.
     */
    public static String URL_DEALER_REGISTER = BASE_URL + "dealer/register";
    public static String URL_VERIFY_OTP = BASE_URL + "user/verify-otp";
    public static String URL_RESEND_OTP = BASE_URL + "user/resend-otp";
    public static String URL_FORGOT_PASSWORD = BASE_URL + "user/forgot-password";
    public static String URL_RESET_PASSWORD = BASE_URL + "user/reset-password";
    public static String URL_CHANGE_PASSWORD = BASE_URL + "user/change-password";
    public static String URL_UPDATE_PROFILE = BASE_URL + "user/update-profile";

    // Dashboards ("/1" .. "/5" is appended)
    public static String URL_ADMIN_DASHBOARD = BASE_URL + "dashboard/admin";
    public static String URL_MANAGER_DASHBOARD = BASE_URL + "dashboard/manager";
    public static String URL_EXECUTIVE_DASHBOARD = BASE_URL + "dashboard/executive";
    public static String URL_DEALER_DASHBOARD = BASE_URL + "dashboard/dealer";

    // Locations and products
    public static String URL_LIST_STATE = BASE_URL + "location/states";
    /**
     * Endpoints that end in "/" expect an id to be appended by the caller; for example,
     * AddCustomerActivity adds a district id to the taluka list URL.
     */
    public static String URL_LIST_DISTRICT = BASE_URL + "location/districts/";
    public static String URL_LIST_TALUKA = BASE_URL + "location/talukas/";
    public static String URL_LIST_PRODUCT = BASE_URL + "product/list";

    // Users
    public static String URL_LIST_USERS = BASE_URL + "user/list";
    public static String URL_LIST_USERS_PAGINATION = BASE_URL + "user/list-page";
    public static String URL_LIST_SALES_MANAGER = BASE_URL + "user/managers";
    public static String URL_LIST_SALES_EXECUTIVE = BASE_URL + "user/executives";
    public static String URL_LIST_MANAGERS_EXECUTIVE = BASE_URL + "user/manager-executives/";
    public static String URL_CHANGE_USER_STATUS = BASE_URL + "user/status/";
    public static String URL_ADD_USER = BASE_URL + "user/add";
    public static String URL_UPDATE_USER = BASE_URL + "user/update";

    // Allotments
    public static String URL_LIST_ALLOTMENT = BASE_URL + "allotment/list";
    public static String URL_DELETE_ALLOTMENT = BASE_URL + "allotment/delete/";
    public static String URL_ALLOT_DIS_TO_MANAGER = BASE_URL + "allotment/district-manager";
    public static String URL_ALLOT_EXE_TO_MANAGER = BASE_URL + "allotment/executive-manager";
    public static String URL_ALLOT_EXE_TO_TALUKA = BASE_URL + "allotment/executive-taluka";
    public static String URL_ALLOT_DEALER_TO_EXE = BASE_URL + "allotment/dealer-executive";

    // Targets
    public static String URL_LIST_TARGET = BASE_URL + "target/list";
    public static String URL_LIST_TARGET_DETAILS = BASE_URL + "target/details";
    public static String URL_TARGET_FINANCIAL_YR = BASE_URL + "target/financial-year";
    public static String URL_ADD_TARGET = BASE_URL + "target/add";
    public static String URL_UPDATE_TARGET = BASE_URL + "target/update";
    public static String URL_ADD_TARGET_MANAGER = BASE_URL + "target/manager/add";
    public static String URL_UPDATE_TARGET_MANAGER = BASE_URL + "target/manager/update";

    // Leads and dealers
    public static String URL_LIST_LEAD = BASE_URL + "lead/list";
    public static String URL_ADD_LEAD = BASE_URL + "lead/add";
    public static String URL_UPDATE_LEAD = BASE_URL + "lead/update";
    public static String URL_CHANGE_LEAD_STATUS = BASE_URL + "lead/to-dealer/";
    public static String URL_LIST_DEALERS = BASE_URL + "dealer/by-district/";
    public static String URL_LIST_DEALERS_PAGINATION = BASE_URL + "dealer/list";
    public static String URL_LIST_SE_SM_DEALER = BASE_URL + "dealer/for-user";
    public static String URL_DEALER_CHANGE_STATUS = BASE_URL + "dealer/status";
    public static String URL_DEALER_PROFILE = BASE_URL + "dealer/profile/";
    public static String URL_DEALER_UPDATE_PROFILE = BASE_URL + "dealer/update-profile";
    public static String URL_UPLOAD_ID_PROOF = BASE_URL + "dealer/id-proof";
    public static String URL_DEALER_AMOUNT = BASE_URL + "dealer/order-amount/";

    // Orders
    public static String URL_LIST_ORDER = BASE_URL + "order/list";
    public static String URL_ADD_ORDER = BASE_URL + "order/add";
    public static String URL_SINGLE_ORDER_DETAILS = BASE_URL + "order/details/";
    public static String URL_ORDER_CANCEL = BASE_URL + "order/status/";
    public static String URL_ADD_ORDER_BILLING = BASE_URL + "order/billing";
    public static String URL_DOWNLOAD_ORDER_RECEIPT = BASE_URL + "files/";

    // Attendance and leave
    public static String URL_LIST_ATTENDANCE = BASE_URL + "attendance/list";
    public static String URL_PRESENT = BASE_URL + "attendance/present/";
    public static String URL_LIST_HOLIDAYS = BASE_URL + "holiday/list";
    public static String URL_LIST_LEAVE = BASE_URL + "leave/list";
    public static String URL_APPLY_LEAVE = BASE_URL + "leave/apply";
    public static String URL_UPDATE_LEAVE = BASE_URL + "leave/update";

    // Expenses
    public static String URL_LIST_EXPENSE = BASE_URL + "expense/list";
    public static String URL_MANAGER_UPDATE_EXPENSE = BASE_URL + "expense/manager-update";

    // Visits
    public static String URL_LIST_VISIT = BASE_URL + "visit/list";
    public static String URL_ADD_VISIT = BASE_URL + "visit/add";
    public static String URL_UPDATE_VISIT = BASE_URL + "visit/update";

    // Complaints and customers
    public static String URL_LIST_COMPLAINT = BASE_URL + "complaint/list";
    public static String URL_ADD_COMPLAINT = BASE_URL + "complaint/add";
    public static String URL_HANDLE_COMPLAINT = BASE_URL + "complaint/handle";
    public static String URL_LIST_CUSTOMER = BASE_URL + "customer/list";
    public static String URL_ADD_CUSTOMER = BASE_URL + "customer/add";
    public static String URL_UPDATE_CUSTOMER = BASE_URL + "customer/update";

    /**
     * The one loading dialog shared by every screen that uses showDialog. It holds the Context of
     * the screen that last showed it.
     */
    private static ProgressDialog progressDialog;

    public static void printLog(String msg) {
        // String.valueOf turns a null message into the text "null", so logging never receives a
        // null message.
        Log.d("BizGrow", String.valueOf(msg));
    }

    public static boolean haveNetworkConnection(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active. Any exception, such as
            // a missing service, also gives false.
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The logged-in user as the server gave it at login, from preferences "SELMS" key "seLMSUser". */
    public static JSONObject getSession(Context context) throws JSONException {
        SharedPreferences prefs = context.getSharedPreferences("SELMS", Context.MODE_PRIVATE);
        // With no stored user the default "{}" gives an empty object, and later getters on it
        // throw JSONException for missing keys. Stored text that is not valid JSON throws here.
        return new JSONObject(prefs.getString("seLMSUser", "{}"));
    }

    /** Shows the one shared loading dialog, replacing any that is still open. */
    public static void showDialog(Context context, String msg) {
        // Dismissing the old dialog first keeps only one open, because the field is overwritten
        // with the new one.
        hideLoading();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            // Cancelable, so back closes it while the work it covers goes on.
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideLoading() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if dismiss threw, so the next showDialog starts fresh.
        progressDialog = null;
    }

    public static boolean emailValidator(String email) {
        return email != null && Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$").matcher(email.trim()).matches();
    }

    /** "call" opens the dialer with the number, "email" a mail composer to the address. */
    public static void callOrEmail(Activity activity, String action, String value) {
        try {
            Intent intent;
            // Any action other than "call" is treated as email. A null action throws, is caught,
            // and opens nothing.
            if (action.equals("call")) {
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
            } else {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null));
                // Wrapping the intent in a chooser lets the user pick the mail app each time.
                intent = Intent.createChooser(intent, "Send email");
            }
            // If no app can handle the intent, the exception is caught and printed and nothing
            // opens.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens Home on a fresh task, dropping every screen on the way, and leaves the caller. */
    public static void openHome(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK, and the pair empties the existing
        // task before HomeActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Sets the role flags from the session's role. */
    public static void setRole(JSONObject user) throws JSONException {
        // Expects the session to nest the role name under "role" and then "role" again. A missing
        // key throws here, before any flag is assigned, so the flags keep their previous values.
        String role = user.getJSONObject("role").getString("role");
        isAdminLogin = role.equalsIgnoreCase(ROLE_ADMIN);
        isSalesManagerLogin = role.equalsIgnoreCase(ROLE_MANAGER);
        isSalesExecutiveLogin = role.equalsIgnoreCase(ROLE_EXECUTIVE);
        isDealerLogin = role.equalsIgnoreCase(ROLE_DEALER);
    }
}
