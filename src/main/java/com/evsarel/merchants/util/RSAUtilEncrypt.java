/*
 * Encrypts a UTF-8 string with the embedded X.509 public key and returns the ciphertext as hex. It
 * returns null for null input or any failure. The key and Cipher are built anew on every call.
 */
package com.evsarel.merchants.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器公钥加密密码、卡信息 (RSA/ECB/PKCS1Padding), 密文写成小写十六进制
 */
public class RSAUtilEncrypt {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDq/6n3zUO+OJ7YZsILKd9bnutQ"
			+ "8/iebvL7ko8ok7nkXVz+0kypZ+Z1NpCUGXTe98IPsXRdNf5zkd6qcz8qvaIBfnc2"
			+ "qGvfbzoh9JEwXGo7ZOlLIBTQBarcPgbb03ycsR/Sa2kEgbfvxiYScaP3AnfED/LC"
			+ "veDIpGyl6fJ2pDT/dwIDAQAB";

	/**
	 * 1024位密钥一块最多加密117字节, 更长的明文分块加密后按顺序拼接
	 */
	private static final int MAX_BLOCK = 117;

	public static String encrypt2string(String plainText) {
		if (plainText == null) {
			return null;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] data = plainText.getBytes("utf-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The i == 0 clause makes an empty string still yield one encrypted block. A 250-byte
			// input goes in blocks of 117, 117 and 16 bytes, concatenated in that order.
			for (int i = 0; i < data.length || i == 0; i += MAX_BLOCK) {
				out.write(cipher.doFinal(data, i, Math.min(MAX_BLOCK, data.length - i)));
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : out.toByteArray()) {
				// Masking with 0xff turns negative bytes into 00–ff, so -1 becomes "ff" and every
				// byte takes exactly two characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
