/*
 * Builds the WxManagerService beans from the bound WxManagerProperties: each info map entry
 * becomes one WxService made by WxServiceFactory.create and registered under its app id and type.
 * A separate bean hands the optional Redisson factory, access-token provider and config provider
 * to WxServiceFactory through its static setters. The @Primary manager service takes its
 * RedissonClient from WxRedissonClientFactory and its key prefix from the redis properties. The
 * other manager service passes null for both.
 */
package com.garneno.wxjava.manager.configuration;

import com.garneno.wxjava.manager.WxAccessTokenProvider;
import com.garneno.wxjava.manager.WxConfigProvider;
import com.garneno.wxjava.manager.WxManagerService;
import com.garneno.wxjava.manager.WxServiceFactory;
import com.garneno.wxjava.manager.properties.WxManagerProperties;
import com.garneno.wxjava.manager.properties.WxProperties;
import com.garneno.wxjava.storage.redis.WxRedissonClientFactory;

import java.util.Map;

import me.chanjar.weixin.common.service.WxService;

import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * <p>
 * 原生WxJava-SDK自动配置类
 */
@EnableConfigurationProperties(WxManagerProperties.class)
public class WxAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(WxAutoConfiguration.class);

    private final WxManagerProperties properties;

    public WxAutoConfiguration(WxManagerProperties properties) {
        this.properties = properties;
        if (log.isDebugEnabled()) {
            log.debug(properties.toString());
        }
    }

    /**
     * Each collaborator is optional, so a missing one reaches WxServiceFactory's static setter as
     * null. The bean itself is null; the method exists only for these setter calls.
     */
    @Bean
    @SuppressWarnings("unused")
    public Object initWxServiceFactory(@Autowired(required = false) WxRedissonClientFactory wxRedissonClientFactory,
                                       @Autowired(required = false) WxAccessTokenProvider provider,
                                       @Autowired(required = false) WxConfigProvider configProvider) {
        WxServiceFactory.setWxRedissonClientFactory(wxRedissonClientFactory);
        WxServiceFactory.setProvider(provider);
        WxServiceFactory.setConfigProvider(configProvider);
        return null;
    }

    /**
     * Needs a WxRedissonClientFactory bean, which WxRedisAutoConfiguration defines in redis
     * storage mode. Its client and the redis prefix are passed to every WxServiceFactory.create
     * call.
     */
    @Bean
    @Primary
    @SuppressWarnings("unused")
    public WxManagerService wxManagerService(WxRedissonClientFactory wxRedissonClientFactory) {
        String redisPrefix = properties.getRedis().getPrefix();
        return createWxManagerService(properties, wxRedissonClientFactory.getClient(), redisPrefix);
    }

    /**
     * Same construction, with null passed to WxServiceFactory.create for both the RedissonClient
     * and the prefix.
     */
    @Bean
    public WxManagerService wxManagerService() {
        return createWxManagerService(properties, null, null);
    }

    /**
     * 构造WxService
     */
    private WxManagerService createWxManagerService(WxManagerProperties managerProperties, RedissonClient redissonClient, String redisPrefix) {
        WxManagerService managerService = new WxManagerService();
        // With no configured apps, the manager is returned with nothing registered.
        if(managerProperties.getInfoMap().isEmpty()){
            return managerService;
        }
        // getInfoMap rebuilds the map keyed by each WxProperties appId, so the key below is the
        // app id, not the entry name used in configuration.
        Map<String, WxProperties> wxInfoMap = managerProperties.getInfoMap();
        wxInfoMap.forEach( (appId,prop) -> {
            WxService service = WxServiceFactory.create(prop, redissonClient, redisPrefix);
            // A null service is logged and skipped, and the remaining apps are still registered.
            if (null != service) {
                managerService.initWxService(appId, prop.getType(), service);
            } else {
                log.warn("create wx-service fail,with name: {}", appId);
            }
        });
        return managerService;
    }
}
