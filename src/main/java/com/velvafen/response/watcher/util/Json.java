/*
 * Thin static wrappers over fastjson that parse JSON text into a class, a generic Type or a typed
 * list, and serialize any object back into a JSON string.
 */
package com.velvafen.response.watcher.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

public class Json {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static Object fromJson(String json, Type type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsons(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static String toJson(Object content) {
        return JSON.toJSONString(content);
    }
}
