package com.garnetix.utils;

import com.garnetix.engine.controller.EngineController;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil implements NotProguard{

    /**
     * Request signature. The same input always gives the same 64-character lowercase hex string.
     */
    public static String encryptString(String in) {

        return  nativeEncrypt(in);
    }

    // request sign: hex SHA-256 digest (Java in place of the missing libNativeEncrypt)
    private static String nativeEncrypt(String in) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(in)) {
            // %02x keeps the leading zero, so each byte gives exactly two characters: 0x0a becomes
            // "0a", and 32 digest bytes give 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // keyed only the hidden Adjust settings: no key is made, so Adjust stays unconfigured
    public static String encryptVertify(String in) {
        return null;
    }

    // body cipher: AES/CBC/PKCS5Padding keyed by the SHA-256 of the sign key, a random IV in front
    public static byte[] nativeAES(String in) {
        try {
            // A fresh random IV is made for every call. The receiver must take the first 16 bytes
            // as the IV and the rest as ciphertext.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // SHA-256 always yields 32 bytes, so this is an AES-256 key whatever the sign key's
            // length.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(EngineController.getInstance().getSignKey()), "AES"),
                    new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(in.getBytes("UTF-8"));
            // Output length is 16 plus the padded ciphertext. For example, a 5-byte input pads to
            // 16, giving 32 bytes.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (Exception e) {
            // Failures are rethrown unchecked rather than returned as null, so callers never
            // receive a partial body.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String in) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(in.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
