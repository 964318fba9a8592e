/*
 * Decrypts Base64 text with AES in CBC mode, using a fixed IV string and a key taken from
 * Validator.getVerifyKey.
 */
package com.garnetix.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static String IV = "garnetix_tag_vector";

    public static String decrypt(String txt) {
        byte[] bytes = null;
        // A null input yields an empty string after logging, but any failure inside the try yields
        // null, so callers must handle both results.
        if (txt == null) {
            Log.e("Error", "Error decrypt is null!");
            return "";
        }
        try {
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(Validator.getVerifyKey().getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            bytes = Base64.decode(txt, 112);
            // The plaintext bytes become a String in the platform default charset.
            return new String(cipher.doFinal(bytes));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
