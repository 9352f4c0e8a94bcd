/*
 * Holds one account's app id, secret and kind; the tests show mp and mini_app accounts registered
 * under their app id at startup, while a cp account gets no service.
 */
package com.garneno.wxjava.manager.properties;

/**
 * One WeChat account, bound from a jk.wx.manager.info-map.&lt;name&gt; entry.
 */
public class WxProperties {

    private String appId;

    private String secret;

    private WxTypeEnum type;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public WxTypeEnum getType() {
        return type;
    }

    public void setType(WxTypeEnum type) {
        this.type = type;
    }
}
