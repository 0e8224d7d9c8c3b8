/*
 * Turns each alarm broadcast into one step of trip tracking while UpdateLocation.running is set.
 * It reads a fresh GPSTracker snapshot, adds the leg since the previous fix to the distance, and
 * rewrites elapsed time, top speed and average speed in UpdateLocation. The static fields carry
 * the previous fix from one broadcast to the next.
 */
package com.brirovex.etilermarmariskurye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.brirovex.etilermarmariskurye.extra.GPSTracker;

// Scheduled by AnaSayfam every UPDATE_INTERVAL: reads the position and updates the trip's figures
public class AlarmReceiver extends BroadcastReceiver {

	// the previous fix; a trip begins when AnaSayfam has reset the figures since then
	private static long tripStart;
	/**
	 * Starts at -1, which differs from UpdateLocation.time's default of 0, so the first broadcast
	 * starts a trip.
	 */
	private static long lastTime = -1;
	private static double lastLatitude, lastLongitude;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!UpdateLocation.running) return;
		GPSTracker gps = new GPSTracker(context);
		double latitude = gps.getLatitude();
		double longitude = gps.getLongitude();
		long now = SystemClock.elapsedRealtime();

		if (UpdateLocation.time != lastTime) {
			tripStart = now;
		} else {
			float[] leg = new float[1];
			Location.distanceBetween(lastLatitude, lastLongitude, latitude, longitude, leg);
			UpdateLocation.distance += leg[0];
			// lastTime is the previous fix's offset from tripStart, so this is the ms since that
			// fix; metres * 3600 / ms gives km/h, e.g. 99.9 m in 5000 ms is 71.9 km/h.
			long legTime = now - tripStart - lastTime;
			if (legTime > 0) UpdateLocation.max_speed = Math.max(UpdateLocation.max_speed, leg[0] * 3600.0 / legTime);
		}
		UpdateLocation.time = now - tripStart;
		if (UpdateLocation.time > 0) UpdateLocation.avr_speed = UpdateLocation.distance * 3600.0 / UpdateLocation.time;
		UpdateLocation.latitude = latitude;
		UpdateLocation.longitude = longitude;

		lastTime = UpdateLocation.time;
		lastLatitude = latitude;
		lastLongitude = longitude;
	}
}
