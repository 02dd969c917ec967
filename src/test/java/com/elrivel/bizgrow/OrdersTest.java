/*
 * Drives the app's order screens end to end under Robolectric against the test server from
 * ServerSupport. The tests cover cart to placed order, summary, billing, delivery, cancellation,
 * tier discounts, per-role order lists and paging. Small helpers open activities from their
 * intents, tap list rows and dialogs, and poll the main looper until Volley answers land. Several
 * tests add rows to server.db under its lock and remove them in finally, so later tests see the
 * seed data again. CONSTANTS.CURRENT_TAB must be set before HomeActivity opens, because that is
 * how the Orders tab is chosen.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.AddOrderActivity;
import com.elrivel.bizgrow.view.ui.activity.AddOrderBilling;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.elrivel.bizgrow.view.ui.activity.OrderSummaryActivity;
import com.elrivel.bizgrow.view.ui.activity.ProductListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends ServerSupport {

    /**
     * setup() runs the whole create-to-resume lifecycle, so the returned activity has already
     * fired its first requests.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the latest dialog (a progress dialog while a request runs) is closed. */
    private static void waitDialogClosed(String what) {
        // Passes when no dialog was ever shown, too, so it does not wait on screens that show no
        // progress dialog.
        waitFor(what, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A null convertView makes the adapter inflate and bind a fresh row, so clicks reach the
     * listeners the adapter sets for that position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The session is stored before HomeActivity is built, because the activity reads the role and
     * tab as it starts.
     */
    private HomeActivity ordersTab(String email, int tab) throws Exception {
        loginAs(email);
        CONSTANTS.CURRENT_TAB = tab;
        return open(HomeActivity.class, new Intent(app(), HomeActivity.class));
    }

    /** The order numbers the Orders tab lists (the list's last row is its footer). */
    private static List<String> listed(HomeActivity home) {
        ListView list = home.findViewById(R.id.lvOrders);
        // A count above 1 means at least one order row besides the footer has arrived.
        waitFor("order list", () -> list.getAdapter().getCount() > 1);
        List<String> numbers = new ArrayList<>();
        // Stops one short of getCount() so the footer is not read as an order.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            numbers.add(text(row(list, i), R.id.tvONumber).replace("ORDER NO : ", ""));
        }
        return numbers;
    }

    /** Opens the product list from the Orders tab's add button. */
    private static ProductListActivity productList(HomeActivity home, int tab) {
        home.findViewById(R.id.fabAddOrder).performClick();
        // Opening the product list must not move the tab index, which the tests rely on when they
        // come back to Home.
        assertEquals(tab, CONSTANTS.CURRENT_TAB);
        return open(ProductListActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static void pickDealer(ProductListActivity screen, String firm) {
        // The dealer list is loaded by a request behind a progress dialog, so the picker is tapped
        // only once that has closed.
        waitDialogClosed("dealers");
        screen.findViewById(R.id.tvDealer).performClick();
        ListView dealers = ShadowDialog.getLatestDialog().findViewById(R.id.lvTalukaList);
        for (int i = 0; i < dealers.getAdapter().getCount(); i++) {
            View r = row(dealers, i);
            // Every row is scanned, and a click on the matching name both closes the picker dialog
            // and sets the picker text, which the assertion after the loop checks.
            if (firm.equals(((TextView) r).getText().toString())) r.performClick();
        }
        assertEquals(firm, text(screen, R.id.tvDealer));
    }

    private static ListView products(ProductListActivity screen) {
        ListView list = screen.findViewById(R.id.lvProducts);
        // The adapter is only set once the products request has answered.
        waitFor("products", () -> list.getAdapter() != null);
        return list;
    }

    private static JSONObject lastOrder(ServerSupport t) throws Exception {
        // Server threads use the same db, so the read is locked, and the row is copied through
        // toString so later edits to the table don't change what the test checks.
        synchronized (t.server.db) {
            List<JSONObject> orders = t.server.db.table("orders");
            return new JSONObject(orders.get(orders.size() - 1).toString());
        }
    }

    private static OrderSummaryActivity summary(String number) throws Exception {
        // Only orderNumber is passed, so the summary has to fetch every other field itself.
        Intent i = new Intent(app(), OrderSummaryActivity.class).putExtra("order_data", "{\"orderNumber\":\"" + number + "\"}");
        OrderSummaryActivity s = open(OrderSummaryActivity.class, i);
        // The order number shows only after the details request answers, so it marks that the
        // screen is fully filled.
        waitFor("order details", () -> text(s, R.id.tvOrderNo).equals("Order no : " + number));
        return s;
    }

    private static void choose(AddOrderBilling screen, String type) {
        screen.findViewById(R.id.tvPaymentType).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lvTalukaList);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View r = row(types, i);
            if (type.equals(((TextView) r).getText().toString())) r.performClick();
        }
        // After the payment type, the billing date is set by accepting the date dialog's default
        // with its positive button.
        screen.findViewById(R.id.tvBillingDate).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the dialog hands the date over through the looper
    }

    private static void addBilling(Intent intent, String type, String amount, String number) {
        AddOrderBilling screen = open(AddOrderBilling.class, intent);
        choose(screen, type);
        ((EditText) screen.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) screen.findViewById(R.id.etPaymentNo)).setText(number);
        screen.findViewById(R.id.btnAddOrderBilling).performClick();
        // The screen finishes only after the server accepts the billing, so isFinishing marks a
        // saved record.
        waitFor("billing saved", screen::isFinishing);
        assertEquals("Billing details added successfully", latestToast());
    }

    /**
     * The summary's confirmations are androidx dialogs, unlike the framework date dialog used in
     * choose.
     */
    private static void confirm(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void executiveOrdersWithTierDiscountThenBillsSharesDownloadsAndDelivers() throws Exception {
        // Tab 7 is the tab this test uses for the executive's orders, and productList checks that
        // it survives opening the cart.
        HomeActivity home = ordersTab("executive@bizgrow.test", 7);
        ProductListActivity cart = productList(home, 7);
        pickDealer(cart, "Shinde Agro Traders");
        ListView list = products(cart);
        // Row 0 is added once and row 1 twice; the share text and purchase order later show
        // quantities 1 and 2.
        row(list, 0).findViewById(R.id.tvAdd).performClick();
        View sprinkler = row(list, 1);
        assertEquals("Cash discount - 1 %", text(sprinkler, R.id.tvDiscount1));
        sprinkler.findViewById(R.id.tvAdd).performClick();
        sprinkler.findViewById(R.id.tvAdd).performClick();
        cart.findViewById(R.id.tvContinue).performClick();
        Intent toAdd = shadowOf(cart).getNextStartedActivity();
        // Discounts compound, then CGST+SGST (the dealer is in Maharashtra): 11885.69 + 9688.47.
        assertEquals("21574.16", toAdd.getStringExtra("total_price"));
        assertEquals("yes", toAdd.getStringExtra("mhUser"));

        AddOrderActivity add = open(AddOrderActivity.class, toAdd);
        // The dealer's orders already pass 2.5M: 1 % off.
        waitFor("dealer discount", () -> text(add, R.id.tvDealerDisc).equals("1 %"));
        // 21574.16 × 0.99 = 21358.4184, the cost shown after the dealer's 1 % tier discount.
        assertEquals(21574.16 * 0.99, Double.parseDouble(text(add, R.id.tvTotalOrderCost)), 0.001);
        LinearLayout rows = add.findViewById(R.id.llProducts);
        assertEquals(2, rows.getChildCount());
        // The dealer is in the same state as the cart's "mhUser" flag says, so the IGST label is
        // hidden on every product row.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.tvIGSTLabel).getVisibility());
        add.findViewById(R.id.btnAddOrder).performClick();
        // With no note the order is not sent; the field shows an error instead.
        assertEquals("Please enter note", ((EditText) add.findViewById(R.id.etNote)).getError());
        ((EditText) add.findViewById(R.id.etNote)).setText("Before the season");
        add.findViewById(R.id.btnAddOrder).performClick();
        waitFor("order placed", add::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        JSONObject order = lastOrder(this);
        String number = order.getString("orderNumber");
        assertEquals(3, order.getInt("userId"));
        assertEquals(1, order.getInt("dealerId"));
        // The saved total is 21358.4184 rounded to two places, so the tier discount is applied
        // before saving, not only on screen.
        assertEquals(21358.42, order.getDouble("totalAmount"), 0.001);
        assertEquals(2, order.getJSONArray("orderProducts").length());

        // The new order heads the executive's list; its row opens the summary.
        home = ordersTab("executive@bizgrow.test", 7);
        assertEquals(number, listed(home).get(0));
        row(home.findViewById(R.id.lvOrders), 0).performClick();
        assertEquals(number, new JSONObject(shadowOf(home).getNextStartedActivity().getStringExtra("order_data")).getString("orderNumber"));

        OrderSummaryActivity sum = summary(number);
        assertEquals("Order placed by : Sunil Jadhav", text(sum, R.id.tvPlacedBy));
        assertEquals("Shinde Agro Traders", text(sum, R.id.tvFirmName));
        assertEquals("Address : Station Road Taluka : Baramati District : Pune State : Maharashtra", text(sum, R.id.tvDealerAddress));
        assertEquals("Status : PENDING", text(sum, R.id.tvOrderStatus));
        assertEquals("Order note : Before the season", text(sum, R.id.tvOrderNote));
        assertEquals("Total amount : 21358.42", text(sum, R.id.tvTotalAmnt));
        // With no billing yet, the outstanding amount equals the total.
        assertEquals("Outstanding amount: 21358.42", text(sum, R.id.tvOutAmnt));

        shadowOf(sum).clickMenuItem(R.id.menu_notification);
        Intent share = shadowOf(sum).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the order number, which shows that the summary's own fetched
        // data is shared.
        assertTrue(shared, shared.startsWith("ACME TRADERS\nORDER DETAILS -\nOrder number : " + number));
        assertTrue(shared, shared.contains("1. Drip Irrigation Kit\nQuantity : 1\nUnit : Kit\n2. Sprinkler Set\nQuantity : 2"));

        sum.findViewById(R.id.tvOrderProducts).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Ordered products", ((TextView) sheet.findViewById(R.id.tvHeader)).getText().toString());
        ListView lines = sheet.findViewById(R.id.lvDealerDetails);
        assertEquals("Quantity : 2", text(row(lines, 1), R.id.tvProductQuantity));
        sheet.findViewById(R.id.ivCloseDetails).performClick();
        assertFalse(sheet.isShowing());
        sum.findViewById(R.id.tvOrderBillings).performClick();
        // With no billings recorded, the billings button only shows a toast and opens no list.
        assertEquals("No data ", latestToast());

        sum.findViewById(R.id.tvDownloadPurchase).performClick();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        String url = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
        // DownloadManager only queues the request; the test then reads the same URL itself to
        // check what the server returns.
        assertEquals(CONSTANTS.URL_DOWNLOAD_ORDER_RECEIPT + "PO-" + number + ".txt/", url);
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            String po = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(po, po.startsWith("PURCHASE ORDER\nOrder no : " + number));
            assertTrue(po, po.contains("2. Sprinkler Set | Quantity : 2 Set"));
        }

        sum.findViewById(R.id.tvAddBillings).performClick();
        // Tapping Add billing closes the summary, so a fresh summary is opened after each billing
        // to read the new amounts.
        assertTrue(sum.isFinishing());
        addBilling(shadowOf(sum).getNextStartedActivity(), "Cheque", "5000", "CHQ-11");
        sum = summary(number);
        assertEquals("Paid amount : 5000", text(sum, R.id.tvPaidAmount));
        // 21358.42 − 5000 = 16358.42.
        assertEquals("Outstanding amount: 16358.42", text(sum, R.id.tvOutAmnt));
        sum.findViewById(R.id.tvAddBillings).performClick();
        addBilling(shadowOf(sum).getNextStartedActivity(), "Online", "3000", "UTR-12");
        sum = summary(number);
        assertEquals("Paid amount : 8000", text(sum, R.id.tvPaidAmount));
        // Two billings give 5000 + 3000 = 8000 paid and 21358.42 − 8000 = 13358.42 outstanding.
        assertEquals("Outstanding amount: 13358.42", text(sum, R.id.tvOutAmnt));
        assertEquals("Payment status : Partially paid", text(sum, R.id.tvPaymentStatus));
        sum.findViewById(R.id.tvOrderBillings).performClick();
        ListView bills = ShadowDialog.getLatestDialog().findViewById(R.id.lvDealerDetails);
        assertEquals(2, bills.getAdapter().getCount());
        // Row 1 is the second billing added, so the list keeps the order in which the billings
        // were added.
        assertEquals("Payment no : UTR-12", text(row(bills, 1), R.id.tvPaymentNo));

        sum.findViewById(R.id.tvOrderCompleted).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The lambda needs an effectively final variable, and sum is reassigned above.
        OrderSummaryActivity delivered = sum;
        waitFor("delivered", () -> text(delivered, R.id.tvOrderStatus).equals("Status : DELIVERED"));
        assertEquals("Order marked as delivered", latestToast());
        // Once delivered, neither the complete nor the cancel button is offered again.
        assertEquals(View.GONE, sum.findViewById(R.id.tvOrderCompleted).getVisibility());
        assertEquals(View.GONE, sum.findViewById(R.id.tvCancelOrder).getVisibility());

        // The same order also appears on the dealer's tab.
        assertTrue(listed(ordersTab("dealer@bizgrow.test", 1)).contains(number));
    }

    @Test
    public void eachRoleListsItsOrdersAndOutOfStateDealerPaysIgst() throws Exception {
        HomeActivity admin = ordersTab("admin@bizgrow.test", 9);
        assertTrue(listed(admin).containsAll(java.util.Arrays.asList("ORD600", "ORD601")));
        // The admin's orders fit in one page, so tapping the footer finds no more data and the
        // footer turns into the no-data text.
        admin.findViewById(R.id.tvNoMoreData).performClick();
        waitFor("end of list", () -> text(admin, R.id.tvNoMoreData).equals(CONSTANTS.NO_DATA_MSG));
        assertTrue(listed(ordersTab("manager@bizgrow.test", 8)).containsAll(java.util.Arrays.asList("ORD600", "ORD601")));
        List<String> dealer = listed(ordersTab("dealer@bizgrow.test", 1));
        assertTrue(dealer.contains("ORD600") && !dealer.contains("ORD601"));
        HomeActivity executive = ordersTab("executive2@bizgrow.test", 7);
        // The second executive's list holds exactly one seed order, which the paging test below
        // builds on.
        assertEquals(java.util.Arrays.asList("ORD601"), listed(executive));

        // Executive 2's dealer is in Karnataka: IGST instead of CGST+SGST.
        ProductListActivity cart = productList(executive, 7);
        pickDealer(cart, "Krishna Krishi Kendra");
        ((EditText) row(products(cart), 3).findViewById(R.id.etQuantity)).setText("2");
        cart.findViewById(R.id.tvContinue).performClick();
        Intent toAdd = shadowOf(cart).getNextStartedActivity();
        assertEquals("no", toAdd.getStringExtra("mhUser"));
        JSONObject line = new org.json.JSONArray(toAdd.getStringExtra("products_data_to_send")).getJSONObject(0);
        // IGST is worked out in the cart and sent per product line in products_data_to_send.
        assertEquals("722.76", line.getString("igst"));
        AddOrderActivity add = open(AddOrderActivity.class, toAdd);
        waitDialogClosed("dealer amount");
        View r = ((LinearLayout) add.findViewById(R.id.llProducts)).getChildAt(0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.tvIGSTLabel).getVisibility());
        assertEquals("12 %", text(r, R.id.tvProductIGST));
        // This dealer's past orders fall under the lowest tier, so no dealer discount is given.
        assertEquals("0 %", text(add, R.id.tvDealerDisc));
    }

    @Test
    public void dealerOrdersForItselfThenCancelsAfterConfirming() throws Exception {
        HomeActivity home = ordersTab("dealer@bizgrow.test", 1);
        ProductListActivity cart = productList(home, 1);
        // A dealer orders for itself, so the dealer picker is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.tvDealer).getVisibility());
        View pipe = row(products(cart), 2);
        cart.findViewById(R.id.tvContinue).performClick();
        // Continue with an empty cart is refused with a toast.
        assertEquals("Please select product", latestToast());
        pipe.findViewById(R.id.tvMinus).performClick();
        // Minus at quantity 0 is refused, so quantities never go negative.
        assertEquals("less than 0 not allowed", latestToast());
        ((EditText) pipe.findViewById(R.id.etQuantity)).setText("10");
        cart.findViewById(R.id.tvContinue).performClick();
        Intent toAdd = shadowOf(cart).getNextStartedActivity();
        assertEquals("yes", toAdd.getStringExtra("mhUser"));
        AddOrderActivity add = open(AddOrderActivity.class, toAdd);
        waitDialogClosed("dealer amount");
        ((EditText) add.findViewById(R.id.etNote)).setText("Pipes for the shop");
        add.findViewById(R.id.btnAddOrder).performClick();
        waitFor("order placed", add::isFinishing);
        JSONObject order = lastOrder(this);
        // The order is stored under the dealer's own user with dealer 1, with no dealer picked on
        // screen.
        assertEquals(5, order.getInt("userId"));
        assertEquals(1, order.getInt("dealerId"));

        OrderSummaryActivity sum = summary(order.getString("orderNumber"));
        sum.findViewById(R.id.tvCancelOrder).performClick();
        // Declining the confirmation must leave the order as it is; settle lets any request that
        // may have started run before the status is checked.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals("Status : PENDING", text(sum, R.id.tvOrderStatus));
        sum.findViewById(R.id.tvCancelOrder).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Only the accepted confirmation cancels, after which neither action button is shown.
        waitFor("cancelled", () -> text(sum, R.id.tvOrderStatus).equals("Status : CANCELLED"));
        assertEquals("Order cancelled successfully", latestToast());
        assertEquals(View.GONE, sum.findViewById(R.id.tvCancelOrder).getVisibility());
        assertEquals(View.GONE, sum.findViewById(R.id.tvOrderCompleted).getVisibility());
    }

    @Test
    public void tierDiscountEdges() throws Exception {
        loginAs("executive@bizgrow.test");
        JSONObject lead, old;
        synchronized (server.db) {
            // The copy of lead 1 re-keyed to 690 acts as the dealer, and the one delivered order
            // for dealer 690 sets the amount the tier is reckoned from.
            lead = new JSONObject(server.db.find("leads", "leadId", 1).toString()).put("leadId", 690);
            old = new JSONObject().put("orderId", 690).put("dealerId", 690).put("orderStatus", "Delivered");
            server.db.table("leads").add(lead);
            server.db.table("orders").add(old);
        }
        try {
            // Each pair is a boundary: 2,499,999 gives 0 % and 2,500,000 gives 1 %, 5,000,000
            // stays at 1 % and 5,000,001 gives 2 %, 7,500,000 stays at 2 % and 7,500,001 gives 3
            // %.
            long[] amounts = {0, 2_499_999, 2_500_000, 5_000_000, 5_000_001, 7_500_000, 7_500_001};
            int[] percent = {0, 0, 1, 1, 2, 2, 3};
            for (int i = 0; i < amounts.length; i++) {
                synchronized (server.db) {
                    // Changed in place under the lock, so the row the server serves has the new
                    // amount on the next request.
                    old.put("totalAmount", amounts[i]);
                }
                // Empty product lists and a total of 10000 isolate the dealer discount from the
                // cart.
                Intent intent = new Intent(app(), AddOrderActivity.class).putExtra("dealerId", "690")
                        .putExtra("products_data", "[]").putExtra("products_data_to_send", "[]")
                        .putExtra("total_price", "10000").putExtra("mhUser", "yes");
                AddOrderActivity add = open(AddOrderActivity.class, intent);
                waitDialogClosed("dealer amount");
                assertEquals("at " + amounts[i], percent[i] + " %", text(add, R.id.tvDealerDisc));
                // On 10000 each percent takes off 100; at 2,500,000, for example, 1 % gives 9900.
                assertEquals(10000 - 100 * percent[i], Double.parseDouble(text(add, R.id.tvTotalOrderCost)), 0.001);
            }
        } finally {
            synchronized (server.db) {
                server.db.table("leads").remove(lead);
                server.db.table("orders").remove(old);
            }
        }
    }

    @Test
    public void billingChecksEachFieldAndTheServerRefusesOverpayment() throws Exception {
        loginAs("executive2@bizgrow.test");
        Intent intent = new Intent(app(), AddOrderBilling.class)
                .putExtra("order_details", "{\"orderNumber\":\"ORD601\",\"totalAmount\":33728.81}");
        AddOrderBilling screen = open(AddOrderBilling.class, intent);
        assertEquals("Order total price : ₹ 33728.81", text(screen, R.id.tvOrderPrice));
        EditText amount = screen.findViewById(R.id.etAmount);
        EditText number = screen.findViewById(R.id.etPaymentNo);
        View save = screen.findViewById(R.id.btnAddOrderBilling);
        save.performClick();
        assertEquals("Please select payment type", latestToast());
        screen.findViewById(R.id.tvPaymentType).performClick();
        // Row 1 of the payment types is Demand Draft.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.lvTalukaList), 1).performClick();
        assertEquals("Demand Draft", text(screen, R.id.tvPaymentType));
        save.performClick();
        assertEquals("Please enter amount", amount.getError());
        amount.setText("0");
        // The error is cleared before each tap so the next assertion sees an error set by that tap
        // alone.
        amount.setError(null);
        save.performClick();
        assertEquals("Please enter amount", amount.getError());
        // A fraction, a too-long number and a non-number are each refused in the same way as 0.
        for (String bad : new String[]{"12.5", "99999999999", "abc"}) {
            amount.setText(bad);
            amount.setError(null);
            save.performClick();
            assertEquals(bad, "Please enter amount", amount.getError());
        }
        // The padded amount is accepted, so the next check to fail is the payment number.
        amount.setText(" 40000 ");
        save.performClick();
        assertEquals("Please enter number", number.getError());
        number.setText("DD-77");
        save.performClick();
        // The date is checked last, after the type, amount and number.
        assertEquals("Please select payment date", latestToast());
        choose(screen, "Demand Draft");
        save.performClick();
        // 40000 passes every check on the phone but is more than the 33728.81 outstanding, so the
        // server refuses it and the screen stays open.
        waitFor("refusal", () -> "Amount is more than the outstanding amount 33728.81".equals(latestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void orderAndBillingPostsAnsweredLateAreSentOnce() throws Exception {
        loginAs("executive@bizgrow.test");
        // A 400 ms request time limit is set below the 1500 ms delay of both posts, so each times
        // out on the phone before the server answers.
        CONSTANTS.MAX_REQ_TIME = 400;
        server.delays.put("order/add", 1500L);
        server.delays.put("order/billing", 1500L);
        Intent intent = new Intent(app(), AddOrderActivity.class).putExtra("dealerId", "1")
                .putExtra("products_data", "[]").putExtra("products_data_to_send", "[]")
                .putExtra("total_price", "10000").putExtra("mhUser", "yes");
        AddOrderActivity add = open(AddOrderActivity.class, intent);
        waitDialogClosed("dealer amount");
        ((EditText) add.findViewById(R.id.etNote)).setText("Late answer");
        add.findViewById(R.id.btnAddOrder).performClick();
        waitDialogClosed("order timed out");
        AddOrderBilling bill = open(AddOrderBilling.class, new Intent(app(), AddOrderBilling.class)
                .putExtra("order_details", "{\"orderNumber\":\"ORD-LATE\",\"totalAmount\":100}"));
        choose(bill, "Cheque");
        ((EditText) bill.findViewById(R.id.etAmount)).setText("100");
        ((EditText) bill.findViewById(R.id.etPaymentNo)).setText("CHQ-9");
        bill.findViewById(R.id.btnAddOrderBilling).performClick();
        waitDialogClosed("billing timed out");
        // The time waited here lets a resent request reach the server before the server's counts
        // are checked.
        Thread.sleep(1000);
        // Each post reaches the server exactly once, even though the phone gave up waiting.
        assertEquals(Integer.valueOf(1), server.hits.get("order/add"));
        assertEquals(Integer.valueOf(1), server.hits.get("order/billing"));
    }

    @Test
    public void summaryWithoutOrderClosesAndOrderWithoutDealerStillShows() throws Exception {
        loginAs("admin@bizgrow.test");
        // The activity gets no order_data extra, so it shows the common error toast; it is
        // destroyed at once since nothing more is checked on it.
        Robolectric.buildActivity(OrderSummaryActivity.class, new Intent(app(), OrderSummaryActivity.class)).setup().destroy();
        assertEquals(CONSTANTS.COMMON_EXCEPTION_MSG, latestToast());
        JSONObject row;
        synchronized (server.db) {
            row = new JSONObject(server.db.find("orders", "orderNumber", "ORD601").toString())
                    .put("orderId", 691).put("orderNumber", "ORD691").put("dealer", JSONObject.NULL);
            server.db.table("orders").add(row);
        }
        try {
            OrderSummaryActivity sum = summary("ORD691");
            // With no dealer the dealer's fields are hidden, while the order's own fields still
            // show.
            assertEquals(View.GONE, sum.findViewById(R.id.tvFirmName).getVisibility());
            assertEquals(View.GONE, sum.findViewById(R.id.tvDealerMobile).getVisibility());
            assertEquals("Total amount : 33728.81", text(sum, R.id.tvTotalAmnt));
            assertEquals("Order placed by : Kiran More", text(sum, R.id.tvPlacedBy));
        } finally {
            synchronized (server.db) {
                server.db.table("orders").remove(row);
            }
        }
    }

    /**
     * Counts live Volley NetworkDispatcher threads; ServerSupport notes that each request queue
     * starts its own, so a rise would mean a new queue.
     */
    private static int volleyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof com.android.volley.NetworkDispatcher && t.isAlive()) n++;
        }
        return n;
    }

    @Test
    public void nextPageKeepsPlaceAndQueueAndResumeStartsOver() throws Exception {
        List<JSONObject> added = new ArrayList<>();
        synchronized (server.db) {
            JSONObject base = server.db.find("orders", "orderNumber", "ORD601");
            // 13 copies of ORD601, numbered ORD700 to ORD712, belong to the same executive; only
            // the first 12 are added now.
            for (int i = 0; i < 13; i++) {
                added.add(new JSONObject(base.toString()).put("orderId", 700 + i).put("orderNumber", "ORD" + (700 + i)));
            }
            // With ORD601 that makes 13 orders, and with 10 per page the first page shows 10 rows
            // plus the footer.
            server.db.table("orders").addAll(added.subList(0, 12));
        }
        try {
            org.robolectric.android.controller.ActivityController<HomeActivity> controller;
            loginAs("executive2@bizgrow.test");
            CONSTANTS.CURRENT_TAB = 7;
            controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup();
            HomeActivity home = controller.get();
            // The highest-numbered order comes first, so ORD711 heads the list.
            assertEquals("ORD711", listed(home).get(0));
            ListView lv = home.findViewById(R.id.lvOrders);
            // The list is scrolled down first so the test can check that loading page 2 keeps the
            // scroll position.
            lv.setSelection(5);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            int top = lv.getFirstVisiblePosition();
            assertTrue(top > 0);
            int threads = volleyThreads();
            home.findViewById(R.id.tvNoMoreData).performClick();
            // The second page adds the other 3 orders: 13 rows plus the footer gives 14.
            waitFor("page 2", () -> lv.getAdapter().getCount() == 14);
            assertEquals(top, lv.getFirstVisiblePosition());
            // Loading page 2 starts no new network thread.
            assertEquals(threads, volleyThreads());

            synchronized (server.db) {
                // ORD712 is added only now, so a reload is needed for it to show.
                server.db.table("orders").add(added.get(12));
            }
            // Pause and resume reload the list from page 1, so the count falls back to 10 rows
            // plus the footer.
            controller.pause().resume();
            waitFor("refreshed", () -> lv.getAdapter().getCount() == 11);
            List<String> numbers = listed(home);
            assertEquals("ORD712", numbers.get(0));
            // The 10 rows are distinct, so none is left over from page 2.
            assertEquals(10, new java.util.HashSet<>(numbers).size());
        } finally {
            synchronized (server.db) {
                // removeAll also takes ORD712 out; it was added to the table above.
                server.db.table("orders").removeAll(added);
            }
        }
    }
}
