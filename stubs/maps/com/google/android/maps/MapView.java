// Stand-in for the Maps add-on's MapView, which no registry serves: it renders no map, and keeps
// the overlays, zoom and centre that its controller sets.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final MapController controller = new MapController();
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Ignored here, as is setStreetView below, while the add-on's MapView shows the zoom controls.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void setStreetView(boolean on) {
    }

    public int getZoomLevel() {
        return controller.zoom;
    }

    public GeoPoint getMapCenter() {
        return controller.center;
    }
}
