/*
 * Builds WeChat official-account (mp) and mini-app services, choosing Redis-backed or default
 * config storage. The property-based create methods take an explicit Redisson client and prefix
 * and return the stock service classes. The appId-based public methods instead read three static
 * fields set by the setters, and return Ext services that fetch tokens through the shared token
 * provider. Those setters must run before the appId-based methods, since the fields are read at
 * call time. A service already built keeps the token provider it was constructed with.
 */
package com.garneno.wxjava.manager;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.api.impl.WxMaServiceImpl;
import cn.binarywang.wx.miniapp.config.WxMaConfig;
import cn.binarywang.wx.miniapp.config.impl.WxMaDefaultConfigImpl;
import cn.binarywang.wx.miniapp.config.impl.WxMaRedissonConfigImpl;

import com.garneno.wxjava.manager.properties.WxProperties;
import com.garneno.wxjava.storage.redis.WxRedissonClientFactory;

import java.util.Optional;

import me.chanjar.weixin.common.redis.RedissonWxRedisOps;
import me.chanjar.weixin.common.service.WxService;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;
import me.chanjar.weixin.mp.config.WxMpConfigStorage;
import me.chanjar.weixin.mp.config.impl.WxMpDefaultConfigImpl;
import me.chanjar.weixin.mp.config.impl.WxMpRedisConfigImpl;

import org.redisson.api.RedissonClient;

public class WxServiceFactory {
    /**
     * Shared, mutable static state read only by the appId-based builders; each may be null.
     */
    private static WxRedissonClientFactory wxRedissonClientFactory;
    private static WxAccessTokenProvider provider;
    private static WxConfigProvider configProvider;

    public static WxService create(WxProperties prop) {
        // A null client makes each private builder use default storage instead of Redis.
        return create(prop, null, null);
    }

    public static WxService create(WxProperties prop, RedissonClient redissonClient, String redisPrefix) {
        WxService service = null;
        // Types other than mp and mini_app hit default and return null; a null type throws
        // NullPointerException in the switch.
        switch (prop.getType()) {
            case mp:
                service = createMpService(prop, redissonClient, redisPrefix);
                break;
            case mini_app:
                service = createMiniAppService(prop, redissonClient, redisPrefix);
                break;
            default:
                break;
        }
        return service;
    }

    public static WxMpService createMpService(String appId) {
        WxMpDefaultConfigImpl config;
        // Redis storage is chosen only when the factory is set and currently yields a client.
        if (null != wxRedissonClientFactory && null != wxRedissonClientFactory.getClient()) {
            RedissonClient client = wxRedissonClientFactory.getClient();
            RedissonWxRedisOps redisOps = new RedissonWxRedisOps(client);
            config = new WxMpRedisConfigImpl(redisOps, null);
        } else {
            config = new WxMpDefaultConfigImpl();
        }
        config.setAppId(appId);
        // Without a config provider, the token, AES key and redirect URI stay unset. A provider
        // returning null for this appId sets each to null through the Optional.
        if (null != configProvider) {
            WxConfigProvider.WxConfig wxConfig = configProvider.get(appId);
            Optional<WxConfigProvider.WxConfig> optionalWxConfig = Optional.ofNullable(wxConfig);
            config.setToken(optionalWxConfig.map(WxConfigProvider.WxConfig::getToken).orElse(null));
            config.setAesKey(optionalWxConfig.map(WxConfigProvider.WxConfig::getAesKey).orElse(null));
            config.setOauth2redirectUri(optionalWxConfig.map(WxConfigProvider.WxConfig::getRedirectUri).orElse(null));
            config.setSecret(appId);
        }
        // The static token provider is captured now and passed on even if it is null.
        WxMpService service = new WxMpServiceExtImpl(provider);
        service.setWxMpConfigStorage(config);
        return service;
    }

    public static WxMaService createMiniAppService(String appId) {
        WxMaDefaultConfigImpl config;
        if (null != wxRedissonClientFactory && null != wxRedissonClientFactory.getClient()) {
            RedissonClient client = wxRedissonClientFactory.getClient();
            // Unlike the mp path, the client is handed over directly rather than wrapped in
            // RedissonWxRedisOps.
            config = new WxMaRedissonConfigImpl(client, null);
        } else {
            config = new WxMaDefaultConfigImpl();
        }
        config.setAppid(appId);
        if (null != configProvider) {
            WxConfigProvider.WxConfig wxConfig = configProvider.get(appId);
            Optional<WxConfigProvider.WxConfig> optionalWxConfig = Optional.ofNullable(wxConfig);
            config.setToken(optionalWxConfig.map(WxConfigProvider.WxConfig::getToken).orElse(null));
            config.setAesKey(optionalWxConfig.map(WxConfigProvider.WxConfig::getAesKey).orElse(null));
            // Mini-app config carries a message data format instead of a redirect URI, and this
            // path sets no secret.
            config.setMsgDataFormat(optionalWxConfig.map(WxConfigProvider.WxConfig::getMsgDataFormat).orElse(null));
        }
        // With a null token provider, WxMaServiceExtImpl falls back to the inherited token fetch.
        WxMaService service = new WxMaServiceExtImpl(provider);
        service.setWxMaConfig(config);
        return service;
    }

    private static WxMpService createMpService(WxProperties prop, RedissonClient client, String redisPrefix) {
        RedissonWxRedisOps redisOps = new RedissonWxRedisOps(client);
        WxMpDefaultConfigImpl config;
        // Only the client decides the storage; redisPrefix matters only when a client is given.
        if (null == client) {
            config = new WxMpDefaultConfigImpl();
        } else {
            config = new WxMpRedisConfigImpl(redisOps, redisPrefix);
        }
        config.setAppId(prop.getAppId());
        config.setSecret(prop.getSecret());
        // The plain WxMpServiceImpl is used here, so the static token provider plays no part on
        // this path.
        WxMpService service = new WxMpServiceImpl();
        service.setWxMpConfigStorage(config);
        return service;
    }

    private static WxMaService createMiniAppService(WxProperties prop, RedissonClient client, String redisPrefix) {
        WxMaDefaultConfigImpl config;
        if (null == client) {
            config = new WxMaDefaultConfigImpl();
        } else {
            config = new WxMaRedissonConfigImpl(client, redisPrefix);
        }
        config.setAppid(prop.getAppId());
        config.setSecret(prop.getSecret());
        // The stock mini-app service is used, so tokens come from the library's own fetch, not the
        // static provider.
        WxMaService service = new WxMaServiceImpl();
        service.setWxMaConfig(config);
        return service;
    }

    /**
     * Affects only services built after this call by the appId-based methods.
     */
    public static void setWxRedissonClientFactory(WxRedissonClientFactory wxRedissonClientFactory) {
        WxServiceFactory.wxRedissonClientFactory = wxRedissonClientFactory;
    }

    public static void setProvider(WxAccessTokenProvider provider) {
        WxServiceFactory.provider = provider;
    }

    public static void setConfigProvider(WxConfigProvider configProvider) {
        WxServiceFactory.configProvider = configProvider;
    }
}
