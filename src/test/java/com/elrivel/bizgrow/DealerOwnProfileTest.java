/*
 * Checks that a dealer reaches their own profile from Home's Profile menu item, that the profile
 * shows the dealer's stored details, and that its change-password link starts the password screen.
 */
package com.elrivel.bizgrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrivel.bizgrow.view.ui.activity.ChangePasswordActivity;
import com.elrivel.bizgrow.view.ui.activity.DealerProfileActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dealer's own profile, from Home's Profile item. */
@RunWith(RobolectricTestRunner.class)
public class DealerOwnProfileTest extends ServerSupport {

    @Test
    public void dealerOpensOwnProfileFromHomeAndItsChangePasswordLink() throws Exception {
        HomeActivity home = DealersTest.home(this, "dealer@bizgrow.test", 0);
        // Robolectric records the started intent instead of launching it, so the profile screen is
        // built from that intent below.
        shadowOf(home).clickMenuItem(HomeActivity.MENU_PROFILE);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DealerProfileActivity.class.getName(), next.getComponent().getClassName());

        DealerProfileActivity profile = Robolectric.buildActivity(DealerProfileActivity.class, next).setup().get();
        assertEquals("My Profile", ((Toolbar) profile.findViewById(R.id.toolbar)).getTitle().toString());
        // Each pair names a TextView id and the text it must show; the ids are resolved by name
        // with getIdentifier.
        String[][] fields = {{"tvName", "Ramesh Shinde"}, {"tvEmail", "dealer@bizgrow.test"}, {"tvMobile", "9876500005"},
                {"tvDesignation", "Dealer"}, {"tvAddress", "Baramati - Pune"}};
        for (String[] f : fields) {
            int id = profile.getResources().getIdentifier(f[0], "id", profile.getPackageName());
            assertEquals(f[1], ((TextView) profile.findViewById(id)).getText().toString());
        }
        // The link is checked only by the class name of the activity it starts.
        profile.findViewById(R.id.tvChangePassword).performClick();
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
