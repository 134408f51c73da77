package io.dcloud.internal.core;

import android.content.Context;

import io.dcloud.internal.core.api.callback.InitCallback;
import io.dcloud.sdk.core.DCloudAOLManager;

/**
 * Stand-in for the ad SDK's core: it keeps what start-up hands it and reports start-up as done. No
 * ad service is reached.
 */
public class SdkCore {

    private static final SdkCore instance = new SdkCore();

    private Context appContext;
    private DCloudAOLManager.InitConfig appConfig;
    private InitCallback initCallback;

    public static SdkCore getInstance() {
        return instance;
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    public void setAppConfig(DCloudAOLManager.InitConfig config) {
        appConfig = config;
    }

    public void setInitCallback(InitCallback callback) {
        initCallback = callback;
    }

    /** The stand-in holds no ad state to rebuild. */
    public void rebuild() {
    }

    public void privateInit(Context context) {
        if (initCallback != null) {
            initCallback.onSuccess();
        }
    }
}
