/*
 * Maps a label to an AWT virtual key code by its first character (D, I, S or T, case-sensitive).
 * Any other start, including an empty string, gives 0.
 */
package util.strings;

public class KeyEventSearch {

    private final String source;

    public KeyEventSearch(String source) {
	this.source = source;
    }

    public int key() {
	int key = 0;
	if (source.startsWith("D"))
	    key = java.awt.event.KeyEvent.VK_D;
	else if (source.startsWith("I"))
	    key = java.awt.event.KeyEvent.VK_I;
	else if (source.startsWith("S"))
	    key = java.awt.event.KeyEvent.VK_S;
	else if (source.startsWith("T"))
	    key = java.awt.event.KeyEvent.VK_T;
	return key;
    }
}
