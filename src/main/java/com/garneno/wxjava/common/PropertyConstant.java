/*
 * Key names under a shared prefix that select the storage type: redis, or local by default.
 */
package com.garneno.wxjava.common;

public class PropertyConstant
{
    public static final String WX_PROP_PREFIX = "jk.wx.manager";


    public static final String WX_PROP_STORAGE_TYPE = "storage-type";

    public static final String WX_PROP_STORAGE_TYPE_REDIS = "redis";

    public static final String WX_PROP_STORAGE_TYPE_DEFAULT = "local";
}
