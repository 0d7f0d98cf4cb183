/*
 * Runs ResponseHelper end to end under Robolectric, with a MockWebServer answering as the
 * collection server. Each test starts from a fresh singleton pointed at that server and records
 * counts with addWatchedData. It then reads the counts back from SharedPreferences or from the
 * posted request bodies. The one-hour period in setUp keeps the timer from firing, so uploads
 * happen only when a test calls saveAndUpload.
 */
package com.velvafen.response.watcher.watcher;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvafen.response.watcher.ResponseWatchUtil;
import com.velvafen.response.watcher.entity.NetStatusCache;
import com.velvafen.response.watcher.inter.TagInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.ExecutorService;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ResponseHelperTest {
    private static final String OK = "{errorCode:0}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        start(3600);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts anew; each tag is its getter's name. */
    private void start(long period) throws Exception {
        ResponseWatchUtil.init(RuntimeEnvironment.getApplication(), server.url("/").toString(), period);
        Field field = ResponseHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Clearing the singleton makes getInstance build a new helper, which reloads the stored
        // counts.
        field.set(null, null);
        ResponseHelper.getInstance().setTagInterface((TagInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TagInterface.class}, (proxy, method, args) -> method.getName()));
    }

    /** The stored counts, once pending writes are done. */
    private static NetStatusCache stored() throws Exception {
        Field field = ResponseHelper.class.getDeclaredField("executor");
        field.setAccessible(true);
        ((ExecutorService) field.get(ResponseHelper.getInstance())).submit(() -> { }).get();
        return JSON.parseObject(prefs().getString("netstatus", ""), NetStatusCache.class);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("spf_response_repository", Context.MODE_PRIVATE);
    }

    /** Uploads and returns the first metric posted. */
    private JSONObject upload(String answer) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        ResponseHelper.getInstance().saveAndUpload();
        // takeRequest returns null after five seconds with no request, which fails here as a
        // NullPointerException.
        JSONObject body = JSON.parseObject(server.takeRequest(5, SECONDS).getBody().readUtf8());
        assertEquals(JSON.parseObject("{app:'getAppName',city:'getCityCode',deviceId:'getDeviceId',"
                + "network:'getNetWork',operator:'getOperator'}"), body.get("tags"));
        return body.getJSONArray("metrics").getJSONObject(0);
    }

    @Test
    public void startUploadsAtThePeriod() throws Exception {
        start(1);
        ResponseHelper.getInstance().addWatchedData("a.com", "/x", 200);
        server.enqueue(new MockResponse().setBody(OK));
        // With a period of 1 the timer fires after one second, so this request comes from the
        // scheduler, not from a direct call.
        assertEquals("/metrics", server.takeRequest(5, SECONDS).getPath());
    }

    @Test
    public void recordCountsPerKeyAndStoresThem() throws Exception {
        ResponseHelper.getInstance().addWatchedData("a.com", "/x", 200);
        ResponseHelper.getInstance().addWatchedData("a.com", "/x", 500);
        ResponseHelper.getInstance().addWatchedData("a.com", "/x", 200);
        // Counts merge by key: the two 200s give 2, the 500 gets its own entry, and entries keep
        // the order in which they were first recorded.
        assertEquals("[{\"count\":2,\"key\":\"a.com;/x;200\"},{\"count\":1,\"key\":\"a.com;/x;500\"}]",
                JSON.toJSONString(stored().getStatusList()));
    }

    @Test
    public void newStartRestoresCountsOrStartsEmpty() throws Exception {
        // The null entry is not posted, and the stored 3 plus one new record gives 4.
        prefs().edit().putString("netstatus", "{statusList:[null,{key:'b.com;/y;404',count:3}]}").commit();
        start(3600);
        ResponseHelper.getInstance().addWatchedData("b.com", "/y", 404);
        assertEquals(4, upload(OK).getJSONObject("fields").getIntValue("count"));

        // Unparseable stored JSON still lets startup succeed with no counts, so nothing is posted
        // and the request count stays at 1.
        prefs().edit().putString("netstatus", "{not json").commit();
        start(3600);
        ResponseHelper.getInstance().saveAndUpload();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void uploadSendsCountsThenSubtractsThem() throws Exception {
        ResponseHelper.getInstance().addWatchedData("a.com", "/x", 200);
        ResponseHelper.getInstance().addWatchedData("a.com", "/x", 200);
        assertEquals(JSON.parseObject("{tags:{domain:'a.com',uri:'/x',status:200},fields:{count:2}}"), upload(OK));

        // The uri contains ";", the key separator, and still comes back intact.
        ResponseHelper.getInstance().addWatchedData("a.com", "/y;v=1", 500);
        assertEquals(JSON.parseObject("{tags:{domain:'a.com',uri:'/y;v=1',status:500},fields:{count:1}}"), upload(OK));
        // An accepted upload leaves the entry stored with count 0; a cache where every count is 0
        // posts nothing, so the request count stays at 2.
        assertEquals(0, stored().getStatusList().get(1).getCount());
        ResponseHelper.getInstance().saveAndUpload();
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void errorOrNoAnswerKeepsCounts() throws Exception {
        ResponseHelper.getInstance().addWatchedData("a.com", "/x", 200);
        upload("{errorCode:3,errorMsg:'full'}");
        // An HTTP 500 is the second failure; this takeRequest consumes it so the next upload reads
        // its own request.
        server.enqueue(new MockResponse().setResponseCode(500));
        ResponseHelper.getInstance().saveAndUpload();
        server.takeRequest();
        // Neither failure subtracted anything, so the count is still 1.
        assertEquals(1, upload(OK).getJSONObject("fields").getIntValue("count"));
    }
}
