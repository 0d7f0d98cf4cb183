/*
 * Holds the per-key counts in a form that can be stored as JSON and restored. Each entry pairs a
 * key string with a count. Entries compare equal by key alone, so list lookups such as indexOf or
 * contains find an entry by its key whatever its count.
 */
package com.velvafen.response.watcher.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded counts, one entry per "domain;uri;status" key, stored as JSON.
 */
public class NetStatusCache {
    /**
     * Can hold null entries after stored JSON is parsed; clone keeps them in place.
     */
    private List<NetStatusZip> statusList = new ArrayList<>();

    public List<NetStatusZip> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<NetStatusZip> statusList) {
        this.statusList = statusList;
    }

    /**
     * Copies the list and its entries, keeping nulls in place.
     */
    @Override
    public NetStatusCache clone() {
        NetStatusCache copy = new NetStatusCache();
        for (NetStatusZip zip : statusList) {
            copy.statusList.add(zip == null ? null : new NetStatusZip(zip.key, zip.count));
        }
        return copy;
    }

    public static class NetStatusZip {
        private String key;
        private int count;

        public NetStatusZip() {
        }

        public NetStatusZip(String key, int count) {
            this.key = key;
            this.count = count;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            // The count is ignored, so two entries with the same key and different counts are
            // equal; hashCode agrees by hashing only the key.
            return o instanceof NetStatusZip && java.util.Objects.equals(key, ((NetStatusZip) o).key);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hashCode(key);
        }
    }
}
