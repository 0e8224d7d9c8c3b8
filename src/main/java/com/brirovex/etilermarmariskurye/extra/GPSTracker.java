/*
 * Takes one snapshot of the last known location when built, from the GPS provider or, when that
 * gave none, from the network one. It requests no updates, so AlarmReceiver builds a new one per
 * broadcast.
 */
package com.brirovex.etilermarmariskurye.extra;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

// The device's last known position: from the GPS provider, else from the network one
public class GPSTracker {

	private final boolean canGetLocation;
	private Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either provider is enabled, even if neither had a fix.
		canGetLocation = gps || network;
		if (gps) location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null && network) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// With no fix, both getters return 0.
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}
