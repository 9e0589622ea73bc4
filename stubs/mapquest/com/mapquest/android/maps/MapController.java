/*
 * Stand-in for the MapQuest Android SDK's MapController: keeps the zoom and centre that it is
 * given and has its MapView show them.
 */
package com.mapquest.android.maps;

public class MapController {
	private final MapView map;
	int zoom;
	GeoPoint center;

	MapController(MapView map) {
		this.map = map;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		map.showState();
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
		map.showState();
	}
}
