/*
 * Lets a JTable act as a TableIF. The RenderingTableModel constructor copies the model's column
 * model, per-column renderers and row sorter onto the table. Mouse events that land on a cell,
 * whether Swing dispatches them or useMouse passes them in, are rewritten to carry model row and
 * column indexes rather than view ones.
 */
package swinggui.table;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import util.gui.ComponentFactoryProxy;
import util.gui.RenderingTableModel;
import util.gui.TableIF;
import util.gui.TableMouseEvent;

/**
 * SWING implementation of TableIF
 */
public class SwingTable extends JTable implements TableIF {

    public SwingTable(TableModel model) {
        super(model);
    }

    public SwingTable(RenderingTableModel model) {
        super(model);
        ComponentFactoryProxy.checkThread();
        // The column model must be installed before the renderers, because each renderer is
        // attached to a TableColumn of whichever column model is current at that moment.
        if(model.columnModel() != null) {
            setColumnModel(model.columnModel());
        }
        for(int k=0; k<model.getColumnCount(); k++) {
            String name = model.getColumnName(k);
            setDefaultRenderer(name, model.renderer(name));
        }
        setRowSorter(model.sorter());
    }

    public final void setDefaultRenderer(String columnName, TableCellRenderer renderer) {
        ComponentFactoryProxy.checkThread();
        TableColumn col = getColumn(columnName);
        if(col != null) {
            col.setCellRenderer(renderer);
        }
    }

    public boolean isBusy() { return false; }
    public void busy(Object object) { }
    public void idle(Object object) { }
    public void waitIdle() { }
    public void clearBusy() { }

    public void useMouse(MouseEvent evt) { processMouseEvent(evt); }

    @Override
    protected void processMouseEvent(MouseEvent evt) {
        ComponentFactoryProxy.checkThread();
        MouseEvent localised = evt;

        // ensure true index of model is used, not POV index (which changes when columns are moved/removed/reordered)
        int r = rowAtPoint(evt.getPoint());
        int c = columnAtPoint(evt.getPoint());

        // A point outside every cell gives -1, and the original event then goes on unchanged.
        // Example: with rows sorted, a click on view row 0 that shows model row 5 arrives as a
        // TableMouseEvent with row 5.
        if(r >= 0 && c >= 0) {
            int row = convertRowIndexToModel(r);
            int col = convertColumnIndexToModel(c);

            localised = new TableMouseEvent(evt, row, col);
        }

        super.processMouseEvent(localised);
    }
}
