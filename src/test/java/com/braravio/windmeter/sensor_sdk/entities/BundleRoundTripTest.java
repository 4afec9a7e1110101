/*
 * Checks that ItemRecord and HeadsetState survive a trip through an android.os.Bundle. Each object
 * writes itself with fillBundle, a new instance reads it back with fromBundle, and every field
 * must match. The tests also show that fromBundle replaces fields rather than merging them:
 * reading an empty Bundle puts each field back to its default, even when the object held other
 * values. Robolectric runs the tests so that Bundle has a working implementation on the plain JVM.
 */
package com.braravio.windmeter.sensor_sdk.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleRoundTripTest {

    @Test
    public void itemRecordComesBackWhole() {
        // The arguments are in the order the assertions read them back: speed, direction, lull,
        // gust, time, latitude, longitude.
        ItemRecord record = new ItemRecord(4.5f, 270f, 2.5f, 7.25f, 1700000000123L, 52.37f, 4.89f);
        record.setComment("gusty");
        record.setTimeZone("Europe/Amsterdam");
        record.setApplicationIdentifier("com.example.app.android");
        record.setUniqueIdentifier("serial-1");
        record.setMobileObsId("obs-9");
        // false is the opposite of the default, which the empty-bundle test shows is true, so a
        // pass here proves the flag was carried.
        record.setPublic(false);
        record.setLink("https://example.org/obs/9");
        record.setNarrative("on the pier");
        record.setReport_id(42);
        Bundle bundle = new Bundle();
        record.fillBundle(bundle);

        // A fresh instance, so no value read back can be left over from the original.
        ItemRecord copy = new ItemRecord();
        copy.fromBundle(bundle);

        // A delta of 0 is enough because each float goes into the Bundle and comes out with the
        // same bits.
        assertEquals(4.5f, copy.getSpeed(), 0f);
        assertEquals(270f, copy.getDirection(), 0f);
        assertEquals(2.5f, copy.getLull(), 0f);
        assertEquals(7.25f, copy.getGust(), 0f);
        assertEquals(1700000000123L, copy.getTime());
        assertEquals(52.37f, copy.getLatitude(), 0f);
        assertEquals(4.89f, copy.getLongtitude(), 0f);
        assertEquals("gusty", copy.getComment());
        assertEquals("Europe/Amsterdam", copy.getTimeZone());
        assertEquals("com.example.app.android", copy.getApplicationIdentifier());
        assertEquals("serial-1", copy.getUniqueIdentifier());
        assertEquals("obs-9", copy.getMobileObsId());
        assertFalse(copy.isPublic());
        assertEquals("https://example.org/obs/9", copy.getLink());
        assertEquals("on the pier", copy.getNarrative());
        assertEquals(42, copy.getReport_id());
    }

    @Test
    public void headsetStateComesBackWhole() {
        HeadsetState state = new HeadsetState();
        state.setPluggedIn(true);
        state.setHasMic(true);
        state.setName("h2w");
        Bundle bundle = new Bundle();
        state.fillBundle(bundle);

        HeadsetState copy = new HeadsetState();
        copy.fromBundle(bundle);

        assertTrue(copy.isPluggedIn());
        assertTrue(copy.hasMic());
        assertEquals("h2w", copy.getName());
    }

    @Test
    public void emptyBundleGivesTheDefaults() {
        // Non-zero starting values make each zero below evidence that fromBundle overwrote the
        // field.
        ItemRecord record = new ItemRecord(1f, 2f, 3f, 4f, 5L, 6f, 7f);
        record.setPublic(false);
        record.fromBundle(new Bundle());
        assertEquals(0f, record.getSpeed() + record.getDirection() + record.getLull() + record.getGust(), 0f);
        assertEquals(0L, record.getTime());
        assertEquals(0f, record.getLatitude() + record.getLongtitude(), 0f);
        assertNull(record.getComment());
        assertNull(record.getMobileObsId());
        // With no key in the Bundle, the public flag comes back true even though it was set false
        // before.
        assertTrue(record.isPublic());
        assertEquals(0, record.getReport_id());

        HeadsetState state = new HeadsetState();
        state.setPluggedIn(true);
        state.setHasMic(true);
        state.setName("h2w");
        state.fromBundle(new Bundle());
        assertFalse(state.isPluggedIn());
        assertFalse(state.hasMic());
        assertNull(state.getName());
    }
}
