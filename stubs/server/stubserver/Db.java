/*
 * In-memory tables of the stand-in server (part of stubs/server, see StubServer). Each table is a
 * list of JSON rows in the shape the app reads, oldest first; seed.json beside this file fills them
 * at start (every stubs/server/seed*.json). Table names: users, states, districts, talukas, products, leads (dealers are leads whose
 * status is "Dealer"), orders, billings, targets, financialYears, allotments, attendance, leaves,
 * holidays, expenses, visits, complaints, customers, files, otps.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Db {

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    Db() throws Exception {
        File[] seeds = new File(System.getProperty("user.dir"), "stubs/server").listFiles(
                (dir, name) -> name.startsWith("seed") && name.endsWith(".json"));
        java.util.Arrays.sort(seeds);
        for (File seed : seeds) {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
            Iterator<String> names = all.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONArray rows = all.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    table(name).add(rows.getJSONObject(i));
                }
            }
        }
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The next id for a table, above every id its seed rows hold under idKey. */
    public int nextId(String table, String idKey) {
        int last = lastIds.getOrDefault(table, 0);
        for (JSONObject row : table(table)) {
            last = Math.max(last, row.optInt(idKey));
        }
        lastIds.put(table, last + 1);
        return last + 1;
    }

    /** The first row whose key holds the value (compared as text), or null. */
    public JSONObject find(String table, String key, Object value) {
        if (value == null) return null;
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(key, null))) return row;
        }
        return null;
    }

    /** Every row whose key holds the value (compared as text). */
    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (value != null && String.valueOf(value).equals(row.optString(key, null))) out.add(row);
        }
        return out;
    }

    /** A user as the server shows it: the stored row less its password. */
    public JSONObject pub(JSONObject user) throws Exception {
        if (user == null) return null;
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    public JSONObject user(Object userId) throws Exception {
        return find("users", "userId", userId);
    }

    public JSONObject userByNumber(Object userNumber) throws Exception {
        return find("users", "userNumber", userNumber);
    }

    /** {stateId, stateName} of a state id, or null. */
    public JSONObject state(Object stateId) throws Exception {
        JSONObject s = find("states", "stateId", stateId);
        return s == null ? null : new JSONObject(s.toString());
    }

    /** {districtId, districtName, state{stateId, stateName}} of a district id, or null. */
    public JSONObject district(Object districtId) throws Exception {
        JSONObject d = find("districts", "districtId", districtId);
        if (d == null) return null;
        JSONObject out = new JSONObject();
        out.put("districtId", d.getInt("districtId"));
        out.put("districtName", d.getString("districtName"));
        out.put("state", state(d.get("stateId")));
        return out;
    }

    /** {talukaId, talukaName, district{...}} of a taluka id, or null. */
    public JSONObject taluka(Object talukaId) throws Exception {
        JSONObject t = find("talukas", "talukaId", talukaId);
        if (t == null) return null;
        JSONObject out = new JSONObject();
        out.put("talukaId", t.getInt("talukaId"));
        out.put("talukaName", t.getString("talukaName"));
        out.put("district", district(t.get("districtId")));
        return out;
    }

    /** A user as the app keeps it in its session and in nested rows: pub() with district, taluka
     *  and, for a dealer, its lead as "leads". */
    public JSONObject userView(JSONObject user) throws Exception {
        if (user == null) return null;
        JSONObject out = pub(user);
        out.put("district", orNull(district(user.opt("districtId"))));
        out.put("taluka", orNull(taluka(user.opt("talukaId"))));
        JSONObject lead = user.has("leadId") ? find("leads", "leadId", user.get("leadId")) : null;
        out.put("leads", orNull(lead == null ? null : new JSONObject(lead.toString())));
        return out;
    }

    /** Ids of the sales executives allotted to a manager ("Executive to manager" allotments). */
    public List<Integer> teamOf(Object managerId) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (JSONObject a : table("allotments")) {
            if ("Executive to manager".equals(a.optString("type"))
                    && String.valueOf(managerId).equals(a.optString("managerId"))) {
                out.add(a.getInt("executiveId"));
            }
        }
        return out;
    }

    /** A user and, for a manager, its team: the staff whose rows the user sees. */
    public List<Integer> staffOf(int userId) throws Exception {
        List<Integer> out = new ArrayList<>();
        out.add(userId);
        out.addAll(teamOf(userId));
        return out;
    }

    /** A row belongs to the staff when one of them made it or owns the dealer (leadId "dealerId") it is for. */
    public boolean ownedBy(JSONObject row, List<Integer> staff) {
        if (staff.contains(row.optInt("userId", -1))) return true;
        JSONObject dealer = row.has("dealerId") ? find("leads", "leadId", row.opt("dealerId")) : null;
        return dealer != null && staff.contains(dealer.optInt("userId", -1));
    }

    /** Whether a user is a sales manager or a sales executive. */
    public static boolean isStaff(JSONObject user) throws Exception {
        String role = user.getJSONObject("role").getString("role");
        return role.equals("Sales Manager") || role.equals("Sales Executive");
    }

    /** The lead of a leadId when it is a dealer (status "Dealer"), else null. */
    public JSONObject dealer(Object leadId) {
        JSONObject lead = find("leads", "leadId", leadId);
        return lead != null && "Dealer".equalsIgnoreCase(lead.optString("status")) ? lead : null;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** value, or JSON null for a Java null, so that every key is present. */
    public static Object orNull(Object value) {
        return value == null ? JSONObject.NULL : value;
    }
}
