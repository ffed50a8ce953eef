package util.gui;

/**
 * Defines a panel that 
 * can have two components.
 */
public interface SplitPaneIF extends PanelIF {
  /**
   * Set the left component
   * of the paired pane.
   * The same as first component
   * in most design systems.
   * @param compif
   */
  public void setLeftComponent(ComponentIF compif);
  
  /**
   * Set the right component
   * of the paired pane.
   * The same as second component
   * in most design systems.
   * @param compif
   */
  public void setRightComponent(ComponentIF compif);
  
  /**
   * Set ratio of left pane size
   * to total.
   * @param ratio in (0,1).
   */
  @UserInvokes
  public void setDividerLocation(double ratio);
  
  /**
   * Set orientation of panel.
   * @param orientation is JSplitPane.VERTICAL_SPLIT 
   * or JSplitPane.HORIZONTAL_SPLIT
   */
  public void setOrientation(int orientation);
}
