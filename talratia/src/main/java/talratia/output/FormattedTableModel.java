/*
 * Wraps another TableModel so that every Double cell is returned as a FormattedNumber sharing one
 * Formatter; all other calls pass through to the wrapped model. Its GUI offers a combo box of the
 * registered decimal formats and a scientific-notation check box. Choosing either updates the
 * shared Formatter and then fires UPDATE events for the numeric columns to the listeners
 * registered here, so that tables show the new text. Renderer, filter, sorter and column model
 * come from the wrapped model when it provides them, otherwise from defaults.
 */
package talratia.output;

import components.buttons.ButtonAction;
import components.tables.EmptyRowFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import swinggui.list.ComboBoxListener;

import util.command.Command;
import util.concurrent.Background;
import util.concurrent.GuardedBy;
import util.concurrent.ToInvokeLater;
import util.gui.CheckBoxIF;
import util.gui.ComboBoxIF;
import util.gui.ComboBoxModelIF;
import util.gui.ComboBoxModelImpl;
import util.gui.ComponentIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.RenderingTableModel;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;

public class FormattedTableModel implements RenderingTableModel, Gui, TableOrnament
  {
        /**
         * Set when the GUI is built, and read later by SmallSelector when the box is clicked.
         */
        private final AtomicReference<CheckBoxIF> showSmall;
        @GuardedBy("this") private GridBag grid;
        private final Formatter formatter;
        private final static int DEFAULT_DIGITS = 3;
        private final TableModel model;
        /**
         * Keeps its own copy of each listener registered here, because the format-change events
         * are fired by this class, not by the wrapped model.
         */
        private final List<TableModelListener> listeners;
		
        public FormattedTableModel(TableModel model)
          {
                this.model = model;
                showSmall = new AtomicReference<CheckBoxIF>();
                listeners = new ArrayList<TableModelListener>();
                // Starts with the three-decimal format and scientific notation off.
                formatter = new Formatter(DomDecimalFormat.format(DEFAULT_DIGITS), false);
          }

        // Gui
        public synchronized GridBag gui()
          {
                // The grid is built once and cached, and the lock keeps two threads from building
                // two grids.
                if(grid == null)
                  {
                        grid = new GridFactory(new GuiBuilder()).create();                     
                  }
                return grid;
          }

        private class GuiBuilder implements GridBuilder
          {
                public void build(GridBag grid)
                  {
                        // The combo box lists DomDecimalFormat.list(); each entry's toString gives
                        // its presentation text, such as "three decimals".
                        ComboBoxModelIF formatModel = new ComboBoxModelImpl<DomDecimalFormat>(DomDecimalFormat.list());
                        ComboBoxIF formats = grid.create(formatModel);
                        grid.add(formats, "formats", new Rendering(0,0));
                        formats.setToolTipText("Format of numbers");		
                        showSmall.set(grid.create(CheckBoxIF.class,
                            new ButtonAction("Scientific notation",
                                "Use scientific notation for the small numbers (such as 1.2E-6)",
                                new SmallSelector())));
                        grid.add((ComponentIF)showSmall.get(), 1, 0);

                        formats.addItemListener(new FormatSelector());
                        // format(3) returns the very entry held in the list, so the initial
                        // selection matches a combo item.
                        formats.setSelectedItem(DomDecimalFormat.format(DEFAULT_DIGITS ));
                  }
          }

        private void updateFormattedColumns()
          {
                for(int c=0; c<getColumnCount(); ++c)
                  {
                        if(getColumnClass(c) == null) continue;						
                        // FormattedNumber and any Number subclass, such as Double, count as
                        // formatted columns. A column that declares Object is skipped even if it
                        // holds Doubles.
                        if(FormattedNumber.class.equals(getColumnClass(c)) || Number.class.isAssignableFrom(getColumnClass(c)))
                          {
                                // With no rows the range 0..-1 would be empty, so no event is
                                // sent.
                                if(getRowCount() > 0)
                                  {
                                        // One UPDATE event per numeric column covers all rows; for
                                        // example, 5 rows in column 2 give rows 0 to 4 of column
                                        // 2.
                                        TableModelEvent evt =
                                            new TableModelEvent(this,
                                                0,
                                                getRowCount()-1,
                                                c,
                                                TableModelEvent.UPDATE);
                                        for(TableModelListener listener: listeners)
                                          {
                                                listener.tableChanged(evt);
                                          }
                                  }
                          }
                        }
          }

         private class FormatSelector extends ComboBoxListener<DomDecimalFormat>
          {
                public FormatSelector()
                  {
                        super(DomDecimalFormat.class);
                  }
                public void execute(final DomDecimalFormat selected) throws Exception
                  {
                        Background.invokeLater(new Runnable()
                            { 
                                    public void run()
                                      {
                                            // The formatter is updated before the events, so
                                            // listeners that repaint on them already get the new
                                            // text.
                                            formatter.updateFormat(selected);
						
                                            updateFormattedColumns();
                                      }
                            },
                            source());
                  }
          }

        private class SmallSelector implements Command
          {
                @ToInvokeLater
                public void execute()
                  {
                        // Reads the check box built in GuiBuilder, then refreshes the numeric
                        // columns the same way as a format change does.
                        formatter.showSmall(showSmall.get().isSelected());
                        updateFormattedColumns();
                  }
          }

        public Object getValueAt(int rowIndex, int columnIndex)
          {
                Object val = "?";
                try
                  {
                        val = model.getValueAt(rowIndex, columnIndex);
                        
                        // Only Double values are wrapped; Float, Integer and other values pass
                        // through unformatted. Each call makes a new wrapper, and all wrappers
                        // share the one formatter.
                        if(val instanceof Double)
                          {
                                val = new FormattedNumber((Double)val, formatter);
                          }
                  }
                catch(RuntimeException ex)
                  {
                        // Any exception from the wrapped model becomes the text "?" instead of
                        // reaching the table.
                        val = "?";
                  }
                catch(Exception ex)
                  {
                        val = "?";
                  }
                return val;
          }
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
          {
                model.setValueAt(aValue, rowIndex, columnIndex);
          }
        public String getColumnName(int column)
          {
                return model.getColumnName(column);
          }
        public Class<?> getColumnClass(int columnIndex) 
          {
                return model.getColumnClass(columnIndex);
          }
        public boolean isCellEditable(int rowIndex, int columnIndex)
          {
                return model.isCellEditable(rowIndex, columnIndex);
          }
        public int getRowCount()
          {
                return model.getRowCount();
          }
        public int getColumnCount() 
          {
                return model.getColumnCount();
          }
        public void removeTableModelListener(TableModelListener listener)
          {
                model.removeTableModelListener(listener);
                // The listener is removed from both places, mirroring addTableModelListener.
                listeners.remove(listener);
          }
        public void addTableModelListener(TableModelListener listener)
          {
                model.addTableModelListener(listener);
                // The listener is added in two places: to the wrapped model for its own data
                // changes, and to the local list for format-change events.
                listeners.add(listener);
          }
	
        public TableCellRenderer renderer(String columnName)
          {
                // Column renderers come from the wrapped model if it is a RenderingTableModel,
                // otherwise from a plain DefaultTableCellRenderer.
                return (model instanceof RenderingTableModel) ?
                    RenderingTableModel.class.cast(model).renderer(columnName) : 
                    new DefaultTableCellRenderer();
          }
        public RowFilter<TableModel, Integer> filter()
          { 
                return (model instanceof RenderingTableModel) ?
                    RenderingTableModel.class.cast(model).filter() : 
                    new EmptyRowFilter();
          }
        public RowSorter<TableModel> sorter()
          {
                // The fallback sorter works on this wrapper, so it sees the FormattedNumber cells
                // rather than raw Doubles.
                return (model instanceof RenderingTableModel) ? 
                    RenderingTableModel.class.cast(model).sorter() : 
                    new TableRowSorter<TableModel>(this);
          }
        public TableColumnModel columnModel()
          {	
                TableColumnModel cmodel = null;
                // Returns null unless the wrapped model also implements TableColumnModel.
                if(model instanceof TableColumnModel)
                  {
                        cmodel = TableColumnModel.class.cast(model);
                  }
                return cmodel;
          }
        public boolean maxWidth()
          {
                return false;
          }
        public boolean below()
          {
                return true;
          }
  }
