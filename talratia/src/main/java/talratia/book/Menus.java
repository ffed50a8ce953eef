/*
 * Builds the application's menu bar with four menus: File (print screen, exit), Help (about, show
 * saved help, print help), Report (show report) and Interrupt (stop background tasks). Each item
 * is a small action class that calls into other parts of the program. The bar is Externalizable
 * but stores no state, so a read-back bar has only what the public no-argument constructor builds.
 */
package talratia.book;

import components.buttons.ButtonAction;

import talratia.exception.Exit;

import java.awt.event.ActionEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.ToInvokeLater;

public class Menus extends JMenuBar implements Externalizable {

    /**
     * Declares NoSuchMethodException because building FileMenu does.
     */
    public Menus() throws NoSuchMethodException {
        this.add(new FileMenu());
        // The nested Help menu, not the talratia.book.Help window.
        this.add(new Help());
        this.add(new ShowReport());
        this.add(new Interrupter());
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {

    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    }

    private static class FileMenu extends JMenu {

        public FileMenu() throws NoSuchMethodException {
            super("File");
            add(new DrawAction());
            add(Exit.get());
        }
    }

    private static class DrawAction extends ButtonAction {

        public DrawAction() {
            super("Print screen", "Print the screen to a file",
                    new DrawCommand());
            setEnabled(true);
        }
    }

    private static class DrawCommand implements Command {

        @Override
        @ToInvokeLater
        public void execute() {
            // Opens the Drawer dialog with no parent; ToInvokeLater marks this command for later
            // execution.
            new Drawer().showDialog(null, null);
        }
    }

    /**
     * Shadows talratia.book.Help inside Menus.
     */
    private static class Help extends JMenu {

        public Help() {
            super("Help");
            add(new About());
            add(new HelpShower());
            add(new PrintHelp());
        }
    }

    private static class PrintHelp extends AbstractAction {

        public PrintHelp() {
            super("Print Help");
            this.putValue(SHORT_DESCRIPTION, "Print the help items of current page.");

            setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Does nothing until a Help button has been pressed; after that it prints the most
            // recently created help, which may belong to another page.
            if (HelpAction.current() != null) {
                HelpAction.current().print();
            }
        }
    }

    private static class ShowReport extends JMenu {

        public ShowReport() {
            super("Report");
            add(new ReportShower());
        }
    }
    
        private static class Interrupter extends JMenu {

        public Interrupter() {
            super("Interrupt");
            add(new InterruptCurrent());
        }
    }

    private static class InterruptCurrent extends AbstractAction {

        public InterruptCurrent() {
            super("Stop background tasks");
            this.putValue(SHORT_DESCRIPTION, "Stop all background tasks that have run longer than 20 seconds. ");

            setEnabled(true);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Calls Background.cancelAll; which tasks stop is decided there, not by the 20 seconds
            // named in the description.
            Background.cancelAll();
        }
    }
}
