/*
 * Checks that the Json helper round-trips an object, a list of entries and a generic type, and
 * that StringUtil.isEmpty treats only null and zero-length strings as empty.
 */
package com.velvafen.response.watcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.TypeReference;
import com.velvafen.response.watcher.entity.NetStatusCache;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class UtilTest {

    @Test
    public void jsonRoundTripsObjectsAndLists() {
        NetStatusCache cache = new NetStatusCache();
        cache.getStatusList().add(new NetStatusCache.NetStatusZip("a.com;/x;200", 2));
        NetStatusCache back = Json.fromJson(Json.toJson(cache), NetStatusCache.class);
        assertEquals(2, back.getStatusList().get(0).getCount());
        List<NetStatusCache.NetStatusZip> zips =
                Json.fromJsons(Json.toJson(cache.getStatusList()), NetStatusCache.NetStatusZip.class);
        assertEquals("a.com;/x;200", zips.get(0).getKey());
        // The TypeReference keeps the full Map<String, List<Long>> type, so the array elements
        // come back as Long and equal 2L.
        Object map = Json.fromJson("{\"a\":[1,2]}", new TypeReference<Map<String, List<Long>>>() {}.getType());
        assertEquals(2L, ((Map<?, List<?>>) map).get("a").get(1));
    }

    @Test
    public void onlyNullAndNothingAreEmpty() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        // A single space is not empty, so no trimming is done.
        assertFalse(StringUtil.isEmpty(" "));
    }
}
