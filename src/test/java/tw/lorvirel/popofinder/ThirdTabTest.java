/*
 * Drives ThirdTab, the update tab. A click on its update button downloads both sheets into the
 * database, and the update ends with a "更新完成" toast, which the tests wait for. They check both
 * tables after two updates, one of which continues past a pause, and again after a failed update.
 * They also check the alert shown when there is no network.
 */
package tw.lorvirel.popofinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ThirdTabTest extends ServedTest {
    private static View updateButton(ThirdTab tab) {
        // The button is found by position, as the second child of the parent of the test view, so
        // reordering that layout breaks this lookup.
        return ((LinearLayout) tab.findViewById(R.id.test).getParent()).getChildAt(1);
    }

    /** Clicks update, runs meanwhile while the download is under way, and waits for the end. */
    private static void update(ThirdTab tab, Runnable meanwhile) throws InterruptedException {
        // Clearing the toasts makes the wait below see only the toast from this click.
        ShadowToast.reset();
        updateButton(tab).performClick();
        meanwhile.run();
        // The test waits for this same text after a failed update too, so the update shows it even
        // when the download fails.
        waitFor(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The second update runs on after the user leaves the screen. */
    @Test
    public void updateReplacesBothTablesWithTheSheets() throws Exception {
        ActivityController<ThirdTab> controller = tabController("update", ThirdTab.class);
        ThirdTab tab = controller.get();
        update(tab, () -> {});
        // The second update runs while the screen pauses and still has to finish.
        update(tab, controller::pause);

        DB db = new DB(tab).open();
        // Two updates leave 3 rows, not 6, so each update replaces the tables rather than adding
        // to them.
        assertEquals(3, db.getNameList().getCount());
        assertEquals(3, db.getHosInfo().getCount());
        assertEquals("陳志強", db.getOneInfo(3).getString(0));
        db.close();
    }

    @Test
    public void failedUpdateKeepsTheOldRows() throws Exception {
        ThirdTab tab = startTab("update", ThirdTab.class);
        update(tab, () -> {});
        withDownloadsFailing(false, () -> {
            // With the proxy on a closed port, this update's download fails at once.
            update(tab, () -> {});
            return null;
        });

        DB db = new DB(tab).open();
        // The failed update must leave the 3 rows from the first update.
        assertEquals(3, db.getNameList().getCount());
        assertEquals(3, db.getHosInfo().getCount());
        db.close();
    }

    @Test
    public void withoutNetworkUpdateShowsTheAlert() {
        cutNetwork();
        ThirdTab tab = startTab("update", ThirdTab.class);

        // With no network, the click shows the alert instead of starting a download.
        updateButton(tab).performClick();
        assertEquals("警告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
