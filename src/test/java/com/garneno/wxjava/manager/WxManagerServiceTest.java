/*
 * Boots a test context with three configured accounts (mp, mini app, cp) and test token and config
 * providers, then checks the manager's lookups. Configured accounts are registered by app id, and
 * unknown ids give null or WxServiceNotFoundException. A second registration keeps the first
 * service, and unconfigured mp and mini-app ids are built on demand from the providers. Concurrent
 * on-demand lookups share one instance.
 */
package com.garneno.wxjava.manager;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.binarywang.wx.miniapp.api.WxMaService;

import com.garneno.wxjava.manager.exception.WxServiceNotFoundException;
import com.garneno.wxjava.manager.properties.WxTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.LockSupport;

import me.chanjar.weixin.common.error.WxErrorException;
import me.chanjar.weixin.common.service.WxService;
import me.chanjar.weixin.mp.api.WxMpService;
import me.chanjar.weixin.mp.api.impl.WxMpServiceImpl;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;

/**
 * The corp entry has type cp; the first test expects no service for it.
 */
@SpringBootTest(properties = {
        "jk.wx.manager.info-map.shop.app-id=wx-settings-mp",
        "jk.wx.manager.info-map.shop.secret=mp-secret",
        "jk.wx.manager.info-map.shop.type=mp",
        "jk.wx.manager.info-map.store.app-id=wx-settings-ma",
        "jk.wx.manager.info-map.store.secret=ma-secret",
        "jk.wx.manager.info-map.store.type=mini_app",
        "jk.wx.manager.info-map.corp.app-id=wx-settings-cp",
        "jk.wx.manager.info-map.corp.secret=cp-secret",
        "jk.wx.manager.info-map.corp.type=cp"})
class WxManagerServiceTest {

    // The token provider appends appId:forceRefresh here. The list is shared by every test and
    // never cleared, so assertions check it only with contains.
    static final List<String> TOKEN_REQUESTS = new ArrayList<>();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class TestApplication {

        @Bean
        WxAccessTokenProvider accessTokenProvider() {
            // Returns token-of-<appId>, or an empty string for ids starting with wx-empty, which
            // the third test expects to surface as WxErrorException from getAccessToken.
            return (forceRefresh, appId) -> {
                TOKEN_REQUESTS.add(appId + ":" + forceRefresh);
                return appId.startsWith("wx-empty") ? "" : "token-of-" + appId;
            };
        }

        @Bean
        WxConfigProvider configProvider() {
            return appId -> {
                if (appId.startsWith("wx-race")) {
                    // The 300 ms pause keeps building a wx-race service slow, so the four
                    // concurrent lookups overlap while the first is still being built; without it
                    // they could run one after another and the shared-instance check would prove
                    // nothing.
                    LockSupport.parkNanos(300_000_000L);
                }
                WxConfigProvider.WxConfig config = new WxConfigProvider.WxConfig();
                config.setToken("tk-" + appId);
                config.setAesKey("aes-" + appId);
                config.setRedirectUri("https://example.com/" + appId);
                config.setMsgDataFormat("JSON");
                return config;
            };
        }
    }

    @Autowired
    WxManagerService manager;

    @Test
    void accountsFromSettingsAreRegisteredByAppId() {
        WxService mp = manager.getWxService("wx-settings-mp");
        assertThat(mp).isInstanceOf(WxMpService.class);
        assertThat(((WxMpService) mp).getWxMpConfigStorage().getAppId()).isEqualTo("wx-settings-mp");
        assertThat(((WxMpService) mp).getWxMpConfigStorage().getSecret()).isEqualTo("mp-secret");

        WxService ma = manager.getWxService("wx-settings-ma");
        assertThat(ma).isInstanceOf(WxMaService.class);
        assertThat(((WxMaService) ma).getWxMaConfig().getAppid()).isEqualTo("wx-settings-ma");
        assertThat(((WxMaService) ma).getWxMaConfig().getSecret()).isEqualTo("ma-secret");

        // The cp account gets no service, and the one-argument lookup returns null rather than
        // throwing.
        assertThat(manager.getWxService("wx-settings-cp")).isNull();
    }

    @Test
    void unknownAppIdsAndSecondRegistrations() {
        assertThat(manager.getWxService("wx-unknown")).isNull();
        // With false as the second argument, each lookup throws for the unknown id, where the
        // one-argument getWxService gives null.
        assertThatThrownBy(() -> manager.getWxService("wx-unknown", false)).isInstanceOf(WxServiceNotFoundException.class);
        assertThatThrownBy(() -> manager.getWxMpService("wx-unknown", false)).isInstanceOf(WxServiceNotFoundException.class);
        assertThatThrownBy(() -> manager.getWxMiniAppService("wx-unknown", false)).isInstanceOf(WxServiceNotFoundException.class);

        WxService first = manager.getWxService("wx-settings-mp");
        // Registering another service under an app id already in use is ignored; the lookups below
        // still return the first instance.
        manager.initWxService("wx-settings-mp", WxTypeEnum.mp, new WxMpServiceImpl());
        assertThat(manager.getWxService("wx-settings-mp")).isSameAs(first);
        assertThat(manager.getWxMpService("wx-settings-mp")).isSameAs(first);
    }

    @Test
    void onDemandServicesUseTheApplicationsProviders() throws WxErrorException {
        // wx-demand-mp is not configured, so this builds a WxMpServiceExtImpl from the two test
        // providers, and the last assertion of the block shows it is cached.
        WxMpService mp = manager.getWxMpService("wx-demand-mp");
        assertThat(mp).isInstanceOf(WxMpServiceExtImpl.class);
        assertThat(mp.getWxMpConfigStorage().getToken()).isEqualTo("tk-wx-demand-mp");
        assertThat(mp.getWxMpConfigStorage().getAesKey()).isEqualTo("aes-wx-demand-mp");
        assertThat(mp.getWxMpConfigStorage().getOauth2redirectUri()).isEqualTo("https://example.com/wx-demand-mp");
        assertThat(mp.getAccessToken()).isEqualTo("token-of-wx-demand-mp");
        // The recorded entry shows the provider was called for this id with forceRefresh true.
        assertThat(TOKEN_REQUESTS).contains("wx-demand-mp:true");
        assertThat(manager.getWxMpService("wx-demand-mp")).isSameAs(mp);

        WxMaService ma = manager.getWxMiniAppService("wx-demand-ma");
        assertThat(ma).isInstanceOf(WxMaServiceExtImpl.class);
        assertThat(ma.getWxMaConfig().getToken()).isEqualTo("tk-wx-demand-ma");
        assertThat(ma.getWxMaConfig().getAesKey()).isEqualTo("aes-wx-demand-ma");
        assertThat(ma.getWxMaConfig().getMsgDataFormat()).isEqualTo("JSON");
        assertThat(ma.getAccessToken()).isEqualTo("token-of-wx-demand-ma");
        assertThat(TOKEN_REQUESTS).contains("wx-demand-ma:true");
        assertThat(manager.getWxMiniAppService("wx-demand-ma")).isSameAs(ma);

        // An empty token from the provider makes getAccessToken throw for both service kinds.
        assertThatThrownBy(() -> manager.getWxMpService("wx-empty-mp").getAccessToken()).isInstanceOf(WxErrorException.class);
        assertThatThrownBy(() -> manager.getWxMiniAppService("wx-empty-ma").getAccessToken()).isInstanceOf(WxErrorException.class);
    }

    @Test
    void concurrentOnDemandLookUpsShareOneService() throws Exception {
        // Four threads ask at once for the same id that has not been built yet. invokeAll waits
        // for all of them, and each result must be the very instance a later lookup returns.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        Callable<WxMpService> lookUp = () -> manager.getWxMpService("wx-race-mp");
        List<Future<WxMpService>> services = pool.invokeAll(Collections.nCopies(4, lookUp));
        pool.shutdown();
        for (Future<WxMpService> service : services) {
            assertThat(service.get()).isSameAs(manager.getWxMpService("wx-race-mp"));
        }
    }
}
