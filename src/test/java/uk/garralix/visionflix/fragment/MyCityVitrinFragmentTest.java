/*
 * Tests the my-city tab, which shows a showcase for the city found from the device's location.
 * Each test puts a last known GPS position on the shadow LocationManager with at and opens the tab
 * on a fresh HomeActivity. Where the Play services dialog appears, it is cancelled before the test
 * waits for the city's name and items. Main's stored location is cleared before and after each
 * test. The cases cover a known city, a place matching no city, location turned off, a denied
 * permission, and an answer that arrives after the user has switched tabs.
 */
package uk.garralix.visionflix.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.garralix.visionflix.BrowseTest;
import uk.garralix.visionflix.Main;
import uk.garralix.visionflix.R;
import uk.garralix.visionflix.activity.HomeActivity;

public class MyCityVitrinFragmentTest extends BrowseTest {
    /**
     * The application's LocationManager, whose shadow the tests feed with provider states and
     * positions.
     */
    private LocationManager device;

    @After
    public void forget() {
        // Clears Main's stored location so a position from this test does not reach the next one.
        Main.setLastLocation(null);
    }

    @Before
    public void device() {
        // Starts without a stored location, so the tab has to look the device up.
        Main.setLastLocation(null);
        // Granted by default; the permission test denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled; one test turns it off to reach the GPS error layout.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Sets the GPS provider's last known location to the coordinates, stamped with the current
     * time.
     */
    private void at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Selects the city tab through the bottom navigation and checks that the fragment shown is
     * MyCityVitrinFragment.
     */
    private static HomeActivity myCityTab() throws Exception {
        HomeActivity home = home();
        ((BottomNavigationViewEx) home.findViewById(R.id.bottom_navigation_view_ex)).setSelectedItemId(R.id.navigation_my_city);
        assertTrue(shown(home) instanceof MyCityVitrinFragment);
        return home;
    }

    /** Without the Play services app the fused provider shows its error dialog; the user backs out of it. */
    private static void backOutOfPlayServices() throws Exception {
        // Waits until the latest alert dialog is showing, then cancels it as a back press would.
        await("the Play services dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
    }

    @Test
    public void cityTabShowsTheShowcaseOfTheDevicesCity() throws Exception {
        // 35.70, 51.40 is expected to resolve to Tehran, with Little Boat and Star Garden shown
        // and Rain Song not.
        at(35.70, 51.40);
        HomeActivity home = myCityTab();
        backOutOfPlayServices();
        await("the city's items", () -> shows(home, "Tehran") && shows(home, "Little Boat"));
        assertTrue(shows(home, string(R.string.my_city)) && shows(home, "Star Garden"));
        assertFalse(shows(home, "Rain Song"));
    }

    @Test
    public void noCityOrLocationOffShowTheirTexts() throws Exception {
        // 10.0, 10.0 is expected to match no city, so both not-found texts must show.
        at(10.0, 10.0);
        HomeActivity home = myCityTab();
        backOutOfPlayServices();
        await("the not-found texts", () -> shows(home, string(R.string.your_location_doesnt_detect))
                && shows(home, string(R.string.unknown_location)));

        // The app starts again, with the device's location off.
        Main.setLastLocation(null);
        // Leaving the tab and coming back builds it again with GPS off, which must show
        // layout_gps_error.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BottomNavigationViewEx tabs = home.findViewById(R.id.bottom_navigation_view_ex);
        tabs.setSelectedItemId(R.id.navigation_vitrin);
        tabs.setSelectedItemId(R.id.navigation_my_city);
        shown(home);
        assertTrue(visible(home, R.id.layout_gps_error));

        // With GPS back on and a new position, retry must load Shiraz for 29.60, 52.58 and hide
        // the error layout.
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        at(29.60, 52.58);
        home.findViewById(R.id.btn_retry_location).performClick();
        backOutOfPlayServices();
        await("Shiraz", () -> shows(home, "Shiraz") && shows(home, "Ocean Capsule"));
        assertFalse(visible(home, R.id.layout_gps_error));
    }

    @Test
    public void withoutTheLocationPermissionTheTryAgainButtonLoadsOnceItIsGranted() throws Exception {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // With both permissions denied, no dialog may be showing and the not-found text appears;
        // once they are granted, try again must load the city.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        at(35.70, 51.40);
        HomeActivity home = myCityTab();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(home, string(R.string.your_location_not_found)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        home.findViewById(R.id.btn_location_try_again).performClick();
        backOutOfPlayServices();
        await("the city's items", () -> shows(home, "Tehran") && shows(home, "Little Boat"));
    }

    @Test
    public void anAnswerThatComesAfterTheUserLeftIsNotShown() throws Exception {
        at(35.70, 51.40);
        // Stores the position in Main beforehand, so the tab starts with a known location.
        Main.setLastLocation(device.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        HomeActivity home = home();
        // Makes the next my-city lookup answer 401.
        server.failNext("city/my-city", 401);
        BottomNavigationViewEx tabs = home.findViewById(R.id.bottom_navigation_view_ex);
        tabs.setSelectedItemId(R.id.navigation_my_city);
        // Commits the tab change at once, so the fragment is attached before onInternetConnected
        // is called on it.
        home.getSupportFragmentManager().executePendingTransactions();
        // The network comes back while the first lookup is out: the screen looks up again.
        ((MyCityVitrinFragment) home.getSupportFragmentManager().findFragmentById(R.id.content)).onInternetConnected();
        // The user leaves the tab, also committed at once, before any answer is let in.
        tabs.setSelectedItemId(R.id.navigation_vitrin);
        home.getSupportFragmentManager().executePendingTransactions();

        // The first lookup's answer (the 401) reaches the screen the user left.
        settle();
        // settle lets the queued answers in; the 401 arriving after the user left must not end the
        // activity.
        assertFalse(home.isFinishing());
    }
}
