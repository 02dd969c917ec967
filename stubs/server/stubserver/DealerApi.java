/*
 * Stand-in server (stubs/server): dealers, their status, profile wizard and ID proofs.
 * A dealer is a row of table "leads" whose "status" is "Dealer"; "dealerStatus" ("Dealer" or
 * "Inactive") is what the admin switches. Rows keep districtId/talukaId; the answers carry the
 * district, taluka and user objects the screens read.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class DealerApi {

    /** Keys a dealer answer carries beyond a lead's (JSON null when the row has no value). */
    private static final String[] KEYS = {"activationRemark"};
    /** The plain fields the update-profile wizard sends. */
    private static final String[] PROFILE = {"firmName", "email", "mobileNumber", "whatsappNumber", "panNumber",
            "aadharNumber", "gstNumber", "addressLine1", "addressLine2", "nameOfWorkingStaff", "nameOfTechnician",
            "ddOrChequeNo", "bankName", "secirityDepositDate", "accountNumber", "ifsc", "ownerName", "status", "leadSource"};

    static void register(StubServer s) {
        Db db = s.db;

        // Paged dealers, newest leadId first: userNo = an executive's own, userId = a manager's own
        // and his team's, neither = all (admin).
        s.route("dealer/list", req -> {
            List<Integer> owners = null;
            if (req.str("userNo") != null) {
                JSONObject user = db.userByNumber(req.str("userNo"));
                if (user == null) return StubServer.fail("User not found");
                owners = new ArrayList<>(List.of(user.getInt("userId")));
            } else if (req.str("userId") != null) {
                owners = db.staffOf(req.num("userId", 0));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject lead : db.table("leads")) {
                if (!"Dealer".equalsIgnoreCase(lead.optString("status"))) continue;
                if (owners != null && !owners.contains(lead.optInt("userId", -1))) continue;
                rows.add(view(db, lead));
            }
            rows.sort(Comparator.comparingInt(r -> r.optInt("leadId")));
            return StubServer.ok(StubServer.page(rows, req));
        });

        // {leadId, activationRemark, dealerStatus: "Dealer" | "Inactive"}
        s.route("dealer/status", req -> {
            JSONObject lead = db.dealer(req.str("leadId"));
            if (lead == null) return StubServer.fail("Dealer not found");
            String status = req.str("dealerStatus");
            if (!"Dealer".equals(status) && !"Inactive".equals(status)) return StubServer.fail("Invalid dealer status");
            lead.put("dealerStatus", status);
            lead.put("activationRemark", Db.orNull(req.str("activationRemark")));
            return StubServer.ok("Dealer status changed successfully", view(db, lead));
        });

        // The wizard's form: the profile fields, districtId/talukaId when picked, and the arrays of
        // the steps not skipped, which are added to the dealer's.
        s.route("dealer/update-profile", req -> {
            JSONObject lead = db.find("leads", "leadId", req.str("leadId"));
            if (lead == null) return StubServer.fail("Lead not found");
            for (String key : PROFILE) {
                if (req.body.has(key)) lead.put(key, blankToNull(req.str(key)));
            }
            if (req.str("districtId") != null) {
                lead.put("districtId", req.num("districtId", 0));
                // A signed-up dealer's lead also keeps its state (orders read it).
                JSONObject district = db.district(lead.get("districtId"));
                if (lead.has("state") && district != null) lead.put("state", district.get("state"));
            }
            if (req.str("talukaId") != null) lead.put("talukaId", req.num("talukaId", 0));
            for (String key : LeadVisitApi.LEAD_ARRAYS) {
                JSONArray sent = req.body.optJSONArray(key);
                if (sent == null) continue;
                JSONArray stored = lead.optJSONArray(key);
                if (stored == null) {
                    stored = new JSONArray();
                    lead.put(key, stored);
                }
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject entry = sent.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    if (key.equals("dealerBraches")) {
                        for (String k : new String[]{"office", "areaCovered", "address"}) {
                            row.put(k, Db.orNull(blankToNull(entry.optString(k, null))));
                        }
                        row.put("districtId", entry.optInt("districtId"));
                        row.put("talukaId", entry.optInt("talukaId"));
                    } else {
                        String[] keys = key.equals("firmDetails") ? new String[]{"nameOfPartner", "qualification"}
                                : new String[]{"product", "manufacturer", "areaCovered", "turnover"};
                        for (String k : keys) row.put(k, Db.orNull(blankToNull(entry.optString(k, null))));
                    }
                    stored.put(row);
                }
            }
            return StubServer.ok("Profile updated successfully", view(db, lead));
        });

        // {leadId, type: "aadhar" | "pan", fileName, file: base64 of the image}
        s.route("dealer/id-proof", req -> {
            JSONObject lead = db.find("leads", "leadId", req.str("leadId"));
            if (lead == null) return StubServer.fail("Lead not found");
            String type = req.str("type");
            if (!"aadhar".equals(type) && !"pan".equals(type)) return StubServer.fail("Invalid proof type");
            String data = req.str("file");
            if (data == null || data.isEmpty()) return StubServer.fail("Please select a file");
            String fileName = req.str("fileName");
            String ext = fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
            int fileId = db.nextId("files", "fileId");
            String name = "idproof-" + lead.get("leadId") + "-" + type + "-" + fileId + ext;
            db.table("files").add(new JSONObject().put("fileId", fileId).put("name", name).put("data", data));
            lead.put(type.equals("aadhar") ? "aadharPhoto" : "panPhoto", name);
            return StubServer.ok("ID proof uploaded successfully", view(db, lead));
        });
    }

    private static String blankToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value;
    }

    /** A dealer as the screens read it: the lead as the lead lists give it (every key present, its
     *  products and placed branches), its taluka without the nested district, its user with district. */
    static JSONObject view(Db db, JSONObject lead) throws Exception {
        JSONObject out = LeadVisitApi.leadView(db, lead);
        for (String key : KEYS) {
            if (!out.has(key)) out.put(key, JSONObject.NULL);
        }
        if (out.isNull("dealerStatus") && "Dealer".equalsIgnoreCase(out.optString("status"))) {
            out.put("dealerStatus", "Dealer");
        }
        placed(db, out);
        out.put("user", Db.orNull(db.userView(db.user(lead.opt("userId")))));
        return out;
    }

    /** district{..., state} and taluka{...} from the row's ids (or the objects it already holds). */
    static void placed(Db db, JSONObject row) throws Exception {
        if (!row.isNull("districtId") && row.has("districtId")) {
            row.put("district", Db.orNull(db.district(row.get("districtId"))));
        } else if (!(row.opt("district") instanceof JSONObject)) {
            row.put("district", JSONObject.NULL);
        }
        if (!row.isNull("talukaId") && row.has("talukaId")) {
            JSONObject taluka = db.taluka(row.get("talukaId"));
            if (taluka != null) taluka.remove("district");
            row.put("taluka", Db.orNull(taluka));
        } else if (!(row.opt("taluka") instanceof JSONObject)) {
            row.put("taluka", JSONObject.NULL);
        }
    }
}
