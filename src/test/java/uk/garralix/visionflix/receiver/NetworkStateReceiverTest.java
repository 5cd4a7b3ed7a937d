/*
 * Checks what happens when connectivity returns. An open HomeActivity that started offline hides
 * its connection-problem layout and loads its list. A signed-in SplashActivity that started
 * offline moves on to HomeActivity. The network helper fakes the state through the
 * ConnectivityManager shadow, and a CONNECTIVITY_ACTION broadcast tells the app that the network
 * changed.
 */
package uk.garralix.visionflix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import uk.garralix.visionflix.AppTest;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;
import uk.garralix.visionflix.activity.SplashActivity;

public class NetworkStateReceiverTest extends AppTest {

    @Test
    public void whenTheNetworkComesBackTheOpenScreenReloads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is turned off before the activity is built, so it starts in its
        // connection-problem state.
        network(connectivity, false);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(visible(home, R.id.layout_connection_problem));

        network(connectivity, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the receiver that the broadcast reached.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(visible(home, R.id.layout_connection_problem));
        // After the reload, the showcase list shows an item title.
        await("the list", () -> shows(home, "Little Boat"));
    }

    @Test
    public void aSignedInSplashStartedOfflineOpensHomeOnceTheNetworkComesBack() throws Exception {
        signedIn();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network(connectivity, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Started offline, the splash shows its retry control instead of moving on.
        assertTrue(visible(splash, R.id.retry));

        network(connectivity, true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Once the network is back, the splash finishes by itself.
        await("the splash to move on", splash::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity is started, HomeActivity, with nothing queued after it.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Makes Wi-Fi the active network and sets it to connected or disconnected, using subtype 0 and
     * an available flag. Mobile data is cleared, so Wi-Fi alone decides the result.
     */
    private static void network(ConnectivityManager connectivity, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setActiveNetworkInfo(info);
    }
}
