package com.mivelia.camera.simulator.protocol.utils;

import com.mivelia.infrastructure.generated.request.GpsData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The GPS position as the camera takes it: NMEA sentences separated by "\n", RMC (date, time,
 * latitude, longitude) then GGA (altitude in metres), the time in UTC.
 */
public class NmeaUtils {

    public static String toCamera(GpsData data) {
        String time = utc("HHmmss.SSS").format(data.getTimestamp());
        String position = degrees(data.getLatitude(), 2, "N", "S") + "," + degrees(data.getLongitude(), 3, "E", "W");
        return sentence("GPRMC," + time + ",A," + position + ",0.0,0.0," + utc("ddMMyy").format(data.getTimestamp()) + ",,")
                + "\n" + sentence("GPGGA," + time + "," + position + ",1,,," + data.getAltitude() + ",M,,M,,");
    }

    /** Reads the position from the RMC and GGA sentences. */
    public static GpsData fromCamera(String sentences) {
        String[] rmc = null, gga = null;
        for (String sentence : sentences.split("\n")) {
            String[] fields = sentence.split("\\*")[0].split(",", -1);
            if (fields[0].endsWith("RMC")) rmc = fields;
            if (fields[0].endsWith("GGA")) gga = fields;
        }
        try {
            return new GpsData(degrees(rmc[3], rmc[4]), degrees(rmc[5], rmc[6]),
                    (int) Double.parseDouble(gga[9]), utc("ddMMyyHHmmss.SSS").parse(rmc[9] + rmc[1]));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Degrees and minutes, "4851.396000,N" for 48.8566 with two digits of degrees. */
    private static String degrees(double value, int digits, String positive, String negative) {
        double degrees = Math.abs(value);
        int whole = (int) degrees;
        return String.format(Locale.US, "%0" + digits + "d%09.6f,%s", whole, (degrees - whole) * 60, value < 0 ? negative : positive);
    }

    private static double degrees(String value, String hemisphere) {
        int minutesStart = value.indexOf('.') - 2;
        double degrees = Integer.parseInt(value.substring(0, minutesStart)) + Double.parseDouble(value.substring(minutesStart)) / 60;
        return hemisphere.equals("S") || hemisphere.equals("W") ? -degrees : degrees;
    }

    /** The sentence between "$" and its checksum, the XOR of its characters. */
    private static String sentence(String body) {
        int checksum = 0;
        for (char c : body.toCharArray()) checksum ^= c;
        return String.format(Locale.US, "$%s*%02X", body, checksum);
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
