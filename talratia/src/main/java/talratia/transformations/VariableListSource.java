/*
 * Describes a selectable list of variables that can be drawn from sample, population or both.
 * Callers can ask for that scope, register property-change listeners, fetch the selected vector by
 * type, and clear the selection.
 */
package talratia.transformations;

import java.beans.PropertyChangeListener;

import matrix.BaseVec;

import util.listeners.ListenerContainer;

public interface VariableListSource {
  
  public boolean includesSample();
  public boolean includesPopulation();
  public boolean includesBoth();
  
  public ListenerContainer<PropertyChangeListener> listeners();
  public <S extends BaseVec> S getSelectedValue(Class<S> type);
  public void clearSelection();
}
