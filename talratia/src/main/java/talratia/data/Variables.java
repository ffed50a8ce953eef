/*
 * Shows the BaseVec variables of an AliasedList in a scrolling Swing list. The first call to gui()
 * builds the panel through GuiBuilder: the variables go into a ListModelImpl wrapped by a
 * ListModelWrapper, and the list view is created on that wrapper. setModel later points the
 * wrapper at a new model, so the same view shows the new contents. An empty model is padded with
 * placeholder rows. The selection and sorting methods work on the built list, so gui() has to run
 * before they are called.
 */
package talratia.data;

import talratia.transformations.Operations;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;

import matrix.BaseVec;

import util.concurrent.GuardedBy;
import util.concurrent.SmallGuiTask;
import util.concurrent.ThreadConfined;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.ListIF;
import util.gui.ListModelIF;
import util.gui.ListModelImpl;
import util.gui.ListModelWrapper;
import util.gui.ScrollPaneIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.lists.AliasedList;
import util.name.NameComparator;

/**
 * Displays a list of variables.
 *
 **/
public abstract class Variables implements Gui, Serializable {

    /**
     * The JList of regressors, in {@link #listModel}.
     * 
     **/
    @ThreadConfined("EDT")
    private ListIF<BaseVec> list;

    /**
     * The view is bound to this wrapper, so setModel can swap the model underneath without
     * rebuilding the list.
     */
    @ThreadConfined("EDT")
    private ListModelWrapper<BaseVec> listModel;

    /**
     * Width of the list panel, in grid columns.
     **/
    public static final int WIDTH = 6;

    /**
     * Height of the list of numbers, in rows.
     **/
    public static final int HEIGHT = WIDTH;

    @GuardedBy("this")
    private GridBag grid;

    /**
     * Number of visible rows, which is also the number of placeholders put into an empty model.
     */
    private final int rows;

    private final GuiBuilder builder;

    private final AliasedList<BaseVec> aliased;

    /**
     * Lists the contents of the list of regressors in a GUI.
     * 
     * @param aliased The variables to list.
     * @param rows The number of visible rows.
     **/
    public Variables(AliasedList<BaseVec> aliased, int rows) {
        this.rows = rows;
        this.aliased = aliased;
        // With a null list no builder is made, and gui() then hands null to GridFactory.
        if (aliased != null) {
            builder = new GuiBuilder();
        } else {
            builder = null;
        }
    }

    /**
     * Builds the GUI, if necessary, and returns it.
     **/
    @Override
    public synchronized GridBag gui() {
        // Builds on the first call only; later calls return the same grid, and the lock keeps two
        // threads from building it twice.
        if (grid == null) {
            grid = new GridFactory(builder).create();
        }
        return grid;
    }

    /**
     * Builds the list panel.
     * 
     *
     **/
    private class GuiBuilder implements GridBuilder {

        @Override
        public void build(GridBag grid) {

            ScrollPaneIF listPanel = grid.create(ScrollPaneIF.class, "listPanel");
            // Places the scroll pane at column 0, row 1, spanning WIDTH (6) columns and 5 rows and
            // filling both ways, with 50 pixels of extra internal height; row 0 stays free for a
            // header.
            grid.add(listPanel, new Rendering(0, 1).setSize(WIDTH, 5).setIpady(50).fillBoth());

            ListModelImpl<BaseVec> model = new ListModelImpl<>(aliased);
            listModel = new ListModelWrapper<>(model);
            // The view is created on the wrapper, not on the inner model.
            list = grid.create(listModel);
            fillEmptyModel(model);
            list.setCellRenderer(new Renderer());
            list.setBackground(Color.white);
            list.setVisibleRowCount(rows);

            listPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            listPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

            JViewport viewPort = listPanel.getViewport();
            // The list goes into the viewport only when it is an AWT Component; otherwise the
            // viewport keeps its view.
            if (list instanceof Component) {
                viewPort.setView(Component.class.cast(list));
            }
            // Vertical wrap fills a column top to bottom, up to the visible row count, then starts
            // the next column.
            list.setLayoutOrientation(JList.VERTICAL_WRAP);
            list.revalidate();
            list.repaint();
        }        
    }

    private ListIF<BaseVec> guiList() {
        return list;
    }

    public AliasedList<BaseVec> list() {
        return aliased;
    }

    protected int rows() {
        return rows;
    }

    /**
     * Does nothing here, and nothing in this class calls it.
     */
    protected void createList(GridBag grid, ListModelIF<BaseVec> model, int rows) {
        // Do nothing in parent.
    }

    /**
     * Fills an empty model with placeholder variables, one per row.
     **/
    private void fillEmptyModel(final ListModelIF<BaseVec> model) {
        new SmallGuiTask() {
            @Override
            public void run() {
                // Pads only an empty model: with rows = 6 an empty model gets six "..." entries,
                // while a model holding one variable gets none.
                if (model.getSize() == 0) {
                    for (int r = 0; r < rows; r += 1) {
                        model.add(new NullVariable("..."));
                    }
                }
            }
        };
    }

    protected void setModel(AliasedList<BaseVec> model) {
        // The new model is padded if it is empty, and the wrapper is then pointed at it on the GUI
        // thread.
        final ListModelImpl<BaseVec> newModel = new ListModelImpl<>(model);
        fillEmptyModel(newModel);
        new SmallGuiTask() {
            @Override
            public void run() {
                listModel.setModel(newModel);
            }
        };
    }

    /**
     * Alphabetizes the regressors.
     **/
    public void sort() {
        // Runs on the calling thread, not through SmallGuiTask; the list is confined to the event
        // thread, so call this from there.
        listModel.sort(new NameComparator());
        guiList().validate();
        guiList().repaint();
    }

    public Operations operations(DataList data) {
        return new Operations(data, guiList());
    }

    public <S extends BaseVec> List<S> getSelectedValues(Class<S> type) {
        return guiList().getSelectedValues(type);
    }


    public <S extends BaseVec> S getSelectedValue(Class<S> type) {
        return guiList().getSelectedValue(type);
    }


    public void clearSelection() {
        guiList().clearSelection();
    }


    public void setEnabled(boolean enable) {
        // Goes through gui(), so unlike the list methods above it builds the panel if it does not
        // exist yet.
        gui().setEnabled(enable);
    }


    public void select(String name) {
        guiList().setSelectedName(name);
    }


    /**
     * Renders each list entry as its text.
     * 
     *
     **/
    private class Renderer extends JLabel
            implements ListCellRenderer, Serializable {

        public static final long serialVersionUID = 190308L;

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value, // value to display
                int index, // cell index
                boolean isSelected, // is the cell selected
                boolean cellHasFocus)      // the list and the cell have the focus
        {
            StringBuilder s = new StringBuilder();
            // Two trailing spaces pad each entry so wrapped columns do not touch.
            s.append(value.toString());
            s.append("  ");
            setText(s.toString());
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // A JLabel is transparent by default; without this call the selection background would
            // not be painted.
            setOpaque(true);
            // One label serves every cell, which is why each property is set again on every call.
            return this;
        }
    }
}
