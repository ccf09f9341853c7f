/*
 * Value object giving capture progress, passed to onCaptureStatus: a CaptureState plus the two
 * ints elapsedTime and exposureTime, whose unit the class does not fix. equals compares the state
 * by identity and the ints by value.
 */
package com.mivelia.infrastructure.generated.request;

public final class CaptureStatus {
    final CaptureState state;
    final int elapsedTime;
    final int exposureTime;

    public CaptureStatus(
            CaptureState state,
            int elapsedTime,
            int exposureTime) {
        this.state = state;
        this.elapsedTime = elapsedTime;
        this.exposureTime = exposureTime;
    }

    public CaptureState getState() {
        return state;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public int getExposureTime() {
        return exposureTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CaptureStatus)) {
            return false;
        }
        CaptureStatus other = (CaptureStatus) obj;
        return (this.state == other.state) && (this.elapsedTime == other.elapsedTime) && (this.exposureTime == other.exposureTime);
    }

    @Override
    public int hashCode() {
        // Fields are folded in order as 31 * result + value, so a state hash h, elapsed 2 and
        // exposure 10 give ((527 + h) * 31 + 2) * 31 + 10; a null state throws.
        int result = 17;
        result = 31 * result + this.state.hashCode();
        result = 31 * result + this.elapsedTime;
        result = 31 * result + this.exposureTime;
        return result;
    }

    @Override
    public String toString() {
        return "CaptureStatus{" +
                "state=" + state + "," +
                "elapsedTime=" + elapsedTime + "," +
                "exposureTime=" + exposureTime +
                "}";
    }
}
