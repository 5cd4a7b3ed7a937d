/*
 * Drives AuthenticationActivity under Robolectric through email sign-in and registration against
 * the test backend. It covers the stored session cookie, the FCM token and topic subscription, the
 * messages for a wrong password, a server error and no network, local checks on the registration
 * form, and how VerificationMode moves forward and back. tap runs a second of looper time so
 * fragment changes and animations finish. waitUntil and await poll for answers that arrive from
 * the network thread. sessionUser asks the server which account the stored cookie belongs to,
 * independent of what the screen shows.
 */
package uk.garralix.visionflix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uk.garralix.common.enums.VerificationMode;
import uk.garralix.common.network.ServiceGenerator;
import uk.garralix.common.network.service.ServiceAPI;
import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.FcmTokenUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class AuthenticationActivityTest extends AppTest {

    /** Runs the app's tasks one at a time until the session is stored, then closes the screen before the rest run. */
    static void leaveOnceSignedIn(ActivityController<?> screen) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Running one task at a time lets the loop stop right after the session is stored, leaving
        // later tasks such as the topic answer still queued; it sleeps when idle because the login
        // answer comes from another thread.
        while (SharedPreferencesUtil.loadString("shoptoken", null) == null && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The screen is destroyed first, and only then does idle run the remaining queued tasks
        // against it.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AuthenticationActivity open() {
        return Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
    }

    /** Taps the view and lets a fragment change and its animation run out. */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One second of looper time covers the fragment transition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The account the stored session belongs to, as the server answers my-information. */
    static String sessionUser() throws Exception {
        // The service sends the stored cookie, so the answer names whichever account that session
        // belongs to.
        return ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                .getMyInformation().execute().body().getData().getUsername();
    }

    static void assertOpensHome(Activity from) throws Exception {
        // The screen closes only after the asynchronous login answer arrives, hence the polling.
        waitUntil("the screen to close", from::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailSignInStoresTheSessionJoinsTheTopicAndOpensHome() throws Exception {
        String email = register("secret1");
        // Unsubscribing first means the later topic check proves that sign-in itself subscribed.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEW_VIDEO");
        AuthenticationActivity auth = open();
        tap(auth, R.id.layout_personal_email_register);
        // An address without an @ is refused before sending: the button stays, no progress wheel
        // shows and no session is stored.
        type(auth, R.id.txt_email, "reader.example.com");
        type(auth, R.id.txt_password, "secret1");
        tap(auth, R.id.layout_login_submit);
        assertTrue(visible(auth, R.id.layout_login_submit));
        assertFalse(visible(auth, R.id.progress_wheel));
        assertNull(SharedPreferencesUtil.loadString("shoptoken", null));

        type(auth, R.id.txt_email, email);
        tap(auth, R.id.layout_login_submit);
        assertOpensHome(auth);
        String cookie = SharedPreferencesUtil.loadString("shoptoken", null);
        assertTrue(cookie.startsWith("shoptoken="));
        assertEquals(cookie, SharedPreferencesUtil.loadString(string(R.string.shared_preferences_session_id), null));
        assertEquals(email, sessionUser());
        // The token FcmTokenUtil keeps must equal the Firebase instance id token.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), FcmTokenUtil.getInstance().getFcmToken());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEW_VIDEO"));
    }

    @Test
    public void emailRegistrationShowsSuccessAndTheAccountCanSignIn() throws Exception {
        // A hyphen in the domain, as many have.
        String email = "new." + System.nanoTime() + "@mail-box.example";
        AuthenticationActivity auth = open();
        // From LOGIN, create-an-account and then the email option open the REGISTER form.
        tap(auth, R.id.lbl_create_an_account);
        tap(auth, R.id.layout_personal_email_register);
        type(auth, R.id.txt_first_name, "Reza");
        type(auth, R.id.txt_last_name, "Ahmadi");
        type(auth, R.id.txt_email, email);
        type(auth, R.id.txt_password, "secret1");
        tap(auth, R.id.layout_register_submit);
        waitUntil("the success message", () -> visible(auth, R.id.layout_success_message));
        assertFalse(visible(auth, R.id.layout_register));
        // server.account returns the stored fields of the account, so this confirms the first name
        // reached the server.
        assertEquals("Reza", server.account(email).get("firstName"));

        // Tapping the email option twice leads from the success message back to the sign-in form.
        tap(auth, R.id.layout_personal_email_register);
        tap(auth, R.id.layout_personal_email_register);
        type(auth, R.id.txt_email, email);
        type(auth, R.id.txt_password, "secret1");
        tap(auth, R.id.layout_login_submit);
        assertOpensHome(auth);
        assertEquals(email, sessionUser());
    }

    @Test
    public void failedEmailSignInsSayWhyAndBringTheButtonBack() throws Exception {
        String email = register("secret1");
        final AuthenticationActivity auth = open();
        tap(auth, R.id.layout_personal_email_register);
        type(auth, R.id.txt_email, email);
        type(auth, R.id.txt_password, "wrong11");
        tap(auth, R.id.layout_login_submit);
        // await moves the app's clock on in steps instead of idling until nothing is left, so the
        // answer arrives while the progress view keeps asking for frames.
        await("wrong_username_password", () -> shows(auth, string(R.string.wrong_username_password)));
        // The next login request answers 500, which must show the generic error.
        server.failNext("login", 500);
        tap(auth, R.id.layout_login_submit);
        await("error", () -> shows(auth, string(R.string.error)));
        // Requests now go to a closed port and fail as with no network.
        offline(true);
        tap(auth, R.id.layout_login_submit);
        await("connection_failed", () -> shows(auth, string(R.string.connection_failed)));
        // The real host is restored before the final checks; online() in AppTest also restores it
        // after every test.
        offline(false);
        assertTrue(visible(auth, R.id.layout_login_submit));
        assertFalse(visible(auth, R.id.progress_wheel));
        assertFalse(auth.isFinishing());
    }

    @Test
    public void leavingBeforeTheTopicAnswersKeepsTheSession() throws Exception {
        String email = register("secret1");
        ActivityController<AuthenticationActivity> screen = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        tap(screen.get(), R.id.layout_personal_email_register);
        type(screen.get(), R.id.txt_email, email);
        type(screen.get(), R.id.txt_password, "secret1");
        // A plain click without the one-second idle, so that leaveOnceSignedIn alone decides which
        // tasks run before the screen closes.
        screen.get().findViewById(R.id.layout_login_submit).performClick();
        leaveOnceSignedIn(screen);
        assertEquals(email, sessionUser());
    }

    @Test
    public void failedRegistrationsSaySo() throws Exception {
        // Registering this email first makes the form's registration a duplicate, which must show
        // the generic error.
        String email = register("secret1");
        final AuthenticationActivity auth = open();
        tap(auth, R.id.lbl_create_an_account);
        tap(auth, R.id.layout_personal_email_register);
        type(auth, R.id.txt_first_name, "Reza");
        type(auth, R.id.txt_last_name, "Ahmadi");
        type(auth, R.id.txt_email, email);
        type(auth, R.id.txt_password, "secret1");
        tap(auth, R.id.layout_register_submit);
        await("error", () -> shows(auth, string(R.string.error)));
        offline(true);
        tap(auth, R.id.layout_register_submit);
        await("connection_failed", () -> shows(auth, string(R.string.connection_failed)));
        offline(false);
        // After both failures the registration form is still shown.
        assertTrue(visible(auth, R.id.layout_register));
    }

    @Test
    public void registrationChecksStopBadDataBeforeSending() throws Exception {
        String email = "checked." + System.nanoTime() + "@mail.example";
        AuthenticationActivity auth = open();
        tap(auth, R.id.lbl_create_an_account);
        tap(auth, R.id.layout_personal_email_register);
        type(auth, R.id.txt_email, email);
        type(auth, R.id.txt_password, "secret1");
        // The names are still empty, so fill_all_data is shown before the email is checked.
        tap(auth, R.id.layout_register_submit);
        assertTrue(shows(auth, string(R.string.fill_all_data)));

        type(auth, R.id.txt_first_name, "Reza");
        type(auth, R.id.txt_last_name, "Ahmadi");
        // "reza@mail" has no dot in its domain and gets email_is_wrong.
        type(auth, R.id.txt_email, "reza@mail");
        tap(auth, R.id.layout_register_submit);
        assertTrue(shows(auth, string(R.string.email_is_wrong)));

        type(auth, R.id.txt_email, email);
        // A five-character password gets password_rule, while the seven-character "secret1" passed
        // the checks above.
        type(auth, R.id.txt_password, "12345");
        tap(auth, R.id.layout_register_submit);
        assertTrue(shows(auth, string(R.string.password_rule)));
        assertTrue(visible(auth, R.id.layout_register));
        // No request was sent, since the server holds no account for the email.
        assertNull(server.account(email));
    }

    @Test
    public void modesMoveForwardAndBackAsTheActivitySays() {
        AuthenticationActivity auth = open();
        assertShows(auth, VerificationMode.LOGIN, R.id.lbl_create_an_account);
        tap(auth, R.id.layout_personal_email_register);
        assertShows(auth, VerificationMode.LOGIN_PAGE, R.id.layout_login_submit);
        // Back from LOGIN_PAGE returns to LOGIN.
        back(auth);
        assertShows(auth, VerificationMode.LOGIN, R.id.lbl_create_an_account);
        tap(auth, R.id.lbl_create_an_account);
        assertShows(auth, VerificationMode.REGISTER_PAGE, R.id.lbl_login);
        tap(auth, R.id.layout_personal_email_register);
        assertShows(auth, VerificationMode.REGISTER, R.id.layout_register_submit);
        back(auth);
        assertShows(auth, VerificationMode.REGISTER_PAGE, R.id.lbl_login);
        // lbl_login jumps from REGISTER_PAGE straight to LOGIN.
        tap(auth, R.id.lbl_login);
        assertShows(auth, VerificationMode.LOGIN, R.id.lbl_create_an_account);
        tap(auth, R.id.lbl_create_an_account);
        tap(auth, R.id.layout_personal_email_register);
        // On the REGISTER form, the email option leads back to LOGIN.
        tap(auth, R.id.layout_personal_email_register);
        assertShows(auth, VerificationMode.LOGIN, R.id.lbl_create_an_account);
        // Back from LOGIN finishes the activity.
        back(auth);
        assertTrue(auth.isFinishing());
    }

    private static void back(AuthenticationActivity auth) {
        // Calls onBackPressed directly, then gives the transition a second of looper time, as tap
        // does.
        auth.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertShows(AuthenticationActivity auth, VerificationMode mode, int id) {
        // Both the activity's reported mode and a view that belongs to that mode's screen must
        // agree.
        assertEquals(mode, auth.getVerificationMode());
        assertTrue(visible(auth, id));
    }
}
