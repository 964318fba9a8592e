/*
 * Encrypts text for the device log: the text is URL-encoded as UTF-8, encrypted with DES/CBC/PKCS5
 * using the key bytes as both key and IV, and output as lowercase hex. On any failure the result
 * is null.
 */
package com.garnetix.logging;

import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加密的类
 * 
 */
public class DesUtil {

	// 要用来加密的密钥,DES密钥长度为8字节
	private static byte[] desEncrypt(String plainText, String secretKey)
			throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec key = new DESKeySpec(secretKey.getBytes("UTF-8"));
		SecretKeyFactory ksf = SecretKeyFactory.getInstance("DES");
		// The IV must be exactly 8 bytes, so a key whose UTF-8 form is not 8 bytes long makes init
		// throw.
		cipher.init(Cipher.ENCRYPT_MODE, ksf.generateSecret(key), new IvParameterSpec(secretKey.getBytes("UTF-8")));
		return cipher.doFinal(plainText.getBytes("UTF-8"));
	}

	// 把密文转换成十六进制的字符串形式
	private static String toHex(byte[] buf) throws Exception {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking turns a signed byte into 0 to 255: -1 becomes ff, and 10 becomes a, which is
			// padded to 0a.
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() < 2) {
				hex = "0" + hex;
			}
			result.append(hex);
		}
		return result.toString();
	}

	public static String encrypt(String plainText, String secretKey) {
		String encrypt = null;
		try {
			encrypt = toHex(desEncrypt(URLEncoder.encode(plainText, "utf-8"),
					secretKey));
		} catch (Exception e) {
		}
		return encrypt;
	}
}
