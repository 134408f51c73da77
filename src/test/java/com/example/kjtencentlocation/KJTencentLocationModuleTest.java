/*
 * Drives the location module end to end through UniAppStart, whose boot runs before every test and
 * loads the plugin. Each test then feeds calls-file lines and checks what the callbacks printed
 * into UniAppStart.heard. The helpers read that output back: run returns every printed line, reply
 * parses the JSON of the last one, and fixes keeps only delivered location updates. Device input
 * comes from the same lines (fix, provider, notifications), so each test is a short calls file
 * followed by assertions on its output.
 */
package com.example.kjtencentlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Drives the module as the start joins it: the hook's onCreate, then calls-file lines. */
@RunWith(RobolectricTestRunner.class)
public class KJTencentLocationModuleTest {

    /**
     * A gps fix at 22.54, 113.93. UniAppStart.fix copies the whole object into the fix's extras,
     * so city, adCode and the one-item poiList reach the stub's TencentLocation getters. The
     * missing altitude, bearing and speed come out as 0.
     */
    private static final String FIX = "fix {\"provider\":\"gps\",\"latitude\":22.54,\"longitude\":113.93,\"accuracy\":5,"
            + "\"city\":\"Shenzhen\",\"adCode\":\"440305\",\"poiList\":[{\"name\":\"Park\",\"distance\":20}]}";

    /**
     * JUnit builds a new test object for each test, so each test has its own start. The static
     * heard list is shared, so run clears it instead.
     */
    private final UniAppStart start = new UniAppStart();

    @Before
    public void boot() throws Exception {
        start.boot();
    }

    /** What the callbacks printed while the lines ran. */
    private List<String> run(String... lines) {
        UniAppStart.heard.clear();
        for (String line : lines) {
            start.run(line);
        }
        return new ArrayList<>(UniAppStart.heard);
    }

    /** The last reply's JSON. */
    private JSONObject reply(String... lines) {
        List<String> heard = run(lines);
        // A printed line is the method name, a space, then JSON, so everything after the first
        // space is parsed. If the lines printed nothing, heard.size() - 1 is -1 and get throws.
        String last = heard.get(heard.size() - 1);
        return JSON.parseObject(last.substring(last.indexOf(' ') + 1));
    }

    /** The fixes delivered while the lines ran. */
    private List<String> fixes(String... lines) {
        List<String> fixes = new ArrayList<>();
        for (String line : run(lines)) {
            // Only lines that mention onLocationChanged count, so status updates and other replies
            // printed by the same lines are left out.
            if (line.contains("onLocationChanged")) {
                fixes.add(line);
            }
        }
        return fixes;
    }

    @Test
    public void appStartHandsTheApplicationToTheRegisteredModule() {
        assertSame(start.application, CallBack.getInstance().application);
        assertTrue(start.module instanceof KJTencentLocationModule);
    }

    @Test
    public void callsBeforeInitReplyError() {
        assertTrue(reply("getLocationManagerInfo").containsKey("error"));
        assertTrue(reply("requestLocationUpdates").containsKey("error"));
    }

    @Test
    public void initWithOrWithoutDeviceID() {
        // boot gave the device a random ANDROID_ID, and the stub manager's getOaid reads that same
        // setting, so the two must match.
        String oaid = Settings.Secure.getString(start.application.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(oaid, reply("init {}", "getLocationManagerInfo").getString("oaid"));
        assertEquals("stubs", reply("init {\"deviceID\": \"phone-1\"}", "getLocationManagerInfo").getString("build"));
    }

    @Test
    public void missingIsAgreeMeansConsent() {
        run("init {}");
        // false is honoured, while an options object with no isAgree key turns consent back on.
        assertFalse(reply("setUserAgreePrivacy {\"isAgree\": false}", "getLocationManagerInfo").getBoolean("userAgreePrivacy"));
        assertTrue(reply("setUserAgreePrivacy {}", "getLocationManagerInfo").getBoolean("userAgreePrivacy"));
    }

    @Test
    public void onlyWGS84SelectsWGS84() {
        run("init {}");
        assertEquals("WGS84", reply("setLocationManagerInfo {\"coordinateType\": \"WGS84\"}", "getLocationManagerInfo").getString("coordinateType"));
        // The match is case-sensitive: lower-case wgs84 leaves the type at GCJ02.
        assertEquals("GCJ02", reply("setLocationManagerInfo {\"coordinateType\": \"wgs84\"}", "getLocationManagerInfo").getString("coordinateType"));
    }

    @Test
    public void lastKnownLocationIsTheNewestFix() {
        // Before any fix is simulated, no provider has a last known location, so the call answers
        // with an error. After FIX, the gps fix is the newest one.
        assertTrue(reply("init {}", "getLastKnownLocation").containsKey("error"));
        JSONObject location = reply(FIX, "getLastKnownLocation");
        assertEquals(22.54, location.getDoubleValue("latitude"), 0);
        assertEquals("Shenzhen", location.getString("city"));
        assertEquals("Park", location.getJSONArray("poiList").getJSONObject(0).getString("name"));
        assertTrue(location.getBoolean("isFromGps"));
    }

    @Test
    public void drEngineStartsOnlyWithATypeAndFollowsFixes() {
        run("init {}", FIX);
        // With no type in the options, the module prints nothing at all, not even an error.
        assertTrue(run("startDrEngine {}").isEmpty());
        assertEquals(0, reply("startDrEngine {\"type\": \"Walk\"}").getIntValue("code"));
        assertEquals(0, reply("startDrEngine {\"type\": \"Bike\"}").getIntValue("code"));
        assertEquals(22.54, reply("getDrPosition").getDoubleValue("latitude"), 0);
        assertTrue(reply("terminateDrEngine", "getDrPosition").containsKey("error"));
    }

    @Test
    public void locationUpdatesUntilRemoved() {
        // An interval of 0 is passed on as Android's minimum time between updates, so back-to-back
        // simulated fixes are not held apart.
        run("init {}", "setLocationManagerInfo {\"interval\": 0}", "requestLocationUpdates");
        JSONObject update = reply(FIX);
        assertEquals(0, update.getIntValue("error"));
        assertEquals(113.93, update.getJSONObject("location").getDoubleValue("longitude"), 0);
        assertEquals(1, fixes(FIX).size());
        JSONObject status = reply("provider {\"name\": \"gps\", \"enabled\": false}");
        assertEquals("onStatusUpdate", status.getString("method"));
        assertEquals("gps", status.getString("name"));
        // After removeUpdates, neither turning gps back on nor a new fix produces any delivered
        // update.
        assertTrue(fixes("removeUpdates", "provider {\"name\": \"gps\", \"enabled\": true}", FIX).isEmpty());
    }

    @Test
    public void singleFreshLocationOnceUnlessRemoved() {
        run("init {}");
        // Two fixes but one delivery, because the single-fix relay drops itself on the first.
        assertEquals(1, fixes("requestSingleFreshLocation", FIX, FIX).size());
        assertTrue(fixes("requestSingleFreshLocation", "removeSingleFreshLocation", FIX).isEmpty());
    }

    @Test
    public void sceneUpdatesUntilStopped() {
        run("init {}");
        // Stopping uses the same scenario number as starting. One fix is delivered while the scene
        // runs and none after it stops.
        assertEquals(1, fixes("requestLocationWithScene {\"Scenario\": 10}", FIX).size());
        assertTrue(fixes("stopLocationWithScene {\"Scenario\": 10}", FIX).isEmpty());
    }

    @Test
    public void foregroundNotificationKeptUnlessRemoved() {
        String enable = "enableForegroundLocation {\"notificationID\": 7, \"contentTitle\": \"Locating\", \"contentText\": \"on\"}";
        // get(0) is the notifications line only because init, enable and disable print no callback
        // line here. Enabling twice with ID 7 leaves one notification, since a second notify with
        // the same ID replaces the first.
        JSONArray shown = JSON.parseArray(run("init {}", enable, enable, "disableForegroundLocation {\"isRemoveNotification\": false}",
                "notifications").get(0).substring("notifications ".length()));
        JSONObject notification = shown.getJSONObject(0);
        assertEquals(1, shown.size());
        assertEquals(7, notification.getIntValue("id"));
        assertEquals("Locating", notification.getString("title"));
        assertTrue(notification.getBoolean("largeIcon"));
        NotificationManager manager = (NotificationManager) start.application.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("location", manager.getNotificationChannel(notification.getString("channel")).getName());
        assertEquals("[]", run("disableForegroundLocation {}", "notifications").get(0).substring("notifications ".length()));
    }

    @Test
    public void isSupportGps() {
        // Robolectric's LocationManager lists a gps provider, so the stub's check answers true.
        assertTrue(reply("isSupportGps").getBoolean("result"));
    }
}
