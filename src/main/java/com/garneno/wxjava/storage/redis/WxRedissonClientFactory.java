/*
 * Holder that passes one RedissonClient from the redis auto-configuration to WxAutoConfiguration's
 * primary manager service.
 */
package com.garneno.wxjava.storage.redis;

import org.redisson.api.RedissonClient;

public class WxRedissonClientFactory {

	private RedissonClient client;
	
	public void setClient(RedissonClient client) {
        this.client = client;
    }

    public RedissonClient getClient() {
        return client;
    }
}
