package com.mivelia.infrastructure.generated.request;

/** Current status of a video recording. */
public final class VideoRecordingStatus {
    
    final boolean isRecording;

    final int elapsedTime;

    /**
     * Both values are stored as passed. elapsedTime is kept even when isRecording is false.
     */
    public VideoRecordingStatus(
            boolean isRecording, int elapsedTime) {
        this.isRecording = isRecording;

        this.elapsedTime = elapsedTime;

    }

    /** True when a video recording is happening, false otherwise. */
    public boolean getIsRecording() {
        return isRecording;
    }

    /** Duration elapsed since the beginning of the video recording (in seconds). */
    public int getElapsedTime() {
        return elapsedTime;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also covers null, so equals(null) returns false.
        if (!(o instanceof VideoRecordingStatus)) {
            return false;
        }
        VideoRecordingStatus other = (VideoRecordingStatus) o;
        return  this.isRecording == other.isRecording &&
                this.elapsedTime == other.elapsedTime;
    }

    @Override
    public int hashCode() {
        // For example, isRecording true with elapsedTime 5 gives 17 * 31 + 1 = 528, then 528 * 31
        // + 5 = 16373.
        int h = 17;
        h = h * 31 + (this.isRecording ? 1 : 0);
        h = h * 31 + this.elapsedTime;
        return h;
    }

    @Override
    public String toString() {
        return "VideoRecordingStatus{" +
                "isRecording=" + this.isRecording + "," +
                "elapsedTime=" + this.elapsedTime +
        "}";
    }

}
