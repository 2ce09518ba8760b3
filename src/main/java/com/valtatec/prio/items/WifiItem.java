/*
 * Carries Wi-Fi network and device credentials plus eleven alarm values, and builds from them the
 * bracketed command strings sent to a device. Setters fill the fields, then getSetup,
 * getConnectAP, getServerIP and getAlarm each format one message from the current state. The class
 * is Parcelable so it can move between Android components. Only the six credential strings and the
 * alarm array cross the parcel.
 */
package com.valtatec.prio.items;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiItem implements Parcelable {
    
    private String mWifiSSID;
    private String mWifiPASS;
    private String mWifiCAPA;
    private String mDeviceSSID;
    private String mDevicePASS;
    private String mDeviceCAPA;
    /**
     * Fixed at eleven slots. setAlarmList indexes into it directly, and getAlarm emits all eleven,
     * with unset ones as 000000.
     */
    private double[] mAlarmList = new double[11];
    
    /**
     * These three fields are not parcelled and have no setters, so their initial values are the
     * ones getServerIP and getSetup use.
     */
    private String mServerIP = "203000113010";
    private String mServerPORT = "3001";
    private String mSetup = "START";
    
    public WifiItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. readDoubleArray copies into the
     * existing eleven-slot array, so the written array must have the same length.
     */
    protected WifiItem(Parcel in) {
        this.mWifiSSID = in.readString();
        this.mWifiPASS = in.readString();
        this.mWifiCAPA = in.readString();
        this.mDeviceSSID = in.readString();
        this.mDevicePASS = in.readString();
        this.mDeviceCAPA = in.readString();
        in.readDoubleArray(mAlarmList);
    }
    
    public void setWifiSSID(String mWifiSSID) {
        this.mWifiSSID = mWifiSSID;
    }
    
    public String getWifiSSID() {
        return this.mWifiSSID;
    }
    
    public void setWifiCAPA(String mWifiCAPA) {
        this.mWifiCAPA = mWifiCAPA;
    }
    
    public String getWifiCAPA() {
        return this.mWifiCAPA;
    }

    public void setWifiPASS(String mWifiPASS) {
        this.mWifiPASS = mWifiPASS;
    }
    
    public String getWifiPASS() {
        return this.mWifiPASS;
    }

    public void setDeviceSSID(String mDeviceSSID) {
        this.mDeviceSSID = mDeviceSSID;
    }
    
    public String getDeviceSSID() {
        return this.mDeviceSSID;
    }

    public void setDevicePASS(String mDevicePASS) {
        this.mDevicePASS = mDevicePASS;
    }
    
    public String getDevicePASS() {
        return this.mDevicePASS;
    }
    
    public void setDeviceCAPA(String mDeviceCAPA) {
        this.mDeviceCAPA = mDeviceCAPA;
    }
    
    public String getDeviceCAPA() {
        return this.mDeviceCAPA;
    }
    
    /**
     * index must be 0 to 10, otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public void setAlarmList(int index, double p_AlarmList) {
        this.mAlarmList[index] = p_AlarmList;
    }
    
    public String getAlarm() {
        String result = "";
        for (int x=0;x<mAlarmList.length;x++) {
            // Scaling by 100 and then casting truncates toward zero, so 12.5 gives 1250 and
            // "001250", while 0.129 gives 12.
            double value = mAlarmList[x] * 100.0;
            String str = null;
            if (value >= 0) {
                str = String.format("%06d", (int)value);
            } else {
                // Negative values are sent with a leading '1' in place of the minus sign
                str = String.format("%06d", (int)value);
                // For -1.5 the value is -150, and %06d yields "-00150" because the sign counts
                // toward the width; the swap then gives "100150". A field stays six characters
                // only for values from -999.99 to 9999.99.
                StringBuilder builder = new StringBuilder(str);
                builder.setCharAt(0, '1');
                str = builder.toString();
            }
            result += str;
        }
        
        // With eleven six-character fields, the payload between <RS and > is 66 characters.
        return String.format("<RS%s>", result);
    }
    
    public String getServerIP() {
        return String.format("<IP%s%s>", this.mServerIP, this.mServerPORT);
    }
    
    public String getConnectAP() {
        // A null SSID or password is formatted as the text null.
        return String.format("<ID=%s,%s,>", this.mWifiSSID, this.mWifiPASS);
    }
    
    public String getSetup() {
        return String.format("<%s>", this.mSetup);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out,int flags) {
        out.writeString(this.mWifiSSID);
        out.writeString(this.mWifiPASS);
        out.writeString(this.mWifiCAPA);
        out.writeString(this.mDeviceSSID);
        out.writeString(this.mDevicePASS);
        out.writeString(this.mDeviceCAPA);
        out.writeDoubleArray(this.mAlarmList);
    }
    
    public static final Creator<WifiItem> CREATOR = new Creator<WifiItem>() {
        @Override
        public WifiItem createFromParcel(Parcel in) {
            return new WifiItem(in);
        }
        
        @Override
        public WifiItem[] newArray(int size) {
            return new WifiItem[size];
        }
    };
    
}
