/*
 * Treats a null list the same as a list with no elements.
 */
package com.velvafen.response.watcher.util;

import java.util.List;

public class ArrayUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
