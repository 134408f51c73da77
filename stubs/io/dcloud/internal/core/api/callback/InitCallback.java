package io.dcloud.internal.core.api.callback;

/**
 * Stand-in for the ad SDK's start-up callback.
 */
public interface InitCallback {

    /** Start-up is done. */
    void onSuccess();
}
