/*
 * Opens the map tab on a database already filled from the served sheets and checks its overlays.
 * There is one marker per hospital, the first GPS fix zooms to 15 and centres the map there, and a
 * resume must not stack extra layers. A tap on a marker opens an alert titled "county, hospital"
 * whose list holds that hospital's doctors.
 */
package tw.lorvirel.popofinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SecondTabTest extends ServedTest {
    private ActivityController<SecondTab> controller;
    private SecondTab tab;
    private MapView map;

    @Before
    public void openMapOnDownloadedHospitals() {
        // Both sheets go into the database before the tab is created, so the markers are built
        // from 3 hospitals.
        DB db = new DB(RuntimeEnvironment.getApplication()).open();
        db.downloadPopo(FirstTab.popoURL);
        db.downloadHospital(FirstTab.hospitalURL);
        db.close();
        // Fine location is granted first, so the tab may request GPS updates when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = tabController("map", SecondTab.class);
        tab = controller.get();
        map = (MapView) tab.findViewById(R.id.map);
    }

    /** Passes a tap at the point to the overlays, as a map does, and returns the list it opens. */
    private ListView tap(double latitude, double longitude) {
        // Degrees become microdegrees, for example 25.050 becomes 25050000; the cast truncates any
        // fraction.
        GeoPoint point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
        boolean handled = false;
        for (Overlay overlay : map.getOverlays()) {
            // Because of the ||, overlays after the first one that handles the tap are not asked
            // at all.
            handled = handled || overlay.onTap(point, map);
        }
        assertTrue(handled);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The doctor list lives in the dialog's custom view, not in the tab.
        return (ListView) shadowOf(dialog).getView().findViewById(R.id.map_detail_list);
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void markersFollowHospitalsAndTheFirstFixCentresTheMap() {
        // Overlay 1 is the marker layer, with one item for each of the 3 served hospitals.
        assertEquals(3, ((ItemizedOverlay<?>) map.getOverlays().get(1)).size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.04);
        fix.setLongitude(121.56);
        LocationManager lm = (LocationManager) tab.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        // The fix is delivered through the main looper, and only then does the first-fix work zoom
        // and centre the map. For example, 25.04 becomes a centre latitude of 25040000.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, map.getZoomLevel());
        assertEquals(25040000, map.getMapCenter().getLatitudeE6());
        assertEquals(121560000, map.getMapCenter().getLongitudeE6());

        ListView list = tap(25.050, 121.577);
        assertEquals("台北市, 松山示範醫院", title());
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the hospital's second doctor; its name and type fields are joined for the
        // check.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("李美華 外科", ((TextView) row.findViewById(R.id.map_detail_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.map_detail_type)).getText());
    }

    @Test
    public void aResumeKeepsOneLocationLayerAndOneMarkerLayer() {
        // Each resume may add layers again; the test expects still exactly 2, one location layer
        // and one marker layer.
        controller.pause().resume();
        assertEquals(2, map.getOverlays().size());
    }

    @Test
    public void hospitalWithoutDoctorsListsNone() {
        ListView list = tap(22.620, 120.300);
        assertEquals("高雄市, 港區示範醫院", title());
        // A hospital with no doctors still opens the dialog, with an empty list rather than none.
        assertEquals(0, list.getAdapter().getCount());
    }
}
