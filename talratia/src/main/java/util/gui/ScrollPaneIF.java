/*
 * Scroll pane contract built on ContainerIF; content is passed as a ComponentIF, while the Swing
 * JViewport is exposed directly.
 */
package util.gui;

import javax.swing.JViewport;

/**
 * Avoid direct connection to GUI library.
 */
public interface ScrollPaneIF extends ContainerIF {
  public void setViewport(JViewport viewport);
  public void setViewportView(ComponentIF comp);
  public JViewport getViewport();
  public void setVerticalScrollBarPolicy(int vsbPolicy);
  public void setHorizontalScrollBarPolicy(int hsbPolicy);
}
