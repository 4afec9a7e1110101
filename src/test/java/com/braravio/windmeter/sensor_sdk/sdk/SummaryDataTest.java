/*
 * Builds a SummaryData from a RecordData whose observation carries a location and a true wind
 * direction, serialises it with Gson and checks the JSON keys. Location values are copied, with
 * altitude stored under elevation. The wind figures come from the constructor, and the epoch time
 * is formatted in UTC. calibrationVersion is read from the prefs_SensorSDK preferences.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A summary of a recorded observation. */
@RunWith(RobolectricTestRunner.class)
public class SummaryDataTest {

    @Test
    public void summaryCarriesTheRecordAndTheCalibrationVersion() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceLocation location = new DeviceLocation();
        location.setLatitude(52.37);
        location.setLongitude(4.89);
        location.setAltitude(12);
        location.setHorizontalAccuracy(5);
        location.setVerticalAccuracy(8);
        AnemometerObservation observation = new AnemometerObservation();
        observation.setDeviceLocation(location);
        observation.setWindDirectionDegreesTrue(247.5);
        RecordData record = new RecordData(observation);

        // After the record come epoch milliseconds, the timezone name, then average, gust and
        // lull, as the keys below show. 946684800000 ms is 10957 days of 86400 s, which is
        // midnight at the start of 2000 UTC.
        JsonObject summary = new Gson().toJsonTree(
                new SummaryData(context, record, 946684800000L, "Europe/Amsterdam", 4.5, 7.25, 2.5)).getAsJsonObject();
        assertEquals(52.37, summary.get("latitude").getAsDouble(), 0);
        assertEquals(4.89, summary.get("longitude").getAsDouble(), 0);
        assertEquals(12, summary.get("elevation").getAsDouble(), 0);
        assertEquals(5, summary.get("horizontalAccuracy").getAsDouble(), 0);
        assertEquals(8, summary.get("verticalAccuracy").getAsDouble(), 0);
        assertEquals(247.5, summary.get("windDir").getAsDouble(), 0);
        assertEquals(4.5, summary.get("windAvg").getAsDouble(), 0);
        assertEquals(7.25, summary.get("windGust").getAsDouble(), 0);
        assertEquals(2.5, summary.get("windLull").getAsDouble(), 0);
        assertEquals("2000-01-01 00:00:00+0000", summary.get("timestamp").getAsString());
        assertEquals("Europe/Amsterdam", summary.get("timezone").getAsString());
        // No version is stored yet, so the summary falls back to 0.
        assertEquals(0, summary.get("calibrationVersion").getAsInt());

        // commit writes synchronously, so the SummaryData built on the next line already finds
        // version 7.
        context.getSharedPreferences("prefs_SensorSDK", 0).edit().putInt(SensorConfigData.VERSION, 7).commit();
        summary = new Gson().toJsonTree(new SummaryData(context, record, 0, null, 0, 0, 0)).getAsJsonObject();
        assertEquals(7, summary.get("calibrationVersion").getAsInt());
    }
}
