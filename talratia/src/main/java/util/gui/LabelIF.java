/*
 * Describes a label component that carries text, an optional icon and a horizontal alignment.
 */
package util.gui;

import javax.swing.Icon;

public interface LabelIF extends TextIF, ComponentIF
{
  public void setIcon(Icon icon);
  
  public Icon getIcon();

  public void setHorizontalAlignment(int alignment);

  public int  getHorizontalAlignment();
}
