/*
 * Holds mutable static SDK switches; UrlConfig.getApiBaseUrl reads environment to pick the
 * aggregate host.
 */
package com.evbenia.layout.constant;

/**
 * SDK的一些全局配置
 */
public class GlobalConfig {
    public static boolean isDebug = false;
    public static int environment = 4;
    public static boolean isEnabled = true;
    public static int mode = 0;
}
