/*
 * Builds one OkHttp client and one Retrofit instance and hands out API service implementations
 * from it. Requests pass through ApiParamsInterceptor and then TokenRefreshInterceptor, in the
 * order they were added. Response bodies are converted with fastjson, and calls can return RxJava
 * 2 types. getInstance gives the lazily created holder instance, and createService reads the
 * static retrofit field.
 */
package com.dormetia.odm.kissfit.common;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import com.dormetia.odm.kissfit.logic.network.ApiParamsInterceptor;
import com.dormetia.odm.kissfit.logic.network.TokenRefreshInterceptor;

public class RetrofitClient {

    private OkHttpClient okHttpClient;
    /**
     * Static, so building another RetrofitClient through the public constructor replaces the
     * Retrofit used by createService on every instance.
     */
    private static Retrofit retrofit;

    private static class SingletonHolder{
        private static RetrofitClient instance = new RetrofitClient();
    }

    public RetrofitClient(){
        initClient();
    }

    private void initClient(){
        okHttpClient = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .addInterceptor(new ApiParamsInterceptor())
                .addInterceptor(new TokenRefreshInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .baseUrl(ApiConfig.baseUrl)
                .build();
    }

    public static RetrofitClient getInstance() {
        return SingletonHolder.instance;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }



}
