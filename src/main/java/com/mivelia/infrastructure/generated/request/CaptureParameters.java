/*
 * Value object of exposure-related settings, delivered through onCaptureParameters: aperture, EV
 * bias, exposure time, inverse focus distance, flicker and shake flags, and ISO. Every field is
 * final and stored exactly as given, with no range check. Three fields are enums compared by
 * identity in equals, the float is compared with ==, and hashCode folds every field into one int
 * with the same 17 and 31 scheme as the other value classes here.
 */
package com.mivelia.infrastructure.generated.request;

public final class CaptureParameters {
    final Aperture aperture;
    final int evBias;
    final ExposureTime exposureTime;
    final float inverseFocusDistance;
    final boolean isFlickering;
    final boolean isShaking;
    final Iso iso;

    public CaptureParameters(
            Aperture aperture,
            int evBias,
            ExposureTime exposureTime,
            float inverseFocusDistance,
            boolean isFlickering,
            boolean isShaking,
            Iso iso) {
        this.aperture = aperture;
        this.evBias = evBias;
        this.exposureTime = exposureTime;
        this.inverseFocusDistance = inverseFocusDistance;
        this.isFlickering = isFlickering;
        this.isShaking = isShaking;
        this.iso = iso;
    }

    public Aperture getAperture() {
        return aperture;
    }

    public int getEvBias() {
        return evBias;
    }

    public ExposureTime getExposureTime() {
        return exposureTime;
    }

    public float getInverseFocusDistance() {
        return inverseFocusDistance;
    }

    public boolean getIsFlickering() {
        return isFlickering;
    }

    public boolean getIsShaking() {
        return isShaking;
    }

    public Iso getIso() {
        return iso;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CaptureParameters)) {
            return false;
        }
        CaptureParameters other = (CaptureParameters) obj;
        // Enum fields use == because each constant exists once; the ints and booleans compare by
        // value, and the whole result is true only when all seven checks pass.
        return (this.aperture == other.aperture) && (this.evBias == other.evBias) && (this.exposureTime == other.exposureTime) && (this.inverseFocusDistance == other.inverseFocusDistance) && (this.isFlickering == other.isFlickering) && (this.isShaking == other.isShaking) && (this.iso == other.iso);
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Each enum field's hashCode is called directly, so a null aperture, exposureTime or iso
        // throws NullPointerException.
        result = 31 * result + this.aperture.hashCode();
        result = 31 * result + this.evBias;
        result = 31 * result + this.exposureTime.hashCode();
        // floatToIntBits turns the float's bit pattern into an int, so an inverseFocusDistance of
        // 1.0f contributes 0x3F800000 before the next multiply by 31.
        result = 31 * result + Float.floatToIntBits(this.inverseFocusDistance);
        result = 31 * result + (this.isFlickering ? 1 : 0);
        result = 31 * result + (this.isShaking ? 1 : 0);
        result = 31 * result + this.iso.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CaptureParameters{" +
                "aperture=" + aperture + "," +
                "evBias=" + evBias + "," +
                "exposureTime=" + exposureTime + "," +
                "inverseFocusDistance=" + inverseFocusDistance + "," +
                "isFlickering=" + isFlickering + "," +
                "isShaking=" + isShaking + "," +
                "iso=" + iso +
                "}";
    }
}
