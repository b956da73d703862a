// Stand-in for the Maps add-on's ItemizedOverlay, which no registry serves: a layer of markers,
// each drawn with the marker's bounds placed at its item's point.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    /** Microdegrees per pixel, at every zoom level. */
    static final int MICRODEGREES_PER_PIXEL = 10;

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    /** The hit point is the tap's offset in pixels from the item's point, y growing southwards. */
    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
        return marker.getBounds().contains(hitX, hitY);
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            GeoPoint point = items.get(i).getPoint();
            // The scale here is fixed, whereas the add-on converts taps through the map's
            // projection, which changes with zoom.
            int hitX = (p.getLongitudeE6() - point.getLongitudeE6()) / MICRODEGREES_PER_PIXEL;
            int hitY = (point.getLatitudeE6() - p.getLatitudeE6()) / MICRODEGREES_PER_PIXEL;
            if (hitTest(items.get(i), defaultMarker, hitX, hitY)) {
                return onTap(i);
            }
        }
        return false;
    }
}
