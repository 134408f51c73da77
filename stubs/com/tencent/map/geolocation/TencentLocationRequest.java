/*
 * The stub's manager reads only the interval and allowGPS, so calls such as
 * setAllowDirection(true) or setRequestLevel have no effect on the fixes delivered here.
 */
package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's request. The stand-in's manager reads the interval and
 * whether GPS may serve; the other settings are kept for the location server it does not reach.
 */
public class TencentLocationRequest {

    private long interval = 10000;
    private boolean allowGPS = true;
    private boolean allowCache;
    private boolean allowDirection;
    private int gnssSource;
    private boolean gpsFirst;
    private int gpsFirstTimeOut;
    private boolean indoorLocationMode;
    private int locMode;
    private String phoneNumber;
    private String qq;
    private int requestLevel;
    private String smallAppKey;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isAllowGPS() {
        return allowGPS;
    }

    public void setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }

    public void setAllowDirection(boolean allowDirection) {
        this.allowDirection = allowDirection;
    }

    public void setGnssSource(int gnssSource) {
        this.gnssSource = gnssSource;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    public void setGpsFirstTimeOut(int gpsFirstTimeOut) {
        this.gpsFirstTimeOut = gpsFirstTimeOut;
    }

    public void setIndoorLocationMode(boolean indoorLocationMode) {
        this.indoorLocationMode = indoorLocationMode;
    }

    public void setLocMode(int locMode) {
        this.locMode = locMode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setQQ(String qq) {
        this.qq = qq;
    }

    public void setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
    }

    public void setSmallAppKey(String smallAppKey) {
        this.smallAppKey = smallAppKey;
    }
}
