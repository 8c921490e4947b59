/*
 * Retrofit service with a single POST that takes no parameters and returns the contact texts in
 * the standard envelope.
 */
package com.dormetia.odm.kissfit.logic.network.api;

import com.dormetia.odm.kissfit.logic.network.ResultEntity;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.POST;

public interface AppInfoApi {

    /**
     * data maps "Contact", "Cooperation:", "Feedback:" and "Website:" to their texts.
     */
    @POST("app/android/contact.d")
    Observable<Response<ResultEntity>> aboutKissFitInfo();
}
