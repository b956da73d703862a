// Stand-in for the Maps add-on's MyLocationOverlay, which no registry serves: it follows the GPS
// provider through Android's LocationManager while enabled.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
    private final LocationManager locationManager;
    private final List<Runnable> onFirstFix = new ArrayList<Runnable>();
    private GeoPoint myLocation;

    /**
     * mapView is ignored and the overlay draws nothing, while the add-on's overlay draws the
     * position on that map.
     */
    public MyLocationOverlay(Context context, MapView mapView) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean enableMyLocation() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        // Always true here; the add-on's returns true only when a provider could be enabled.
        return true;
    }

    public void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    public GeoPoint getMyLocation() {
        return myLocation;
    }

    /** Runs the runnable at the first fix, or at once when there is a fix already. */
    public boolean runOnFirstFix(Runnable runnable) {
        if (myLocation != null) {
            runnable.run();
            return true;
        }
        onFirstFix.add(runnable);
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = new GeoPoint((int) (location.getLatitude() * 1e6),
                (int) (location.getLongitude() * 1e6));
        for (Runnable runnable : onFirstFix) {
            runnable.run();
        }
        onFirstFix.clear();
    }
}
