/*
 * Holds the bound settings that WxAutoConfiguration reads to build its services: named app
 * entries, a storage type and nested redis settings. getInfoMap is the only accessor with logic;
 * it re-keys the entries by app id.
 */
package com.garneno.wxjava.manager.properties;

import com.garneno.wxjava.common.PropertyConstant;
import com.garneno.wxjava.storage.redis.properties.WxRedisProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

@ConfigurationProperties(PropertyConstant.WX_PROP_PREFIX)
public class WxManagerProperties {

    @NestedConfigurationProperty
    private Map<String, WxProperties> infoMap;

    private WxStorageTypeEnum storageType;

    @NestedConfigurationProperty
    private WxRedisProperties redis = new WxRedisProperties();

    /**
     * A null field is replaced by an empty ConcurrentHashMap, which is kept and returned.
     * Non-empty input yields a new map keyed by getAppId: entries a→(appId wx1) and b→(appId wx2)
     * give {wx1, wx2}. Writes to that map don't reach the field, and two entries sharing an appId
     * make Collectors.toMap throw IllegalStateException.
     */
    public Map<String, WxProperties> getInfoMap() {
        if (null == infoMap) {
            infoMap = new ConcurrentHashMap<>();
        }
        if(infoMap.isEmpty()){
            return infoMap;
        }
        return infoMap.values().stream().collect(Collectors.toMap(WxProperties::getAppId, e -> e));
    }

    public void setInfoMap(Map<String, WxProperties> infoMap) {
        this.infoMap = infoMap;
    }

    public WxStorageTypeEnum getStorageType() {
        return storageType;
    }

    public void setStorageType(WxStorageTypeEnum storageType) {
        this.storageType = storageType;
    }

    public WxRedisProperties getRedis() {
        return redis;
    }

    public void setRedis(WxRedisProperties redis) {
        this.redis = redis;
    }

    @Override
    public String toString() {
        return "WxManagerProperties{" +
                "infoMap=" + infoMap +
                ", storageType=" + storageType +
                ", redis=" + redis +
                '}';
    }
}
