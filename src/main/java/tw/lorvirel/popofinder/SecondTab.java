/*
 * Shows a map with the user's location and one marker per hospital; tapping a marker lists that
 * hospital's doctors in a dialog. onResume opens the database, copies every hospital into
 * hosGeoPoint and hosInfo, and then builds the overlays. LandMarkOverlay's constructor reads those
 * arrays, so getHosInfo must run before setupMap. The database stays open until onPause, because
 * onTap queries it through getDocByHos and stores the result in nameList, which ListAdapter then
 * reads for the dialog's list.
 */
package tw.lorvirel.popofinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class SecondTab extends MapActivity {
    private MapView map;
    private MapController mapController;
    private MyLocationOverlay mylayer;
    private LandMarkOverlay marklayer;
    private int hosCount;
    private GeoPoint[] hosGeoPoint;
    /**
     * Row i holds region at 0 and hospital name at 1, and lines up by index with hosGeoPoint.
     */
    private String[][] hosInfo;
    /**
     * Doctors of the last tapped hospital, with name at 0 and type at 1.
     */
    private String[][] nameList;
    private DB myDB;
    private final String tag = "PopoFinder";

    private ListView listView;
    private ListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);
        findView();
        myDB = new DB(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myDB.open();
        getHosInfo();
        setupMap();
        mylayer.enableMyLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while the tab is hidden. The database closed here is opened again
        // by the next onResume.
        mylayer.disableMyLocation();
        myDB.close();
    }

    private void findView(){
        map=(MapView) findViewById(R.id.map);
        mapController = map.getController();
    }

    /**
     * Relies on the cursor starting on the first row and on H_table's column order: 1 region, 2
     * name, 3 longitude, 4 latitude.
     */
    private void getHosInfo(){
        Cursor myCursor = myDB.getHosInfo();
        hosCount = myCursor.getCount();
        hosGeoPoint = new GeoPoint[hosCount];
        hosInfo = new String[hosCount][];

        for (int i=0; i<hosCount; i++){
            // Degrees times 1e6 gives the integer microdegrees that GeoPoint takes, e.g. 25.033
            // becomes about 25033000. GeoPoint takes latitude (column 4) before longitude (3).
            hosGeoPoint[i] = new GeoPoint((int)(myCursor.getFloat(4)*1e6f),(int)(myCursor.getFloat(3)*1e6f));
            hosInfo[i] = new String[2];
            hosInfo[i][0] = myCursor.getString(1);
            hosInfo[i][1] = myCursor.getString(2);

            myCursor.moveToNext();
        }
        myCursor.close();
    }

    private void setupMap(){
        map.setBuiltInZoomControls(true);
        List<Overlay> overlays = map.getOverlays();
        // Every resume builds both layers anew, so those of the last resume go first.
        overlays.clear();
        mylayer = new MyLocationOverlay(this, map);
        // Runs after the first location fix: it turns on street view, zooms to level 15 and moves
        // the map to the user's position.
        mylayer.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                map.setStreetView(true);
                mapController.setZoom(15);
                mapController.animateTo(mylayer.getMyLocation());
            }
        });
        overlays.add(mylayer);
        // Bounds from (0,0) give the pin its natural size; ItemizedOverlay draws each marker with
        // these bounds, placed relative to the item's point.
        Drawable pin = getResources().getDrawable(R.drawable.alarm);
        pin.setBounds(0,0, pin.getMinimumWidth(), pin.getMinimumHeight());
        // Built after getHosInfo, because the constructor makes one item per hospital from
        // hosGeoPoint and hosInfo.
        marklayer = new LandMarkOverlay(pin);
        overlays.add(marklayer);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires every subclass to report this; no route is drawn here.
        return false;
    }

    /**
     * A private helper, not the Activity dialog callback, that shows the dialog at once. The title
     * joins the marker's title and snippet, region first and then hospital name. Its list reads
     * nameList, so onTap fills nameList before calling it.
     */
    private Dialog onCreateDialog(String title, String message){
        LinearLayout baseLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.detail_list_in_map,null);
        listView = (ListView)baseLayout.findViewById(R.id.map_detail_list);
        listAdapter = new ListAdapter(this);
        listView.setAdapter(listAdapter);

        return new AlertDialog.Builder(SecondTab.this)
                .setTitle(title + ", " + message)
                .setView(baseLayout)
                .setPositiveButton("確認",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * One OverlayItem per hospital, with the region as its title and the hospital name as its
     * snippet.
     */
    private class LandMarkOverlay extends ItemizedOverlay<OverlayItem>
    {
        private List<OverlayItem> items=new ArrayList<OverlayItem>();

        public LandMarkOverlay(Drawable defaultMarker){
            super(defaultMarker);

            for (int i=0; i<hosCount; i++){
                items.add(new OverlayItem(hosGeoPoint[i],hosInfo[i][0],hosInfo[i][1]));
            }
            // populate must come after the items are added: it makes ItemizedOverlay read size and
            // createItem, and until it runs the overlay has no markers.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return items.get(i);
        }

        @Override
        public int size() {
            return items.size();
        }

        /**
         * The snippet is the hospital name, which getDocByHos matches against H_name. A hospital
         * with no doctors gives an empty nameList and an empty list in the dialog. Returning true
         * marks the tap as handled.
         */
        @Override
        protected boolean onTap(int i) {
            Cursor myCursor = myDB.getDocByHos(items.get(i).getSnippet());
            int count = myCursor.getCount();
            nameList = new String[count][];

            for (int x=0; x<count; x++){
                nameList[x] = new String[2];
                nameList[x][0] = myCursor.getString(0);
                nameList[x][1] = myCursor.getString(1);

                myCursor.moveToNext();
            }
            myCursor.close();

            if (count > 0) {
                Log.w(tag,"name: " + nameList[0][0] + ", type: " + nameList[0][1]);
            }
            onCreateDialog(items.get(i).getTitle(), items.get(i).getSnippet());
            return true;
        }

        @Override
        protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY) {
            Log.d(tag, String.valueOf(hitX) + ", " + String.valueOf(hitY));
            Log.d(tag, "-------");
            return super.hitTest(item, marker, hitX, hitY);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
            Log.d(tag, "test");
            return super.onKeyUp(keyCode, event, mapView);
        }
    }


    /**
     * Reads nameList as each row is drawn; each tap replaces nameList before the dialog's adapter
     * is created.
     */
    class ListAdapter extends BaseAdapter {
        LayoutInflater myInflater;

        public ListAdapter(Context ctx){
            this.myInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return nameList.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A recycled row reuses the ViewContainer stored as its tag, so findViewById runs only
         * when a row is first inflated.
         */
        @Override
        public View getView(int i, View myView, ViewGroup viewGroup) {
            ViewContainer vc = new ViewContainer();

            if (myView == null){
                myView = myInflater.inflate(R.layout.detail_list_item_in_map, null);
                vc.name = (TextView) myView.findViewById(R.id.map_detail_name);
                vc.type = (TextView)myView.findViewById(R.id.map_detail_type);

                myView.setTag(vc);
            }
            else{
                vc = (ViewContainer) myView.getTag();
            }

            vc.name.setText(nameList[i][0]);
            vc.type.setText(nameList[i][1]);

            return myView;
        }

        class ViewContainer{
            TextView name;
            TextView type;
        }
    }
}
