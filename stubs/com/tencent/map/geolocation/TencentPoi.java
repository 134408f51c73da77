package com.tencent.map.geolocation;

import android.os.Bundle;

/**
 * Stand-in for the Tencent location SDK's point of interest near a fix, as the location server would
 * name it; here it is read from a bundle among the fix's extras.
 */
public class TencentPoi {

    private final Bundle fields;

    TencentPoi(Bundle fields) {
        this.fields = fields;
    }

    static String text(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? null : value.toString();
    }

    static Number number(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value instanceof Number ? (Number) value : 0;
    }

    public String getAddress() {
        return text(fields, "address");
    }

    public String getCatalog() {
        return text(fields, "catalog");
    }

    public String getDirection() {
        return text(fields, "direction");
    }

    public double getDistance() {
        return number(fields, "distance").doubleValue();
    }

    public double getLatitude() {
        return number(fields, "latitude").doubleValue();
    }

    public double getLongitude() {
        return number(fields, "longitude").doubleValue();
    }

    public String getName() {
        return text(fields, "name");
    }

    public String getUid() {
        return text(fields, "uid");
    }
}
