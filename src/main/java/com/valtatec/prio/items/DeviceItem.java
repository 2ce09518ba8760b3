/*
 * Holds one device entry: an int image value, a device id and a name, each stored and returned
 * unchanged. Unset fields read as 0 or null.
 */
package com.valtatec.prio.items;

public class DeviceItem {

    private int mDeviceImg;
    private String mDeviceId;
    private String mDeviceName;
    
    public void setDeviceImg(int p_DeviceImg) {
        this.mDeviceImg = p_DeviceImg;
    }
    
    public int getDeviceImg() {
        return mDeviceImg;
    }
    
    public void setDeviceId(String p_DeviceId) {
        this.mDeviceId = p_DeviceId;
    }
    
    public String getDeviceId() {
        return mDeviceId;
    }
    
    public void setDeviceName(String p_DeviceName) {
        this.mDeviceName = p_DeviceName;
    }
    
    public String getDeviceName() {
        return mDeviceName;
    }
    
}
