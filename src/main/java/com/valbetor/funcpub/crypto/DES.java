/*
 * Implements Crypto with DES: encrypt runs the plaintext bytes through the cipher and passes the
 * result to the inherited toHex, and decrypt converts with toBytes before running the cipher
 * backwards. The one-argument forms use the default key; the two-argument forms validate input and
 * key, then share the private des method, which differs only in cipher mode. Text encrypted with a
 * key decrypts only with that same key.
 */
package com.valbetor.funcpub.crypto;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密实现
 * @see Crypto
 */
public class DES extends Crypto {
	/** DES */
	private final String ALGORITHM_DES = "DES";

	/** 默认密钥 */
	private final String DEFAULT_KEY = "CHANGEME";

	/**
	 * 加密
	 * @param plaintext 需要加密的明文
	 * @return 返回对plaintext使用默认密钥加密并转为16进制后的String对象
	 */
	@Override
	public String encrypt(String plaintext) throws Exception {
		return encrypt(plaintext, DEFAULT_KEY);
	}

	/**
	 * 加密
	 * @param plaintext 需要加密的明文
	 * @param key 加密用密钥
	 * @return 返回对plaintext使用key加密并转为16进制后的String对象
	 */
	public String encrypt(String plaintext, String key) throws Exception {
		if (plaintext == null || "".equals(plaintext.trim())) {
			throw new Exception("The plaintext that needs to be encrypted by "
					+ ALGORITHM_DES + " can not be empty");
		}
		// A null or blank key falls back to the default key instead of failing.
		if (key == null || "".equals(key.trim())) {
			key = DEFAULT_KEY;
		}
		// The check counts characters, and DESKeySpec uses the first 8 bytes of key.getBytes(), so
		// a 7-character key fails here.
		if (key.length() != 8) {
			throw new Exception("The length of " + ALGORITHM_DES + " key \""
					+ key + "\" must be 8");
		}
		// getBytes here and new String in decrypt both use the platform default charset, so
		// non-ASCII text round-trips only when both sides share it.
		return toHex(des(plaintext.getBytes(), key, Cipher.ENCRYPT_MODE));
	}

	/**
	 * 解密
	 * @param ciphertext 需要解密的密文
	 * @return 返回对ciphertext使用默认密钥解密的String对象
	 */
	public String decrypt(String ciphertext) throws Exception {
		return decrypt(ciphertext, DEFAULT_KEY);
	}

	/**
	 * 解密
	 * @param ciphertext 需要解密的密文
	 * @param key　解密用密钥
	 * @return 返回对ciphertext使用key解密的String对象
	 */
	public String decrypt(String ciphertext, String key) throws Exception {
		if (ciphertext == null || "".equals(ciphertext.trim())) {
			throw new Exception("The ciphertext that needs to be decrypted by "
					+ ALGORITHM_DES + " can not be empty");
		}
		if (key == null || "".equals(key.trim())) {
			key = DEFAULT_KEY;
		}
		if (key.length() != 8) {
			throw new Exception("The length of " + ALGORITHM_DES + " key \"" + key
					+ "\" must be 8");
		}
		return new String(des(toBytes(ciphertext), key, Cipher.DECRYPT_MODE));
	}

	/**
	 * 实际的加解密实现
	 */
	private byte[] des(byte[] b, String key, int mode) throws Exception {
		SecureRandom rand = new SecureRandom();
		DESKeySpec ks = new DESKeySpec(key.getBytes());
		SecretKeyFactory kf = SecretKeyFactory.getInstance(ALGORITHM_DES);
		SecretKey securekey = kf.generateSecret(ks);
		// With the standard provider, "DES" means ECB mode with PKCS5 padding, so a 6-byte
		// plaintext becomes one 8-byte block.
		Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
		cipher.init(mode, securekey, rand);
		return cipher.doFinal(b);
	}
}
