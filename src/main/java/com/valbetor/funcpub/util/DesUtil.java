package com.valbetor.funcpub.util;

import com.valbetor.funcpub.crypto.DES;

/**
 * 前台DES加密数据的解密
 */
public class DesUtil {

	/**
	 * 解密
	 * @param ciphertext 16进制密文
	 * @param key 8位密钥
	 * @return 明文
	 */
	public static String decryption(String ciphertext, String key) throws Exception {
		return new DES().decrypt(ciphertext, key);
	}
}
