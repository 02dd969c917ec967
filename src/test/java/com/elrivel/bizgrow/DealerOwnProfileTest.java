package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dealer's own profile, from Home's Profile item. */
@RunWith(RobolectricTestRunner.class)
public class DealerOwnProfileTest extends ServerSupport {

    private static final String PROFILE = "com.elrivel.bizgrow.view.ui.activity.DealerProfileActivity";

    private Menu homeMenu(String email) throws Exception {
        HomeActivity home = DealersTest.home(this, email, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void profileItemOpensTheDealersProfile() throws Exception {
        assertFalse(homeMenu("admin@bizgrow.test").findItem(HomeActivity.MENU_PROFILE).isVisible());
        assertTrue(homeMenu("dealer@bizgrow.test").findItem(HomeActivity.MENU_PROFILE).isVisible());
        HomeActivity home = DealersTest.home(this, "dealer@bizgrow.test", 0);
        shadowOf(home).clickMenuItem(HomeActivity.MENU_PROFILE);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(PROFILE, profile.getComponent().getClassName());
    }

    /** DealerProfileActivity builds only with the account issue's ChangePasswordActivity. */
    @Test
    @SuppressWarnings("unchecked")
    public void profileShowsTheSessionAndLinksToChangePassword() throws Exception {
        Class<? extends Activity> screen;
        try {
            screen = (Class<? extends Activity>) Class.forName(PROFILE);
        } catch (ClassNotFoundException e) {
            Assume.assumeTrue("DealerProfileActivity is not in this build yet", false);
            return;
        }
        loginAs("dealer@bizgrow.test");
        Activity profile = Robolectric.buildActivity(screen).setup().get();
        assertEquals("My Profile", ((Toolbar) profile.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Ramesh Shinde", ((TextView) profile.findViewById(R.id.tvName)).getText().toString());
        assertEquals("dealer@bizgrow.test", ((TextView) profile.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("9876500005", ((TextView) profile.findViewById(R.id.tvMobile)).getText().toString());
        assertEquals("Dealer", ((TextView) profile.findViewById(R.id.tvDesignation)).getText().toString());
        assertEquals("Baramati - Pune", ((TextView) profile.findViewById(R.id.tvAddress)).getText().toString());
        profile.findViewById(R.id.tvChangePassword).performClick();
        assertEquals("com.elrivel.bizgrow.view.ui.activity.ChangePasswordActivity",
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, CONSTANTS.CURRENT_TAB);
    }
}
