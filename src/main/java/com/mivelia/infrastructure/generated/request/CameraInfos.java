/*
 * Value object pairing a firmware version string with a unique id, handed to onCameraInfos in
 * CameraRequestReceptionHandler. Both fields are final and both take part in equals, hashCode and
 * toString.
 */
package com.mivelia.infrastructure.generated.request;

public final class CameraInfos {
    final String firmwareVersion;
    final String uniqueId;

    public CameraInfos(
            String firmwareVersion,
            String uniqueId) {
        this.firmwareVersion = firmwareVersion;
        this.uniqueId = uniqueId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CameraInfos)) {
            return false;
        }
        CameraInfos other = (CameraInfos) obj;
        // Null or any other type fails the instanceof test and returns false; a null field on this
        // object throws, while a null field on the other object only yields false.
        return (this.firmwareVersion.equals(other.firmwareVersion)) && (this.uniqueId.equals(other.uniqueId));
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.firmwareVersion.hashCode();
        result = 31 * result + this.uniqueId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CameraInfos{" +
                "firmwareVersion=" + firmwareVersion + "," +
                "uniqueId=" + uniqueId +
                "}";
    }
}
