package com.brirovex.etilermarmariskurye;

// The bus's position and the figures of the trip, written by AlarmReceiver and shown by AnaSayfam
public class UpdateLocation {
	public static double latitude;     // degrees
	public static double longitude;    // degrees
	public static double distance;     // metres
	public static long time;           // ms since the trip began
	public static double max_speed;    // km/h
	public static double avr_speed;    // km/h
	public static boolean running;
}
