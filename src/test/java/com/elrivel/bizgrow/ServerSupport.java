package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Common ground of the app's tests: the stand-in server, a session, and waiting for answers. */
public abstract class ServerSupport {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.failing.clear();
        server.delays.clear();
        server.hits.clear();
        CONSTANTS.isAdminLogin = false;
        CONSTANTS.isSalesManagerLogin = false;
        CONSTANTS.isSalesExecutiveLogin = false;
        CONSTANTS.isDealerLogin = false;
        CONSTANTS.CURRENT_TAB = 0;
        CONSTANTS.MAX_REQ_TIME = 30000;
        CONSTANTS.NUM_PER_PAGE = 10;
    }

    /** Closes a loading dialog that a test left open, so that the next test does not meet it. */
    @After
    public void closeLoading() {
        CONSTANTS.hideLoading();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Lets the requests in flight finish and their answers run. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the server's view of a seed user as the session, as LoginActivity does. */
    protected JSONObject loginAs(String email) throws Exception {
        JSONObject user = null;
        synchronized (server.db) {
            for (JSONObject u : server.db.table("users")) {
                if (email.equals(u.optString("email"))) user = server.db.userView(u);
            }
        }
        app().getSharedPreferences("SELMS", Context.MODE_PRIVATE).edit()
                .putString("seLMSUser", user.toString()).commit();
        CONSTANTS.setRole(user);
        return user;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** The screen an activity started, checked to be the expected one. */
    protected static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen an activity started, checked and brought up. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /**
     * Taps a picker, then the entry of that name in the list dialog it opens, once the list has it:
     * the dialog closes and the picker shows the name.
     */
    protected static void pick(Activity screen, int pickerId, String name) {
        screen.findViewById(pickerId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvTalukaList);
        waitFor(name + " in the list", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) v).getText().toString())) return v.performClick();
            }
            return false;
        });
        assertFalse(dialog.isShowing());
        assertEquals(name, text(screen, pickerId));
    }

    /** The footer text of a list, which loads the next page when tapped. */
    protected static View footer(ListView lv) {
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.tvNoMoreData);
    }

    /** Live Volley network threads: each request queue starts its own. */
    protected static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    /** Each row of a list as the texts it shows, the footer left out. */
    protected static List<String> rowTexts(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return rows;
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Opens a list of Home a row per page, taps its footer, then leaves Home and comes back before
     * that page answers: the list shows its first page again, and the next tap adds the page after
     * it, with no row twice.
     */
    protected void resumeWhileAPageLoads(int tab, int variant, int listId, String path) {
        CONSTANTS.NUM_PER_PAGE = 1;
        CONSTANTS.CURRENT_TAB = tab;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        if (variant > 0) ((TabLayout) home.get().findViewById(R.id.variantTabs)).getTabAt(variant).select();
        ListView lv = home.get().findViewById(listId);
        waitFor("the first page", () -> !rowTexts(lv).isEmpty());
        settle();
        List<String> first = rowTexts(lv);
        server.delays.put(path, 800L);
        footer(lv).performClick();
        home.pause().resume();
        waitFor("a page after the resume", () -> !rowTexts(lv).isEmpty());
        settle();
        server.delays.clear();
        assertEquals(first, rowTexts(lv));
        footer(lv).performClick();
        waitFor("the next page", () -> rowTexts(lv).size() > first.size());
        settle();
        List<String> shown = rowTexts(lv);
        assertEquals(shown.size(), new HashSet<>(shown).size());
        assertFalse(first.containsAll(shown));
    }
}
