/*
 * Exposes the Tencent location SDK to uni-app JavaScript: each annotated method runs on the UI
 * thread, reads its options from a fastjson object and drives one shared TencentLocationManager.
 * init must run first, since it gets the manager through the Application stored in the CallBack
 * singleton and creates the default request; setLocationManagerInfo later tunes the manager and
 * rebuilds that request. Results, locations and errors go back as JSON objects through
 * invokeAndKeepAlive, so one callback can fire many times, and most failures become an {error}
 * object rather than being thrown. Continuous, single and scene-based updates each keep their own
 * callback field, which the matching listener checks before sending.
 */
package com.example.kjtencentlocation;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.tencent.map.geolocation.TencentPoi;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class KJTencentLocationModule extends UniModule {

    /**
     * Set by init; methods that use it without a null check throw before init, and their catch
     * blocks report or print that exception.
     */
    TencentLocationManager mLocationManager;
    /**
     * Request used by requestLocationUpdates and requestSingleFreshLocation; init gives it
     * defaults and each setLocationManagerInfo call replaces it wholesale.
     */
    TencentLocationRequest mLocationRequest;
    /**
     * Created lazily by buildNotification on Android 8.0+ and reused for channel creation.
     */
    NotificationManager notificationManager;

    @UniJSMethod(uiThread = true)
    public void setUserAgreePrivacy(JSONObject options) {
        try {
            // A missing isAgree key counts as consent (true); a non-boolean value throws
            // ClassCastException, which the empty catch swallows, so the privacy flag stays
            // unchanged.
            TencentLocationManager.setUserAgreePrivacy(options.containsKey("isAgree") ? (boolean) options.get("isAgree") : true);
        } catch (Exception e) {
        }
    }

    @UniJSMethod(uiThread = true)
    public void init(JSONObject options) {
        try {
            String deviceID = null;
            if (options.containsKey("deviceID")) {
                deviceID = (String) options.get("deviceID");
            }

            // Relies on KJTencentLocation_AppProxy.onCreate having stored the Application; the
            // manager comes from that app context, not from the page context that setDeviceID uses
            // below.
            mLocationManager = TencentLocationManager.getInstance(CallBack.getInstance().application);
            // With no deviceID option, the manager's own OAID value is used instead.
            if (deviceID == null) {
                deviceID = mLocationManager.getOaid();
            }

            mLocationManager.setDeviceID(mUniSDKInstance.getContext(), deviceID);
            // A default request; any earlier request from setLocationManagerInfo is discarded, so
            // tuning has to happen after init.
            mLocationRequest = TencentLocationRequest.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void setLocationManagerInfo(JSONObject options) {
        // Each key is applied only when present, in this order; an exception, such as one from a
        // wrongly typed value, jumps to the catch and skips every later key and the request
        // rebuild.
        try {
            if (options.containsKey("coordinateType")) {
                int coordinateType = 0;
                String type = (String) options.get("coordinateType");
                // Only the exact string WGS84 selects WGS84; any other string, e.g. "wgs84" or
                // "GCJ02", falls back to GCJ02.
                if (type.equals("WGS84")) {
                    coordinateType = TencentLocationManager.COORDINATE_TYPE_WGS84;
                } else {
                    coordinateType = TencentLocationManager.COORDINATE_TYPE_GCJ02;
                }
                mLocationManager.setCoordinateType(coordinateType);
            }

            if (options.containsKey("deviceID")) {
                String deviceID = (String) options.get("deviceID");
                mLocationManager.setDeviceID(mUniSDKInstance.getContext(), deviceID);
            }

            if (options.containsKey("mockEnable")) {
                boolean mockEnable = (boolean) options.get("mockEnable");
                mLocationManager.setMockEnable(mockEnable);
            }

            if (options.containsKey("systemCacheEnable")) {
                boolean systemCacheEnable = (boolean) options.get("systemCacheEnable");
                mLocationManager.setSystemCacheEnable(systemCacheEnable);
            }

            if (options.containsKey("userAgreePrivacy")) {
                TencentLocationManager.setUserAgreePrivacy((boolean) options.get("userAgreePrivacy"));
            }

            // Built from fresh SDK defaults, so request options left out of this call revert
            // instead of keeping their earlier values.
            mLocationRequest = getRequest(options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void getLocationManagerInfo(UniJSCallback callback) {

        // A null callback means nothing is queried at all.
        if (callback != null) {
            try {

                JSONObject data = new JSONObject();
                // Every value is read live from the manager, so the result reflects the latest
                // setLocationManagerInfo changes.
                data.put("build", mLocationManager.getBuild());
                // Maps the numeric constant back to the same strings that setLocationManagerInfo
                // accepts, so the value can be sent back unchanged.
                data.put("coordinateType", mLocationManager.getCoordinateType() == TencentLocationManager.COORDINATE_TYPE_WGS84 ? "WGS84" : "GCJ02");
                data.put("oaid", mLocationManager.getOaid());
                data.put("version", mLocationManager.getVersion());
                data.put("isDrSupport", mLocationManager.isDrSupport());
                data.put("userAgreePrivacy", TencentLocationManager.getUserAgreePrivacy());

                // invokeAndKeepAlive leaves the JS callback registered, which is what lets the
                // listener-based methods below report many events through one callback.
                callback.invokeAndKeepAlive(data);
            } catch (Exception e) {
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("error", e.getLocalizedMessage());
                    callback.invokeAndKeepAlive(data);
                }
            }
        }
    }


    @UniJSMethod(uiThread = true)
    public void getLastKnownLocation(UniJSCallback callback) {

        if (callback != null) {
            try {

                // A null location makes TencentLocationToJSONObject throw on toString(), and the
                // catch then sends an error object instead of a location.
                callback.invokeAndKeepAlive(TencentLocationToJSONObject(mLocationManager.getLastKnownLocation()));
            } catch (Exception e) {
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("error", e.getLocalizedMessage());
                    callback.invokeAndKeepAlive(data);
                }
            }
        }
    }


    @UniJSMethod(uiThread = true)
    public void startDrEngine(JSONObject options, UniJSCallback callback) {
        try {
            // Without a type key nothing is started and the callback is never invoked.
            if (options.containsKey("type")) {
                int type = TencentLocationManager.DR_TYPE_WALK;
                String type_str = (String) options.get("type");
                // Only "Bike" selects bike mode; any other string keeps walk mode.
                if (type_str.equals("Bike")) {
                    type = TencentLocationManager.DR_TYPE_BIKE;
                }

                // The SDK's return code is passed through unchanged as {code}.
                int code = mLocationManager.startDrEngine(type);
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("code", code);
                    callback.invokeAndKeepAlive(data);
                }
            }

        } catch (Exception e) {
            // A non-string type value throws ClassCastException on the cast, so the callback
            // receives {error} instead of {code}.
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("error", e.getLocalizedMessage());
                callback.invokeAndKeepAlive(data);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void getDrPosition(UniJSCallback callback) {
        if (callback != null) {
            try {
                // Converted like any other location, so a null position surfaces as an {error}
                // object.
                callback.invokeAndKeepAlive(TencentLocationToJSONObject(mLocationManager.getDrPosition()));
            } catch (Exception e) {
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("error", e.getLocalizedMessage());
                    callback.invokeAndKeepAlive(data);
                }
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void terminateDrEngine() {
        try {
            // Errors, including one from a missing manager before init, are only printed and never
            // reported to JS.
            mLocationManager.terminateDrEngine();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private TencentLocationRequest getRequest(JSONObject options) {

        // Starts from SDK defaults and overrides only the keys present in options.
        TencentLocationRequest request = TencentLocationRequest.create();

        if (options.containsKey("allowCache")) {
            request.setAllowCache((Boolean) options.get("allowCache"));
        }

        if (options.containsKey("allowDirection")) {
            request.setAllowDirection((Boolean) options.get("allowDirection"));
        }

        if (options.containsKey("allowGPS")) {
            request.setAllowGPS((Boolean) options.get("allowGPS"));
        }

        if (options.containsKey("gnssSource")) {
            // The Integer casts here need JSON whole numbers; a value that fastjson parses as
            // another type, e.g. 5.0, throws ClassCastException, which setLocationManagerInfo
            // catches.
            request.setGnssSource((Integer) options.get("gnssSource"));
        }

        if (options.containsKey("gpsFirst")) {
            request.setGpsFirst((Boolean) options.get("gpsFirst"));
        }

        if (options.containsKey("gpsFirstTimeOut")) {
            request.setGpsFirstTimeOut((Integer) options.get("gpsFirstTimeOut"));
        }

        if (options.containsKey("indoorLocationMode")) {
            request.setIndoorLocationMode((Boolean) options.get("indoorLocationMode"));
        }

        if (options.containsKey("interval")) {
            // Unlike the Integer fields, interval accepts any Number, so 5000 and 5000.0 both
            // become 5000L.
            request.setInterval(((Number) options.get("interval")).longValue());
        }

        if (options.containsKey("locMode")) {
            request.setLocMode((Integer) options.get("locMode"));
        }

        if (options.containsKey("phoneNumber")) {
            request.setPhoneNumber((String) options.get("phoneNumber"));
        }
        if (options.containsKey("qq")) {
            request.setQQ((String) options.get("qq"));
        }

        if (options.containsKey("requestLevel")) {
            request.setRequestLevel((Integer) options.get("requestLevel"));
        }

        if (options.containsKey("smallAppKey")) {
            request.setSmallAppKey((String) options.get("smallAppKey"));
        }

        return request;
    }


    /**
     * Flattens a TencentLocation into a JSON object with one key per getter, plus the toString
     * text and the GPS and network source flags from TencentLocationUtils.
     */
    private JSONObject TencentLocationToJSONObject(TencentLocation location) {
        JSONObject data = new JSONObject();

        // A null location throws NullPointerException here, before any key is written.
        data.put("toString", location.toString());

        data.put("isFromGps", TencentLocationUtils.isFromGps(location));

        data.put("isFromNetwork", TencentLocationUtils.isFromNetwork(location));

        data.put("accuracy", location.getAccuracy());
        data.put("adCode", location.getadCode());
        data.put("address", location.getAddress());
        data.put("altitude", location.getAltitude());

        data.put("areaStat", location.getAreaStat());
        data.put("bearing", location.getBearing());
        data.put("city", location.getCity());
        data.put("cityCode", location.getCityCode());
        data.put("cityPhoneCode", location.getCityPhoneCode());
        data.put("coordinateType", location.getCoordinateType());
        data.put("direction", location.getDirection());
        data.put("district", location.getDistrict());
        data.put("elapsedRealtime", location.getElapsedRealtime());


        data.put("fakeProbability", location.getFakeProbability());
        data.put("fakeReason", location.getFakeReason());
        data.put("GPSRssi", location.getGPSRssi());
        data.put("indoorBuildingFloor", location.getIndoorBuildingFloor());
        data.put("indoorBuildingId", location.getIndoorBuildingId());
        data.put("indoorLocationType", location.getIndoorLocationType());
        data.put("latitude", location.getLatitude());
        data.put("longitude", location.getLongitude());
        data.put("name", location.getName());
        data.put("nation", location.getNation());

        data.put("nationCode", location.getNationCode());
        JSONArray poiList = new JSONArray();
        // Each POI becomes a nested object through TencentPoiToJSONObject, kept in SDK order; an
        // empty list yields an empty array.
        for (TencentPoi poi : location.getPoiList()) {
            poiList.add(TencentPoiToJSONObject(poi));
        }
        data.put("poiList", poiList);
        data.put("provider", location.getProvider());
        data.put("province", location.getProvince());
        data.put("sourceProvider", location.getSourceProvider());
        data.put("speed", location.getSpeed());
        data.put("street", location.getStreet());
        data.put("streetNo", location.getStreetNo());
        data.put("time", location.getTime());
        data.put("town", location.getTown());
        data.put("village", location.getVillage());
        data.put("isMockGps", location.isMockGps());

        return data;
    }

    /**
     * Same flattening for one POI; distance and direction are copied as the SDK gives them.
     */
    private JSONObject TencentPoiToJSONObject(TencentPoi poi) {
        JSONObject data = new JSONObject();
        data.put("address", poi.getAddress());
        data.put("catalog", poi.getCatalog());
        data.put("direction", poi.getDirection());
        data.put("distance", poi.getDistance());
        data.put("latitude", poi.getLatitude());
        data.put("longitude", poi.getLongitude());
        data.put("name", poi.getName());
        data.put("uid", poi.getUid());
        return data;

    }


    /**
     * Callback for the continuous-update listener; each requestLocationUpdates call replaces it,
     * so only the latest JS callback receives events.
     */
    UniJSCallback requestLocationUpdates_callback;
    /**
     * One listener instance kept in a field, so removeUpdates can pass the same object the SDK
     * registered.
     */
    private TencentLocationListener tencentLocationListener_requestLocationUpdates = new TencentLocationListener() {

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            if (requestLocationUpdates_callback != null) {
                JSONObject data = new JSONObject();
                // Each event carries a method key so JS can tell location fixes from status
                // updates that arrive on the same callback.
                data.put("method", "onLocationChanged");
                data.put("location", TencentLocationToJSONObject(tencentLocation));
                data.put("error", error);
                data.put("reason", reason);
                requestLocationUpdates_callback.invokeAndKeepAlive(data);
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            if (requestLocationUpdates_callback != null) {
                JSONObject data = new JSONObject();
                data.put("method", "onStatusUpdate");
                data.put("name", name);
                data.put("status", status);
                data.put("desc", desc);
                requestLocationUpdates_callback.invokeAndKeepAlive(data);
            }
        }
    };

    @UniJSMethod(uiThread = true)
    public void requestLocationUpdates(UniJSCallback callback) {
        // Stored before the SDK call so events that arrive right after registration already find a
        // callback.
        this.requestLocationUpdates_callback = callback;
        try {

            // Uses the request from init or from the latest setLocationManagerInfo.
            mLocationManager.requestLocationUpdates(mLocationRequest, tencentLocationListener_requestLocationUpdates);
        } catch (Exception e) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("error", e.getLocalizedMessage());
                callback.invokeAndKeepAlive(data);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void removeUpdates() {
        if (mLocationManager != null) {
            // Unregisters the listener but leaves requestLocationUpdates_callback set; the next
            // requestLocationUpdates overwrites it.
            mLocationManager.removeUpdates(tencentLocationListener_requestLocationUpdates);
        }
    }

    UniJSCallback requestSingleFreshLocation_callback;

    @UniJSMethod(uiThread = true)
    public void requestSingleFreshLocation(UniJSCallback callback) {
        // The listener below reads this field when an event arrives, not the argument, so a later
        // call or removeSingleFreshLocation changes where pending events go.
        requestSingleFreshLocation_callback = callback;
        try {

            // A new listener is created for each call, and Looper.getMainLooper() has the SDK
            // deliver its events on the main thread.
            mLocationManager.requestSingleFreshLocation(mLocationRequest, new TencentLocationListener() {
                @Override
                public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                    if (requestSingleFreshLocation_callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("method", "onLocationChanged");
                        data.put("location", TencentLocationToJSONObject(tencentLocation));
                        data.put("error", error);
                        data.put("reason", reason);
                        requestSingleFreshLocation_callback.invokeAndKeepAlive(data);
                    }
                }

                @Override
                public void onStatusUpdate(String name, int status, String desc) {
                    if (requestSingleFreshLocation_callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("method", "onStatusUpdate");
                        data.put("name", name);
                        data.put("status", status);
                        data.put("desc", desc);
                        requestSingleFreshLocation_callback.invokeAndKeepAlive(data);
                    }
                }
            }, Looper.getMainLooper());
        } catch (Exception e) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("error", e.getLocalizedMessage());
                callback.invokeAndKeepAlive(data);
            }
        }


    }

    @UniJSMethod(uiThread = true)
    public void removeSingleFreshLocation() {
        // Does not unregister anything with the SDK; it only nulls the callback, so the listener's
        // null check drops any further events.
        requestSingleFreshLocation_callback = null;
    }

    /**
     * Callback for scene-based updates, paired with the listener field below so
     * stopLocationWithScene can remove the same listener instance.
     */
    UniJSCallback requestLocationWithScene_callback;
    private TencentLocationListener tencentLocationListener_requestLocationWithScene = new TencentLocationListener() {

        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // Events go to whichever callback the most recent requestLocationWithScene stored.
            if (requestLocationWithScene_callback != null) {
                JSONObject data = new JSONObject();
                data.put("method", "onLocationChanged");
                data.put("location", TencentLocationToJSONObject(tencentLocation));
                data.put("error", error);
                data.put("reason", reason);
                requestLocationWithScene_callback.invokeAndKeepAlive(data);
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            if (requestLocationWithScene_callback != null) {
                JSONObject data = new JSONObject();
                data.put("method", "onStatusUpdate");
                data.put("name", name);
                data.put("status", status);
                data.put("desc", desc);
                requestLocationWithScene_callback.invokeAndKeepAlive(data);
            }
        }
    };

    @UniJSMethod(uiThread = true)
    public void requestLocationWithScene(JSONObject options, UniJSCallback callback) {
        this.requestLocationWithScene_callback = callback;
        try {
            //场景
            int Scenario = 11;

            if (options.containsKey("Scenario")) {
                // The scene value goes straight to the SDK; it must be a JSON integer, or the cast
                // throws into the catch.
                Scenario = (Integer) options.get("Scenario");
            }
            mLocationManager.requestLocationWithScene(Scenario, tencentLocationListener_requestLocationWithScene);
        } catch (Exception e) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("error", e.getLocalizedMessage());
                callback.invokeAndKeepAlive(data);
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void stopLocationWithScene(JSONObject options) {
        if (mLocationManager != null) {
            //场景
            int Scenario = 11;

            if (options.containsKey("Scenario")) {
                Scenario = (Integer) options.get("Scenario");
            }
            // Uses the same default of 11 as requestLocationWithScene, so omitting Scenario in
            // both calls makes them match.
            mLocationManager.stopLocationWithScene(Scenario, tencentLocationListener_requestLocationWithScene);
        }
    }

    @UniJSMethod(uiThread = true)
    public void enableForegroundLocation(JSONObject options) {
        if (mLocationManager != null) {
            // Default notification ID when none is given; title and text default to empty strings.
            int notificationID = 0x0001;

            if (options.containsKey("notificationID")) {
                notificationID = (Integer) options.get("notificationID");
            }

            String contentTitle = "";
            if (options.containsKey("contentTitle")) {
                contentTitle = (String) options.get("contentTitle");
            }

            String contentText = "";

            if (options.containsKey("contentText")) {
                contentText = (String) options.get("contentText");
            }

            // The notification is rebuilt on every call, while its channel is created only once.
            mLocationManager.enableForegroundLocation(notificationID, buildNotification(contentTitle, contentText));
        }
    }

    /**
     * Set once the channel is first created so later notifications reuse it; it is kept per module
     * instance.
     */
    boolean isCreateChannel;

    /**
     * Builds the foreground notification with the module's own small and large icons; only the
     * title and text vary per call.
     */
    private Notification buildNotification(String title, String content) {
        Notification.Builder builder = null;
        Notification notification = null;
        // Read from the CallBack singleton, so KJTencentLocation_AppProxy.onCreate must have run
        // first.
        Application context = CallBack.getInstance().application;
        // Android 8.0 (API 26) and later need a channel ID on the builder, so the channel is
        // created here; older versions use the constructor without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notificationManager == null) {
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The app's package name serves as the channel ID, so every notification from this
            // module shares one channel.
            String channelId = context.getPackageName();

            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        "location",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }

            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.kj_tencent_location_push_small)
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.kj_tencent_location_push))
                .setWhen(System.currentTimeMillis());
        // build() exists from API 16; getNotification() covers older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }

        return notification;
    }


    @UniJSMethod(uiThread = true)
    public void disableForegroundLocation(JSONObject options) {
        if (mLocationManager != null) {
            // By default the foreground notification is removed along with foreground mode.
            boolean isRemoveNotification = true;

            if (options.containsKey("isRemoveNotification")) {
                isRemoveNotification = (boolean) options.get("isRemoveNotification");
            }

            mLocationManager.disableForegroundLocation(isRemoveNotification);
        }
    }

    @UniJSMethod(uiThread = true)
    public void isSupportGps(UniJSCallback callback) {
        try {

            // Uses the page context and needs no manager, so this works even before init.
            boolean isSupportGps = TencentLocationUtils.isSupportGps(mUniSDKInstance.getContext());

            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("result", isSupportGps);
                callback.invokeAndKeepAlive(data);
            }
        } catch (Exception e) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("error", e.getLocalizedMessage());
                callback.invokeAndKeepAlive(data);
            }
        }
    }

}
