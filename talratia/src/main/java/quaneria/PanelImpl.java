/*
 * Panel whose text constructor ignores its argument. All behaviour except toString comes from
 * ContainerImpl.
 */
package quaneria;

import util.gui.PanelIF;

/**
 * Basic panel implementation
 * 
 */
public class PanelImpl extends ContainerImpl implements PanelIF
{
public PanelImpl()
   {
   }

public PanelImpl(String text)
   {
   this();
   }

@Override public String toString()
   {
   return "A panel";
   }
}
