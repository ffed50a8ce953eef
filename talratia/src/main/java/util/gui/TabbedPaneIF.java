package util.gui;

import java.awt.Color;

import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeListener;

/**
 * Defines a GUI environment that
 * supports tabs to select one of 
 * many alternative components.
 */
public interface TabbedPaneIF extends PanelIF {
  /**
   * Set the component selection 
   * model to append to.
   * @param model
   */
  public void setModel(SingleSelectionModel model);
  
  /**
   * Access the model
   * linked for component selection.
   * @return the model
   */
  public SingleSelectionModel getModel();
  
  /**
   * Add a tab for 
   * specified component.
   * @param title
   * @param component
   */
  public void addTab(String title, ComponentIF component);
  
  /**
   * Bring forward and
   * display selected component.
   * @param component to display
   */
  @UserInvokes
  public void setSelectedComponent(ComponentIF component);
  
  /**
   * Pull up  the selected component
   * of this panel.
   * @return currently displayed component
   */
  public ComponentIF getSelectedComponentIF();
  
  /**
   * Bring forward component 
   * associated with given tab index.
   * @param index to activate.
   */
  @UserInvokes
  public void setSelectedIndex(int index);
  
  /**
   * The number of tabs
   * for this component.
   * @return component count.
   */
  public int getTabCount();
  
  /**
   * Retrieve the title of the 
   * specified tab.
   * @param index
   * @return title for the tab.
   */
  public String getTitleAt(int index);
  
  /**
   * Set the foreground color
   * for indicated tab.
   * @param tobe
   * @param newForeground
   */
  public void setForegroundAt(int tobe, Color newForeground);
  
  /**
   * Foreground color for
   * indicated tab.
   * @param tobe
   * @return foreground color
   */
  public Color getForegroundAt(int tobe);
  
  /**
   * Attach a callback listener
   * to listen for selection changes..
   * @param changelistener
   */
  public void addChangeListener(ChangeListener changelistener);
  /**
   * Remove a callback listener
   * from listening for selection changes..
   * @param changelistener
   */
  public void removeChangeListener(ChangeListener changelistener);
}
