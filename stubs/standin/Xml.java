// Part of the server stand-in (StandInServer): builds its answer XML.
package standin;

import java.util.ArrayDeque;

/**
 * Part of the server stand-in (see StandInServer): builds one answer XML on a single line (no
 * whitespace between elements, since some of the app's parsers read any text after an element
 * as that element's). Attributes are given as name, value pairs; a null value leaves the
 * attribute out.
 */
final class Xml {
	private final StringBuilder sb = new StringBuilder();
	private final ArrayDeque<String> open = new ArrayDeque<String>();

	/** Starts the answer with its root element. */
	Xml() {
		open("response");
	}

	/** Opens an element that gets children; close() ends it. */
	Xml open(String name, Object... attrs) {
		tag(name, attrs);
		sb.append('>');
		open.push(name);
		return this;
	}

	/** An element without children. */
	Xml leaf(String name, Object... attrs) {
		tag(name, attrs);
		sb.append("/>");
		return this;
	}

	/** An element holding text. */
	Xml text(String name, Object text, Object... attrs) {
		tag(name, attrs);
		sb.append('>').append(esc(text)).append("</").append(name).append('>');
		return this;
	}

	/** An element holding text as CDATA, which a SAX parser hands over in one piece. */
	Xml cdata(String name, String text, Object... attrs) {
		tag(name, attrs);
		sb.append("><![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]></").append(name).append('>');
		return this;
	}

	Xml close() {
		sb.append("</").append(open.pop()).append('>');
		return this;
	}

	/** Closes what is still open and returns the text. */
	String done() {
		while (!open.isEmpty()) {
			close();
		}
		return sb.toString();
	}

	private void tag(String name, Object[] attrs) {
		sb.append('<').append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			if (attrs[i + 1] != null) {
				sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
			}
		}
	}

	static String esc(Object value) {
		String s = value == null ? "" : String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
