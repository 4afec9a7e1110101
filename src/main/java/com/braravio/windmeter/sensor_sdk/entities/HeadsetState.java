/*
 * Holds whether a headset is plugged in, whether it has a microphone and its name, and copies
 * those three values into and out of an Android Bundle under fixed string keys. Calling fillBundle
 * and then fromBundle on the same bundle restores the same state.
 */
package com.braravio.windmeter.sensor_sdk.entities;

import android.os.Bundle;

public class HeadsetState {
    private static final String PLUGGED_IN_KEY = "headset_state_plugged_in";
    private static final String HAS_MIC_KEY = "headset_state_has_mic";
    private static final String NAME_KEY = "headset_state_name";


    private boolean pluggedIn;
    private boolean hasMic;
    private String name;

    public boolean isPluggedIn() {
        return pluggedIn;
    }

    public void setPluggedIn(boolean pluggedIn) {
        this.pluggedIn = pluggedIn;
    }

    public boolean hasMic() {
        return hasMic;
    }

    public void setHasMic(boolean hasMic) {
        this.hasMic = hasMic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void fillBundle(Bundle bundle) {
        bundle.putBoolean(PLUGGED_IN_KEY, pluggedIn);
        bundle.putBoolean(HAS_MIC_KEY, hasMic);
        bundle.putString(NAME_KEY, name);
    }

    /**
     * A missing key reads back as false for either flag and as null for the name.
     */
    public void fromBundle(Bundle bundle) {
        this.pluggedIn = bundle.getBoolean(PLUGGED_IN_KEY, false);
        this.hasMic = bundle.getBoolean(HAS_MIC_KEY, false);
        this.name = bundle.getString(NAME_KEY);
    }
}
