package talratia.data;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import util.concurrent.Background;
import util.concurrent.Gate;
import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.gui.ButtonIF;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.TextFieldIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;

/**
 * A dialog that checks to see if a file exists, warns the user,
 * and allows the user to select a new file name.
 * 
 **/
public class NameGuard implements Gui {

    /**
     * The file we check and allow the user to replace, etc.
     **/
    private final File original;
    
    /**
     * The parent folder of the file.
     **/
    private final File parent;
    
    /**
     * New files in the same folder as {@link #original}.
     **/
    @GuardedBy("this")
    private File file;
    
    /**
     * Tells us whether the guard is active.
     **/
    private static boolean active = true;
    
    /**
     * The dialog.
     **/
    @ThreadConfined("EDT")
    private DialogIF dialog;

    /**
     * The replace button.
     **/
    @ThreadConfined("EDT")
    private ButtonIF replace;

    /**
     * The OK button.
     **/
    @ThreadConfined("EDT")
    private ButtonIF ok;
    
    @GuardedBy("this")
    private GridBag grid;
    
    /**
     * The parent folder is fixed here, so every name typed later resolves in the same folder as
     * the original file.
     */
    public NameGuard(File fileArg) {
        original = fileArg;
        file = original;
        parent = original.getParentFile();
    }

    /**
     * Builds the GUI, if necessary, and returns it.
     **/
    @Override
    public synchronized GridBag gui() {
        // Built once and cached; later calls return the same grid, so the buttons and dialog are
        // never rebuilt.
        if (grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    /**
     * Builds the dialog.
     * 
     *
     **/
    private class GuiBuilder implements GridBuilder {
        
        @Override
        public void build(final GridBag grid) {
            LabelIF existingLabel = grid.createLabel("Existing file:");
            grid.add(existingLabel, new Rendering(0, 0).east());
            LabelIF existing =
                    grid.create(LabelIF.class, "existing", original.getName());
            existing.setHorizontalAlignment(SwingConstants.LEFT);
            grid.add(existing, new Rendering(1, 0).setSize(2, 1).west());

            LabelIF prompt = grid.createLabel("New file:");
            grid.add(prompt, new Rendering(0, 1).east());
            final TextFieldIF newname =
                    grid.create(TextFieldIF.class, "newname");
            grid.add(newname, new Rendering(1, 1).setSize(2, 1).west());

            replace = grid.create(ButtonIF.class, "Replace");
            grid.add(replace, 1, 2);

            ok = grid.create(ButtonIF.class, "OK");
            grid.add(ok, 2, 2);

            // The placeholder text is shown until the user types; the caret listener ignores empty
            // contents, so the chosen file keeps its last value.
            newname.setEphemeral("<Write a New File Name>");
            newname.addCaretListener(new CaretListener() {

                @Override
                public void caretUpdate(CaretEvent e) {
                    // Runs on every caret move, so the file and button states track the typed
                    // name. An existing name allows only Replace; a new name allows only OK.
                    String contents = newname.getText();
                    if (contents.length() > 0) {
                        // Writes the chosen file under the same lock that call() holds while
                        // returning it.
                        synchronized(NameGuard.this) {
                            file = new File(parent, contents);
                            boolean exists = file.exists();
                            replace.setEnabled(exists);
                            ok.setEnabled(! exists);
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates the dialog.
     */
    private class CreateDialog implements Runnable {

        @Override
        public void run() {
            DialogModel model = new DialogModel(null,
                                               "Talratia - File Exists",
                                               gui());
            // The buttons are assigned during this first gui() call, so they exist before they are
            // enabled below.
            dialog = gui().create(model);
            // When the guard is off or the file is new, the dialog is built but never shown.
            if (active && original.exists()) {
                replace.setEnabled(true);
                ok.setEnabled(false);
                dialog.setVisible(true);
            }
        }
    }

    /**
     * Returns a Future to wait on. The future will return a File,
     * either the original - if it does not exist - or the File
     * selected by the user in the GUI dialog.
     * 
     * @return A File.
     **/
    public Future<File> future() {
        // Each call creates a new Guard and thus a new dialog, so call this once per check.
        return Background.submit(new Guard());
    }

    /**
     * Returns the dialog.
     **/
    public DialogIF dialog() {
        return dialog;
    }

    /**
     * Pops the warning dialog and waits on the user's reply.
     * 
     * @return The approved file.
     **/
    private class Guard implements Callable<File> {

        /**
         * Open while the dialog is showing; call() blocks until a button closes it.
         */
        private final Gate dialogOpen = Gate.createClosed();

        /**
         * Creates the dialog.
         **/
        public Guard() {
            // Waits until the dialog exists, so the buttons are non-null when the listeners are
            // attached below.
            Background.invokeAndWait(new CreateDialog());
            // Opened before any button listener is attached, so a button press cannot close the
            // gate before it is opened.
            dialogOpen.open();

            // Both buttons share this listener: either choice hides the dialog and releases call()
            // with whatever file the field last named.
            final ActionListener close = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dialog.setVisible(false);
                    dialogOpen.close();
                }
            };
            new SmallGuiTask() {
                @Override
                public void run() {
                    replace.addActionListener(close);
                    ok.addActionListener(close);
                }
            };
        }


        /**
         * Returns the approved file, with the kind user's permission.
         * 
         * @return A File approved by the user.
         **/
        @Override
        public synchronized File call() {
            // Tests the same condition as CreateDialog. If they differed, for example after
            // setActive changes in between, call() could wait on a dialog that was never shown.
            if (active && original.exists()) {
                dialogOpen.waitToClose();
            } else {
                // Without the dialog, the original file is returned unchanged, even if a name was
                // typed.
                synchronized (NameGuard.this) {
                    file = original;
                }
            }
            synchronized (NameGuard.this) {
                return file;
            }
        }
    }

    /**
     * Turns the dialog on or off.
     * 
     * 
     * @param activation Set false to return a file without allowing
     * user interaction.
     **/
    public static void setActive(boolean activation) {
        active = activation;
    }
}
