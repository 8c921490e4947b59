/*
 * Retrofit service for the three reset steps. Each is a form-encoded POST keyed by email, and the
 * vcode checked in the second step must be sent again with the new password in the third.
 */
package com.dormetia.odm.kissfit.logic.network.api;

import com.dormetia.odm.kissfit.logic.network.ResultEntity;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Password reset: a code is mailed, checked, then sent again with the new password.
 */
public interface PasswordApi {

    @POST("password/android/send-code.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> verifyCodeEmail(@Field("email") String email);

    @POST("password/android/check-code.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> checkVerificationCode(@Field("email") String email, @Field("vcode") String vcode);

    /**
     * newPwd travels in the form body next to email and vcode, not in the URL.
     */
    @POST("password/android/reset.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> updatePwd(@Field("email") String email, @Field("vcode") String vcode,
                                                 @Field("newPwd") String newPwd);
}
