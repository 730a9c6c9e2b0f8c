/*
 * Parses and writes JSON by recursive descent over one string with a moving index. Unlike strict
 * JSON, it takes a leading plus sign in numbers, passes an unknown escape through as its letter,
 * and gives whole numbers as Long and all others as Double.
 */
package org.renbenex.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON for the stand-in server (only the JDK is at hand there). parse gives Map, List,
 * String, Long or Double, Boolean or null; write takes the same (any Number or CharSequence).
 */
public final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json p = new Json(text);
		Object value = p.value();
		p.space();
		if (p.i < p.s.length())
			throw p.error();
		return value;
	}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(sep);
				write(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
				sep = ",";
			}
			out.append(sep.equals("{") ? "{}" : "}");
		} else if (value instanceof List) {
			String sep = "[";
			for (Object item : (List<?>) value) {
				out.append(sep);
				write(item, out);
				sep = ",";
			}
			out.append(sep.equals("[") ? "[]" : "]");
		} else if (value instanceof CharSequence) {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		} else {
			out.append(value); // Number, Boolean, null
		}
	}

	private Object value() {
		space();
		if (i >= s.length())
			throw error();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			i++;
			if (!next('}')) {
				do {
					space();
					String key = string();
					if (!next(':'))
						throw error();
					map.put(key, value());
				} while (next(','));
				if (!next('}'))
					throw error();
			}
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			i++;
			if (!next(']')) {
				do {
					list.add(value());
				} while (next(','));
				if (!next(']'))
					throw error();
			}
			return list;
		}
		if (c == '"')
			return string();
		for (String word : new String[] { "true", "false", "null" }) {
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
			i++;
		String number = s.substring(start, i);
		if (number.isEmpty())
			throw error();
		return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
	}

	private String string() {
		if (i >= s.length() || s.charAt(i) != '"')
			throw error();
		StringBuilder out = new StringBuilder();
		for (i++; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				i++;
				return out.toString();
			}
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					out.append("bfnrt".indexOf(c) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(c)) : c);
				}
			} else {
				out.append(c);
			}
		}
		throw error();
	}

	private boolean next(char c) {
		space();
		if (i < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void space() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i)))
			i++;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("bad JSON at " + i);
	}
}
