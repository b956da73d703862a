// Stand-in for the Maps add-on's MapController, which no registry serves: it sets the zoom and the
// centre of its MapView.
package com.google.android.maps;

public class MapController {
    int zoom = 1;
    GeoPoint center = new GeoPoint(0, 0);

    public void setZoom(int zoomLevel) {
        zoom = zoomLevel;
    }

    /**
     * Moves the centre at once; the add-on's animateTo pans there with an animation.
     */
    public void animateTo(GeoPoint point) {
        center = point;
    }
}
