/*
 * Plain Gson model of a position fix and its orientation. Each field is a primitive double that
 * starts at 0 and is read and written under its annotated key. Getters and setters only copy
 * values. Speed, headingAccuracy and course have setters but no getters, so their values come back
 * out through Gson serialisation, for example inside an observation's deviceLocation object.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of where the device is and where it points, in degrees, meters and m/s.
 */
public class DeviceLocation {
	/**
	 * The annotation fixes the JSON key, which here matches the field name, so renaming the Java
	 * field leaves the wire name unchanged.
	 */
	@SerializedName("latitude")
	private double latitude;
	@SerializedName("longitude")
	private double longitude;
	@SerializedName("altitude")
	private double altitude;
	@SerializedName("speed")
	private double speed;
	@SerializedName("horizontalAccuracy")
	private double horizontalAccuracy;
	@SerializedName("verticalAccuracy")
	private double verticalAccuracy;
	@SerializedName("magneticHeading")
	private double magneticHeading;
	@SerializedName("trueHeading")
	private double trueHeading;
	@SerializedName("headingAccuracy")
	private double headingAccuracy;
	@SerializedName("course")
	private double course;

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Setters store the value as passed, with no range check, so a latitude outside -90..90 is
	 * kept as given.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public double getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public void setHorizontalAccuracy(double horizontalAccuracy) {
		this.horizontalAccuracy = horizontalAccuracy;
	}

	public double getVerticalAccuracy() {
		return verticalAccuracy;
	}

	public void setVerticalAccuracy(double verticalAccuracy) {
		this.verticalAccuracy = verticalAccuracy;
	}

	public double getMagneticHeading() {
		return magneticHeading;
	}

	public void setMagneticHeading(double magneticHeading) {
		this.magneticHeading = magneticHeading;
	}

	public double getTrueHeading() {
		return trueHeading;
	}

	public void setTrueHeading(double trueHeading) {
		this.trueHeading = trueHeading;
	}

	public void setHeadingAccuracy(double headingAccuracy) {
		this.headingAccuracy = headingAccuracy;
	}

	public void setCourse(double course) {
		this.course = course;
	}
}
