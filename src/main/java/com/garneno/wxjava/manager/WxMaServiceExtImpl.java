/*
 * Extends the HTTP-client mini-app service so its access token can come from an external
 * WxAccessTokenProvider. With no provider, it falls back to the inherited token fetch; with one,
 * the fetched token is written back into the service's config.
 */
package com.garneno.wxjava.manager;

import cn.binarywang.wx.miniapp.api.impl.WxMaServiceHttpClientImpl;
import cn.binarywang.wx.miniapp.config.WxMaConfig;

import me.chanjar.weixin.common.error.WxErrorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WxMaServiceExtImpl extends WxMaServiceHttpClientImpl {
    Logger log = LoggerFactory.getLogger(WxMaServiceExtImpl.class);
    private WxAccessTokenProvider provider;

    public WxMaServiceExtImpl() {
    }

    public WxMaServiceExtImpl(WxAccessTokenProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getAccessToken(boolean forceRefresh) throws WxErrorException {
        final WxMaConfig config = this.getWxMaConfig();
        boolean accessTokenExpired = config.isAccessTokenExpired();
        // An expired cached token counts as a forced refresh, so the flag sent to the provider or
        // to super is true whenever the token has expired (false || true gives true).
        forceRefresh = forceRefresh || accessTokenExpired;
        if (null == provider) {
            return super.getAccessToken(forceRefresh);
        }
        String accessToken = provider.get(forceRefresh, config.getAppid());
        if (null == accessToken || accessToken.isEmpty()) {
            throw new WxErrorException("获取token失败");
        }
        // The token is stored with a lifetime of 7000, so the next call's isAccessTokenExpired
        // check reflects this provider-supplied token.
        config.updateAccessToken(accessToken, 7000);
        return accessToken;
    }

}
