/*
 * Builds one wind summary for Gson serialization. It combines the device location and true wind
 * direction from a RecordData observation, wind average, gust and lull supplied by the caller, a
 * UTC timestamp and the calibration version that WFConfig stored in preferences.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class SummaryData
{
	@SerializedName("elevation")
	private double elevation;
	@SerializedName("horizontalAccuracy")
	private double horizAccuracy;
	@SerializedName("verticalAccuracy")
	private double vertAccuracy;
	@SerializedName("latitude")
	private double latitude;
	@SerializedName("longitude")
	private double longitude;
	@SerializedName("calibrationVersion")
	private int calibrationVersion;
	@SerializedName("windLull")
	private double windLull;
	@SerializedName("windGust")
	private double windGust;
	@SerializedName("windDir")
	private double windDir;
	@SerializedName("windAvg")
	private double windAvg;
	@SerializedName("timezone")
	private String timezone;
	@SerializedName("timestamp")
	private String timestamp;
	@SerializedName("samplePeriod")
	private int samplePeriod;

	/**
	 * The record, its observation and that observation's device location must all be non-null. The
	 * location is read once for each field.
	 */
	public SummaryData(Context context, RecordData record, long currTime, String timezone, double windAvg, double windGust, double windLull)
	{
    // Reads the same "prefs_SensorSDK" file that WFConfig writes. The version is 0 until a config
    // with a calibration section has been saved.
    SharedPreferences prefs = context.getSharedPreferences("prefs_SensorSDK", Context.MODE_PRIVATE);
    calibrationVersion = prefs.getInt(SensorConfigData.VERSION, 0);

    this.elevation = record.getObservation().getDeviceLocation().getAltitude();
		this.horizAccuracy = record.getObservation().getDeviceLocation().getHorizontalAccuracy();
		this.vertAccuracy = record.getObservation().getDeviceLocation().getVerticalAccuracy();
    this.latitude = record.getObservation().getDeviceLocation().getLatitude();
    this.longitude = record.getObservation().getDeviceLocation().getLongitude();
		// currTime is epoch milliseconds. For example, 0 becomes "1970-01-01 00:00:00+0000".
		this.timestamp = Utils.getUTCFormatDate(currTime);
		this.timezone = timezone;
		this.windAvg = windAvg;
		this.windDir = record.getObservation().getWindDirectionDegreesTrue();
		this.windGust = windGust;
		this.windLull = windLull;
	}
}
