/* Stand-in for the maker's framework (jraf): gives the program's one JrafCache. */
package com.valbetor.jraf.cache;

public class JrafCacheFactory {
	private static final JrafCache CACHE = new JrafCache();

	public static JrafCache getInstance() {
		return CACHE;
	}
}
