/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, or an empty
 * string if the digest cannot be made.
 */
package com.garnetix.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * md5(32)工具类.
 *
 */
public final class Md5Util {
    public static String md5(String str) {
        MessageDigest md = null;
        try {
            // 获得MD5消息摘要对象
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        try {
            byte[] bytes = md.digest(str.getBytes("UTF-8"));

            StringBuffer sb = new StringBuffer();
            int temp;
            for (int i = 0; i < bytes.length; i++) {
                // Masking makes the byte unsigned, and the leading zero keeps two digits per byte,
                // so byte 0x0A gives "0a" rather than "a".
                temp = bytes[i] & 0xff;
                if (temp < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(temp));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
