/*
 * Drives WFSensor end to end under Robolectric, with a RotorSignalSource stub feeding the
 * microphone. At the rates these tests set, a reading's rpm comes out at 20 times the signal's Hz.
 * setUp clears the per-process singletons, grants permissions, adds an accelerometer and a
 * magnetometer, and wires a HeadphonesReceiver to the sensor, so plug broadcasts start and stop
 * it. The listener serialises every observation into a blocking queue, which the tests poll
 * because readings come from a background thread. The listener can also switch the meter's rate
 * after each reading. Calibration comes from prefs_SensorSDK, written directly or fetched from
 * ConfigServer.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.braravio.windmeter.stubs.ConfigServer;
import com.braravio.windmeter.stubs.RotorSignalSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A meter plugged into the headset jack gives readings until it is unplugged, with
 * location, heading and the served calibration, and its raw signal can be captured.
 */
@RunWith(RobolectricTestRunner.class)
public class WFSensorTest {
    static final String HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
    /**
     * These are the linear coefficients used when no calibration is stored: windSpeed is DEFAULT_B
     * times rpm plus DEFAULT_C, so 250 rpm gives about 1.062.
     */
    static final float DEFAULT_B = 0.0010260951f, DEFAULT_C = 0.8057632f;

    Activity activity;
    WFSensor sensor;
    RotorSignalSource meter;
    SensorManager sensors;
    /** Each reading as the listener saw it during its call, serialised as the SDK's JSON. */
    final BlockingQueue<JsonObject> readings = new LinkedBlockingQueue<>();
    /** Signal rates the meter switches to after each reading, so that readings differ. */
    Iterator<Double> nextRates = new ArrayList<Double>().iterator();

    @Before
    public void setUp() throws Exception {
        // Without the reset, getInstance would return the sensor built for an earlier test's
        // activity.
        Singletons.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
        meter = new RotorSignalSource(10, 20).plugIn();
        sensors = activity.getSystemService(SensorManager.class);
        // Registered so that getDefaultSensor finds both types; the heading test and the listener
        // checks after onResume depend on them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        sensor = WFSensor.getInstance(activity);
        sensor.setOnValueChangedListener(new WFSensor.OnValueChangedListener() {
            @Override
            public void onValueChanged(AnemometerObservation observation) {
                // Serialising inside the call records the observation's values as they are at that
                // moment.
                readings.add(new Gson().toJsonTree(observation).getAsJsonObject());
                if (nextRates.hasNext()) {
                    // Changing the rate here, between readings, makes consecutive readings differ
                    // for the window test.
                    meter.setSignalHz(nextRates.next());
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        // The sensor is the receiver's listener, so plug broadcasts reach it as HeadsetState
        // changes.
        activity.registerReceiver(new HeadphonesReceiver(sensor), new IntentFilter(HEADSET_PLUG));
    }

    @After
    public void tearDown() {
        // Stops the recording thread so it does not keep feeding readings into the next test.
        sensor.stopListener();
    }

    void plug(int state) {
        activity.sendBroadcast(new Intent(HEADSET_PLUG).putExtra("state", state).putExtra("microphone", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    JsonObject next() throws InterruptedException {
        // The wait covers readings that come from the recording thread; a null after ten seconds
        // fails the test.
        JsonObject reading = readings.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reading came", reading);
        return reading;
    }

    /** A reading begun after this call, so that it sees what the test changed. */
    JsonObject fresh() throws InterruptedException {
        // The first reading after the clear may have started before the change, so it is thrown
        // away and the next one is returned.
        readings.clear();
        next();
        return next();
    }

    static double number(JsonObject reading, String name) {
        // An absent key reads as 0, which is what the window checks expect before a window fills.
        return reading.has(name) ? reading.get(name).getAsDouble() : 0;
    }

    /**
     * Writes the calibration straight into the preferences with a synchronous commit. Type 2 gives
     * a*rpm*rpm+b*rpm+c and type 1 gives a*rpm^b, as the tests below check.
     */
    void calibrate(int type, float a, float b, float c, float d) {
        activity.getSharedPreferences("prefs_SensorSDK", 0).edit().putInt(SensorConfigData.TYPE, type)
                .putFloat(SensorConfigData.A, a).putFloat(SensorConfigData.B, b)
                .putFloat(SensorConfigData.C, c).putFloat(SensorConfigData.D, d).commit();
    }

    @Test
    public void plugInMeasuresWindAndUnplugStops() throws Exception {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // A low volume set first shows that plugging in raises it to the maximum and unplugging
        // puts 3 back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Blocks of 44100 samples hold 25 edges of a 12.5 Hz signal.
        meter.setSignalHz(12.5);

        plug(1);
        // A second plug while already plugged must not start another tone, hence exactly one
        // player.
        plug(1);
        assertEquals(1, players.size());
        MediaPlayer tone = players.get(0);
        assertTrue(shadowOf(tone).isReallyPlaying());
        assertTrue(tone.isLooping());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Truncated to whole seconds because the timestamp carries no milliseconds.
        long start = System.currentTimeMillis() / 1000 * 1000;
        JsonObject first = next(), second = next(), third = next();
        double rpm = number(third, "rpm");
        // 20 times 12.5 Hz is 250 rpm, checked within 1.
        assertEquals(20 * 12.5, rpm, 1.0);
        assertEquals(DEFAULT_B * rpm + DEFAULT_C, number(third, "windSpeed"), 1e-9);
        // rpm3s is absent or 0 while fewer than three readings exist.
        assertFalse(first.has("rpm3s") && number(first, "rpm3s") != 0);
        assertEquals((number(first, "rpm") + number(second, "rpm") + rpm) / 3, number(third, "rpm3s"), 1e-9);
        // The status code is the ordinal of StatusCodes.OK, which is 0, and the message is its
        // name.
        assertEquals(0, third.get("statusCode").getAsInt());
        assertEquals("OK", third.get("statusMessage").getAsString());
        assertEquals(TimeZone.getDefault().getDisplayName(), third.get("timezone").getAsString());
        String timestamp = third.get("timestamp").getAsString();
        assertTrue(timestamp, timestamp.endsWith("+0000"));
        // Parsed with the same pattern it is written in; the +0000 suffix makes the parse
        // independent of the default zone.
        long stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").parse(timestamp).getTime();
        assertTrue(timestamp, stamped >= start && stamped <= System.currentTimeMillis());
        JsonObject device = third.getAsJsonObject("deviceInformation");
        assertEquals(Build.MODEL, device.get("model").getAsString());
        assertEquals(activity.getPackageName() + ".android", device.get("applicationIdentifier").getAsString());
        assertEquals("UNKNOWN", device.get("batteryState").getAsString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        fix.setAltitude(12);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = activity.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix goes through the shadow LocationManager and is delivered when the main looper
        // idles.
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // fresh makes sure the reading was begun after the fix arrived.
        JsonObject located = fresh();
        JsonObject where = located.getAsJsonObject("deviceLocation");
        assertEquals(52.37, number(where, "latitude"), 1e-9);
        assertEquals(4.89, number(where, "longitude"), 1e-9);
        double declination = new GeomagneticField(52.37f, 4.89f, 12f, System.currentTimeMillis()).getDeclination();
        double magnetic = number(located, "windDirectionDegreesMagnetic");
        // True direction is magnetic plus the declination at the fix, wrapped into 0 to 360. For
        // example, 359 magnetic with 2 of declination gives (359 + 2 + 360) % 360 = 1.
        assertEquals((magnetic + declination + 360) % 360, number(located, "windDirectionDegreesTrue"), 0.01);

        plug(0);
        // Unplugging must end the thread named AudioRecorder Thread, stop the tone and restore the
        // volume of 3.
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("AudioRecorder Thread")));
        assertFalse(shadowOf(tone).isReallyPlaying());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        readings.clear();
        // 300 ms with an empty queue shows that no reading follows the unplug.
        Thread.sleep(300);
        assertTrue(readings.isEmpty());
    }

    @Test
    public void servedConfigIsStoredAndCalibratesTheSpeed() throws Exception {
        // The server is closed once the fetch ends; the values it served stay in the preferences.
        try (ConfigServer server = new ConfigServer()) {
            WFConfigTest.fetchConfig(activity);
        }
        SharedPreferences prefs = activity.getSharedPreferences("prefs_SensorSDK", 0);
        assertEquals("http://127.0.0.1/get", prefs.getString(SensorConfigData.GET_WIND_METER, null));
        assertEquals("and turn the volume up", prefs.getString(SensorConfigData.NOT_CONNECTED_STRING_3, null));
        assertEquals(3, prefs.getInt(SensorConfigData.VERSION, 0));
        assertEquals(50f, prefs.getFloat(SensorConfigData.D, 0), 0);
        plug(1);
        JsonObject reading = next();
        double rpm = number(reading, "rpm");
        // The served document selects the quadratic form with a 0.00002, b 0.02 and c 0.3. At 200
        // rpm that gives 0.8 + 4 + 0.3 = 5.1.
        assertEquals(0.00002f * rpm * rpm + 0.02f * rpm + 0.3f, number(reading, "windSpeed"), 1e-9);
    }

    @Test
    public void quadraticAndPowerLawCalibrationsFromPrefs() throws Exception {
        calibrate(2, 0.0001f, 0.01f, 0.5f, 60f);
        plug(1);
        next();
        JsonObject reading = next();
        double rpm = number(reading, "rpm");
        assertEquals(0.0001f * rpm * rpm + 0.01f * rpm + 0.5f, number(reading, "windSpeed"), 1e-9);

        calibrate(1, 0.05f, 1.1f, 0f, 60f);
        reading = fresh();
        rpm = number(reading, "rpm");
        // Power law: 0.05 times rpm to the power 1.1, read from preferences changed while
        // recording runs.
        assertEquals(0.05f * Math.pow(rpm, 1.1f), number(reading, "windSpeed"), 1e-9);
    }

    @Test
    public void silentMicrophoneGivesZeroAndSpeedStartsAtD() throws Exception {
        meter.setSignalHz(0);
        plug(1);
        JsonObject reading = next();
        // With a silent source rpm is 0, and under the default linear calibration the speed is 0
        // rather than DEFAULT_C.
        assertEquals(0, number(reading, "rpm"), 0);
        assertEquals(0, number(reading, "windSpeed"), 0);

        calibrate(2, 0f, DEFAULT_B, DEFAULT_C, 0f);
        reading = fresh();
        assertEquals(0, number(reading, "rpm"), 0);
        // A quadratic whose c is DEFAULT_C gives exactly c at 0 rpm, so the stored form applies
        // even to a still rotor.
        assertEquals(DEFAULT_C, number(reading, "windSpeed"), 1e-9);
    }

    @Test
    public void threeAndFifteenReadingWindowsSlide() throws Exception {
        // Fifteen rates, one switched in after each of the first fifteen readings, including two
        // zeros, so each window's mean changes.
        nextRates = Arrays.asList(20.0, 5.0, 0.0, 15.0, 7.0, 30.0, 2.0, 12.0, 0.0, 25.0, 9.0, 4.0, 18.0, 6.0, 11.0)
                .iterator();
        plug(1);
        double[] rpm = new double[16];
        for (int i = 0; i < 16; i++) {
            JsonObject reading = next();
            rpm[i] = number(reading, "rpm");
            // rpm3s stays 0 for the first two readings, then is the mean of the latest three;
            // readings 0, 1 and 2 give the first value.
            double mean3 = i < 2 ? 0 : (rpm[i] + rpm[i - 1] + rpm[i - 2]) / 3;
            assertEquals("rpm3s of reading " + i, mean3, number(reading, "rpm3s"), 1e-9);
            double meanX = 0;
            // The loop runs only from reading 14 on and sums the latest fifteen, so rpmXs is 0
            // until fifteen readings exist. At i = 15 it drops rpm[0] and adds rpm[15].
            for (int j = i - 14; i >= 14 && j <= i; j++) {
                meanX += rpm[j] / 15;
            }
            assertEquals("rpmXs of reading " + i, meanX, number(reading, "rpmXs"), 1e-9);
        }
        // Proves the last rate change took effect, so the final window really differs from the
        // first.
        assertTrue(rpm[14] != rpm[15] && rpm[0] != rpm[15]);
    }

    @Test
    public void fixesAndSensorEventsGiveLocationAndHeading() {
        Location first = new Location(LocationManager.GPS_PROVIDER), second = new Location(first);
        // The first fix becomes both current and last; the next fix moves it to last.
        sensor.onLocationChanged(first);
        assertSame(first, sensor.getCurrentLocation());
        assertSame(first, sensor.getLastLocation());
        sensor.onLocationChanged(second);
        assertSame(second, sensor.getCurrentLocation());
        assertSame(first, sensor.getLastLocation());

        // Held upright facing east: gravity along +y, the field north and down.
        sensor.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 9.81f, 0}).build());
        sensor.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {-20, -40, 0}).build());
        // The listener runs inside this call, so poll without waiting finds the reading.
        sensor.openClosedChangedWithValue(10);
        JsonObject reading = readings.poll();
        assertEquals(90, number(reading, "windDirectionDegreesMagnetic"), 0.01);
        assertEquals("E", reading.get("windDirectionStringMagnetic").getAsString());
    }

    @Test
    public void resumeWithGpsOffAsksForItAndPauseRemovesUpdates() {
        LocationManager locations = activity.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        plug(1);
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        // A new activity, as after rotation, gets the same sensor instance.
        assertSame(sensor, WFSensor.getInstance(rotated));
        sensor.onResume();
        // With GPS off, onResume shows a dialog titled GPS status on the activity last passed to
        // getInstance.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("GPS status", shadowOf(dialog).getTitle());
        assertSame(rotated, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button leads to the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowOf(sensors).hasListener(sensor));

        // onPause removes the sensor from both location and sensor updates, and onResume adds both
        // back.
        sensor.onPause();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(sensor));
        assertFalse(shadowOf(sensors).hasListener(sensor));
        sensor.onResume();
        assertTrue(shadowOf(sensors).hasListener(sensor));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(sensor));
    }

    @Test
    public void debugCaptureWritesTheRecordedPcm() throws Exception {
        // The capture is written under external storage, so the storage must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        plug(1);
        AnemometerInterface.getInstance().startReading();
        // fresh waits for a whole reading to be captured between start and stop.
        fresh();
        AnemometerInterface.getInstance().stopReading();
        AnemometerInterface.getInstance().stopReading();
        File pcm = new File(Environment.getExternalStorageDirectory(), "SensorSDK/debug.pcm");
        byte[] bytes = Files.readAllBytes(pcm.toPath());
        // At least one block of 44100 16-bit samples, two bytes each.
        assertTrue(bytes.length >= 2 * 44100);
        Thread.sleep(200);
        // The size must not change after stopping, so nothing is appended once capture ends.
        assertEquals(bytes.length, pcm.length());
        for (int i = 0; i < bytes.length; i += 2) {
            // Each sample is little-endian with the sign carried by the high byte, and every one
            // has magnitude 16000.
            assertEquals(16000, Math.abs((bytes[i] & 0xff) | (bytes[i + 1] << 8)));
        }
    }
}
