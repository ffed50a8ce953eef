/*
 * Adds loading a page from a URL and an editable flag to a text component.
 */
package util.gui;

import java.io.IOException;
import java.net.URL;

public interface EditorPaneIF extends TextIF, ComponentIF {

    public void setPage(URL url) throws IOException;

    public void setEditable(boolean b);

    public boolean isEditable();
}
