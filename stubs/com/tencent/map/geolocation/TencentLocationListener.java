package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK's listener: fixes with a result code and reason, and
 * providers switched on or off.
 */
public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
