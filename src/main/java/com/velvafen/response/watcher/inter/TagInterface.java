/*
 * Each getter's result becomes the matching field of the upload's NetStatus.Tags.
 */
package com.velvafen.response.watcher.inter;

/**
 * Implemented by the app: the tags sent with every upload.
 */
public interface TagInterface {
    String getAppName();

    String getCityCode();

    String getDeviceId();

    String getNetWork();

    String getOperator();
}
