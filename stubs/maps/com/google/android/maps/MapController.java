/*
 * Stand-in for the Google Maps add-on, which no registry serves: just the members the app calls,
 * enough for MapActivity to run. It draws no map.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}

	public void animateTo(GeoPoint point) {
		// Jumps there at once; the add-on animates the move.
		mapView.setMapCenter(point);
	}
}
