/*
 * Holds a weather snapshot for one address: a current int icon value, the strings stored in the
 * Ondo, text and date fields, two particulate readings and a list of per-day entries. Plain
 * setters store values as given. The nested WeatherWeekItem pairs a day label with an icon value,
 * and setWeatherWeekItem collects these entries in call order.
 */
package com.valtatec.prio.items;

import java.util.ArrayList;

public class WeatherItem {
    
    private String mAddress;
    private int mWeatherIcon;
    private String mWeatherOndo;
    private String mWeatherText;
    private String mWeatherDate;
    /**
     * Both particulate readings default to 0.0 until set, so an unset value cannot be told apart
     * from a zero reading.
     */
    private double mPm10;
    private double mPm25;
    private ArrayList<WeatherWeekItem> mWeatherWeekItem = new ArrayList<>();
    
    public void setAddress(String address) {
        this.mAddress = address;
    }
    
    public String getAddress() {
        return mAddress;
    }
    
    public void setWeatherIcon(int weatherIcon) {
        this.mWeatherIcon = weatherIcon;
    }
    
    public int getWeatherIcon() {
        return mWeatherIcon;
    }
    
    public void setWeatherOndo(String weatherOndo) {
        this.mWeatherOndo = weatherOndo;
    }
    
    public String getWeatherOndo() {
        return mWeatherOndo;
    }
    
    public void setWeatherText(String weatherText) {
        this.mWeatherText = weatherText;
    }
    
    public String getWeatherText() {
        return mWeatherText;
    }
    
    public void setWeatherDate(String weatherDate) {
        this.mWeatherDate = weatherDate;
    }
    
    public String getWeatherDate() {
        return mWeatherDate;
    }
    
    public void setPm10(double p_Pm10) {
        this.mPm10 = p_Pm10;
    }
    
    public double getPm10() {
        return mPm10;
    }
    
    public void setPm25(double p_Pm25) {
        this.mPm25 = p_Pm25;
    }
    
    public double getPm25() {
        return mPm25;
    }
    
    /**
     * Appends rather than replaces, so calling it once per day builds the list in call order.
     * Nothing in this class clears the list.
     */
    public void setWeatherWeekItem(WeatherWeekItem p_WeatherWeekItem) {
        mWeatherWeekItem.add(p_WeatherWeekItem);
    }
    
    /**
     * Returns the live list, so changes a caller makes to it change this item.
     */
    public ArrayList<WeatherWeekItem> getWeatherWeekItem() {
        return mWeatherWeekItem;
    }
    
    public static class WeatherWeekItem {
        private String mWeatherWeek;
        private int mWeatherWeekIcon;
        
        public void setWeatherWeek(String mWeatherWeek) {
            this.mWeatherWeek = mWeatherWeek;
        }
        
        public String getWeatherWeek() {
            return mWeatherWeek;
        }
        
        public void setWeatherWeekIcon(int mWeatherWeekIcon) {
            this.mWeatherWeekIcon = mWeatherWeekIcon;
        }
        
        public int getWeatherWeekIcon() {
            return mWeatherWeekIcon;
        }
    }
    
}
