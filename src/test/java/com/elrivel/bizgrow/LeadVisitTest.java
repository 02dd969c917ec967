/*
 * Drives leads and visits for each role under Robolectric. It covers the lists, adding at a device
 * location, editing, converting a lead into a dealer and showing a stored place. locate plays
 * LocationByMapActivity with a seeded location and Geocoder reply, and returns the next screen's
 * intent. page builds Home at a tab and variant and returns that page's fragment view. Screens are
 * chained by reading the intent each one starts with getNextStartedActivity, then building the
 * next activity from it. The page size and current tab are static CONSTANTS fields shared across
 * tests, so tests that change the page size restore it in finally.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.bizgrow.service.repository.LocationByMapActivity;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.AddLeadActivity;
import com.elrivel.bizgrow.view.ui.activity.AddVisitActivity;
import com.elrivel.bizgrow.view.ui.activity.DisplayLocationActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.fragments.admin.AdminSMSELeadsFragment;
import com.elrivel.bizgrow.view.ui.fragments.admin.AdminSMSEVisitFragment;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Leads and visits: lists, adding at the device's location, editing, converting, showing a location. */
@RunWith(RobolectricTestRunner.class)
public class LeadVisitTest extends ServerSupport {

    /**
     * Reads and consumes the next started intent, returning the class name of its target.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The row of a list whose text view shows the text, or null. */
    private static View row(ListView lv, int textId, String text) {
        Adapter ad = lv.getAdapter();
        // The loop guards against a null adapter and leaves out footer rows. The helper returns
        // null instead of throwing, so choose can poll it in waitFor.
        for (int i = 0; ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            View v = ad.getView(i, null, lv);
            // Every row must have a TextView at textId, or the cast fails.
            if (((TextView) v.findViewById(textId)).getText().toString().equals(text)) return v;
        }
        return null;
    }

    /** Opens a picker of the screen and picks the entry with that text. */
    private static void choose(Activity a, int pickerId, String entry) {
        a.findViewById(pickerId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Product pickers are multi-select through lvProductList and a checkbox per row. Every
        // other picker uses lvTalukaList and takes a tap on the name.
        boolean products = d.findViewById(R.id.lvProductList) != null;
        ListView lv = d.findViewById(products ? R.id.lvProductList : R.id.lvTalukaList);
        // Entries come from the server, so the picker is polled until the entry appears.
        waitFor(entry, () -> row(lv, R.id.tvTalukaName, entry) != null);
        View r = row(lv, R.id.tvTalukaName, entry);
        r.findViewById(products ? R.id.cbProduct : R.id.tvTalukaName).performClick();
    }

    /** Answers YES to the conversion question. */
    private static void yes() {
        // The positive button posts its click, so the main looper is idled to run it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown page of Home: tab and variant. */
    private static View page(int tab, int variant) {
        // The tab is set before the activity is built, because Home is created here already set
        // up.
        CONSTANTS.CURRENT_TAB = tab;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Variant 0 keeps the default tab, and any other value selects that tab of variantTabs.
        if (variant > 0) ((TabLayout) home.findViewById(R.id.variantTabs)).getTabAt(variant).select();
        // The view returned is the root of the fragment in homeContainer. Its context is the
        // HomeActivity, which the tests use to read started intents.
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer).getView();
    }

    private static List<String> rows(ListView lv, int textId) {
        // The wait lasts until at least one data row is there, past the footers.
        waitFor("list", () -> lv.getAdapter().getCount() > lv.getFooterViewsCount());
        List<String> out = new ArrayList<>();
        // Only data rows are read. Footer positions come after them and are left out.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(text(lv.getAdapter().getView(i, null, lv), textId));
        }
        return out;
    }

    /**
     * LocationByMapActivity of a type at a position and address (the device's last known location,
     * or a fresh fix); returns the screen its continue button opens.
     */
    private Intent locate(String type, double lat, double lng, String address, boolean lastKnown) {
        // Location permissions are granted before the activity is created.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A last-known fix is seeded only on that path. Otherwise the fix arrives later through
        // simulateLocation.
        if (lastKnown) shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        ActivityController<LocationByMapActivity> c = Robolectric.buildActivity(LocationByMapActivity.class,
                new Intent(app(), LocationByMapActivity.class).putExtra("type", type)).create();
        LocationByMapActivity map = c.get();
        Address a = new Address(Locale.ENGLISH);
        a.setAddressLine(0, address);
        // The activity's own geocoder field is fetched by reflection, and its reply is fixed to
        // the one address. This must happen after create and before start.
        shadowOf((Geocoder) ReflectionHelpers.getField(map, "geocoder")).setFromLocation(Collections.singletonList(a));
        // The remaining lifecycle runs by hand. setup() would leave no point between create and
        // start to seed the geocoder.
        c.start().postCreate(null).resume().visible();
        if (!lastKnown) {
            // Without a fix, continue only shows a toast and stays on the screen.
            map.findViewById(R.id.btnContinue).performClick();
            assertEquals("Please wait while we get your location", latestToast());
            shadowOf(lm).simulateLocation(location);
        }
        waitFor("address", () -> address.equals(text(map, R.id.tvAddress)));
        // The coordinates print as Java's double text, for example "Latitude : 18.5204".
        assertEquals("Latitude : " + lat + "\nLongitude : " + lng, text(map, R.id.tvLatLng));
        map.findViewById(R.id.btnContinue).performClick();
        // Continue finishes the map screen and starts the form of the given type.
        assertTrue(map.isFinishing());
        return shadowOf(map).getNextStartedActivity();
    }

    @Test
    public void executiveAddsLeadsAtTheDeviceLocationWithProducts() throws Exception {
        loginAs("executive@bizgrow.test");
        // Two leads are added in turn, so the list order can be checked afterwards.
        for (String firm : new String[]{"Green Fields Agro", "Sai Krishi Seva"}) {
            View leads = page(2, 0);
            HomeActivity home = (HomeActivity) leads.getContext();
            leads.findViewById(R.id.fabAddVisit).performClick();
            // The floating button opens the map screen with type "lead" and finishes Home.
            assertEquals("lead", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
            assertTrue(home.isFinishing());
            Intent next = locate("lead", 18.5204, 73.8567, "FC Road, Shivajinagar, Pune", true);
            assertEquals(AddLeadActivity.class.getName(), next.getComponent().getClassName());
            AddLeadActivity add = Robolectric.buildActivity(AddLeadActivity.class, next).setup().get();
            assertEquals("FC Road, Shivajinagar, Pune", text(add, R.id.tvLocationString));
            // An executive adds only their own leads, so the executive picker is hidden.
            assertEquals(View.GONE, add.findViewById(R.id.tvSE).getVisibility());
            type(add, R.id.etFirmName, firm);
            type(add, R.id.etOwnerName, "Mahesh Gore");
            type(add, R.id.etEmail, "mahesh@example.com");
            type(add, R.id.etMobile, "9822011111");
            add.findViewById(R.id.cbSameAsAbove).performClick();
            // Ticking the box copies the mobile number into the WhatsApp field.
            assertEquals("9822011111", text(add, R.id.etWhatsappNumber));
            type(add, R.id.etAddressLine1, "Canal Road");
            type(add, R.id.etAddressLine2, "Plot 4");
            choose(add, R.id.tvProduct, "Sprinkler Set");
            choose(add, R.id.tvProduct, "Water Filter");
            // Two picked products are shown joined with ", ".
            assertEquals("Sprinkler Set, Water Filter", text(add, R.id.tvProduct));
            choose(add, R.id.tvLeadStatus, "Hot");
            choose(add, R.id.tvLeadSource, "WEBSITE");
            choose(add, R.id.tvState, "Maharashtra");
            choose(add, R.id.tvDistrict, "Pune");
            choose(add, R.id.tvTaluka, "Haveli");
            add.findViewById(R.id.btnAddLead).performClick();
            waitFor("lead saved", add::isFinishing);
            assertEquals("Lead added successfully", latestToast());
            assertEquals(HomeActivity.class.getName(), started(add));
            synchronized (server.db) {
                JSONObject lead = server.db.find("leads", "firmName", firm);
                assertEquals(3, lead.getInt("userId"));
                assertEquals("Hot", lead.getString("status"));
                assertEquals("WEBSITE", lead.getString("leadSource"));
                // Haveli is taluka 1. The products sent are ids 2 and 4.
                assertEquals(1, lead.getInt("talukaId"));
                assertEquals(18.5204, lead.getDouble("locationLattitude"), 1e-9);
                assertEquals("FC Road, Shivajinagar, Pune", lead.getString("locationString"));
                assertEquals("[{\"productId\":2},{\"productId\":4}]", lead.getJSONArray("leadInterests").toString());
            }
        }
        assertEquals(2, CONSTANTS.CURRENT_TAB);
        ListView lv = page(2, 0).findViewById(R.id.lvLeads);
        // The newest lead is first, so the second lead added comes first.
        assertEquals(List.of("Sai Krishi Seva", "Green Fields Agro"), rows(lv, R.id.tvLeadFirmName).subList(0, 2));
        View fresh = lv.getAdapter().getView(0, null, lv);
        assertEquals("Lead added from : FC Road, Shivajinagar, Pune", text(fresh, R.id.tvLeadAddedFrom));
        assertEquals("Address : Canal Road Plot 4, Haveli, Pune", text(fresh, R.id.tvAddress));
        assertEquals("STATUS : HOT", text(fresh, R.id.tvLeadStatus));
        // A lead converts once the dealer profile (firm details, products, branches) is filled.
        fresh.findViewById(R.id.tvMakeDealer).performClick();
        yes();
        // Conversion needs a full dealer profile. Without one the app shows a toast and opens the
        // profile screen.
        assertEquals("Please fill all details first ", latestToast());
        Intent profile = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
        assertEquals("com.elrivel.bizgrow.view.ui.activity.UpdateDealerProfileActivity", profile.getComponent().getClassName());
        // The screen gets the lead as JSON under "lead_data".
        assertEquals("Sai Krishi Seva", new JSONObject(profile.getStringExtra("lead_data")).getString("firmName"));
    }

    @Test
    public void executiveCallsMailsOpensAndConvertsOwnLeads() throws Exception {
        loginAs("executive@bizgrow.test");
        ListView lv = page(2, 0).findViewById(R.id.lvLeads);
        List<String> firms = rows(lv, R.id.tvLeadFirmName);
        // The executive's list has their own leads and none of another user's.
        assertTrue(firms.contains("Jadhav Irrigation") && firms.contains("Shinde Agro Traders") && !firms.contains("Patil Farm Supplies"));
        View lead = row(lv, R.id.tvLeadFirmName, "Jadhav Irrigation");
        assertEquals("Lead added from : Market Yard, Baramati, Pune", text(lead, R.id.tvLeadAddedFrom));
        Activity home = (Activity) lv.getContext();
        lead.findViewById(R.id.tvMobile).performClick();
        // Tapping the mobile dials it as a tel: URI.
        assertEquals("tel:9822000502", shadowOf(home).getNextStartedActivity().getDataString());
        lead.findViewById(R.id.tvEmail).performClick();
        // The mail intent is wrapped inside the started intent under EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("prakash.jadhav@example.com", mail.getData().getSchemeSpecificPart());
        lead.findViewById(R.id.llLocation).performClick();
        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals(DisplayLocationActivity.class.getName(), show.getComponent().getClassName());
        // The coordinates are passed as string extras.
        assertEquals("74.5777", show.getStringExtra("lng"));
        lead.findViewById(R.id.llViewLeadDetails).performClick();
        // The details link opens DealerDetailsActivity.
        assertEquals("com.elrivel.bizgrow.view.ui.activity.DealerDetailsActivity", started(home));
        // Tapping the row itself opens the profile editor for lead 502.
        lead.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals("com.elrivel.bizgrow.view.ui.activity.UpdateDealerProfileActivity", edit.getComponent().getClassName());
        assertEquals(502, new JSONObject(edit.getStringExtra("lead_data")).getInt("leadId"));

        // Home is rebuilt, because the earlier activity's started intents were consumed. rows()
        // waits for the list before the row is looked up.
        lv = page(2, 0).findViewById(R.id.lvLeads);
        rows(lv, R.id.tvLeadFirmName);
        row(lv, R.id.tvLeadFirmName, "Jadhav Irrigation").findViewById(R.id.tvMakeDealer).performClick();
        yes();
        waitFor("conversion", () -> "Lead converted to dealer successfully".equals(latestToast()));
        // A finished conversion restarts Home on the same tab, 2.
        assertEquals(HomeActivity.class.getName(), started((Activity) lv.getContext()));
        assertEquals(2, CONSTANTS.CURRENT_TAB);
        synchronized (server.db) {
            assertEquals("Dealer", server.db.find("leads", "leadId", 502).getString("status"));
        }
        lv = page(2, 0).findViewById(R.id.lvLeads);
        rows(lv, R.id.tvLeadFirmName);
        View dealer = row(lv, R.id.tvLeadFirmName, "Jadhav Irrigation");
        assertEquals("STATUS : DEALER", text(dealer, R.id.tvLeadStatus));
        dealer.findViewById(R.id.tvMakeDealer).performClick();
        // Tapping convert on a dealer gives only a toast.
        assertEquals("Already dealer", latestToast());
    }

    @Test
    public void managerAndAdminSeeOwnTeamAndAllLeadsAndAdminEditsOne() throws Exception {
        loginAs("manager@bizgrow.test");
        // The manager's own leads are on tab 3 with variant 0, and the team's are on variant 1.
        ListView own = page(3, 0).findViewById(R.id.lvLeads);
        List<String> firms = rows(own, R.id.tvLeadFirmName);
        assertTrue(firms.contains("Patil Farm Supplies") && !firms.contains("More Krishi Kendra"));
        View patil = row(own, R.id.tvLeadFirmName, "Patil Farm Supplies");
        // This lead has no location, so its location link is hidden. An empty WhatsApp number
        // leaves just the label.
        assertEquals(View.GONE, patil.findViewById(R.id.llLocation).getVisibility());
        assertEquals("Whatsapp : ", text(patil, R.id.tvWhatsappNumber));
        View team = page(3, 1);
        // The team view has no add button.
        assertEquals(View.GONE, team.findViewById(R.id.fabAddVisit).getVisibility());
        ListView teamList = team.findViewById(R.id.lvLeads);
        assertTrue(rows(teamList, R.id.tvLeadFirmName).containsAll(List.of("More Krishi Kendra", "Patil Farm Supplies", "Jadhav Irrigation")));
        assertTrue(rows(teamList, R.id.tvSEName).contains("Kiran More"));

        loginAs("admin@bizgrow.test");
        // On the admin's tab 4, variant 0 lists all leads, 1 lists executives' leads and 2 lists
        // managers' leads.
        assertTrue(rows(page(4, 0).findViewById(R.id.lvLeads), R.id.tvLeadFirmName).containsAll(List.of("More Krishi Kendra", "Patil Farm Supplies")));
        firms = rows(page(4, 1).findViewById(R.id.lvLeads), R.id.tvLeadFirmName);
        assertTrue(firms.contains("More Krishi Kendra") && !firms.contains("Patil Farm Supplies"));
        ListView managers = page(4, 2).findViewById(R.id.lvLeads);
        firms = rows(managers, R.id.tvLeadFirmName);
        assertTrue(firms.contains("Patil Farm Supplies") && !firms.contains("More Krishi Kendra"));
        View footer = managers.getAdapter().getView(managers.getAdapter().getCount() - 1, null, managers);
        // The footer is tapped at most ten times, stopping once it shows the end message. The
        // assertion below fails if the list never ended.
        for (int i = 0; i < 10 && !CONSTANTS.NO_DATA_MSG.equals(text(footer, R.id.tvNoMoreData)); i++) {
            footer.findViewById(R.id.tvNoMoreData).performClick();
            settle();
        }
        assertEquals(CONSTANTS.NO_DATA_MSG, text(footer, R.id.tvNoMoreData));

        // The admin opens a lead's details and edits the lead from them, handing it to another executive.
        ListView all = page(4, 0).findViewById(R.id.lvLeads);
        rows(all, R.id.tvLeadFirmName);
        row(all, R.id.tvLeadFirmName, "More Krishi Kendra").findViewById(R.id.llViewLeadDetails).performClick();
        // The details intent carries the lead JSON as "dealer_details". The edit screen is fed the
        // same text as "lead_data".
        String leadData = shadowOf((Activity) all.getContext()).getNextStartedActivity().getStringExtra("dealer_details");
        AddLeadActivity edit = Robolectric.buildActivity(AddLeadActivity.class,
                new Intent(app(), AddLeadActivity.class).putExtra("lead_data", leadData)).setup().get();
        // When a lead is edited, the address block is hidden, and the pickers show the stored
        // values.
        assertEquals(View.GONE, edit.findViewById(R.id.llAddress).getVisibility());
        assertEquals("Maharashtra Nashik Niphad Warm SALES", text(edit, R.id.tvState) + " " + text(edit, R.id.tvDistrict)
                + " " + text(edit, R.id.tvTaluka) + " " + text(edit, R.id.tvLeadStatus) + " " + text(edit, R.id.tvLeadSource));
        type(edit, R.id.etOwnerName, "Vijay R More");
        // The lead is handed to Sunil Jadhav, user 3.
        choose(edit, R.id.tvSE, "Sunil Jadhav");
        choose(edit, R.id.tvProduct, "Drip Irrigation Kit");
        edit.findViewById(R.id.btnAddLead).performClick();
        waitFor("lead updated", edit::isFinishing);
        assertEquals("Lead updated successfully", latestToast());
        synchronized (server.db) {
            JSONObject lead = server.db.find("leads", "leadId", 500);
            assertEquals("Vijay R More", lead.getString("ownerName"));
            assertEquals(3, lead.getInt("userId"));
            // The interests become just the product picked in this edit, id 1.
            assertEquals("[{\"productId\":1}]", lead.getJSONArray("leadInterests").toString());
        }

        // Converting from the admin list returns to the admin's Leads tab (4).
        managers = page(4, 2).findViewById(R.id.lvLeads);
        rows(managers, R.id.tvLeadFirmName);
        row(managers, R.id.tvLeadFirmName, "Patil Farm Supplies").findViewById(R.id.tvMakeDealer).performClick();
        yes();
        waitFor("conversion", () -> "Lead converted to dealer successfully".equals(latestToast()));
        assertEquals(4, CONSTANTS.CURRENT_TAB);
    }

    @Test
    public void addLeadShowsEachMobileAndEmailRule() throws Exception {
        loginAs("executive@bizgrow.test");
        AddLeadActivity add = Robolectric.buildActivity(AddLeadActivity.class).setup().get();
        settle();
        type(add, R.id.etFirmName, "A");
        type(add, R.id.etOwnerName, "Owner");
        // Each pair names the field typed into and the field expected to carry the error. For
        // example, step 0 types "A" into the firm name and expects its error there. Step 1 fixes
        // the firm name and expects the email error.
        int[][] fields = {{R.id.etFirmName, R.id.etFirmName}, {R.id.etFirmName, R.id.etEmail}, {R.id.etEmail, R.id.etEmail},
                {R.id.etEmail, R.id.etMobile}, {R.id.etMobile, R.id.etMobile}, {R.id.etMobile, R.id.etMobile},
                {R.id.etMobile, R.id.etMobile}, {R.id.etMobile, R.id.etWhatsappNumber},
                {R.id.etWhatsappNumber, R.id.etWhatsappNumber}, {R.id.etWhatsappNumber, R.id.etWhatsappNumber},
                {R.id.etWhatsappNumber, R.id.etWhatsappNumber}, {R.id.etWhatsappNumber, R.id.etAddressLine1},
                {R.id.etAddressLine1, R.id.tvProduct}};
        // Each step's text goes into its field before submit. Mobile and WhatsApp are checked in
        // the same order: length, then all zeros, then the first digit, so "4822011111" fails
        // while "9822011111" passes.
        String[][] steps = {{"A", "Name must be more than 2 chars"}, {"Agro One", "Please enter email id"},
                {"not-an-email", "Please enter valid email id"}, {"a@b.co", "Please enter mobile number"},
                {"98220", "Enter 10 digit mobile number"}, {"0000000000", "Please enter valid mobile number"},
                {"4822011111", "Enter valid mobile"}, {"9822011111", "Please enter mobile number"},
                {"123", "Enter 10 digit mobile number"}, {"0000000000", "Please enter valid mobile number"},
                {"2822011111", "Enter valid mobile"}, {"9822011111", "Please enter address"},
                {"Road", "Please select product"}};
        for (int i = 0; i < steps.length; i++) {
            type(add, fields[i][0], steps[i][0]);
            add.findViewById(R.id.btnAddLead).performClick();
            // String.valueOf makes a missing error "null", so it fails the comparison instead of
            // throwing.
            assertEquals(steps[i][1], String.valueOf(((TextView) add.findViewById(fields[i][1])).getError()));
        }
        // A short mobile makes the copy box refuse: an error shows and the box stays unticked.
        type(add, R.id.etMobile, "98");
        add.findViewById(R.id.cbSameAsAbove).performClick();
        assertEquals("Please fill mobile number first", String.valueOf(((TextView) add.findViewById(R.id.etMobile)).getError()));
        assertTrue(!((android.widget.CheckBox) add.findViewById(R.id.cbSameAsAbove)).isChecked());
    }

    @Test
    public void executiveAddsAndEditsAVisitAndSeesItsLocation() throws Exception {
        loginAs("executive@bizgrow.test");
        // The executive's visits are on tab 6, and the list holds only their own.
        View visits = page(6, 0);
        ListView lv = visits.findViewById(R.id.lvVisits);
        List<String> own = rows(lv, R.id.tvVisitName);
        assertTrue(own.contains("Shinde Agro Traders (Ramesh Shinde)") && !own.contains("Sachin Pawar"));
        HomeActivity home = (HomeActivity) lv.getContext();
        visits.findViewById(R.id.fabAddVisit).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals("visit", map.getStringExtra("type"));
        assertTrue(home.isFinishing());

        // This is the fresh-fix path. Continue first asks the user to wait, then the simulated
        // location arrives.
        Intent next = locate("visit", 18.1518, 74.5777, "Bhigwan Road, Baramati", false);
        assertEquals(AddVisitActivity.class.getName(), next.getComponent().getClassName());
        AddVisitActivity add = Robolectric.buildActivity(AddVisitActivity.class, next).setup().get();
        choose(add, R.id.tvVisitType, "Dealer Visit");
        add.findViewById(R.id.btnSaveVisit).performClick();
        // A Dealer Visit needs a dealer before it can be saved.
        assertEquals("Please select dealer", String.valueOf(((TextView) add.findViewById(R.id.tvDealer)).getError()));
        choose(add, R.id.tvDealer, "Shinde Agro Traders");
        type(add, R.id.etWorkDone, "Collected payment");
        add.findViewById(R.id.btnSaveVisit).performClick();
        waitFor("visit saved", add::isFinishing);
        assertEquals("Visit added successfully", latestToast());
        assertEquals(HomeActivity.class.getName(), started(add));

        assertEquals(6, CONSTANTS.CURRENT_TAB);
        lv = page(6, 0).findViewById(R.id.lvVisits);
        rows(lv, R.id.tvVisitName);
        // The newest visit is row 0, the one just added.
        View mine = lv.getAdapter().getView(0, null, lv);
        assertEquals("Visit added from : Bhigwan Road, Baramati", text(mine, R.id.tvvisitAddedFrom));
        assertEquals("Work done : Collected payment", text(mine, R.id.tvWorkDone));
        assertEquals("DEALER VISIT", text(mine, R.id.tvVisitType));
        home = (HomeActivity) lv.getContext();
        mine.findViewById(R.id.llLocation).performClick();
        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals(DisplayLocationActivity.class.getName(), show.getComponent().getClassName());
        // Tapping the location opens DisplayLocationActivity with the stored latitude as a string.
        assertEquals("18.1518", show.getStringExtra("lat"));
        mine.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(AddVisitActivity.class.getName(), edit.getComponent().getClassName());

        // The edit form opens filled with the saved dealer and place.
        AddVisitActivity update = Robolectric.buildActivity(AddVisitActivity.class, edit).setup().get();
        assertEquals("Shinde Agro Traders", text(update, R.id.tvDealer));
        assertEquals("Bhigwan Road, Baramati", text(update, R.id.tvLocationString));
        // Switching to Farmer Visit asks for a farmer's name and crop. The list then names the
        // visit by the first name.
        choose(update, R.id.tvVisitType, "Farmer Visit");
        type(update, R.id.etFirstName, "Ganesh");
        type(update, R.id.etCrop, "Sugarcane");
        update.findViewById(R.id.btnSaveVisit).performClick();
        waitFor("visit updated", update::isFinishing);
        assertEquals("Visit updated successfully", latestToast());
        lv = page(6, 0).findViewById(R.id.lvVisits);
        assertEquals("Ganesh", rows(lv, R.id.tvVisitName).get(0));
        assertEquals("Crop : Sugarcane", text(lv.getAdapter().getView(0, null, lv), R.id.tvCrop));
    }

    @Test
    public void managerAndAdminSeeTheirVisitLists() throws Exception {
        loginAs("manager@bizgrow.test");
        // The manager's visits are on tab 7 and the admin's on tab 8. Variant 1 shows executives'
        // or team visits, and variant 2 shows managers' visits.
        List<String> own = rows(page(7, 0).findViewById(R.id.lvVisits), R.id.tvVisitName);
        assertTrue(own.contains("Ganesh Kale") && !own.contains("Sachin Pawar"));
        ListView team = page(7, 1).findViewById(R.id.lvVisits);
        assertTrue(rows(team, R.id.tvVisitName).containsAll(List.of("Sachin Pawar", "Ganesh Kale", "Shinde Agro Traders (Ramesh Shinde)")));
        assertTrue(rows(team, R.id.tvVisitAddedBy).contains("Kiran More (Sales Executive)"));
        loginAs("admin@bizgrow.test");
        assertTrue(rows(page(8, 0).findViewById(R.id.lvVisits), R.id.tvVisitName).containsAll(List.of("Sachin Pawar", "Ganesh Kale")));
        List<String> executives = rows(page(8, 1).findViewById(R.id.lvVisits), R.id.tvVisitName);
        assertTrue(executives.contains("Sachin Pawar") && !executives.contains("Ganesh Kale"));
        ListView managers = page(8, 2).findViewById(R.id.lvVisits);
        List<String> managerVisits = rows(managers, R.id.tvVisitName);
        assertTrue(managerVisits.contains("Ganesh Kale") && !managerVisits.contains("Sachin Pawar"));
        View footer = managers.getAdapter().getView(managers.getAdapter().getCount() - 1, null, managers);
        // The footer is tapped until the end message, at most ten times, as in the leads test.
        for (int i = 0; i < 10 && !CONSTANTS.NO_DATA_MSG.equals(text(footer, R.id.tvNoMoreData)); i++) {
            footer.findViewById(R.id.tvNoMoreData).performClick();
            settle();
        }
        assertEquals(CONSTANTS.NO_DATA_MSG, text(footer, R.id.tvNoMoreData));
    }

    @Test
    public void displayLocationHandsThePlaceToTheMapAppOrSaysThereIsNone() {
        // Every extra is a string, including the coordinates.
        Intent intent = new Intent(app(), DisplayLocationActivity.class).putExtra("lat", "18.5204")
                .putExtra("lng", "73.8567").putExtra("addressStr", "FC Road, Pune");
        DisplayLocationActivity show = Robolectric.buildActivity(DisplayLocationActivity.class, intent).setup().get();
        assertEquals("FC Road, Pune", text(show, R.id.tvAddress));
        assertEquals("Latitude : 18.5204\nLongitude : 73.8567", text(show, R.id.tvLatLng));
        show.findViewById(R.id.btnOpenMap).performClick();
        Intent geo = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI puts the coordinates first, then repeats them with the label encoded. A
        // space becomes %20 and a comma becomes %2C.
        assertEquals("geo:18.5204,73.8567?q=18.5204,73.8567(FC%20Road%2C%20Pune)", geo.getDataString());

        // The literal text "null" in every extra counts as no location: a placeholder shows and
        // the map button is hidden.
        intent = new Intent(app(), DisplayLocationActivity.class).putExtra("lat", "null").putExtra("lng", "null")
                .putExtra("addressStr", "null");
        show = Robolectric.buildActivity(DisplayLocationActivity.class, intent).setup().get();
        assertEquals("Location not available", text(show, R.id.tvAddress));
        assertEquals(View.GONE, show.findViewById(R.id.btnOpenMap).getVisibility());
    }

    /** Taps the footer until the list shows a row; false if none came within 20 pages. */
    private static boolean fills(ListView lv) {
        // This runs up to 20 rounds: settle, stop once a data row shows, otherwise tap the footer
        // for the next page.
        for (int i = 0; i < 20; i++) {
            settle();
            if (lv.getAdapter().getCount() > lv.getFooterViewsCount()) return true;
            footer(lv).performClick();
        }
        return false;
    }

    /** Taps the footer twice before the answer comes: the page is asked for once. */
    private void tapTwice(ListView lv, String path) {
        // The screen settles before the counts are cleared, so only requests from the two taps are
        // counted.
        settle();
        server.hits.clear();
        footer(lv).performClick();
        footer(lv).performClick();
        settle();
        // The path doubles as the assertion message.
        assertEquals(path, 1, (int) server.hits.get(path));
    }

    /** Lays the list out small, as on a phone, so that a row fills it. */
    private static void lay(ListView lv) {
        // A height of 120 px is about one row, so scrolling to the last row moves the first
        // visible position.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 120);
    }

    /** Scrolled down to the last row, the list stays there when the next page comes. */
    private static void keepsPlace(ListView lv, int textId) {
        // Scrolling goes to the last loaded row. The list is laid out again after setSelection so
        // the scroll takes effect.
        int shown = rows(lv, textId).size();
        lay(lv);
        lv.setSelection(shown - 1);
        lay(lv);
        // This is a precondition: the list is already off the top before the next page is asked
        // for.
        assertTrue(lv.getFirstVisiblePosition() > 0);
        footer(lv).performClick();
        // The wait lasts until rows beyond the first page show.
        waitFor("next page", () -> lv.getAdapter().getCount() - lv.getFooterViewsCount() > shown);
        lay(lv);
        // After the new page the list must not have jumped back to row 0.
        assertTrue(lv.getFirstVisiblePosition() > 0);
    }

    /** A list fragment beside Home's page, after the system recreated the activity (and the fragment, without its type). */
    private static View recreated(Fragment list) {
        // A set-up Home gets the fragment under a tag. After recreate, the new activity's manager
        // is searched by that tag.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list, "list").commitNow();
        c.recreate();
        return c.get().getSupportFragmentManager().findFragmentByTag("list").getView();
    }

    @Test
    public void adminRoleListsPageOnPastPagesWithoutTheRoleAndLoadAfterRecreation() throws Exception {
        loginAs("admin@bizgrow.test");
        // With one row per page, the managers' variant has to page on past pages that hold no
        // manager's item.
        CONSTANTS.NUM_PER_PAGE = 1;
        try {
            assertTrue(fills(page(4, 2).findViewById(R.id.lvLeads)));
            assertTrue(fills(page(8, 2).findViewById(R.id.lvVisits)));
        } finally {
            CONSTANTS.NUM_PER_PAGE = 10;
        }
        // After recreation, the fragment built with "Sales Manager" still lists managers' leads
        // and visits.
        assertTrue(rows(recreated(new AdminSMSELeadsFragment("Sales Manager")).findViewById(R.id.lvLeads), R.id.tvSEName)
                .contains("Manoj Patil - (Sales Manager)"));
        assertTrue(rows(recreated(new AdminSMSEVisitFragment("Sales Manager")).findViewById(R.id.lvVisits), R.id.tvVisitName)
                .contains("Ganesh Kale"));
    }

    @Test
    public void listsAskEachPageOnceAndKeepTheirPlace() throws Exception {
        loginAs("executive@bizgrow.test");
        ListView leads = page(2, 0).findViewById(R.id.lvLeads);
        tapTwice(leads, "lead/list");
        // Three more pages must add fewer than 5 threads, so requests share one queue.
        int threads = Thread.activeCount();
        for (int i = 0; i < 3; i++) {
            footer(leads).performClick();
            settle();
        }
        assertTrue(Thread.activeCount() - threads < 5); // one request queue for the screen
        tapTwice(page(6, 0).findViewById(R.id.lvVisits), "visit/list");
        // A page size of 2 makes a second page, so there is something to scroll past.
        CONSTANTS.NUM_PER_PAGE = 2;
        try {
            keepsPlace(page(2, 0).findViewById(R.id.lvLeads), R.id.tvLeadFirmName);
            keepsPlace(page(6, 0).findViewById(R.id.lvVisits), R.id.tvVisitName);
            // The admin's all-visits list, tab 8, is checked the same way.
            loginAs("admin@bizgrow.test");
            keepsPlace(page(8, 0).findViewById(R.id.lvVisits), R.id.tvVisitName);
        } finally {
            CONSTANTS.NUM_PER_PAGE = 10;
        }
        loginAs("manager@bizgrow.test");
        tapTwice(page(7, 1).findViewById(R.id.lvVisits), "visit/list");
        // The manager's team visits get the same check while a page loads, through the shared
        // helper.
        resumeWhileAPageLoads(7, 1, R.id.lvVisits, "visit/list");
    }

    @Test
    public void aResumedListStartsOverFromTheFirstPage() throws Exception {
        loginAs("executive@bizgrow.test");
        CONSTANTS.NUM_PER_PAGE = 2;
        try {
            CONSTANTS.CURRENT_TAB = 2;
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            ListView leads = home.get().findViewById(R.id.lvLeads);
            List<String> first = rows(leads, R.id.tvLeadFirmName);
            // Pausing and resuming loads from page one again, so the rows equal the first page
            // with nothing appended.
            home.pause().resume();
            settle();
            assertEquals(first, rows(leads, R.id.tvLeadFirmName));
        } finally {
            CONSTANTS.NUM_PER_PAGE = 10;
        }
    }

    @Test
    public void adminLeadNeedsAnExecutiveAndTheLocationOfTheLastPicks() throws Exception {
        loginAs("admin@bizgrow.test");
        AddLeadActivity add = Robolectric.buildActivity(AddLeadActivity.class).setup().get();
        // The districts request fails, so an error toast shows and no picker dialog stays open.
        server.failing.add("location/districts/");
        choose(add, R.id.tvState, "Maharashtra");
        waitFor("error", () -> CONSTANTS.COMMON_EXCEPTION_MSG.equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.failing.clear();
        type(add, R.id.etFirmName, "Kale Agro");
        type(add, R.id.etOwnerName, "Suresh Kale");
        type(add, R.id.etEmail, "suresh@example.com");
        type(add, R.id.etMobile, "9822077000");
        type(add, R.id.etWhatsappNumber, "9822077000");
        type(add, R.id.etAddressLine1, "Station Road");
        choose(add, R.id.tvProduct, "Water Filter");
        choose(add, R.id.tvLeadStatus, "Warm");
        choose(add, R.id.tvLeadSource, "FROM ADMIN");
        choose(add, R.id.tvState, "Maharashtra");
        choose(add, R.id.tvDistrict, "Pune");
        choose(add, R.id.tvTaluka, "Haveli");
        // Picking a new district clears the taluka chosen under the old one.
        choose(add, R.id.tvDistrict, "Nashik");
        assertEquals("", text(add, R.id.tvTaluka));
        choose(add, R.id.tvTaluka, "Niphad");
        // Picking a new state clears the district and taluka, so submitting reports the district
        // first.
        choose(add, R.id.tvState, "Karnataka");
        add.findViewById(R.id.btnAddLead).performClick();
        assertEquals("Please select district", String.valueOf(((TextView) add.findViewById(R.id.tvDistrict)).getError()));
        assertEquals("", text(add, R.id.tvTaluka));
        choose(add, R.id.tvDistrict, "Belagavi");
        choose(add, R.id.tvTaluka, "Gokak");
        add.findViewById(R.id.btnAddLead).performClick();
        // The admin must pick a sales executive for the lead.
        assertEquals("Please select sales executive", String.valueOf(((TextView) add.findViewById(R.id.tvSE)).getError()));
        choose(add, R.id.tvSE, "Sunil Jadhav");
        add.findViewById(R.id.btnAddLead).performClick();
        waitFor("lead saved", add::isFinishing);
        synchronized (server.db) {
            JSONObject lead = server.db.find("leads", "firmName", "Kale Agro");
            assertEquals(3, lead.getInt("userId"));
            // The lead goes to user 3 with Gokak, taluka 5, the last place picked.
            assertEquals(5, lead.getInt("talukaId"));
        }
    }
}
