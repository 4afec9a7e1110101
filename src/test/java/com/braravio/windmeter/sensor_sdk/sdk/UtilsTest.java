/*
 * Checks two Utils helpers. getDirectionString splits 0 to 360 degrees into 16 sectors of 22.5 and
 * returns N/A outside that range or for NaN. getUTCFormatDate writes epoch milliseconds as a UTC
 * date with a +0000 offset.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Compass points and UTC dates. */
public class UtilsTest {

    @Test
    public void headingsGiveCompassPoints() {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        for (int i = 0; i < 16; i++) {
            assertEquals(points[i], Utils.getDirectionString(null, i * 22.5));
            // Sector i is centred on i times 22.5, so 11.2 above the centre is still inside it.
            assertEquals(points[i], Utils.getDirectionString(null, i * 22.5 + 11.2));
            // A heading on an edge goes to the sector tested first: the one before it, or N.
            assertEquals(i < 15 ? points[i] : "N", Utils.getDirectionString(null, i * 22.5 + 11.25));
        }
        // 360 reads as N, the same point as 0.
        assertEquals("N", Utils.getDirectionString(null, 360));
        assertEquals("N/A", Utils.getDirectionString(null, -0.01));
        assertEquals("N/A", Utils.getDirectionString(null, 360.01));
        assertEquals("N/A", Utils.getDirectionString(null, Double.NaN));
    }

    @Test
    public void epochMillisecondsGiveAUtcDate() {
        assertEquals("2000-01-01 00:00:00+0000", Utils.getUTCFormatDate(946684800000L));
        assertEquals("2026-12-16 15:54:27+0000", Utils.getUTCFormatDate(1797436467000L));
    }
}
