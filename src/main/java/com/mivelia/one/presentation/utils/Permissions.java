package com.mivelia.one.presentation.utils;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

/**
 * Runtime permission requests, and the request to turn location on. Results come back to the
 * activity under the request code given: onRequestPermissionsResult for a permission,
 * onActivityResult for the location settings.
 */
public final class Permissions {

    private Permissions() {
    }

    public static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission unless it is already granted.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        if (!isGranted(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * With fine location already granted, asks at once to turn location on; otherwise the
     * activity asks once the permission result grants it.
     */
    public static void requestLocationSettingsActivation(Activity activity, int requestCode) {
        if (isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            displayLocationSettingsRequest(activity, requestCode);
        }
    }

    /**
     * Checks the location settings and, when location is off, shows the system dialog that turns
     * it on. The answer comes to onActivityResult: RESULT_OK when location was turned on.
     */
    public static void displayLocationSettingsRequest(Activity activity, int requestCode) {
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();
        LocationServices.getSettingsClient(activity)
                .checkLocationSettings(settingsRequest)
                .addOnFailureListener(activity, e -> {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                        } catch (IntentSender.SendIntentException ignored) {
                            // The dialog could not be shown; location stays as it is.
                        }
                    }
                });
    }
}
