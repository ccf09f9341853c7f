/*
 * Immutable GPS fix holding latitude and longitude as doubles, altitude as an int and a Date
 * timestamp, all fixed by the constructor. equals and hashCode use all four fields in the same
 * order. The constructor stores the Date reference as given and getTimestamp returns that same
 * object, so changing the Date later changes this fix and its hash.
 */
package com.mivelia.infrastructure.generated.request;

import java.util.Date;

public final class GpsData {
    final double latitude;

    final double longitude;

    final int altitude;

    final Date timestamp;

    public GpsData(
            double latitude,
            double longitude,
            int altitude,
            Date timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.timestamp = timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GpsData)) {
            return false;
        }
        GpsData other = (GpsData) obj;
        // Doubles are compared with ==; timestamp must be non-null, because equals and hashCode
        // call its methods.
        return  this.latitude == other.latitude &&
            this.longitude == other.longitude &&
            this.altitude == other.altitude &&
            this.timestamp.equals(other.timestamp);
    }

    @Override
    public int hashCode() {
        int h = 17;
        // Folds the 64-bit pattern into 32 bits by xoring its high and low halves, as
        // Double.hashCode does; a latitude of 0.0 has a zero bit pattern and adds nothing before
        // the next multiply.
        h = h * 31 + (int) (Double.doubleToLongBits(latitude) ^ (Double.doubleToLongBits(latitude) >>> 32));
        h = h * 31 + (int) (Double.doubleToLongBits(longitude) ^ (Double.doubleToLongBits(longitude) >>> 32));
        h = h * 31 + altitude;
        h = h * 31 + timestamp.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "GpsData{" +
            "latitude=" + latitude + "," +
            "longitude=" + longitude + "," +
            "altitude=" + altitude + "," +
            "timestamp=" + timestamp +
        "}";
    }
}
