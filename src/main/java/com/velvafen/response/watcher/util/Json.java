package com.velvafen.response.watcher.util;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Static wrappers around fastjson; parsing errors and null handling are fastjson's own.
 */
public class Json {

    public static <T> T fromJson(String json, Class<T> clzz) {
        return JSON.parseObject(json, clzz);
    }

    /**
     * Returns Object because a reflective Type gives no compile-time class, so callers cast.
     */
    public static Object fromJson(String json, Type clzz) {
        return JSON.parseObject(json, clzz);
    }

    public static <T> List<T> fromJsons(String json, Class<T> clzz) {
        return JSON.parseArray(json, clzz);
    }

    public static String toJson(Object content) {
        return JSON.toJSONString(content);
    }
}
