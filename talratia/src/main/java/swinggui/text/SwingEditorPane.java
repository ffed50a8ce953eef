package swinggui.text;

import java.awt.event.MouseEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;

import javax.swing.JEditorPane;

import util.gui.EditorPaneIF;
import util.html.HtmlCode;

/**
 * SWING implementation of EditorPaneIF
 */
public class SwingEditorPane extends JEditorPane implements EditorPaneIF, Externalizable {

    /**
     * Starts as an HTML pane holding empty HTML text.
     */
    public SwingEditorPane() {
        super("text/html", new HtmlCode().text("").toString());
    }

    /**
     * Create GUI component with content type text "text/html" and HTML code 'code'
     */
    public SwingEditorPane(HtmlCode code) {
        super("text/html", code.toAppendableString());
    }

    /**
     * Create GUI component with content obtained at URL 'url'
     */
    public SwingEditorPane(String url) throws IOException {
        super(url);
    }

    /**
     * Create GUI component with content type 'type' and HTML code 'url'
     */
    public SwingEditorPane(String type, String url) {
        super(type, url);
    }

    /**
     * Create GUI component with HTML code obtained at URL 'url'
     */
    public SwingEditorPane(URL initialPage) throws IOException {
        super(initialPage);
    }

    /**
     * Stores content type, text and tooltip. readExternal reads them back in this same order, so
     * any added field must be placed identically in both methods.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(getContentType());
        // Written as an object, since writeUTF fails on texts of more than 65535 bytes.
        out.writeObject(getText());

        out.writeUTF(getToolTipText());
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The content type is set before the text so the text is parsed with the matching editor
        // kit.
        setContentType(in.readUTF());
        setText((String) in.readObject());

        setToolTipText(in.readUTF());
    }

    @Override
    public String toString() {
        return "EditorPane: "+getText();
    }

    public boolean isBusy() { return false; }
    public void busy(Object object) { }
    public void idle(Object object) { }
    public void waitIdle() { }
    public void clearBusy() { }

    public void useMouse(MouseEvent evt) { processMouseEvent(evt); }
}
