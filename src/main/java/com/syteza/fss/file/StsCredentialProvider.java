/*
 * Supplies the OSS client with fixed temporary credentials received from the permission service.
 * Each token request builds a new OSSFederationToken from the stored ak, sk and security token.
 * The expiry is converted by CloudManagerImpl.parseExpireTime, so every call returns the same
 * values.
 */
package com.syteza.fss.file;

import android.util.Log;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

class StsCredentialProvider extends OSSFederationCredentialProvider {
    final CloudManagerImpl manager;
    final String ak;
    final String sk;
    final String securityToken;
    final String expireTime;

    StsCredentialProvider(final CloudManagerImpl manager, final String ak, final String sk, final String securityToken, final String expireTime) {
        this.manager = manager;
        this.ak = ak;
        this.sk = sk;
        this.securityToken = securityToken;
        this.expireTime = expireTime;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        Log.d("Fss", "getFederationToken");
        return new OSSFederationToken(this.ak, this.sk, this.securityToken, CloudManagerImpl.parseExpireTime(this.expireTime).longValue());
    }
}
