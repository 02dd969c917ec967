/*
 * Stand-in server (stubs/server): users, allotments and targets.
 *
 * Users: the admin's paged list of sales managers and executives, status change (an Inactive user
 * can no longer log in, see CommonApi), add and update.
 * Allotments (table "allotments"): rows {allotmentId, type (CONSTANTS.disToManager etc.), managerId,
 * executiveId, districtId, talukaId, dealerId, previousUserId, createdAt}; the list answers them with
 * the nested objects AllotmentFragment reads. "Executive to manager" rows make a manager's team
 * (Db.teamOf); a "Dealer to executive" row moves that dealer lead's "userId" to the executive, and
 * deleting it gives the lead back to the user it had before.
 * Targets (table "targets"): rows {targetId, type (the owner's role), userId (whose target),
 * managerId, targetAmount, monthCount, status, yearId, createdAt}, answered with salesExecutive,
 * manager and financialYear; the financial years come from table "financialYears".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class UserTargetApi {

    static final String MANAGER = "Sales Manager", EXECUTIVE = "Sales Executive";
    static final String DIS_TO_MANAGER = "District to manager", EXE_TO_MANAGER = "Executive to manager",
            EXE_TO_TALUKA = "Executive to taluka", DEALER_TO_EXE = "Dealer to executive";

    static void register(StubServer s) {
        Db db = s.db;

        // ---- Users ----
        s.route("user/list-page", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : db.table("users")) {
                if (Db.isStaff(u)) rows.add(db.userView(u));
            }
            return StubServer.ok(StubServer.page(byId(rows, "userId"), req));
        });
        s.prefix("user/status/", req -> {
            String[] parts = req.rest.split("/");
            JSONObject u = parts.length == 2 ? db.user(parts[0]) : null;
            if (u == null) return StubServer.fail("User not found");
            String status = parts[1];
            if (!status.equals("Active") && !status.equals("Inactive")) return StubServer.fail("Invalid status");
            u.put("status", status);
            return StubServer.ok("User status changed to " + status, db.userView(u));
        });
        s.route("user/add", req -> {
            String error = checkUser(db, req, null);
            if (error == null && blank(req.str("password"))) error = "Please enter password";
            if (error != null) return StubServer.fail(error);
            JSONObject u = new JSONObject();
            int id = db.nextId("users", "userId");
            u.put("userId", id);
            u.put("userNumber", "U" + (1000 + id));
            u.put("password", req.str("password"));
            u.put("status", "Active");
            u.put("addressLine1", JSONObject.NULL);
            u.put("addressLine2", JSONObject.NULL);
            u.put("districtId", JSONObject.NULL);
            u.put("talukaId", JSONObject.NULL);
            u.put("createdAt", Db.now());
            fillUser(u, req);
            db.table("users").add(u);
            return StubServer.ok("User added successfully", db.userView(u));
        });
        s.route("user/update", req -> {
            JSONObject u = db.user(req.num("userId", -1));
            if (u == null || !Db.isStaff(u)) return StubServer.fail("User not found");
            String error = checkUser(db, req, u);
            if (error != null) return StubServer.fail(error);
            fillUser(u, req);
            return StubServer.ok("User updated successfully", db.userView(u));
        });

        // ---- Allotments ----
        s.route("allotment/list", req -> {
            String type = allotmentType(req.str("type"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : db.table("allotments")) {
                if (type == null || type.equals(a.optString("type"))) rows.add(allotmentView(db, a));
            }
            return StubServer.ok(StubServer.page(byId(rows, "allotmentId"), req));
        });
        s.prefix("allotment/delete/", req -> {
            JSONObject a = db.find("allotments", "allotmentId", req.rest.replace("/", ""));
            if (a == null) return StubServer.fail("Allotment not found");
            db.table("allotments").remove(a);
            if (DEALER_TO_EXE.equals(a.optString("type"))) {
                JSONObject lead = db.find("leads", "leadId", a.opt("dealerId"));
                if (lead != null && lead.optInt("userId") == a.optInt("executiveId") && !a.isNull("previousUserId")) {
                    lead.put("userId", a.get("previousUserId"));
                }
            }
            return StubServer.ok("Allotment deleted successfully", null);
        });
        s.route("allotment/district-manager", req -> {
            JSONObject manager = staff(db, req.str("managerId"), MANAGER);
            JSONObject district = db.district(req.str("districtId"));
            if (manager == null) return StubServer.fail("Please select manager");
            if (district == null) return StubServer.fail("Please select district");
            for (JSONObject a : db.where("allotments", "type", DIS_TO_MANAGER)) {
                if (a.optInt("managerId") == manager.getInt("userId") && a.optInt("districtId") == district.getInt("districtId")) {
                    return StubServer.fail("District is already allotted to this manager");
                }
            }
            add(db, DIS_TO_MANAGER, manager, null, district.get("districtId"), null, null, null);
            return StubServer.ok("District allotted to manager successfully", null);
        });
        s.route("allotment/executive-manager", req -> {
            JSONObject manager = staff(db, req.str("managerId"), MANAGER);
            JSONObject executive = staff(db, req.str("executiveId"), EXECUTIVE);
            if (manager == null) return StubServer.fail("Please select manager");
            if (executive == null) return StubServer.fail("Please select executive");
            // An executive is in one manager's team: a new manager replaces the old one.
            Iterator<JSONObject> it = db.table("allotments").iterator();
            while (it.hasNext()) {
                JSONObject a = it.next();
                if (!EXE_TO_MANAGER.equals(a.optString("type")) || a.optInt("executiveId") != executive.getInt("userId")) continue;
                if (a.optInt("managerId") == manager.getInt("userId")) {
                    return StubServer.fail("Executive is already allotted to this manager");
                }
                it.remove();
            }
            add(db, EXE_TO_MANAGER, manager, executive, null, null, null, null);
            return StubServer.ok("Executive allotted to manager successfully", null);
        });
        s.route("allotment/executive-taluka", req -> {
            JSONObject executive = staff(db, req.str("executiveId"), EXECUTIVE);
            JSONObject taluka = db.taluka(req.str("talukaId"));
            if (executive == null) return StubServer.fail("Please select executive");
            if (taluka == null) return StubServer.fail("Please select taluka");
            for (JSONObject a : db.where("allotments", "type", EXE_TO_TALUKA)) {
                if (a.optInt("executiveId") == executive.getInt("userId") && a.optInt("talukaId") == taluka.getInt("talukaId")) {
                    return StubServer.fail("Taluka is already allotted to this executive");
                }
            }
            add(db, EXE_TO_TALUKA, null, executive, null, taluka.get("talukaId"), null, null);
            return StubServer.ok("Taluka allotted to executive successfully", null);
        });
        s.route("allotment/dealer-executive", req -> {
            JSONObject executive = staff(db, req.str("executiveId"), EXECUTIVE);
            JSONObject lead = db.dealer(req.str("dealerId"));
            if (executive == null) return StubServer.fail("Please select executive");
            if (lead == null) return StubServer.fail("Please select dealer");
            if (lead.optInt("userId") == executive.getInt("userId")) {
                return StubServer.fail("Dealer already belongs to this executive");
            }
            // A dealer belongs to one executive: the new allotment replaces the old one.
            Iterator<JSONObject> it = db.table("allotments").iterator();
            while (it.hasNext()) {
                JSONObject a = it.next();
                if (DEALER_TO_EXE.equals(a.optString("type")) && a.optInt("dealerId") == lead.getInt("leadId")) it.remove();
            }
            add(db, DEALER_TO_EXE, null, executive, null, null, lead.get("leadId"), lead.opt("userId"));
            lead.put("userId", executive.getInt("userId"));
            return StubServer.ok("Dealer allotted to executive successfully", null);
        });

        // ---- Targets ----
        s.route("target/financial-year", req -> {
            JSONObject year = currentYear(db);
            if (year == null) return StubServer.fail("Financial year not found");
            return StubServer.ok(new JSONObject(year.toString()));
        });
        s.route("target/list", req -> {
            String type = req.str("type");
            int id = req.num("id", -1);
            JSONObject owner = req.str("userNo") == null ? null : db.userByNumber(req.str("userNo"));
            if (req.str("userNo") != null && owner == null) return StubServer.ok(new JSONArray());
            List<Integer> team = db.teamOf(id);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : db.table("targets")) {
                if (!blank(type) && !type.equals(t.optString("type"))) continue;
                if (owner != null && t.optInt("userId") != owner.getInt("userId")) continue;
                if (id != -1) {
                    boolean own = t.optInt("userId") == id;
                    boolean teams = EXECUTIVE.equals(t.optString("type"))
                            && (t.optInt("managerId") == id || team.contains(t.optInt("userId")));
                    if (!own && !teams) continue;
                }
                rows.add(targetView(db, t));
            }
            return StubServer.ok(StubServer.page(byId(rows, "targetId"), req));
        });
        s.route("target/details", req -> {
            JSONObject t = db.find("targets", "targetId", req.str("dispatchId"));
            JSONObject owner = t == null ? null : db.user(t.opt("userId"));
            boolean mine = owner != null
                    && (req.str("userId") == null || req.num("userId", -1) == owner.getInt("userId"))
                    && (req.str("userNo") == null || req.str("userNo").equals(owner.optString("userNumber")));
            if (!mine) return StubServer.fail("Target not found");
            return StubServer.ok(StubServer.page(months(db, t, owner), req));
        });
        s.route("target/manager/add", req -> saveTarget(db, req, null, MANAGER));
        s.route("target/manager/update", req -> saveTarget(db, req, target(db, req, MANAGER), MANAGER));
        s.route("target/add", req -> saveTarget(db, req, null, EXECUTIVE));
        s.route("target/update", req -> saveTarget(db, req, target(db, req, EXECUTIVE), EXECUTIVE));
    }

    /** Rows in the order of their ids, so that page() lists the newest first. */
    private static List<JSONObject> byId(List<JSONObject> rows, String key) {
        rows.sort((a, b) -> Integer.compare(a.optInt(key), b.optInt(key)));
        return rows;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** The user of an id when it has the role, else null. */
    private static JSONObject staff(Db db, String id, String role) throws Exception {
        JSONObject u = blank(id) ? null : db.user(id.trim());
        return u != null && role.equals(u.getJSONObject("role").getString("role")) ? u : null;
    }

    /** What is wrong with a user's fields (null when nothing); other is the user being edited. */
    private static String checkUser(Db db, StubServer.Request req, JSONObject other) throws Exception {
        if (blank(req.str("firstName")) || blank(req.str("lastName"))) return "Please enter name";
        if (blank(req.str("email"))) return "Please enter email id";
        if (blank(req.str("mobileNumber"))) return "Please enter mobile number";
        String role = req.str("role");
        if (!MANAGER.equals(role) && !EXECUTIVE.equals(role)) return "Please select role";
        for (JSONObject u : db.table("users")) {
            if (u == other) continue;
            if (req.str("email").trim().equalsIgnoreCase(u.optString("email"))) return "Email id is already registered";
            if (req.str("mobileNumber").trim().equals(u.optString("mobileNumber"))) return "Mobile number is already registered";
        }
        return null;
    }

    private static void fillUser(JSONObject u, StubServer.Request req) throws Exception {
        u.put("firstName", req.str("firstName").trim());
        u.put("lastName", req.str("lastName").trim());
        u.put("email", req.str("email").trim());
        u.put("mobileNumber", req.str("mobileNumber").trim());
        u.put("whatsappNumber", Db.orNull(blank(req.str("whatsappNumber")) ? null : req.str("whatsappNumber").trim()));
        String role = req.str("role");
        u.put("role", new JSONObject().put("roleId", role.equals(MANAGER) ? 2 : 3).put("role", role));
    }

    /** The stored type of the list's type key (ManagerToDistrict...), or null for every type. */
    private static String allotmentType(String key) {
        if ("ManagerToDistrict".equals(key)) return DIS_TO_MANAGER;
        if ("ExecutiveToManager".equals(key)) return EXE_TO_MANAGER;
        if ("ExecutiveToTaluka".equals(key)) return EXE_TO_TALUKA;
        if ("DealerToExecutive".equals(key)) return DEALER_TO_EXE;
        return null;
    }

    private static void add(Db db, String type, JSONObject manager, JSONObject executive, Object districtId,
                            Object talukaId, Object dealerId, Object previousUserId) throws Exception {
        JSONObject a = new JSONObject();
        a.put("allotmentId", db.nextId("allotments", "allotmentId"));
        a.put("type", type);
        a.put("managerId", Db.orNull(manager == null ? null : manager.get("userId")));
        a.put("executiveId", Db.orNull(executive == null ? null : executive.get("userId")));
        a.put("districtId", Db.orNull(districtId));
        a.put("talukaId", Db.orNull(talukaId));
        a.put("dealerId", Db.orNull(dealerId));
        a.put("previousUserId", Db.orNull(previousUserId));
        a.put("createdAt", Db.now());
        db.table("allotments").add(a);
    }

    /** An allotment as AllotmentFragment reads it. */
    private static JSONObject allotmentView(Db db, JSONObject a) throws Exception {
        JSONObject out = new JSONObject(a.toString());
        out.put("userAreaAllottedId", a.getInt("allotmentId"));
        out.put("managerUser", Db.orNull(db.userView(db.user(a.opt("managerId")))));
        out.put("excutiveUser", Db.orNull(db.userView(db.user(a.opt("executiveId")))));
        out.put("district", Db.orNull(db.district(a.opt("districtId"))));
        out.put("taluka", Db.orNull(db.taluka(a.opt("talukaId"))));
        JSONObject lead = db.find("leads", "leadId", a.opt("dealerId"));
        out.put("leads", Db.orNull(lead == null ? null : new JSONObject(lead.toString())));
        return out;
    }

    /** The financial year that holds today, or else the latest. */
    private static JSONObject currentYear(Db db) {
        String today = Db.today();
        JSONObject last = null;
        for (JSONObject y : db.table("financialYears")) {
            if (today.compareTo(y.optString("startDate")) >= 0 && today.compareTo(y.optString("endDate")) <= 0) return y;
            last = y;
        }
        return last;
    }

    private static JSONObject target(Db db, StubServer.Request req, String type) {
        JSONObject t = db.find("targets", "targetId", req.str("targetId"));
        return t != null && type.equals(t.optString("type")) ? t : null;
    }

    /**
     * Adds (t null) or updates a target. A sales manager's own target is set by the admin
     * (managerId is the manager); an executive's by its manager (exucutiveId, managerId).
     */
    private static JSONObject saveTarget(Db db, StubServer.Request req, JSONObject t, String type) throws Exception {
        boolean update = req.path.endsWith("update");
        if (update && t == null) return StubServer.fail("Target not found");
        JSONObject manager = staff(db, req.str("managerId"), MANAGER);
        JSONObject executive = staff(db, req.str("exucutiveId"), EXECUTIVE);
        if (manager == null) return StubServer.fail("Please select sales manager");
        if (type.equals(EXECUTIVE) && executive == null) return StubServer.fail("Please select sales executive");
        if (type.equals(EXECUTIVE) && !db.teamOf(manager.get("userId")).contains(executive.getInt("userId"))) {
            return StubServer.fail("Sales executive is not in your team");
        }
        double amount;
        int months;
        try {
            amount = Double.parseDouble(req.str("targetAmount").trim());
            months = Integer.parseInt(req.str("monthCount").trim());
        } catch (Exception e) {
            return StubServer.fail("Please enter valid amount and months");
        }
        if (amount <= 0 || months < 1 || months > 12) return StubServer.fail("Please enter valid amount and months");
        String status = req.str("status");
        if (!"Active".equals(status) && !"Inactive".equals(status)) return StubServer.fail("Please Select status");
        if (db.find("financialYears", "yearId", req.str("yearId")) == null) return StubServer.fail("Financial year not found");
        if (t == null) {
            t = new JSONObject();
            t.put("targetId", db.nextId("targets", "targetId"));
            t.put("type", type);
            t.put("createdAt", Db.now());
            db.table("targets").add(t);
        }
        t.put("userId", (type.equals(MANAGER) ? manager : executive).getInt("userId"));
        t.put("managerId", manager.getInt("userId"));
        t.put("targetAmount", amount == Math.rint(amount) ? (Object) (long) amount : (Object) amount);
        t.put("monthCount", String.valueOf(months));
        t.put("status", status);
        t.put("yearId", db.find("financialYears", "yearId", req.str("yearId")).getInt("yearId"));
        return StubServer.ok(update ? "Target updated successfully" : "Target added successfully", targetView(db, t));
    }

    /** A target as the target lists read it. */
    private static JSONObject targetView(Db db, JSONObject t) throws Exception {
        JSONObject out = new JSONObject(t.toString());
        boolean executive = EXECUTIVE.equals(t.optString("type"));
        out.put("salesExecutive", Db.orNull(executive ? db.userView(db.user(t.opt("userId"))) : null));
        // A row that carries its own "manager" (as a test's row with an empty one) keeps it.
        if (!t.has("manager")) out.put("manager", Db.orNull(db.userView(db.user(t.opt("managerId")))));
        JSONObject year = db.find("financialYears", "yearId", t.opt("yearId"));
        out.put("financialYear", Db.orNull(year == null ? null : new JSONObject(year.toString())));
        return out;
    }

    /**
     * One row a month of the target, from the start of its financial year: the month's share of the
     * target, the whole target as base, and the total of the owner's orders placed that month.
     */
    private static List<JSONObject> months(Db db, JSONObject t, JSONObject owner) throws Exception {
        JSONObject year = db.find("financialYears", "yearId", t.opt("yearId"));
        Calendar month = Calendar.getInstance();
        month.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(year == null ? Db.today() : year.getString("startDate")));
        int count = Integer.parseInt(t.optString("monthCount", "1"));
        double amount = t.optDouble("targetAmount", 0);
        JSONObject user = new JSONObject().put("userId", owner.get("userId"))
                .put("firstName", owner.opt("firstName")).put("lastName", owner.opt("lastName"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String key = new SimpleDateFormat("yyyy-MM").format(month.getTime());
            double sale = 0;
            for (JSONObject o : db.where("orders", "userId", owner.get("userId"))) {
                if (o.optString("createdAt").startsWith(key) && !o.optString("orderStatus").toLowerCase().contains("cancel")) {
                    sale += o.optDouble("totalAmount", 0);
                }
            }
            rows.add(new JSONObject()
                    .put("executiveUser", user)
                    .put("monthDate", new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(month.getTime()))
                    .put("targetAmount", Math.round(amount / count))
                    .put("saleAmount", Math.round(sale))
                    .put("baseAmount", Math.round(amount)));
            month.add(Calendar.MONTH, 1);
        }
        return rows;
    }
}
