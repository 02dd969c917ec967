/*
 * Stand-in server (stubs/server): login, the state/district/taluka, product, user and dealer
 * lookups that several screens share, and the uploaded or generated files, served by name.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CommonApi {

    static void register(StubServer s) {
        Db db = s.db;
        s.route("user/login", req -> {
            String name = req.str("userName");
            String password = req.str("password");
            for (JSONObject u : db.table("users")) {
                boolean match = name != null && (name.equalsIgnoreCase(u.optString("email"))
                        || name.equals(u.optString("mobileNumber")));
                if (!match) continue;
                if (!u.optString("password").equals(password)) break;
                if (!u.optBoolean("verified", true)) return StubServer.fail("Please verify your mobile number first");
                if (!"Active".equalsIgnoreCase(u.optString("status"))) return StubServer.fail("Your account is inactive");
                return StubServer.ok("Login successful", db.userView(u));
            }
            return StubServer.fail("Invalid username or password");
        });
        s.route("location/states", req -> StubServer.ok(new JSONArray(db.table("states").toString())));
        s.prefix("location/districts/", req -> StubServer.ok(children(db, "districts", "stateId", req.rest)));
        s.prefix("location/talukas/", req -> StubServer.ok(children(db, "talukas", "districtId", req.rest)));
        s.route("product/list", req -> {
            List<JSONObject> rows = new ArrayList<>(db.table("products"));
            java.util.Collections.reverse(rows); // page() lists newest first; products keep their order
            return StubServer.ok(StubServer.page(rows, req));
        });
        // User and dealer pickers that several screens share.
        s.route("user/list", req -> StubServer.ok(users(db, null)));
        s.route("user/managers", req -> StubServer.ok(users(db, "Sales Manager")));
        s.route("user/executives", req -> StubServer.ok(users(db, "Sales Executive")));
        s.prefix("user/manager-executives/", req -> {
            JSONArray out = new JSONArray();
            // Each executive also under "excutiveUser" (sic), the key AddTargetActivity's picker reads.
            for (int id : db.teamOf(req.rest.replace("/", ""))) {
                JSONObject u = db.userView(db.user(id));
                out.put(u.put("excutiveUser", new JSONObject(u.toString())));
            }
            return StubServer.ok(out);
        });
        s.prefix("dealer/by-district/", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject lead : db.where("leads", "districtId", req.rest.replace("/", ""))) {
                if ("Dealer".equalsIgnoreCase(lead.optString("status"))) {
                    out.put(new JSONObject().put("leadId", lead.getInt("leadId")).put("firmName", lead.optString("firmName")));
                }
            }
            return StubServer.ok(out);
        });
        s.prefix("files/", req -> {
            String name = req.rest.endsWith("/") ? req.rest.substring(0, req.rest.length() - 1) : req.rest;
            JSONObject f = db.find("files", "name", name);
            if (f == null) return StubServer.fail("File not found");
            return android.util.Base64.decode(f.getString("data"), android.util.Base64.DEFAULT);
        });
    }

    /** Active staff users, of one role or (null) of both staff roles. */
    private static JSONArray users(Db db, String role) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject u : db.table("users")) {
            String r = u.getJSONObject("role").getString("role");
            if (Db.isStaff(u) && (role == null || role.equals(r)) && "Active".equalsIgnoreCase(u.optString("status"))) {
                out.put(db.userView(u));
            }
        }
        return out;
    }

    private static JSONArray children(Db db, String table, String parentKey, String parentId) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject row : db.where(table, parentKey, parentId.replace("/", ""))) {
            out.put(new JSONObject(row.toString()));
        }
        return out;
    }
}
