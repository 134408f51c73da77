/*
 * Performs one-time SDK setup: after rejecting null arguments, the first call with an Activity or
 * Application context sets the shared initCalled flag and, if no core is stored, configures the
 * SdkCore singleton, stores it as the shared core, then runs rebuild and privateInit.
 */
package io.dcloud.sdk.core.init;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import io.dcloud.internal.core.SdkCore;
import io.dcloud.internal.core.api.callback.InitCallback;
import io.dcloud.sdk.core.DCloudAOLManager;

public class SdkInitializer extends DCloudAOLManager {

    /**
     * 初始化SDK(只执行一次)
     * @param context 只接受 Activity 或 Application,其他类型不做初始化
     * @param initConfig 配置信息参看: DCloudAOLManager.InitConfig
     * @param callback 初始化结果回调
     * @throws NullPointerException context 或 initConfig 为空
     */
    public static void initSdk(Context context, DCloudAOLManager.InitConfig initConfig,  InitCallback callback){
        if (context == null || initConfig == null) {
            throw new NullPointerException("context or config is null");
        }
        // Other Context types return silently without setting the flag, so a later call with an
        // Activity or Application can still initialize.
        if ((context instanceof Activity || context instanceof Application) && !DCloudAOLManager.initCalled.get()) {
            // The flag is set before the core check, so a call made while a core already exists
            // still marks initialization as done.
            DCloudAOLManager.initCalled.set(true);
            if (DCloudAOLManager.core == null) {
                SdkCore sdkCore = SdkCore.getInstance();
                sdkCore.setAppContext(context);
                sdkCore.setAppConfig(initConfig);
                sdkCore.setInitCallback(callback);
                DCloudAOLManager.core = sdkCore;
                sdkCore.rebuild();
                sdkCore.privateInit(context);
            }
        }
    }
}
