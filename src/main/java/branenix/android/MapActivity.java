/*
 * Shows one location on a Google map, marked by a single pin at the latitude and longitude passed
 * in the intent extras. The view is zoomed seven steps below the map's maximum and centred on the
 * point by animation. The inner MapOverlays holds the marker items that ItemizedOverlay draws.
 */
package branenix.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MapActivity extends com.google.android.maps.MapActivity{
    private MapView map;
    private MapController mc;
    private double latitude;
    private double longitude;
    
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        Bundle data = getIntent().getExtras();
        latitude = data.getDouble(EXTRA_LATITUDE);
   	 	longitude = data.getDouble(EXTRA_LONGITUDE);

        map = (MapView)findViewById(R.id.mapView);
        map.setBuiltInZoomControls(true);
        map.setSatellite(false);

        mc = map.getController();

        // GeoPoint takes microdegrees; e.g. 40.5 becomes 40500000, and the int cast truncates
        // toward zero.
        double lat = latitude * 1000000;
        double lng = longitude * 1000000;

        GeoPoint cubix = new GeoPoint(
            (int) (lat),
            (int) (lng));

        OverlayItem cubixItem = new OverlayItem(cubix, "a", "a");
        // boundCenterBottom anchors the marker drawable so that its bottom centre sits on the
        // point.
        MapOverlays mapOverlays = new MapOverlays(getResources().getDrawable(R.drawable.blue_location));
        mapOverlays.addOverlay(cubixItem);
        map.getOverlays().add(mapOverlays);



        // The level is relative to the map's maximum, e.g. a maximum of 21 gives 14.
        mc.setZoom(map.getMaxZoomLevel() - 7); // Fixed Zoom Level
        mc.animateTo(cubix);
    }

    /**
     * Required by the maps MapActivity; this screen reports no route.
     */
    protected boolean isRouteDisplayed() { return false; } 

    private class MapOverlays extends ItemizedOverlay<OverlayItem>{
        private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

        public MapOverlays(Drawable marker) {
            super(boundCenterBottom(marker));
        }

        @Override
        protected OverlayItem createItem(int location) {
            return items.get(location);
        }

        @Override
        public int size() { return items.size(); }

        public void addOverlay(OverlayItem item){
            if(item != null){
                items.add(item);
                // populate must follow each add so ItemizedOverlay reads size and createItem
                // again; null items are ignored.
                populate(); 
            }
        }
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back closes the screen; System.gc only requests a collection.
                finish();
                System.gc();
                result = true;
                break;
            }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }
}
