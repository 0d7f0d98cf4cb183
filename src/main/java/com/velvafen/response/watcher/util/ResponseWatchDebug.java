/*
 * Forwards debug messages to the Android log under the given tag.
 */
package com.velvafen.response.watcher.util;

import android.util.Log;

public class ResponseWatchDebug {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
