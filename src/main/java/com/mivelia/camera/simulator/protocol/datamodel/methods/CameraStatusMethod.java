/*
 * Plain field container for a camera status report, with video, still-capture and timelapse
 * details grouped in nested static classes. Every nested status object is created when its field
 * is initialized, so a newly built instance has no null sub-objects, and all numeric fields stay
 * zero until assigned.
 */
package com.mivelia.camera.simulator.protocol.datamodel.methods;

public class CameraStatusMethod {
    public String FWversion;
    public String UniqueID;
    public int S1pressed;
    public int card_exist;
    public int card_error;
    // Percentage
    public int card_capacity;
    // Percentage
    public int battery_level;
    /**
     * Created here so callers can set nested fields directly, for example
     * status.VideoRecording.inProgress = 1, without allocating the object first.
     */
    public VideoRecordingStatus VideoRecording = new VideoRecordingStatus();
    public StillCaptureStatus StillCapture = new StillCaptureStatus();
    public TimelapseStatus timelapse = new TimelapseStatus();
    // Deprecated
    public String camera_orientation;

    public static class VideoRecordingStatus {
        public int inProgress;
        // In seconds
        public int elapsed;
    }

    public static class StillCaptureStatus {
        // in ms
        public int shutterTime;
        // In seconds
        public int elapsed;
        // In seconds
        public int selfTimerRemaining;
    }

    /**
     * Storage and battery figures are plain ints with no unit or range checks, and the warning and
     * record sub-objects are created up front like the outer ones.
     */
    public static class TimelapseStatus {
        public int request_storage_percentage;
        public int request_storage_in_MB;
        public int free_storage_in_MB;
        public int request_battery_duration;
        public int battery_duration_available;

        public TimelapseWarning warning = new TimelapseWarning();
        public TimelapseRecord record = new TimelapseRecord();

        // In seconds
        public int exported_video_duration;

        public static class TimelapseRecord {
            // Boolean
            public int in_progress;
            public int nb_photos_expected;
            public int nb_photos_taken;
            // In seconds
            public int remaining_time;
            // In seconds
            public long duration;
            // In seconds
            public long interval;
            // In seconds
            public long delay;
            // In seconds
            public int countdown_next_photo;
        }

        /**
         * Each warning is an int field that stays zero unless set.
         */
        public static class TimelapseWarning {
            public int not_enough_storage;
            public int not_enough_camera_battery;
            public int interval_too_short;
            public int sdcard_too_slow;
        }
    }
}
