/*
 * Builds one RedissonClient from WxRedisProperties and exposes it through a
 * WxRedissonClientFactory bean, only when the storage-type property equals the redis constant. The
 * nested class also needs commons-pool2's GenericObjectPool on the classpath. The client is
 * created once in the constructor and shared through the factory. The topology is chosen in order:
 * sentinel settings win, then cluster, otherwise a single server. An optional pool block sets the
 * connection pool and minimum idle sizes.
 */
package com.garneno.wxjava.storage.redis.configuration;

import static com.garneno.wxjava.common.PropertyConstant.WX_PROP_PREFIX;
import static com.garneno.wxjava.common.PropertyConstant.WX_PROP_STORAGE_TYPE;
import static com.garneno.wxjava.common.PropertyConstant.WX_PROP_STORAGE_TYPE_REDIS;

import com.garneno.wxjava.storage.redis.WxRedissonClientFactory;
import com.garneno.wxjava.storage.redis.properties.WxRedisProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(WxRedisProperties.class)
@ConditionalOnProperty(prefix=WX_PROP_PREFIX, name=WX_PROP_STORAGE_TYPE,havingValue=WX_PROP_STORAGE_TYPE_REDIS)
public class WxRedisAutoConfiguration {

	/**
	 * redis方式
	 */
	@ConditionalOnClass(GenericObjectPool.class)
	@ConditionalOnProperty(prefix=WX_PROP_PREFIX, name=WX_PROP_STORAGE_TYPE,havingValue=WX_PROP_STORAGE_TYPE_REDIS)
	public static class WxRedisConnectionConfiguration {
		private final WxRedisProperties prop;
		private final RedissonClient redissonClient;

		/**
		 * Redisson.create runs here, so the client is built when this configuration is
		 * instantiated rather than when the factory bean is first requested.
		 */
		public WxRedisConnectionConfiguration(WxRedisProperties prop) {
			this.prop = prop;
			redissonClient = createRedissonClient();
		}

		/**
		 * Each call wraps the same client built in the constructor.
		 */
		@Bean
		@ConditionalOnProperty(prefix=WX_PROP_PREFIX, name=WX_PROP_STORAGE_TYPE,havingValue=WX_PROP_STORAGE_TYPE_REDIS)
		public WxRedissonClientFactory wxRedissonClientFactory(){
			WxRedissonClientFactory factory = new WxRedissonClientFactory();
			factory.setClient(redissonClient);
			return factory;
		}

		/**
		 * The connect timeout applies in all three modes.
		 */
		private RedissonClient createRedissonClient() {
			Config config = new Config();
			int timeout = prop.getTimeout();
			
			if ( prop.getSentinel() != null ) {
				Object nodesValue = prop.getSentinel().getNodes();
		        String[] nodes;
		        if (nodesValue instanceof String) {
		        	nodes = convert(Arrays.asList(((String)nodesValue).split(",")));
		        } else {
		        	nodes = convert((List<String>)nodesValue);
		        }
				
		        // useSentinelServers() returns the same sentinel config again, so pool settings
		        // add to it.
		        config.useSentinelServers()
		        	.setMasterName(prop.getSentinel().getMaster())
		        	.addSentinelAddress(nodes)
		        	.setDatabase(prop.getDatabase())
		        	.setConnectTimeout(timeout)
		        	.setPassword(prop.getPassword());
		        // maxActive sets both the master and slave pool sizes, and minIdle sets both
		        // minimum idle sizes. Without a pool block, Redisson's defaults stay.
		        if ( prop.getPool() != null) {
		        	config.useSentinelServers()
		        		.setMasterConnectionPoolSize(prop.getPool().getMaxActive())
		        		.setSlaveConnectionPoolSize(prop.getPool().getMaxActive())
		        		.setMasterConnectionMinimumIdleSize(prop.getPool().getMinIdle())
		        		.setSlaveConnectionMinimumIdleSize(prop.getPool().getMinIdle());
		        }
		    } else if ( prop.getCluster() != null) {
		    	List<String> nodesObject = prop.getCluster().getNodes();
		        String[] nodes = convert(nodesObject);

		        // Cluster mode sets no database index.
		        config = new Config();
		        config.useClusterServers()
		            .addNodeAddress(nodes)
		            .setConnectTimeout(timeout)
		            .setPassword(prop.getPassword());
		        if ( prop.getPool() != null) {
		        	config.useClusterServers()
	        			.setMasterConnectionPoolSize(prop.getPool().getMaxActive())
	        			.setSlaveConnectionPoolSize(prop.getPool().getMaxActive())
	        			.setMasterConnectionMinimumIdleSize(prop.getPool().getMinIdle())
	        			.setSlaveConnectionMinimumIdleSize(prop.getPool().getMinIdle());
		        }
		    } else {
		    	config = new Config();
		    	String prefix = "redis://";
		        if (prop.isSsl()) {
		            prefix = "rediss://";
		        }
		        
		        config.useSingleServer()
		        	.setAddress(prefix + prop.getHost() + ":" + prop.getPort())
		        	.setConnectTimeout(timeout)
		        	.setDatabase(prop.getDatabase())
		        	.setPassword(prop.getPassword());
		        if ( prop.getPool() != null) {
		        	config.useSingleServer()
	        			.setConnectionPoolSize(prop.getPool().getMaxActive())
	        			.setConnectionMinimumIdleSize(prop.getPool().getMinIdle());
		        }
		    }
			return Redisson.create(config);
		}
		
		private String[] convert(List<String> nodesObject) {
			List<String> nodes = new ArrayList<String>(nodesObject.size());
		    for (String node : nodesObject) {
		        if (!node.startsWith("redis://") && !node.startsWith("rediss://")) {
		            nodes.add("redis://" + node);
		        } else {
		            nodes.add(node);
		        }
		    }
		    return nodes.toArray(new String[nodes.size()]);
		}

	}
}
