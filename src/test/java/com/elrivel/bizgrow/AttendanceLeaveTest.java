/*
 * Robolectric tests for attendance lists, attendance calendars and leave requests as seen by an
 * executive, a manager and the admin. Each test logs in, sets CONSTANTS.CURRENT_TAB before
 * building HomeActivity so the matching attendance tab opens, and works through the floating menu,
 * its sheets (dialogs holding lists) and the leave screens. Screens are chained by reading the
 * Intent one activity started and building the next from it; server results are awaited, never
 * assumed. CONSTANTS.NUM_PER_PAGE and CURRENT_TAB are static and shared between tests; some tests
 * change the page size, and pageSize sets it back to 10 after each test.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.ActivityViewAttendance;
import com.elrivel.bizgrow.view.ui.activity.ApplyLeaveActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.activity.LeaveApproveActivity;
import com.elrivel.bizgrow.view.ui.fragments.admin.AdminSMSEAttendanceFragment;
import com.github.clans.fab.FloatingActionMenu;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AttendanceLeaveTest extends ServerSupport {

    /**
     * Login emails for the three roles: sales executive, sales manager and admin.
     */
    private static final String SE = "executive@bizgrow.test", SM = "manager@bizgrow.test", ADMIN = "admin@bizgrow.test";

    /**
     * NUM_PER_PAGE is static, so without this a test that sets 1 or 5 would change paging for
     * every test after it.
     */
    @After
    public void pageSize() {
        CONSTANTS.NUM_PER_PAGE = 10;
    }

    /**
     * Logs in and sets the tab before setup(), so Home opens straight on that tab. The tests use 4
     * for the executive, 5 for the manager and 6 for the admin.
     */
    private HomeActivity home(String email, int tab) throws Exception {
        loginAs(email);
        CONSTANTS.CURRENT_TAB = tab;
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The fragment alone on a plain screen, then the screen recreated as after a rotation. */
    private static AppCompatActivity recreated(Fragment fragment) {
        // A bare AppCompatActivity hosts the fragment, so the fragment is tested without Home
        // around it.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow adds the fragment synchronously, so it exists before the recreation.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Returns the new activity instance, so lookups on it find the views of the fragment as
        // restored, not the first instance's.
        return host.recreate().get();
    }

    /** Waits for the floating menu to appear, opens it and taps one of its buttons. */
    private static void fab(Activity home, int id) {
        // menu_yellow is the floating menu on every screen passed in here.
        FloatingActionMenu menu = home.findViewById(R.id.menu_yellow);
        // Runs the main looper 500 ms forward so the menu has had time to show; the assertion
        // fails the test if it is still hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(menu.isMenuButtonHidden());
        // Opens the menu without animation so its buttons can be tapped at once.
        menu.open(false);
        home.findViewById(id).performClick();
    }

    /** The list of the sheet a menu button opened, once its rows (or message) have arrived. */
    private static ListView sheet(Activity home, int fabId, int listId) {
        fab(home, fabId);
        // Assumes the sheet is the most recent dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView lv = dialog.findViewById(listId);
        // A set adapter is what counts as arrived, even if the rows are only a message.
        waitFor("sheet rows", () -> lv.getAdapter() != null);
        return lv;
    }

    /**
     * Footer views are subtracted because a ListView with footers counts them in its adapter. With
     * no adapter yet, the count is 0.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        // Inflates a fresh row view each call (convertView is null). A view returned earlier is
        // not the one on screen, but its own listeners still work.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The row whose text at id is the given text. */
    private static View rowWith(ListView lv, int id, String text) {
        // Returns the first match. Each call to row builds a new view, so the returned view is
        // separate from the one compared.
        for (int i = 0; i < rows(lv); i++) {
            if (text(row(lv, i), id).equals(text)) return row(lv, i);
        }
        // A missing row fails the test with the text looked for.
        throw new AssertionError("No row with " + text);
    }

    /**
     * Reads the text color now set on a TextView, for comparison with res(...).
     */
    private static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Turns a color resource id into its color value, the same kind getCurrentTextColor returns.
     */
    private static int res(int colorId) {
        return app().getResources().getColor(colorId);
    }

    /**
     * Expects date as yyyy-MM-dd and checks that the view shows exactly that string after the
     * pick.
     */
    private static void pickDate(Activity a, int viewId, String date) {
        a.findViewById(viewId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        // DatePicker months are zero-based: "2027-03-10" becomes updateDate(2027, 2, 10).
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the view's text is set before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date, ((TextView) a.findViewById(viewId)).getText().toString());
    }

    /** Applies for a leave from the attendance tab; back on Home at the same tab. */
    private HomeActivity applyLeave(HomeActivity home, String from, String to, String reason) {
        // Reads the tab before leaving Home, to check afterwards that applying a leave kept it.
        int tab = CONSTANTS.CURRENT_TAB;
        fab(home, R.id.fabApplyLeave);
        ApplyLeaveActivity apply = Robolectric.buildActivity(ApplyLeaveActivity.class, next(home, ApplyLeaveActivity.class)).setup().get();
        pickDate(apply, R.id.tvFromDate, from);
        pickDate(apply, R.id.tvToDate, to);
        ((EditText) apply.findViewById(R.id.etReason)).setText(reason);
        apply.findViewById(R.id.btnApplyLeave).performClick();
        waitFor("leave applied", apply::isFinishing);
        assertEquals("Leave applied successfully", latestToast());
        // The leave screen must not change CURRENT_TAB, so the Home it starts opens on the same
        // tab.
        assertEquals(tab, CONSTANTS.CURRENT_TAB);
        // Home is rebuilt from the Intent the leave screen started.
        return Robolectric.buildActivity(HomeActivity.class, next(apply, HomeActivity.class)).setup().get();
    }

    /** As the manager, approves or rejects the team leave with the reason; back on Home. */
    private HomeActivity decide(HomeActivity home, String reason, String status, String from, String to, String remark) {
        // Rows are found by their reason text. The manager's team sheet labels it "Leave reason :
        // ", while the executive's own sheet uses "Reason : ".
        ListView team = sheet(home, R.id.fabAppliedLeaves, R.id.lvLeave);
        View leave = rowWith(team, R.id.tvReason, "Leave reason : " + reason);
        assertEquals("PENDING", text(leave, R.id.tvLeaveStatus));
        assertEquals(res(R.color.colorYellow), color(leave, R.id.tvLeaveStatus));
        // The approve link sets tab 5 and finishes Home; the approval screen is then built from
        // the Intent Home started.
        leave.findViewById(R.id.tvApproveLeave).performClick();
        assertEquals(5, CONSTANTS.CURRENT_TAB);
        assertTrue(home.isFinishing());
        LeaveApproveActivity approve = Robolectric.buildActivity(LeaveApproveActivity.class, next(home, LeaveApproveActivity.class)).setup().get();
        approve.findViewById(R.id.btnUpdateLeave).performClick();
        // Saving without a status stops on the status field.
        assertEquals("Please select status", ((TextView) approve.findViewById(R.id.tvLeaveStatus)).getError());
        approve.findViewById(R.id.tvLeaveStatus).performClick();
        // The status chooser reuses the taluka list ids, so the dialog is searched with
        // lvTalukaList and tvTalukaName.
        ListView statuses = ShadowDialog.getLatestDialog().findViewById(R.id.lvTalukaList);
        rowWith(statuses, R.id.tvTalukaName, status).findViewById(R.id.tvTalukaName).performClick();
        // Dates are picked only when a range is given, as for an approval. A rejection passes null
        // and keeps the dates from the request.
        if (from != null) {
            pickDate(approve, R.id.tvFromDate, from);
            pickDate(approve, R.id.tvToDate, to);
        }
        ((EditText) approve.findViewById(R.id.etRemark)).setText(remark);
        approve.findViewById(R.id.btnUpdateLeave).performClick();
        waitFor("leave updated", approve::isFinishing);
        // After saving, the returned Home comes from the Intent the approval screen started.
        return Robolectric.buildActivity(HomeActivity.class, next(approve, HomeActivity.class)).setup().get();
    }

    /**
     * Also checks that tapping the footer at the end of the list asks for more, gets nothing and
     * shows NO_DATA_MSG, with the row count unchanged.
     */
    @Test
    public void executiveSeesOwnAttendancePagedAndTheHolidays() throws Exception {
        HomeActivity home = home(SE, 4);
        ListView lv = home.findViewById(R.id.lvAttendance);
        // The seed gives the executive 5 attendance rows, fewer than a page of 10.
        waitFor("attendance", () -> rows(lv) == 5);
        assertEquals("2026-05-08 - ", text(row(lv, 0), R.id.tvAttendanceDate));
        assertEquals("PRESENT", text(row(lv, 0), R.id.tvAttendanceStatus));
        assertEquals("ABSENT", text(row(lv, 1), R.id.tvAttendanceStatus));
        TextView more = home.findViewById(R.id.tvNoMoreData);
        more.performClick();
        // The footer's text turning into NO_DATA_MSG marks that a further page came back empty.
        waitFor("end of list", () -> CONSTANTS.NO_DATA_MSG.equals(more.getText().toString()));
        assertEquals(5, rows(lv));

        // Public holidays open as a sheet from the floating menu; the seed has 5.
        ListView holidays = sheet(home, R.id.fabPubHolidays, R.id.lvPHolidays);
        assertEquals(5, rows(holidays));
        assertEquals("2026-01-26 - ", text(row(holidays, 0), R.id.tvDate));
        assertEquals("Republic Day", text(row(holidays, 0), R.id.tvDesc));
    }

    /**
     * Validation order: from date, to date, date order, then reason. The first three report by
     * toast, the reason by a field error.
     */
    @Test
    public void applyLeaveChecksDatesAndReason() throws Exception {
        loginAs(SE);
        int leaves;
        synchronized (server.db) {
            leaves = server.db.table("leaves").size();
        }
        ApplyLeaveActivity apply = Robolectric.buildActivity(ApplyLeaveActivity.class).setup().get();
        View send = apply.findViewById(R.id.btnApplyLeave);
        send.performClick();
        assertEquals("Please select from date", latestToast());
        pickDate(apply, R.id.tvFromDate, "2027-03-10");
        send.performClick();
        assertEquals("Please select to date", latestToast());
        pickDate(apply, R.id.tvToDate, "2027-03-09");
        send.performClick();
        // A to date one day before the from date is refused.
        assertEquals("To date cannot be before from date", latestToast());
        pickDate(apply, R.id.tvToDate, "2027-03-10");
        send.performClick();
        assertEquals("Please enter reason", ((EditText) apply.findViewById(R.id.etReason)).getError());
        // Lets any pending work finish, so the checks below would catch a request sent despite the
        // missing reason.
        settle();
        assertFalse(apply.isFinishing());
        synchronized (server.db) {
            assertEquals(leaves, server.db.table("leaves").size());
        }
    }

    /**
     * Covers both views of one leave: the manager sees upper-case statuses with colors and loses
     * the approve link once a leave is decided; the executive sees the decision, the narrowed
     * range and the remark.
     */
    @Test
    public void executiveAppliesTwiceManagerApprovesOneAndRejectsTheOther() throws Exception {
        HomeActivity home = home(SE, 4);
        home = applyLeave(home, "2027-01-10", "2027-01-12", "Family function");
        home = applyLeave(home, "2027-02-01", "2027-02-02", "Travel");
        ListView mine = sheet(home, R.id.fabAppliedLeaves, R.id.lvLeave);
        // The executive's own sheet shows the status in mixed case; the manager's sheet uses upper
        // case.
        assertEquals("Pending", text(rowWith(mine, R.id.tvReason, "Reason : Travel"), R.id.tvLeaveStatus));

        home = home(SM, 5);
        // The request is for 10 to 12 January; the approval narrows it to 10 to 11, and that range
        // is checked from the executive's side below.
        home = decide(home, "Family function", "Approved", "2027-01-10", "2027-01-11", "Enjoy");
        // Home, coming back from the approval, is still on the manager's attendance tab.
        assertEquals(5, CONSTANTS.CURRENT_TAB);
        home = decide(home, "Travel", "Rejected", null, null, "Quarter closing");
        ListView team = sheet(home, R.id.fabAppliedLeaves, R.id.lvLeave);
        View approved = rowWith(team, R.id.tvReason, "Leave reason : Family function");
        assertEquals("APPROVED", text(approved, R.id.tvLeaveStatus));
        assertEquals(res(R.color.colorGreen), color(approved, R.id.tvLeaveStatus));
        // A decided leave no longer offers the approve link.
        assertEquals(View.GONE, approved.findViewById(R.id.tvApproveLeave).getVisibility());
        View rejected = rowWith(team, R.id.tvReason, "Leave reason : Travel");
        assertEquals(res(R.color.colorRed), color(rejected, R.id.tvLeaveStatus));
        assertEquals("Sunil Jadhav", text(rejected, R.id.tvSEName));

        // Logs in as the executive again to see the manager's decisions.
        home = home(SE, 4);
        mine = sheet(home, R.id.fabAppliedLeaves, R.id.lvLeave);
        approved = rowWith(mine, R.id.tvReason, "Reason : Family function");
        assertEquals("Approved", text(approved, R.id.tvLeaveStatus));
        assertEquals(res(R.color.colorGreen), color(approved, R.id.tvLeaveStatus));
        assertEquals("Approved from : 2027-01-10 To 2027-01-11", text(approved, R.id.tvApprovedFromTo));
        assertEquals("Approval remark : Enjoy", text(approved, R.id.tvApprovalRemark));
        rejected = rowWith(mine, R.id.tvReason, "Reason : Travel");
        assertEquals("Rejected", text(rejected, R.id.tvLeaveStatus));
        // A rejection shows no approved range, but keeps the requested dates and the remark.
        assertEquals(View.GONE, rejected.findViewById(R.id.tvApprovedFromTo).getVisibility());
        assertEquals("Approval remark : Quarter closing", text(rejected, R.id.tvApprovalRemark));
        assertEquals("2027-02-01", text(rejected, R.id.tvFromDate));
    }

    /**
     * The manager's own leave shows up in the admin's sheet with an approve link and the manager's
     * name, but not with a link on the manager's own sheet. The admin's list pages from 10 to 11
     * rows and can be narrowed by role tab.
     */
    @Test
    public void managerSeesTeamAttendanceAndOwnLeavesAdminSeesEveryone() throws Exception {
        HomeActivity home = home(SM, 5);
        ListView lv = home.findViewById(R.id.lvAttendance);
        // The manager's team list holds 8 rows, each named with the role in parentheses.
        waitFor("team attendance", () -> rows(lv) == 8);
        assertEquals("Sunil Jadhav  (Sales Executive)", text(row(lv, 0), R.id.tvAttendanceName));
        // The manager's Home stays open behind the leave form.
        fab(home, R.id.fabApplyLeave);
        assertFalse(home.isFinishing());
        ApplyLeaveActivity apply = Robolectric.buildActivity(ApplyLeaveActivity.class, next(home, ApplyLeaveActivity.class)).setup().get();
        pickDate(apply, R.id.tvFromDate, "2027-04-05");
        pickDate(apply, R.id.tvToDate, "2027-04-06");
        ((EditText) apply.findViewById(R.id.etReason)).setText("Medical checkup");
        apply.findViewById(R.id.btnApplyLeave).performClick();
        waitFor("leave applied", apply::isFinishing);
        home = Robolectric.buildActivity(HomeActivity.class, next(apply, HomeActivity.class)).setup().get();
        // The manager's own leaves come from a separate menu button from the team's.
        ListView own = sheet(home, R.id.fabMyAppliedLeaves, R.id.lvLeave);
        View leave = rowWith(own, R.id.tvReason, "Leave reason : Medical checkup");
        assertEquals(View.GONE, leave.findViewById(R.id.tvApproveLeave).getVisibility());

        home = home(ADMIN, 6);
        ListView all = home.findViewById(R.id.lvAttendance);
        // With the default page size of 10, the admin's first page is full; the footer tap then
        // loads the one remaining row.
        waitFor("first page", () -> rows(all) == 10);
        ((TextView) home.findViewById(R.id.tvNoMoreData)).performClick();
        waitFor("second page", () -> rows(all) == 11);
        ListView leaves = sheet(home, R.id.fabAppliedLeaves, R.id.lvLeave);
        leave = rowWith(leaves, R.id.tvReason, "Reason : Medical checkup");
        assertEquals("Manoj Patil", text(leave, R.id.tvSEName));
        // The same leave the manager cannot act on here offers the admin an approve link.
        assertEquals(View.VISIBLE, leave.findViewById(R.id.tvApproveLeave).getVisibility());
        // Closes the sheet so the role tabs below are not behind a dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Role tabs as used here: tab 2 lists managers and tab 1 executives. Each selection
        // reloads lvAttendance, so the list is looked up again after every selection.
        TabLayout variants = home.findViewById(R.id.variantTabs);
        variants.getTabAt(2).select();
        ListView managers = home.findViewById(R.id.lvAttendance);
        waitFor("managers' attendance", () -> rows(managers) == 3);
        assertEquals("Manoj Patil  (Sales Manager)", text(row(managers, 2), R.id.tvAttendanceName));
        variants.getTabAt(1).select();
        ListView executives = home.findViewById(R.id.lvAttendance);
        waitFor("executives' attendance", () -> rows(executives) == 7);
    }

    /**
     * Picking a user in the admin's sheet passes that user's number to the calendar screen. The
     * calendar loads present days month by month, and tapping a day shows a toast.
     */
    @Test
    public void adminOpensAUsersAttendanceCalendar() throws Exception {
        HomeActivity home = home(ADMIN, 6);
        ListView users = sheet(home, R.id.fabViewAttendance, R.id.lvViewAttendance);
        rowWith(users, R.id.tvTalukaName, "Sunil Jadhav").findViewById(R.id.tvTalukaName).performClick();
        Intent intent = next(home, ActivityViewAttendance.class);
        // The calendar screen is identified by the user number extra "UserNum"; the name is shown
        // as the title.
        assertEquals("U1003", intent.getStringExtra("UserNum"));
        // A present day this month, besides the seed's days of May 2026.
        JSONObject today = new JSONObject().put("attendanceId", 899).put("userId", 3).put("status", "Present")
                .put("attendanceDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // Adds the row before the calendar is built, so the first month's load includes it. The
        // finally block below removes the same object whatever the outcome.
        synchronized (server.db) {
            server.db.table("attendance").add(today);
        }
        try {
            ActivityViewAttendance view = Robolectric.buildActivity(ActivityViewAttendance.class, intent).setup().get();
            assertEquals("Sunil Jadhav", view.getSupportActionBar().getTitle().toString());
            CompactCalendarView calendar = view.findViewById(R.id.compactcalendar_view);
            // Only the added row falls in the current month, so exactly 1 event is expected there.
            waitFor("this month's present day", () -> calendar.getEventsForMonth(new Date()).size() == 1);
            Calendar may = Calendar.getInstance();
            may.clear();
            // clear() first removes the current time, so the Calendar holds midnight on 1 May
            // 2026.
            may.set(2026, Calendar.MAY, 1);
            // Scrolling to May 2026 asks for that month.
            while (calendar.getFirstDayOfCurrentMonth().after(may.getTime())) calendar.scrollLeft();
            while (calendar.getFirstDayOfCurrentMonth().before(may.getTime())) calendar.scrollRight();
            // The seed holds 4 present days for this user in May 2026.
            waitFor("present days", () -> calendar.getEventsForMonth(may.getTime()).size() == 4);
            // A present day shows "Present". A day without an event, 7 May, shows its date
            // instead.
            tapDay(calendar, may, 8);
            assertEquals("Present", latestToast());
            tapDay(calendar, may, 7);
            assertTrue(latestToast().startsWith("Date:Thu May 07"));
        } finally {
            synchronized (server.db) {
                // Removes the added row by identity, restoring the table whether the assertions
                // passed or not.
                server.db.table("attendance").remove(today);
            }
        }
    }

    /**
     * The Name and UserNum extras are given directly, skipping the admin's sheet.
     */
    @Test
    public void calendarHidesItsLoaderWhenTheRequestFails() throws Exception {
        // Makes the present-days request fail from the start.
        server.failing.add("attendance/present/");
        Robolectric.buildActivity(ActivityViewAttendance.class, new Intent(app(), ActivityViewAttendance.class)
                .putExtra("Name", "Sunil Jadhav").putExtra("UserNum", "U1003")).setup();
        // The loader is captured before the failure is awaited; it must be hidden once the error
        // toast appears.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the error message", () -> CONSTANTS.COMMON_EXCEPTION_MSG.equals(latestToast()));
        assertFalse(loading.isShowing());
    }

    /**
     * With one row per page, the first page holds only a manager's row, so filtering it on the
     * executives tab leaves nothing to show. The footer still loads the next page. A role fragment
     * built directly and recreated still loads its role's rows.
     */
    @Test
    public void adminRoleTabsPagePastOtherRolesAndSurviveRecreation() throws Exception {
        CONSTANTS.NUM_PER_PAGE = 1; // the first page holds only the newest row, a manager's
        HomeActivity home = home(ADMIN, 6);
        ((TabLayout) home.findViewById(R.id.variantTabs)).getTabAt(1).select();
        ListView executives = home.findViewById(R.id.lvAttendance);
        TextView more = home.findViewById(R.id.tvNoMoreData);
        // An empty filtered page shows NO_DATA_MSG, even though the server returned a row.
        waitFor("no executive on page 1", () -> CONSTANTS.NO_DATA_MSG.equals(more.getText().toString()));
        // The footer asks for page 2, which holds an executive's row.
        more.performClick();
        waitFor("page 2", () -> rows(executives) == 1);
        assertEquals("Sunil Jadhav  (Sales Executive)", text(row(executives, 0), R.id.tvAttendanceName));

        // The fragment is built with its role as a constructor argument and then recreated. After
        // recreation it still lists managers only.
        ListView managers = recreated(new AdminSMSEAttendanceFragment("Sales Manager")).findViewById(R.id.lvAttendance);
        waitFor("managers' attendance after recreation", () -> rows(managers) == 1);
        assertEquals("Manoj Patil  (Sales Manager)", text(row(managers, 0), R.id.tvAttendanceName));
    }

    /**
     * A footer tap while page 1 is still loading must not ask for a page again. Then the shared
     * check for resuming mid-load runs on tab 4.
     */
    @Test
    public void executiveFooterTapWhileThePageLoadsAsksOnce() throws Exception {
        // Delays answers to the attendance list by 500 ms, so the footer tap below lands while
        // page 1 is in flight.
        server.delays.put("attendance/list", 500L);
        // Resuming Home sends the page 1 request; the delay keeps it open.
        HomeActivity home = home(SE, 4); // resuming asked for page 1
        home.findViewById(R.id.tvNoMoreData).performClick();
        ListView lv = home.findViewById(R.id.lvAttendance);
        waitFor("attendance", () -> rows(lv) == 5);
        settle();
        assertEquals(5, rows(lv));
        // Exactly one list request reached the server, so the footer tap added none.
        assertEquals(1, (int) server.hits.get("attendance/list"));
        // The shared check for resuming mid-load runs on tab 4's lvAttendance, with the attendance
        // list path.
        resumeWhileAPageLoads(4, 0, R.id.lvAttendance, "attendance/list");
    }

    /**
     * With the leaves table emptied, each leave sheet shows NO_DATA_MSG in its message view and
     * hides its progress bar. A pause and resume reloads attendance from page 1 instead of
     * appending.
     */
    @Test
    public void managerLeaveSheetsShowTheirOwnMessagesAndAttendanceStartsOverOnResume() throws Exception {
        // Copies the rows before clearing, so the finally block can put them back.
        List<JSONObject> leaves;
        synchronized (server.db) {
            leaves = new ArrayList<>(server.db.table("leaves"));
            server.db.table("leaves").clear();
        }
        try {
            // A page size of 5 matches the manager's first page checked below; pageSize restores
            // 10 afterwards.
            CONSTANTS.NUM_PER_PAGE = 5;
            loginAs(SM);
            CONSTANTS.CURRENT_TAB = 5;
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = controller.get();
            fab(home, R.id.fabAppliedLeaves);
            Dialog team = ShadowDialog.getLatestDialog();
            // The message is looked up through the dialog's decor view, since it is not a list
            // row.
            waitFor("no team leaves", () -> CONSTANTS.NO_DATA_MSG.equals(text(team.getWindow().getDecorView(), R.id.tvLeaveMessage)));
            assertEquals(View.GONE, team.findViewById(R.id.pbLeaves).getVisibility());
            team.dismiss();
            fab(home, R.id.fabMyAppliedLeaves);
            // Read at once without waiting: the own-leaves sheet must already show NO_DATA_MSG.
            assertEquals(CONSTANTS.NO_DATA_MSG, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvLeaveMessage));

            ListView lv = home.findViewById(R.id.lvAttendance);
            waitFor("first page", () -> rows(lv) == 5);
            // Pause and resume on the same Home instance.
            controller.pause().resume();
            // A second hit on the list path shows that resuming sent a new request.
            waitFor("the reload", () -> server.hits.get("attendance/list") == 2);
            settle();
            // Still 5 rows and the same first row, so the reload replaced page 1 rather than
            // adding it again to make 10.
            assertEquals(5, rows(lv));
            assertEquals("2026-05-08 - ", text(row(lv, 0), R.id.tvAttendanceDate));
        } finally {
            synchronized (server.db) {
                server.db.table("leaves").addAll(leaves);
            }
        }
    }

    /** Taps the day's cell, as drawn: a header row, then weeks from Monday (its first day). */
    private static void tapDay(CompactCalendarView calendar, Calendar month, int day) {
        // A laid-out calendar is needed: the cell size comes from its width and height.
        assertTrue(calendar.getWidth() > 0);
        // Draws once to an offscreen bitmap so the calendar has computed its cell layout before a
        // touch is hit-tested.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Cell index from 0, counting Monday as column 0. May 2026 starts on a Friday, so the
        // offset is (6 - 2 + 7) % 7 = 4, and day 8 gives index 4 + 7 = 11.
        int index = (month.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + day - 1;
        int w = calendar.getWidth() / 7, h = calendar.getHeightPerDay();
        // Aims at the centre of the cell. For index 11: column 11 % 7 = 4 and row 11 / 7 + 1 = 2,
        // the + 1 skipping the weekday header row.
        float x = (index % 7) * w + w / 2f, y = (index / 7 + 1) * h + h / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper so the toast from the tap is posted before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
