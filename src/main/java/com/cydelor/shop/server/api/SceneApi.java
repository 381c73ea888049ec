/*
 * Retrofit service that sends a GET to sns/sceneApi/{api}, with each map entry sent as a query
 * parameter.
 */
package com.cydelor.shop.server.api;

import com.cydelor.shop.server.response.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface SceneApi {
    @GET("sns/sceneApi/{api}")
    Call<BaseResponse> request(@Path("api") String api, @QueryMap Map<String, String> paramsMap);
}
