/*
 * Robolectric tests that drive the account screens end to end against the in-process test server
 * from ServerSupport, checking both the screens and the server's tables. Each test starts logged
 * out. keepTables snapshots the users, leads and otps tables before each test, and restoreTables
 * puts them back afterwards, so changed passwords, names and new users do not leak into later
 * tests. Screens are built one by one: a tap in one activity is followed by next(...) to pick up
 * the Intent it started, and the next activity is built from that Intent. Server calls are
 * asynchronous, so results are awaited through waitFor, the toast helpers or isFinishing.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.ChangePasswordActivity;
import com.elrivel.bizgrow.view.ui.activity.DealerRegistrationActivity;
import com.elrivel.bizgrow.view.ui.activity.ForgotPasswordActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.activity.LoginActivity;
import com.elrivel.bizgrow.view.ui.activity.UpdateUserProfileActivity;
import com.elrivel.bizgrow.view.ui.activity.UserProfileActivity;
import com.elrivel.bizgrow.view.ui.activity.VerifyOTPActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dealer sign-up with OTP, forgot password, own profile, change password and profile update. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerSupport {

    /**
     * Only these tables are snapshotted. Any other table a test changes has to be restored by that
     * test.
     */
    private static final String[] TABLES = {"users", "leads", "otps"};
    /**
     * Holds one JSON text snapshot per table name, refilled before every test.
     */
    private final Map<String, String> saved = new HashMap<>();

    /** These tests change passwords, names and add users: the tables are put back afterwards. */
    @Before
    public void keepTables() {
        // Clears the stored session so LoginActivity shows its form instead of jumping to Home.
        // commit() writes synchronously, so the clear is done before the first activity is built.
        app().getSharedPreferences("SELMS", Context.MODE_PRIVATE).edit().clear().commit();
        synchronized (server.db) {
            // Snapshots are taken as JSON text, not as references. Later edits to the row objects
            // therefore cannot change the copy.
            for (String t : TABLES) saved.put(t, server.db.table(t).toString());
        }
    }

    @After
    public void restoreTables() throws Exception {
        // Holds the same lock on server.db that every db access in these tests takes.
        synchronized (server.db) {
            for (String t : TABLES) {
                List<JSONObject> rows = server.db.table(t);
                // Clears and refills the list the db returns, rather than swapping in a new list,
                // so the db keeps the same list object with the old rows parsed back from text.
                rows.clear();
                JSONArray old = new JSONArray(saved.get(t));
                for (int i = 0; i < old.length(); i++) rows.add(old.getJSONObject(i));
            }
        }
    }

    /**
     * Taps a button and returns the error text now set on one field, or null if that field has no
     * error. Only the field named is checked; a validation that stops at another field still
     * returns null here.
     */
    private static String click(Activity a, int buttonId, int fieldId) {
        a.findViewById(buttonId).performClick();
        CharSequence error = ((TextView) a.findViewById(fieldId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Reads the OTP currently stored for the user number. After a resend this is the new code.
     */
    private String otpOf(String userNumber) throws Exception {
        synchronized (server.db) {
            return server.db.find("otps", "userNumber", userNumber).getString("otp");
        }
    }

    /**
     * Resets the toast record after the match, so a later wait for the same text needs a new
     * toast. For example, "Invalid OTP" is awaited twice in a row below.
     */
    private static void awaitToast(String text) {
        waitFor("toast " + text, () -> text.equals(latestToast()));
        ShadowToast.reset();
    }

    /**
     * Starts a fresh LoginActivity and taps login without waiting. Callers wait for a toast on
     * refusal or for isFinishing on success.
     */
    private static LoginActivity login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /**
     * Also checks that the registration's login link only finishes the screen, that validation
     * stops at the first bad field, and that login is refused until the OTP is verified.
     */
    @Test
    public void dealerSignsUpVerifiesOtpAndLogsIn() throws Exception {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.tvSignUp).performClick();
        // The Intent the sign-up link started is reused to build two registration screens: one to
        // test the back link, one to register.
        Intent signUp = next(start, DealerRegistrationActivity.class);
        DealerRegistrationActivity back = Robolectric.buildActivity(DealerRegistrationActivity.class, signUp).setup().get();
        back.findViewById(R.id.tvLogin).performClick();
        assertTrue(back.isFinishing());

        DealerRegistrationActivity reg = Robolectric.buildActivity(DealerRegistrationActivity.class, signUp).setup().get();
        assertEquals("Name cannot be empty", click(reg, R.id.btnSignUp, R.id.etFirmName));
        type(reg, R.id.etFirmName, "Kale Irrigation");
        type(reg, R.id.etOwnerName, "Vijay Kale");
        type(reg, R.id.etEmail, "vijay@kale.test");
        type(reg, R.id.etDealerMobile, "9812345670");
        type(reg, R.id.etPassword, "kale123");
        type(reg, R.id.etConfirmPassword, "kale124");
        // With a name present, the mismatch error is reached before the district check, so field
        // checks come before picker checks.
        assertEquals("Password is not matching", click(reg, R.id.btnSignUp, R.id.etConfirmPassword));
        type(reg, R.id.etConfirmPassword, "kale123");
        // The district check is hit with no state picked, showing that district is checked before
        // state.
        assertEquals("Please select district", click(reg, R.id.btnSignUp, R.id.tvDistrict));
        pick(reg, R.id.tvState, "Maharashtra");
        pick(reg, R.id.tvDistrict, "Nashik");
        pick(reg, R.id.tvTaluka, "Sinnar");
        reg.findViewById(R.id.btnSignUp).performClick();
        waitFor("sign-up", reg::isFinishing);
        Intent verify = next(reg, VerifyOTPActivity.class);
        // The user number arrives only as an extra on the verify screen Intent; the db lookups
        // below use it.
        String userNumber = verify.getStringExtra("userNumber");
        synchronized (server.db) {
            JSONObject user = server.db.userByNumber(userNumber);
            assertFalse(user.getBoolean("verified"));
            // Passes when deviceId is absent or explicitly JSON null.
            assertFalse(user.has("deviceId") && user.get("deviceId") != JSONObject.NULL);
            JSONObject lead = server.db.find("leads", "leadId", user.get("leadId"));
            assertEquals("Self", lead.getString("leadSource"));
            assertEquals(2, lead.getInt("districtId"));
        }
        // Login by email is refused with a message while the account is unverified.
        login("vijay@kale.test", "kale123");
        awaitToast("Please verify your mobile number first");

        VerifyOTPActivity otp = Robolectric.buildActivity(VerifyOTPActivity.class, verify).setup().get();
        assertEquals("Please enter otp", click(otp, R.id.ibVeriyOTP, R.id.etVerifyOTP));
        type(otp, R.id.etVerifyOTP, "0000");
        otp.findViewById(R.id.ibVeriyOTP).performClick();
        awaitToast("Invalid OTP");
        // Keeps the code from before the resend, so the check after the resend can show that the
        // old code no longer works.
        String first = otpOf(userNumber);
        otp.findViewById(R.id.tvResendOTP).performClick();
        awaitToast("OTP sent successfully");
        type(otp, R.id.etVerifyOTP, first);
        otp.findViewById(R.id.ibVeriyOTP).performClick();
        awaitToast("Invalid OTP");
        type(otp, R.id.etVerifyOTP, otpOf(userNumber));
        otp.findViewById(R.id.ibVeriyOTP).performClick();
        waitFor("verified", otp::isFinishing);

        // After verification the same account logs in with its mobile number instead of the email.
        LoginActivity login = login("9812345670", "kale123");
        waitFor("login", login::isFinishing);
        JSONObject session = CONSTANTS.getSession(app());
        // The dealer role flag and the nested leads and taluka objects come from the user the
        // server returns at login.
        assertTrue(CONSTANTS.isDealerLogin);
        assertEquals("Kale Irrigation", session.getJSONObject("leads").getString("firmName"));
        assertEquals("Sinnar", session.getJSONObject("taluka").getString("talukaName"));
    }

    /**
     * An unknown email gets a toast and stays on the email step. A known one reveals the OTP panel
     * and then the password panel on the same screen. Finally the old password is refused and the
     * new one accepted.
     */
    @Test
    public void forgottenPasswordIsResetWithTheOtp() throws Exception {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity fp = Robolectric.buildActivity(ForgotPasswordActivity.class,
                next(start, ForgotPasswordActivity.class)).setup().get();
        assertEquals("Email cannot be empty", click(fp, R.id.ibFPNext, R.id.etFPEmail));
        type(fp, R.id.etFPEmail, "nobody@bizgrow.test");
        fp.findViewById(R.id.ibFPNext).performClick();
        awaitToast("No account found with this email id");
        type(fp, R.id.etFPEmail, "executive2@bizgrow.test");
        fp.findViewById(R.id.ibFPNext).performClick();
        // The panels are shown in place on the same activity, so progress is checked through
        // visibility, not through a new Intent.
        waitFor("OTP panel", () -> fp.findViewById(R.id.llVerifyOtp).getVisibility() == View.VISIBLE);

        assertEquals("Please enter otp", click(fp, R.id.ibVeriyOTP, R.id.etVerifyOTP));
        type(fp, R.id.etVerifyOTP, "0000");
        fp.findViewById(R.id.ibVeriyOTP).performClick();
        awaitToast("Invalid OTP");
        // U1004 is the user number this test expects for the email typed above; the valid code is
        // read straight from the otps table.
        type(fp, R.id.etVerifyOTP, otpOf("U1004"));
        fp.findViewById(R.id.ibVeriyOTP).performClick();
        waitFor("password panel", () -> fp.findViewById(R.id.llResetPassword).getVisibility() == View.VISIBLE);

        // Validation order: empty new password first, then a mismatching confirmation.
        assertEquals("Please enter new password", click(fp, R.id.btnResetPassword, R.id.etRPassword));
        type(fp, R.id.etRPassword, "kiran456");
        type(fp, R.id.etRConfirmPassword, "kiran457");
        assertEquals("Password not matching", click(fp, R.id.btnResetPassword, R.id.etRConfirmPassword));
        type(fp, R.id.etRConfirmPassword, "kiran456");
        fp.findViewById(R.id.btnResetPassword).performClick();
        waitFor("reset", fp::isFinishing);

        login("executive2@bizgrow.test", "executive123");
        awaitToast("Invalid username or password");
        LoginActivity login = login("executive2@bizgrow.test", "kiran456");
        waitFor("login", login::isFinishing);
    }

    /**
     * The profile screen is reached through Home's menu item, not built directly.
     */
    @Test
    public void staffProfileFromHomeAndPasswordChange() throws Exception {
        loginAs("manager@bizgrow.test");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(HomeActivity.MENU_PROFILE);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                next(home, UserProfileActivity.class)).setup().get();
        assertEquals("Manoj", ((TextView) profile.findViewById(R.id.tvFName)).getText().toString());
        assertEquals("Patil", ((TextView) profile.findViewById(R.id.tvLName)).getText().toString());
        assertEquals("Sales Manager", ((TextView) profile.findViewById(R.id.tvDesignation)).getText().toString());
        assertEquals("9876500002", ((TextView) profile.findViewById(R.id.tvMobile)).getText().toString());
        assertEquals("Shivaji Nagar, Taluka - Haveli, District - Pune, State - Maharashtra",
                ((TextView) profile.findViewById(R.id.tvAddress)).getText().toString());

        profile.findViewById(R.id.tvChangePassword).performClick();
        ChangePasswordActivity cp = Robolectric.buildActivity(ChangePasswordActivity.class,
                next(profile, ChangePasswordActivity.class)).setup().get();
        // Field checks run in order, old, then new, then confirm. An old password that is only
        // wrong passes the local checks and is rejected by the server.
        assertEquals("Please enter old password", click(cp, R.id.btnChangePassword, R.id.etOldPassword));
        type(cp, R.id.etOldPassword, "wrong");
        assertEquals("Please enter new password", click(cp, R.id.btnChangePassword, R.id.etNewPassword));
        type(cp, R.id.etNewPassword, "manager456");
        type(cp, R.id.etConfirmPassword, "manager457");
        assertEquals("Password not matching", click(cp, R.id.btnChangePassword, R.id.etConfirmPassword));
        type(cp, R.id.etConfirmPassword, "manager456");
        cp.findViewById(R.id.btnChangePassword).performClick();
        awaitToast("Old password is incorrect");
        // A refused change leaves the screen open so the user can correct the old password.
        assertFalse(cp.isFinishing());
        type(cp, R.id.etOldPassword, "manager123");
        cp.findViewById(R.id.btnChangePassword).performClick();
        waitFor("change", cp::isFinishing);
        synchronized (server.db) {
            // Confirms the change reached the db, not only that the screen closed.
            assertEquals("manager456", server.db.user(2).getString("password"));
        }
    }

    /**
     * Checks that the update form is prefilled from the session, that the saved update replaces
     * the session, and that the profile screen shows it again after a pause and resume.
     */
    @Test
    public void profileUpdateBecomesTheSession() throws Exception {
        loginAs("executive@bizgrow.test");
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        profile.get().findViewById(R.id.tvUpdateProfile).performClick();
        UpdateUserProfileActivity up = Robolectric.buildActivity(UpdateUserProfileActivity.class,
                next(profile.get(), UpdateUserProfileActivity.class)).setup().get();
        assertEquals("Baramati", ((TextView) up.findViewById(R.id.tvTaluka)).getText().toString());
        type(up, R.id.etFirstName, "");
        assertEquals("Please enter first name", click(up, R.id.btnUpdateProfile, R.id.etFirstName));
        type(up, R.id.etFirstName, "Sunita");
        // The seed user has no second address line.
        assertEquals("Please enter address", click(up, R.id.btnUpdateProfile, R.id.etAddressLine2));
        type(up, R.id.etAddressLine2, "Near bus stand");
        pick(up, R.id.tvState, "Karnataka");
        pick(up, R.id.tvDistrict, "Dharwad");
        pick(up, R.id.tvTaluka, "Hubballi");
        up.findViewById(R.id.btnUpdateProfile).performClick();
        waitFor("update", up::isFinishing);

        assertEquals("Sunita", CONSTANTS.getSession(app()).getString("firstName"));
        // Pause and resume on the controller built before the update. The new values appear only
        // if the profile refreshes from the session on resume.
        profile.pause().resume();
        assertEquals("Sunita", ((TextView) profile.get().findViewById(R.id.tvFName)).getText().toString());
        assertEquals("Market Yard Near bus stand, Taluka - Hubballi, District - Dharwad, State - Karnataka",
                ((TextView) profile.get().findViewById(R.id.tvAddress)).getText().toString());
    }

    /**
     * Covers the registration screen and then the profile update screen: changing a higher level
     * blanks the levels below it.
     */
    @Test
    public void pickingAnotherStateOrDistrictClearsTheLevelsBelow() throws Exception {
        DealerRegistrationActivity reg = Robolectric.buildActivity(DealerRegistrationActivity.class).setup().get();
        pick(reg, R.id.tvState, "Maharashtra");
        pick(reg, R.id.tvDistrict, "Nashik");
        pick(reg, R.id.tvTaluka, "Sinnar");
        // Picking another district clears the taluka picked earlier.
        pick(reg, R.id.tvDistrict, "Pune");
        assertEquals("", ((TextView) reg.findViewById(R.id.tvTaluka)).getText().toString());
        pick(reg, R.id.tvState, "Karnataka");
        assertEquals("", ((TextView) reg.findViewById(R.id.tvDistrict)).getText().toString());

        loginAs("executive@bizgrow.test");
        UpdateUserProfileActivity up = Robolectric.buildActivity(UpdateUserProfileActivity.class).setup().get();
        type(up, R.id.etAddressLine2, "Near bus stand");
        pick(up, R.id.tvState, "Karnataka");
        // Picking a state clears the district on the update screen too, even when the session had
        // one.
        assertEquals("", ((TextView) up.findViewById(R.id.tvDistrict)).getText().toString());
        pick(up, R.id.tvDistrict, "Dharwad");
        // With a fresh district and no taluka, the update stops on the taluka field.
        assertEquals("Please select taluka", click(up, R.id.btnUpdateProfile, R.id.tvTaluka));
    }

    @Test
    public void failedPickerListHidesTheLoadingAndSaysSo() throws Exception {
        loginAs("executive@bizgrow.test");
        // Makes the server fail requests for this path, so the district list that follows a state
        // pick cannot load.
        server.failing.add("location/districts/");
        UpdateUserProfileActivity up = Robolectric.buildActivity(UpdateUserProfileActivity.class).setup().get();
        ShadowToast.reset();
        pick(up, R.id.tvState, "Karnataka");
        // The loading dialog is captured right after the pick and before the failure is awaited.
        // The check below is on that same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        awaitToast(CONSTANTS.COMMON_EXCEPTION_MSG);
        assertFalse(loading.isShowing());
    }
}
