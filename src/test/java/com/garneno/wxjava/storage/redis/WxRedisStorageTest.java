/*
 * Runs the manager with storage-type redis against a local Redis. It checks that mp and mini-app
 * services, configured or built on demand, get Redis-backed config storage, and that a stored mp
 * token lands in Redis under a key with the prefix and the app id. It also checks that a context
 * with only storage-type=redis still starts with a Redisson client.
 */
package com.garneno.wxjava.storage.redis;

import static org.assertj.core.api.Assertions.assertThat;

import cn.binarywang.wx.miniapp.api.WxMaService;
import cn.binarywang.wx.miniapp.config.impl.WxMaRedissonConfigImpl;

import com.garneno.wxjava.manager.WxManagerService;

import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.config.WxMpConfigStorage;
import me.chanjar.weixin.mp.config.impl.WxMpRedisConfigImpl;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Needs Redis on 127.0.0.1:6379.
 */
@SpringBootTest(properties = {
        "jk.wx.manager.storage-type=redis",
        "jk.wx.manager.redis.host=127.0.0.1",
        "jk.wx.manager.redis.prefix=wxtest",
        "jk.wx.manager.info-map.shop.app-id=wx-redis-mp",
        "jk.wx.manager.info-map.shop.secret=mp-secret",
        "jk.wx.manager.info-map.shop.type=mp",
        "jk.wx.manager.info-map.store.app-id=wx-redis-ma",
        "jk.wx.manager.info-map.store.secret=ma-secret",
        "jk.wx.manager.info-map.store.type=mini_app"})
class WxRedisStorageTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class TestApplication {
    }

    @Autowired
    WxManagerService manager;

    @Autowired
    WxRedissonClientFactory clientFactory;

    @Test
    void servicesKeepTheirTokenStateInRedisUnderThePrefix() {
        WxMpConfigStorage mpConfig = manager.getWxMpService("wx-redis-mp").getWxMpConfigStorage();
        assertThat(mpConfig).isInstanceOf(WxMpRedisConfigImpl.class);
        assertThat(manager.getWxMiniAppService("wx-redis-ma").getWxMaConfig()).isInstanceOf(WxMaRedissonConfigImpl.class);

        // nanoTime makes the token unique per run, so a value left in Redis by an earlier run
        // cannot satisfy the assertion.
        String token = "stored-token-" + System.nanoTime();
        // Writes through the Redis-backed storage rather than to Redis directly.
        mpConfig.updateAccessToken(token, 600);
        RedissonClient client = clientFactory.getClient();
        // Scans every key, so the check holds for any key layout that starts with the prefix and
        // names the app id; the values of those buckets must include the token.
        assertThat(client.getKeys().getKeysStream().filter(key -> key.startsWith("wxtest") && key.contains("wx-redis-mp"))
                .map(key -> client.getBucket(key).get())).contains(token);

        // wx-redis-demand is not configured, yet the service built on demand also gets
        // Redis-backed storage.
        WxMpService onDemand = manager.getWxMpService("wx-redis-demand");
        assertThat(onDemand.getWxMpConfigStorage()).isInstanceOf(WxMpRedisConfigImpl.class);
    }

    @Test
    void redisStorageStartsWithoutARedisBlock() {
        // A separate context with no jk.wx.manager.redis settings, so the defaults
        // (localhost:6379) apply; try-with-resources closes it when the check is done.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(TestApplication.class)
                .properties("jk.wx.manager.storage-type=redis").run()) {
            assertThat(context.getBean(WxRedissonClientFactory.class).getClient()).isNotNull();
            assertThat(context.getBean(WxManagerService.class)).isNotNull();
        }
    }
}
