/*
 * Holds the simulated camera's settings as strings under a fixed set of names created by the
 * constructor. getSetting and setSetting reject any other name with IllegalArgumentException,
 * whereas getAllSettings returns the live map itself, so changes made through it bypass that
 * check.
 */
package com.mivelia.camera.simulator.objects;

import java.util.HashMap;

public class SimulatorSettings {

    private final HashMap<String, String> mSettings = new HashMap<>();

    public SimulatorSettings() {
        resetDefaultSettings();
    }

    public HashMap<String, String> getAllSettings() {
        return mSettings;
    }

    public String getSetting(String setting) {
        // containsKey is used so that a known setting holding null, which setSetting allows, is
        // returned instead of rejected.
        if (!mSettings.containsKey(setting)) {
            throw new IllegalArgumentException("Invalid setting: " + setting);
        }

        return mSettings.get(setting);
    }

    public void setSetting(String setting, String value) {
        if (!mSettings.containsKey(setting)) {
            throw new IllegalArgumentException("Invalid setting: " + setting);
        }

        mSettings.put(setting, value);
    }

    /**
     * Defines every valid setting name: a name not put here can never be read or set through
     * getSetting and setSetting.
     */
    private void resetDefaultSettings() {
        // Clearing first makes the map hold exactly the names listed below; at construction it is
        // already empty.
        mSettings.clear();

        mSettings.put("aperture", "1.8");
        mSettings.put("ae_region", "multi");
        mSettings.put("af_mode", "af-s");
        // Several text settings start as the empty string, which still counts as a present key for
        // getSetting and setSetting.
        mSettings.put("app_version", "");
        mSettings.put("artist", "");
        mSettings.put("awb_mode", "auto");
        mSettings.put("awb_preset", "Incandescent");
        mSettings.put("camera_clock", "");
        mSettings.put("copyright", "");
        mSettings.put("drive", "single");
        mSettings.put("ev_bias", "0");
        mSettings.put("exposure_time", "1/100");
        mSettings.put("flash", "off");
        mSettings.put("hostname", "camera-000.example");
        mSettings.put("image_flicker", "unknown");
        mSettings.put("iso", "auto");
        mSettings.put("iso_boundaries", "no_limit");
        mSettings.put("lighting_intensity", "slight");
        mSettings.put("max_exposure", "0/1");
        mSettings.put("mf_inv_distance", "0");
        mSettings.put("modep_shift", "0");
        mSettings.put("photo_quality", "95");
        mSettings.put("raw", "on");
        mSettings.put("selftimer", "0");
        mSettings.put("shooting_mode", "auto");

        mSettings.put("still_focusing_mode", "af");
        mSettings.put("timelapse_bramping_mode", "auto");
        mSettings.put("timelapse_delay", "10");
        mSettings.put("timelapse_duration", "600");
        mSettings.put("timelapse_export_mode", "video");
        mSettings.put("timelapse_interval", "4");
        mSettings.put("timelapse_raw", "off");
        mSettings.put("timelapse_video_framerate", "30");
        mSettings.put("time_zone", "+0:00");
        mSettings.put("tnr", "off");
        mSettings.put("video_af_focusing_mode", "enable_AF_C");
        mSettings.put("video_quality", "16000000");
    }
}
