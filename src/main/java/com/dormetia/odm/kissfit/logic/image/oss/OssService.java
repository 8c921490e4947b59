/*
 * Retrofit endpoint that posts a form field named code to fetch temporary storage credentials;
 * OssTokenProvider calls it synchronously.
 */
package com.dormetia.odm.kissfit.logic.image.oss;

import com.dormetia.odm.kissfit.logic.network.ResultEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OssService {

    @POST("sts/android/for-oss.d")
    @FormUrlEncoded
    Call<ResultEntity> getOss(@Field("code") String code);



}
