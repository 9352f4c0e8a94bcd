/*
 * Mp service client whose access token can come from an injected WxAccessTokenProvider instead of
 * the library's own fetching. getAccessToken turns an expired cached token into a forced refresh.
 * It then either defers to the parent or asks the provider and writes the result back into the
 * config storage.
 */
package com.garneno.wxjava.manager;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.mp.api.impl.WxMpServiceHttpClientImpl;
import me.chanjar.weixin.mp.config.WxMpConfigStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WxMpServiceExtImpl extends WxMpServiceHttpClientImpl
{
    Logger log = LoggerFactory.getLogger(WxMpServiceExtImpl.class);

    private WxAccessTokenProvider provider;


    public WxMpServiceExtImpl()
    {
    }


    public WxMpServiceExtImpl(WxAccessTokenProvider provider)
    {
        this.provider = provider;
    }

    @Override
    public String getAccessToken(boolean forceRefresh) throws WxErrorException
    {
        WxMpConfigStorage config = this.getWxMpConfigStorage();

        // 当token过期时，强制刷新
        boolean accessTokenExpired = config.isAccessTokenExpired();
        forceRefresh = forceRefresh || accessTokenExpired;

        // Without a provider, for example after the no-argument constructor, the parent
        // implementation fetches the token.
        if (null == provider)
        {
            return super.getAccessToken(forceRefresh);
        }
        String accessToken = provider.get(forceRefresh, config.getAppId());

        if (null == accessToken || accessToken.isEmpty())
        {
            throw new WxErrorException("获取token失败");
        }
        // Caches the token with a 7000-second lifetime, so later calls to
        // config.isAccessTokenExpired() reflect it.
        config.updateAccessToken(accessToken, 7000);
        return accessToken;
    }

}
