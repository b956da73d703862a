/*
 * Builds the home screen as a TabActivity with three tabs, each starting its own activity
 * (FirstTab, SecondTab or ThirdTab) from an intent and filed under a tag. The tags "doctor", "map"
 * and "update" are the keys the tests use to look up each tab's intent, so renaming one breaks
 * those lookups.
 */
package tw.lorvirel.popofinder;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Starts the app: one tab for the doctor list, one for the map and one for the update.
 */
public class PopoFinder extends TabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A TabActivity's own layout must hold a TabHost with the framework's tabhost id, and
        // setContentView has to run before getTabHost reads it.
        setContentView(R.layout.main);

        TabHost tabHost = getTabHost();
        // The first tab added becomes the current one, so the doctor tab is the one that starts
        // when the screen opens; Start relies on this.
        tabHost.addTab(tabHost.newTabSpec("doctor").setIndicator("醫生")
                .setContent(new Intent(this, FirstTab.class)));
        tabHost.addTab(tabHost.newTabSpec("map").setIndicator("地圖")
                .setContent(new Intent(this, SecondTab.class)));
        tabHost.addTab(tabHost.newTabSpec("update").setIndicator("更新")
                .setContent(new Intent(this, ThirdTab.class)));
    }
}
