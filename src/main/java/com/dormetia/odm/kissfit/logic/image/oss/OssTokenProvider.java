/*
 * Supplies the storage SDK with federation tokens. Each call makes a fresh credentials request and
 * builds a token from the four fields in its data. It returns null when any step fails.
 */
package com.dormetia.odm.kissfit.logic.image.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OssTokenProvider extends OSSFederationCredentialProvider {
    @Override
    public OSSFederationToken getFederationToken() {
        OSSFederationToken tokenTmp = null;
        OssService ossService = RetrofitClient.getInstance().createService(OssService.class);
        try {
            Call<ResultEntity> call = ossService.getOss("1001");
            // execute blocks the calling thread until the response arrives.
            Response<ResultEntity> response = call.execute();
            // A null body throws here. Null data becomes the text null, which is not a JSON
            // object, and getString throws if any of the four keys is missing. All of these land
            // in the catch, so the method returns null.
            JSONObject object = new JSONObject("" + response.body().getData());
            String accessKeyId = object.getString("AccessKeyId");
            String accessKeySecret = object.getString("AccessKeySecret");
            String securityToken = object.getString("SecurityToken");
            String expiration = object.getString("Expiration");
            tokenTmp = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken,
                    expiration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tokenTmp;
    }
}
