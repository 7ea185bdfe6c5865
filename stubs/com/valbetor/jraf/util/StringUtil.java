/* Stand-in for the maker's framework (jraf): string and null helpers. */
package com.valbetor.jraf.util;

import java.util.Collection;
import java.util.Map;

public class StringUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isObjNull(Object o) {
		return o == null;
	}

	public static boolean isObjNullOrEmpty(Object o) {
		if (o == null) return true;
		if (o instanceof String) return isNullOrEmpty((String) o);
		if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
		if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
		if (o instanceof Object[]) return ((Object[]) o).length == 0;
		return false;
	}

	/** True when any of the values is null or blank. */
	public static boolean isNullOrEmpty(String... values) {
		for (String s : values) {
			if (isNullOrEmpty(s)) return true;
		}
		return false;
	}

	/** True when every value is null or blank. */
	public static boolean isAllNullOrEmpty(String... values) {
		for (String s : values) {
			if (!isNullOrEmpty(s)) return false;
		}
		return true;
	}

	public static String filterNull(Object o) {
		return o == null || "null".equals(o.toString()) ? "" : o.toString();
	}

	public static Long asLong(Object o) {
		return isObjNullOrEmpty(o) ? null : Long.valueOf(o.toString().trim());
	}

	public static Integer asInteger(Object o) {
		return isObjNullOrEmpty(o) ? null : Integer.valueOf(o.toString().trim());
	}
}
