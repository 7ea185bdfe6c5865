/*
 * Keeps a registry from type names to Crypto instances, filled by init from class names through
 * reflection and read by getInstance. init has to run first; getInstance returns null for any type
 * that was not loaded. main shows the flow: register two classes, encrypt with "des" and decrypt
 * by casting back to DES, then hash with "md5".
 */
package com.valbetor.funcpub.crypto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CryptoFactory {

	/**
	 * Static and shared by all callers; each type maps to one instance, and a repeated init
	 * replaces it.
	 */
	private static HashMap<String, Crypto> cryptoMap = new HashMap<String, Crypto>();

	public static Crypto getInstance(String type) {
		return cryptoMap.get(type);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void init(HashMap<String, String> cryptoClassMap) {
		if (cryptoClassMap == null || cryptoClassMap.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<String, String>> iterator = cryptoClassMap.entrySet()
				.iterator();
		Map.Entry<String, String> entry;
		String type;
		String clazz;
		while (iterator.hasNext()) {
			entry = iterator.next();
			type = entry.getKey();
			clazz = entry.getValue();
			try {
				Class c = Class.forName(clazz);
				// Each class needs a public no-arg constructor; any failure aborts init with
				// IllegalStateException, keeping types already loaded.
				Crypto crypto = (Crypto) c.newInstance();
				cryptoMap.put(type, crypto);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot load crypto class " + clazz + " for type " + type, e);
			}
		}
	}

	/**
	 * 加密解密测试
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		HashMap<String, String> cryptoClassMap = new HashMap<String, String>();
		cryptoClassMap.put("des", "com.valbetor.pcmc.common.crypto.DES");
		cryptoClassMap.put("md5", "com.valbetor.pcmc.common.crypto.MD5");
		init(cryptoClassMap);
		String plaintext = "888888";
		Crypto des = getInstance("des");// des加密对象
		String mw = des.encrypt(plaintext);
		System.out.println(mw);
		System.out.println(((DES)des).decrypt(mw));//只有DES算法才有decrypt方法，因为MD5是不可逆的
		Crypto md5 = getInstance("md5");// md5加密对象
		System.out.println(md5.encrypt("admin" + md5.encrypt(plaintext)));
	}
}
