/*
 * Static accessors over the default SharedPreferences for display overlays, quickview, last
 * capture modes, the last Wi-Fi connection and developer options. Each key and its default appear
 * inline in the methods that use them. Writes use apply, so they update the in-memory values at
 * once and reach disk asynchronously. Nothing is cached: every call reads the preferences again.
 * The quickview and capture mode getters recover from a value stored under another type by
 * removing the key and returning the default.
 */
package com.mivelia.one.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivelia.infrastructure.generated.request.CaptureMode;

public class AppSettings {

    public static boolean isAdvancedDisplayEnabled(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // True only if the flag is set, at least one of grid or capture parameters is on, and the
        // tip is off. Example: flag true, grid false, parameters true and tip at its default true
        // gives false until setAdvancedDisplayEnabled(true) clears the tip.
        return preferences.getBoolean("advanced_display_enabled",
                false) && (isAdvancedDisplayGridEnabled(context)
                || isAdvancedDisplayCaptureParametersEnabled(context))
                && !isAdvancedDisplayTipEnabled(context);

    }

    public static void setAdvancedDisplayEnabled(final Context context, boolean enabled) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("advanced_display_enabled", enabled).apply();
        // Enabling also turns the tip off, since the tip would otherwise keep
        // isAdvancedDisplayEnabled false; disabling leaves the tip flag as it is.
        if (enabled) {
            preferences.edit().putBoolean("advanced_display_tip_enabled", false).apply();
        }
    }

    public static boolean isAdvancedDisplayCaptureParametersEnabled(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("advanced_display_capture_parameters_enabled", true);
    }

    public static void setAdvancedDisplayCaptureParametersEnabled(final Context context, final boolean enabled) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("advanced_display_capture_parameters_enabled", enabled).apply();
    }

    public static boolean isAdvancedDisplayGridEnabled(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("advanced_display_grid_enabled", true);
    }

    public static void setAdvancedDisplayGridEnabled(final Context context, final boolean enabled) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("advanced_display_grid_enabled", enabled).apply();
    }

    public static boolean isAdvancedDisplayTipEnabled(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true; within this class only setAdvancedDisplayEnabled(true) sets it to
        // false.
        return preferences.getBoolean("advanced_display_tip_enabled", true);
    }

    public static boolean isQuickviewEnabled(final Context context) {
        // Any duration of zero or more counts as enabled, so a negative stored value turns
        // quickview off; the default of 2000 leaves it on.
        return getQuickviewDuration(context) >= 0;
    }

    public static int getQuickviewDuration(final Context context) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getInt("quickview_duration", 2000);
        } catch (ClassCastException e) {
            // The stored value has another type: remove it and use the default.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().remove("quickview_duration").apply();
            return 2000;
        }
    }

    public static void setQuickviewDuration(final Context context, final int milliseconds) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt("quickview_duration", milliseconds).apply();
    }

    public static CaptureMode getLastStillCaptureMode(final Context context) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Only a wrong stored type is handled here; a stored name that matches no CaptureMode
            // constant makes valueOf throw IllegalArgumentException to the caller.
            return CaptureMode.valueOf(preferences.getString("last_still_shooting_mode", CaptureMode.AUTO.name()));
        } catch (ClassCastException e) {
            // The stored value has another type: remove it and use the default.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().remove("last_still_shooting_mode").apply();
            return CaptureMode.AUTO;
        }
    }

    public static void setLastStillCaptureMode(final Context context, final CaptureMode captureMode) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored by enum name and parsed back with valueOf, so renaming a constant makes saved
        // values unreadable.
        preferences.edit().putString("last_still_shooting_mode", captureMode.name()).apply();
    }

    public static CaptureMode getLastVideoCaptureMode(final Context context) {
        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Same scheme as the still mode with its own key and a VIDEO_AUTO default, so still
            // and video modes are remembered independently.
            return CaptureMode.valueOf(preferences.getString("last_video_shooting_mode", CaptureMode.VIDEO_AUTO.name()));
        } catch (ClassCastException e) {
            // The stored value has another type: remove it and use the default.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().remove("last_video_shooting_mode").apply();
            return CaptureMode.VIDEO_AUTO;
        }
    }

    public static void setLastVideoCaptureMode(final Context context, final CaptureMode captureMode) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("last_video_shooting_mode", captureMode.name()).apply();
    }

    public static boolean isWifiLastConnection(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("last_wifi_connection", false);
    }

    public static void setWifiLastConnection(final Context context, boolean isConnected) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("last_wifi_connection", isConnected).apply();
    }

    public static String getWifiLastSsid(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no SSID has been saved.
        return preferences.getString("last_wifi_ssid", null);
    }

    public static void setWifiLastSsid(final Context context, String ssid) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("last_wifi_ssid", ssid).apply();
    }

    public static String getWifiLastToken(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to a built-in token string when none is stored.
        return preferences.getString("last_wifi_token", "ANDROID-APP-1234-WIFI-TOKEN");
    }

    public static void setWifiLastToken(final Context context, String token) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("last_wifi_token", token).apply();
    }

    public static boolean isNeedToEnableCameraSimulator(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("use_camera_simulator", false);
    }

    public static int getCameraSimulatorCommunicationLatency(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The value is kept as a string and parsed on every read, defaulting to 10; a non-numeric
        // stored value makes parseInt throw NumberFormatException.
        return Integer.parseInt(preferences.getString("simulator_communication_latency", String.valueOf(10)));
    }

    public static boolean isNeedToEnablePiCameraServer(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("use_pi_camera_server", false);
    }

    public static String getPiCameraServerHost(final Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to a fixed host address when none is stored.
        return preferences.getString("pi_camera_server_host", "172.16.150.119");
    }
}
