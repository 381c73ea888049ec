package com.cydelor.shop.server;

import android.content.Context;

import com.cydelor.shop.server.api.SceneApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's server APIs. The server's base URL is the setting "shop.server.url" (a system
 * property); without it requests go to a name that never resolves and fail as an unreachable server.
 */
public class ShopServerApi {
    private static ShopServerApi instance;
    private final String baseUrl;
    private final SceneApi sceneApi;

    private ShopServerApi(String baseUrl) {
        this.baseUrl = baseUrl;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        sceneApi = retrofit.create(SceneApi.class);
    }

    /** Built again when the setting has changed. */
    public static synchronized ShopServerApi getInstance(Context context) {
        String url = System.getProperty("shop.server.url", "http://shop.invalid/");
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ShopServerApi(url);
        }
        return instance;
    }

    public SceneApi getSceneApi() {
        return sceneApi;
    }
}
