/* Stand-in for the maker's framework (jraf): JSON text from beans, maps and lists, and back. */
package com.valbetor.jraf.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class JsonUtil {

	public static String convertObject2Json(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return out.toString();
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> convertJson2ListMap(String json) {
		Object value = new Parser(json).value();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (value instanceof List) {
			for (Object o : (List<Object>) value) list.add((Map<String, Object>) o);
		} else if (value instanceof Map) {
			list.add((Map<String, Object>) value);
		}
		return list;
	}

	public static <T> List<T> convertJson2List(String json, Class<T> type) {
		List<T> list = new ArrayList<T>();
		try {
			for (Map<String, Object> map : convertJson2ListMap(json)) {
				T bean = type.newInstance();
				for (Map.Entry<String, Object> e : map.entrySet()) {
					if (PropertyUtils.isWriteable(bean, e.getKey())) BeanUtils.setProperty(bean, e.getKey(), e.getValue());
				}
				list.add(bean);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("JSON转换错误: " + json, e);
		}
		return list;
	}

	private static void write(StringBuilder out, Object v) {
		if (v == null) {
			out.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			out.append(v);
		} else if (v instanceof CharSequence || v instanceof Character || v instanceof Enum) {
			quote(out, v.toString());
		} else if (v instanceof Date) {
			quote(out, DatetimeUtil.formatDate((Date) v, "yyyy-MM-dd HH:mm:ss"));
		} else if (v instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) out.append(',');
				first = false;
				quote(out, String.valueOf(e.getKey()));
				out.append(':');
				write(out, e.getValue());
			}
			out.append('}');
		} else if (v instanceof Collection || v.getClass().isArray()) {
			out.append('[');
			Object[] items = v instanceof Collection ? ((Collection<?>) v).toArray() : toArray(v);
			for (int i = 0; i < items.length; i++) {
				if (i > 0) out.append(',');
				write(out, items[i]);
			}
			out.append(']');
		} else {
			Map<String, Object> props = new LinkedHashMap<String, Object>();
			for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(v)) {
				if ("class".equals(pd.getName()) || pd.getReadMethod() == null) continue;
				try {
					pd.getReadMethod().setAccessible(true); // the getters of a bean of a non-public class
					props.put(pd.getName(), pd.getReadMethod().invoke(v));
				} catch (Exception e) {
					props.put(pd.getName(), null);
				}
			}
			write(out, props);
		}
	}

	private static Object[] toArray(Object array) {
		Object[] items = new Object[Array.getLength(array)];
		for (int i = 0; i < items.length; i++) items[i] = Array.get(array, i);
		return items;
	}

	private static void quote(StringBuilder out, String s) {
		out.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20) out.append(String.format("\\u%04x", (int) c)); else out.append(c);
			}
		}
		out.append('"');
	}

	/** A small recursive-descent JSON reader: objects become maps, arrays lists. */
	private static class Parser {
		private final String s;
		private int i;

		Parser(String s) {
			this.s = s == null ? "null" : s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				i++;
				skip();
				if (s.charAt(i) == '}') { i++; return map; }
				do {
					skip();
					String key = (String) value();
					skip();
					expect(':');
					map.put(key, value());
					skip();
				} while (s.charAt(i++) == ',');
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				i++;
				skip();
				if (s.charAt(i) == ']') { i++; return list; }
				do {
					list.add(value());
					skip();
				} while (s.charAt(i++) == ',');
				return list;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; continue; }
						c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
					}
					b.append(c);
				}
				return b.toString();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String word = s.substring(start, i);
			if ("null".equals(word)) return null;
			if ("true".equals(word) || "false".equals(word)) return Boolean.valueOf(word);
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1));
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}
	}
}
