/*
 * Runs WFConfig against a local ConfigServer stub and checks what the fetch leaves in the
 * prefs_SensorSDK preferences. fetchConfig waits for the background fetch by queuing a marker task
 * on AsyncTask's serial executor, which cannot run until the fetch queued before it ends. setUp
 * first fetches the stub's whole document, so every test starts from known stored values and then
 * serves something less.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.braravio.windmeter.stubs.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What a fetch leaves in the preferences when the server gives less than a whole document. */
@RunWith(RobolectricTestRunner.class)
public class WFConfigTest {
    ConfigServer server;
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences("prefs_SensorSDK", 0);

    /** Fetches the config and waits for the fetch: AsyncTask runs its tasks one after another. */
    static void fetchConfig(Context context) throws InterruptedException {
        WFConfig.getAnoConfig(context);
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The ten-second bound makes a fetch that never ends fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        fetchConfig(context);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void aMissingSectionKeepsItsEarlierValues() throws Exception {
        // Only the urls section is served. The version, coefficient and message values checked
        // below are the ones setUp stored.
        server.setDocument("{\"urls\": {\"support\": \"http://127.0.0.1/help\"}}");
        fetchConfig(context);
        assertEquals("http://127.0.0.1/help", prefs.getString(SensorConfigData.SUPPORT, null));
        assertEquals(3, prefs.getInt(SensorConfigData.VERSION, 0));
        assertEquals(0.02f, prefs.getFloat(SensorConfigData.B, 0), 0);
        assertEquals("Plug the meter", prefs.getString(SensorConfigData.NOT_CONNECTED_STRING_1, null));
    }

    @Test
    public void anEmptyBodyAnErrorPageOrNoServerChangesNothing() throws Exception {
        // The whole map's text is compared, so any added, removed or changed key shows up.
        String before = prefs.getAll().toString();
        server.setDocument("");
        fetchConfig(context);
        assertEquals(before, prefs.getAll().toString());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on the background thread would reach the default handler, so collecting it
        // there turns a crash into a failed assertion.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            server.setDocument("<html>Internal Server Error</html>");
            fetchConfig(context);
            // Gives a late exception on another thread time to reach the handler.
            Thread.sleep(200);
        } finally {
            // Restored in finally so later tests run with the usual handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("[]", crashes.toString());
        assertEquals(before, prefs.getAll().toString());
        // With the server closed the fetch cannot connect, which must also leave the stored values
        // alone.
        server.close();
        fetchConfig(context);
        assertEquals(before, prefs.getAll().toString());
    }
}
