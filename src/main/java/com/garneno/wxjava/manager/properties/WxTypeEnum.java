package com.garneno.wxjava.manager.properties;

/**
 * 0. 公众号(mp)
 * 1. 企业微信(cp)
 * 2. 微信小程序(mini_app)
 * 3.微信移动应用（APP）
 * 4.微信支付（PAY）
 */
public enum WxTypeEnum {

    /**
     * Bound by name from configuration, so constants must not be renamed.
     */
    mp,
    cp,
    mini_app,
    open,
    pay

}
