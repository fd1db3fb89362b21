/*
 * Writes the device's current location into camera parameters for the next picture and commits
 * them with setParameters.
 */
package com.welsatra.camera.open.shooting.helper;

import android.hardware.Camera;
import android.location.Location;

import com.welsatra.camera.open.common.util.LocationUtil;

public class GPSHelper {

    @SuppressWarnings("deprecation")
    static void setGpsParameters(Camera camera, Camera.Parameters parameters) {
        // clean old gps data
        LocationUtil locationUtil = new LocationUtil();
        Location location = locationUtil.getCurrentLocation();
        parameters.removeGpsData();
        // The timestamp is set to the current time in seconds even when no location is available,
        // and is replaced below by the fix time if one exists.
        parameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // A fix at exactly (0,0) is treated as having no position, so only the timestamp is
            // written.
            boolean hasLatLon = (latitude != 0.0d) || (longitude != 0.0d);

            if (hasLatLon) {
                parameters.setGpsLatitude(latitude);
                parameters.setGpsLongitude(longitude);
                parameters.setGpsProcessingMethod(location.getProvider()
                        .toUpperCase());
                if (location.hasAltitude()) {
                    parameters.setGpsAltitude(location.getAltitude());
                } else {
                    parameters.setGpsAltitude(0);
                }
                if (location.getTime() != 0) {
                    // set time to location
                    parameters.setGpsTimestamp(location.getTime() / 1000);
                }
            }
        }

        // commit gps data
        camera.setParameters(parameters);
    }
}
