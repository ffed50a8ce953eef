/*
 * Menu action that opens the current page's saved help in the desktop browser. It looks for
 * Help.<page>.htm, which Help's print action writes, and falls back to Help.<page>.rtf. If neither
 * file exists nothing happens; an IOException from the browser is logged.
 */
package talratia.book;

import talratia.Main;
import talratia.directory.Output;
import talratia.exception.ErrorLogger;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.AbstractAction;

public class HelpShower extends AbstractAction {

    public HelpShower() {
        super("Show Help");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            File file = new File(new Output().dir(), "Help." + Main.book().currentPage().name() + ".htm");
            if (!file.exists()) {
                file = new File(new Output().dir(), "Help." + Main.book().currentPage().name() + ".rtf");
            }
            if (file.exists()) {

                URI uri = file.toURI();
                Desktop.getDesktop().browse(uri);
            }
        }
        catch (IOException ex) {
            ErrorLogger.get().info("Report not found");
        }
    }
}
