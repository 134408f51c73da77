package io.dcloud.internal.core;

import android.content.Context;

import io.dcloud.internal.core.api.callback.InitCallback;
import io.dcloud.sdk.core.DCloudAOLManager;

/**
 * Stand-in for the ad SDK's core: it keeps the start-up callback and reports start-up as done. No ad
 * service is reached.
 */
public class SdkCore {

    private static final SdkCore instance = new SdkCore();

    private InitCallback initCallback;

    public static SdkCore getInstance() {
        return instance;
    }

    /** No ad service is reached, so neither the context nor the config is kept. */
    public void setAppContext(Context context) {
    }

    public void setAppConfig(DCloudAOLManager.InitConfig config) {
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
