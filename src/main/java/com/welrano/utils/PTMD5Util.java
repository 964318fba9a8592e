/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 lowercase hex characters, with md5_16
 * keeping the middle 16 of them. md5 returns an empty string if the algorithm or UTF-8 encoding is
 * unavailable.
 */
package com.welrano.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * MD5加密
 */
public final class PTMD5Util {

    /**
     * md5加密
     */
    public static String md5(String plaintext) {
        // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // 返回字符串
        String result = "";

        try {

            // 计算后获得字节数组,这就是那128位了
            byte[] bytes = md.digest(plaintext.getBytes("UTF-8"));

            // 把数组每一字节换成16进制连成md5字符串
            StringBuffer buf = new StringBuffer();

            for (byte b : bytes) {
                // 将字节以十进制形式打印
                int i = b & 0xff;
                // toHexString drops leading zeros, so byte 0x0a alone would give "a"; the pad
                // keeps two characters per byte, giving "0a".
                if (i < 0x10) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();

        } catch (UnsupportedEncodingException e) {
            result = "";
        }

        return result;

    }

    /**
     * MD5中间16位小写
     */
    public static String md5_16(String plaintext) {

        // Null or empty input gives an empty string without hashing.
        if (TextUtils.isEmpty(plaintext)) {
            return "";

        } else {
            // Characters 8 to 23 of the hex string, which are digest bytes 4 to 11.
            return md5(plaintext).substring(8, 24);
        }
    }
}
