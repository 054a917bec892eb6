/*
 * Stand-in for the Google Maps add-on, which no registry serves: just the members the app calls,
 * enough for MapActivity to run. It draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Keeps the zoom, the centre and the overlays it is given. */
public class MapView extends View {

	private static final int MAX_ZOOM_LEVEL = 21;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private int zoomLevel = 1;
	private GeoPoint mapCenter = new GeoPoint(0, 0);
	private boolean builtInZoomControls;
	private boolean satellite;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getMaxZoomLevel() {
		// Fixed here; the add-on gives the highest zoom its map data offers at the current centre.
		return MAX_ZOOM_LEVEL;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	int setZoomLevel(int zoomLevel) {
		this.zoomLevel = Math.max(1, Math.min(MAX_ZOOM_LEVEL, zoomLevel));
		invalidate();
		return this.zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	void setMapCenter(GeoPoint point) {
		this.mapCenter = point;
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only stored; no zoom controls appear, unlike the add-on.
		this.builtInZoomControls = on;
	}

	public void setSatellite(boolean on) {
		this.satellite = on;
	}
}
