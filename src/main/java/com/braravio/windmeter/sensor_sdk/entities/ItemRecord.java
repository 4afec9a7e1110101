/*
 * Carries one wind observation: average speed and direction, lull and gust, time, position, and
 * text, visibility and identifier fields, each with a plain getter and setter. fillBundle writes
 * every field into an Android Bundle, and fromBundle reads each one back under the same key
 * constant, so the two methods must change together. A key written by one method but not read by
 * the other, or read under a different value, drops that field on the round trip.
 */
package com.braravio.windmeter.sensor_sdk.entities;

import android.os.Bundle;

public class ItemRecord {
    /**
     * These key values are what fillBundle writes, so changing one makes bundles filled earlier
     * read that field back as its default in fromBundle.
     */
    private static final String SPEED_KEY = "speed_key" ;
    private static final String DIRECTION_KEY = "direction_key" ;
    private static final String LULL_KEY = "lull_key";
    private static final String GUST_KEY = "gust_key" ;

    private static final String TIME_KEY = "time_key" ;
    private static final String LATITUDE_KEY = "latitude_key" ;
    private static final String LONGTITUDE_KEY = "longtitude_key" ;
    private static final String TIME_ZONE_KEY = "time_zone_key" ;
    private static final String COMMENT_KEY = "comment_key" ;
    private static final String IS_PUBLIC_KEY = "is_public_key" ;
    private static final String MOBILE_OBS_ID_KEY = "mobile_obs_id" ;
    private static final String APPLICATION_IDENTIFIER_KEY = "app_identidier" ;
    private static final String UNIQUE_IDENTIFIER_KEY = "unique_identidier" ;
    private static final String LINK_KEY = "link_key" ;
    private static final String REPORT_ID_KEY = "report_id_key" ;
    private static final String NARRATIVE_KEY = "narrative_key" ;

    /**
     * Unlike comment and mobileObsId, these have no initializer, so a new record holds null
     * strings here and 0 for report_id.
     */
    private String link;
    private int report_id;

    private String narrative;
    private String timeZone;

    //average wind speed
    private float speed;

    //average wind direction
    private float direction;

    //minimum wind speed
    private float lull;

    //maximum wind speed
    private float gust;

    //observation time
    private long time;

    //observation position
    private float latitude;
    private float longtitude;

    /**
     * Starts empty rather than null, but fromBundle replaces it with null when the bundle has no
     * comment key.
     */
    private String comment = "";

    //optional observation identifier unique to your application
    private String mobileObsId= "";
    //whether the observation is public
    private boolean isPublic = true;


    /**
     * No initial value, so both stay null until set or read from a bundle.
     */
    private String applicationIdentifier;
    private String uniqueIdentifier;

    /**
     * Leaves every numeric field at 0, comment and mobileObsId empty and isPublic true, ready for
     * the setters or fromBundle.
     */
    public ItemRecord(){}

    /**
     * Sets only the measurement and position fields. The text fields keep their initial values
     * (comment and mobileObsId empty, the rest null), and isPublic stays true.
     */
    public ItemRecord(float speed, float direction, float lull, float gust, long time, float latitude, float longtitude) {
        this.speed = speed;
        this.direction = direction;
        this.lull = lull;
        this.gust = gust;
        this.time = time;
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(float longtitude) {
        this.longtitude = longtitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public float getLull() {
        return lull;
    }

    public void setLull(float lull) {
        this.lull = lull;
    }

    public float getGust() {
        return gust;
    }

    public void setGust(float gust) {
        this.gust = gust;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getMobileObsId() {
        return mobileObsId;
    }

    public void setMobileObsId(String mobileObsId) {
        this.mobileObsId = mobileObsId;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getReport_id() {
        return report_id;
    }

    public void setReport_id(int report_id) {
        this.report_id = report_id;
    }


    public String getNarrative() {
        return narrative;
    }

    public void setNarrative(String narrative) {
        this.narrative = narrative;
    }

    /**
     * Writes all sixteen fields, null strings included, and leaves any other keys already in the
     * bundle untouched.
     */
    public void fillBundle(Bundle bundle) {
        bundle.putFloat(SPEED_KEY,this.speed);
        bundle.putFloat(DIRECTION_KEY, this.direction);
        bundle.putFloat(LULL_KEY, this.lull);
        bundle.putFloat(GUST_KEY, this.gust);
        bundle.putLong(TIME_KEY, this.time);
        bundle.putFloat(LATITUDE_KEY, this.latitude);
        bundle.putFloat(LONGTITUDE_KEY, this.longtitude);
        bundle.putString(COMMENT_KEY, this.comment);
        bundle.putString(TIME_ZONE_KEY, this.timeZone);
        bundle.putString(APPLICATION_IDENTIFIER_KEY, this.applicationIdentifier);
        bundle.putString(UNIQUE_IDENTIFIER_KEY, this.uniqueIdentifier);
        bundle.putString(MOBILE_OBS_ID_KEY, this.mobileObsId);
        bundle.putBoolean(IS_PUBLIC_KEY, this.isPublic);
        bundle.putString(LINK_KEY,this.link);
        bundle.putString(NARRATIVE_KEY,this.narrative);
        bundle.putInt(REPORT_ID_KEY,this.report_id);
    }

    /**
     * Overwrites every field, so values set before the call are lost. Absent numeric keys become
     * 0, and absent strings become null, even for comment and mobileObsId. An absent isPublic
     * becomes true, which matches the field's initial value.
     */
    public void fromBundle(Bundle bundle){
        this.speed = bundle.getFloat(SPEED_KEY, 0);
        // The one-argument getFloat also returns 0 for a missing key, the same result as the
        // explicit defaults around it; report_id below works the same way through getInt.
        this.direction = bundle.getFloat(DIRECTION_KEY);
        this.lull = bundle.getFloat(LULL_KEY, 0);
        this.gust = bundle.getFloat(GUST_KEY,0);
        this.time = bundle.getLong(TIME_KEY,0);
        this.latitude = bundle.getFloat(LATITUDE_KEY, 0);
        this.longtitude =  bundle.getFloat(LONGTITUDE_KEY, 0);
        this.comment = bundle.getString(COMMENT_KEY);
        this.timeZone = bundle.getString(TIME_ZONE_KEY);
        this.applicationIdentifier = bundle.getString(APPLICATION_IDENTIFIER_KEY);
        this.uniqueIdentifier = bundle.getString(UNIQUE_IDENTIFIER_KEY);
        this.mobileObsId = bundle.getString(MOBILE_OBS_ID_KEY);
        this.isPublic = bundle.getBoolean(IS_PUBLIC_KEY,true);
        this.link = bundle.getString(LINK_KEY);
        this.narrative = bundle.getString(NARRATIVE_KEY);
        this.report_id = bundle.getInt(REPORT_ID_KEY);
    }
}
