/*
 * Retrofit service for the account endpoints. Each call yields an Observable of the raw Retrofit
 * Response, so callers can check the HTTP status before unwrapping the ResultEntity envelope.
 */
package com.dormetia.odm.kissfit.logic.network.api;

import com.dormetia.odm.kissfit.logic.network.ResultEntity;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sign-in and the signed-in account's user list. Every reply's data holds isexistnode, userinfo
 * and, when isexistnode is true, the family members in nodes.
 */
public interface AccountApi {

    /**
     * A form-encoded POST, so email and password travel in the body, not in the URL.
     */
    @POST("account/android/login.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> login(@Field("email") String email, @Field("password") String password);

    /**
     * The account is the one ApiParamsInterceptor names.
     */
    @POST("account/android/user-info.d")
    Observable<Response<ResultEntity>> getNewUserINfo();
}
