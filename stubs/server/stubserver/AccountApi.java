/*
 * Stand-in server (stubs/server): dealer sign-up, OTP, forgot, change and reset password, own profile.
 * No SMS gateway exists here: each OTP is printed and kept in table "otps" ({userNumber, otp, verified}).
 */
package stubserver;

import org.json.JSONObject;

import java.util.Random;

class AccountApi {

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Db db = s.db;
        // A dealer signs up: its lead (leadSource "Self", no staff owner yet) and its user, which
        // cannot log in until the OTP is verified. The answer is the new user's number.
        s.route("dealer/register", req -> {
            String email = req.str("email"), mobile = req.str("mobileNumber");
            for (JSONObject u : db.table("users")) {
                if (u.optString("email").equalsIgnoreCase(email) || u.optString("mobileNumber").equals(mobile)) {
                    return StubServer.fail("Email id or mobile number is already registered");
                }
            }
            String owner = req.str("ownerName").trim();
            int leadId = db.nextId("leads", "leadId");
            int userId = db.nextId("users", "userId");
            String userNumber = "U" + (1000 + userId);
            JSONObject lead = new JSONObject();
            lead.put("leadId", leadId);
            lead.put("leadNumber", "L" + (1000 + leadId));
            lead.put("firmName", req.str("firmName"));
            lead.put("ownerName", owner);
            lead.put("email", email);
            lead.put("mobileNumber", mobile);
            lead.put("whatsappNumber", JSONObject.NULL);
            lead.put("addressLine1", JSONObject.NULL);
            lead.put("addressLine2", JSONObject.NULL);
            lead.put("districtId", req.num("districtId", 0));
            JSONObject district = db.district(lead.get("districtId"));
            lead.put("state", Db.orNull(district == null ? null : district.get("state")));
            lead.put("talukaId", Db.orNull(req.str("talukaId") == null ? null : req.num("talukaId", 0)));
            lead.put("status", "Dealer");
            lead.put("dealerStatus", "Dealer");
            lead.put("leadSource", Db.orNull(req.str("leadSource")));
            lead.put("leadStatus", JSONObject.NULL);
            lead.put("userId", JSONObject.NULL);
            lead.put("dealerUserId", userId);
            lead.put("createdAt", Db.now());
            db.table("leads").add(lead);

            int space = owner.indexOf(' ');
            JSONObject user = new JSONObject();
            user.put("userId", userId);
            user.put("userNumber", userNumber);
            user.put("firstName", space < 0 ? owner : owner.substring(0, space));
            user.put("lastName", space < 0 ? JSONObject.NULL : owner.substring(space + 1).trim());
            user.put("email", email);
            user.put("mobileNumber", mobile);
            user.put("whatsappNumber", JSONObject.NULL);
            user.put("password", req.str("password"));
            user.put("role", new JSONObject().put("roleId", 4).put("role", "Dealer"));
            user.put("status", "Active");
            user.put("addressLine1", JSONObject.NULL);
            user.put("addressLine2", JSONObject.NULL);
            user.put("districtId", lead.get("districtId"));
            user.put("talukaId", lead.get("talukaId"));
            user.put("leadId", leadId);
            user.put("deviceId", Db.orNull(req.str("deviceId")));
            user.put("verified", false);
            user.put("createdAt", Db.now());
            db.table("users").add(user);
            newOtp(db, userNumber);
            return StubServer.ok("Registered successfully, please verify the OTP sent to your mobile", userNumber);
        });
        s.route("user/verify-otp", req -> {
            JSONObject otp = db.find("otps", "userNumber", req.str("userNumber"));
            if (otp == null || !otp.getString("otp").equals(req.str("otp"))) return StubServer.fail("Invalid OTP");
            otp.put("verified", true);
            JSONObject user = db.userByNumber(req.str("userNumber"));
            if (user != null) user.put("verified", true);
            return StubServer.ok("OTP verified successfully", null);
        });
        s.route("user/resend-otp", req -> {
            if (db.userByNumber(req.str("userNumber")) == null) return StubServer.fail("User not found");
            newOtp(db, req.str("userNumber"));
            return StubServer.ok("OTP sent successfully", null);
        });
        s.route("user/forgot-password", req -> {
            for (JSONObject u : db.table("users")) {
                if (u.optString("email").equalsIgnoreCase(String.valueOf(req.str("email")).trim())) {
                    newOtp(db, u.getString("userNumber"));
                    return StubServer.ok("OTP sent to your registered mobile number", u.getString("userNumber"));
                }
            }
            return StubServer.fail("No account found with this email id");
        });
        // Only after the OTP of this user number was verified.
        s.route("user/reset-password", req -> {
            JSONObject otp = db.find("otps", "userNumber", req.str("userNumber"));
            JSONObject user = db.userByNumber(req.str("userNumber"));
            if (otp == null || !otp.optBoolean("verified") || user == null) return StubServer.fail("Please verify the OTP first");
            user.put("password", req.str("password"));
            db.table("otps").remove(otp);
            return StubServer.ok("Password reset successfully", null);
        });
        s.route("user/change-password", req -> {
            JSONObject user = db.user(req.str("userId"));
            if (user == null) return StubServer.fail("User not found");
            if (!user.optString("password").equals(req.str("oldPassword"))) return StubServer.fail("Old password is incorrect");
            user.put("password", req.str("newPassword"));
            return StubServer.ok("Password changed successfully", null);
        });
        // The answer is the whole user as the session holds it.
        s.route("user/update-profile", req -> {
            JSONObject user = db.userByNumber(req.str("userNumber"));
            if (user == null) return StubServer.fail("User not found");
            for (String k : new String[]{"firstName", "lastName", "addressLine1", "addressLine2"}) {
                String v = req.str(k);
                user.put(k, Db.orNull(v == null || v.trim().isEmpty() ? null : v));
            }
            if (req.str("districtId") != null) user.put("districtId", req.num("districtId", 0));
            if (req.str("talukaId") != null) user.put("talukaId", req.num("talukaId", 0));
            return StubServer.ok("Profile updated successfully", db.userView(user));
        });
    }

    /** A new 4-digit code for the user number (never the one it replaces), printed and stored. */
    private static void newOtp(Db db, String userNumber) throws Exception {
        JSONObject row = db.find("otps", "userNumber", userNumber);
        String old = row == null ? null : row.getString("otp");
        String code;
        do {
            code = String.valueOf(1000 + RANDOM.nextInt(9000));
        } while (code.equals(old));
        if (row == null) {
            row = new JSONObject().put("userNumber", userNumber);
            db.table("otps").add(row);
        }
        row.put("otp", code).put("verified", false);
        System.out.println("OTP for " + userNumber + ": " + code);
    }
}
