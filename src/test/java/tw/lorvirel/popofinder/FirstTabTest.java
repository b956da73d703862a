/*
 * Drives FirstTab, the doctor tab, against the served sheets. A first start shows a progress
 * dialog while the sheets download, then fills the list, and a row click opens DetailInfo. Without
 * a network, an alert closes the tab. A failed or slow download must still end with a list and
 * with the dialog gone.
 */
package tw.lorvirel.popofinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FirstTabTest extends ServedTest {
    private static ListView listAfterDownload(FirstTab tab) throws InterruptedException {
        // The latest dialog shown; a fast failure may already have dismissed it.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog must be a ProgressDialog even when the download already failed and dismissed
        // it, since it stays the latest dialog shown.
        assertTrue(progress instanceof ProgressDialog);
        ListView list = (ListView) tab.findViewById(R.id.listview);
        // The adapter is set only when the download's message reaches the main looper, so polling
        // stands in for a real wait.
        waitFor(() -> list.getAdapter() != null);
        assertFalse(progress.isShowing());
        return list;
    }

    @Test
    public void firstLaunchDownloadsDoctorsAndARowOpensTheirDetails() throws Exception {
        FirstTab tab = startTab("doctor", FirstTab.class);
        ListView list = listAfterDownload(tab);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("台北市 王小明", row(list, 0));
        assertEquals("台北市 李美華", row(list, 1));
        assertEquals("台中市 陳志強", row(list, 2));

        // Position 2 is the third row, 陳志強 of 台中市, so the details below must be his.
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(DetailInfo.class.getName(), intent.getComponent().getClassName());
        // DetailInfo is built from the intent the tab sent, so the chosen row travels only through
        // that intent's extras.
        DetailInfo detail = Robolectric.buildActivity(DetailInfo.class, intent).setup().get();
        int[] ids = {R.id.detail_name, R.id.detail_county, R.id.detail_hospital, R.id.detail_type,
                R.id.detail_college, R.id.detail_remark};
        String[] expected = {"陳志強", "台中市", "中區示範醫院", "小兒科", "中區醫學院", "需預約"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], ((TextView) detail.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void withoutNetworkTheAlertClosesTheTab() {
        // The network has to be cut before the tab starts, because the check happens as the tab is
        // created.
        cutNetwork();
        FirstTab tab = startTab("doctor", FirstTab.class);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("警告", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper and finishes the tab only once the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.isFinishing());
    }

    @Test
    public void failedDownloadLeavesAnEmptyList() throws Exception {
        // A closed proxy port makes the download fail at once. The list still receives an adapter,
        // holding 0 rows.
        ListView list = withDownloadsFailing(false,
                () -> listAfterDownload(startTab("doctor", FirstTab.class)));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void doctorsWithoutHospitalsShowDetailsAndFetchBothSheetsAgain() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication()).open();
        // Only the doctor sheet is loaded, so the details of row 0 have a name but an empty
        // hospital.
        db.downloadPopo(FirstTab.popoURL);
        DetailInfo detail = Robolectric.buildActivity(DetailInfo.class,
                new Intent().putExtra("Position", 0)).setup().get();
        assertEquals("王小明", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
        assertEquals("", ((TextView) detail.findViewById(R.id.detail_hospital)).getText().toString());

        // Starting the tab downloads again, and afterwards the hospital table holds all 3 rows, so
        // both sheets were fetched.
        ListView list = listAfterDownload(startTab("doctor", FirstTab.class));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3, db.getHosInfo().getCount());
        db.close();
    }

    @Test
    public void resumingDuringTheFirstDownloadStartsNoSecondOne() throws Exception {
        // On a silent proxy the first download hangs through the pause and resume. A single shown
        // dialog proves that resume started no second download. The download fails once the socket
        // closes, and the list then appears.
        FirstTab tab = withDownloadsFailing(true,
                () -> tabController("doctor", FirstTab.class).pause().resume().get());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        listAfterDownload(tab);
    }
}
