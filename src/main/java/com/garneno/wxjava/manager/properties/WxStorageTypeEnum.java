/*
 * Storage choices, local or redis, that WxManagerProperties.storageType binds to.
 */
package com.garneno.wxjava.manager.properties;

public enum WxStorageTypeEnum {
    local,
    redis;
}
