/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding, using a key taken from EncryptKey,
 * and returns Base64 text. Base64.DEFAULT inserts line breaks, so long results contain newlines.
 */
package cn.com.evrilor.utils;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 类说明：加密随协议发送的账号、密码、手机号等（AES，密钥由 EncryptKey 生成），结果为 Base64 文本
 */
public class MyAes {

	/** 加密，返回 Base64 文本 */
	public String encrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec());
		byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	/** 密钥：长度为 16/24/32 字节时直接使用，否则取前 16 字节（不足补 0） */
	private SecretKeySpec keySpec() throws Exception {
		byte[] key = new EncryptKey().getEncryptKey().getBytes("UTF-8");
		// A 10-byte key is zero-padded to 16 bytes, and a 40-byte key is cut to its first 16
		// bytes.
		if (key.length != 16 && key.length != 24 && key.length != 32) {
			key = Arrays.copyOf(key, 16);
		}
		return new SecretKeySpec(key, "AES");
	}
}
