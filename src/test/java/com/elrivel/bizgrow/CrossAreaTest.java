/*
 * Drives the app under Robolectric across two areas at once: leads opened both in dealer details
 * and in the profile wizard, and a lead converted to a dealer that then appears in each staff
 * role's dealer list and takes an order counted on the dashboard. Two @Before methods tee
 * System.err into a buffer and snapshot the server tables, and the @After method puts both back,
 * so rows a test adds or edits never reach later tests. After each screen, noErrors fails the test
 * on logged exception text or on the common error toast.
 */
package com.elrivel.bizgrow;

import static com.elrivel.bizgrow.DealersTest.loadAllPages;
import static com.elrivel.bizgrow.DealersTest.openDetails;
import static com.elrivel.bizgrow.DealersTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.AddOrderActivity;
import com.elrivel.bizgrow.view.ui.activity.DealerDetailsActivity;
import com.elrivel.bizgrow.view.ui.activity.DealerOtherDetails;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.activity.ProductListActivity;
import com.elrivel.bizgrow.view.ui.activity.UpdateDealerProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/** Paths that cross two areas. */
@RunWith(RobolectricTestRunner.class)
public class CrossAreaTest extends ServerSupport {

    /**
     * Collects everything written to System.err during the test so noErrors can search it; JUnit
     * makes a new test instance for each test method, so the buffer starts empty every time.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * The stream that was System.err before the tee, kept both to pass bytes through and to be
     * restored in untee.
     */
    private PrintStream stderr;

    @Before
    public void teeErr() {
        stderr = System.err;
        // Each byte goes to the original stream, so output still shows, and into the buffer; the
        // true argument makes the PrintStream flush on println.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stderr.write(b);
                err.write(b);
            }
        }, true));
    }

    /**
     * Every table a test here may change; a table missing from this list would keep rows a test
     * adds, such as the converted lead.
     */
    private static final String[] TABLES = {"users", "leads", "otps", "orders", "complaints", "customers", "allotments"};
    /**
     * Each table's rows as JSON text, taken before the test runs.
     */
    private final java.util.Map<String, String> saved = new java.util.HashMap<>();

    @Before
    public void keepTables() {
        // Saving text instead of the list gives a deep copy, so later edits to the row objects
        // cannot change the snapshot; the lock on server.db keeps other code that locks it from
        // interleaving.
        synchronized (server.db) {
            for (String t : TABLES) saved.put(t, server.db.table(t).toString());
        }
    }

    @After
    public void untee() throws Exception {
        // The real stream is restored first, so a failure while restoring tables is still reported
        // normally.
        System.setErr(stderr);
        synchronized (server.db) {
            for (String t : TABLES) {
                java.util.List<JSONObject> rows = server.db.table(t);
                // The server's own list is emptied and refilled in place instead of being
                // replaced, so any holder of that list sees the restored rows.
                rows.clear();
                JSONArray old = new JSONArray(saved.get(t));
                for (int i = 0; i < old.length(); i++) rows.add(old.getJSONObject(i));
            }
        }
    }

    private void noErrors(String where) {
        // Any stderr output containing the word Exception fails the check, from whichever thread
        // printed it.
        String e = err.toString();
        assertFalse(where + ": " + e, e.contains("Exception"));
        // The second check catches failures the app reports only through the common error toast.
        assertFalse(where + ": " + latestToast(), CONSTANTS.COMMON_EXCEPTION_MSG.equals(latestToast()));
    }

    private static View page(int tab) {
        // The tab is set before the activity is built, so the fragment found in homeContainer is
        // that tab's page.
        CONSTANTS.CURRENT_TAB = tab;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).getView();
    }

    /** Opens each of the details screen's sheets. */
    private void sheets(DealerDetailsActivity d, String where) {
        // The four sheet links are tried in turn; one that is absent or not visible for this
        // dealer is skipped.
        for (int id : new int[]{R.id.tvDealerBraches, R.id.tvProductHandle, R.id.tvFirmDetails, R.id.tvInterestedIn}) {
            View v = d.findViewById(id);
            if (v == null || v.getVisibility() != View.VISIBLE) continue;
            v.performClick();
            // The sheet is taken as the latest dialog; if it has no lvDealerDetails list, that
            // link is not checked further.
            Dialog sheet = ShadowDialog.getLatestDialog();
            if (sheet == null || sheet.findViewById(R.id.lvDealerDetails) == null) continue;
            ListView lv = sheet.findViewById(R.id.lvDealerDetails);
            // Building every row through getView runs the adapter's binding for each entry, so a
            // bad entry surfaces as an exception for noErrors below.
            for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) lv.getAdapter().getView(i, null, lv);
        }
        noErrors(where);
    }

    @Test
    public void leadsOfTheExecutiveOpenInDetailsAndTheWizard() throws Exception {
        loginAs("executive@bizgrow.test");
        ListView lv = page(2).findViewById(R.id.lvLeads);
        // Waits until the adapter holds more rows than footers, that is, at least one real lead.
        waitFor("leads", () -> lv.getAdapter().getCount() > lv.getFooterViewsCount());
        Activity home = (Activity) lv.getContext();
        // The adapter counts footer views too, so they are subtracted; with 3 leads and 1 footer,
        // i runs from 0 to 2.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View lead = lv.getAdapter().getView(i, null, lv);
            String firm = text(lead, R.id.tvLeadFirmName);
            // The details link opens DealerDetailsActivity, while a click on the row itself,
            // further down, opens the update form for the same lead.
            lead.findViewById(R.id.llViewLeadDetails).performClick();
            DealerDetailsActivity d = open(home, DealerDetailsActivity.class);
            assertEquals(firm, "Firm : " + firm, text(d.getWindow().getDecorView(), R.id.tvFirmName));
            assertTrue(firm, text(d.getWindow().getDecorView(), R.id.tvCreatedAt).startsWith("Registered on"));
            sheets(d, firm);
            lead.performClick();
            UpdateDealerProfileActivity u = open(home, UpdateDealerProfileActivity.class);
            assertEquals(firm, ((EditText) u.findViewById(R.id.etFirmName)).getText().toString());
            // The taluka label must not be empty once the update form has loaded this lead.
            assertFalse(firm, text(u.getWindow().getDecorView(), R.id.tvTaluka).isEmpty());
            noErrors(firm);
        }
        // A plain lead through the wizard, every step skipped.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View lead = lv.getAdapter().getView(i, null, lv);
            if (text(lead, R.id.tvLeadFirmName).equals("Jadhav Irrigation")) lead.performClick();
        }
        UpdateDealerProfileActivity u = open(home, UpdateDealerProfileActivity.class);
        // Next on the unchanged form starts the first wizard step, and each Skip starts the
        // following one, three steps in all.
        u.findViewById(R.id.btnNext).performClick();
        DealerOtherDetails step = open(u, DealerOtherDetails.class);
        step.findViewById(R.id.tvSkip).performClick();
        step = open(step, DealerOtherDetails.class);
        step.findViewById(R.id.tvSkip).performClick();
        step = open(step, DealerOtherDetails.class);
        step.findViewById(R.id.tvSkip).performClick();
        DealerOtherDetails last = step;
        // The last skip submits the profile, so the test waits for that screen to finish before
        // asking which activity it started.
        waitFor("profile update", last::isFinishing);
        assertEquals("com.elrivel.bizgrow.view.ui.activity.DealerIDProofActivity",
                shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        noErrors("wizard");
    }

    /**
     * Logs in as the given user, builds Home on the dashboard tab and waits until both counters
     * have text, then returns today's order count as shown; callers parse it as an integer.
     */
    private String todaysOrders(String email) throws Exception {
        loginAs(email);
        CONSTANTS.CURRENT_TAB = 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView today = home.findViewById(R.id.tvTodaysOrders);
        TextView dealers = home.findViewById(R.id.tvTotalDealers);
        waitFor("counts", () -> today.getText().length() > 0 && dealers.getText().length() > 0);
        settle();
        noErrors("dashboard " + email);
        return today.getText().toString();
    }

    /** Orders from the Orders tab: the dealer picked (unless a dealer orders), one of product 1. */
    private String order(int tab, String firm) throws Exception {
        // The tab chooses which Home page is built, and the add-order button is clicked on it.
        CONSTANTS.CURRENT_TAB = tab;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fabAddOrder).performClick();
        ProductListActivity cart = open(home, ProductListActivity.class);
        if (firm != null) {
            // The dealer is picked only once the latest dialog is gone or hidden, so the pick does
            // not land while a dialog is still open.
            waitFor("dealers", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            pick(cart, R.id.tvDealer, firm);
            assertEquals(firm, text(cart.getWindow().getDecorView(), R.id.tvDealer));
        }
        ListView products = cart.findViewById(R.id.lvProducts);
        waitFor("products", () -> products.getAdapter() != null);
        // Only the first product row gets Add, so the order holds a single line.
        products.getAdapter().getView(0, null, products).findViewById(R.id.tvAdd).performClick();
        cart.findViewById(R.id.tvContinue).performClick();
        // Robolectric records started activities instead of launching them, so the order screen is
        // built from the recorded intent, which also supplies the returned mhUser extra.
        Intent toAdd = shadowOf(cart).getNextStartedActivity();
        AddOrderActivity add = Robolectric.buildActivity(AddOrderActivity.class, toAdd).setup().get();
        settle();
        ((EditText) add.findViewById(R.id.etNote)).setText("Cross-area order");
        add.findViewById(R.id.btnAddOrder).performClick();
        // Waiting for the screen to finish means the request has completed before any dashboard
        // count is read afterwards.
        waitFor("order placed", add::isFinishing);
        noErrors("order " + firm);
        return toAdd.getStringExtra("mhUser");
    }

    /**
     * Logs in, builds Home on the given dealer-list tab, pages through the list to the firm's row,
     * then checks the details title and every sheet.
     */
    private void opensInDealerList(String email, int tab, String firm) throws Exception {
        loginAs(email);
        CONSTANTS.CURRENT_TAB = tab;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DealerDetailsActivity d = openDetails(home, row(loadAllPages(home), firm));
        assertEquals("Firm : " + firm, text(d.getWindow().getDecorView(), R.id.tvFirmName));
        sheets(d, email + " " + firm);
    }

    @Test
    public void convertedLeadIsListedAndOrderedFor() throws Exception {
        int id;
        synchronized (server.db) {
            // The id comes from nextId on the leads table, and the lead number is built from it:
            // an id of 410 gives L1410.
            id = server.db.nextId("leads", "leadId");
            server.db.table("leads").add(new JSONObject().put("leadId", id).put("leadNumber", "L" + (1000 + id))
                    .put("firmName", "Hubli Agro").put("ownerName", "Ravi Patil").put("email", "ravi@hubli.test")
                    .put("mobileNumber", "9822000999").put("whatsappNumber", "9822000999").put("addressLine1", "Market")
                    .put("addressLine2", JSONObject.NULL).put("leadSource", "SALES").put("status", "Hot").put("leadStatus", "Hot")
                    .put("userId", 3).put("districtId", 4).put("talukaId", 7).put("leadInterests", new JSONArray("[{\"productId\":1}]"))
                    .put("locationLattitude", 15.3).put("locationLongitude", 75.1).put("locationString", "Hubballi")
                    .put("createdAt", "2026-01-20 10:00:00")
                    // As the wizard leaves them (conversion asks for all three).
                    .put("firmDetails", new JSONArray("[{\"nameOfPartner\":\"Asha Patil\",\"qualification\":\"BSc\"}]"))
                    .put("dealerProductHandle", new JSONArray("[{\"product\":\"Pipes\",\"manufacturer\":\"Jain\",\"areaCovered\":\"Hubballi\",\"turnover\":\"2 lakh\"}]"))
                    .put("dealerBraches", new JSONArray("[{\"office\":\"Depot\",\"areaCovered\":\"Dharwad\",\"address\":\"APMC\",\"districtId\":4,\"talukaId\":7}]")));
        }
        // The executive converts the new lead through its Make Dealer link on the leads tab.
        loginAs("executive@bizgrow.test");
        ListView lv = page(2).findViewById(R.id.lvLeads);
        waitFor("leads", () -> lv.getAdapter().getCount() > lv.getFooterViewsCount());
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View lead = lv.getAdapter().getView(i, null, lv);
            if (text(lead, R.id.tvLeadFirmName).equals("Hubli Agro")) lead.findViewById(R.id.tvMakeDealer).performClick();
        }
        // The positive button of the confirmation dialog carries out the conversion, and the toast
        // is read only after settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Lead converted to dealer successfully", latestToast());
        // The converted firm must open from the dealer list of all three staff roles, each under
        // its own tab number.
        opensInDealerList("executive@bizgrow.test", 3, "Hubli Agro");
        opensInDealerList("manager@bizgrow.test", 4, "Hubli Agro");
        opensInDealerList("admin@bizgrow.test", 5, "Hubli Agro");

        // The count is read on the same dashboard before and after ordering, so the check isolates
        // this one order: 5 before must read 6 after.
        int before = Integer.parseInt(todaysOrders("executive@bizgrow.test"));
        // Orders on tab 7 for the new dealer; the mhUser extra handed to the order screen must
        // equal "no".
        assertEquals("no", order(7, "Hubli Agro"));
        assertEquals(before + 1, Integer.parseInt(todaysOrders("executive@bizgrow.test")));
        // The other roles' dashboards are only checked to load without errors.
        todaysOrders("manager@bizgrow.test");
        todaysOrders("admin@bizgrow.test");
        todaysOrders("dealer@bizgrow.test");
    }
}
