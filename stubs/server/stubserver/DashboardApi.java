/*
 * Stand-in server (stubs/server): the four role dashboards. "/1" counts, "/2".."/5" graphs, all
 * computed from the stored rows that the caller's role may see: an admin every row, a sales manager
 * its own and its team's (Db.teamOf), a sales executive its own, a dealer the rows of its lead.
 * Rows are matched on "userId" (the staff member they belong to) and "dealerId" (a dealer's leadId,
 * whose lead's "userId" is the staff member the dealer belongs to).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DashboardApi {

    /** Which rows a dashboard counts. */
    private interface Scope {
        boolean sees(JSONObject row) throws Exception;
    }

    static void register(StubServer s) {
        Db db = s.db;
        s.prefix("dashboard/", req -> {
            String[] parts = req.rest.split("/");
            String role = parts[0];
            int graph = Integer.parseInt(parts[1]);
            Scope scope;
            List<Integer> staff = new ArrayList<>();
            switch (role) {
                case "admin":
                    scope = row -> true;
                    for (JSONObject u : db.table("users")) {
                        if (Db.isStaff(u)) staff.add(u.getInt("userId"));
                    }
                    break;
                case "manager": {
                    staff.addAll(db.staffOf(req.num("userId", -1)));
                    scope = row -> db.ownedBy(row, staff);
                    break;
                }
                case "executive": {
                    JSONObject u = db.userByNumber(req.str("userNo"));
                    int id = u == null ? -1 : u.getInt("userId");
                    staff.add(id);
                    scope = row -> db.ownedBy(row, staff);
                    break;
                }
                case "dealer": {
                    JSONObject u = db.user(req.num("id", -1));
                    int leadId = u == null ? -1 : u.optInt("leadId", -1);
                    scope = row -> row.optInt("dealerId", -2) == leadId || row.optInt("leadId", -2) == leadId;
                    break;
                }
                default:
                    return StubServer.fail("No such dashboard");
            }
            switch (graph) {
                case 1:
                    return StubServer.ok(counts(db, scope));
                case 2: {
                    JSONObject r = new JSONObject();
                    r.put("leadGraph", group(rows(db, "leads", scope, false), "status"));
                    r.put("dealerGraph", monthly(rows(db, "leads", scope, true), null));
                    if (role.equals("admin")) {
                        r.put("employeeDealerGraph", byEmployee(db, staff, rows(db, "leads", scope, true)));
                        r.put("employeeLeadGraph", byEmployee(db, staff, rows(db, "leads", scope, false)));
                    }
                    return StubServer.ok(r);
                }
                case 3: {
                    JSONObject r = new JSONObject();
                    r.put("complaintsGraph", group(rows(db, "complaints", scope, null), "status"));
                    r.put("expenseGraph", monthly(rows(db, "expenses", scope, null), "amount"));
                    r.put("targetGraph", targets(db, rows(db, "targets", scope, null)));
                    return StubServer.ok(r);
                }
                case 4:
                case 5: {
                    JSONArray arr = byEmployee(db, staff, rows(db, "leads", scope, graph == 5));
                    if (role.equals("manager")) return StubServer.ok(arr);
                    JSONObject r = new JSONObject();
                    r.put(graph == 4 ? "employeeLeadGraph" : "employeeDealerGraph", arr);
                    return StubServer.ok(r);
                }
                default:
                    return StubServer.fail("No such dashboard");
            }
        });
    }

    /** Rows of a table in scope; for leads, dealers (true), plain leads (false) or both (null). */
    private static List<JSONObject> rows(Db db, String table, Scope scope, Boolean dealers) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : db.table(table)) {
            if (!scope.sees(row)) continue;
            if (dealers != null && dealers != "Dealer".equalsIgnoreCase(row.optString("status"))) continue;
            out.add(row);
        }
        return out;
    }

    private static JSONObject counts(Db db, Scope scope) throws Exception {
        int complaints = 0, inProgress = 0, today = 0, processing = 0, dispatched = 0;
        double collection = 0;
        for (JSONObject c : rows(db, "complaints", scope, null)) {
            complaints++;
            if ("Inprogress".equalsIgnoreCase(c.optString("status"))) inProgress++;
        }
        for (JSONObject o : rows(db, "orders", scope, null)) {
            String status = o.optString("orderStatus");
            if (o.optString("createdAt").startsWith(Db.today())) today++;
            if (status.equalsIgnoreCase("Pending") || status.equalsIgnoreCase("Processing")) processing++;
            if (status.equalsIgnoreCase("Dispatched") || status.equalsIgnoreCase("Delivered")) dispatched++;
            collection += o.optDouble("paidAmount", 0);
        }
        JSONObject r = new JSONObject();
        r.put("complaints", complaints);
        r.put("inprogressCompl", inProgress);
        r.put("todayOrders", today);
        r.put("orderCollection", Math.round(collection));
        r.put("procOrders", processing);
        r.put("dispOrders", dispatched);
        r.put("newLeads", rows(db, "leads", scope, false).size());
        r.put("totalDealers", rows(db, "leads", scope, true).size());
        return r;
    }

    private static JSONArray toGraph(Map<String, Integer> counts) throws Exception {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            out.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
        }
        return out;
    }

    /** Count of rows per value of a key. */
    private static JSONArray group(List<JSONObject> rows, String key) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            String k = row.isNull(key) ? "None" : row.getString(key);
            counts.merge(k, 1, Integer::sum);
        }
        return toGraph(counts);
    }

    /** Per month of createdAt: the row count, or the sum of sumKey. */
    private static JSONArray monthly(List<JSONObject> rows, String sumKey) throws Exception {
        Map<String, Integer> sums = new LinkedHashMap<>();
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd"), out = new SimpleDateFormat("MMM yyyy");
        for (JSONObject row : rows) {
            String date = row.optString("createdAt", Db.today());
            String month = out.format(in.parse(date.length() >= 10 ? date.substring(0, 10) : Db.today()));
            sums.merge(month, sumKey == null ? 1 : (int) row.optDouble(sumKey, 0), Integer::sum);
        }
        return toGraph(sums);
    }

    /** Rows per staff member, keyed by "first last". */
    private static JSONArray byEmployee(Db db, List<Integer> staff, List<JSONObject> rows) throws Exception {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int id : staff) {
            JSONObject u = db.user(id);
            if (u == null) continue;
            int n = 0;
            for (JSONObject row : rows) if (row.optInt("userId", -1) == id) n++;
            counts.put(u.optString("firstName") + " " + u.optString("lastName"), n);
        }
        return toGraph(counts);
    }

    /** Each target: its amount against the total of the orders that its owner placed. */
    private static JSONArray targets(Db db, List<JSONObject> targets) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject t : targets) {
            JSONObject u = db.user(t.opt("userId"));
            double sale = 0;
            for (JSONObject o : db.where("orders", "userId", t.opt("userId"))) sale += o.optDouble("totalAmount", 0);
            out.put(new JSONObject()
                    .put("key", u == null ? "Target" : u.optString("firstName") + " " + u.optString("lastName"))
                    .put("totalAmount", t.optInt("targetAmount"))
                    .put("saleAmount", (int) sale));
        }
        return out;
    }
}
