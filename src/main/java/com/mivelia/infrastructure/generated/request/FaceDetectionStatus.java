/*
 * Value wrapper around an ArrayList of Roi regions, delivered through onFaceDetectionStatus in
 * CaptureRequestReceptionHandler.
 */
package com.mivelia.infrastructure.generated.request;

import java.util.ArrayList;

public final class FaceDetectionStatus {
    final ArrayList<Roi> faces;

    public FaceDetectionStatus(
            ArrayList<Roi> faces) {
        // The list reference is stored as passed, so later changes through it show up in getFaces,
        // equals and hashCode.
        this.faces = faces;
    }

    public ArrayList<Roi> getFaces() {
        return faces;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FaceDetectionStatus)) {
            return false;
        }
        FaceDetectionStatus other = (FaceDetectionStatus) obj;
        // ArrayList equality compares elements pairwise in order, so the same regions in another
        // order are unequal; a null list on this object throws.
        return (this.faces.equals(other.faces));
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.faces.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FaceDetectionStatus{" +
                "faces=" + faces +
                "}";
    }
}
