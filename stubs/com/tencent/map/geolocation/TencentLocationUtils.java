/*
 * isSupportGps only checks that a gps provider is listed, not that it is enabled.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.LocationManager;

/**
 * Stand-in for the Tencent location SDK's helpers, answered from the device's providers.
 */
public class TencentLocationUtils {

    public static boolean isFromGps(TencentLocation location) {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider());
    }

    public static boolean isFromNetwork(TencentLocation location) {
        return LocationManager.NETWORK_PROVIDER.equals(location.getProvider());
    }

    public static boolean isSupportGps(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }
}
