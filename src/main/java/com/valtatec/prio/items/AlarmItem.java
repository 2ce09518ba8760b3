/*
 * Holds one alarm's display data: a date, a time, an int image value and a title. The two string
 * setters parse incoming text in the device's default time zone and store a reformatted copy; the
 * image and title setters store values as given.
 */
package com.valtatec.prio.items;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlarmItem {
    
    private String mAlarmSendDate;
    private String mAlarmSendTime;
    private int mAlarmImg;
    private String mAlarmTitle;
    
    /**
     * Parsing is lenient, so an out-of-range month such as 13 rolls into the next year instead of
     * failing. On a ParseException the previous value, null at first, is kept.
     */
    public void setAlarmSendDate(String p_AlarmSendDate) {
        try {
            TimeZone tz = TimeZone.getDefault();
            SimpleDateFormat simpleDFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDFormat.setTimeZone(tz);
            
            Date date = simpleDFormat.parse(p_AlarmSendDate);
            mAlarmSendDate = simpleDFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    public String getAlarmSendDate() {
        return mAlarmSendDate;
    }

    /**
     * Keeps only the clock part of a full date-time, so input ending in T09:05:07 becomes
     * 09:05:07. Input that does not match the pattern leaves the old value in place.
     */
    public void setAlarmSendTime(String p_AlarmSendTime) {
        try {
            TimeZone tz = TimeZone.getDefault();
            SimpleDateFormat simpleDFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            simpleDFormat.setTimeZone(tz);
            
            Calendar cal1 = Calendar.getInstance() ;
            cal1.setTime(simpleDFormat.parse(p_AlarmSendTime)) ;
            Date date = cal1.getTime();
            
            simpleDFormat = new SimpleDateFormat("HH:mm:ss");
            simpleDFormat.setTimeZone(tz);
            mAlarmSendTime = simpleDFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    public String getAlarmSendTime() {
        return mAlarmSendTime;
    }

    public void setAlarmImg(int p_AlarmImg) {
        this.mAlarmImg = p_AlarmImg;
    }
    
    public int getAlarmImg() {
        return mAlarmImg;
    }
    
    public void setAlarmTitle(String p_AlarmTitle) {
        this.mAlarmTitle = p_AlarmTitle;
    }
    
    public String getAlarmTitle() {
        return mAlarmTitle;
    }
    
}
