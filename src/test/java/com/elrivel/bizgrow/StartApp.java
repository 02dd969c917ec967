/*
 * Builds the app's login activity under Robolectric and prints its visible view tree as indented
 * text. When the system properties user and password are given, it fills the two fields, taps
 * login, and waits until the screen either finishes or shows a toast. On success it builds Home
 * from the intent the login screen started and prints that too. The printer walks the decor view
 * depth first: it skips hidden subtrees, puts a whole TabLayout on one line, and prints the text
 * (or the hint in parentheses) of each TextView.
 */
package com.elrivel.bizgrow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivel.bizgrow.view.ui.activity.LoginActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the stand-in server, then the app's launcher screen under
 * Robolectric (the host), and prints what the screen shows. With -Duser=... -Dpassword=... it logs
 * in and prints the Home screen that opens. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerSupport {

    @Test
    public void start() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // anything is read or typed.
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print(screen);
        String user = System.getProperty("user"), password = System.getProperty("password");
        // With no user property only the login screen is printed.
        if (user == null || user.isEmpty()) return;
        ((EditText) screen.findViewById(R.id.etUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        // A separate final name is needed because the lambda below cannot capture screen, which is
        // assigned again later.
        final Activity login = screen;
        // Success finishes the login screen and a refusal shows a toast, so waiting for either one
        // ends on both outcomes.
        waitFor("the login answer", () -> login.isFinishing() || latestToast() != null);
        if (!login.isFinishing()) {
            System.out.println("Toast: " + latestToast());
            return;
        }
        // The shadow keeps the intent the login screen started, so Home is built with the same
        // extras the app passed.
        Intent next = shadowOf(login).getNextStartedActivity();
        screen = Robolectric.buildActivity(com.elrivel.bizgrow.view.ui.activity.HomeActivity.class, next).setup().get();
        settle();
        print(screen);
    }

    private static void print(Activity activity) {
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views both fail this check, and their whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TabLayout is itself a ViewGroup; returning early keeps its inner tab views from
        // printing their labels a second time.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            StringBuilder sb = new StringBuilder("[tabs]");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // For tabs "Users" and "Targets" with the second selected, the line reads "[tabs]
                // Users *Targets".
                sb.append(i == tabs.getSelectedTabPosition() ? " *" : " ").append(tabs.getTabAt(i).getText());
            }
            System.out.println(indent + sb);
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // The hint is printed only when the text is empty, e.g. an empty field hinted
            // "Password" prints "(Password)".
            if (text.isEmpty() && tv.getHint() != null) text = "(" + tv.getHint() + ")";
            // EditText is a subclass of TextView, so fields reach this line and get the [field]
            // prefix.
            if (!text.isEmpty()) System.out.println(indent + (view instanceof EditText ? "[field] " : "") + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of depth adds one space to the indent, so the printed indent matches the
            // view's depth below the decor view.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + " ");
        }
    }
}
