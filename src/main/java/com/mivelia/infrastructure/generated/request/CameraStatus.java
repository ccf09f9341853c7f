/*
 * Value snapshot of camera state, passed to onCameraStatus: battery level, a CameraOrientation,
 * the isS1Pressed flag, SD card presence and corruption flags, and the remaining SD card size. All
 * six fields are final and set only by the constructor, which checks no ranges. Every field takes
 * part in equals, hashCode and toString, so two snapshots are equal only when each value matches.
 */
package com.mivelia.infrastructure.generated.request;

public final class CameraStatus {
    final int batteryLevel;
    final CameraOrientation cameraOrientation;
    final boolean isS1Pressed;
    final boolean isSdCardInserted;
    final boolean isSdCardCorrupted;
    final int sdCardRemainingSizeKb;

    public CameraStatus(
            int batteryLevel,
            CameraOrientation cameraOrientation,
            boolean isS1Pressed,
            boolean isSdCardInserted,
            boolean isSdCardCorrupted,
            int sdCardRemainingSizeKb) {
        this.batteryLevel = batteryLevel;
        this.cameraOrientation = cameraOrientation;
        this.isS1Pressed = isS1Pressed;
        this.isSdCardInserted = isSdCardInserted;
        this.isSdCardCorrupted = isSdCardCorrupted;
        this.sdCardRemainingSizeKb = sdCardRemainingSizeKb;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public CameraOrientation getCameraOrientation() {
        return cameraOrientation;
    }

    public boolean getIsS1Pressed() {
        return isS1Pressed;
    }

    public boolean getIsSdCardInserted() {
        return isSdCardInserted;
    }

    public boolean getIsSdCardCorrupted() {
        return isSdCardCorrupted;
    }

    public int getSdCardRemainingSizeKb() {
        return sdCardRemainingSizeKb;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CameraStatus)) {
            return false;
        }
        CameraStatus other = (CameraStatus) obj;
        // The orientation is compared with ==, which holds for enums because each constant is a
        // single instance; two null orientations compare equal here.
        return (this.batteryLevel == other.batteryLevel) && (this.cameraOrientation == other.cameraOrientation) && (this.isS1Pressed == other.isS1Pressed) && (this.isSdCardInserted == other.isSdCardInserted) && (this.isSdCardCorrupted == other.isSdCardCorrupted) && (this.sdCardRemainingSizeKb == other.sdCardRemainingSizeKb);
    }

    @Override
    public int hashCode() {
        // Starting from 17, each field is folded in as 31 * result + value, with ints added as
        // they are; for a battery level of 50 the first step gives 31 * 17 + 50 = 577.
        int result = 17;
        result = 31 * result + this.batteryLevel;
        // Calls hashCode on the enum directly, so a null cameraOrientation throws
        // NullPointerException; each boolean below adds 1 for true and 0 for false.
        result = 31 * result + this.cameraOrientation.hashCode();
        result = 31 * result + (this.isS1Pressed ? 1 : 0);
        result = 31 * result + (this.isSdCardInserted ? 1 : 0);
        result = 31 * result + (this.isSdCardCorrupted ? 1 : 0);
        result = 31 * result + this.sdCardRemainingSizeKb;
        return result;
    }

    @Override
    public String toString() {
        return "CameraStatus{" +
                "batteryLevel=" + batteryLevel + "," +
                "cameraOrientation=" + cameraOrientation + "," +
                "isS1Pressed=" + isS1Pressed + "," +
                "isSdCardInserted=" + isSdCardInserted + "," +
                "isSdCardCorrupted=" + isSdCardCorrupted + "," +
                "sdCardRemainingSizeKb=" + sdCardRemainingSizeKb +
                "}";
    }
}
