/*
 * Lets a type expose the button that closes its dialog.
 */
package util.gui;

public interface ClosesDialog {

    public ButtonIF dialogCloser();

}
