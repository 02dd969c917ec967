/*
 * Stand-in server (stubs/server): complaints and customers.
 * Complaints: every list answers all complaints (the app keeps "MY COMPLAINTS"/"OTHER" apart by
 * user.userId); rows carry userId (who registered it), dealerId (the dealer's leadId) and status.
 * Customers belong to a dealer user ("userNo" = its userNumber, the key the dealer's list sends).
 */
package stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ComplaintCustomerApi {

    /** Text keys of a complaint, stored as the app sends them. */
    private static final String[] COMPLAINT_TEXT = {"customerFullName", "email", "mobileNumber", "whatsAppNo",
            "addressLine1", "addressLine2", "complaintDescription", "quantitySupplied", "batchNumber",
            "invoiceNumber", "quantityOfDefectiveMaterial", "locationString"};
    /** Customer keys the list hides when null; villageName and crop are kept as text ("" when empty). */
    private static final String[] CUSTOMER_OPTIONAL = {"customerFullName", "email", "mobileNumber", "area", "gatNo",
            "purchaseDate", "quantitySupplied"};

    static void register(StubServer s) {
        Db db = s.db;
        s.route("complaint/list", req -> StubServer.ok(StubServer.page(db.table("complaints"), req)));
        s.route("complaint/add", req -> {
            JSONObject user = db.user(req.str("userId"));
            JSONObject dealer = db.dealer(req.str("dealerId"));
            JSONObject taluka = db.taluka(req.str("talukaId"));
            JSONObject product = db.find("products", "productId", req.str("productId"));
            if (user == null) return StubServer.fail("Invalid user");
            if (dealer == null) return StubServer.fail("Please select dealer");
            if (taluka == null) return StubServer.fail("Please select taluka");
            if (product == null) return StubServer.fail("Select product");
            int id = db.nextId("complaints", "complaintId");
            JSONObject c = new JSONObject();
            c.put("complaintId", id);
            c.put("complaintNumber", "CMP" + id);
            c.put("userId", user.getInt("userId"));
            c.put("dealerId", dealer.getInt("leadId"));
            c.put("status", "New");
            for (String k : COMPLAINT_TEXT) c.put(k, Db.orNull(req.str(k)));
            c.put("locationLattitude", Db.orNull(req.body.opt("locationLattitude")));
            c.put("locationLongitude", Db.orNull(req.body.opt("locationLongitude")));
            c.put("complaintDate", day(req, "complaintDate"));
            c.put("invoiceDate", day(req, "invoiceDate"));
            c.put("systemInstallationDate", day(req, "systemInstallationDate"));
            c.put("districtId", taluka.getJSONObject("district").getInt("districtId"));
            c.put("talukaId", taluka.getInt("talukaId"));
            c.put("taluka", taluka);
            c.put("productId", product.getInt("productId"));
            c.put("product", new JSONObject().put("productId", product.getInt("productId"))
                    .put("productName", product.getString("productName")));
            c.put("user", db.pub(user));
            c.put("dealer", new JSONObject(dealer.toString()));
            c.put("remark", JSONObject.NULL);
            c.put("handledBy", JSONObject.NULL);
            c.put("handledUserId", JSONObject.NULL);
            c.put("createdAt", Db.now());
            db.table("complaints").add(c);
            return StubServer.ok("Complaint registered successfully", c);
        });
        s.route("complaint/handle", req -> {
            JSONObject c = db.find("complaints", "complaintId", req.str("complaintId"));
            JSONObject user = db.user(req.str("handleduserId"));
            String status = req.str("status");
            if (c == null) return StubServer.fail("Complaint not found");
            if (user == null) return StubServer.fail("Invalid user");
            if (!java.util.Arrays.asList("New", "Pending", "Inprogress", "Resolved").contains(status)) {
                return StubServer.fail("Please select status");
            }
            c.put("status", status);
            c.put("remark", Db.orNull(req.str("remark")));
            c.put("handledUserId", user.getInt("userId"));
            c.put("handledBy", db.pub(user));
            c.put("handledAt", Db.now());
            return StubServer.ok("Complaint updated successfully", c);
        });

        s.route("customer/list", req -> {
            String userNo = req.str("userNo");
            List<JSONObject> rows = userNo == null ? db.table("customers") : db.where("customers", "userNo", userNo);
            return StubServer.ok(StubServer.page(new ArrayList<>(rows), req));
        });
        s.route("customer/add", req -> {
            JSONObject user = db.user(req.str("userId"));
            if (user == null) return StubServer.fail("Invalid user");
            JSONObject c = new JSONObject();
            c.put("customerId", db.nextId("customers", "customerId"));
            c.put("userId", user.getInt("userId"));
            c.put("userNo", user.getString("userNumber"));
            c.put("dealerId", Db.orNull(user.opt("leadId")));
            c.put("createdAt", Db.now());
            fillCustomer(db, c, req);
            db.table("customers").add(c);
            return StubServer.ok("Customer added successfully", c);
        });
        s.route("customer/update", req -> {
            JSONObject c = db.find("customers", "customerId", req.str("customerId"));
            if (c == null) return StubServer.fail("Customer not found");
            fillCustomer(db, c, req);
            c.put("updatedAt", Db.now());
            return StubServer.ok("Customer updated successfully", c);
        });
    }

    /** An epoch-millisecond date of the request as "yyyy-MM-dd", or JSON null. */
    private static Object day(StubServer.Request req, String key) {
        String ms = req.str(key);
        if (ms == null || ms.trim().isEmpty()) return JSONObject.NULL;
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) Double.parseDouble(ms.trim())));
    }

    private static void fillCustomer(Db db, JSONObject c, StubServer.Request req) throws Exception {
        for (String k : CUSTOMER_OPTIONAL) {
            String v = req.str(k);
            c.put(k, v == null || v.trim().isEmpty() ? JSONObject.NULL : v.trim());
        }
        c.put("villageName", req.str("villageName") == null ? "" : req.str("villageName").trim());
        c.put("crop", req.str("crop") == null ? "" : req.str("crop").trim());
        JSONObject taluka = db.taluka(req.str("talukaId"));
        c.put("talukaId", taluka == null ? JSONObject.NULL : taluka.get("talukaId"));
        c.put("taluka", Db.orNull(taluka));
        JSONObject product = db.find("products", "productId", req.str("productId"));
        c.put("productId", product == null ? JSONObject.NULL : product.get("productId"));
        c.put("product", product == null ? JSONObject.NULL : new JSONObject()
                .put("productId", product.getInt("productId")).put("productName", product.getString("productName")));
    }
}
