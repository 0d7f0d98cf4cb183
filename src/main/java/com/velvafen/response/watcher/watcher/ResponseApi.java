/*
 * Declares the single endpoint, a POST of a NetStatus to "metrics"; fastjson converts both the
 * request body and the ResponseBody answer.
 */
package com.velvafen.response.watcher.watcher;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.velvafen.response.watcher.ResponseWatchUtil;
import com.velvafen.response.watcher.entity.NetStatus;
import com.velvafen.response.watcher.http.pojo.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The collection server's API, at the base URL given to ResponseWatchUtil.init.
 */
public interface ResponseApi {

    @POST("metrics")
    Call<ResponseBody> collectMetrics(@Body NetStatus netStatus);

    /**
     * Builds a new client on every call from the current base URL, so init must run first;
     * Retrofit rejects a base URL that does not end in "/".
     */
    static ResponseApi getClientApi() {
        return new Retrofit.Builder()
                .baseUrl(ResponseWatchUtil.getBaseUrl())
                .addConverterFactory(new Retrofit2ConverterFactory())
                .build()
                .create(ResponseApi.class);
    }
}
