/*
 * Stand-in server (stubs/server): attendance, holidays and leaves.
 * Tables: attendance {attendanceId, userId, status, attendanceDate, createdAt} (marked elsewhere; the
 * seed holds some), holidays {holidayId, holiday, holidayDate}, leaves {leaveId, userId, reason,
 * fromDate, toDate, leaveStatus, approvedFromDate, approvedToDate, remark, approveUserId, createdAt}.
 * Lists add the user as the session holds it ("user").
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class AttendanceApi {

    static void register(StubServer s) {
        Db db = s.db;
        // Own attendance (userNo), a manager's team (id) or, with neither, everyone's.
        s.route("attendance/list", req -> {
            List<JSONObject> rows = ofUsers(db, "attendance", req);
            rows.sort(Comparator.comparingInt(r -> r.optInt("attendanceId")));
            return StubServer.ok(withUser(db, StubServer.page(rows, req)));
        });
        // The user's present days in the month of the date segment after the user number, a
        // JavaScript Date string such as "Sun May 12 2019 11:11:56 GMT+0530 (India Standard Time)".
        s.prefix("attendance/present/", req -> {
            String[] parts = req.rest.split("/", 2);
            JSONObject user = db.userByNumber(parts[0]);
            if (user == null) return StubServer.fail("User not found");
            String[] when = parts[1].split(" ");
            String month = new SimpleDateFormat("yyyy-MM").format(
                    new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).parse(when[1] + " " + when[3]));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : db.where("attendance", "userId", user.get("userId"))) {
                if ("Present".equalsIgnoreCase(a.optString("status"))
                        && a.optString("attendanceDate").startsWith(month)) rows.add(a);
            }
            rows.sort(Comparator.comparing(r -> r.optString("attendanceDate")));
            JSONArray out = new JSONArray();
            for (JSONObject a : rows) {
                out.put(new JSONObject().put("attendanceId", a.getInt("attendanceId"))
                        .put("fromDate", a.getString("attendanceDate")).put("status", a.get("status")));
            }
            return StubServer.ok(out);
        });
        s.route("holiday/list", req -> {
            List<JSONObject> rows = new ArrayList<>(db.table("holidays"));
            rows.sort(Comparator.comparing(r -> r.optString("holidayDate")));
            return StubServer.ok(new JSONArray(rows.toString()));
        });
        // Own leaves (userNo), a manager's team's leaves (id) or, with neither, everyone's; newest
        // fromDate first.
        s.route("leave/list", req -> {
            List<JSONObject> rows = ofUsers(db, "leaves", req);
            rows.sort(Comparator.comparing((JSONObject r) -> r.optString("fromDate"))
                    .thenComparingInt(r -> r.optInt("leaveId")));
            return StubServer.ok(withUser(db, StubServer.page(rows, req)));
        });
        s.route("leave/apply", req -> {
            JSONObject user = db.user(req.str("userId"));
            String from = req.str("fromDate"), to = req.str("toDate"), reason = req.str("reason");
            if (user == null) return StubServer.fail("User not found");
            if (empty(from) || empty(to)) return StubServer.fail("Please select from and to dates");
            if (to.compareTo(from) < 0) return StubServer.fail("To date cannot be before from date");
            if (empty(reason)) return StubServer.fail("Please enter reason");
            JSONObject leave = new JSONObject();
            leave.put("leaveId", db.nextId("leaves", "leaveId"));
            leave.put("userId", user.getInt("userId"));
            leave.put("reason", reason);
            leave.put("fromDate", from);
            leave.put("toDate", to);
            leave.put("leaveStatus", "Pending");
            leave.put("approvedFromDate", JSONObject.NULL);
            leave.put("approvedToDate", JSONObject.NULL);
            leave.put("remark", JSONObject.NULL);
            leave.put("approveUserId", JSONObject.NULL);
            leave.put("createdAt", Db.now());
            db.table("leaves").add(leave);
            return StubServer.ok("Leave applied successfully", leave);
        });
        s.route("leave/update", req -> {
            JSONObject leave = db.find("leaves", "leaveId", req.str("leaveId"));
            String status = req.str("leaveStatus");
            if (leave == null) return StubServer.fail("Leave not found");
            if (db.user(req.str("approveUserId")) == null) return StubServer.fail("User not found");
            if (!"Approved".equals(status) && !"Rejected".equals(status)) return StubServer.fail("Please select status");
            leave.put("leaveStatus", status);
            leave.put("approvedFromDate", Db.orNull(empty(req.str("approvedFromDate")) ? null : req.str("approvedFromDate")));
            leave.put("approvedToDate", Db.orNull(empty(req.str("approvedToDate")) ? null : req.str("approvedToDate")));
            leave.put("remark", Db.orNull(empty(req.str("remark")) ? null : req.str("remark")));
            leave.put("approveUserId", Integer.parseInt(req.str("approveUserId")));
            return StubServer.ok("Leave " + status.toLowerCase() + " successfully", leave);
        });
    }

    /** Rows of one table whose userId is the userNo's user, one of manager id's team, or all. */
    private static List<JSONObject> ofUsers(Db db, String table, StubServer.Request req) throws Exception {
        List<Integer> ids = null;
        if (req.str("userNo") != null) {
            JSONObject user = db.userByNumber(req.str("userNo"));
            ids = new ArrayList<>();
            if (user != null) ids.add(user.getInt("userId"));
        } else if (req.str("id") != null) {
            ids = db.teamOf(req.str("id"));
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : db.table(table)) {
            if (ids == null || ids.contains(row.optInt("userId"))) out.add(row);
        }
        return out;
    }

    /** Copies of the rows, each with its user as the session holds it. */
    private static JSONArray withUser(Db db, JSONArray rows) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            row.put("user", Db.orNull(db.userView(db.user(row.opt("userId")))));
            out.put(row);
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
