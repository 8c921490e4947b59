/*
 * Retrofit service to add and remove family members. Both calls are form-encoded POSTs, and the
 * owning account comes only from the query parameters ApiParamsInterceptor adds.
 */
package com.dormetia.odm.kissfit.logic.network.api;

import com.dormetia.odm.kissfit.logic.network.ResultEntity;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Family members under the signed-in account.
 */
public interface ChildApi {

    /**
     * data holds userinfo, the new member.
     */
    @POST("child/android/add.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> registerChild(@Field("realName") String realName, @Field("relevanceName") short relevanceName,
                                                     @Field("sex") short sex, @Field("height") String height,
                                                     @Field("avatarUrl") String avatarUrl, @Field("unit") String unit,
                                                     @Field("birthday") String birthday, @Field("heightUnit") String heightUnit);

    /**
     * childId is sent as text, so callers convert the member's numeric id themselves; the reply
     * arrives in the usual ResultEntity envelope.
     */
    @POST("child/android/delete.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> delChild(@Field("childId") String childId);
}
