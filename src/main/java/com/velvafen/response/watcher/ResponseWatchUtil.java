/*
 * Keeps the library's settings in static fields that init sets and the other classes read. init
 * must run before any upload, because the client builder reads the base URL and init itself starts
 * the upload timer.
 */
package com.velvafen.response.watcher;

import android.content.Context;

import com.velvafen.response.watcher.watcher.ResponseUploader;

public class ResponseWatchUtil {
    private static Context context;
    private static String baseUrl;

    /**
     * Starts the library: keeps the app's context and the collection server's base URL, then
     * uploads the recorded counts every uploadPeriodSeconds.
     */
    public static void init(Context context, String baseUrl, long uploadPeriodSeconds) {
        // Only the application context is kept, so an Activity passed in is not held for the life
        // of the process.
        ResponseWatchUtil.context = context.getApplicationContext();
        ResponseWatchUtil.baseUrl = baseUrl;
        ResponseUploader.start(uploadPeriodSeconds);
    }

    public static Context getContext() {
        return context;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
