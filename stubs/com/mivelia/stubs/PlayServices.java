package com.mivelia.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.GmsClientEventManager;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

/**
 * Stand-in (stubs/) for Google Play services, the app on the device that serves the
 * play-services-location client: Robolectric shadows (registered for the runs in
 * src/test/resources/robolectric.properties) of the members that the app's calls reach, answering
 * from Android's own location state. The served libraries stay; the classes whose names they
 * obfuscate are named as version 16 has them.
 */
public final class PlayServices {

    private PlayServices() {
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The client that GoogleApiClient.Builder builds: it connects at once, on its looper. */
    @Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
    public static class Client {

        @RealObject
        private GoogleApiClient mClient;
        private boolean mConnected;

        /** Its callbacks get onConnected on the client's looper, unless disconnect() came first. */
        @Implementation
        protected void connect() {
            mConnected = true;
            GmsClientEventManager events = events();
            new Handler(mClient.getLooper()).post(() -> {
                if (mConnected) {
                    events.enableCallbacks();
                    events.onConnectionSuccess(null);
                }
            });
        }

        @Implementation
        protected void disconnect() {
            mConnected = false;
            events().disableCallbacks();
        }

        /** The client's own callback list, field zagr, where the builder put the app's callbacks. */
        private GmsClientEventManager events() {
            try {
                Field field = mClient.getClass().getDeclaredField("zagr");
                field.setAccessible(true);
                return (GmsClientEventManager) field.get(mClient);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected boolean isConnected() {
            return mConnected;
        }
    }

    /** LocationServices.FusedLocationApi: the newest location that an enabled provider holds. */
    @Implements(className = "com.google.android.gms.internal.location.zzq", isInAndroidSdk = false)
    public static class FusedLocation {

        @Implementation
        protected Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client.getContext());
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }
    }

    /**
     * Succeeds when location is on; when it is off, fails with the resolvable exception whose
     * resolution opens Android's location settings.
     */
    @Implements(value = SettingsClient.class, isInAndroidSdk = false)
    public static class Settings {

        @RealObject
        private SettingsClient mSettings;

        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            Context context = mSettings.getApplicationContext();
            LocationManager manager = locationManager(context);
            if (!manager.isLocationEnabled()) {
                Intent settings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(
                        new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution)));
            }
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            LocationSettingsResponse response = new LocationSettingsResponse();
            response.setResult(new LocationSettingsResult(Status.RESULT_SUCCESS, new LocationSettingsStates(gps, network, false,
                    manager.getAllProviders().contains(LocationManager.GPS_PROVIDER),
                    manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER), false)));
            return Tasks.forResult(response);
        }
    }
}
