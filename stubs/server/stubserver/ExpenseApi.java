/*
 * Stand-in server (stubs/server): expenses. The table "expenses" (seed-expenses.json) holds
 * each expense with "userId" (whose expense), "amount", "createdAt" and the keys the screens read;
 * "user" is added when a row is listed. Entering expenses is no job of the app.
 *   expense/list: {"id": managerId} the manager's team (SMSEExpensesFragment); {"userNo", "fromDate",
 *     "toDate"} one user's expenses dated in the range (ReportExpensesActivity); neither: every
 *     expense (AdminSMSEExpensesFragment, which filters on user.role.role itself). Newest first, paged.
 *   expense/manager-update: {managerId, managerRemark, managerStatus, expenseId}: the manager approves
 *     or rejects a pending expense of a team member; the expense takes the manager's status.
 */
package stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ExpenseApi {

    static void register(StubServer s) {
        Db db = s.db;
        s.route("expense/list", req -> {
            List<Integer> team = req.str("id") == null ? null : db.teamOf(req.str("id"));
            JSONObject owner = null;
            if (req.str("userNo") != null) {
                owner = db.userByNumber(req.str("userNo"));
                if (owner == null) return StubServer.fail("No such user");
            }
            Date from, to;
            try {
                from = date(req.str("fromDate"));
                to = date(req.str("toDate"));
            } catch (java.text.ParseException e) {
                return StubServer.fail("Please select valid dates");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : db.table("expenses")) {
                int userId = e.getInt("userId");
                if (team != null && !team.contains(userId)) continue;
                if (owner != null && owner.getInt("userId") != userId) continue;
                Date day = date(e.getString("expenseDate"));
                if (from != null && day.before(from) || to != null && day.after(to)) continue;
                JSONObject row = new JSONObject(e.toString());
                row.put("user", Db.orNull(db.userView(db.user(userId))));
                rows.add(row);
            }
            return StubServer.ok(StubServer.page(rows, req));
        });
        s.route("expense/manager-update", req -> {
            JSONObject e = db.find("expenses", "expenseId", req.str("expenseId"));
            String status = req.str("managerStatus");
            String remark = req.str("managerRemark");
            if (e == null) return StubServer.fail("No such expense");
            if (!"Approved".equals(status) && !"Rejected".equals(status)) return StubServer.fail("Please select status");
            if (remark == null || remark.trim().isEmpty()) return StubServer.fail("Please enter remark");
            if (!db.teamOf(req.str("managerId")).contains(e.getInt("userId"))) {
                return StubServer.fail("This expense is not of your team");
            }
            if (!"Pending".equalsIgnoreCase(e.getString("status"))) {
                return StubServer.fail("You cannot update " + e.getString("status") + " expense");
            }
            e.put("managerId", req.num("managerId", 0));
            e.put("managerStatus", status);
            e.put("managerRemark", remark);
            e.put("status", status);
            e.put("updatedAt", Db.now());
            return StubServer.ok("Expense " + status.toLowerCase() + " successfully", JSONObject.NULL);
        });
    }

    /** A day as the app sends it ("2026-3-5") or stores it ("2026-03-05"); null when absent. */
    private static Date date(String text) throws java.text.ParseException {
        if (text == null || text.trim().isEmpty()) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
        f.setLenient(false);
        return f.parse(text.trim());
    }
}
