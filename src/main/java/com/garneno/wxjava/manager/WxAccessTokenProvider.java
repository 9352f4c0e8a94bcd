/*
 * Callback that supplies an access token for an app id, optionally forcing a refresh.
 */
package com.garneno.wxjava.manager;

@FunctionalInterface
public interface WxAccessTokenProvider
{
    String get(Boolean forceRefresh, String appId);
}
