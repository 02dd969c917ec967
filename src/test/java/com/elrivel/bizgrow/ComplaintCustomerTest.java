/*
 * Drives the complaint and customer screens end to end under Robolectric against a test server
 * whose data lives in server.db, logging in as a dealer, executive or manager before each
 * scenario. Each test builds HomeActivity on a chosen tab, finds rows by the text the list adapter
 * draws, fills forms through the type, pick and pickDate helpers, and then checks toasts, field
 * errors, the rows stored by the server and the refreshed lists. Screens that an activity starts
 * are rebuilt from the intent that next returns, because Robolectric does not launch them itself.
 * CONSTANTS.CURRENT_TAB and CONSTANTS.NUM_PER_PAGE are static state shared across tests, so tests
 * that change the page size or add rows undo it in finally blocks.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.AddComplaintActivity;
import com.elrivel.bizgrow.view.ui.activity.AddCustomerActivity;
import com.elrivel.bizgrow.view.ui.activity.HandleComplaintActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.fragments.common.AllComplaintFragment;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The server field, its db and failing members, and the loginAs, type, pick, waitFor, next, settle
 * and latestToast helpers come from ServerSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintCustomerTest extends ServerSupport {

    private static HomeActivity home(int tab) {
        // The shared tab is stored before setup runs create, start and resume, and tests later
        // assert this same static after moving between screens.
        CONSTANTS.CURRENT_TAB = tab;
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static ListView list(HomeActivity home, int id) {
        // Returns null if the fragment's layout has no view with that id, so callers must pass the
        // list id that belongs to the chosen tab.
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).getView().findViewById(id);
    }

    /** The visible texts of a view and its children. */
    private static String texts(View v) {
        // Both INVISIBLE and GONE views are skipped, so hidden labels never reach the matched
        // text.
        if (v.getVisibility() != View.VISIBLE) return "";
        // EditText, Button and CheckBox extend TextView, so their text is collected too; for a
        // layout holding "A" and "B" the result is "A|B|", and the bars keep neighbouring labels
        // apart for contains checks.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Waits for the row of a list (as its adapter draws it) that shows the text. */
    private static View row(ListView lv, String text) {
        View[] found = new View[1];
        // The condition is given to waitFor as a lambda, and the one-slot array lets that lambda
        // hand the matching row back out.
        waitFor("row " + text, () -> {
            Adapter a = lv.getAdapter();
            // A ListView with a footer reports the footer in its adapter count, so subtracting
            // getFooterViewsCount keeps the loading footer out of the search; a null adapter
            // simply reads as not found yet.
            for (int i = 0; a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
                // Passing null as the convert view makes the adapter inflate a fresh row, so the
                // returned view is not shared with the rows on screen.
                View v = a.getView(i, null, lv);
                if (texts(v).contains(text)) found[0] = v;
                if (found[0] != null) return true;
            }
            return false;
        });
        return found[0];
    }

    /** Every row of a list, as its adapter draws them. */
    private static String shown(ListView lv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return sb.toString();
    }

    /** Opens a date picker and takes the date it offers (today). */
    private static void pickDate(Activity a, int trigger) {
        a.findViewById(trigger).performClick();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling the main looper, the picker's date never reaches the trigger view and the
        // emptiness check below fails.
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
        assertFalse(((TextView) a.findViewById(trigger)).getText().toString().isEmpty());
    }

    private static CharSequence errorOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getError();
    }

    private int count(String table) {
        // Every read of server.db in this class holds this same lock.
        synchronized (server.db) {
            return server.db.table(table).size();
        }
    }

    private JSONObject last(String table) {
        synchronized (server.db) {
            List<JSONObject> rows = server.db.table(table);
            // Throws IndexOutOfBoundsException on an empty table; callers use it only right after
            // a save.
            return rows.get(rows.size() - 1);
        }
    }

    /** Fills everything of the complaint form after the location and dealer, but name and mobile. */
    private static void fillComplaintDetails(Activity a) {
        // State, district and taluka are picked in that order because each pick loads the choices
        // for the next, and a later pick clears the ones after it.
        pickDate(a, R.id.tvComplaintDate);
        pick(a, R.id.tvState, "Maharashtra");
        pick(a, R.id.tvDistrict, "Pune");
        pick(a, R.id.tvTaluka, "Baramati");
        type(a, R.id.etAddressLine1, "Gat 45, Malegaon");
        pick(a, R.id.tvProduct, "Water Filter");
        type(a, R.id.etQuantity, "3");
        pickDate(a, R.id.tvInstallationDate);
        type(a, R.id.etBatchNo, "B-90");
        type(a, R.id.etInvoiceNo, "INV-501");
        pickDate(a, R.id.tvInvoiceDate);
        type(a, R.id.etQuantDefMaterial, "1");
        type(a, R.id.etComplaintDesc, "Filter cracked");
    }

    @Test
    public void dealerRegistersComplaintAndSeesItUnderMyComplaints() throws Exception {
        loginAs("dealer@bizgrow.test");
        HomeActivity home = home(2);
        ListView lv = list(home, R.id.lvComplaints);
        // CMP1001 is a seeded complaint that the dealer account owns, so it must show up before
        // any new one is added.
        View seeded = row(lv, "CMP1001");
        assertTrue(texts(seeded).contains("Anil Pawar|Email : |Mobile : 9822011001|Product : Sprinkler Set|"));
        assertFalse(shown(lv).contains("CMP1000|")); // the executive's complaint is not among the dealer's own
        // Tapping the mobile number must start an ACTION_CALL intent carrying a tel: URI of that
        // number.
        seeded.findViewById(R.id.tvMobile).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822011001", call.getDataString());
        TextView footer = home.findViewById(R.id.tvNoMoreData);
        // Clicking the footer asks for the next page; once the server has nothing more, the footer
        // text turns into NO_DATA_MSG.
        footer.performClick();
        waitFor("end of the list", () -> CONSTANTS.NO_DATA_MSG.equals(footer.getText().toString()));

        home.findViewById(R.id.fabAddComplaint).performClick();
        assertEquals(2, CONSTANTS.CURRENT_TAB);
        // The intent that the floating button started is replayed into a new AddComplaintActivity.
        AddComplaintActivity add = Robolectric.buildActivity(AddComplaintActivity.class, next(home, AddComplaintActivity.class)).setup().get();
        // A dealer files complaints under their own account, so the dealer picker is hidden.
        assertEquals(View.GONE, add.findViewById(R.id.tvDealer).getVisibility());
        fillComplaintDetails(add);
        type(add, R.id.etCustomerName, "Baban Shelar");
        type(add, R.id.etCustomerMobile, "9822033000");
        ((CheckBox) add.findViewById(R.id.cbSameAsAbove)).setChecked(true);
        // Ticking the box copies the customer mobile into the WhatsApp field.
        assertEquals("9822033000", ((EditText) add.findViewById(R.id.etWhatsappNumber)).getText().toString());
        add.findViewById(R.id.btnAddComplaint).performClick();
        waitFor("complaint saved", add::isFinishing);
        assertEquals("Complaint registered successfully", latestToast());
        JSONObject c = last("complaints");
        assertEquals("Baban Shelar", c.getString("customerFullName"));
        // userId and dealerId come from the logged-in dealer, and talukaId and productId show that
        // the form sends ids for the picked names.
        assertEquals(5, c.getInt("userId"));
        assertEquals(1, c.getInt("dealerId"));
        assertEquals("New", c.getString("status"));
        assertEquals("9822033000", c.getString("whatsAppNo"));
        assertEquals(2, c.getInt("talukaId"));
        assertEquals(4, c.getInt("productId"));

        // Saving finishes the form and starts the home screen again, which is rebuilt here to
        // check the refreshed list.
        HomeActivity back = Robolectric.buildActivity(HomeActivity.class, next(add, HomeActivity.class)).setup().get();
        String shown = texts(row(list(back, R.id.lvComplaints), "Baban Shelar"));
        assertTrue(shown, shown.contains("STATUS : NEW|Description : Filter cracked|"));
        assertTrue(shown, shown.contains("Address : Gat 45, Malegaon , Baramati, Pune|"));
        assertTrue(shown, shown.contains("Added by : Ramesh Shinde|Dealer : Ramesh Shinde - Shinde Agro Traders|"));
    }

    @Test
    public void staffComplaintNeedsDealerAndValidMobile() throws Exception {
        loginAs("executive@bizgrow.test");
        AddComplaintActivity a = Robolectric.buildActivity(AddComplaintActivity.class).setup().get();
        // An empty form first fails on the complaint date, the first field checked.
        a.findViewById(R.id.btnAddComplaint).performClick();
        assertEquals("Please select date", errorOf(a, R.id.tvComplaintDate));
        fillComplaintDetails(a);
        a.findViewById(R.id.btnAddComplaint).performClick();
        // Staff accounts must pick a dealer; that error arrives as a toast rather than as a field
        // error.
        assertEquals("Please select dealer", latestToast());
        pick(a, R.id.tvDealer, "Shinde Agro Traders");
        a.findViewById(R.id.btnAddComplaint).performClick();
        assertEquals("Please enter name", errorOf(a, R.id.etCustomerName));
        type(a, R.id.etCustomerName, "Kisan Bhor");
        // Each pair is an input and the error it must raise: empty, too short, all zeros, and ten
        // digits starting with 5.
        String[][] mobiles = {{"", "Please enter mobile number"}, {"98220", "Enter 10 digit mobile number"},
                {"0000000000", "Please enter valid mobile number"}, {"5822044000", "Enter valid mobile"}};
        for (String[] m : mobiles) {
            type(a, R.id.etCustomerMobile, m[0]);
            a.findViewById(R.id.btnAddComplaint).performClick();
            assertEquals(m[1], errorOf(a, R.id.etCustomerMobile));
        }
        type(a, R.id.etCustomerMobile, "98220");
        CheckBox same = a.findViewById(R.id.cbSameAsAbove);
        // Ticking the box while the mobile is still invalid is refused: the box unticks itself and
        // an error appears on the mobile field.
        same.setChecked(true);
        assertFalse(same.isChecked());
        assertEquals("Please fill mobile number first", errorOf(a, R.id.etCustomerMobile));
        assertFalse(a.isFinishing());

        type(a, R.id.etCustomerMobile, "9822044000");
        a.findViewById(R.id.btnAddComplaint).performClick();
        waitFor("complaint saved", a::isFinishing);
        JSONObject c = last("complaints");
        assertEquals("Kisan Bhor", c.getString("customerFullName"));
        assertEquals(3, c.getInt("userId"));
        assertEquals(1, c.getInt("dealerId"));
        // The box stayed unticked, so the WhatsApp number is sent as an empty string.
        assertEquals("", c.getString("whatsAppNo"));
    }

    @Test
    public void managerHandlesDealerComplaintAndDealerSeesNewStatus() throws Exception {
        loginAs("manager@bizgrow.test");
        HomeActivity home = home(9);
        ((TabLayout) home.findViewById(R.id.variantTabs)).getTabAt(1).select(); // "OTHER"
        View other = row(list(home, R.id.lvComplaints), "CMP1001");
        other.findViewById(R.id.tvUpdateComplaint).performClick();
        assertEquals(9, CONSTANTS.CURRENT_TAB);
        HandleComplaintActivity h = Robolectric.buildActivity(HandleComplaintActivity.class,
                next(home, HandleComplaintActivity.class)).setup().get();
        h.findViewById(R.id.btnUpdateComplaint).performClick();
        assertEquals("Please enter remark", errorOf(h, R.id.etComplaintRemark));
        // The status is changed, but an empty remark alone already blocks the update.
        pick(h, R.id.tvComplaintStatus, "Inprogress");
        type(h, R.id.etComplaintRemark, "Technician visits Monday");
        h.findViewById(R.id.btnUpdateComplaint).performClick();
        waitFor("complaint handled", h::isFinishing);
        assertEquals("Complaint updated successfully", latestToast());
        // The intent that the handled screen started is taken as HomeActivity and is not built
        // here.
        next(h, HomeActivity.class);
        synchronized (server.db) {
            JSONObject c = server.db.find("complaints", "complaintId", 1001);
            assertEquals("Inprogress", c.getString("status"));
            // handledUserId records the manager who made the update.
            assertEquals(2, c.getInt("handledUserId"));
        }

        loginAs("dealer@bizgrow.test");
        String shown = texts(row(list(home(2), R.id.lvComplaints), "CMP1001"));
        assertTrue(shown, shown.contains("STATUS : INPROGRESS|"));
        // The dealer now sees the remark together with the name of the person who handled it.
        assertTrue(shown, shown.contains("Remark : Technician visits Monday - Manoj Patil|Handeled by : Manoj Patil|"));
    }

    @Test
    public void dealerCustomerListKeepsTheScrollOnTheNextPage() throws Exception {
        loginAs("dealer@bizgrow.test");
        List<JSONObject> added = new ArrayList<>();
        int perPage = CONSTANTS.NUM_PER_PAGE;
        synchronized (server.db) {
            JSONObject seeded = server.db.find("customers", "customerId", 1000);
            for (int i = 1; i <= 4; i++) {
                // Each copy of the seeded customer gets ids 1101 to 1104 and its own name, so with
                // three rows per page the list spans more than one page.
                added.add(new JSONObject(seeded.toString()).put("customerId", 1100 + i).put("customerFullName", "Farmer " + i));
            }
            server.db.table("customers").addAll(added);
        }
        // The page size is static, so finally puts back the saved value and removes the copies so
        // later tests see the seeded table.
        CONSTANTS.NUM_PER_PAGE = 3;
        try {
            assertEquals(1, DealersTest.firstShownAfterNextPage(list(home(3), R.id.lvCustomer)));
        } finally {
            CONSTANTS.NUM_PER_PAGE = perPage;
            synchronized (server.db) {
                server.db.table("customers").removeAll(added);
            }
        }
    }

    @Test
    public void dealerAddsAndEditsCustomer() throws Exception {
        loginAs("dealer@bizgrow.test");
        HomeActivity home = home(3);
        String seeded = texts(row(list(home, R.id.lvCustomer), "Sopan Gaikwad"));
        assertTrue(seeded, seeded.contains("Mobile : 9822022000|Village : Malegaon|Taluka : Baramati|Crop : Sugarcane|"
                + "Area : 2 acre|Gat No : 112|Product : Drip Irrigation Kit|Quantity : 1|2026-01-15|"));
        TextView footer = home.findViewById(R.id.tvNoMoreData);
        footer.performClick();
        waitFor("end of the list", () -> CONSTANTS.NO_DATA_MSG.equals(footer.getText().toString()));

        home.findViewById(R.id.fabAddCustomer).performClick();
        // The add form opens empty from the intent that the floating button started.
        AddCustomerActivity add = Robolectric.buildActivity(AddCustomerActivity.class, next(home, AddCustomerActivity.class)).setup().get();
        add.findViewById(R.id.btnAddCustomer).performClick();
        assertEquals("Please enter name", errorOf(add, R.id.etCustomerName));
        type(add, R.id.etCustomerName, "Namdev Kale");
        type(add, R.id.etCustomerMobile, "9822055000");
        type(add, R.id.etVillageName, "Pandare");
        type(add, R.id.etCrop, "Pomegranate");
        type(add, R.id.etArea, "3 acre");
        type(add, R.id.etGatNo, "77");
        type(add, R.id.etQuantity, "2");
        pick(add, R.id.tvTaluka, "Baramati");
        pick(add, R.id.tvProduct, "Sprinkler Set");
        pickDate(add, R.id.tvPurchaseDate);
        add.findViewById(R.id.btnAddCustomer).performClick();
        waitFor("customer saved", add::isFinishing);
        assertEquals("Customer added successfully", latestToast());
        JSONObject c = last("customers");
        int customers = count("customers");
        // Fields left blank, such as email, are stored as JSON null.
        assertEquals("U1005", c.getString("userNo"));
        assertEquals("Pandare", c.getString("villageName"));
        assertEquals(2, c.getInt("talukaId"));
        assertEquals(2, c.getInt("productId"));
        assertTrue(c.isNull("email"));

        assertEquals(3, CONSTANTS.CURRENT_TAB);
        HomeActivity back = Robolectric.buildActivity(HomeActivity.class, next(add, HomeActivity.class)).setup().get();
        row(list(back, R.id.lvCustomer), "Namdev Kale").findViewById(R.id.tvUpdateCustomer).performClick();
        assertEquals(3, CONSTANTS.CURRENT_TAB);
        AddCustomerActivity edit = Robolectric.buildActivity(AddCustomerActivity.class, next(back, AddCustomerActivity.class)).setup().get();
        assertEquals("Namdev Kale", ((EditText) edit.findViewById(R.id.etCustomerName)).getText().toString());
        assertEquals("Sprinkler Set", ((TextView) edit.findViewById(R.id.tvProduct)).getText().toString());
        type(edit, R.id.etCrop, "Onion");
        edit.findViewById(R.id.btnAddCustomer).performClick();
        waitFor("customer updated", edit::isFinishing);
        assertEquals("Customer updated successfully", latestToast());
        // An unchanged row count shows the edit updated the existing row instead of adding one.
        assertEquals(customers, count("customers"));
        // c was read before the edit, so this holds only if the update changes that same stored
        // object rather than replacing it.
        assertEquals("Onion", c.getString("crop"));
        assertEquals(2, c.getInt("talukaId"));
        next(edit, HomeActivity.class);
    }

    @Test
    public void complaintLocationPicksHideTheLoadingOnFailureAndClearWhatNoLongerApplies() throws Exception {
        loginAs("executive@bizgrow.test");
        AddComplaintActivity a = Robolectric.buildActivity(AddComplaintActivity.class).setup().get();
        // Requests whose path matches this entry now fail, so picking the state cannot load
        // districts.
        server.failing.add("location/districts/");
        pick(a, R.id.tvState, "Maharashtra");
        waitFor("error", () -> CONSTANTS.COMMON_EXCEPTION_MSG.equals(latestToast()));
        // After the failure the loading dialog must be dismissed, not left blocking the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.failing.clear();
        pick(a, R.id.tvState, "Maharashtra");
        pick(a, R.id.tvDistrict, "Pune");
        pick(a, R.id.tvTaluka, "Baramati");
        // Changing the district clears the taluka picked for the old district.
        pick(a, R.id.tvDistrict, "Nashik");
        assertEquals("", text(a, R.id.tvTaluka));
        pick(a, R.id.tvTaluka, "Niphad");
        // Changing the state clears both the district and the taluka.
        pick(a, R.id.tvState, "Karnataka");
        assertEquals("", text(a, R.id.tvDistrict) + text(a, R.id.tvTaluka));
    }

    @Test
    public void ownComplaintsComeFromLaterPagesAndAfterRecreation() throws Exception {
        loginAs("executive@bizgrow.test");
        JSONObject dealers;
        synchronized (server.db) { // the newest complaint is the dealer's: page 1 holds none of the executive's
            // A copy of the dealer's complaint with a higher id becomes the newest, so with one
            // row per page the first page shows none of the executive's own complaints.
            dealers = new JSONObject(server.db.find("complaints", "complaintId", 1001).toString()).put("complaintId", 1999);
            server.db.table("complaints").add(dealers);
        }
        CONSTANTS.NUM_PER_PAGE = 1;
        try {
            HomeActivity home = home(8);
            ListView lv = list(home, R.id.lvComplaints);
            TextView footer = home.findViewById(R.id.tvNoMoreData);
            // The list is paged at most twenty times, settling between clicks so each load
            // finishes before the next request.
            for (int i = 0; i < 20 && !shown(lv).contains("CMP1000|"); i++) {
                settle();
                footer.performClick();
            }
            assertTrue(shown(lv).contains("CMP1000|"));
        } finally {
            CONSTANTS.NUM_PER_PAGE = 10;
            synchronized (server.db) {
                server.db.table("complaints").remove(dealers);
            }
        }
        // The system recreates the activity and the fragment, without its type.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // commitNow attaches the fragment before the recreate below, and the "OTHER" argument is
        // passed only to this first instance.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AllComplaintFragment("OTHER"), "list").commitNow();
        c.recreate();
        // The recreated fragment is a new instance found by its tag, and it must still load the
        // list, here showing the dealer's CMP1001.
        row(c.get().getSupportFragmentManager().findFragmentByTag("list").getView().findViewById(R.id.lvComplaints), "CMP1001");
    }
}
