package com.garnetix.engine.controller;

/**
 * Server settings of the SDK. domain comes from the run config's extra attribute "domain".
 */
public final class SdkConfig {
    /**
     * Each EngineController constructor overwrites this with the config's "domain" attribute.
     */
    public static String domain;
    public static boolean testing;
    public static boolean useBackupUrl;
}
