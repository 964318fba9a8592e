package com.welrano.utils;

/**
 * Marker: classes that keep their names in an obfuscated build.
 */
public interface PTNotProguard {
}
