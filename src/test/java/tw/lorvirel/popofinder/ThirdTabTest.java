package tw.lorvirel.popofinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ThirdTabTest extends ServedTest {
    private static View updateButton(ThirdTab tab) {
        return ((LinearLayout) tab.findViewById(R.id.test).getParent()).getChildAt(1);
    }

    @Test
    public void updateReplacesBothTablesWithTheSheets() throws Exception {
        ThirdTab tab = startTab("update", ThirdTab.class);
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            updateButton(tab).performClick();
            waitFor(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
        }

        DB db = new DB(tab).open();
        assertEquals(3, db.getNameList().getCount());
        assertEquals(3, db.getHosInfo().getCount());
        assertEquals("陳志強", db.getOneInfo(3).getString(0));
        db.close();
    }

    @Test
    public void withoutNetworkUpdateShowsTheAlert() {
        cutNetwork();
        ThirdTab tab = startTab("update", ThirdTab.class);

        updateButton(tab).performClick();
        assertEquals("警告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
