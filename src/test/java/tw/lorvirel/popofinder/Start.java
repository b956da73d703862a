/*
 * Works as the run command. It resolves the launcher activity from the manifest as a home screen
 * would, starts it and prints the three tab labels. It then starts the current tab's activity from
 * that tab's intent, waits for its list to fill and prints each row as "county name". It extends
 * ServedTest so the downloads reach DataServer.
 */
package tw.lorvirel.popofinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command, {@code mvn -q test -Dtest=Start}: serves the sheets from stubs/, launches the
 * app's launcher activity and its first tab as a device would, and prints what they show.
 */
public class Start extends ServedTest {
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        // The activity class is loaded from the intent's component name; asSubclass throws when
        // that class is not an Activity.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The MAIN and LAUNCHER filter picks the launcher declared in the manifest, with no class
        // named here.
        String launcher = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // The cast assumes the launcher is a TabActivity; any other launcher fails here.
        TabHost tabHost = ((TabActivity) launch(main.setClassName(context, launcher))).getTabHost();
        for (String tag : new String[]{"doctor", "map", "update"}) {
            System.out.println("tab: " + shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getIndicatorLabel());
        }

        // No tab has been selected, so the current tab is the first one added.
        Activity first = launch(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
        ListView list = (ListView) first.findViewById(R.id.listview);
        // That tab's list fills only after its download, which can take up to the ten-second limit
        // of waitFor.
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println(row(list, i));
        }
    }
}
