/*
 * Binds jk.wx.manager.redis settings for the Redis that keeps services' token state. The defaults
 * give a plain connection to localhost:6379, database 0, without SSL, with a 10-second connect
 * timeout. The sentinel, cluster and pool blocks stay null unless configured, and the storage test
 * shows redis storage starting with no redis settings at all.
 */
package com.garneno.wxjava.storage.redis.properties;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Redis connection for token storage: a single server, or sentinel, or cluster.
 */
@ConfigurationProperties("jk.wx.manager.redis")
public class WxRedisProperties {

    private String host = "localhost";

    private int port = 6379;

    /**
     * Null unless set.
     */
    private String password;

    /**
     * Redis database index, 0 by default.
     */
    private int database;

    /**
     * Connect timeout in milliseconds.
     */
    private int timeout = 10000;

    private boolean ssl;

    /**
     * Key prefix of the services' token state.
     */
    private String prefix;

    /**
     * Null unless jk.wx.manager.redis.sentinel.* settings are given.
     */
    private Sentinel sentinel;

    /**
     * Null unless jk.wx.manager.redis.cluster.nodes is given.
     */
    private Cluster cluster;

    /**
     * Null unless jk.wx.manager.redis.pool.* settings are given; the defaults below then apply to
     * the fields left unset.
     */
    private Pool pool;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Sentinel getSentinel() {
        return sentinel;
    }

    public void setSentinel(Sentinel sentinel) {
        this.sentinel = sentinel;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    public Pool getPool() {
        return pool;
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    public static class Sentinel {

        /**
         * Name of the master that the sentinels watch.
         */
        private String master;

        /**
         * host:port of each sentinel; a comma-separated string binds as well as a list.
         */
        private List<String> nodes;

        public String getMaster() {
            return master;
        }

        public void setMaster(String master) {
            this.master = master;
        }

        public List<String> getNodes() {
            return nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }
    }

    public static class Cluster {

        /**
         * Cluster nodes, bound from jk.wx.manager.redis.cluster.nodes.
         */
        private List<String> nodes;

        public List<String> getNodes() {
            return nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }
    }

    public static class Pool {

        /**
         * Defaults to 8.
         */
        private int maxActive = 8;

        /**
         * Defaults to 0.
         */
        private int minIdle;

        public int getMaxActive() {
            return maxActive;
        }

        public void setMaxActive(int maxActive) {
            this.maxActive = maxActive;
        }

        public int getMinIdle() {
            return minIdle;
        }

        public void setMinIdle(int minIdle) {
            this.minIdle = minIdle;
        }
    }
}
