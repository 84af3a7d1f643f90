package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The texts of the current language, read by short id from the plain resource file
 * `/lang<n>.txt` (one `id=text` line each; text 0 is the language's own name), and the line
 * breaking that every text on screen goes through.
 */
final class Text {

	private static final int[] FONT_STYLES = { Font.STYLE_PLAIN, Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_BOLD };
	private static final int[] FONT_SIZES = { Font.SIZE_MEDIUM, Font.SIZE_SMALL, Font.SIZE_SMALL, Font.SIZE_MEDIUM };
	private static String[] texts;
	private static int wrapFont;

	static Font getFont(int font) {
		return Font.getFont(Font.FACE_PROPORTIONAL, FONT_STYLES[font], FONT_SIZES[font]);
	}

	static String[] load(int language) {
		String[] table = new String[256];
		InputStream in = Text.class.getResourceAsStream("/lang" + language + ".txt");
		if (in == null) {
			return null;
		}
		try {
			StringBuffer file = new StringBuffer();
			java.io.Reader reader = new java.io.InputStreamReader(in, "UTF-8");
			for (int c; (c = reader.read()) != -1;) {
				file.append((char) c);
			}
			reader.close();
			int start = 0;
			String all = file.toString();
			while (start < all.length()) {
				int end = all.indexOf('\n', start);
				if (end < 0) {
					end = all.length();
				}
				int split = all.indexOf('=', start);
				if (split > start && split < end) {
					table[Integer.parseInt(all.substring(start, split))] = all.substring(split + 1, end).trim();
				}
				start = end + 1;
			}
		} catch (Exception ex) {
		}
		return table;
	}

	static void setLanguage(int language) {
		texts = load(language);
	}

	/**
	 * Appends text `id` as language `language` has it (text 0 is that language's own name) to
	 * `into`, or to a new buffer when `into` is null.
	 */
	static TextBuffer getLanguageName(int language, int id, TextBuffer into) {
		return append(load(language), id, into);
	}

	/**
	 * Appends text `id` of the current language to `into`, or to a new buffer when it is null.
	 */
	static TextBuffer get(int id, TextBuffer into) {
		return append(texts, id, into);
	}

	private static TextBuffer append(String[] table, int id, TextBuffer into) {
		if (into == null) {
			into = new TextBuffer();
		}
		into.append(table[id]);
		return into;
	}

	/**
	 * Chooses the font that `wrap` measures with when it is given none.
	 */
	static void prepare(int font) {
		wrapFont = font;
	}

	/**
	 * Breaks `text` into lines no wider than `width`, at spaces where it can and always at
	 * `separator`.
	 */
	static TextBuffer[] wrap(TextBuffer text, Font font, int width, short separator) {
		if (font == null) {
			font = getFont(wrapFont);
		}
		Vector lines = new Vector();
		char[] chars = text.chars;
		int lineStart = 0;
		int lastSpace = -1;
		for (int i = 0; i < text.length; i++) {
			char c = chars[i];
			if (c == separator) {
				addLine(lines, chars, lineStart, i);
				lineStart = i + 1;
				lastSpace = -1;
				continue;
			}
			if (i > lineStart && font.charsWidth(chars, lineStart, i - lineStart + 1) > width) {
				if (lastSpace > lineStart) {
					addLine(lines, chars, lineStart, lastSpace);
					lineStart = lastSpace + 1;
				} else {
					addLine(lines, chars, lineStart, i);
					lineStart = i;
				}
				lastSpace = -1;
			}
			if (c == ' ') {
				lastSpace = i;
			}
		}
		addLine(lines, chars, lineStart, text.length);
		TextBuffer[] result = new TextBuffer[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static void addLine(Vector lines, char[] chars, int start, int end) {
		TextBuffer line = new TextBuffer();
		for (int i = start; i < end; i++) {
			line.append(chars[i]);
		}
		lines.addElement(line);
	}
}
