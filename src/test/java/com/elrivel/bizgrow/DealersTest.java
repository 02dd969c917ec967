/*
 * Drives Home's dealer list for each role and the dealer details screen under Robolectric, against
 * the test server that ServerSupport exposes as server. Expected lists come from the server's
 * stored leads, so the checks follow the data rather than fixed counts. home logs in and sets the
 * tab before it builds the activity. loadAllPages pulls every page through the list footer. row
 * and firms then read rows back from the unwrapped adapter. CONSTANTS.CURRENT_TAB and
 * CONSTANTS.NUM_PER_PAGE are static and shared across tests, so a test that changes the page size
 * restores it in a finally block.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.DealerDetailsActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.github.chrisbanes.photoview.PhotoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Home's Dealers tab for each role, the status change and the dealer details screen. */
@RunWith(RobolectricTestRunner.class)
public class DealersTest extends ServerSupport {

    /**
     * The order matters: the session is set first, then the tab, then the activity. setup() takes
     * the activity through create, start, resume and visible, so the list's first request is
     * already made when this returns. The tests pass 5 for the admin, 4 for the manager and 3 for
     * the executive.
     */
    static HomeActivity home(ServerSupport t, String email, int tab) throws Exception {
        t.loginAs(email);
        CONSTANTS.CURRENT_TAB = tab;
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Loads page after page through the list's footer until the server has no more. */
    static ListAdapter loadAllPages(Activity home) {
        ListView lv = home.findViewById(R.id.lvDealers);
        // The footer is the adapter's last position. A HeaderViewListAdapter hands back its own
        // footer view from getView, so taps and reads below act on the footer the list shows.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        View progress = footer.findViewById(R.id.pbLoadMore);
        TextView more = footer.findViewById(R.id.tvNoMoreData);
        while (true) {
            // The progress bar must be hidden again before the footer text is read, or the text
            // could still be the one from before the load.
            waitFor("a page of dealers", () -> progress.getVisibility() == View.GONE);
            // The loop ends only when the footer shows CONSTANTS.NO_DATA_MSG. Otherwise each pass
            // taps for one more page.
            if (CONSTANTS.NO_DATA_MSG.equals(more.getText().toString())) break;
            more.performClick();
        }
        // The wrapped adapter holds only the data rows, so the footer is left out of the counts
        // and positions.
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** The row whose firm name is the given one. */
    static View row(ListAdapter rows, String firm) {
        // Each row is built fresh with null convertView and parent. If two rows share a firm name,
        // the first one wins.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            if (firm.equals(text(row, R.id.tvFirmName))) return row;
        }
        // The search fails loudly rather than returning null, so a missing firm stops the test
        // here.
        throw new AssertionError("No row for " + firm);
    }

    /** Firm names of the stored dealers that pass the filter, newest first. */
    List<String> storedDealers(Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        // Every read of server.db in these tests holds its lock.
        synchronized (server.db) {
            for (JSONObject lead : server.db.table("leads")) {
                // The leads table holds both leads and dealers. Only rows whose status is "Dealer"
                // count, and the filter narrows them further.
                if ("Dealer".equals(lead.optString("status")) && filter.test(lead)) rows.add(lead);
            }
        }
        // Rows are sorted by descending leadId, so 408 comes before 400. A row with no leadId
        // reads as 0 and sorts last.
        rows.sort((a, b) -> b.optInt("leadId") - a.optInt("leadId"));
        List<String> firms = new ArrayList<>();
        for (JSONObject r : rows) firms.add(r.optString("firmName"));
        return firms;
    }

    /**
     * Returns the firm names of all rows in adapter order, for comparison with storedDealers.
     */
    static List<String> firms(ListAdapter rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) out.add(text(rows.getView(i, null, null), R.id.tvFirmName));
        return out;
    }

    /**
     * Robolectric records the intent a row tap starts instead of launching it. The test checks
     * that it targets DealerDetailsActivity and builds that activity itself.
     * getNextStartedActivity consumes the intent.
     */
    static DealerDetailsActivity openDetails(Activity home, View row) {
        row.performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DealerDetailsActivity.class.getName(), details.getComponent().getClassName());
        return Robolectric.buildActivity(DealerDetailsActivity.class, details).setup().get();
    }

    /**
     * Waits until Picasso shows the server's image (a failed load shows se_logo instead). Picasso
     * batches its answers with a delay, so the clock is moved on while waiting.
     */
    static void waitForImage(String what, ImageView view) {
        waitFor(what, () -> {
            // Each poll moves the main looper's clock on by 100 ms, so Picasso's delayed posts run
            // while the condition waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only a drawable of Picasso's own class passes, checked by name. A missing drawable,
            // or the placeholder from a failed load, keeps waiting.
            return view.getDrawable() != null
                    && view.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable");
        });
    }

    @Test
    public void eachRoleListsItsDealersPagedAndCallsOrMailsOne() throws Exception {
        HomeActivity admin = home(this, "admin@bizgrow.test", 5);
        List<String> all = storedDealers(l -> true);
        // There must be more than one page of dealers, so that the footer path is taken at least
        // once.
        assertTrue(all.size() > CONSTANTS.NUM_PER_PAGE);
        ListAdapter rows = loadAllPages(admin);
        // An exact match with the stored order shows that paging neither repeats nor skips a
        // dealer.
        assertEquals(all, firms(rows));

        View row = row(rows, "Patil Krishi Kendra");
        assertEquals("Mobile : 9822000400", text(row, R.id.tvMobile));
        assertEquals("Address : Shop 1, Main Road Near bus stand, Haveli, Pune", text(row, R.id.tvAddress));
        assertEquals("Added by : Sunil Jadhav - Sales Executive", text(row, R.id.tvAddedBy));
        assertEquals("ACTIVE", text(row, R.id.tvActiveStatus));
        // Tapping the mobile starts ACTION_DIAL with a tel: URI of the bare number, without the
        // label.
        row.findViewById(R.id.tvMobile).performClick();
        Intent dial = shadowOf(admin).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9822000400", dial.getDataString());
        row.findViewById(R.id.tvEmail).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the mail intent is read
        // from there.
        Intent mail = shadowOf(admin).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto: URI, the scheme-specific part is just the address.
        assertEquals("patil400@dealers.test", mail.getData().getSchemeSpecificPart());

        HomeActivity manager = home(this, "manager@bizgrow.test", 4);
        // Users 2, 3 and 4 are the manager's team, so the manager's list is their dealers only.
        Set<Integer> team = new HashSet<>(List.of(2, 3, 4));
        assertEquals(storedDealers(l -> team.contains(l.optInt("userId"))), firms(loadAllPages(manager)));

        HomeActivity executive = home(this, "executive@bizgrow.test", 3);
        ListAdapter own = loadAllPages(executive);
        // The executive sees only the dealers of user 3.
        assertEquals(storedDealers(l -> l.optInt("userId") == 3), firms(own));
        row(own, "Patil Krishi Kendra").findViewById(R.id.tvActiveStatus).performClick();
        // For an executive, tapping the status only shows a toast, and no dialog opens.
        assertEquals("You are not authorised to perform any action on it", latestToast());
    }

    @Test
    public void adminChangesStatusWithRemarkAndHomeReopensOnDealers() throws Exception {
        HomeActivity home = home(this, "admin@bizgrow.test", 5);
        View row = row(loadAllPages(home), "Sinnar Farm Supplies");
        String before = text(row, R.id.tvActiveStatus);
        // The expected status is worked out from what the row shows, so the test holds whichever
        // status the seed gives this dealer.
        String expected = before.equals("ACTIVE") ? "INACTIVE" : "ACTIVE";

        row.findViewById(R.id.tvActiveStatus).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first confirm has an empty remark. The button posts its click, so the main looper is
        // idled before the toast is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please add remark", latestToast());

        // The status is tapped again, and the dialog is read afresh from ShadowAlertDialog.
        row.findViewById(R.id.tvActiveStatus).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button names the target status. For example, an ACTIVE dealer offers
        // "CHANGE TO INACTIVE".
        assertEquals(before.equals("ACTIVE") ? "CHANGE TO INACTIVE" : "CHANGE TO ACTIVE",
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ((EditText) dialog.findViewById(R.id.tvActivationRemark)).setText("Verified documents");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A successful change finishes Home, and waitFor returns once isFinishing is true.
        waitFor("status change", home::isFinishing);
        assertEquals("Dealer status changed successfully", latestToast());
        // The tab stays 5, which is why the relaunched Home opens on Dealers.
        assertEquals(5, CONSTANTS.CURRENT_TAB);
        synchronized (server.db) {
            // Lead 408 is Sinnar Farm Supplies, and its remark is stored as typed.
            assertEquals("Verified documents", server.db.find("leads", "leadId", 408).getString("activationRemark"));
        }

        // Home is rebuilt from the intent the old Home started, then its title and the flipped
        // status are checked.
        Intent next = shadowOf(home).getNextStartedActivity();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("Dealers", again.getTitle().toString());
        assertEquals(expected, text(row(loadAllPages(again), "Sinnar Farm Supplies"), R.id.tvActiveStatus));
    }

    /** Lays the list out small, so that only a few rows show. */
    static void layOut(ListView lv) {
        // An exact 480 × 200 px size leaves room for only a few rows. This makes setSelection and
        // getFirstVisiblePosition meaningful.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 200);
    }

    /** Scrolls to the second row, loads the next page through the footer and gives the first row shown. */
    static int firstShownAfterNextPage(ListView lv) {
        // The list is read through its footer, as in loadAllPages.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        View progress = footer.findViewById(R.id.pbLoadMore);
        waitFor("the first page", () -> progress.getVisibility() == View.GONE);
        layOut(lv);
        // The list is laid out again after setSelection, because the selection only takes effect
        // on layout.
        lv.setSelection(1);
        layOut(lv);
        // This is a precondition: the list starts scrolled to row 1, so a jump back to 0 would
        // show.
        assertEquals(1, lv.getFirstVisiblePosition());
        footer.findViewById(R.id.tvNoMoreData).performClick();
        waitFor("the next page", () -> progress.getVisibility() == View.GONE);
        layOut(lv);
        // A result of 1 means the appended page kept the scroll position.
        return lv.getFirstVisiblePosition();
    }

    @Test
    public void nextPageKeepsTheScrollAndATapInFlightAsksNoPageTwice() throws Exception {
        int perPage = CONSTANTS.NUM_PER_PAGE;
        // A page size of 3 gives a second page quickly. The old value goes back in finally because
        // the constant is static.
        CONSTANTS.NUM_PER_PAGE = 3;
        try {
            assertEquals(1, firstShownAfterNextPage(home(this, "admin@bizgrow.test", 5).findViewById(R.id.lvDealers)));
            assertEquals(1, firstShownAfterNextPage(home(this, "executive@bizgrow.test", 3).findViewById(R.id.lvDealers)));
        } finally {
            CONSTANTS.NUM_PER_PAGE = perPage;
        }

        server.hits.clear();
        // dealer/list answers are delayed by 500 ms, so the footer tap below lands while the first
        // page is still loading.
        server.delays.put("dealer/list", 500L);
        HomeActivity admin = home(this, "admin@bizgrow.test", 5);
        ListView lv = admin.findViewById(R.id.lvDealers);
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        // The footer is tapped while the first request is in flight.
        footer.findViewById(R.id.tvNoMoreData).performClick();
        waitFor("the first page", () -> footer.findViewById(R.id.pbLoadMore).getVisibility() == View.GONE);
        settle();
        // Only one request was made, so the tap during the load asked for nothing.
        assertEquals(1, (int) server.hits.get("dealer/list"));
        // The list holds just the newest NUM_PER_PAGE dealers, with no second page added.
        assertEquals(storedDealers(l -> true).subList(0, CONSTANTS.NUM_PER_PAGE),
                firms(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()));
        resumeWhileAPageLoads(5, 0, R.id.lvDealers, "dealer/list");
    }

    /**
     * The adapter is kept before the sheet is closed with ivCloseDetails, and the test then reads
     * its rows. The sheet must be showing after the tap and gone after the close.
     */
    private static ListAdapter openSheet(DealerDetailsActivity details, int link, String header) {
        details.findViewById(link).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(header, ((TextView) sheet.findViewById(R.id.tvHeader)).getText().toString());
        ListAdapter items = ((ListView) sheet.findViewById(R.id.lvDealerDetails)).getAdapter();
        sheet.findViewById(R.id.ivCloseDetails).performClick();
        assertTrue(!sheet.isShowing());
        return items;
    }

    @Test
    public void adminSeesEveryDetailSheetAndProofImage() throws Exception {
        HomeActivity home = home(this, "admin@bizgrow.test", 5);
        ListAdapter rows = loadAllPages(home);
        DealerDetailsActivity details = openDetails(home, row(rows, "Patil Krishi Kendra"));
        // Each pair gives a view id name and its expected text. The name is turned into an id at
        // run time.
        String[][] fields = {{"tvDealerMobile", "Mobile no : 9822000400"}, {"tvDealerNo", "Dealer no : D400"},
                {"tvFirmName", "Firm : Patil Krishi Kendra"}, {"tvDealerWhatsapp", "Whatsapp no : 9822000400"},
                {"tvDealerEmail", "Email : patil400@dealers.test"}, {"tvDealerAddr", "Address : Shop 1, Main Road"},
                {"tvDealerName", "Owner name : Vijay Patil"}, {"tvBankName", "Bank name : State Bank of India"},
                {"tvBankAccNo", "Bank account no : 30123450400"}, {"tvBankIfsc", "IFSC : SBIN0001234"},
                {"tvGST", "GST no. : 27ABCDE0400F1Z5"}, {"tvNameStaff", "Working staff : Mahesh, Ravi"},
                {"tvTechnician", "Technician : Sunil Mane"}, {"tvTaluka", "Taluka : Haveli"},
                {"tvDistrict", "District : Pune"}, {"tvState", "State : Maharashtra"},
                {"tvCreatedAt", "Registered on : 2026-02-01 11:00:00"}};
        for (String[] f : fields) {
            // getIdentifier turns an id name such as "tvBankIfsc" into the R.id value of this
            // package.
            int id = details.getResources().getIdentifier(f[0], "id", details.getPackageName());
            assertEquals(f[1], ((TextView) details.findViewById(id)).getText().toString());
        }
        // For the admin, the update button is visible.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvUpdateDealer).getVisibility());

        ListAdapter interests = openSheet(details, R.id.tvInterestedIn, "Interested In");
        // This dealer has two interests, and the second row is Sprinkler Set.
        assertEquals(2, interests.getCount());
        assertEquals("Sprinkler Set", text(interests.getView(1, null, null), R.id.tvInterestedIn));
        View partner = openSheet(details, R.id.tvFirmDetails, "Firm details").getView(0, null, null);
        assertEquals("Partner : Ajay Patil", text(partner, R.id.tvPartnerName));
        assertEquals("Qualification : B.Sc. Agriculture", text(partner, R.id.tvQualification));
        View product = openSheet(details, R.id.tvProductHandle, "Products").getView(0, null, null);
        assertEquals("Product : Drip pipes", text(product, R.id.tvProduct));
        assertEquals("Manufacturer : Jain Irrigation", text(product, R.id.tvManufacturer));
        assertEquals("Area covered : Haveli", text(product, R.id.tvAreaCovered));
        assertEquals("Turnover : 25 lakh", text(product, R.id.tvTurnover));
        View branch = openSheet(details, R.id.tvDealerBraches, "Dealer Branches").getView(0, null, null);
        assertEquals("Office : Nashik godown", text(branch, R.id.tvOffice));
        assertEquals("Address : MIDC Road", text(branch, R.id.tvAddress));
        assertEquals("District : Nashik Taluka : Niphad", text(branch, R.id.tvTqDis));

        PhotoView aadhar = details.findViewById(R.id.ivAadharCard);
        waitForImage("Aadhaar image from the server", aadhar);
        // The Aadhaar view allows zoom up to ten times.
        assertEquals(10f, aadhar.getMaximumScale(), 0f);
        // This dealer's PAN card view is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.ivPanCard).getVisibility());

        // A dealer with nothing filled in: its sheets say so.
        DealerDetailsActivity bare = openDetails(home, row(rows, "Shree Pipes"));
        // An empty field keeps its label with nothing after it.
        assertEquals("Whatsapp no : ", text(bare.getWindow().getDecorView(), R.id.tvDealerWhatsapp));
        bare.findViewById(R.id.tvFirmDetails).performClick();
        // Firm details with no data give a toast, and no sheet opens.
        assertEquals("No data found try again later", latestToast());
    }
}
