/*
 * Null-safe check that treats both null and zero-length strings as empty.
 */
package com.velvafen.response.watcher.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
