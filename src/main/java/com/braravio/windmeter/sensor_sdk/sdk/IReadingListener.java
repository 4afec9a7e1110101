package com.braravio.windmeter.sensor_sdk.sdk;

/**
 * Starts and stops capturing the raw readings.
 */
public interface IReadingListener {
	void startReading();

	void stopReading();
}
