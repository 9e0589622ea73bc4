/*
 * Stand-in for the MapQuest Android SDK's MapView. It draws no map: it shows, as its text, the
 * centre and zoom that it was given, so a person and a test can read them.
 */
package com.mapquest.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MapView extends TextView {
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/** The stand-in has no zoom controls to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	void showState() {
		GeoPoint c = controller.center;
		setText("Map centre " + (c == null ? "none" : c.latitude + "," + c.longitude)
				+ " zoom " + controller.zoom);
	}
}
