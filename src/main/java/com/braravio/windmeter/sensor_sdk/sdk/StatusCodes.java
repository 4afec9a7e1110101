package com.braravio.windmeter.sensor_sdk.sdk;

/**
 * Status of an observation; the ordinal is the status code handed to the listener.
 */
public enum StatusCodes {
	OK
}
