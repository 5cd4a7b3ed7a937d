/*
 * Checks LoginActivity's sign-in button online and offline, and its sign-up link. Online, a click
 * swaps the button for the progress wheel. With all networks cleared and no active network info, a
 * fresh activity instead shows the connection-failed message and keeps the button. Sign-up opens
 * AuthenticationActivity and finishes the login screen.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.R;

public class LoginActivityTest extends AppTest {

    @Test
    public void signInShowsTheWheelOnlineOrTheSnackbarOfflineAndSignUpOpensAuthentication() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(login, R.id.progress_wheel));
        assertFalse(visible(login, R.id.sign_in));

        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        // Clearing the networks and the active network info together leaves the activity with no
        // connection however it checks.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The first activity is left showing the wheel, so a new one is built for the offline
        // case.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(login, string(R.string.internet_connection_failed)));
        assertTrue(visible(login, R.id.sign_in));
        assertFalse(visible(login, R.id.progress_wheel));

        login.findViewById(R.id.sign_up).performClick();
        next(login, AuthenticationActivity.class);
        assertTrue(login.isFinishing());
    }
}
