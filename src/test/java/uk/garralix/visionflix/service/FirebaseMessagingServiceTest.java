/*
 * Tests how the push service handles data pushes of type ITEM, URL and POPUP, and how it handles
 * new tokens, under Robolectric. Each test builds a push from alternating key/value strings with
 * message. push starts the service, delivers the push, waits for its handling and then idles the
 * main looper. The test then reads the one posted notification through the shadow notification
 * manager and follows the intent its tap would start. topTask sets what the activity manager
 * reports as the top task, which decides between a notification and showing the popup at once.
 */
package uk.garralix.visionflix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.PopupMessageActivity;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.SplashActivity;
import uk.garralix.visionflix.util.FcmTokenUtil;
import uk.garralix.visionflix.util.SharedPreferencesUtil;

public class FirebaseMessagingServiceTest extends AppTest {

    @Before
    public void pauseFrames() {
        // The item screen's AnimatedProgress animates for ever; frames then run only as time moves.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void itemPushNotifiesAndItsTapOpensTheItemThroughSplashAndHome() throws Exception {
        signedIn();
        // Title and body arrive percent-encoded, and the notification shows them decoded:
        // "New%20film" becomes "New film".
        push("type", "ITEM", "value", "ITM-101", "title", "New%20film", "body", "Little%20Boat%20is%20here");
        Notification notification = onlyNotification();
        assertEquals("New film", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Little Boat is here", notification.extras.getString(Notification.EXTRA_TEXT));

        // The tap intent starts SplashActivity. Once Splash finishes, the test follows the
        // activity it started to Home and waits until the item's description text is on screen.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap(notification)).setup().get();
        await("Home to start", splash::isFinishing);
        final HomeActivity home = next(splash, HomeActivity.class);
        await("the item to open", () -> shows(home, "A short free cartoon about a little boat."));
    }

    @Test
    public void eachItemNotificationOpensItsOwnItem() throws Exception {
        push("type", "ITEM", "value", "ITM-101", "title", "First", "body", "One");
        Notification first = onlyNotification();
        // A second push for another item must leave the first notification's tap intent alone:
        // tapping the first one still carries ITM-101.
        push("type", "ITEM", "value", "ITM-102", "title", "Second", "body", "Two");
        assertEquals("ITM-101", tap(first).getStringExtra(HomeActivity.ITEM_ID));
    }

    @Test
    public void urlPushNotifiesWithAStoredLinkThatRedirectsToTheUrl() throws Exception {
        signedIn();
        push("type", "URL", "value", "https://www.example.org/news", "title", "News", "body", "Read%20more");
        // Handling this push is not assumed to have posted its notification by the time push
        // returns, so the test polls for it.
        await("a notification", () -> notifications().getAllNotifications().size() == 1);

        Intent tap = tap(onlyNotification());
        // The service stores the link on the test backend, and the tap opens host + "url/clix/" +
        // that token.
        String token = server.lastLink().get("token");
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(server.host() + "url/clix/" + token, tap.getDataString());
        HttpURLConnection link = (HttpURLConnection) new URL(tap.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read here instead
        // of fetching the target page.
        link.setInstanceFollowRedirects(false);
        assertEquals(302, link.getResponseCode());
        assertEquals("https://www.example.org/news", link.getHeaderField("Location"));
    }

    @Test
    public void popupPushInTheBackgroundNotifiesAndItsTapShowsTheMessageOverHome() throws Exception {
        signedIn();
        // A top task from another package makes the app count as being in the background.
        topTask("com.other.launcher");
        push("type", "POPUP", "value", "Welcome to the new season", "title", "Message", "body", "Tap%20to%20read");
        assertEquals("Message", onlyNotification().extras.getString(Notification.EXTRA_TITLE));

        // The tap intent is given straight to HomeActivity, which is expected to start
        // PopupMessageActivity with the pushed text.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, tap(onlyNotification())).setup();
        PopupMessageActivity popup = next(home.get(), PopupMessageActivity.class);
        assertTrue(shows(popup, "Welcome to the new season"));

        // A tap while Home is open reaches it as a new intent.
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The first notification was cancelled just above, so onlyNotification finds only this new
        // one.
        push("type", "POPUP", "value", "Second message", "title", "Message", "body", "Tap");
        // newIntent delivers the tap to the Home that is already running instead of building a new
        // one.
        home.newIntent(tap(onlyNotification()));
        assertTrue(shows(next(home.get(), PopupMessageActivity.class), "Second message"));
    }

    @Test
    public void popupPushWithNoTaskRunningNotifies() throws Exception {
        // With an empty task list, the service still posts a notification, and the tap intent
        // carries the message under HomeActivity.POPUP.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        push("type", "POPUP", "value", "Hello", "title", "Message", "body", "Tap");
        assertEquals("Hello", tap(onlyNotification()).getStringExtra(HomeActivity.POPUP));
    }

    @Test
    public void popupPushInTheForegroundShowsTheMessageAtOnce() throws Exception {
        // A top task in the app's own package means foreground: no notification is posted, and
        // PopupMessageActivity is started directly.
        topTask("uk.garralix.visionflix");
        push("type", "POPUP", "value", "Live now", "title", "Message", "body", "Tap");
        assertTrue(notifications().getAllNotifications().isEmpty());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopupMessageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(shows(Robolectric.buildActivity(PopupMessageActivity.class, started).setup().get(), "Live now"));
    }

    @Test
    public void pushesHandledOneAfterAnotherOnOneThreadAreAllQueued() throws Exception {
        // The push service hands messages to a pooled worker thread, so one thread sees several.
        topTask("com.other.launcher");
        // Both calls go to one service instance on one plain thread, which is not the main thread.
        final FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                service.onMessageReceived(message("type", "POPUP", "value", "One", "title", "T", "body", "B"));
                service.onMessageReceived(message("type", "POPUP", "value", "Two", "title", "T", "body", "B"));
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        // The join is capped at ten seconds, and a timeout does not fail here; the assertions
        // below do.
        worker.join(10000);
        // An exception on the worker thread would not fail the test by itself, so it is captured
        // and checked to be null.
        assertNull(failure.get());
        // Both messages must be kept, in arrival order, as a JSON array under the received-push
        // preference key.
        assertEquals("[\"One\",\"Two\"]", SharedPreferencesUtil.loadString(string(R.string.shared_preferences_received_push_messsage), null));
    }

    @Test
    public void newTokenIsStoredOnlyForASignedInUser() throws Exception {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // Without a signed-in user, the token is dropped and getFcmToken stays null.
        service.onNewToken("token-signed-out");
        assertNull(FcmTokenUtil.getInstance().getFcmToken());

        signedIn();
        service.onNewToken("token-signed-in");
        assertEquals("token-signed-in", FcmTokenUtil.getInstance().getFcmToken());
    }

    /** waitUntil with the app's clock running, for the splash's delayed open and fragment transactions. */
    private static RemoteMessage message(String... keyValues) {
        // Consecutive arguments pair up as key and value: ("type","ITEM","value","ITM-101") gives
        // {type=ITEM, value=ITM-101}. A later duplicate key overwrites the earlier one, and an odd
        // count throws ArrayIndexOutOfBoundsException at keyValues[i + 1].
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /** Delivers a push as the push service would, and waits for its handling to end. */
    private static void push(String... keyValues) throws Exception {
        // The join waits at most ten seconds; idling then runs whatever the handling posted to the
        // main looper.
        Robolectric.setupService(FirebaseMessagingService.class).deliver(message(keyValues)).join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the host reports as the task on top, which the service reads to tell foreground from background. */
    private static void topTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The class name is made up from the package, for example "com.other.launcher.Top".
        task.topActivity = new ComponentName(packageName, packageName + ".Top");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Notification onlyNotification() {
        // Asserting exactly one notification also checks that no extra notification was posted.
        assertEquals(1, notifications().getAllNotifications().size());
        return notifications().getAllNotifications().get(0);
    }

    /** The intent a tap on the notification starts. */
    private static Intent tap(Notification notification) {
        // This is the intent the content PendingIntent was built with; reading it starts nothing.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
