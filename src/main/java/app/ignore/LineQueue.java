/*
 * Holds one mutable LinkedList of text lines, used directly through its field.
 */
package app.ignore;

import java.util.LinkedList;

public class LineQueue {
	public final LinkedList<String> lines = new LinkedList<String>();
}
