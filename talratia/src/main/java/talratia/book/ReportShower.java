/*
 * Menu action that opens report.htm from the output directory in the desktop browser; an
 * IOException from the browser is logged as "Report not found".
 */
package talratia.book;

import talratia.directory.Output;
import talratia.exception.ErrorLogger;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import javax.swing.AbstractAction;

public class ReportShower extends AbstractAction {

    public ReportShower() {
        super("Show Report");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            File file = new Output().file("report.htm");
            URI uri = file.toURI();
            Desktop.getDesktop().browse(uri);

        }
        catch (IOException ex) {
            ErrorLogger.get().info("Report not found");
        }
    }
}
