package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The links menu. Its links come from the MIDlet's application properties: `Link-Type` (0 hides
 * the menu; 1 has no alternative links; 2 and 3 have them, 3 only where one is given),
 * `Link-Toggle` (true lets left and right switch to the alternative links), and per link n from 1
 * on `Link-<n>-Name`, `Link-<n>-URL` and `Link-<n>-Alt`. `BoardScreen` drives it: `state` 0 lists
 * the links, 1 asks before leaving for `url`, 2 says that there is no alternative link.
 */
final class LinkMenu {

	final MIDlet midlet;
	boolean active;
	/**
	 * Keys pressed since the last tick: 1 left soft key, 2 right soft key, 4 fire, 8 left, 0x10
	 * right, 0x20 up, 0x40 down.
	 */
	int keys;
	int state;
	int mode;
	int index;
	int linkType;
	boolean canToggle;
	boolean hasAlternative;
	String[] items;
	String[] urls;
	String[] altUrls;
	String current;
	String url;
	int width;
	/**
	 * Text ids of `labels`: the title, the names of modes 0 and 1, the no-alternative message, the
	 * body, the list's soft keys and the confirmation's soft keys.
	 */
	final short[] labelIds = { 200, 201, 202, 203, 204, 205, 206, 207, 208 };
	final TextBuffer[] labels = new TextBuffer[9];
	/**
	 * Fonts of the menu's text; the first is the one its title and body are wrapped in.
	 */
	final byte[] fonts = { 1 };
	TextBuffer leftLabel;
	TextBuffer rightLabel;
	TextBuffer[] titleLines;
	TextBuffer[] bodyLines;

	LinkMenu(MIDlet midlet) {
		this.midlet = midlet;
	}

	void load() {
		String type = midlet.getAppProperty("Link-Type");
		linkType = type == null ? 0 : Integer.parseInt(type.trim());
		canToggle = "true".equals(midlet.getAppProperty("Link-Toggle"));
		Vector names = new Vector();
		Vector links = new Vector();
		Vector alternatives = new Vector();
		for (int n = 1; midlet.getAppProperty("Link-" + n + "-Name") != null; n++) {
			names.addElement(midlet.getAppProperty("Link-" + n + "-Name"));
			links.addElement(midlet.getAppProperty("Link-" + n + "-URL"));
			alternatives.addElement(midlet.getAppProperty("Link-" + n + "-Alt"));
		}
		items = new String[names.size()];
		urls = new String[items.length];
		altUrls = new String[items.length];
		names.copyInto(items);
		links.copyInto(urls);
		alternatives.copyInto(altUrls);
	}

	/**
	 * Makes link `index` the current one, with the list's soft keys; with no links there is none,
	 * and only back.
	 */
	void select(int index) {
		leftLabel = null;
		if (index < items.length) {
			current = items[index];
			hasAlternative = linkType == 1 || altUrls[index] != null && altUrls[index].length() > 0;
			leftLabel = labels[5];
		}
		rightLabel = labels[6];
	}
}
