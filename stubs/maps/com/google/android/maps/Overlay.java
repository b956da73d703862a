// Stand-in for the Maps add-on's Overlay, which no registry serves: a layer that a MapView passes
// taps and keys to; returning true marks the event as handled.
package com.google.android.maps;

import android.view.KeyEvent;

public abstract class Overlay {
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
        return false;
    }
}
