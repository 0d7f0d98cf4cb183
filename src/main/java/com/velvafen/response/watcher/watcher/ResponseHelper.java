/*
 * Counts HTTP responses per domain, URI and status code, keeps the counts in memory and mirrors
 * them as JSON in a private SharedPreferences file so they survive restarts. addWatchedData raises
 * or creates a count and queues a write. saveAndUpload turns the non-zero counts plus device tags
 * into one metrics request, and when the server accepts it, subtracts the uploaded counts. The
 * shared netStatus cache is changed only under the instance lock, and preference writes run on one
 * background thread. setTagInterface must be called before an upload with pending counts, because
 * the tag values are read from it.
 */
package com.velvafen.response.watcher.watcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velvafen.response.watcher.ResponseWatchUtil;
import com.velvafen.response.watcher.entity.NetStatus;
import com.velvafen.response.watcher.entity.NetStatusCache;
import com.velvafen.response.watcher.http.pojo.ResponseBody;
import com.velvafen.response.watcher.inter.TagInterface;
import com.velvafen.response.watcher.util.ArrayUtils;
import com.velvafen.response.watcher.util.ResponseWatchDebug;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Response;

public class ResponseHelper {
    public static final String TAG = "ResponseHelper";
    private static final String SPF_RESPONSE_REPOSITORY = "spf_response_repository";
    private static final String SPF_NETSTATUS = "netstatus";


    private static ResponseHelper instance;
    private TagInterface tagInterface;
    /**
     * Backing store for netStatus, read once in the constructor and written only through
     * syncSharedPreferences.
     */
    private SharedPreferences netStatusPre;
    /**
     * Live counts shared by every method, changed only while the instance lock is held.
     */
    private NetStatusCache netStatus;

    /**
     * Lazy singleton; the class lock stops two threads from each building an instance and reading
     * preferences twice.
     */
    public static synchronized ResponseHelper getInstance() {
        if (instance == null) {
            instance = new ResponseHelper();
        }

        return instance;
    }

    private Executor executor = Executors.newSingleThreadExecutor();

    //SharedPreferences中存储的 netstatus 跟 NetStatusCache 相对应

    private ResponseHelper() {
        netStatusPre = ResponseWatchUtil.getContext()
                .getSharedPreferences(SPF_RESPONSE_REPOSITORY, Context.MODE_PRIVATE);
        String netStatusStr = netStatusPre.getString(SPF_NETSTATUS, "");
        // An empty or unparsable stored value starts a fresh empty cache, so a corrupt entry is
        // dropped and then overwritten by the next sync.
        if (!TextUtils.isEmpty(netStatusStr)) {
            try {
                netStatus = JSON.parseObject(netStatusStr, NetStatusCache.class);
                ResponseWatchDebug.d(TAG, "netStatus  " + netStatus.toString());
            } catch (Exception e) {
                ResponseWatchDebug.d(TAG, "SharedPreferences 1  " + e.getMessage());
                netStatus = new NetStatusCache();
            }

        } else {
            ResponseWatchDebug.d(TAG, "SharedPreferences new NetStatusCache");
            netStatus = new NetStatusCache();
        }
    }

    public synchronized void addWatchedData(String domain, String uri, int status) {
        //添加数据更新 netStatus
        List<NetStatusCache.NetStatusZip> zipList = netStatus.getStatusList();
        // Example: domain "a.com", uri "/v1/x" and status 404 give "a.com;/v1/x;404"; the fixed
        // locale keeps the %d digits the same whatever the device locale.
        String key = String.format(Locale.CHINA, "%s;%s;%d", domain, uri, status);
        // Linear search: a matching key is incremented, otherwise a new entry with count 1 is
        // appended; either way the change is queued for persistence.
        for (int i = 0; i < zipList.size(); i++) {
            NetStatusCache.NetStatusZip netStatusZip = zipList.get(i);
            if (null != netStatusZip) {
                if (key.equals(netStatusZip.getKey())) {
                    netStatusZip.setCount(netStatusZip.getCount() + 1);
                    syncSharedPreferences();
                    return;
                }
            }
        }
        zipList.add(new NetStatusCache.NetStatusZip(key, 1));
        syncSharedPreferences();
    }

    /**
     * 保存并上传
     */
    void saveAndUpload() {
        // Any failure, including a network error, a non-numeric status part or an unset tag
        // provider, is logged and swallowed, and the counts stay cached for the next attempt.
        try {
            sendResponseLog();
        } catch (Exception e) {
            e.printStackTrace();
            ResponseWatchDebug.d(TAG, "db save exception: " + e.getMessage());
        }
    }


    /**
     * 发送 log
     */
    private synchronized void sendResponseLog() throws Exception {
        // The whole method holds the instance lock and execute() blocks on the network, so
        // addWatchedData callers wait until the request finishes.
        NetStatus netStatusToUpload = unZipNetStatus();
        ResponseWatchDebug.d(TAG, "转换完类型");
        // Nothing is sent when there are no entries (null) or when every entry is null or zero
        // (empty metrics).
        if (null == netStatusToUpload || ArrayUtils.isEmpty(netStatusToUpload.getMetrics())) {
            return;
        }
        // Snapshot of the uploaded counts, taken under the same lock as unZipNetStatus so both see
        // one state; it is subtracted from the live cache only on success.
        NetStatusCache netStatusCopy = netStatus.clone();//这次的值。作为上传的值
        // 发送网络请求
        ResponseWatchDebug.d(TAG, "真正开始发送");
        Response<ResponseBody> response = ResponseApi.getClientApi()
                .collectMetrics(netStatusToUpload)
                .execute();
        ResponseBody responseBody = response.body();
        // Only a present body that reports ok counts as delivered; any other outcome leaves the
        // cache unchanged, so the counts build up into the next upload.
        if (null != responseBody && responseBody.isOk()) {
            ResponseWatchDebug.d(TAG, "返回了我们的 Response");
            resetNetStatusCache(netStatusCopy);
            return;
        }
        if (null != responseBody) {
            ResponseWatchDebug.d(TAG, "失败 code " + responseBody.getErrorCode() + " message" + responseBody.getErrorMsg());
        } else {
            ResponseWatchDebug.d(TAG, "网络不通");
        }
    }


    public void setTagInterface(TagInterface tagInterface) {
        this.tagInterface = tagInterface;
    }


    /**
     * Rebuilds one request from the cache keys: each non-zero entry becomes a Metric tagged with
     * domain, URI and status, and the request carries the current time and device tags.
     */
    private NetStatus unZipNetStatus() {
        List<NetStatusCache.NetStatusZip> netStatusZips = netStatus.getStatusList();
        if (ArrayUtils.isEmpty(netStatusZips)) {
            return null;
        }
        NetStatus netStatus = new NetStatus();
        netStatus.setTime(System.currentTimeMillis());
        // tagInterface is dereferenced here, so it must be set before any upload that has pending
        // entries.
        netStatus.getTags().setApp(tagInterface.getAppName());
        netStatus.getTags().setCity(tagInterface.getCityCode());
        netStatus.getTags().setDeviceId(tagInterface.getDeviceId());
        netStatus.getTags().setNetwork(tagInterface.getNetWork());
        netStatus.getTags().setOperator(tagInterface.getOperator());
        List<NetStatus.Metric> metrics = netStatus.getMetrics();
        for (int i = 0; i < netStatusZips.size(); i++) {
            int count = null == netStatusZips.get(i) ? 0 : netStatusZips.get(i).getCount();
            // Zero counts come from earlier successful uploads, which subtract counts without
            // removing the entry.
            if (0 == count) {
                continue;
            }
            String key = netStatusZips.get(i).getKey();
            String[] keyValue = key.split(";");
            if (keyValue.length < 3) {
                continue;
            }
            String domain = keyValue[0];
            // Example: "a.com;/x;y;200" splits into four parts; domain is "a.com", uri is the text
            // between the first and last semicolons, "/x;y", and status is 200, so semicolons
            // inside the URI survive.
            String uri = key.substring(domain.length() + 1, key.lastIndexOf(';'));
            int status = Integer.valueOf(keyValue[keyValue.length - 1]);
            NetStatus.Metric.Fields fields = new NetStatus.Metric.Fields(count);
            NetStatus.Metric.Tag tags = new NetStatus.Metric.Tag(domain, uri, status);
            NetStatus.Metric metric = new NetStatus.Metric(tags, fields);
            metrics.add(metric);
        }
        return netStatus;
    }


    /**
     * Lowers the live entries that equal uploaded ones by the uploaded count and leaves them in
     * the list, possibly at zero, then persists the result.
     */
    private void resetNetStatusCache(NetStatusCache netStatusCopy) {
        // Nothing was uploaded, so there is nothing to subtract or persist.
        if (null == netStatusCopy || ArrayUtils.isEmpty(netStatusCopy.getStatusList())) {
            return;
        }
        List<NetStatusCache.NetStatusZip> netStatusZipsCopy = netStatusCopy.getStatusList();
        List<NetStatusCache.NetStatusZip> netStatusZipsCache = netStatus.getStatusList();
        //剔除 Copy 的同值
        for (int i = 0; i < netStatusZipsCopy.size(); i++) {
            for (int j = 0; j < netStatusZipsCache.size(); j++) {
                NetStatusCache.NetStatusZip netStatusZip = netStatusZipsCache.get(j);
                NetStatusCache.NetStatusZip netStatusZipC = netStatusZipsCopy.get(j);
                if (null == netStatusZip || null == netStatusZipC) {
                    continue;
                }
                if (netStatusZip.equals(netStatusZipsCopy.get(i))) {
                    netStatusZip.setCount(netStatusZip.getCount() - netStatusZipC.getCount());
                }
            }
        }
        syncSharedPreferences();
    }

    /**
     * The single-thread executor applies writes in submission order; each writes netStatus as it
     * was when the write was asked.
     */
    private synchronized void syncSharedPreferences() {
        // Serialized on the caller's thread under the lock, so the background task never reads
        // netStatus while another method is changing it.
        String json = JSON.toJSONString(netStatus);
        executor.execute(() -> {

            //Json 保存
            try {
                // apply() updates the preferences in memory and writes to disk asynchronously; any
                // exception here is only logged.
                netStatusPre.edit()
                        .putString(SPF_NETSTATUS, json)
                        .apply();
            } catch (Exception e) {
                ResponseWatchDebug.d(TAG, "SharedPreferences save exception: " + e.getMessage());
            }

        });
    }

}
