package com.braravio.windmeter.sensor_sdk.sdk;

/**
 * The SDK's logging: passes messages to android.util.Log only while SensorConfigData.DEBUG is set.
 */
class Log {
	static void d(String tag, String message) {
		if (SensorConfigData.DEBUG) {
			android.util.Log.d(tag, message);
		}
	}

	static void w(String tag, String message) {
		if (SensorConfigData.DEBUG) {
			android.util.Log.w(tag, message);
		}
	}
}
