/*
 * Supplies a grid holding one blank button that is transparent, disabled and borderless, so it
 * takes up space in a layout without showing or reacting. gui builds that grid through GuiBuilder
 * on its first call and returns the same grid afterwards.
 */
package swinggui.button;

import java.io.Serializable;

import util.gui.ButtonIF;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;

public class InvisibleButton implements Gui, Serializable
{
    private ButtonIF button;
    private GridBag grid;
    public static final long serialVersionUID = 190308L;

    @Override
    public synchronized GridBag gui()
    {
        if (grid == null)
            grid = new GridFactory(new GuiBuilder()).create();
        return grid;
    }
    
    // ------- Private -------
    
    private class GuiBuilder implements GridBuilder
    {
        @Override
        public void build(GridBag grid)
        {
            button = grid.create(ButtonIF.class, " ");
            button.setOpaque(false);
            button.setEnabled(false);
            button.setBorderPainted(false);
            grid.add(button, new Rendering(0,0).setWeightX(0).setWeightY(0));            
        }
    }
}
