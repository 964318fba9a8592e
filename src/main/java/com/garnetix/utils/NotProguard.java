package com.garnetix.utils;

/**
 * 不混淆的.
 *
 */
public interface NotProguard {

}
