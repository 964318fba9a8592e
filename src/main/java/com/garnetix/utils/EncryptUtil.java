package com.garnetix.utils;

public class EncryptUtil implements NotProguard{

    static {
        System.loadLibrary("NativeEncrypt");
    }

    public static String encryptString(String in) {

        return  nativeEncrypt(in);
    }

    private static native String nativeEncrypt(String in);

    public static native String encryptVertify(String in);

    public static native byte[] nativeAES(String in);
}
