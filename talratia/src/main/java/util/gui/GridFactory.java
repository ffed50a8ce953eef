/*
 * Builds a GridBag with a GridBuilder inside Background.invokeAndWait and returns whatever grid
 * the task stored. A builder exception is logged, and the grid is still packed and returned, so a
 * partly built grid can come back. The two methods differ only in packing with pack or with
 * packWithoutClearingContainer.
 */
package util.gui;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.concurrent.Background;
import util.gui.gridbag.GridBag;

public class GridFactory {

    private final GridBuilder builder;

    public GridFactory(GridBuilder builder) {
        this.builder = builder;
    }

    public GridBag create() {
        // The AtomicReference carries the grid out of the anonymous Runnable, which can only
        // capture final locals, and across threads.
        final AtomicReference<GridBag> holder =
                new AtomicReference<GridBag>();
        Background.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                final GridBag grid = new GridBag();
                try {
                    builder.build(grid);
                } catch (Exception ex) {
                    Logger.getLogger(GridFactory.class.getName()).
                            log(Level.SEVERE, "GUI not initialized properly", ex);
                }
                grid.pack();
                holder.set(grid);
            }
        });
        return holder.get();
    }

    public GridBag createWithoutClearing() {
        final AtomicReference<GridBag> holder =
                new AtomicReference<GridBag>();
        Background.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                final GridBag grid = new GridBag();
                try {
                    builder.build(grid);
                } catch (Exception ex) {
                    Logger.getLogger(GridFactory.class.getName()).
                            log(Level.SEVERE, "GUI not initialized properly", ex);
                }
                grid.packWithoutClearingContainer();
                holder.set(grid);
            }
        });
        return holder.get();
    }
}
