/*
 * Holds one sensor channel's alarm settings: a sensor id, a channel number and name, a slope
 * value, and upper and lower alarm limits. Each setter stores its value as given.
 */
package com.valtatec.prio.items;

public class SensorAlarmItem {
    
    /**
     * These ids are Strings while mSensorID is an int, so comparing them with getSensorID needs a
     * conversion such as String.valueOf.
     */
    public final static String SENSOR_ID_TEMPERATURE = "18";
    public final static String SENSOR_ID_UMIDITY = "19";
    
    private int mSensorID;
    private int mChanne;
    private String mChannelName;
    private int mSlope;
    /**
     * Both limits default to 0.0 and are stored independently of each other.
     */
    private double mUpperAlarm;
    private double mLowerAlarm;

    public void setSensorID(int mSensorID) {
        this.mSensorID = mSensorID;
    }
    
    public int getSensorID() {
        return mSensorID;
    }
    
    public void setChanne(int mChanne) {
        this.mChanne = mChanne;
    }
    
    public int getChanne() {
        return mChanne;
    }
    
    public void setChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }
    
    public String getChannelName() {
        return mChannelName;
    }
    
    public void setSlope(int mSlope) {
        this.mSlope = mSlope;
    }
    
    public int getSlope() {
        return mSlope;
    }
    
    public void setUpperAlarm(double mUpperAlarm) {
        this.mUpperAlarm = mUpperAlarm;
    }
    
    public double getUpperAlarm() {
        return mUpperAlarm;
    }
    
    public void setLowerAlarm(double mLowerAlarm) {
        this.mLowerAlarm = mLowerAlarm;
    }
    
    public double getLowerAlarm() {
        return mLowerAlarm;
    }
    
}
