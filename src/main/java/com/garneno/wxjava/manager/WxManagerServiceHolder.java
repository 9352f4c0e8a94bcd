/*
 * Process-wide registry of WeChat service clients keyed by app id. initWxService stores each
 * client in a general map and, for the mp and mini_app types, also in a type-specific map. Lookups
 * read from those maps. When a typed lookup misses and missing ids are tolerated, a client is
 * built through WxServiceFactory and cached in the typed map only, so getWxService still reports
 * that id as absent.
 */
package com.garneno.wxjava.manager;

import cn.binarywang.wx.miniapp.api.WxMaService;

import com.google.common.collect.Maps;
import com.garneno.wxjava.manager.exception.WxServiceNotFoundException;
import com.garneno.wxjava.manager.properties.WxTypeEnum;

import java.util.Map;

import me.chanjar.weixin.common.service.WxService;
import me.chanjar.weixin.mp.api.WxMpService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WxManagerServiceHolder
{
    private final static Logger log = LoggerFactory.getLogger(WxManagerServiceHolder.class);

    private static volatile WxManagerServiceHolder instance;

    /**
     * These are static but are assigned in the private constructor, so they stay null until
     * getInstance first runs.
     */
    private static Map<String, WxService> serviceMap;
    private static Map<String, WxMpService> mpServiceMap;
    private static Map<String, WxMaService> miniAppServiceMap;


    /**
     * Lazy singleton with double-checked locking; the maps are plain HashMaps, so registration and
     * lookup synchronize on the holder.
     */
    public static WxManagerServiceHolder getInstance()
    {
        if (null == instance)
        {
            synchronized (WxManagerServiceHolder.class)
            {
                if (null == instance)
                {
                    instance = new WxManagerServiceHolder();
                }
            }
        }
        return instance;
    }

    private WxManagerServiceHolder()
    {
        serviceMap = Maps.newHashMap();
        mpServiceMap = Maps.newHashMap();
        miniAppServiceMap = Maps.newHashMap();
    }

    public synchronized void initWxService(String appId, WxTypeEnum type, WxService service)
    {
        // The first registration for an app id wins; later calls with the same id are ignored,
        // even if they pass a different type or service.
        if (serviceMap.containsKey(appId))
        {
            return;
        }

        serviceMap.put(appId, service);

        // Any other type is kept only in serviceMap. A null type makes the switch throw
        // NullPointerException after serviceMap has already been updated.
        switch (type)
        {
            case mp:
                mpServiceMap.put(appId, (WxMpService) service);
                break;
            case mini_app:
                miniAppServiceMap.put(appId, (WxMaService) service);
                break;
        }
    }


    public synchronized WxService getWxService(String appId, boolean ignoreNotFound)
    {
        if (serviceMap.containsKey(appId))
        {
            return serviceMap.get(appId);
        }

        // With ignoreNotFound true, a missing id returns null instead of throwing.
        if (!ignoreNotFound)
        {
            throw new WxServiceNotFoundException(appId + " wx-service not found");
        }

        return null;
    }

    /**
     * Defaults to tolerant lookup, so callers must check the result for null.
     */
    public WxService getWxService(String appId)
    {
        return this.getWxService(appId, true);
    }

    public synchronized WxMpService getWxMpService(String appId, boolean ignoreNotFound)
    {
        if (mpServiceMap.containsKey(appId))
        {
            return mpServiceMap.get(appId);
        }

        if (!ignoreNotFound)
        {
            throw new WxServiceNotFoundException(appId + " wx-mp-service not found");
        }

        // Lazy fallback: the new client is cached here but not in serviceMap, so a later
        // getWxService for the same id still misses.
        WxMpService wxMpService = WxServiceFactory.createMpService(appId);

        mpServiceMap.put(appId, wxMpService);

        return wxMpService;
    }

    public WxMpService getWxMpService(String appId)
    {
        return this.getWxMpService(appId, true);
    }

    public synchronized WxMaService getWxMiniAppService(String appId, boolean ignoreNotFound)
    {
        if (miniAppServiceMap.containsKey(appId))
        {
            return miniAppServiceMap.get(appId);
        }

        if (!ignoreNotFound)
        {
            throw new WxServiceNotFoundException(appId + " wx-mini-app-service not found");
        }

        // Same lazy fallback as the mp lookup: the client is cached only in the mini-app map.
        WxMaService wxMaService = WxServiceFactory.createMiniAppService(appId);

        miniAppServiceMap.put(appId, wxMaService);

        return wxMaService;
    }

    public WxMaService getWxMiniAppService(String appId)
    {
        return this.getWxMiniAppService(appId, true);
    }
}
