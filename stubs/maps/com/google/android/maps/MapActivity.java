/*
 * Stand-in for the Google Maps add-on, which no registry serves: just the members the app calls,
 * enough for MapActivity to run. It draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the add-on's MapActivity, which runs its MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
