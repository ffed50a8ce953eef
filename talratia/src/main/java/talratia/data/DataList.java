package talratia.data;

import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.List;

/**
 * An interface to a list of datasets.
 */
public interface DataList extends Serializable {

    /**
     * Returns the list.
     * 
     * @return the list.
     */
    List<DatasetIF> dataList();

    /**
     * Adds an action listener that is notified whenever a new population is 
     * selected.
     * 
     * @param listener the listener.
     */
    void addPopulationSelectionListener(ActionListener listener);

    /**
     * Removes an action listener.
     * 
     * @param listener the listener.
     */
    void removePopulationSelectionListener(ActionListener listener);
}
