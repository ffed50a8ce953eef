package talratia.classification;

import components.edit.EditableRangeList;
import components.lists.ListComponent;

import talratia.classes.RangeSet;
import talratia.classes.ValueSet;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import matrix.BaseVec;

import util.command.ParameterizedCommand;
import util.concurrent.ToInvokeLater;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.PanelIF;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.math.NullRange;
import util.math.Range;

/**
 * <p>Title: Range Gui</p>
 * <p>Description: Range specifier Gui coupled to a ValueSet list component. </p>
 */
public class RangeGui implements Gui
{
    private PanelIF container;
    private GridBag grid;
    private GridBag outerGrid;

    private final BaseVec variable;
    private final ListComponent<ValueSet, String> values;
    private final AtomicReference<EditableRangeList> ranges;

    /**
     * Constructor
     * @param ranges to edit
     * @param variable to edit
     * @param values to update
     */
    public RangeGui(AtomicReference<EditableRangeList> ranges, BaseVec variable,
                    ListComponent<ValueSet, String> values)
    {
        this.values = values;
        this.variable = variable;
        this.ranges = ranges;
    }

    /**
     * Create Gui
     * @return GridBag
     */
    public synchronized GridBag gui()
    {
        // Built lazily once; later calls return the same grid.
        if (grid == null)
        {
            grid = new GridFactory(new GuiBuilder()).create();
        }
        return grid;
    }

    /**
     * Gui builder for ranges
     */
    private class GuiBuilder implements GridBuilder
    {

        /**
         * Build
         * @param grid GridBag
         */
        public void build(GridBag grid)
        {
            RangeAction rangeAction = new RangeAction();
            //The ranges are simply based on the variable, min to max
            ranges.set(new EditableRangeList("Ranges",
                                             new Range<Double>(variable.min(), variable.max()),
                                             rangeAction));
            grid.add(ranges.get().gui());
            //Now create a container titled Add
            outerGrid = new GridBag(); // outer for border and padding
            container = outerGrid.create(PanelIF.class, "container");
            outerGrid.add(container, new Rendering(0, 0).setSize(4, 4).fillBoth());
            String title = "Add Ranges to Values";
            Font font = new Font("Arial", Font.PLAIN, 14);
            Border border = BorderFactory.createEtchedBorder();
            Border finalBorder = BorderFactory.createTitledBorder(border, title,
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, font, Color.black);
            container.setBorder(finalBorder);
            container.add(grid.container());
            outerGrid.pack();
        }
    }

    /**
     * Action to push ranges to values
     */
    private class RangeAction implements ParameterizedCommand<List<Range>>
    {

        /**
         * Execution from the Edit of the range
         * @param command List<Range>
         */
        @ToInvokeLater
        public void execute(List<Range> command)
        {
            for (Range range : command)
            {
                ValueSet newRange = new RangeSet(range);
                // Null ranges are skipped, and a range already in the list is not added again.
                if (!(range instanceof NullRange) && !values.contains(newRange))
                {
                    values.add(new RangeSet(range));
                    // Resorted after each insertion so the value list stays ordered.
                    values.sort(ValueSet.comparator());
                }
            }
        }
    }
}
