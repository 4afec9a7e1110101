package com.braravio.windmeter.sensor_sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
