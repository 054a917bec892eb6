/*
 * Stand-in for the Google Maps add-on, which no registry serves: just the members the app calls,
 * enough for MapActivity to run. It draws no map.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// Title and snippet are dropped here, unlike the add-on.
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
