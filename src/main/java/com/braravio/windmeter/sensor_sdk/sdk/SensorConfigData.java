/*
 * Holds the audio capture defaults used by AnemometerInterface, the key strings for configuration
 * entries, and three nested holders for URLs, display text and calibration values. The key strings
 * match the nested classes' field names, for example GET_WIND_METER and Urls.getWindMeter. The
 * holders have only getters, so their fields keep null or 0 unless something writes the fields
 * directly.
 */
package com.braravio.windmeter.sensor_sdk.sdk;

public class SensorConfigData {
	/**
	 * Used with mono 16-bit PCM to size the recorder's minimum buffer.
	 */
	public static final int DEFAULT_SAMPLE_RATE = 44100;
	/**
	 * Equals DEFAULT_SAMPLE_RATE, so at that rate each block analysed in AnemometerInterface spans
	 * one second and a new frequency arrives once per second.
	 */
	public final static int MAX_FRAMES = 44100;
	public static boolean DEBUG = false;
    
	//URLS
	public static String GET_WIND_METER = "getWindMeter";
    public static String PREMIUM_PARTNERS = "premiumPartners";
    public static String DEVELOPER_INQUIRY = "developerInquiry";
    public static String BECOME_RETAILER = "becomeRetailer";
    public static String SUPPORT = "support";
    
    //CALIBRATIONS
    public static String VERSION = "version";
    public static String TYPE = "type";
    public static String A = "a";
    public static String B = "b";
    public static String C = "c";
    public static String D = "d";
    
    //TEXT
    
    public static String NOT_CONNECTED_STRING_1 = "notConnectedLine1";
    public static String NOT_CONNECTED_STRING_2 = "notConnectedLine2";
    public static String NOT_CONNECTED_STRING_3 = "notConnectedLine3";

	public static class Urls {
	   
		private String getWindMeter;
	    private String premiumPartners;
	    private String developerInquiry;
	    private String becomeRetailer;
	    private String support;
	    
	    public String getGetWindMeter() {
			return getWindMeter;
		}

		public String getPremiumPartners() {
			return premiumPartners;
		}
		public String getDeveloperInquiry() {
			return developerInquiry;
		}
		public String getBecomeRetailer() {
			return becomeRetailer;
		}
		public String getSupport() {
			return support;
		}
	    
	}
	public static class Text {
		
		private String notConnectedLine1;
		private String notConnectedLine2;
		private String notConnectedLine3;
		
		public String getNotConnectedLine1() {
			return notConnectedLine1;
		}
		public String getNotConnectedLine2() {
			return notConnectedLine2;
		}
		public String getNotConnectedLine3() {
			return notConnectedLine3;
		}
		
	}
	/**
	 * Stores a version, a type and four coefficients a to d; this class only holds them and does
	 * not apply them.
	 */
	public static class Calibration {
	   
		private int version;
		private int type;
		private double a;
		private double b;
		private double c;
		private double d;
		
	    public int getVersion() {
			return version;
		}
		public int getType() {
			return type;
		}
		public double getA() {
			return a;
		}
		public double getB() {
			return b;
		}
		public double getC() {
			return c;
		}
		public double getD() {
			return d;
		}
	    
	}
    private Urls urls;
    private Text text;
    private Calibration calibration;
    
    

	/**
	 * Returns null when nothing has been written into the field.
	 */
	public Urls getUrls() {
		return urls;
	}

	public Calibration getCalibration(){
		return calibration;
	}
	
	public Text getText(){
		return text;
	}
}
