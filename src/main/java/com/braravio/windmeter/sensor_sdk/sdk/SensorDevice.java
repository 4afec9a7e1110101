/*
 * Collects a snapshot of the phone, its battery, its screen orientation and the host app's package
 * details into fields that Gson serializes under the JSON names in the annotations. Nothing is
 * filled in until fillInfo runs. Until then every getter returns null or zero. fillInfo reads each
 * value once, through private static helpers and the Android system services, so calling it again
 * overwrites the snapshot with current readings. The nested BatteryState only carries a status
 * label and a charge fraction back from the battery helper.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@SuppressLint("NewApi")
public class SensorDevice
{
	@SerializedName("applicationIdentifier")
	private String applicationIdentifier;
	@SerializedName("uniqueIdentifier")
	private String uniqueIdentifier;
	@SerializedName("applicationName")
	private String applicationName;
	@SerializedName("applicationVersion")
	private String applicationVersion;
	/**
	 * Serialized as "applicationId" even though it holds the package versionCode.
	 */
	@SerializedName("applicationId")
	private int applicationBuild;
	@SerializedName("batteryLevel")
	private double batteryLevel;
	@SerializedName("batteryState")
	private String batteryState;
	@SerializedName("model")
	private String model;
	@SerializedName("modelHardware")
	private String modelHardware;
	@SerializedName("orientation")
	private String orientation;
	@SerializedName("osVersion")
	private String osVersion;
	@SerializedName("sensorLibraryVersion")
	private String sensorLibraryVersion;
	
	/**
	 * Must be given a Context that can reach the package manager, the content resolver, system
	 * services and sticky broadcasts.
	 */
	public void fillInfo(Context context)
	{
		model = android.os.Build.MODEL;
		uniqueIdentifier = getUniqueIdentifier(context);
		orientation = getOrientation(context);

		// The status label and the level come from one battery reading, so they always describe
		// the same moment.
		BatteryState state = getBatteryState(context);
		batteryState = state.status;
		batteryLevel = state.percents;

		modelHardware = Build.HARDWARE;
		osVersion = getAndroidVersion();
		// The package name always gets an ".android" suffix, for example
		// "com.example.app.android".
		applicationIdentifier = context.getPackageName() + ".android";
		applicationName = Constants.APP_NAME;
		PackageInfo pInfo;
		// If the package lookup fails, the version fields keep their earlier values (null and 0 on
		// a new object), and the library version below is still set.
		try
		{
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			applicationVersion = pInfo.versionName;
			applicationBuild = pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		sensorLibraryVersion = Constants.LIBRARY_VERSION;
	}

	/**
	 * Any configuration value other than portrait or landscape, such as ORIENTATION_UNDEFINED,
	 * maps to the unknown constant.
	 */
	private static String getOrientation(Context context)
	{
		switch (context.getResources().getConfiguration().orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
			{
				return Constants.ORIENTATION_PORTRATE;
			}
			case Configuration.ORIENTATION_LANDSCAPE:
			{
				return Constants.ORIENTATION_LANDSCAPE;
			}
		}
		return Constants.ORIENTATION_UNKNOWN;
	}

	public String getApplicationIdentifier()
	{
		return applicationIdentifier;
	}

	public String getUniqueIdentifier()
	{
		return uniqueIdentifier;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public String getApplicationVersion()
	{
		return applicationVersion;
	}

	public double getBatteryLevel()
	{
		return batteryLevel;
	}

	public String getBatteryState()
	{
		return batteryState;
	}

	public String getModel()
	{
		return model;
	}

	public String getModelHardware()
	{
		return modelHardware;
	}

	public String getOrientation()
	{
		return orientation;
	}

	public String getOsVersion()
	{
		return osVersion;
	}

	public String getSensorLibraryVersion()
	{
		return sensorLibraryVersion;
	}

	public int getApplicationBuild()
	{
		return applicationBuild;
	}

	/**
	 * Maps API levels 1 through 19 to release names. Level 9 names a range, "2.3-2.3.2", because
	 * one API level covered several releases. Any other level, for example 23, becomes "SDK_INT:
	 * 23".
	 */
	private static String getAndroidVersion()
	{
		switch (android.os.Build.VERSION.SDK_INT)
		{
			case 1:
			{
				return "1.0";
			}
			case 2:
			{
				return "1.1";
			}
			case 3:
			{
				return "1.5";
			}
			case 4:
			{
				return "1.6";
			}
			case 5:
			{
				return "2.0";
			}
			case 6:
			{
				return "2.0.1";
			}
			case 7:
			{
				return "2.1";
			}
			case 8:
			{
				return "2.2";
			}
			case 9:
			{
				return "2.3-2.3.2";
			}
			case 10:
			{
				return "2.3.3-2.3.4";
			}
			case 11:
			{
				return "3.0";
			}
			case 12:
			{
				return "3.1";
			}
			case 13:
			{
				return "3.2";
			}
			case 14:
			{
				return "4.0-4.0.2";
			}
			case 15:
			{
				return "4.0.3-4.0.4";
			}
			case 16:
			{
				return "4.1-4.1.1";
			}
			case 17:
			{
				return "4.2-4.2.2";
			}
			case 18:
			{
				return "4.3";
			}
			case 19:
			{
				return "4.4";
			}
			default:
			{
				return "SDK_INT: " + android.os.Build.VERSION.SDK_INT;
			}
		}
	}

	/**
	 * Above API level 8 this uses the hardware serial, otherwise ANDROID_ID. An empty result or
	 * the literal "unknown" falls back to the Wi-Fi MAC address.
	 */
	private static String getUniqueIdentifier(Context context)
	{
		String id;
		if (Build.VERSION.SDK_INT > 8)
		{
			id = android.os.Build.SERIAL;
		}
		else
		{
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		if (TextUtils.isEmpty(id) || TextUtils.equals("unknown", id))
		{
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			id = wifiInf.getMacAddress();
		}

		return id;
	}

	private static BatteryState getBatteryState(Context context)
	{
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver, registerReceiver registers nothing and only returns the last
		// sticky ACTION_BATTERY_CHANGED intent, or null if there is none.
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		if (batteryStatus == null)
		{
			// When no battery intent is available, the level is reported as -1.
			return new BatteryState(Constants.UNKNOWN, -1);
		}
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// This is a fraction, not a percentage: level 45 with scale 100 gives 0.45.
		float batteryPct = level / (float) scale;
		int batteryStatusExtra = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Charging is tested before full. Any other status, such as discharging, not charging or
		// unknown, is reported as unplugged.
		boolean isCharging = batteryStatusExtra == BatteryManager.BATTERY_STATUS_CHARGING;
		boolean isFull = batteryStatusExtra == BatteryManager.BATTERY_STATUS_FULL;
		if (isCharging)
		{
			return new BatteryState(Constants.PLUGED, batteryPct);
		}
		else if (isFull)
		{
			return new BatteryState(Constants.FULL, batteryPct);
		}
		else
		{
			return new BatteryState(Constants.UNPLUGED, batteryPct);
		}
	}

	static class BatteryState
	{
		public String status;
		public float percents;

		private BatteryState(String status, float percents)
		{
			this.status = status;
			this.percents = percents;
		}
	}
}
