package util.gui;

import java.awt.event.MouseEvent;

/**
 * A mouse event on a table cell which carries the model indexes of the cell, since the view
 * indexes change when rows are sorted or columns are moved.
 */
public class TableMouseEvent extends MouseEvent
{
    /**
     * The model indexes are stored as given, with no check against the table's row or column
     * count.
     */
    private final int modelRow;
    private final int modelColumn;

    /**
     * Copies the event and adds the model indexes of the cell under it.
     */
    public TableMouseEvent(MouseEvent evt, int modelRow, int modelColumn)
    {
        // Every field of the source event is copied, so listeners see the same event apart from
        // the two added indexes.
        super(evt.getComponent(), evt.getID(), evt.getWhen(), evt.getModifiersEx(),
                evt.getX(), evt.getY(), evt.getXOnScreen(), evt.getYOnScreen(),
                evt.getClickCount(), evt.isPopupTrigger(), evt.getButton());
        this.modelRow = modelRow;
        this.modelColumn = modelColumn;
    }
}
