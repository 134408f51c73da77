/*
 * Latitude and longitude are the device fix's values as given. The stub keeps the manager's
 * coordinate type only as a label and converts nothing, whereas the SDK's GCJ02 results are
 * shifted from the device's WGS84 position.
 */
package com.tencent.map.geolocation;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import static com.tencent.map.geolocation.TencentPoi.number;
import static com.tencent.map.geolocation.TencentPoi.text;

/**
 * Stand-in for the Tencent location SDK's fix: a device fix from Android's LocationManager. What the
 * location server would add (address fields, codes, indoor, fake and POI fields) is read from the
 * fix's extras, under the names that the getters carry.
 */
public class TencentLocation {

    private final Location location;
    private final Bundle extras;
    private final int coordinateType;

    TencentLocation(Location location, int coordinateType) {
        this.location = location;
        this.extras = location.getExtras() == null ? new Bundle() : location.getExtras();
        this.coordinateType = coordinateType;
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public String getadCode() {
        return text(extras, "adCode");
    }

    public String getAddress() {
        return text(extras, "address");
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public int getAreaStat() {
        return number(extras, "areaStat").intValue();
    }

    public float getBearing() {
        return location.getBearing();
    }

    public String getCity() {
        return text(extras, "city");
    }

    public String getCityCode() {
        return text(extras, "cityCode");
    }

    public String getCityPhoneCode() {
        return text(extras, "cityPhoneCode");
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public double getDirection() {
        return number(extras, "direction").doubleValue();
    }

    public String getDistrict() {
        return text(extras, "district");
    }

    public long getElapsedRealtime() {
        return location.getElapsedRealtimeNanos() / 1000000;
    }

    public double getFakeProbability() {
        return number(extras, "fakeProbability").doubleValue();
    }

    public String getFakeReason() {
        return text(extras, "fakeReason");
    }

    public int getGPSRssi() {
        return number(extras, "GPSRssi").intValue();
    }

    public String getIndoorBuildingFloor() {
        return text(extras, "indoorBuildingFloor");
    }

    public String getIndoorBuildingId() {
        return text(extras, "indoorBuildingId");
    }

    public int getIndoorLocationType() {
        return number(extras, "indoorLocationType").intValue();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public String getName() {
        return text(extras, "name");
    }

    public String getNation() {
        return text(extras, "nation");
    }

    public int getNationCode() {
        return number(extras, "nationCode").intValue();
    }

    public List<TencentPoi> getPoiList() {
        List<TencentPoi> pois = new ArrayList<>();
        ArrayList<Bundle> found = extras.getParcelableArrayList("poiList");
        if (found != null) {
            for (Bundle poi : found) {
                pois.add(new TencentPoi(poi));
            }
        }
        return pois;
    }

    public String getProvider() {
        return location.getProvider();
    }

    public String getProvince() {
        return text(extras, "province");
    }

    public String getSourceProvider() {
        return text(extras, "sourceProvider");
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public String getStreet() {
        return text(extras, "street");
    }

    public String getStreetNo() {
        return text(extras, "streetNo");
    }

    public long getTime() {
        return location.getTime();
    }

    public String getTown() {
        return text(extras, "town");
    }

    public String getVillage() {
        return text(extras, "village");
    }

    public boolean isMockGps() {
        return location.isMock();
    }

    @Override
    public String toString() {
        return "TencentLocation{provider=" + getProvider() + ", latitude=" + getLatitude() + ", longitude="
                + getLongitude() + ", accuracy=" + getAccuracy() + ", address=" + getAddress() + "}";
    }
}
