/*
 * Acts after the request has gone out. It reads a copy of the reply. Only for the expired-token
 * code does it call the refresh endpoint through the same chain, store the new tokens on the
 * account row and on the in-memory current user, and repeat the original request. Callers get the
 * first reply, a copy of it rebuilt from its text, or the reply to the retry.
 */
package com.dormetia.odm.kissfit.logic.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.common.ApiConfig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * When a reply says the access token has expired, renews it with the stored refresh token, saves
 * both tokens on the account's row and sends the request once more. If the renewal fails, the
 * first reply is returned.
 */
public class TokenRefreshInterceptor implements Interceptor {
    private static final String TAG = "TokenRefreshInterceptor";
    /**
     * Result code of an unauthorized request, which is what an expired access token gets.
     */
    public static final int CODE_TOKEN_EXPIRED = 2;
    /**
     * Resolved against ApiConfig.baseUrl, so it must stay relative, with no leading slash, for the
     * base path to be kept.
     */
    public static final String REFRESH_PATH = "account/android/refresh-token.d";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // peekBody copies the body without consuming it, so the first reply can still be returned
        // unread when no refresh happens.
        String text = response.peekBody(Long.MAX_VALUE).string();
        UserBase account;
        // A reply that is not an envelope gets -1 from codeOf and passes through. The account is
        // read only when the code is the expired one.
        if (codeOf(text) != CODE_TOKEN_EXPIRED || (account = ApiParamsInterceptor.getAccount()) == null
                || CommonUtil.isNull(account.getRefreshToken())) {
            return response;
        }
        // The content type is saved before the close so the body can be rebuilt from text if the
        // refresh fails.
        MediaType type = response.body().contentType();
        response.close();

        Request refresh = new Request.Builder()
                .url(HttpUrl.get(ApiConfig.baseUrl).resolve(REFRESH_PATH))
                .post(new FormBody.Builder()
                        .add("userId", String.valueOf(account.getUserId()))
                        .add("refreshToken", account.getRefreshToken())
                        .build())
                .build();
        String refreshText = chain.proceed(refresh).body().string();
        if (codeOf(refreshText) != 0) {
            AppLogger.error(TAG, "token refresh failed: " + refreshText);
            // The closed first reply is rebuilt from its saved text, so callers still read the
            // original expired-token error.
            return response.newBuilder().body(ResponseBody.create(type, text)).build();
        }
        JSONObject data = JSON.parseObject(refreshText).getJSONObject("data");
        account.setAccessToken(data.getString("accessToken"));
        account.setRefreshToken(data.getString("refreshToken"));
        new UserQuery().update(account);
        UserBase current = UserManager.getInstance().getCurrentUser();
        // The tokens are copied onto the cached current user only when that user is the account
        // itself rather than a family member, so in-memory reads match the database.
        if (current.getUserId() == account.getUserId()) {
            current.setAccessToken(account.getAccessToken());
            current.setRefreshToken(account.getRefreshToken());
        }

        // Only accessToken is replaced; userId and every other parameter keep their values from
        // the first request.
        HttpUrl url = request.url().newBuilder().setQueryParameter("accessToken", account.getAccessToken()).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    /**
     * The result code of a reply envelope, or -1 when the text is not one.
     */
    private static int codeOf(String text) {
        try {
            return JSON.parseObject(text, ResultEntity.class).getResult().getCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
