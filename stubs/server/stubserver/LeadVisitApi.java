/*
 * Stand-in server (stubs/server): leads and visits.
 * Leads live in table "leads" (a dealer is a lead whose "status" is "Dealer"), visits in "visits".
 * Both are stored flat ("userId", "districtId", "talukaId", "dealerId") and shown with their nested
 * objects (user, district, taluka, dealer) and every key the screens read.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LeadVisitApi {

    /** Keys every lead row carries, JSON null when empty (lists, details, edit screens). */
    private static final String[] LEAD_KEYS = {"leadNumber", "dealerNumber", "firmName", "ownerName", "email",
            "mobileNumber", "whatsappNumber", "addressLine1", "addressLine2", "status", "dealerStatus", "leadSource",
            "locationString", "locationLattitude", "locationLongitude", "createdAt", "panNumber", "aadharNumber",
            "gstNumber", "bankName", "accountNumber", "ifsc", "nameOfWorkingStaff", "nameOfTechnician", "ddOrChequeNo",
            "securityBank", "secirityDepositDate", "aadharPhoto", "panPhoto"};
    static final String[] LEAD_ARRAYS = {"leadInterests", "firmDetails", "dealerProductHandle", "dealerBraches"};
    /** Fields a lead form sends, stored as sent. */
    private static final String[] LEAD_FIELDS = {"firmName", "ownerName", "email", "mobileNumber", "whatsappNumber",
            "addressLine1", "addressLine2", "leadSource", "status"};
    /** Fields a visit form sends; empty values are stored as null. */
    private static final String[] VISIT_FIELDS = {"visitType", "firstName", "lastName", "email", "mobileNo",
            "whatsAppNo", "area", "crop", "location", "workDone", "firmName", "visitDate", "visitTime"};

    static void register(StubServer s) {
        Db db = s.db;
        // Own leads by "userNo", a manager's team (and own) by "id", all leads without either.
        s.route("lead/list", req -> {
            List<Integer> users = scope(db, idOfNumber(db, req.str("userNo")),
                    req.str("id") == null ? null : req.num("id", -1));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject lead : db.table("leads")) {
                if (users == null || users.contains(lead.optInt("userId", -1))) rows.add(leadView(db, lead));
            }
            return StubServer.ok(StubServer.page(rows, req));
        });
        s.route("lead/add", req -> {
            JSONObject user = db.user(req.str("userId"));
            if (user == null) return StubServer.fail("Please select sales executive");
            JSONObject lead = new JSONObject();
            int id = db.nextId("leads", "leadId");
            lead.put("leadId", id);
            lead.put("leadNumber", "L" + (1000 + id));
            setLead(db, lead, req);
            lead.put("leadStatus", lead.get("status"));
            lead.put("locationLattitude", Db.orNull(req.body.opt("locationLattitude")));
            lead.put("locationLongitude", Db.orNull(req.body.opt("locationLongitude")));
            lead.put("locationString", Db.orNull(req.str("locationString")));
            lead.put("createdAt", Db.now());
            db.table("leads").add(lead);
            return StubServer.ok("Lead added successfully", leadView(db, lead));
        });
        s.route("lead/update", req -> {
            JSONObject lead = db.find("leads", "leadId", req.str("leadId"));
            if (lead == null) return StubServer.fail("Lead not found");
            setLead(db, lead, req);
            return StubServer.ok("Lead updated successfully", leadView(db, lead));
        });
        // The lead becomes a dealer: it shows as "Dealer" in the lead lists and joins the dealer lists.
        s.prefix("lead/to-dealer/", req -> {
            JSONObject lead = db.find("leads", "leadId", req.rest.replace("/", ""));
            if (lead == null) return StubServer.fail("Lead not found");
            if ("Dealer".equalsIgnoreCase(lead.optString("status"))) return StubServer.fail("Already dealer");
            lead.put("status", "Dealer");
            lead.put("dealerStatus", "Dealer");
            if (lead.isNull("dealerNumber")) lead.put("dealerNumber", "D" + (1000 + lead.getInt("leadId")));
            lead.put("dealerSince", Db.now());
            return StubServer.ok("Lead converted to dealer successfully", null);
        });
        // Own visits by "userId", a manager's team (and own) by "userNum", all visits without either.
        s.route("visit/list", req -> {
            List<Integer> users = scope(db, req.str("userId") == null ? null : req.num("userId", -1),
                    idOfNumber(db, req.str("userNum")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject visit : db.table("visits")) {
                if (users == null || users.contains(visit.optInt("userId", -1))) rows.add(visitView(db, visit));
            }
            return StubServer.ok(StubServer.page(rows, req));
        });
        s.route("visit/add", req -> {
            if (db.user(req.str("userId")) == null) return StubServer.fail("Please login again");
            JSONObject visit = new JSONObject();
            visit.put("visitId", db.nextId("visits", "visitId"));
            visit.put("userId", req.num("userId", -1));
            setVisit(visit, req);
            visit.put("locationLattitude", Db.orNull(req.body.opt("locationLattitude")));
            visit.put("locationLongitude", Db.orNull(req.body.opt("locationLongitude")));
            visit.put("locationString", Db.orNull(req.str("locationString")));
            visit.put("createdAt", Db.now());
            db.table("visits").add(visit);
            return StubServer.ok("Visit added successfully", visitView(db, visit));
        });
        s.route("visit/update", req -> {
            JSONObject visit = db.find("visits", "visitId", req.str("visitId"));
            if (visit == null) return StubServer.fail("Visit not found");
            setVisit(visit, req);
            return StubServer.ok("Visit updated successfully", visitView(db, visit));
        });
    }

    /** The staff a list shows: one user (own), a manager and its executives (team), or null for all. */
    private static List<Integer> scope(Db db, Integer own, Integer manager) throws Exception {
        if (own != null) return new ArrayList<>(List.of(own));
        return manager == null ? null : db.staffOf(manager);
    }

    /** The userId of a userNumber, -1 for none; null when the key was not sent. */
    private static Integer idOfNumber(Db db, String userNumber) throws Exception {
        if (userNumber == null) return null;
        JSONObject u = db.userByNumber(userNumber);
        return u == null ? -1 : u.getInt("userId");
    }

    private static void setLead(Db db, JSONObject lead, StubServer.Request req) throws Exception {
        for (String k : LEAD_FIELDS) {
            if (req.body.has(k)) lead.put(k, Db.orNull(req.str(k)));
        }
        if (req.str("userId") != null) lead.put("userId", req.num("userId", -1));
        if (req.str("districtId") != null) lead.put("districtId", req.num("districtId", -1));
        if (req.str("talukaId") != null) lead.put("talukaId", req.num("talukaId", -1));
        JSONArray interests = req.body.optJSONArray("leadInterests");
        if (interests != null && interests.length() > 0) lead.put("leadInterests", interests);
    }

    private static void setVisit(JSONObject visit, StubServer.Request req) throws Exception {
        for (String k : VISIT_FIELDS) {
            String v = req.str(k);
            if (req.body.has(k) || !visit.has(k)) visit.put(k, Db.orNull(v == null || v.trim().isEmpty() ? null : v));
        }
        // Only a dealer visit has a dealer (the dealer's leadId).
        if (!"Dealer Visit".equalsIgnoreCase(visit.optString("visitType"))) {
            visit.put("dealerId", JSONObject.NULL);
        } else if (req.str("dealerId") != null) {
            visit.put("dealerId", req.num("dealerId", -1));
        }
    }

    /** A lead as the screens read it: every key present, with user, district, taluka and products. */
    static JSONObject leadView(Db db, JSONObject lead) throws Exception {
        JSONObject out = new JSONObject(lead.toString());
        for (String k : LEAD_KEYS) {
            if (!out.has(k)) out.put(k, JSONObject.NULL);
        }
        for (String k : LEAD_ARRAYS) {
            if (!(out.opt(k) instanceof JSONArray)) out.put(k, new JSONArray());
        }
        JSONArray interests = new JSONArray();
        for (int i = 0; i < out.getJSONArray("leadInterests").length(); i++) {
            JSONObject in = new JSONObject(out.getJSONArray("leadInterests").getJSONObject(i).toString());
            if (!in.has("product")) {
                JSONObject p = db.find("products", "productId", in.opt("productId"));
                in.put("product", p == null ? JSONObject.NULL : new JSONObject(p.toString()));
            }
            interests.put(in);
        }
        out.put("leadInterests", interests);
        // Branches as the details screen reads them (district, taluka objects), as the dealer lists give them.
        for (int i = 0; i < out.getJSONArray("dealerBraches").length(); i++) DealerApi.placed(db, out.getJSONArray("dealerBraches").getJSONObject(i));
        out.put("user", Db.orNull(db.pub(db.user(lead.opt("userId")))));
        out.put("district", Db.orNull(db.district(lead.opt("districtId"))));
        out.put("taluka", Db.orNull(db.taluka(lead.opt("talukaId"))));
        return out;
    }

    /** A visit as the lists read it, with its user and (for a dealer visit) its dealer. */
    static JSONObject visitView(Db db, JSONObject visit) throws Exception {
        JSONObject out = new JSONObject(visit.toString());
        for (String k : VISIT_FIELDS) {
            if (!out.has(k)) out.put(k, JSONObject.NULL);
        }
        for (String k : new String[]{"locationString", "locationLattitude", "locationLongitude", "dealerId"}) {
            if (!out.has(k)) out.put(k, JSONObject.NULL);
        }
        out.put("user", Db.orNull(db.pub(db.user(visit.opt("userId")))));
        JSONObject lead = db.find("leads", "leadId", visit.isNull("dealerId") ? null : visit.opt("dealerId"));
        JSONObject dealer = null;
        if (lead != null) {
            String owner = lead.optString("ownerName", "");
            dealer = new JSONObject().put("leadId", lead.getInt("leadId")).put("firmName", lead.optString("firmName"))
                    .put("ownerName", owner.isEmpty() || lead.isNull("ownerName") ? JSONObject.NULL : owner);
        }
        out.put("dealer", Db.orNull(dealer));
        return out;
    }
}
