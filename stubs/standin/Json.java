// Part of the server stand-in (StandInServer): reads the app's request JSON.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the server stand-in (see StandInServer): reads the flat JSON objects the app sends
 * (string, number, true, false and null values) into a map of texts, and writes the flat JSON
 * answers of the upload socket.
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** The object's members as texts; a null value becomes "". */
	static Map<String, String> parse(String text) {
		Json j = new Json(text);
		Map<String, String> map = new LinkedHashMap<String, String>();
		j.expect('{');
		if (j.peek() == '}') {
			return map;
		}
		do {
			String key = j.string();
			j.expect(':');
			map.put(key, j.value());
		} while (j.next() == ',');
		return map;
	}

	/** {"k":v,...} from name, value pairs: numbers bare, everything else quoted. */
	static String object(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int k = 0; k + 1 < kv.length; k += 2) {
			sb.append(k == 0 ? "" : ",").append(quote(String.valueOf(kv[k]))).append(':');
			sb.append(kv[k + 1] instanceof Number ? String.valueOf(kv[k + 1]) : quote(String.valueOf(kv[k + 1])));
		}
		return sb.append('}').toString();
	}

	private static String quote(String v) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : v.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private String value() {
		char c = peek();
		if (c == '"') {
			return string();
		}
		int start = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		String word = s.substring(start, i);
		return word.equals("null") ? "" : word;
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
			if (c == '\\') {
				c = s.charAt(i++);
				switch (c) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private char peek() {
		while (Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return s.charAt(i);
	}

	private char next() {
		char c = peek();
		i++;
		return c;
	}

	private void expect(char c) {
		if (next() != c) {
			throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1));
		}
	}
}
