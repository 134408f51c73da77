/*
 * getBuild and getVersion return fixed strings, where the SDK reports its own build and version.
 * setDeviceID, setMockEnable and setSystemCacheEnable only store values that nothing here reads,
 * so they change no fix in this stub.
 */
package com.tencent.map.geolocation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent location SDK's manager. Neither the SDK's own positioning nor its
 * location server is here: fixes come from the device's LocationManager, and what the server would
 * add to them from their extras (see TencentLocation).
 */
public class TencentLocationManager {

    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    public static final int DR_TYPE_WALK = 1;
    public static final int DR_TYPE_BIKE = 2;

    private static final int ERROR_OK = 0;
    private static final int STATUS_DISABLED = 0;
    private static final int STATUS_ENABLED = 1;

    private static TencentLocationManager instance;
    private static boolean userAgreePrivacy;

    private final Context context;
    private final LocationManager locationManager;
    /** The device listener relaying to each stream: a listener, or a scenario with its listener. */
    private final Map<Object, LocationListener> relays = new HashMap<>();
    private int coordinateType = COORDINATE_TYPE_GCJ02;
    private String deviceID;
    private boolean mockEnable;
    private boolean systemCacheEnable;
    private boolean drRunning;
    private int foregroundID;

    private TencentLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** One manager per process, that is per Application. */
    public static synchronized TencentLocationManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new TencentLocationManager(application);
        }
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    public static boolean getUserAgreePrivacy() {
        return userAgreePrivacy;
    }

    public String getBuild() {
        return "stubs";
    }

    public String getVersion() {
        return "stand-in";
    }

    /** The device's own identifier stands for the advertising ID. */
    public String getOaid() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void setDeviceID(Context context, String deviceID) {
        this.deviceID = deviceID;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public void setSystemCacheEnable(boolean systemCacheEnable) {
        this.systemCacheEnable = systemCacheEnable;
    }

    public TencentLocation getLastKnownLocation() {
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest == null ? null : new TencentLocation(newest, coordinateType);
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        relay(listener, request, listener, Looper.getMainLooper(), false);
        return ERROR_OK;
    }

    public void removeUpdates(TencentLocationListener listener) {
        stop(listener);
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        relay(listener, request, listener, looper, true);
        return ERROR_OK;
    }

    public int requestLocationWithScene(int scenario, TencentLocationListener listener) {
        relay(Arrays.asList(scenario, listener), TencentLocationRequest.create(), listener, Looper.getMainLooper(), false);
        return ERROR_OK;
    }

    public void stopLocationWithScene(int scenario, TencentLocationListener listener) {
        stop(Arrays.asList(scenario, listener));
    }

    /** The dead-reckoning engine has no motion model of its own here: it follows the device's fixes. */
    public boolean isDrSupport() {
        return true;
    }

    /**
     * The type is ignored: any int, not only DR_TYPE_WALK or DR_TYPE_BIKE, starts the engine and
     * returns 0.
     */
    public int startDrEngine(int type) {
        drRunning = true;
        return ERROR_OK;
    }

    public TencentLocation getDrPosition() {
        return drRunning ? getLastKnownLocation() : null;
    }

    public void terminateDrEngine() {
        drRunning = false;
    }

    /**
     * Only posts the notification under the given ID. The SDK's call also puts its location
     * service in the foreground, and this stub has no such service.
     */
    public void enableForegroundLocation(int id, Notification notification) {
        foregroundID = id;
        notificationManager().notify(id, notification);
    }

    public void disableForegroundLocation(boolean removeNotification) {
        if (removeNotification) {
            notificationManager().cancel(foregroundID);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Relays the device's fixes from GPS, where the request allows it, and the network provider. */
    private void relay(Object key, TencentLocationRequest request, TencentLocationListener listener, Looper looper, boolean once) {
        stop(key);
        LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (relays.get(key) != this) {
                    return;
                }
                if (once) {
                    stop(key);
                }
                listener.onLocationChanged(new TencentLocation(location, coordinateType), ERROR_OK, "OK");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, STATUS_ENABLED, provider + " enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, STATUS_DISABLED, provider + " disabled");
            }
        };
        relays.put(key, relay);
        for (String provider : locationManager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)
                    || provider.equals(LocationManager.GPS_PROVIDER) && request.isAllowGPS()) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0, relay, looper);
            }
        }
    }

    private void stop(Object key) {
        LocationListener relay = relays.remove(key);
        if (relay != null) {
            locationManager.removeUpdates(relay);
        }
    }
}
