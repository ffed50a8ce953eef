/*
 * Provides the window shown while slow background tasks run. The GUI is built lazily under
 * synchronization on the first gui() call: a label and an indeterminate progress bar in a panel.
 * When the main frame exists, a dialog around that grid is made and, if it is a JDialog, handed to
 * Background.setProgressGui, so Background decides when it is shown.
 */
package talratia.book;

import talratia.Main;

import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

import util.concurrent.Background;
import util.gui.AspectedDimension;
import util.gui.DialogIF;
import util.gui.DialogModel;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.LabelIF;
import util.gui.PanelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;

/**
 * Gui shown with slow background tasks.
 */
public class ProgressDialog implements Gui, Serializable {

    private static final String title = "Talratia - Task Running";
    private GridBag grid;
    public static final long serialVersionUID = 190308L;

    @Override
    public synchronized GridBag gui() {
        // The grid, and with it the dialog registration, is made only once per instance.
        if (grid == null) {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    private class GuiBuilder implements GridBuilder {

        @Override
        public void build(GridBag grid) {
            LabelIF label = grid.createLabel("Slow background task(s) running");
            grid.add(label);
            PanelIF panel = grid.create(PanelIF.class);
            grid.add(panel);
            JProgressBar progress = new JProgressBar();
            progress.setString("Slow task running");
            progress.setIndeterminate(true);
            panel.add(progress);
            grid.pack();
            // Without a main frame no dialog is created or registered, though the grid is still
            // built.
            if (Main.frame() != null) {
                DialogIF dialog = grid.create(new DialogModel(null, title, grid));
                dialog.setMinimumSize(AspectedDimension.dim45(200).horizontal());
                if (dialog instanceof JDialog) {
                    Background.setProgressGui((JDialog) dialog);
                }
            }

        }
    }
}
