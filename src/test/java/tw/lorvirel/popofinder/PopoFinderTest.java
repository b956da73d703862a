/*
 * Checks that the launcher's tabs, looked up by tag, start FirstTab, SecondTab and ThirdTab.
 */
package tw.lorvirel.popofinder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PopoFinderTest extends ServedTest {
    @Test
    public void launcherOpensThreeTabsForTheJobs() {
        // setup runs onCreate, so all three tabs already exist when their specs are read.
        PopoFinder launcher = Robolectric.buildActivity(PopoFinder.class).setup().get();

        assertEquals(FirstTab.class.getName(), tabIntent(launcher, "doctor").getComponent().getClassName());
        assertEquals(SecondTab.class.getName(), tabIntent(launcher, "map").getComponent().getClassName());
        assertEquals(ThirdTab.class.getName(), tabIntent(launcher, "update").getComponent().getClassName());
    }
}
