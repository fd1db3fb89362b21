/*
 * Converts decimal GPS coordinates to and from the EXIF rational string "deg/1,min/1,sec/1000",
 * with hemisphere letters carrying the sign.
 */
package com.welsatra.camera.open.common.helper;

public class GPSConverter {
    /**
     * A single builder shared by every call; convert(double) holds the class lock while using it.
     */
    private static StringBuilder sb = new StringBuilder(20);

    /**
     * Returns a string representing the supplied double as degrees,
     * minutes, seconds.
     *
     * @param value latitude or longitude in double data type.
     * @return GPS value in String data type.
     */
    public static final String convert(double value) {
        // The sign is dropped, so the caller supplies it through latitudeRef or longitudeRef. For
        // example, 37.5 gives 37 degrees, 30 minutes and 0 seconds, which yields
        // "37/1,30/1,0/1000,".
        synchronized (GPSConverter.class) {
            value = Math.abs(value);
            int degrees = (int) value;
            value *= 60;
            value -= (degrees * 60.0d);
            int minutes = (int) value;
            value *= 60;
            value -= (minutes * 60.0d);
            int seconds = (int) (value * 1000.0d);

            sb.setLength(0);
            sb.append(degrees);
            sb.append("/1,");
            sb.append(minutes);
            sb.append("/1,");
            sb.append(seconds);
            sb.append("/1000,");
            return sb.toString();
        }
    }

    /**
     * Inverse of convert(double): "37/1,30/1,0/1000," with ref "S" gives -37.5. Any ref other than
     * "N" or "E" negates the value, and a null input, a malformed input or one with fewer than
     * three parts throws IllegalArgumentException.
     */
    public static final double convert(String latitude, String latitudeRef) {
        if (latitude == null) {
            throw new IllegalArgumentException();
        }

        try {
            String[] parts = latitude.split(",");

            double val = 0;
            val += divide(parts[0]);
            val += divide(parts[1]) / 60;
            val += divide(parts[2]) / 3600;
            if (!"N".equals(latitudeRef) && !"E".equals(latitudeRef)) {
                val *= -1;
            }
            return val;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Evaluates one rational part, so "0/1000" gives 0.0.
     */
    private static double divide(String val0) {
        String[] splits = val0.split("/");
        return Double.parseDouble(splits[0]) / Double.parseDouble(splits[1]);
	}

    public static String latitudeRef(final double latitude) {
        // Zero counts as north; for longitude, zero likewise counts as east.
        return latitude < 0.0d ? "S" : "N";
    }

    public static String longitudeRef(final double longitude) {
        return longitude < 0.0d ? "W" : "E";
    }
}
