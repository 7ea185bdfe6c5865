/*
 * Abstract base for encryption algorithms: subclasses implement encrypt and can use the two hex
 * helpers to turn cipher bytes into lowercase hex and back.
 */
package com.valbetor.funcpub.crypto;

/**
 * 加解密算法基类，由CryptoFactory按类型创建
 * @see CryptoFactory
 */
public abstract class Crypto {

	/**
	 * 加密
	 * @param plaintext 需要加密的明文
	 * @return 密文的16进制String对象
	 */
	public abstract String encrypt(String plaintext) throws Exception;

	/**
	 * 字节数组转为16进制字符串
	 */
	protected String toHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff keeps negative bytes positive, so -1 prints as ff.
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}

	/**
	 * 16进制字符串转为字节数组
	 */
	protected byte[] toBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
