/*
 * boot brings the plugin up the way the uni-app runtime would and keeps the Application and module
 * that run needs, so boot must come first. run splits each line into a name and optional JSON.
 * fix, provider, wait and notifications act on Robolectric's device, and any other name is called
 * on the module as a UniJSMethod. Every callback and notifications report goes through print,
 * which writes the line and also adds it to the static heard list that KJTencentLocationModuleTest
 * reads back. After each line the main looper is idled, so callbacks posted there are heard before
 * the next line.
 */
package com.example.kjtencentlocation;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.sdk.core.DCloudAOLManager;
import io.dcloud.sdk.core.init.SdkInitializer;

/**
 * The start: does the uni-app runtime's part under Robolectric, which is the device here. It reads
 * the plugin's registration in package.json, calls the hooks class's onCreate with the Application,
 * starts the ad SDK, creates the registered module, then runs the calls file named by -Dcalls.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppStart {

    /** Every line that a callback printed. */
    static final List<String> heard = new ArrayList<>();

    /**
     * Both are set by boot. fix, notifications and call use them, and throw NullPointerException
     * if boot has not run.
     */
    Application application;
    UniModule module;

    @Test
    public void start() throws Exception {
        boot();
        // The calls file comes from the calls system property, and its lines run in file order.
        // Without -Dcalls, Paths.get gets null and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), UTF_8)) {
            run(line);
        }
    }

    void boot() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // A device has an ID of its own; Robolectric's has none until it is given one.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        // package.json is read from the working directory. Under _dp_nativeplugin.android it must
        // hold hooksClass and a plugins array, and only the first plugin is created.
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), UTF_8))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android");
        ((UniAppHookProxy) create(android.getString("hooksClass"))).onCreate(application);
        SdkInitializer.initSdk(application, new DCloudAOLManager.InitConfig(), () -> print("initSdk", "success"));
        module = (UniModule) create(android.getJSONArray("plugins").getJSONObject(0).getString("class"));
        module.mUniSDKInstance = new UniSDKInstance(application);
    }

    private static Object create(String className) throws Exception {
        // The class needs a no-argument constructor that this class can reach; a private one makes
        // newInstance throw.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Runs one line of a calls file, then the main looper's pending tasks. */
    void run(String line) {
        // The line splits into at most two parts: for example, setLocationManagerInfo {"interval":
        // 0} gives the name and the JSON text. Blank lines and lines starting with # are skipped,
        // and they skip the idle below as well.
        String[] words = line.trim().split("\\s+", 2);
        String name = words[0];
        if (name.isEmpty() || name.startsWith("#")) {
            return;
        }
        try {
            JSONObject options = words.length > 1 ? JSON.parseObject(words[1]) : new JSONObject();
            if (name.equals("fix")) {
                fix(options);
            } else if (name.equals("provider")) {
                shadowOf(locationManager()).setProviderEnabled(options.getString("name"), options.getBooleanValue("enabled"));
            } else if (name.equals("wait")) {
                // Advances the main looper's clock by ms milliseconds and runs the delayed tasks
                // that fall due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(options.getLongValue("ms")));
            } else if (name.equals("notifications")) {
                notifications();
            } else {
                call(name, options);
            }
        } catch (Exception e) {
            // A failure is printed but not added to heard, and the next line still runs. An
            // InvocationTargetException is unwrapped so the module's own exception is shown.
            System.out.println(name + " threw " + (e instanceof InvocationTargetException ? e.getCause() : e));
        }
        // Idling after each line, even one that threw, runs what was posted to the main looper,
        // such as location callbacks. Their lines are therefore in heard when run returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String name, JSONObject options) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            // The first public method with this name and the UniJSMethod annotation is invoked.
            // Each JSONObject parameter gets the line's options and every other parameter gets a
            // callback, so a parameter of any other type makes invoke throw, and run prints the
            // error.
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Each callback prints under the method's name, so a reply reads, for example,
                    // getDrPosition followed by its JSON.
                    args[i] = types[i] == JSONObject.class ? options : (UniJSCallback) data -> print(name, data);
                }
                method.invoke(module, args);
                return;
            }
        }
        System.out.println(name + ": no such method");
    }

    private static void print(String name, Object data) {
        // The single space after the name is what the test's reply helper splits on.
        String line = name + " " + JSON.toJSONString(data);
        System.out.println(line);
        heard.add(line);
    }

    /** A device fix; the fields that the location server would add go with it as its extras. */
    private void fix(JSONObject options) {
        // Missing numbers become 0 and a missing time becomes now. All of the options, latitude
        // and provider included, also go into the extras.
        Location location = new Location(options.getString("provider"));
        location.setLatitude(options.getDoubleValue("latitude"));
        location.setLongitude(options.getDoubleValue("longitude"));
        location.setAccuracy(options.getFloatValue("accuracy"));
        location.setAltitude(options.getDoubleValue("altitude"));
        location.setBearing(options.getFloatValue("bearing"));
        location.setSpeed(options.getFloatValue("speed"));
        location.setTime(options.containsKey("time") ? options.getLongValue("time") : System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setExtras(bundle(options));
        shadowOf(locationManager()).simulateLocation(location);
    }

    private static Bundle bundle(JSONObject fields) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            // A JSON array becomes a list of nested bundles, one per item, and each item must be
            // an object; other values are stored as they are. For example, poiList
            // [{"name":"Park","distance":20}] becomes a one-Bundle list with name Park and
            // distance 20 as an Integer, which TencentPoi reads back as a number.
            if (field.getValue() instanceof JSONArray) {
                ArrayList<Bundle> items = new ArrayList<>();
                for (Object item : (JSONArray) field.getValue()) {
                    items.add(bundle((JSONObject) item));
                }
                bundle.putParcelableArrayList(field.getKey(), items);
            } else {
                bundle.putSerializable(field.getKey(), (Serializable) field.getValue());
            }
        }
        return bundle;
    }

    private void notifications() {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        JSONArray shown = new JSONArray();
        // Each posted notification is reported with its ID, channel, title, text and whether it
        // has a large icon. A missing title or text shows as the string null.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            JSONObject one = new JSONObject();
            one.put("id", posted.getId());
            one.put("channel", notification.getChannelId());
            one.put("title", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
            one.put("text", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            one.put("largeIcon", notification.getLargeIcon() != null);
            shown.add(one);
        }
        print("notifications", shown);
    }

    private LocationManager locationManager() {
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }
}
