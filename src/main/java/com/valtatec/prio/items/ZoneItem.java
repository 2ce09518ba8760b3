/*
 * Holds one zone's short and long names plus its longitude, latitude and altitude, each stored and
 * returned unchanged with no range checks.
 */
package com.valtatec.prio.items;

public class ZoneItem {
    
    private String mZoneShortName;
    private String mZoneLongName;
    /**
     * Coordinates default to 0.0, so a zone whose setters were never called reports a position of
     * 0, 0 at altitude 0.
     */
    private double mZoneLon;
    private double mZoneLat;
    private double mZoneAlt;
    
    public void setZoneShortName(String p_ZoneShortName) {
        this.mZoneShortName = p_ZoneShortName;
    }
    
    public String getZoneShortName() {
        return mZoneShortName;
    }
    
    public void setZoneLongName(String p_ZoneLongName) {
        this.mZoneLongName = p_ZoneLongName;
    }
    
    public String getZoneLongName() {
        return mZoneLongName;
    }
    
    public void setZoneLon(double p_ZoneLon) {
        this.mZoneLon = p_ZoneLon;
    }
    
    public double getZoneLon() {
        return mZoneLon;
    }
    
    public void setZoneLat(double p_ZoneLat) {
        this.mZoneLat = p_ZoneLat;
    }
    
    public double getZoneLat() {
        return mZoneLat;
    }
    
    public void setZoneAlt(double p_ZoneAlt) {
        this.mZoneAlt = p_ZoneAlt;
    }
    
    public double getZoneAlt() {
        return mZoneAlt;
    }
    
}
