package com.dormetia.odm.kissfit.logic.network.api;

import com.dormetia.odm.kissfit.logic.network.ResultEntity;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Weight records of the current user.
 */
public interface ScaleApi {

    /**
     * weights is a JSON array of upload forms (WeightInfo.getUploadWeightinfo).
     */
    @POST("scale/android/save.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> save(@Field("weights") String weights, @Field("country") String country);

    /**
     * Records changed since syncTime (0 for all); data holds rows and the new syncTime.
     */
    @POST("scale/android/weight-infos.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> getWeightInfos(@Field("syncTime") String syncTime);

    /**
     * Daily chart rows changed since syncTime; data holds rows and the new syncTime.
     */
    @POST("scale/android/weight-charts.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> getWeightCahrts(@Field("syncTime") String syncTime);

    /**
     * A record is named by its time stamp in seconds.
     */
    @POST("scale/android/delete.d")
    @FormUrlEncoded
    Observable<Response<ResultEntity>> delete(@Field("timeStamp") int timeStamp);
}
