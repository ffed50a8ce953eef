package components.edit;

import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;

/**
 * Abstraction for an editor, constructs the GUI and gives its value.
 * 
 * @param <T> type of the edited value
 */
public interface Editor<T> extends Gui {

    /**
     * Default value, if any
     * 
     * @return default value
     */
    public T defaultValue();

    /**
     * This gui has contents
     * 
     * @return the gui
     */
    @Override
    public GridBag gui();

    /**
     * Returns whether the value was edited since the last call; implementations may reset the flag
     * when they are read.
     */
    public boolean hasBeenEdited();

    /**
     * Sets the value
     *
     * @param val new value
     */
    public void set(T val);

    /**
     * Writes the initial text in the field. Does nothing once the
     * rendering has been called
     *
     * @param initial initial value
     */
    public void setInitial(String initial);

    /**
     * Value in the field
     *
     * @return value
     */
    public T value();

}
