/*
 * Registers a HeadphonesReceiver for HEADSET_PLUG with a listener that records what it is given.
 * It sends three broadcasts and idles the main looper after each, so the receiver runs before the
 * checks. A broadcast without a state extra reaches no listener. Later broadcasts pass the same
 * HeadsetState object, updated in place.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A HEADSET_PLUG broadcast becomes a HeadsetState for the receiver's listener. */
@RunWith(RobolectricTestRunner.class)
public class HeadphonesReceiverTest {

    @Test
    public void plugBroadcastsBecomeHeadsetStates() {
        Application app = RuntimeEnvironment.getApplication();
        List<HeadsetState> states = new ArrayList<>();
        // isPluggedIn is copied at call time because both calls receive one shared object, and its
        // later state would hide the first value.
        List<Boolean> plugged = new ArrayList<>();
        app.registerReceiver(new HeadphonesReceiver(state -> {
            states.add(state);
            plugged.add(state.isPluggedIn());
        }), new IntentFilter("android.intent.action.HEADSET_PLUG"));

        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(states.isEmpty());

        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG")
                .putExtra("state", 1).putExtra("microphone", 1).putExtra("name", "h2w"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, states.size());
        assertTrue(states.get(0).hasMic());
        assertEquals("h2w", states.get(0).getName());

        // An unplug carrying only state 0 also clears the microphone flag and the name left by the
        // plug.
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, states.size());
        assertSame(states.get(0), states.get(1));
        assertEquals(List.of(true, false), plugged);
        assertFalse(states.get(1).hasMic());
        assertNull(states.get(1).getName());
    }
}
