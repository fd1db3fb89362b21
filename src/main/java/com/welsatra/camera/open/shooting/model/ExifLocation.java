/*
 * Holds a GPS position as EXIF-style strings. It can be built from an Android Location, which
 * GPSConverter turns into coordinate strings and reference letters along with the altitude and UTC
 * date/time stamps. It can also be read straight from an ExifInterface's GPS tags, or rebuilt from
 * a Parcel. getLocation hands back the Location given at construction, or else builds a new one
 * from the latitude/longitude strings. Only the nine string fields are parceled, in one fixed
 * order that readFromParcel must mirror, so an instance restored from a Parcel always rebuilds its
 * Location from strings.
 */
package com.welsatra.camera.open.shooting.model;

import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.helper.GPSConverter;
import com.welsatra.common.android.utils.model.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ExifLocation extends BaseModel implements Parcelable {

    public String processingMethod = null;
    public String latitude         = null;
    public String latitudeRef      = null;
    public String longitude        = null;
    public String longitudeRef     = null;
    public String altitude         = null;
    public String altitudeRef      = null;
    public String dateStamp        = null;
    public String timeStamp        = null;

    /**
     * Set only by the Location constructor; when it is non-null, getLocation returns it as is and
     * ignores the string fields.
     */
    public Location location;

    public ExifLocation() {
    }

    public ExifLocation(Location location) {
        // A null location leaves every field null, so getLocation later returns null.
        if (location == null) {
            return;
        }

        this.location = location;

        // The provider name is stored as the processing method.
        processingMethod = location.getProvider();

        latitude = GPSConverter.convert(location.getLatitude());
        latitudeRef = GPSConverter.latitudeRef(location.getLatitude());
        longitude = GPSConverter.convert(location.getLongitude());
        // longitudeRef is the EXIF east/west letter: "E" for zero or more, "W" for less.
        longitudeRef = GPSConverter.longitudeRef(location.getLongitude());
        // Both helpers can leave their fields null, for a zero altitude, an old platform or a
        // timestamp of 1970 or earlier.
        setAltitude(location);
        setDateAndTimeStamp(location);
    }

    public ExifLocation(android.media.ExifInterface exifIf) {
        // A null ExifInterface leaves every field null.
        if (exifIf == null) {
            return;
        }

        // ExifInterface.TAG_GPS_PROCESSING_METHOD
        processingMethod = exifIf.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);

        // ExifInterface.TAG_GPS_LATITUDE
        latitude = exifIf.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        latitudeRef = exifIf.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

        // ExifInterface.TAG_GPS_LONGITUDE
        longitude = exifIf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        longitudeRef = exifIf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

        // ExifInterface.TAG_GPS_ALTITUDE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            altitude = exifIf.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
            altitudeRef = exifIf.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
        }

        // ExifInterface.TAG_GPS_DATESTAMP
        dateStamp = exifIf.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);

        // ExifInterface.TAG_GPS_TIMESTAMP
        timeStamp = exifIf.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
    }

    /**
     * Works only because readFromParcel reads the strings in the same order that writeToParcel
     * wrote them.
     */
    public ExifLocation(Parcel in) {
        readFromParcel(in);
    }

    public Location getLocation() {
        if (location != null) {
            return location;
        }
        else {
            // If either conversion throws, the exception is swallowed and null is returned instead
            // of a Location.
            try {
                double lat = GPSConverter.convert(latitude, latitudeRef);
                double lng = GPSConverter.convert(longitude, longitudeRef);
                // The rebuilt Location has an empty provider and carries only latitude and
                // longitude, with no altitude or time.
                Location location = new Location("");
                location.setLatitude(lat);
                location.setLongitude(lng);
                return location;
            }
            catch (Exception e) {
                // do nothing
            }

            return null;
        }
    }

    private void setAltitude(Location location) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        double value = location.getAltitude();
        // An altitude of exactly 0, which is also what Location reports when it has none, is
        // treated as absent, and both altitude fields stay null.
        if (value == 0) {
            return;
        }

        // EXIF keeps altitude as a magnitude plus a reference, "0" above sea level and "1" below;
        // for example -12.5 gives altitude "12.5" and ref "1".
        altitude = Double.toString(Math.abs(value));
        altitudeRef = (value > 0) ? "0" : "1";
    }

    /**
     * #. dateStamp : yyyy:MM:dd
     * #. timeStamp : HH:mm:ss
     * @param location
     */
    private void setDateAndTimeStamp(Location location) {
        // A UTC Calendar is used, so the stamps are formatted in UTC as EXIF requires.
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCal.setTimeInMillis(location.getTime());
        Date date = utcCal.getTime();

        int year = utcCal.get(Calendar.YEAR);
        // For example, a Location time of 0 falls in 1970, so year - 1900 = 70 and both stamps
        // stay null.
        if ((year - 1900) <= 70) {
            // 1970년 이전(1970년 포함)의 시간이 들어올 경우
            return;
        }

        // Locale.ENGLISH keeps ASCII digits whatever the device locale; for example, time
        // 1,000,000,000,000 ms gives "2001:09:09" here and "01:46:40" below.
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy:MM:dd", Locale.ENGLISH);
        ymd.setTimeZone(utcCal.getTimeZone());
        dateStamp = ymd.format(date);

        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        hms.setTimeZone(utcCal.getTimeZone());
        timeStamp = hms.format(date);
    }

    @Override
    public String toString() {
        String tab = ", ";

        StringBuilder sb = new StringBuilder();

        sb.append("processingMethod = ").append(processingMethod).append(tab);
        sb.append("latitude = ").append(latitude).append(tab);
        sb.append("latitudeRef = ").append(latitudeRef).append(tab);
        sb.append("longitude = ").append(longitude).append(tab);
        sb.append("longitudeRef = ").append(longitudeRef).append(tab);
        sb.append("altitude = ").append(altitude).append(tab);
        sb.append("altitudeRef = ").append(altitudeRef).append(tab);
        sb.append("dateStamp = ").append(dateStamp).append(tab);
        sb.append("timeStamp = ").append(timeStamp);

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match the read at the same position in readFromParcel; the location
        // field is not written.
        dest.writeString(processingMethod);
        dest.writeString(latitude);
        dest.writeString(latitudeRef);
        dest.writeString(longitude);
        dest.writeString(longitudeRef);
        dest.writeString(altitude);
        dest.writeString(altitudeRef);
        dest.writeString(dateStamp);
        dest.writeString(timeStamp);
    }

    private void readFromParcel(Parcel in) {
        processingMethod = in.readString();
        latitude = in.readString();
        latitudeRef = in.readString();
        longitude = in.readString();
        longitudeRef = in.readString();
        altitude = in.readString();
        altitudeRef = in.readString();
        dateStamp = in.readString();
        timeStamp = in.readString();
    }

    /**
     * Builds instances through the Parcel constructor.
     */
    public static final Creator<ExifLocation> CREATOR = new Creator<ExifLocation>() {
        @Override
        public ExifLocation createFromParcel(Parcel in) {
            return new ExifLocation(in);
        }

        @Override
        public ExifLocation[] newArray(int size) {
            return new ExifLocation[size];
        }
    };
}
