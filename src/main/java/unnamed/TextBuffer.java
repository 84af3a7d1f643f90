package unnamed;

/**
 * A growable run of characters that the text calls fill and draw without making Strings.
 */
final class TextBuffer {

	char[] chars = new char[32];
	int length;

	void setLength(int length) {
		this.length = length;
	}

	void append(char c) {
		if (length == chars.length) {
			char[] grown = new char[length << 1];
			System.arraycopy(chars, 0, grown, 0, length);
			chars = grown;
		}
		chars[length++] = c;
	}

	void append(TextBuffer text) {
		for (int i = 0; i < text.length; i++) {
			append(text.chars[i]);
		}
	}

	void append(String text) {
		for (int i = 0; i < text.length(); i++) {
			append(text.charAt(i));
		}
	}

	public String toString() {
		return new String(chars, 0, length);
	}
}
