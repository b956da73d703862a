// Stand-in for the Maps add-on's MapActivity, which no registry serves: the Activity that hosts a
// MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
