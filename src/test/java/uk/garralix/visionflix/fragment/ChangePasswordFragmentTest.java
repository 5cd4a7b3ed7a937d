/*
 * Changes the signed-in account's password through the form reached from the profile button and
 * the dashboard. Each outcome is then checked with a direct login call to the test server. A
 * successful change shows its message, returns to the dashboard, and leaves no password stored in
 * shared preferences. A mismatched repeat, a too-short password and a wrong current password are
 * each refused with their own message, and the old password still works.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.common.network.service.ServiceResponse;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class ChangePasswordFragmentTest extends AppTest {

    /** The change-password form, opened from the dashboard (the home header's profile button). */
    private static HomeActivity changePassword() throws Exception {
        // Each idle runs the work posted by the preceding click, so the next view looked up is
        // already on screen.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.layout_profile).performClick();
        waitUntil("the dashboard", () -> visible(home, R.id.registered_user));
        home.findViewById(R.id.layout_change_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void submit(HomeActivity home, String current, String password, String repeat) {
        ((EditText) home.findViewById(R.id.current_password)).setText(current);
        ((EditText) home.findViewById(R.id.new_password)).setText(password);
        ((EditText) home.findViewById(R.id.re_new_password)).setText(repeat);
        home.findViewById(R.id.submit).performClick();
    }

    /** Waits for the message, letting time pass so that a snackbar already shown makes way for it. */
    private static void waitShown(HomeActivity home, int message) throws Exception {
        // The loop runs at most 50 rounds. Each round moves the looper clock by 100 ms and also
        // sleeps 20 ms of real time, so about 5 seconds of looper time pass before the final
        // assertion.
        for (int i = 0; i < 50 && !shows(home, string(message)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(string(message), shows(home, string(message)));
    }

    private static ServiceResponse<String> login(String email, String password) throws Exception {
        // A non-null body means the server accepted the credentials.
        return ServiceGenerator.createService(ServiceAPI.class).login(email, password, null).execute().body();
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        String email = signedIn();
        final HomeActivity home = changePassword();
        submit(home, "secret1", "newpass7", "newpass7");
        waitUntil("passwrod_changed", () -> shows(home, string(R.string.passwrod_changed)));
        waitUntil("the dashboard again", () -> visible(home, R.id.registered_user));
        // The new password logs in, and the stored password key reads back null.
        assertNotNull(login(email, "newpass7"));
        assertNull(SharedPreferencesUtil.loadString(string(R.string.shared_preferences_password), null));
    }

    @Test
    public void badPasswordsAreRefused() throws Exception {
        String email = signedIn();
        HomeActivity home = changePassword();
        // Three refusals follow in order: a repeat mismatch, the too-short "abc", then a wrong
        // current password. waitShown lets each message replace the snackbar before it.
        submit(home, "secret1", "newpass7", "newpass8");
        waitShown(home, R.string.password_repeat_incorrect);
        submit(home, "secret1", "abc", "abc");
        waitShown(home, R.string.password_or_re_password_length_error);
        submit(home, "wrong11", "newpass7", "newpass7");
        waitShown(home, R.string.wrong_current_password);
        // The form stays open and the original password still logs in.
        assertTrue(visible(home, R.id.current_password));
        assertNotNull(login(email, "secret1"));
    }
}
