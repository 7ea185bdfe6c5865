/* Stand-in for the maker's framework (jraf): the address each user last logged in from, for single sign-on. */
package com.valbetor.jraf.cache.ssologin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserTokenCacheService {
	private static final Map<Long, String> TOKENS = new ConcurrentHashMap<Long, String>();

	public static String getToken(Long userid) {
		return userid == null ? null : TOKENS.get(userid);
	}

	public static void setToken(Long userid, String ip) {
		if (userid != null && ip != null) TOKENS.put(userid, ip);
	}
}
