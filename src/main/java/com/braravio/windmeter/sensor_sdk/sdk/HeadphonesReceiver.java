/*
 * Turns each headset broadcast into a HeadsetState, reading the int extras "state" and
 * "microphone" as flags (1 means true) and "name" as text, and passes the result to the listener.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braravio.windmeter.sensor_sdk.entities.HeadsetState;

public class HeadphonesReceiver extends BroadcastReceiver {

	private IHeadphonesStateListener mListener;
	private HeadsetState mLastState;
	
	public HeadphonesReceiver(IHeadphonesStateListener mListener)
	{
		this.mLastState = new HeadsetState();
		this.mListener = mListener;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle args = intent.getExtras();
		if (args == null)
			return;
		mLastState.setPluggedIn(args.getInt("state") == 1);
		mLastState.setHasMic(args.getInt("microphone") == 1);
		mLastState.setName(args.getString("name"));
		// The same HeadsetState object is reused on every call, so a listener that keeps it sees
		// it change on later broadcasts.
		mListener.onHeadphonesStateChanged(mLastState);
	}

}
