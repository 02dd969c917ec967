/*
 * Drives the expense lists of the manager and the admin, the manager's update form and the
 * executive's PDF expense report under Robolectric, checking both the screens and server.db.
 * openHome logs in and selects a Home tab. list waits for a given number of data rows, and row
 * finds a row by its date. decide carries one pending expense through the update screen and
 * returns the intent that relaunches Home. The caller builds Home from it to go on. The page size
 * is static and some tests change it, so it is reset after every test.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.activity.ReportExpensesActivity;
import com.elrivel.bizgrow.view.ui.activity.UpdateExpensesActivity;
import com.elrivel.bizgrow.view.ui.fragments.admin.AdminSMSEExpensesFragment;
import com.google.android.material.tabs.TabLayout;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest extends ServerSupport {

    @After
    public void pageSize() {
        // This resets the page size to 10 after each test, the size that the row counts in these
        // tests assume.
        CONSTANTS.NUM_PER_PAGE = 10;
    }

    private HomeActivity openHome(String email, int tab) throws Exception {
        loginAs(email);
        CONSTANTS.CURRENT_TAB = tab;
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static ListView list(HomeActivity home, int rows) {
        ListView lv = home.findViewById(R.id.lvExpenses);
        // The count of data rows is the adapter's count less the footer. The wait needs that exact
        // number, so a page too many fails as well.
        waitFor(rows + " expense rows", () -> lv.getAdapter().getCount() - 1 == rows); // less the footer
        return lv;
    }

    /** The row of the expense dated so, freshly made by the list's adapter. */
    private static View row(ListView lv, String date) {
        // The scan stops before the last position, the footer.
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Rows are matched on their whole date text, including the "Date : " label.
            if (("Date : " + date).equals(text(v, R.id.tvEDate))) return v;
        }
        throw new AssertionError("no row dated " + date);
    }

    /** The manager opens a pending expense of the list, picks the status, types the remark, sends. */
    private Intent decide(HomeActivity home, String date, String status, String remark) {
        // Tapping a pending row sets the tab to 6 and finishes Home, which starts
        // UpdateExpensesActivity.
        row(list(home, 8), date).performClick();
        assertEquals(6, CONSTANTS.CURRENT_TAB);
        assertTrue(home.isFinishing());
        UpdateExpensesActivity update = Robolectric.buildActivity(UpdateExpensesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        update.findViewById(R.id.tvManagerStatus).performClick();
        ListView statuses = ShadowDialog.getLatestDialog().findViewById(R.id.lvTalukaList);
        // The picker's row 0 is Approved and row 1 is Rejected. Any status other than "Approved"
        // picks row 1.
        statuses.getAdapter().getView(status.equals("Approved") ? 0 : 1, null, statuses).performClick();
        ((EditText) update.findViewById(R.id.etManagerRemark)).setText(remark);
        update.findViewById(R.id.btnUpdateExpense).performClick();
        waitFor("update", update::isFinishing);
        // The toast is built from the lower-cased status. For example, "Approved" gives "Expense
        // approved successfully".
        assertEquals("Expense " + status.toLowerCase() + " successfully", latestToast());
        // This is the Home intent the update screen started on finishing.
        return shadowOf(update).getNextStartedActivity();
    }

    @Test
    public void managerApprovesOneTeamExpenseAndRejectsAnother() throws Exception {
        HomeActivity home = openHome("manager@bizgrow.test", 6);
        row(list(home, 8), "2026-03-03").performClick();
        // An already approved expense cannot be updated, and only a toast appears.
        assertEquals("You cannot update Approved expense", latestToast());

        // The form's checks, in the code's order: remark, then status.
        row(list(home, 8), "2026-03-20").performClick();
        UpdateExpensesActivity update = Robolectric.buildActivity(UpdateExpensesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The remark is checked first, so the status error shows only once the remark is filled.
        update.findViewById(R.id.btnUpdateExpense).performClick();
        assertEquals("Please enter remark", ((EditText) update.findViewById(R.id.etManagerRemark)).getError());
        ((EditText) update.findViewById(R.id.etManagerRemark)).setText("ok");
        update.findViewById(R.id.btnUpdateExpense).performClick();
        assertEquals("Please select status", ((TextView) update.findViewById(R.id.tvManagerStatus)).getError());

        // The expense of 2026-03-20 is approved on a fresh Home. A Home built from the returned
        // intent then rejects the expense of 2026-03-12.
        home = Robolectric.buildActivity(HomeActivity.class, decide(openHome("manager@bizgrow.test", 6),
                "2026-03-20", "Approved", "Bills checked")).setup().get();
        home = Robolectric.buildActivity(HomeActivity.class, decide(home, "2026-03-12", "Rejected", "No bill"))
                .setup().get();
        ListView lv = list(home, 8);
        View approved = row(lv, "2026-03-20"), rejected = row(lv, "2026-03-12");
        assertEquals("Kiran More", text(approved, R.id.tvSEName));
        assertEquals("APPROVED", text(approved, R.id.tvEStatus));
        assertEquals("Manager status : APPROVED - Bills checked", text(approved, R.id.tvManagerStatusNRemark));
        assertEquals("REJECTED", text(rejected, R.id.tvEStatus));
        assertEquals("Manager status : REJECTED - No bill", text(rejected, R.id.tvManagerStatusNRemark));
        synchronized (server.db) {
            JSONObject stored = server.db.find("expenses", "expenseId", 907);
            assertEquals("Approved", stored.getString("status"));
            // The deciding manager's user id, 2, is stored with the expense.
            assertEquals(2, stored.getInt("managerId"));
        }
    }

    @Test
    public void adminPagesAllExpensesAndFiltersByRole() throws Exception {
        HomeActivity home = openHome("admin@bizgrow.test", 7);
        ListView lv = list(home, 10);
        // Tapping the footer text asks for the next page.
        TextView more = home.findViewById(R.id.tvNoMoreData);
        more.performClick();
        // The second tap adds two rows, making 12.
        list(home, 12);
        more.performClick();
        // The next tap finds nothing more, and the footer says so.
        waitFor("end of the list", () -> CONSTANTS.NO_DATA_MSG.equals(more.getText().toString()));
        View first = row(lv, "2026-03-22");
        assertEquals("Manoj Patil", text(first, R.id.tvSEName));
        assertEquals("(Sales Manager)", text(first, R.id.tvRole));
        assertEquals("Claim Amount : 1800 Rs.", text(first, R.id.tvEAmount));
        first.performClick();
        // The admin may not act on an expense, so tapping the row only shows a toast.
        assertEquals("You are not authorised to perform any action on it", latestToast());

        TabLayout variants = home.findViewById(R.id.variantTabs);
        // Variant tab 2 shows managers' expenses and tab 1 shows executives' expenses.
        variants.getTabAt(2).select();
        ListView managers = list(home, 4);
        assertEquals("Travelled by : Car", text(row(managers, "2026-03-08"), R.id.tvTravelledBy));
        variants.getTabAt(1).select();
        ListView executives = list(home, 6); // the executives' rows of the newest page
        assertEquals("(Sales Executive)", text(row(executives, "2026-03-10"), R.id.tvRole));
    }

    @Test
    public void adminRoleTabsPagePastOtherRolesAndSurviveRecreation() throws Exception {
        CONSTANTS.NUM_PER_PAGE = 4; // the first page holds only managers' expenses
        HomeActivity home = openHome("admin@bizgrow.test", 7);
        ((TabLayout) home.findViewById(R.id.variantTabs)).getTabAt(1).select();
        TextView more = home.findViewById(R.id.tvNoMoreData);
        // Page 1 holds no executive's expense, so the footer shows the end message at first.
        waitFor("no executive on page 1", () -> CONSTANTS.NO_DATA_MSG.equals(more.getText().toString()));
        // A tap still pages on. The role filter is applied to each fetched page, and this gives
        // four executive rows.
        more.performClick();
        assertEquals("(Sales Executive)", text(row(list(home, 4), "2026-03-20"), R.id.tvRole));

        // A plain host activity holds the role fragment, built with the "Sales Manager" argument.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AdminSMSEExpensesFragment("Sales Manager")).commitNow();
        ListView managers = host.recreate().get().findViewById(R.id.lvExpenses); // as after a rotation
        // After recreation the list still loads the four manager rows.
        waitFor("managers' expenses after recreation", () -> managers.getAdapter().getCount() - 1 == 4);
        assertEquals("(Sales Manager)", text(row(managers, "2026-03-22"), R.id.tvRole));
    }

    @Test
    public void adminFooterTapsWhileAPageLoadsAskOnce() throws Exception {
        HomeActivity home = openHome("admin@bizgrow.test", 7);
        ListView lv = list(home, 10);
        // From here, answers are delayed by 500 ms, so both taps fall within one pending request.
        server.delays.put("expense/list", 500L);
        TextView more = home.findViewById(R.id.tvNoMoreData);
        more.performClick();
        more.performClick();
        list(home, 12);
        settle();
        // There are still 12 rows, so the second tap added no duplicate page.
        assertEquals(12, lv.getAdapter().getCount() - 1);
        // There are two hits: the first page and one request for both taps.
        assertEquals(2, (int) server.hits.get("expense/list"));
        resumeWhileAPageLoads(7, 0, R.id.lvExpenses, "expense/list");
    }

    /**
     * The month is zero-based, as in DatePicker. So 0 is January, and 2 with day 31 gives 31
     * March.
     */
    private static void pickDate(ReportExpensesActivity report, int id, int year, int month, int day) {
        report.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog's button posts its click
    }

    @Test
    public void executiveMakesExpenseReportPdf() throws Exception {
        HomeActivity home = openHome("executive@bizgrow.test", 5);
        home.findViewById(R.id.btnOpenExpenseReport).performClick();
        assertEquals(ReportExpensesActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(Menu.FIRST + 2); // HomeActivity.MENU_EXPENSE_REPORT
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportExpensesActivity.class.getName(), open.getComponent().getClassName());

        // Storage permission is granted before the report activity is built.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReportExpensesActivity report = Robolectric.buildActivity(ReportExpensesActivity.class, open).setup().get();
        View make = report.findViewById(R.id.btnReportExpense);
        make.performClick();
        // Pressing make with no dates reports the from date first, then the to date.
        assertEquals("Please select from date", latestToast());
        pickDate(report, R.id.tvFromDate, 2025, 0, 1);
        make.performClick();
        assertEquals("Please select to date", latestToast());
        pickDate(report, R.id.tvToDate, 2025, 11, 31);
        make.performClick();
        // 2025 holds no expenses, so making the report only gives the no-data toast.
        waitFor("no expenses in 2025", () -> CONSTANTS.NO_DATA_MSG.equals(latestToast()));

        pickDate(report, R.id.tvFromDate, 2026, 2, 1);
        pickDate(report, R.id.tvToDate, 2026, 2, 31);
        // The date shows without zero padding and with a one-based month: picker month 2 gives
        // "3".
        assertEquals("2026-3-31", ((TextView) report.findViewById(R.id.tvToDate)).getText().toString());
        make.performClick();
        waitFor("the PDF dialog", () -> {
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog, so it is skipped to wait for the result dialog.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(done).getMessage().toString();
        String prefix = "PDF created successfully at location ";
        assertTrue(message, message.startsWith(prefix));

        // The file path is the message after the prefix, and page 1 is read back with iText.
        PdfReader pdf = new PdfReader(message.substring(prefix.length()));
        String text = PdfTextExtractor.getTextFromPage(pdf, 1);
        pdf.close();
        assertTrue(text, text.contains("Name of Officer  : Sunil Jadhav\nDesignation  : Sales Executive\n"
                + " Date : From : 2026-3-1, To  : 2026-3-31\nTotal expense : 2500.0 Approved amount : 800.0\n"));
        // Eleven columns: each header and each row on one line (narrow cells wrap onto the next).
        assertTrue(text, text.contains("\nSR Date Expen Amou Mode From To Place Appro Status Mana\n"));
        assertTrue(text, text.contains("\n3 2026- Travel 850 Bike Pune Nashi Nashi 800 Appro Appro\n"));
    }
}
