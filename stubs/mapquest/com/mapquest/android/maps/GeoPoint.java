/*
 * Stand-in for the MapQuest Android SDK's GeoPoint (a map renderer that no registry serves): a
 * latitude and longitude, as TabContact hands them to the map.
 */
package com.mapquest.android.maps;

public class GeoPoint {
	final double latitude;
	final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
