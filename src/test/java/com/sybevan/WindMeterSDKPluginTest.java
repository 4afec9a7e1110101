/*
 * Runs the Cordova plugin inside CordovaActivity under Robolectric and talks to it the way
 * cordova.js does. A gap_init prompt opens the bridge and returns a secret, and every exec passes
 * that secret to the _cordovaNative interface. Results are drained from the bridge's message queue
 * and matched with RESULT. setUp resets the singletons, plugs in the meter stub, starts
 * ConfigServer and waits for the config fetch that loading the page begins. The tests cover
 * registration on load, a listening callback that gets status 0 while plugged and 1 after
 * unplugging until stopListening, and a permission request on plug that reaches the sensor only
 * when both permissions are granted.
 */
package com.sybevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.braravio.windmeter.sensor_sdk.sdk.HeadphonesReceiver;
import com.braravio.windmeter.sensor_sdk.sdk.Singletons;
import com.braravio.windmeter.sensor_sdk.sdk.WFSensor;
import com.braravio.windmeter.stubs.ConfigServer;
import com.braravio.windmeter.stubs.RotorSignalSource;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The plugin in its host, cordova-android's CordovaActivity, driven as cordova.js drives it:
 * the bridge is opened through the prompt, cordova.exec goes through the exposed _cordovaNative API, and
 * results are polled from it.
 */
@RunWith(RobolectricTestRunner.class)
public class WindMeterSDKPluginTest {
    /** A successful result as the bridge encodes it: keepCallback, callback id, JSON object. */
    static final Pattern RESULT = Pattern.compile("S(\\d)1 (\\S+) (\\{[^}]*\\})");

    ConfigServer server;
    CordovaActivity activity;
    ExposedJsApi bridge;
    /**
     * Returned by the gap_init prompt and passed on every bridge call.
     */
    int secret;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        new RotorSignalSource(10, 20).plugIn();
        server = new ConfigServer();
        activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        activity.loadUrl("file:///android_asset/www/index.html");
        WebView view = activity.findViewById(100);
        JsPromptResult answer = new JsPromptResult(result -> { });
        // The prompt cordova.js sends to open the bridge; the secret comes back as the prompt's
        // answer.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///android_asset/www/index.html", "", "gap_init:0", answer);
        secret = Integer.parseInt(answer.getStringResult());
        bridge = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
        CountDownLatch fetched = new CountDownLatch(1);
        // Queued behind the config fetch that loading began, so the wait ends after the fetch.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        assertTrue(fetched.await(10, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        server.close();
        // Stops the recording so readings do not run on into the next test.
        WFSensor.getInstance(activity).stopListener();
    }

    void grant() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    void plug(int state) {
        activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", state).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The statusCode of each reading that reaches JavaScript for the callback, waiting for at least wanted. */
    String statuses(String callbackId, int wanted) throws Exception {
        StringBuilder found = new StringBuilder();
        // Up to 40 polls 50 ms apart, about two seconds, ending early once the wanted number of
        // statuses, one digit per reading, are found.
        for (int tries = 0; found.length() < wanted && tries < 40; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Messages are taken off the bridge's queue, so each reading is counted once across
            // calls.
            String messages = bridge.retrieveJsMessages(secret, false);
            for (Matcher m = RESULT.matcher(messages == null ? "" : messages); m.find(); ) {
                if (m.group(2).equals(callbackId)) {
                    // keepCallback 1 leaves the JavaScript callback open for more readings.
                    assertEquals("kept", "1", m.group(1));
                    JSONObject reading = new JSONObject(m.group(3));
                    double rpm = reading.getDouble("rpm");
                    // The stub's starting rate gives about 200 rpm.
                    assertEquals(200, rpm, 2);
                    // The served calibration, fetched on loading.
                    assertEquals(0.00002f * rpm * rpm + 0.02f * rpm + 0.3f, reading.getDouble("windSpeed"), 1e-6);
                    found.append(reading.getInt("statusCode"));
                }
            }
        }
        return found.toString();
    }

    @Test
    public void loadingRegistersTheReceiverAndFetchesTheConfig() throws Exception {
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream().anyMatch(wrapper ->
                wrapper.broadcastReceiver instanceof HeadphonesReceiver
                        && wrapper.intentFilter.hasAction("android.intent.action.HEADSET_PLUG")));
        // Version 3 comes from the served document, so the fetch ran during loading.
        assertEquals(3, activity.getSharedPreferences("prefs_SensorSDK", 0).getInt("version", 0));
        // onResume made the sensor for this activity; with none, getInstance(null) would throw.
        assertNotNull(WFSensor.getInstance(null));
    }

    @Test
    public void startListeningKeepsSendingReadingsAndStopListeningEndsThem() throws Exception {
        grant();
        bridge.exec(secret, "WindMeterSDKPlugin", "startListening", "WindMeterSDKPlugin1", "[]");
        plug(1);
        // At least three readings, all with status 0, while the meter is plugged.
        assertTrue(statuses("WindMeterSDKPlugin1", 3).matches("000+"));
        plug(0);
        // Drains readings that may predate the unplug before the next check.
        statuses("WindMeterSDKPlugin1", 1);
        // After the unplug the same callback keeps receiving readings, now with status 1.
        assertTrue(statuses("WindMeterSDKPlugin1", 2).matches("111*"));

        String answer = bridge.exec(secret, "WindMeterSDKPlugin", "stopListening", "WindMeterSDKPlugin2", "[]");
        // stopListening answers at once, without keepCallback, with the string OK.
        assertTrue(answer, answer.contains("S01 WindMeterSDKPlugin2 sOK"));
        statuses("WindMeterSDKPlugin1", 1);
        // After one more drain, nothing further reaches the listening callback.
        assertEquals("", statuses("WindMeterSDKPlugin1", 1));
    }

    @Test
    public void aPlugEventAsksForPermissionsAndOnlyAGrantReachesTheSensor() throws Exception {
        WFSensor sensor = WFSensor.getInstance(activity);
        plug(1);
        // The plug event asks for both permissions, in this order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // One denial keeps the plug event away from the sensor, whose headsetState stays null.
        assertNull(sensor.headsetState);

        plug(1);
        request = shadowOf(activity).getLastRequestedPermission();
        grant();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The granted branch hands the sensor the plug event's state.
        assertTrue(sensor.headsetState.isPluggedIn());
    }
}
