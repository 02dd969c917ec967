/*
 * Stand-in server (stubs/server): orders, billings and purchase orders. An order row keeps
 * "userId" (placed by), "dealerId" (the dealer's leadId), "orderStatus" (and "status", which the
 * screens read), "createdAt", "totalAmount", "paidAmount", "outstandingAmount", its "orderProducts",
 * "orderBillings", the nested "dealer" and "placedBy", and "purchaseOrder": the name of the plain-text
 * purchase order written into table "files" when the order is placed (CommonApi serves files/<name>).
 * Also the dealers a staff user may order for (dealer/for-user) and a dealer's order total
 * (dealer/order-amount/<leadId>), from which the app works out its tier discount.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Serves order routes from the shared Db tables, in which order rows are stored whole and returned
 * as copies. order/add checks the placer, the dealer, the lines and the total, then builds the
 * row. The row embeds a dealer view and the placer, and is stored with a plain-text purchase order
 * written base64 into "files" under "PO-<orderNumber>.txt". order/status moves "orderStatus" and
 * "status" together among the five statuses and refuses once an order is Cancelled or Delivered.
 * order/billing adds payments only while their sum stays within the outstanding amount, and
 * amount() rounds each stored figure to two decimals.
 */
class OrderApi {

    private static final List<String> STATUSES = Arrays.asList("Pending", "Processing", "Dispatched", "Delivered", "Cancelled");

    static void register(StubServer s) {
        Db db = s.db;
        // Paged, newest first. Admin: no key; manager "userId": its own and its team's; dealer "userNo":
        // the orders of its lead; executive "id": its own. A staff member's orders are those it placed
        // and those of the dealers that belong to it.
        s.route("order/list", req -> {
            List<Integer> staff = null;
            int leadId = -1;
            if (req.str("userId") != null) {
                staff = db.staffOf(req.num("userId", -1));
            } else if (req.str("userNo") != null) {
                JSONObject u = db.userByNumber(req.str("userNo"));
                if (u == null) return StubServer.fail("User not found");
                if (u.has("leadId")) leadId = u.getInt("leadId");
                else staff = db.staffOf(u.getInt("userId"));
            } else if (req.str("id") != null) {
                staff = new ArrayList<>(Arrays.asList(req.num("id", -1)));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : db.table("orders")) {
                boolean sees;
                if (leadId != -1) {
                    sees = o.optInt("dealerId") == leadId;
                } else if (staff != null) {
                    sees = db.ownedBy(o, staff);
                } else {
                    sees = true;
                }
                if (sees) rows.add(new JSONObject(o.toString()));
            }
            return StubServer.ok(StubServer.page(rows, req));
        });

        s.route("order/add", req -> {
            JSONObject placer = db.user(req.str("placedUserId"));
            if (placer == null) return StubServer.fail("Please login again");
            JSONObject lead = db.dealer(req.str("dealerId"));
            if (lead == null) return StubServer.fail("Dealer not found");
            JSONArray lines = req.body.optJSONArray("orderProducts");
            if (lines == null || lines.length() == 0) return StubServer.fail("Please select product");
            double total;
            try {
                total = Double.parseDouble(req.str("totalAmount"));
            } catch (Exception e) {
                return StubServer.fail("Please enter the total amount");
            }
            JSONArray products = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = new JSONObject(lines.getJSONObject(i).toString());
                JSONObject product = db.find("products", "productId", line.opt("productId"));
                if (product == null) return StubServer.fail("Product not found");
                for (String k : new String[]{"unit", "quantity", "productPrice", "totalAmount", "cgst", "sgst", "igst"}) {
                    line.put(k, Db.orNull(line.opt(k)));
                }
                line.put("product", new JSONObject().put("productId", product.getInt("productId"))
                        .put("productName", product.getString("productName")).put("unit", Db.orNull(product.opt("unit"))));
                products.put(line);
            }
            int id = db.nextId("orders", "orderId");
            JSONObject o = new JSONObject();
            o.put("orderId", id);
            o.put("orderNumber", "ORD" + id);
            o.put("userId", placer.getInt("userId"));
            o.put("dealerId", lead.getInt("leadId"));
            o.put("orderStatus", "Pending");
            o.put("status", "Pending");
            o.put("orderNote", Db.orNull(req.str("orderNote")));
            o.put("totalAmount", amount(total));
            o.put("paidAmount", 0);
            o.put("outstandingAmount", amount(total));
            o.put("paymentStatus", "Unpaid");
            o.put("deliveryCharges", JSONObject.NULL);
            for (String k : new String[]{"accountRemark", "dispatchRemark", "driverName", "vehicalNo", "driverMobile"}) {
                o.put(k, JSONObject.NULL);
            }
            o.put("createdAt", Db.now());
            o.put("orderProducts", products);
            o.put("orderBillings", JSONObject.NULL);
            o.put("dealer", dealerView(db, lead));
            o.put("placedBy", db.pub(placer));
            String name = "PO-" + o.getString("orderNumber") + ".txt";
            db.table("files").add(new JSONObject().put("name", name).put("data",
                    Base64.getEncoder().encodeToString(purchaseOrder(o).getBytes(StandardCharsets.UTF_8))));
            o.put("purchaseOrder", name);
            db.table("orders").add(o);
            return StubServer.ok("Order placed successfully", new JSONObject(o.toString()));
        });

        s.prefix("order/details/", req -> {
            JSONObject o = db.find("orders", "orderNumber", req.rest.replace("/", ""));
            if (o == null) return StubServer.fail("Order not found");
            return StubServer.ok(new JSONObject(o.toString()));
        });

        // order/status/<orderNumber>/<status>
        s.prefix("order/status/", req -> {
            String[] parts = req.rest.split("/");
            JSONObject o = parts.length < 2 ? null : db.find("orders", "orderNumber", parts[0]);
            if (o == null) return StubServer.fail("Order not found");
            String status = null;
            for (String st : STATUSES) if (st.equalsIgnoreCase(parts[1])) status = st;
            if (status == null) return StubServer.fail("Unknown order status " + parts[1]);
            String current = o.optString("orderStatus");
            if (current.equals("Cancelled") || current.equals("Delivered")) {
                return StubServer.fail("Order is already " + current.toLowerCase());
            }
            o.put("orderStatus", status);
            o.put("status", status);
            if (status.equals("Cancelled")) return StubServer.ok("Order cancelled successfully", null);
            if (status.equals("Delivered")) return StubServer.ok("Order marked as delivered", null);
            return StubServer.ok("Order status changed to " + status, null);
        });

        s.route("order/billing", req -> {
            JSONObject o = db.find("orders", "orderNumber", req.str("orderNumber"));
            if (o == null) return StubServer.fail("Order not found");
            if ("Cancelled".equals(o.optString("orderStatus"))) return StubServer.fail("The order is cancelled");
            JSONArray in = req.body.optJSONArray("orderBillings");
            if (in == null || in.length() == 0) return StubServer.fail("Please enter billing details");
            double sum = 0;
            for (int i = 0; i < in.length(); i++) {
                JSONObject b = in.getJSONObject(i);
                double a = b.optDouble("amount", 0);
                if (!(a > 0)) return StubServer.fail("Please enter amount");
                if (b.optString("paymentType").isEmpty()) return StubServer.fail("Please select payment type");
                if (b.optString("payment_number").isEmpty()) return StubServer.fail("Please enter number");
                if (b.optLong("paymentDate", -1) < 0) return StubServer.fail("Please select payment date");
                sum += a;
            }
            double total = o.optDouble("totalAmount", 0);
            double paid = o.optDouble("paidAmount", 0);
            if (paid + sum > total + 0.005) {
                return StubServer.fail("Amount is more than the outstanding amount " + amount(total - paid));
            }
            JSONArray billings = o.optJSONArray("orderBillings");
            if (billings == null) billings = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                JSONObject b = in.getJSONObject(i);
                JSONObject row = new JSONObject();
                row.put("billingId", db.nextId("billings", "billingId"));
                row.put("orderId", o.getInt("orderId"));
                row.put("orderNumber", o.getString("orderNumber"));
                row.put("paymentType", b.getString("paymentType"));
                row.put("amount", amount(b.getDouble("amount")));
                row.put("paymentDate", b.getLong("paymentDate"));
                row.put("payment_number", b.getString("payment_number"));
                row.put("createdAt", Db.now());
                db.table("billings").add(row);
                billings.put(new JSONObject(row.toString()));
            }
            paid += sum;
            o.put("orderBillings", billings);
            o.put("paidAmount", amount(paid));
            o.put("outstandingAmount", amount(total - paid));
            o.put("paymentStatus", total - paid <= 0.005 ? "Paid" : "Partially paid");
            return StubServer.ok("Billing details added successfully", null);
        });

        // The dealers a user may order for, each {"leadId", "leads": the lead with its state}. A
        // manager sends "userId" (its own and its team's dealers), an executive "userNo" (its own),
        // an admin nothing (every dealer).
        s.route("dealer/for-user", req -> {
            List<Integer> staff = null;
            if (req.str("userId") != null) {
                staff = db.staffOf(req.num("userId", -1));
            } else if (req.str("userNo") != null) {
                JSONObject u = db.userByNumber(req.str("userNo"));
                if (u == null) return StubServer.fail("User not found");
                staff = new ArrayList<>(Arrays.asList(u.getInt("userId")));
            }
            JSONArray out = new JSONArray();
            for (JSONObject lead : db.table("leads")) {
                if (!"Dealer".equalsIgnoreCase(lead.optString("status"))) continue;
                if (staff != null && !staff.contains(lead.optInt("userId", -1)) && !allotted(db, staff, lead)) continue;
                JSONObject view = new JSONObject(lead.toString());
                view.put("district", Db.orNull(db.district(lead.opt("districtId"))));
                view.put("taluka", Db.orNull(db.taluka(lead.opt("talukaId"))));
                view.put("state", Db.orNull(stateOf(db, lead)));
                out.put(new JSONObject().put("leadId", lead.getInt("leadId")).put("leads", view));
            }
            return StubServer.ok(out);
        });

        // The total of a dealer's orders that are not cancelled.
        s.prefix("dealer/order-amount/", req -> {
            JSONObject lead = db.dealer(req.rest.replace("/", ""));
            if (lead == null) return StubServer.fail("Dealer not found");
            double sum = 0;
            for (JSONObject o : db.where("orders", "dealerId", lead.get("leadId"))) {
                if (!"Cancelled".equals(o.optString("orderStatus"))) sum += o.optDouble("totalAmount", 0);
            }
            return StubServer.ok(amount(sum));
        });
    }

    /** Whether a "Dealer to executive" allotment gives the dealer to one of the staff. */
    private static boolean allotted(Db db, List<Integer> staff, JSONObject lead) throws Exception {
        for (JSONObject a : db.table("allotments")) {
            if ("Dealer to executive".equals(a.optString("type")) && staff.contains(a.optInt("executiveId", -1))
                    && a.optInt("dealerId", -1) == lead.getInt("leadId")) {
                return true;
            }
        }
        return false;
    }

    /** The dealer's state: its own "state", else its district's, else its "stateId"'s. */
    private static JSONObject stateOf(Db db, JSONObject lead) throws Exception {
        JSONObject st = lead.optJSONObject("state");
        if (st != null) return new JSONObject(st.toString());
        JSONObject d = db.district(lead.opt("districtId"));
        if (d != null && d.optJSONObject("state") != null) return d.getJSONObject("state");
        return db.state(lead.opt("stateId"));
    }

    /** The dealer as an order shows it: contact, GST number and taluka with district and state. */
    private static JSONObject dealerView(Db db, JSONObject lead) throws Exception {
        JSONObject d = new JSONObject();
        d.put("leadId", lead.getInt("leadId"));
        for (String k : new String[]{"firmName", "ownerName", "email", "mobileNumber", "whatsappNumber",
                "addressLine1", "addressLine2", "gstNumber"}) {
            d.put(k, Db.orNull(lead.opt(k)));
        }
        d.put("taluka", Db.orNull(db.taluka(lead.opt("talukaId"))));
        d.put("state", Db.orNull(stateOf(db, lead)));
        return d;
    }

    /** Money rounded to paise: a whole number when it has no fraction. */
    private static Object amount(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? (Object) (long) r : (Object) r;
    }

    /** The plain-text purchase order of an order's lines. */
    private static String purchaseOrder(JSONObject o) throws Exception {
        JSONObject dealer = o.getJSONObject("dealer");
        JSONObject by = o.getJSONObject("placedBy");
        JSONObject state = dealer.optJSONObject("state");
        boolean withinState = state != null && "Maharashtra".equalsIgnoreCase(state.optString("stateName"));
        StringBuilder sb = new StringBuilder();
        sb.append("PURCHASE ORDER\n");
        sb.append("Order no : ").append(o.getString("orderNumber")).append('\n');
        sb.append("Date : ").append(o.getString("createdAt")).append('\n');
        sb.append("Dealer : ").append(dealer.optString("firmName")).append(" (Owner : ").append(dealer.optString("ownerName")).append(")\n");
        sb.append("Placed by : ").append(by.optString("firstName")).append(' ').append(by.optString("lastName")).append("\n\n");
        JSONArray lines = o.getJSONArray("orderProducts");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            sb.append(i + 1).append(". ").append(l.getJSONObject("product").getString("productName"))
                    .append(" | Quantity : ").append(l.optString("quantity")).append(' ').append(l.optString("unit"))
                    .append(" | Price : ").append(l.optString("productPrice"))
                    .append(withinState ? " | CGST : " + l.optString("cgst") + " SGST : " + l.optString("sgst")
                            : " | IGST : " + l.optString("igst"))
                    .append(" | Total : ").append(l.optString("totalAmount")).append('\n');
        }
        sb.append("\nOrder total : ").append(o.get("totalAmount")).append('\n');
        sb.append("Order note : ").append(o.optString("orderNote")).append('\n');
        return sb.toString();
    }
}
