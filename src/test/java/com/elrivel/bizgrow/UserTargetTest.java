/*
 * Drives the real users, allotments and targets screens under Robolectric against the server
 * object from ServerSupport, then checks both what the screens show and the rows in server.db.
 * Each step follows the same chain: set the static CONSTANTS.CURRENT_TAB, build Home, tap a
 * button, take the intent the screen started with next(), build that activity from it, fill the
 * form, wait for it to finish, and check that Home was started again on the expected tab. Every
 * direct read or write of server.db takes a lock on it. Tests that add rows, or that reassign a
 * lead, undo the change in finally so the seed data stays the same for the other tests.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.AddTargetActivity;
import com.elrivel.bizgrow.view.ui.activity.AddUserActivity;
import com.elrivel.bizgrow.view.ui.activity.AllotmentActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.activity.LoginActivity;
import com.elrivel.bizgrow.view.ui.activity.TargetDetailsActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Users, allotments and targets, through the real screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserTargetTest extends ServerSupport {

    // ---- helpers ----

    /** Home on a tab and one of its variants, as its user reaches it. */
    private static HomeActivity home(int tab, int variant) {
        // CURRENT_TAB is static, so it is set before Home is created; the value also carries over
        // into later tests.
        CONSTANTS.CURRENT_TAB = tab;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Variant 0 is left as the tab that is selected by default; any other variant is reached
        // by selecting its tab.
        if (variant > 0) ((TabLayout) home.findViewById(R.id.variantTabs)).getTabAt(variant).select();
        return home;
    }

    private static ListAdapter data(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // A list with a paging footer wraps its adapter in a HeaderViewListAdapter; unwrapping it
        // counts only data rows. For example, 10 rows plus a footer give a wrapper count of 11 but
        // a data count of 10.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row i of a list, once the list has it (rows are built by the screen's own adapter). */
    private static View row(ListView lv, int i) {
        // i is zero based, so the count must be above i; row 9 needs at least 10 rows.
        waitFor("row " + i, () -> data(lv) != null && data(lv).getCount() > i);
        // A null convertView makes the adapter build a new row view, so taps on it reach the
        // listeners that the screen's adapter sets.
        return data(lv).getView(i, null, lv);
    }

    private static void yes() {
        // The positive button of the latest AlertDialog confirms the action that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static CharSequence error(Activity a, int id) {
        // Returns the error set on the field with setError, or null when the field has none.
        return ((TextView) a.findViewById(id)).getError();
    }

    private static CharSequence saveError(Activity a, int button, int field) {
        // The error is read right after the click, without waiting, so this only works for checks
        // the screen makes on the click itself.
        a.findViewById(button).performClick();
        return error(a, field);
    }

    /** Logs in through the login screen; the Home it opens, or null when refused. */
    private static Activity login(String user, String password) {
        // Clearing the SELMS preferences stops values stored by an earlier login from carrying
        // into this attempt.
        app().getSharedPreferences("SELMS", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        // Without the reset, a toast left by an earlier step would end the wait below at once.
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login answer", () -> login.isFinishing() || latestToast() != null);
        // Returns the finished login activity rather than Home; callers only compare it with null.
        return login.isFinishing() ? login : null;
    }

    private JSONObject dbFind(String table, String key, Object value) throws Exception {
        // Every access to server.db in this class takes the same lock.
        synchronized (server.db) {
            return server.db.find(table, key, value);
        }
    }

    // ---- Users ----

    @Test
    public void adminAddsExecutiveWhoLogsInThenIsDeactivatedAndEdited() throws Exception {
        loginAs("admin@bizgrow.test");
        // On the admin's Home, tab 1 holds the user list and its add button.
        HomeActivity home = home(1, 0);
        home.findViewById(R.id.fabAddUser).performClick();
        // Opening the form leaves the tab alone, which is why Home later comes back on Users.
        assertEquals(1, CONSTANTS.CURRENT_TAB);
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, next(home, AddUserActivity.class)).setup().get();
        type(add, R.id.etFirstName, "Neha");
        type(add, R.id.etLastName, "Pawar");
        type(add, R.id.etEmail, "neha@bizgrow.test");
        type(add, R.id.etMobile, "9876500901");
        type(add, R.id.etWhatsappNumber, "9876500902");
        pick(add, R.id.tvRole, "Sales Executive");
        type(add, R.id.etPassword, "neha123");
        add.findViewById(R.id.btnSaveUser).performClick();
        // The form finishes only after the save is answered, so the database can be checked once
        // this wait ends.
        waitFor("user saved", add::isFinishing);
        next(add, HomeActivity.class);
        assertEquals(1, CONSTANTS.CURRENT_TAB);
        // The role is stored as a nested object, so its name is read from role.role.
        JSONObject user = dbFind("users", "email", "neha@bizgrow.test");
        assertEquals("Sales Executive", user.getJSONObject("role").getString("role"));

        // The list shows the newest user first; Mobile dials the mobile number, Email mails.
        home = home(1, 0);
        // Row 0 is the newest user, so it is the one just added.
        View row = row(home.findViewById(R.id.lvUsers), 0);
        assertEquals("Neha Pawar", text(row, R.id.tvUserName));
        assertEquals("Sales Executive", text(row, R.id.tvUserRole));
        assertEquals("Email : neha@bizgrow.test", text(row, R.id.tvEmail));
        assertEquals("Mobile : 9876500901", text(row, R.id.tvMobile));
        assertEquals("STATUS : ACTIVE", text(row, R.id.tvUserStatus));
        // The date column shows the stored createdAt string unchanged.
        assertEquals(user.getString("createdAt"), text(row, R.id.tvDate));
        row.findViewById(R.id.tvMobile).performClick();
        // Tapping the mobile number starts an activity whose data is a tel: URI.
        assertEquals("tel:9876500901", shadowOf(home).getNextStartedActivity().getData().toString());
        row.findViewById(R.id.tvEmail).performClick();
        // Tapping the email starts a chooser; the mail intent is inside it as EXTRA_INTENT, and
        // its scheme-specific part is the address.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("neha@bizgrow.test", mail.getData().getSchemeSpecificPart());

        Activity loggedIn = login("neha@bizgrow.test", "neha123");
        assertNotNull(loggedIn);
        // A successful login as the new user sets the static executive flag.
        assertTrue(CONSTANTS.isSalesExecutiveLogin);

        // Deactivate: Home reopens on Users with the new status, and the login is refused.
        loginAs("admin@bizgrow.test");
        home = home(1, 0);
        // The status label works as a toggle; the confirmation dialog has to be accepted before
        // anything changes.
        row(home.findViewById(R.id.lvUsers), 0).findViewById(R.id.tvUserStatus).performClick();
        yes();
        HomeActivity users = home;
        waitFor("status changed", users::isFinishing);
        next(users, HomeActivity.class);
        assertEquals(1, CONSTANTS.CURRENT_TAB);
        home = home(1, 0);
        row = row(home.findViewById(R.id.lvUsers), 0);
        assertEquals("STATUS : INACTIVE", text(row, R.id.tvUserStatus));
        // An inactive status is drawn in colorRed.
        assertEquals(home.getResources().getColor(R.color.colorRed), ((TextView) row.findViewById(R.id.tvUserStatus)).getCurrentTextColor());
        // A refused login returns null, and the reason arrives as a toast.
        assertEquals(null, login("neha@bizgrow.test", "neha123"));
        assertEquals("Your account is inactive", latestToast());

        // Edit: the row opens the form filled in, without the password.
        loginAs("admin@bizgrow.test");
        home = home(1, 0);
        // Tapping the row itself, away from the status, mobile and email labels, opens the edit
        // form.
        row(home.findViewById(R.id.lvUsers), 0).performClick();
        AddUserActivity edit = Robolectric.buildActivity(AddUserActivity.class, next(home, AddUserActivity.class)).setup().get();
        assertEquals(View.GONE, edit.findViewById(R.id.etPassword).getVisibility());
        assertEquals("9876500902", text(edit, R.id.etWhatsappNumber));
        assertEquals("Sales Executive", text(edit, R.id.tvRole));
        type(edit, R.id.etLastName, "Pawar-Desai");
        pick(edit, R.id.tvRole, "Sales Manager");
        edit.findViewById(R.id.btnSaveUser).performClick();
        waitFor("user updated", edit::isFinishing);
        next(edit, HomeActivity.class);
        user = dbFind("users", "email", "neha@bizgrow.test");
        assertEquals("Pawar-Desai", user.getString("lastName"));
        assertEquals("Sales Manager", user.getJSONObject("role").getString("role"));
        // The password field was hidden while editing, so the stored password stays as it was.
        assertEquals("neha123", user.getString("password"));
    }

    @Test
    public void addUserFormRejectsEmptyAndInvalidFields() throws Exception {
        loginAs("admin@bizgrow.test");
        // Built without intent extras, the form is in add mode, so the password is required.
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        int save = R.id.btnSaveUser;
        // Errors appear one at a time in field order, so each step fills in only the field just
        // reported.
        assertEquals("Please enter first name", saveError(add, save, R.id.etFirstName));
        type(add, R.id.etFirstName, "Om");
        assertEquals("Please enter last name", saveError(add, save, R.id.etLastName));
        type(add, R.id.etLastName, "Joshi");
        assertEquals("Please enter email id", saveError(add, save, R.id.etEmail));
        type(add, R.id.etEmail, "om@bizgrow");
        // An address without a dotted domain part, such as om@bizgrow, is rejected as invalid.
        assertEquals("Please enter valid email id", saveError(add, save, R.id.etEmail));
        // This email is already registered; it passes the local checks so the server refuses it at
        // the end.
        type(add, R.id.etEmail, "manager@bizgrow.test");
        assertEquals("Please enter mobile number", saveError(add, save, R.id.etMobile));
        type(add, R.id.etMobile, "98765");
        // Five digits fail the length check before the digits themselves are looked at.
        assertEquals("Enter 10 digit mobile number", saveError(add, save, R.id.etMobile));
        type(add, R.id.etMobile, "1876500911");
        // Ten digits that start with 1 are refused here, while 9876500911 passes.
        assertEquals("Enter valid mobile", saveError(add, save, R.id.etMobile));
        type(add, R.id.etMobile, "9876500911");
        // The WhatsApp number goes through the same three checks and messages as the mobile
        // number.
        assertEquals("Please enter mobile number", saveError(add, save, R.id.etWhatsappNumber));
        type(add, R.id.etWhatsappNumber, "987650");
        assertEquals("Enter 10 digit mobile number", saveError(add, save, R.id.etWhatsappNumber));
        type(add, R.id.etWhatsappNumber, "2876500911");
        assertEquals("Enter valid mobile", saveError(add, save, R.id.etWhatsappNumber));
        type(add, R.id.etWhatsappNumber, "9876500911");
        assertEquals("Please select role", saveError(add, save, R.id.tvRole));
        pick(add, R.id.tvRole, "Sales Manager");
        assertEquals("Password cannot be empty", saveError(add, save, R.id.etPassword));
        type(add, R.id.etPassword, "om123");
        // The server refuses an email that is already registered; the form stays.
        add.findViewById(save).performClick();
        // The server's refusal arrives later as a toast, so this waits for it, and the form must
        // still be open afterwards.
        waitFor("refusal", () -> "Email id is already registered".equals(latestToast()));
        assertFalse(add.isFinishing());
    }

    // ---- Allotments ----

    /** Makes the allotment of a variant of the Allotment tab through its menu button. */
    private AllotmentActivity allot(int variant, int fab) {
        // Tab 2 is the admin's Allotment tab; the variant picks the kind of allotment and fab is
        // that kind's add button.
        HomeActivity home = home(2, variant);
        home.findViewById(fab).performClick();
        assertEquals(2, CONSTANTS.CURRENT_TAB);
        return Robolectric.buildActivity(AllotmentActivity.class, next(home, AllotmentActivity.class)).setup().get();
    }

    /**
     * Saves, waits for the screen to finish, consumes the Home intent, then rebuilds Home on the
     * given tab and variant and returns its newest row.
     */
    private static View saveAndList(AllotmentActivity screen, int tab, int variant) {
        screen.findViewById(R.id.btnSaveAllotment).performClick();
        waitFor("allotment saved", screen::isFinishing);
        next(screen, HomeActivity.class);
        return row(home(tab, variant).findViewById(R.id.lvAllotment), 0);
    }

    @Test
    public void adminMakesEachAllotmentAndTheListsShowThem() throws Exception {
        // Rebuilding the JSON from user 4's text gives a separate object with the same fields;
        // only the identity fields are replaced below.
        JSONObject exe = new JSONObject(dbFind("users", "userId", 4).toString());
        synchronized (server.db) {
            exe.put("userId", server.db.nextId("users", "userId")).put("userNumber", "U7901").put("firstName", "Vijay")
                    .put("lastName", "Kulkarni").put("email", "vijay@bizgrow.test").put("mobileNumber", "9876500903");
            // Inserted straight into the table so the pickers can offer Vijay Kulkarni; this same
            // object is changed again in finally.
            server.db.table("users").add(exe);
        }
        int exeId = exe.getInt("userId");
        int save = R.id.btnSaveAllotment;
        // The finally block undoes the new allotments, the dealer's owner and the executive, even
        // when an assertion fails.
        try {
            loginAs("admin@bizgrow.test");
            AllotmentActivity screen = allot(0, R.id.fabDisToManager);
            // The district-to-manager kind hides the executive picker.
            assertEquals(View.GONE, screen.findViewById(R.id.tvSalesExecutive).getVisibility());
            assertEquals("Please select manager", saveError(screen, save, R.id.tvSalesManager));
            pick(screen, R.id.tvSalesManager, "Manoj Patil");
            assertEquals("Please select state", saveError(screen, save, R.id.tvState));
            pick(screen, R.id.tvState, "Karnataka");
            assertEquals("Please select district", saveError(screen, save, R.id.tvDistrict));
            pick(screen, R.id.tvDistrict, "Dharwad");
            // What each row column means depends on the kind: here tvExeName holds the district
            // and tvManagerName the manager.
            View row = saveAndList(screen, 2, 0);
            assertEquals("District : Dharwad", text(row, R.id.tvExeName));
            assertEquals("Manager : Manoj Patil", text(row, R.id.tvManagerName));

            // The executive-to-manager kind needs only the manager and the executive.
            screen = allot(1, R.id.fabExeToManager);
            pick(screen, R.id.tvSalesManager, "Manoj Patil");
            assertEquals("Please select executive", saveError(screen, save, R.id.tvSalesExecutive));
            pick(screen, R.id.tvSalesExecutive, "Vijay Kulkarni");
            row = saveAndList(screen, 2, 1);
            assertEquals("Executive : Vijay Kulkarni", text(row, R.id.tvExeName));
            assertEquals("Manager : Manoj Patil", text(row, R.id.tvManagerName));
            synchronized (server.db) {
                // The new executive is now in the team that teamOf(2) returns, and 2 is the user
                // id that owns Manoj Patil's targets.
                assertTrue(server.db.teamOf(2).contains(exeId));
            }

            // The executive-to-taluka kind needs the executive, state, district and taluka, and
            // its row shows the taluka first.
            screen = allot(2, R.id.fabExeToTaluka);
            pick(screen, R.id.tvSalesExecutive, "Vijay Kulkarni");
            pick(screen, R.id.tvState, "Maharashtra");
            pick(screen, R.id.tvDistrict, "Nashik");
            assertEquals("Please select taluka", saveError(screen, save, R.id.tvTaluka));
            pick(screen, R.id.tvTaluka, "Sinnar");
            row = saveAndList(screen, 2, 2);
            assertEquals("Taluka : Sinnar", text(row, R.id.tvExeName));
            assertEquals("Executive : Vijay Kulkarni", text(row, R.id.tvManagerName));

            // The dealer-to-executive kind asks for the dealer only after the state and district
            // are set.
            screen = allot(3, R.id.fabDealerToExe);
            pick(screen, R.id.tvSalesExecutive, "Vijay Kulkarni");
            pick(screen, R.id.tvState, "Maharashtra");
            pick(screen, R.id.tvDistrict, "Pune");
            assertEquals("Please select dealer", saveError(screen, save, R.id.tvDealer));
            pick(screen, R.id.tvDealer, "Shinde Agro Traders");
            row = saveAndList(screen, 2, 3);
            assertEquals("Executive : Vijay Kulkarni", text(row, R.id.tvExeName));
            assertEquals("Dealer : Shinde Agro Traders (Owner - Ramesh Shinde)", text(row, R.id.tvManagerName));
            // The allotment moves lead 1, the dealer, to the new executive.
            assertEquals(exeId, dbFind("leads", "leadId", 1).getInt("userId"));

            // Deleting the dealer allotment gives the dealer back and reopens the Allotment tab.
            CONSTANTS.CURRENT_TAB = 0;
            row.findViewById(R.id.tvDelAlloc).performClick();
            yes();
            // The row was built with the Home activity's context, so that is the screen expected
            // to finish.
            Activity list = (Activity) row.getContext();
            waitFor("allotment deleted", list::isFinishing);
            next(list, HomeActivity.class);
            assertEquals(2, CONSTANTS.CURRENT_TAB);
            // Deleting the allotment gives the dealer back to user 3.
            assertEquals(3, dbFind("leads", "leadId", 1).getInt("userId"));

            // A sales manager has the two kinds it can make, and comes back to its tab 1.
            loginAs("manager@bizgrow.test");
            // For a sales manager the Allotment tab is tab 1, with two variants.
            HomeActivity home = home(1, 0);
            TabLayout variants = home.findViewById(R.id.variantTabs);
            assertEquals("Executive to taluka", variants.getTabAt(0).getText());
            assertEquals("Dealer to executive", variants.getTabAt(1).getText());
            assertEquals(View.GONE, home.findViewById(R.id.fabDisToManager).getVisibility());
            // The newest allotment the manager sees is the taluka allotment of its team member;
            // the dealer allotment was deleted.
            row = row(home.findViewById(R.id.lvAllotment), 0);
            assertEquals("Taluka : Sinnar", text(row, R.id.tvExeName));
            row.findViewById(R.id.tvDelAlloc).performClick();
            yes();
            waitFor("allotment deleted", home::isFinishing);
            next(home, HomeActivity.class);
            assertEquals(1, CONSTANTS.CURRENT_TAB);
        } finally {
            synchronized (server.db) {
                // Leave the seed as it was for the other tests: the team, the dealer and pickers.
                server.db.table("allotments").removeIf(a -> a.optInt("executiveId") == exeId);
                // Puts lead 1 back on user 3 in case the test stopped before the delete.
                server.db.find("leads", "leadId", 1).put("userId", 3);
                // exe is the object held in the users table, so setting its status changes the
                // stored row.
                exe.put("status", "Inactive");
            }
        }
    }

    @Test
    public void allotmentListLoadsWhenTheSystemRecreatesItsPage() throws Exception {
        loginAs("admin@bizgrow.test");
        HomeActivity home = home(2, 0);
        androidx.fragment.app.FragmentManager fm = home.getSupportFragmentManager();
        // The page now shown in Home's container, whose arguments are reused below.
        androidx.fragment.app.Fragment shown = fm.findFragmentById(R.id.homeContainer);
        // As on a restore: the empty constructor, then the arguments it was saved with.
        androidx.fragment.app.Fragment again = fm.getFragmentFactory().instantiate(
                shown.getClass().getClassLoader(), shown.getClass().getName());
        again.setArguments(shown.getArguments());
        // commitNow runs the transaction at once, so the new fragment's view exists on the next
        // line.
        fm.beginTransaction().replace(R.id.homeContainer, again).commitNow();
        // A first row starting with "District : " shows the recreated page loaded the variant 0
        // list from its arguments alone.
        assertTrue(text(row(again.getView().findViewById(R.id.lvAllotment), 0), R.id.tvExeName).startsWith("District : "));
    }

    // ---- Targets ----

    private static TextView fill(AddTargetActivity screen, String amount, String months) {
        TextView year = screen.findViewById(R.id.tvFinancialYear);
        // The year is filled in asynchronously; waiting for it first keeps a later update from
        // landing after the typing.
        waitFor("financial year", () -> year.getText().length() > 0);
        type(screen, R.id.etTargetAmount, amount);
        type(screen, R.id.etMonthCount, months);
        return year;
    }

    /**
     * Saves, waits for the form to finish and consumes the intent that starts Home again.
     */
    private static void saveTarget(AddTargetActivity screen) {
        screen.findViewById(R.id.btnAddTarget).performClick();
        waitFor("target saved", screen::isFinishing);
        next(screen, HomeActivity.class);
    }

    @Test
    public void adminSetsManagerTargetSeenInManagersListAndDetailsThenEditsIt() throws Exception {
        loginAs("admin@bizgrow.test");
        HomeActivity home = home(3, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fabAddTarget).getVisibility());
        home.findViewById(R.id.fabAddTarget).performClick();
        assertEquals(3, CONSTANTS.CURRENT_TAB);
        AddTargetActivity add = Robolectric.buildActivity(AddTargetActivity.class, next(home, AddTargetActivity.class)).setup().get();
        // Empty values leave both fields blank; the call is used here only to wait for the year.
        TextView year = fill(add, "", "");
        // Amount and months are reported on their fields, while status and manager are reported as
        // toasts.
        assertEquals("Please enter amount", saveError(add, R.id.btnAddTarget, R.id.etTargetAmount));
        type(add, R.id.etTargetAmount, "90000");
        assertEquals("Please enter months", saveError(add, R.id.btnAddTarget, R.id.etMonthCount));
        type(add, R.id.etMonthCount, "3");
        add.findViewById(R.id.btnAddTarget).performClick();
        assertEquals("Please Select status", latestToast());
        pick(add, R.id.tvStatus, "Active");
        add.findViewById(R.id.btnAddTarget).performClick();
        assertEquals("Please select sales manager", latestToast());
        pick(add, R.id.tvSM, "Manoj Patil");
        // The year is read before saving, because the form finishes when the save is done.
        String yearText = year.getText().toString();
        saveTarget(add);
        assertEquals(3, CONSTANTS.CURRENT_TAB);

        // The manager sees it as its own target, with its months in the details.
        loginAs("manager@bizgrow.test");
        // For the manager, tab 2 variant 0 lists its own targets, and it cannot add one there.
        home = home(2, 0);
        assertEquals(View.GONE, home.findViewById(R.id.fabAddTarget).getVisibility());
        View row = row(home.findViewById(R.id.lvTarget), 0);
        assertEquals("Manoj Patil", text(row, R.id.tvSMName));
        assertEquals("Target amount : 90000", text(row, R.id.tvTargetAmnt));
        assertEquals("Target months : 3", text(row, R.id.tvTargetMonths));
        assertEquals("Financial year : " + yearText, text(row, R.id.tvFinYr));
        assertEquals("STATUS : ACTIVE", text(row, R.id.tvStatus));
        row.findViewById(R.id.llViewTargetDetails).performClick();
        TargetDetailsActivity details = Robolectric.buildActivity(TargetDetailsActivity.class,
                next(home, TargetDetailsActivity.class)).setup().get();
        ListView months = details.findViewById(R.id.lvNotifications);
        View month = row(months, 0);
        assertEquals(3, data(months).getCount());
        assertEquals("Manoj Patil", text(month, R.id.tvSEName));
        // The monthly amount is the total over the months, 90000 / 3 = 30000, while the base
        // amount is the whole target.
        assertEquals("Target amount : \u20B9 30000", text(month, R.id.tvTargetAmount));
        assertEquals("Base amount : \u20B9 90000", text(month, R.id.tvBaseAmount));
        assertTrue(text(month, R.id.tvSaleAmount).startsWith("Sale amount : \u20B9 "));
        // The first month is June of the year's first four characters; for "2025-2026" that is
        // "Jun 2025".
        assertEquals("Jun " + yearText.substring(0, 4), text(month, R.id.tvMonthDate));

        // The admin edits it from its list; the picked manager stays the target's owner.
        loginAs("admin@bizgrow.test");
        home = home(3, 0);
        row(home.findViewById(R.id.lvTarget), 0).performClick();
        AddTargetActivity edit = Robolectric.buildActivity(AddTargetActivity.class, next(home, AddTargetActivity.class)).setup().get();
        assertEquals("90000", text(edit, R.id.etTargetAmount));
        assertEquals("Manoj Patil", text(edit, R.id.tvSM));
        fill(edit, "120000", "4");
        saveTarget(edit);
        JSONObject target;
        synchronized (server.db) {
            // The target just edited is read as the table's last row.
            java.util.List<JSONObject> targets = server.db.table("targets");
            target = targets.get(targets.size() - 1);
        }
        assertEquals(120000, target.getInt("targetAmount"));
        // User 2 is still the owner, and the month count is stored as the string "4".
        assertEquals(2, target.getInt("userId"));
        assertEquals("4", target.getString("monthCount"));
    }

    @Test
    public void managerSetsTeamTargetSeenInTeamAndExecutiveLists() throws Exception {
        loginAs("manager@bizgrow.test");
        // For the manager, tab 2 variant 1 lists the team's targets and has the add button.
        HomeActivity home = home(2, 1);
        home.findViewById(R.id.fabAddTarget).performClick();
        assertEquals(2, CONSTANTS.CURRENT_TAB);
        AddTargetActivity add = Robolectric.buildActivity(AddTargetActivity.class, next(home, AddTargetActivity.class)).setup().get();
        // A manager's form hides the manager picker and requires an executive instead.
        assertEquals(View.GONE, add.findViewById(R.id.tvSM).getVisibility());
        fill(add, "45000", "6");
        pick(add, R.id.tvStatus, "Active");
        add.findViewById(R.id.btnAddTarget).performClick();
        assertEquals("Please select sales executive", latestToast());
        pick(add, R.id.tvSE, "Kiran More");
        saveTarget(add);

        home = home(2, 1);
        View row = row(home.findViewById(R.id.lvTarget), 0);
        assertEquals("Kiran More", text(row, R.id.tvSEName));
        assertEquals("Manoj Patil", text(row, R.id.tvSMName));
        assertEquals("Target amount : 45000", text(row, R.id.tvTargetAmnt));
        row.findViewById(R.id.llViewTargetDetails).performClick();
        TargetDetailsActivity details = Robolectric.buildActivity(TargetDetailsActivity.class,
                next(home, TargetDetailsActivity.class)).setup().get();
        ListView months = details.findViewById(R.id.lvNotifications);
        assertEquals("Kiran More", text(row(months, 0), R.id.tvSEName));
        // One row for each of the six months set above.
        assertEquals(6, data(months).getCount());

        // The executive's own list and the admin's executive list show it too.
        loginAs("executive2@bizgrow.test");
        // The executive's own targets are on its tab 1, where it cannot add one.
        home = home(1, 0);
        assertEquals(View.GONE, home.findViewById(R.id.fabAddTarget).getVisibility());
        assertEquals("Target amount : 45000", text(row(home.findViewById(R.id.lvTarget), 0), R.id.tvTargetAmnt));
        loginAs("admin@bizgrow.test");
        // Tab 3 variant 1 lists the executives' targets for the admin.
        home = home(3, 1);
        assertEquals("Kiran More", text(row(home.findViewById(R.id.lvTarget), 0), R.id.tvSEName));
    }

    // ---- Target lists: rows, paging, request queues ----

    /** Adds a target row to the stand-in's table (removed again by the test). */
    private JSONObject addTarget(String type, int userId, int yearId, int amount) throws Exception {
        // Every added row has manager 2, three months, Active status and the same createdAt.
        JSONObject t = new JSONObject().put("type", type).put("userId", userId).put("managerId", 2)
                .put("targetAmount", amount).put("monthCount", "3").put("status", "Active").put("yearId", yearId)
                .put("createdAt", "2026-05-02 10:00:00");
        synchronized (server.db) {
            // The id is put on t itself, so the returned object is the very row in the table.
            server.db.table("targets").add(t.put("targetId", server.db.nextId("targets", "targetId")));
        }
        // JSONObject uses identity equality, so callers remove this exact object later with remove
        // or removeAll.
        return t;
    }

    private int targetsOfType(String type) {
        synchronized (server.db) {
            // optString gives "" for a row with no type, so such rows are not counted.
            return (int) server.db.table("targets").stream().filter(t -> type.equals(t.optString("type"))).count();
        }
    }

    /** Scrolls into the first page, loads the next one and checks the place is kept. */
    private static void nextPageKeepsPlace(ListView lv) {
        // Selecting position 5 scrolls the list, so a reset to the top can be seen.
        lv.setSelection(5);
        settle();
        int first = lv.getFirstVisiblePosition();
        assertTrue(first > 0);
        footer(lv).performClick();
        // Page 2 has arrived once the data count passes NUM_PER_PAGE.
        waitFor("page 2", () -> data(lv).getCount() > CONSTANTS.NUM_PER_PAGE);
        settle();
        // The first visible row must not move when the adapter gets the new page.
        assertEquals(first, lv.getFirstVisiblePosition());
    }

    @Test
    public void targetListsLoadEachPageOnceKeepTheirPlaceAndShowRowsWithoutManager() throws Exception {
        java.util.List<JSONObject> added = new java.util.ArrayList<>();
        try {
            // Eleven rows of each type, with amounts 1000 to 1010 and 2000 to 2010, so the lists
            // have more than one page.
            for (int i = 0; i < 11; i++) added.add(addTarget("Sales Manager", 2, 701, 1000 + i));
            for (int i = 0; i < 11; i++) added.add(addTarget("Sales Executive", 3, 701, 2000 + i));
            // Index 21 is the last executive row, amount 2010, which is also the newest one the
            // list shows first.
            added.get(21).put("manager", "");
            loginAs("admin@bizgrow.test");

            // Managers' targets: one request queue for all pages; the next page keeps the place.
            ListView lv = home(3, 0).findViewById(R.id.lvTarget);
            // Waits until ten rows are present before measuring.
            row(lv, 9);
            settle();
            // The dispatchers() count before paging; it must be the same after the next page and
            // an extra footer tap.
            long threads = dispatchers();
            nextPageKeepsPlace(lv);
            footer(lv).performClick();
            settle();
            assertEquals(threads, dispatchers());

            // Executives' targets: a footer tap while the first page loads asks for it only once.
            server.delays.put("target/list", 300L);
            lv = home(3, 1).findViewById(R.id.lvTarget);
            footer(lv).performClick();
            View row = row(lv, 0);
            settle();
            // Only the first page is present, e.g. 10 rows when NUM_PER_PAGE is 10 and there are
            // more rows, so the early tap did not load a page twice.
            assertEquals(Math.min(targetsOfType("Sales Executive"), CONSTANTS.NUM_PER_PAGE), data(lv).getCount());
            // The newest row has an empty manager: the rest of the row is still filled.
            assertEquals(View.GONE, row.findViewById(R.id.tvSMName).getVisibility());
            assertEquals("Target amount : 2010", text(row, R.id.tvTargetAmnt));
            assertEquals("Target months : 3", text(row, R.id.tvTargetMonths));
            assertEquals("STATUS : ACTIVE", text(row, R.id.tvStatus));
            nextPageKeepsPlace(lv);
            resumeWhileAPageLoads(3, 1, R.id.lvTarget, "target/list");
        } finally {
            synchronized (server.db) {
                // removeAll matches by identity, so only the rows added here are removed.
                server.db.table("targets").removeAll(added);
            }
        }
    }

    @Test
    public void targetDetailsLoadEachPageOnceOnOneRequestQueue() throws Exception {
        loginAs("manager@bizgrow.test");
        // The delay keeps the first details page loading while the footer is tapped.
        server.delays.put("target/details", 300L);
        Intent intent = new Intent(app(), TargetDetailsActivity.class)
                .putExtra("target_obj", new JSONObject().put("userNo", "U1003").put("dispatchId", "701").toString());
        TargetDetailsActivity details = Robolectric.buildActivity(TargetDetailsActivity.class, intent).setup().get();
        ListView months = details.findViewById(R.id.lvNotifications);
        footer(months).performClick();
        row(months, 5);
        settle();
        // The six months load only once even though the footer was tapped during the load.
        assertEquals(6, data(months).getCount());
        long threads = dispatchers();
        footer(months).performClick();
        settle();
        footer(months).performClick();
        settle();
        // Further footer taps start no new request queue and add no rows.
        assertEquals(threads, dispatchers());
        assertEquals(6, data(months).getCount());
    }

    @Test
    public void targetOfAnEarlierYearKeepsItsYearWhenEdited() throws Exception {
        // A target with yearId 700, different from the 701 used for the other added rows.
        JSONObject old = addTarget("Sales Manager", 2, 700, 50000);
        try {
            loginAs("admin@bizgrow.test");
            HomeActivity home = home(3, 0);
            // The new row is the newest, so it is row 0.
            row(home.findViewById(R.id.lvTarget), 0).performClick();
            AddTargetActivity edit = Robolectric.buildActivity(AddTargetActivity.class, next(home, AddTargetActivity.class)).setup().get();
            // Waits until the server has been asked for the financial year, then lets its answer
            // reach the label.
            waitFor("current year asked", () -> server.hits.get("target/financial-year") != null);
            settle();
            assertEquals("2025-2026", text(edit, R.id.tvFinancialYear));
            saveTarget(edit);
            // old is the row object in the table; after the save its yearId is still 700 even
            // though the label showed 2025-2026.
            assertEquals(700, old.getInt("yearId"));
        } finally {
            synchronized (server.db) {
                // Removed by identity, the same object added at the start.
                server.db.table("targets").remove(old);
            }
        }
    }
}
