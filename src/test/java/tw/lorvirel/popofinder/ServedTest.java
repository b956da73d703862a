/*
 * Base class for the Robolectric tests. It starts DataServer once per test class, which also
 * points the JVM's HTTP proxy at it, so the app's downloads read the sheets under stubs/. Its
 * helpers build the launcher and start a tab from that launcher's intent. They also wait for
 * downloads that end on the main looper, read list rows, drop the network, and send downloads to a
 * failing proxy port for the length of one action.
 */
package tw.lorvirel.popofinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import datastub.DataServer;

/**
 * Serves the sheets from stubs/ as the app's data hosts, and starts tabs as the TabHost does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedTest {
    /**
     * Static, so one server serves every test in a class; it starts before the first test and
     * stops after the last.
     */
    private static DataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DataServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Downloads end with a Handler message: idle the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms, about 10 s. Each round lets the download thread
        // advance and then runs the messages it posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition still doesn't hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** A row of FirstTab's list, as "county name". */
    static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        // Row 0 of the served sheet reads "台北市 王小明".
        return ((TextView) view.findViewById(R.id.county)).getText() + " "
                + ((TextView) view.findViewById(R.id.name)).getText();
    }

    static void cutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, getActiveNetworkInfo gives null, as on a device with no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Runs the action with the proxy on a closed port, where downloads fail at once, or on a
     * silent one, where they wait until the action is over and then fail.
     */
    static <T> T withDownloadsFailing(boolean silent, Callable<T> action) throws Exception {
        // The current port is DataServer's, saved so that later downloads reach it again.
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free port. Once that socket is closed, connections are refused at once.
        // While it stays open it never accepts, so a request waits with no answer until the socket
        // closes in finally.
        ServerSocket socket = new ServerSocket(0);
        if (!silent) socket.close();
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        try {
            return action.call();
        } finally {
            socket.close();
            System.setProperty("http.proxyPort", port);
        }
    }

    static Intent tabIntent(PopoFinder launcher, String tag) {
        // The TabHost's shadow finds the spec by its tag, and the spec's shadow yields the intent
        // that spec would start.
        return shadowOf(shadowOf(launcher.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** Under Robolectric the TabHost starts no activity, so the tab's intent is built here. */
    static <T extends Activity> ActivityController<T> tabController(String tag, Class<T> type) {
        // A fresh launcher is built for each call, so the intent is exactly the one its tab spec
        // holds.
        PopoFinder launcher = Robolectric.buildActivity(PopoFinder.class).setup().get();
        // setup runs the tab through create, start and resume, so any download it starts on
        // creation has begun on return.
        return Robolectric.buildActivity(type, tabIntent(launcher, tag)).setup();
    }

    static <T extends Activity> T startTab(String tag, Class<T> type) {
        return tabController(tag, type).get();
    }
}
