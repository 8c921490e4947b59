/*
 * Retrofit service for user profiles: creating an account, completing or editing a profile, and
 * fetching the device list and other users by id. Every call is a POST answered in the
 * ResultEntity envelope. The calls after register depend on the accessToken and userId that
 * ApiParamsInterceptor adds.
 */
package com.dormetia.odm.kissfit.logic.network.api;

import com.dormetia.odm.kissfit.logic.network.ResultEntity;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Unlike in ChildApi, sex is a String here, so the server receives whatever text the caller
 * builds.
 */
public interface UserApi {

    /**
     * timeZone is the raw UTC offset in seconds.
     */
    @POST("user/android/register.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> register(@Field("email") String email, @Field("password") String password,
                                                @Field("country") String country, @Field("timeZone") String timeZone);

    /**
     * Completes a profile with name, height, birthday, units and sex. Every value goes as a
     * string, so callers must format numbers and dates themselves.
     */
    @POST("user/android/complete-info.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> registerUnfinished(@Field("realName") String realName, @Field("height") String height,
                                                          @Field("birthday") String birthday, @Field("heightUnit") String heightUnit,
                                                          @Field("unit") String unit, @Field("sex") String sex);

    /**
     * Edits the current user, who may be a family member.
     */
    @POST("user/android/edit-info.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> editInfo(@Field("realName") String realName, @Field("height") String height,
                                                @Field("birthday") String birthday, @Field("heightUnit") String heightUnit,
                                                @Field("avatarUrl") String avatarUrl, @Field("unit") String unit);

    /**
     * data holds productList, the scale models the app may connect to.
     */
    @POST("user/android/device-list.d")
    Observable<Response<ResultEntity>> getBleDeviceList();

    /**
     * userIds are comma separated; data is an array of user summaries.
     */
    @POST("user/android/users-by-ids.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> getUserInfoByUserIds(@Field("userIds") String userIds);
}
