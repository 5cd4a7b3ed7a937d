package uk.garralix.visionflix.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device location through the platform LocationManager, from the GPS and network
 * providers. The callback runs exactly once, on the main thread, with null when no fix can be had:
 * no provider enabled, no permission, or no fix within the timeout.
 */
public class LocationUtil {
    /**
     * How long a fresh fix is waited for before giving up with null.
     */
    private static final long LOCATION_TIMEOUT_MILLIS = 30000L;

    public interface OnLocationChanged {
        void locationChanged(Location location);
    }

    /**
     * A last known location from an enabled provider is answered at once, the most recent one when
     * both have it. Otherwise a single update is requested from every enabled provider and the
     * first one that arrives is answered.
     */
    public static void getLocation(Context context, final OnLocationChanged onLocationChanged) {
        final LocationManager locationManager = context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            onLocationChanged.locationChanged(null);
            return;
        }

        boolean fineGranted = isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseGranted = isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // GPS needs the fine permission; the network provider works with either one.
        final List<String> providers = new ArrayList<>();
        if (fineGranted && isEnabled(locationManager, LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if ((fineGranted || coarseGranted) && isEnabled(locationManager, LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (providers.isEmpty()) {
            onLocationChanged.locationChanged(null);
            return;
        }

        Location lastLocation = null;
        for (String provider : providers) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            } catch (SecurityException e) {
                // The permission was revoked meanwhile; this provider is skipped.
            }
        }
        if (lastLocation != null) {
            onLocationChanged.locationChanged(lastLocation);
            return;
        }

        new SingleFixRequest(locationManager, providers, onLocationChanged).start();
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isEnabled(LocationManager locationManager, String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One request for a fresh fix. Everything runs on the main looper, so the answered flag needs
     * no locking; the first answer (a fix or the timeout) removes the updates and the timeout.
     */
    private static class SingleFixRequest implements LocationListener, Runnable {
        private final LocationManager locationManager;
        private final List<String> providers;
        private final OnLocationChanged onLocationChanged;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean answered = false;

        SingleFixRequest(LocationManager locationManager, List<String> providers, OnLocationChanged onLocationChanged) {
            this.locationManager = locationManager;
            this.providers = providers;
            this.onLocationChanged = onLocationChanged;
        }

        void start() {
            int requested = 0;
            for (String provider : providers) {
                try {
                    locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                    requested++;
                } catch (SecurityException | IllegalArgumentException e) {
                    // This provider cannot be asked; the others may still answer.
                }
            }
            if (requested == 0) {
                answer(null);
                return;
            }
            handler.postDelayed(this, LOCATION_TIMEOUT_MILLIS);
        }

        /**
         * The timeout: no fix has arrived in time.
         */
        @Override
        public void run() {
            answer(null);
        }

        @Override
        public void onLocationChanged(Location location) {
            answer(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        private void answer(Location location) {
            if (answered) {
                return;
            }
            answered = true;
            handler.removeCallbacks(this);
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                // Nothing is left to remove.
            }
            onLocationChanged.locationChanged(location);
        }
    }
}
