/*
 * Keeps one app-wide listener on every enabled location provider and passes its fixes to a single
 * callback. start() sets the started flag, subscribes to each provider on the main looper and
 * reports the newest last-known fix straight away. stop() clears the flag and unsubscribes.
 * onLocationChanged forwards a fix only while started, so fixes from requestLocation()'s one-shot
 * requests reach the callback only between start() and stop().
 */
package com.zenlelix.widget.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device's location from the enabled location providers. start() listens until stop() and
 * hands the callback the last known location at once; requestLocation() only asks each provider
 * for a fresh fix, so that the next start() finds one.
 */
public final class LocationFinder implements LocationListener {

	public interface LocationCallback {
		void onLocationFound(Location location);
	}

	/**
	 * Created once by getInstance and shared by every caller, so each setCallback replaces the
	 * callback set before it.
	 */
	private static LocationFinder instance;

	private final LocationManager locationManager;
	private LocationCallback callback;
	private boolean started;

	private LocationFinder(Context context) {
		// The service is fetched through the application context, so the singleton does not keep
		// the caller's own context.
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationFinder getInstance(Context context) {
		if (instance == null) {
			instance = new LocationFinder(context);
		}
		return instance;
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	public void start() {
		started = true;
		Location last = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				Location location = locationManager.getLastKnownLocation(provider);
				// Keeps the fix with the largest getTime(), so a fix timed 2000 wins over one
				// timed 1000, whichever provider gave it.
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			// Without location permission nothing is reported, but started stays true.
			return;
		}
		if (last != null) {
			onLocationChanged(last);
		}
	}

	public void requestLocation() {
		try {
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Drops fixes that arrive after stop() or before a callback is set.
		if (started && callback != null) {
			callback.onLocationFound(location);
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
