/*
 * Drives the login screen and the home screen it opens through Robolectric, against the server
 * that ServerSupport supplies. Helpers type credentials, click login, wait until the screen
 * finishes and then build HomeActivity from the exact intent it started. The role is read back
 * through the static CONSTANTS flags and the comma-joined tab titles. Dashboard figures are
 * compared with counts taken from the server's stored leads table. Because CONSTANTS is static,
 * its flags carry across activities within a test.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.activity.LoginActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginHomeTest extends ServerSupport {

    @Before
    public void noSession() {
        // Clearing SELMS removes any session stored by an earlier test; the last test shows that a
        // stored session makes LoginActivity finish at once instead of showing its form.
        app().getSharedPreferences("SELMS", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private LoginActivity typeAndLogin(String user, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // Empty-field errors are checked straight after this click, while callers wait on the
        // server's reply themselves.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in through the screen and opens the Home it starts. */
    private HomeActivity loginToHome(String user, String password) {
        LoginActivity login = typeAndLogin(user, password);
        // isFinishing turns true only once login hands off to Home, so this waits for the server
        // reply.
        waitFor("login", login::isFinishing);
        // The started intent is replayed into a new HomeActivity, so Home receives whatever login
        // put in it.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    private static void logout(HomeActivity home) {
        // Logout must finish Home, start LoginActivity and clear the manager and executive flags
        // that eachRoleLandsOnItsOwnTabs sets before each logout.
        shadowOf(home).clickMenuItem(HomeActivity.MENU_LOGOUT);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!CONSTANTS.isSalesManagerLogin && !CONSTANTS.isSalesExecutiveLogin);
    }

    private static String tabTitles(HomeActivity home) {
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        StringBuilder sb = new StringBuilder();
        // Titles are joined by commas with no spaces; for example, tabs Home and Orders give
        // "Home,Orders", matching the expected strings below.
        for (int i = 0; i < tabs.getTabCount(); i++) sb.append(i == 0 ? "" : ",").append(tabs.getTabAt(i).getText());
        return sb.toString();
    }

    @Test
    public void adminLogsInAndSeesDashboardCountsOfStoredRows() throws Exception {
        int dealers = 0, leads = 0;
        for (org.json.JSONObject l : server.db.table("leads")) {
            // A row counts as a dealer only if its status is exactly Dealer; any other row counts
            // as a lead, including one with no status, since optString then gives "". For example,
            // statuses Dealer, New and Dealer give dealers 2 and leads 1.
            if ("Dealer".equals(l.optString("status"))) dealers++; else leads++;
        }
        HomeActivity home = loginToHome("admin@bizgrow.test", "admin123");
        assertTrue(CONSTANTS.isAdminLogin);
        assertEquals("Home,Users,Allotment,Targets,Leads,Dealers,Attendance,Expenses,Visits,Orders,Complaints", tabTitles(home));
        TextView totalDealers = home.findViewById(R.id.tvTotalDealers);
        final String expected = String.valueOf(dealers);
        // The counts load asynchronously, so the test waits for the dealer figure; the new-leads
        // figure is then read directly.
        waitFor("dashboard counts", () -> expected.equals(totalDealers.getText().toString()));
        assertEquals(String.valueOf(leads), ((TextView) home.findViewById(R.id.tvNewLeads)).getText().toString());
        PieChart leadsPie = home.findViewById(R.id.pcLead);
        waitFor("lead chart", () -> leadsPie.getData() != null);
        assertTrue(((TextView) home.findViewById(R.id.tvVersionNumber)).getText().toString().startsWith("Version : "));
        // Each visit to Home makes a new dashboard: the one left stops its request queue's threads.
        long threads = dispatchers();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // Switching to tab 3 and back to Home three times builds three more dashboards, with
        // settle() between rounds.
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(3).select();
            tabs.getTabAt(0).select();
            settle();
        }
        // The thread count must fall back to its starting figure or below, showing that the left
        // dashboards' threads stopped rather than piling up.
        waitFor("the left dashboards' threads to stop", () -> dispatchers() <= threads);
    }

    @Test
    public void eachRoleLandsOnItsOwnTabs() {
        HomeActivity manager = loginToHome("9876500002", "manager123");
        assertEquals("Home,Allotment,Targets,Leads,Dealers,Attendance,Expenses,Visits,Orders,Complaints", tabTitles(manager));
        assertTrue(CONSTANTS.isSalesManagerLogin);
        logout(manager);
        HomeActivity executive = loginToHome("executive@bizgrow.test", "executive123");
        assertEquals("Home,Targets,Leads,Dealers,Attendance,Expenses,Visits,Orders,Complaints", tabTitles(executive));
        assertTrue(CONSTANTS.isSalesExecutiveLogin);
        logout(executive);
        HomeActivity dealer = loginToHome("dealer@bizgrow.test", "dealer123");
        assertEquals("Home,Orders,Complaints,Customers", tabTitles(dealer));
        assertTrue(CONSTANTS.isDealerLogin);
        // A dealer sees the counts only.
        assertEquals(android.view.View.GONE, dealer.findViewById(R.id.llLeads).getVisibility());
        // Dealer counts also load asynchronously; for this account the total must reach 1.
        waitFor("dealer counts", () -> "1".equals(((TextView) dealer.findViewById(R.id.tvTotalDealers)).getText().toString()));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = typeAndLogin("admin@bizgrow.test", "wrong");
        // The toast carries the server's message, and the login screen stays open.
        waitFor("refusal", () -> "Invalid username or password".equals(latestToast()));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        LoginActivity login = typeAndLogin("", "x");
        // Validation sets the error on the empty field synchronously, so no wait is needed; each
        // check builds a fresh LoginActivity.
        assertEquals("Please enter mobile number or email", ((EditText) login.findViewById(R.id.etUserName)).getError());
        login = typeAndLogin("admin@bizgrow.test", "");
        assertEquals("Please enter password", ((EditText) login.findViewById(R.id.etPassword)).getError());
    }

    @Test
    public void storedSessionSkipsLoginAndHomeOpensCurrentTabClamped() throws Exception {
        loginAs("dealer@bizgrow.test");
        CONSTANTS.isDealerLogin = false; // as after a process restart: Home rebuilds the flag
        // With a stored session, LoginActivity finishes during setup and starts Home directly.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        // Tab 5 is past the dealer's four tabs, indexed 0 to 3, so Home clamps it to 3 and writes
        // that back to CURRENT_TAB.
        CONSTANTS.CURRENT_TAB = 5;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(CONSTANTS.isDealerLogin);
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals(3, CONSTANTS.CURRENT_TAB);
        // homeContainer must hold a fragment for the clamped tab.
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.homeContainer));
    }
}
