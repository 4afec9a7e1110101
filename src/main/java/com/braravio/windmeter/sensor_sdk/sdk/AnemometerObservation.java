/*
 * Holds one wind reading as plain data that Gson maps to and from JSON under the names in the
 * SerializedName annotations. The getters and setters only store and return values, with no checks
 * or conversions. Location and device details are nested objects that Gson writes as JSON objects.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import com.google.gson.annotations.SerializedName;

public class AnemometerObservation {
	/**
	 * The annotation fixes the JSON key, so renaming the field leaves the key unchanged, while
	 * changing the annotation string changes the format.
	 */
	@SerializedName("rpm")
	private double rpm;
	@SerializedName("windSpeed")
	private double windSpeed;
	@SerializedName("rpm3s")
	private double rpm3s;
	/**
	 * rpmXs and windSpeedXs are stored like the 3s fields, and this class computes neither of them
	 * from rpm or windSpeed.
	 */
	@SerializedName("rpmXs")
	private double rpmXs;
	@SerializedName("windSpeed3s")
	private double windSpeed3s;
	@SerializedName("windSpeedXs")
	private double windSpeedXs;
	/**
	 * The degree values and their String counterparts are set separately, and nothing here keeps a
	 * direction and its text in step.
	 */
	@SerializedName("windDirectionDegreesTrue")
	private double windDirectionDegreesTrue;
	@SerializedName("windDirectionDegreesMagnetic")
	private double windDirectionDegreesMagnetic;
	@SerializedName("windDirectionStringTrue")
	private String windDirectionStringTrue;
	@SerializedName("windDirectionStringMagnetic")
	private String windDirectionStringMagnetic;
	/**
	 * The timestamp and timezone are stored exactly as given; this class applies no format.
	 */
	@SerializedName("timestamp")
	private String timestamp;
	@SerializedName("timezone")
	private String timezone;
	/**
	 * This is an Integer rather than an int so that it can be absent: by default Gson leaves null
	 * fields out of its output, whereas an unset double is written as 0.0.
	 */
	@SerializedName("statusCode")
	private Integer statusCode;
	@SerializedName("statusMessage")
	private String statusMessage;
	@SerializedName("deviceLocation")
	private DeviceLocation deviceLocation;
	@SerializedName("deviceInformation")
	private SensorDevice deviceInformation;
	
	public double getRpm() {
		return rpm;
	}
	
	public void setRpm(double mRpm) {
		this.rpm = mRpm;
	}
	
	public double getWindSpeed() {
		return windSpeed;
	}
	
	public void setWindSpeed(double windSpeed) {
		this.windSpeed = windSpeed;
	}
	
	public double getRpm3s() {
		return rpm3s;
	}
	
	public void setRpm3s(double mRpm3s) {
		this.rpm3s = mRpm3s;
	}
	
	public double getRpmXs() {
		return rpmXs;
	}
	
	public void setRpmXs(double mRpmXs) {
		this.rpmXs = mRpmXs;
	}
	
	public double getWindSpeed3s() {
		return windSpeed3s;
	}

	public void setWindSpeed3s(double windSpeed3s) {
		this.windSpeed3s = windSpeed3s;
	}

	public double getWindSpeedXs() {
		return windSpeedXs;
	}
	
	public void setWindSpeedXs(double windSpeedXs) {
		this.windSpeedXs = windSpeedXs;
	}
	
	public double getWindDirectionDegreesTrue() {
		return windDirectionDegreesTrue;
	}

	public void setWindDirectionDegreesTrue(double windDirectionDegreesTrue) {
		this.windDirectionDegreesTrue = windDirectionDegreesTrue;
	}
	
	public double getWindDirectionDegreesMagnetic() {
		return windDirectionDegreesMagnetic;
	}

	public void setWindDirectionDegreesMagnetic(
			double windDirectionDegreesMagnetic) {
		this.windDirectionDegreesMagnetic = windDirectionDegreesMagnetic;
	}
	
	public String getWindDirectionStringTrue() {
		return windDirectionStringTrue;
	}
	
	public void setWindDirectionStringTrue(String windDirectionStringTrue) {
		this.windDirectionStringTrue = windDirectionStringTrue;
	}
	
	public String getWindDirectionStringMagnetic() {
		return windDirectionStringMagnetic;
	}

	public void setWindDirectionStringMagnetic(String windDirectionStringMagnetic) {
		this.windDirectionStringMagnetic = windDirectionStringMagnetic;
	}
	
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String mTimestamp) {
		this.timestamp = mTimestamp;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String mTimezone) {
		this.timezone = mTimezone;
	}

	public Integer getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(Integer mStatusCode) {
		this.statusCode = mStatusCode;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public void setStatusMessage(String mStatusMessage) {
		this.statusMessage = mStatusMessage;
	}

	public DeviceLocation getDeviceLocation() {
		return deviceLocation;
	}

	public void setDeviceLocation(DeviceLocation deviceLocation) {
		this.deviceLocation = deviceLocation;
	}
	
	public SensorDevice getDeviceInformation() {
		return deviceInformation;
	}

	public void setDeviceInformation(SensorDevice deviceInformation) {
		this.deviceInformation = deviceInformation;
	}
}
