package io.dcloud.sdk.core;

import java.util.concurrent.atomic.AtomicBoolean;

import io.dcloud.internal.core.SdkCore;

/**
 * Stand-in for the ad SDK's manager: whether start-up was called, the started core and the
 * start-up configuration.
 */
public class DCloudAOLManager {

    protected static AtomicBoolean initCalled = new AtomicBoolean(false);

    protected static SdkCore core;

    /** Start-up configuration; the stand-in reads nothing from it. */
    public static class InitConfig {
    }
}
