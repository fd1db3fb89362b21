/*
 * Tracks a single device location: construction seeds it from last-known fixes, and optional live
 * updates refine it once. Construction picks the best enabled provider for fine, low-power,
 * no-cost criteria and uses its last fix. It falls back to GPS, then network, so the location may
 * still be null. setContext must be called before constructing, because initialization reads the
 * static context. startLocationUpdates listens on network and GPS, and the first callback stops
 * both and keeps the fix.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.welsatra.common.android.image.HandyProfiler;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class LocationUtil implements LocationListener {
	protected static final LogObject LOG = new LogObject("LocationUtil"); //$NON-NLS-1$
	/**
	 * Minimum interval passed to the update requests. The minimum distance is also passed as 0.
	 */
	private static final int REQUEST_TIME = 0;
	private LocationManager locationManager;
	private Location location;

	private static Context context;

	private HandyProfiler profiler = new HandyProfiler(LOG);

	public LocationUtil() {
		initLocation();
	}

	public static void setContext(Context context) {
		LocationUtil.context = context;
	}

	/**
	 * May be null when no provider had a last-known fix.
	 */
	public Location getCurrentLocation() {
		return location;
	}

	private void initLocation() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With no location service, location stays null and update calls become no-ops.
		if (locationManager == null) {
			return;
		}

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Only enabled providers are considered. A blank result sends the lookup to the
		// GPS/network fallback.
		String provider = locationManager.getBestProvider(criteria, true);
		if (StringUtils.isNotBlank(provider)) {
			location = getLastKnownLocation(provider);
			if (location == null) {
				location = getDefaultLocation();
			}
		} else {
			location = getDefaultLocation();
		}
	}

	private Location getDefaultLocation() {
		Location location = null;

		LOG.debug("getLocation():use GPS_PROVIDER"); //$NON-NLS-1$
		location = getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null) {
			LOG.debug("getLocation():use NETWORK_PROVIDER"); //$NON-NLS-1$
			location = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return location;
	}

	/**
	 * Any exception, such as a missing permission, is logged and yields null, so callers just fall
	 * through to the next source.
	 */
	private Location getLastKnownLocation(String provider) {
		Location location = null;
		try {
			location = locationManager.getLastKnownLocation(provider);
		} catch (Exception e) {
			LOG.warn(e);
		}

		return location;

	}

	/**
	 * Each provider is requested in its own try, so a missing or refused provider does not block
	 * the other. The profiler tick pairs with the tock in the first callback.
	 */
	public void startLocationUpdates() {
		if (locationManager == null) {
			return;
		}
		profiler.tick("startLocationUpdates()");

		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REQUEST_TIME, 0, this);
		} catch (SecurityException e) {
			LOG.warn(e);
		} catch (IllegalArgumentException e) {
			LOG.warn(e);
		}

		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, REQUEST_TIME, 0, this);
		} catch (SecurityException e) {
			LOG.warn(e);
		} catch (IllegalArgumentException e) {
			LOG.warn(e);
		}

	}

	public void stopLocationUpdates() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (Exception e) {
				LOG.warn(e);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		profiler.tock();
		LOG.info("location.getLatitude() = " + location.getLatitude() + ", location.getLongitude() = " + location.getLongitude());
		// One-shot: the first fix from either provider stops all updates.
		stopLocationUpdates();

		if (location != null) {
			// A fix at exactly 0,0 is discarded and the earlier location is kept.
			if (!(location.getLatitude() == 0 && location.getLongitude() == 0)) {
				this.location = location;
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
