/*
 * Tests the profile dashboard that opens from the home header's profile button. A registered,
 * subscribed account sees its name, node code, phone and figures. A guest signs in on the
 * dashboard after one wrong password. A failing or offline dashboard request shows a retry layout,
 * and logout drops the session. Tests that need specific data create accounts on the test server
 * themselves, with a unique email and phone taken from the nanosecond clock.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.request.RegisterDTO;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.AuthenticationActivity;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class ProfileFragmentTest extends AppTest {

    /** HomeActivity with the header's profile button tapped. */
    private static HomeActivity dashboard() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup, so the header is ready before
        // its profile button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.layout_profile);
        return home;
    }

    private static void click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // Idling after each tap runs the handlers the click posted, before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardShowsTheAccountsFigures() throws Exception {
        String email = "dash." + System.nanoTime() + "@mail.example";
        // Builds a unique eleven-digit phone. A nanoTime of 123456789012 leaves 6789012 after %
        // 10000000; padded to seven digits it gives 09136789012.
        String phone = String.format("0913%07d", System.nanoTime() % 10000000);
        ServiceGenerator.createService(ServiceAPI.class).registerWithEmail(new RegisterDTO().setEmail(email)
                .setPassword("secret1").setFirstName("Sara").setLastName("Karimi").setCellPhone(phone)).execute();
        // The node code comes from the server's account record, so it can be compared with what
        // the dashboard and Main report.
        String nodeCode = server.account(email).get("nodeCode");
        // Thirty granted days appear as "30 " plus the day string together with the
        // with-subscription text, and they keep the buy-subscription row hidden.
        server.grantDays(email, 30);
        signIn(email, "secret1");

        final HomeActivity home = dashboard();
        waitUntil("the dashboard", () -> visible(home, R.id.registered_user));
        assertTrue(texts(home.findViewById(R.id.registered_user)).containsAll(Arrays.asList("Sara Karimi", nodeCode,
                phone, "0 " + string(R.string.toman), "0 " + string(R.string.person), "30 " + string(R.string.day),
                string(R.string.with_subscribe))));
        assertFalse(visible(home, R.id.layout_buy_subscription));
        // After sign-in, Main reports the same node code the server assigned.
        assertEquals(nodeCode, Main.getOwnNodeCode());
    }

    @Test
    public void guestSignsInOnTheDashboard() throws Exception {
        // The app's preferences outlive a test (SharedPreferencesUtil holds them statically).
        SharedPreferencesUtil.remove(string(R.string.shared_preferences_session_id));
        SharedPreferencesUtil.remove("shoptoken");
        // With the session id and shop token removed, rebuilding the self user makes Main start
        // this test as a guest.
        Main.reBuildSelfUser();
        String email = register("secret1");

        final HomeActivity home = dashboard();
        // For a guest, the profile tap starts AuthenticationActivity, and the home screen shows
        // the guest sign-in form.
        next(home, AuthenticationActivity.class);
        assertTrue(visible(home, R.id.guest_user));
        ((EditText) home.findViewById(R.id.user_name)).setText(email);
        ((EditText) home.findViewById(R.id.password)).setText("wrong1");
        click(home, R.id.sign_in);
        waitUntil("wrong_username_password", () -> shows(home, string(R.string.wrong_username_password)));
        // A wrong password leaves Main's user as a guest.
        assertFalse(Main.userEntity.isSelfUser());

        ((EditText) home.findViewById(R.id.password)).setText("secret1");
        click(home, R.id.sign_in);
        waitUntil("the dashboard", () -> visible(home, R.id.registered_user) && shows(home, "Sara Karimi"));
        assertTrue(Main.userEntity.isSelfUser());
        // A successful sign-in leaves no password stored in the shared preferences.
        assertNull(SharedPreferencesUtil.loadString(string(R.string.shared_preferences_password), null));
        assertFalse(visible(home, R.id.guest_user));
        // This account has no subscription days, so the buy-subscription row and the
        // without-subscription text appear.
        assertTrue(visible(home, R.id.layout_buy_subscription));
        assertTrue(shows(home, string(R.string.without_subscribe)));
    }

    @Test
    public void aDashboardThatFailsToLoadShowsTheRetryLayout() throws Exception {
        signedIn();
        // Only the next dashboard call fails, with 500. The second activity below reaches its
        // retry layout by being offline instead.
        server.failNext("account/getMyDashboard", 500);
        final HomeActivity failed = dashboard();
        waitUntil("layout_retry", () -> visible(failed, R.id.layout_retry));
        assertFalse(visible(failed, R.id.loading_progress));

        final HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Going offline after setup but before the tap makes the dashboard request itself fail.
        offline(true);
        click(offline, R.id.layout_profile);
        waitUntil("layout_retry", () -> visible(offline, R.id.layout_retry));
        offline(false);
        assertFalse(visible(offline, R.id.loading_progress));
    }

    @Test
    public void dashboardLogoutOpensSignIn() throws Exception {
        signedIn();
        final HomeActivity home = dashboard();
        waitUntil("the dashboard", () -> visible(home, R.id.registered_user));
        // Logout turns Main's user back into a guest, clears the session cookie and starts the
        // sign-in screen.
        click(home, R.id.logout);
        next(home, AuthenticationActivity.class);
        assertFalse(Main.userEntity.isSelfUser());
        assertNull(Main.getSessionCookie());
    }
}
