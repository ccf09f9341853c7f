/*
 * Immutable snapshot of a timelapse run: whether it is recording, photos taken and expected, the
 * countdown to the next shot, the remaining time, and the delay, duration and interval in force.
 * All eight fields are set by the constructor and read through getters. Seven of them are plain
 * ints, so callers must keep the parameter order, because a swapped argument still compiles.
 * equals, hashCode and toString each cover all eight fields.
 */
package com.mivelia.infrastructure.generated.request;

public final class TimelapseRecordingStatus {
    final boolean isRecording;

    final int nbPhotosTaken;

    final int nbPhotosExpected;

    final int countdownUntilNext;

    final int remainingTime;

    final int delay;

    final int duration;

    final int interval;

    /**
     * No value is checked; counts and times are stored as given, so negative numbers are kept.
     */
    public TimelapseRecordingStatus(
            boolean isRecording,
            int nbPhotosTaken,
            int nbPhotosExpected,
            int countdownUntilNext,
            int remainingTime,
            int delay,
            int duration,
            int interval) {
        this.isRecording = isRecording;
        this.nbPhotosTaken = nbPhotosTaken;
        this.nbPhotosExpected = nbPhotosExpected;
        this.countdownUntilNext = countdownUntilNext;
        this.remainingTime = remainingTime;
        this.delay = delay;
        this.duration = duration;
        this.interval = interval;
    }

    public boolean getIsRecording() {
        return isRecording;
    }

    public int getNbPhotosTaken() {
        return nbPhotosTaken;
    }

    public int getNbPhotosExpected() {
        return nbPhotosExpected;
    }

    public int getCountdownUntilNext() {
        return countdownUntilNext;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public int getDelay() {
        return delay;
    }

    public int getDuration() {
        return duration;
    }

    public int getInterval() {
        return interval;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TimelapseRecordingStatus)) {
            return false;
        }
        TimelapseRecordingStatus other = (TimelapseRecordingStatus) obj;
        // All eight fields are primitives compared with ==, so no null check is needed beyond the
        // instanceof test, which also rejects null.
        return  this.isRecording == other.isRecording &&
            this.nbPhotosTaken == other.nbPhotosTaken &&
            this.nbPhotosExpected == other.nbPhotosExpected &&
            this.countdownUntilNext == other.countdownUntilNext &&
            this.remainingTime == other.remainingTime &&
            this.delay == other.delay &&
            this.duration == other.duration &&
            this.interval == other.interval;
    }

    @Override
    public int hashCode() {
        int h = 17;
        // The boolean adds 1 or 0; a status with every field false or zero hashes to 17 times 31
        // to the eighth power, wrapped to an int, with nothing added.
        h = h * 31 + (isRecording ? 1 : 0);
        h = h * 31 + nbPhotosTaken;
        h = h * 31 + nbPhotosExpected;
        h = h * 31 + countdownUntilNext;
        h = h * 31 + remainingTime;
        h = h * 31 + delay;
        h = h * 31 + duration;
        h = h * 31 + interval;
        return h;
    }

    @Override
    public String toString() {
        return "TimelapseRecordingStatus{" +
            "isRecording=" + isRecording + "," +
            "nbPhotosTaken=" + nbPhotosTaken + "," +
            "nbPhotosExpected=" + nbPhotosExpected + "," +
            "countdownUntilNext=" + countdownUntilNext + "," +
            "remainingTime=" + remainingTime + "," +
            "delay=" + delay + "," +
            "duration=" + duration + "," +
            "interval=" + interval +
        "}";
    }
}
