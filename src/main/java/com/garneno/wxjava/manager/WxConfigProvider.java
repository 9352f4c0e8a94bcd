/*
 * Supplies per-app token, AES key, redirect URI and message data format, looked up by app id, for
 * the services the manager builds on demand. WxConfig is a mutable holder with no defaults, so any
 * setting an implementation leaves unset stays null.
 */
package com.garneno.wxjava.manager;

/**
 * Per-app settings for services made on demand; implemented by the using application as an
 * optional bean.
 */
public interface WxConfigProvider
{
    /**
     * The tests show the returned values ending up as the service's token, AES key, OAuth2
     * redirect URI (mp) and message data format (mini app).
     */
    WxConfig get(String appId);

    class WxConfig
    {
        private String token;

        private String aesKey;

        private String redirectUri;

        private String msgDataFormat;

        public String getToken()
        {
            return token;
        }

        public void setToken(String token)
        {
            this.token = token;
        }

        public String getAesKey()
        {
            return aesKey;
        }

        public void setAesKey(String aesKey)
        {
            this.aesKey = aesKey;
        }

        public String getRedirectUri()
        {
            return redirectUri;
        }

        public void setRedirectUri(String redirectUri)
        {
            this.redirectUri = redirectUri;
        }

        public String getMsgDataFormat()
        {
            return msgDataFormat;
        }

        public void setMsgDataFormat(String msgDataFormat)
        {
            this.msgDataFormat = msgDataFormat;
        }
    }
}
