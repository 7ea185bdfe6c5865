/*
 * Implements Crypto with an MD5 digest: it rejects null or blank input, digests the
 * platform-default-charset bytes of the plaintext, and returns the 16-byte digest passed through
 * the inherited toHex.
 */
package com.valbetor.funcpub.crypto;

import java.security.MessageDigest;

/**
 * MD5摘要实现
 * @see Crypto
 */
public class MD5 extends Crypto {
	/** MD5 */
	private final String ALGORITHM_MD5 = "MD5";

	/**
	 * 加密
	 * @param plaintext 需要加密的明文
	 * @return 返回plaintext的MD5摘要转为16进制后的String对象
	 */
	@Override
	public String encrypt(String plaintext) throws Exception {
		if (plaintext == null || "".equals(plaintext.trim())) {
			throw new Exception("The plaintext that needs to be encrypted by "
					+ ALGORITHM_MD5 + " can not be empty");
		}
		MessageDigest md5 = MessageDigest.getInstance(ALGORITHM_MD5);
		md5.update(plaintext.getBytes());
		return toHex(md5.digest());
	}
}
