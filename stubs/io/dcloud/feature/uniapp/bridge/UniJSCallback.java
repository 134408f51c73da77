package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's JavaScript callback handed to a module method.
 */
public interface UniJSCallback {

    /** Hands data to the JavaScript callback, which stays usable for later calls. */
    void invokeAndKeepAlive(Object data);
}
