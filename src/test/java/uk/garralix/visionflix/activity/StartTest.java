/*
 * Checks the first-launch path. Once two seconds of main-looper time pass, the splash screen
 * starts the sign-in screen and finishes itself, and that screen shows all four ways in.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.R;

public class StartTest extends AppTest {

    @Test
    public void newInstallStartsOnSignIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks posted to the main looper within the next two seconds of its clock. The
        // test expects the splash to hand over within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AuthenticationActivity authentication = next(splash, AuthenticationActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(visible(authentication, R.id.layout_personal_email_register));
        assertTrue(visible(authentication, R.id.layout_google_login));
        assertTrue(visible(authentication, R.id.layout_facebook_login));
        assertTrue(visible(authentication, R.id.lbl_create_an_account));
    }
}
