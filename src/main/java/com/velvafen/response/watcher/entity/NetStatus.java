/*
 * Models the JSON body posted to the collection server. One object carries the upload time, one
 * set of app tags and a list of metrics, and each metric pairs a domain, uri and status tag with a
 * count. The tags object and the metrics list are created with the owner and handed out by
 * reference, so callers fill them through the getters. A Metric and its parts cannot change once
 * built.
 */
package com.velvafen.response.watcher.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One upload: the time, the app's tags and a metric per recorded key.
 */
public class NetStatus {
    private long time;
    /**
     * Final and never replaced; callers set its values through getTags(), and they are posted
     * under "tags" with the keys app, city, deviceId, network and operator.
     */
    private final Tags tags = new Tags();
    /**
     * Starts empty and is returned as is by getMetrics, so entries are added to it directly.
     */
    private final List<Metric> metrics = new ArrayList<>();

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Tags getTags() {
        return tags;
    }

    public List<Metric> getMetrics() {
        return metrics;
    }

    public static class Tags {
        private String app;
        private String city;
        private String deviceId;
        private String network;
        private String operator;

        public String getApp() {
            return app;
        }

        public void setApp(String app) {
            this.app = app;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getNetwork() {
            return network;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }
    }

    public static class Metric {
        /**
         * Holds a single Tag despite the plural name; it is posted under the key "tags", as
         * {tags:{domain,uri,status},fields:{count}}.
         */
        private final Tag tags;
        private final Fields fields;

        public Metric(Tag tags, Fields fields) {
            this.tags = tags;
            this.fields = fields;
        }

        public Tag getTags() {
            return tags;
        }

        public Fields getFields() {
            return fields;
        }

        public static class Tag {
            private final String domain;
            private final String uri;
            private final int status;

            public Tag(String domain, String uri, int status) {
                this.domain = domain;
                this.uri = uri;
                this.status = status;
            }

            public String getDomain() {
                return domain;
            }

            public String getUri() {
                return uri;
            }

            public int getStatus() {
                return status;
            }
        }

        public static class Fields {
            /**
             * The posted count for this key; uploads send the number recorded since the last
             * accepted upload.
             */
            private final int count;

            public Fields(int count) {
                this.count = count;
            }

            public int getCount() {
                return count;
            }
        }
    }
}
