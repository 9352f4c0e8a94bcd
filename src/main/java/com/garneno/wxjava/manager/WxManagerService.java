/*
 * Instance-level facade over the process-wide holder. Each method forwards unchanged to
 * WxManagerServiceHolder.getInstance(), so every WxManagerService object shares one registry of
 * services keyed by app id. Register a service with initWxService first. The single-argument
 * getters pass ignoreNotFound as true, so for an unknown id the generic getter returns null, while
 * the mp and mini-app getters build and cache a new service.
 */
package com.garneno.wxjava.manager;

import cn.binarywang.wx.miniapp.api.WxMaService;

import com.garneno.wxjava.manager.properties.WxTypeEnum;

import me.chanjar.weixin.common.service.WxService;
import me.chanjar.weixin.mp.api.WxMpService;

public class WxManagerService
{
    public void initWxService(String appId, WxTypeEnum type, WxService service)
    {
        WxManagerServiceHolder.getInstance().initWxService(appId, type, service);
    }

    public WxService getWxService(String appId)
    {
        return WxManagerServiceHolder.getInstance().getWxService(appId);
    }

    public WxService getWxService(String appId, boolean ignoreNotFound)
    {
        return WxManagerServiceHolder.getInstance().getWxService(appId, ignoreNotFound);
    }

    public WxMpService getWxMpService(String appId)
    {
        return WxManagerServiceHolder.getInstance().getWxMpService(appId);
    }

    public WxMpService getWxMpService(String appId, boolean ignoreNotFound)
    {
        return WxManagerServiceHolder.getInstance().getWxMpService(appId, ignoreNotFound);
    }

    public WxMaService getWxMiniAppService(String appId)
    {
        return WxManagerServiceHolder.getInstance().getWxMiniAppService(appId);
    }

    public WxMaService getWxMiniAppService(String appId, boolean ignoreNotFound)
    {
        return WxManagerServiceHolder.getInstance().getWxMiniAppService(appId, ignoreNotFound);
    }
}
