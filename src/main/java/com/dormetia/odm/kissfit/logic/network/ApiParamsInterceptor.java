/*
 * An OkHttp interceptor that rewrites each outgoing URL before the chain goes on. getAccount,
 * which TokenRefreshInterceptor also uses, reads the account row from the local user table on
 * every call.
 */
package com.dormetia.odm.kissfit.logic.network;

import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signed-in account's access token and the current user's id to every request, as the
 * query parameters accessToken and userId. Before sign-in a request goes out unchanged.
 */
public class ApiParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The account is looked up per request, so a sign-in or sign-out takes effect on the very
        // next call without rebuilding the client.
        UserBase account = getAccount();
        if (account == null) {
            return chain.proceed(request);
        }
        // setQueryParameter replaces any value already present under the same name, so a request
        // that already carries accessToken or userId still ends up with exactly one of each.
        HttpUrl url = request.url().newBuilder()
                .setQueryParameter("accessToken", account.getAccessToken())
                .setQueryParameter("userId", String.valueOf(UserManager.getInstance().getCurrentUId()))
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    /**
     * The signed-in account is the main user of the current user's family; its row holds the
     * tokens from the login reply.
     */
    static UserBase getAccount() {
        return new UserQuery(1, new Object[]{UserManager.getInstance().getMainUserId()}).queryOne(UserBase.class);
    }
}
