/* Stand-in for the maker's framework (jraf): a shared cache of named maps and sets, kept in memory. */
package com.valbetor.jraf.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public class JrafCache {
	private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

	public void setMap(String key, Map<?, ?> map) {
		entries.put(key, map);
	}

	public <K, V> Map<K, V> getMap(String key) {
		return (Map<K, V>) entries.get(key);
	}

	public void setSet(String key, Set<?> set) {
		entries.put(key, set);
	}

	public <T> Set<T> getSet(String key) {
		return (Set<T>) entries.get(key);
	}
}
