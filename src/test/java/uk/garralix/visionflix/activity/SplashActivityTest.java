/*
 * Covers SplashActivity's routing after it checks the stored session and the release the server
 * reports. A valid session opens HomeActivity with the item id carried over and subscribes to
 * NEW_VIDEO. A refused session clears the stored token and opens AuthenticationActivity, and a
 * failed check shows retry. Release numbers set on the shared server drive the forced and optional
 * update paths, and restoreRelease puts them back to 1 and 1 after each test. start builds and
 * sets up the activity, and nextScreen waits until it finishes and returns the intent it started.
 */
package uk.garralix.visionflix.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ProgressBar;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.util.PathUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class SplashActivityTest extends AppTest {

    /** The server is shared by every test. */
    @After
    public void restoreRelease() {
        server.setRelease(1, 1, "visionflix-1.apk");
    }

    private static SplashActivity start(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Runs the app's clock on until the splash has moved on (its delayed open waits up to 2 s). */
    private static Intent nextScreen(SplashActivity splash) throws Exception {
        // The splash finishes only after its delayed open, so await runs the clock until it does.
        await("the splash to move on", splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void storedSessionIsCheckedAndHomeOpensWithTheItem() throws Exception {
        // Unsubscribing first shows that the subscription is made during this splash run.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("NEW_VIDEO");
        signedIn();
        Intent home = nextScreen(start(new Intent().putExtra(SplashActivity.ITEM_ID, "ITM-101")));
        assertOpens(HomeActivity.class, home);
        assertEquals("ITM-101", home.getStringExtra(HomeActivity.ITEM_ID));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("NEW_VIDEO"));
    }

    @Test
    public void refusedSessionSignsOutAndUnansweredCheckOffersRetry() throws Exception {
        // Both the shoptoken key and the session id key hold the expired value, and rebuilding the
        // self user loads it, so the splash checks a session the server refuses.
        SharedPreferencesUtil.saveString("shoptoken", "shoptoken=expired");
        SharedPreferencesUtil.saveString(string(R.string.shared_preferences_session_id), "shoptoken=expired");
        Main.reBuildSelfUser();
        assertOpens(AuthenticationActivity.class, nextScreen(start(new Intent())));
        // The refusal removes the stored token and leaves Main's user no longer the self user.
        assertNull(SharedPreferencesUtil.loadString("shoptoken", null));
        assertFalse(Main.userEntity.isSelfUser());

        signedIn();
        // Only the next my-information call answers 500, so the first check fails and the retried
        // one succeeds.
        server.failNext("account/my-information", 500);
        SplashActivity splash = start(new Intent());
        waitUntil("retry", () -> visible(splash, R.id.retry));
        assertTrue(shows(splash, string(R.string.error)));
        assertFalse(visible(splash, R.id.progress_wheel));
        // Retry repeats the check, which now succeeds and opens home.
        splash.findViewById(R.id.retry).performClick();
        assertOpens(HomeActivity.class, nextScreen(splash));

        // A call that fails outright offers retry too: with no proxy in use, a 407 fails it.
        server.failNext("account/my-information", 407);
        SplashActivity failed = start(new Intent());
        // Here the error text is awaited first, and retry is checked once it shows.
        waitUntil("the error", () -> shows(failed, string(R.string.error)));
        assertTrue(visible(failed, R.id.retry));
    }

    @Test
    public void aNetworkChangeWhileOnlineSkipsNoCheck() throws Exception {
        // Setting both numbers to 2 gives the forced update, as the next test shows, while the
        // optional tests raise only the first.
        server.setRelease(2, 2, "visionflix-2.apk");
        signedIn();
        SplashActivity splash = start(new Intent());
        // A network change while online, say from Wi-Fi to mobile data, reaches the open screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast does not skip the version check: the forced update still shows, and
        // nothing is opened or finished.
        waitUntil("the forced update", () -> visible(splash, R.id.download_new_version_layout));
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndStartsTheInstaller() throws Exception {
        server.setRelease(2, 2, "visionflix-2.apk");
        signedIn();
        SplashActivity splash = start(new Intent());
        waitUntil("the forced update", () -> visible(splash, R.id.download_new_version_layout));
        assertTrue(shows(splash, string(R.string.new_version_required)));
        // Storage permissions are granted before the click so that the download can write the APK.
        shadowOf(splash.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        splash.findViewById(R.id.download).performClick();
        // peek leaves the intent in place for getNextStartedActivity below to take.
        waitUntil("the installer", () -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the APK as a content URI from the app's GenericFileProvider, under
        // its cache files path, named Visionflix-2.apk.
        assertEquals(Uri.parse("content://uk.garralix.visionflix.uk.garralix.visionflix.util.GenericFileProvider/cache/files/Visionflix-2.apk"),
                install.getData());
        assertTrue(new File(PathUtil.getCacheDir(splash), "Visionflix-2.apk").length() > 0);
        // A progress of 100 and a non-empty file show that the download ran to completion.
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress_bar_optional)).getProgress());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void optionalUpdateIsOfferedUntilRejectedThreeTimes() throws Exception {
        server.setRelease(2, 1, "visionflix-2.apk");
        signedIn();
        // Each of the three offers is rejected, and home still opens every time.
        for (int offer = 1; offer <= 3; offer++) {
            SplashActivity splash = start(new Intent());
            waitUntil("the optional update", () -> visible(splash, R.id.download_new_version_optional_layout));
            splash.findViewById(R.id.reject_optional).performClick();
            assertOpens(HomeActivity.class, nextScreen(splash));
        }
        // On the fourth launch the offer no longer shows and home opens directly.
        SplashActivity splash = start(new Intent());
        assertOpens(HomeActivity.class, nextScreen(splash));
        assertFalse(visible(splash, R.id.download_new_version_optional_layout));
    }

    @Test
    public void aFailedOptionalDownloadKeepsTheOffer() throws Exception {
        server.setRelease(2, 1, "visionflix-2.apk");
        signedIn();
        SplashActivity splash = start(new Intent());
        waitUntil("the optional update", () -> visible(splash, R.id.download_new_version_optional_layout));
        // The offered file is gone from the server, so its download fails.
        server.setRelease(2, 1, "visionflix-3.apk");
        shadowOf(splash.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        splash.findViewById(R.id.download_optional).performClick();
        // After the failure the message shows and the offer stays, so the user can still download
        // or reject.
        waitUntil("the failure", () -> shows(splash, string(R.string.download_failed)));
        assertTrue(visible(splash, R.id.download_new_version_optional_layout));
        assertFalse(visible(splash, R.id.progress_wheel));
        // Rejecting after a failed download still opens home.
        splash.findViewById(R.id.reject_optional).performClick();
        assertOpens(HomeActivity.class, nextScreen(splash));
    }
}
