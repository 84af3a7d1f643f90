/*
 * Stand-in for JSR-184 (M3G), which no registry serves: only the members this program calls.
 */
package javax.microedition.m3g;

import java.util.Vector;

/** Stand-in: keeps its children; a node has at most one parent, as in M3G. */
public class Group extends Node {

	private final Vector children = new Vector();

	public void addChild(Node child) {
		if (child == null || child == this || child.parent != null && child.parent != this) {
			throw new IllegalArgumentException();
		}
		if (child.parent == null) {
			children.addElement(child);
			child.parent = this;
		}
	}

	public void removeChild(Node child) {
		if (child != null && children.removeElement(child)) {
			child.parent = null;
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}
}
