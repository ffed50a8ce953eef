/*
 * Unchecked exception for GUI failures, used to wrap errors from reflective construction.
 */
package util.gui;

public class GuiException extends RuntimeException {

    public GuiException(String s) {
        super(s);
    }

    public GuiException(Throwable ex) {
        super(ex);
    }

    public GuiException(String message, Throwable ex) {
        super(message, ex);
    }
}
