package swinggui.button;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

import util.concurrent.Background;
import util.gui.ComponentFactoryProxy;
import util.gui.GridBuilder;
import util.gui.GridFactory;
import util.gui.GuiException;
import util.gui.LabelIF;
import util.gui.RadioButtonIF;
import util.gui.UserInvokes;
import util.gui.gridbag.GridBag;
import util.gui.gridbag.Gui;
import util.gui.gridbag.Rendering;
import util.patterns.HolderProxy;

public class RadioButtonGroup<T> implements Gui, Serializable
{
    private GridBag grid;

    /** Maps button string to item */ 
    private final Map<String, T> map;
    
    /** Maps item to button mnemonic */ 
    private final Map<T, Integer> mnemonics;
    
    /** Maps button name to button */ 
    private final Map<String, RadioButtonIF> buttonMap;
    private final List<RadioButtonIF> buttons;
    
    private ButtonGroup group;
    private T selected;
    private final LabelIF header;
    public static final long serialVersionUID = 190308L;
    

    /**
     * Constructor.
     * 
     * @param map -Maps button text to item.
     * @param mnemonics - Maps item to button mnemonic.
     * @param selected - The initially selected item.
     * @param header - The header label.
     */
    public RadioButtonGroup(Map<String, T> map, Map<T, Integer> mnemonics, 
        T selected, LabelIF header)
    {
        ComponentFactoryProxy.checkThread();
        this.map = map;
        this.mnemonics = mnemonics;
        // The initial selection must be one of the map's items, otherwise construction fails.
        if (!map.values().contains(selected))
            throw new GuiException("Selected not contained");
        this.selected = selected;
        this.header = header;
        buttons = new ArrayList<RadioButtonIF>();
        buttonMap = new LinkedHashMap<String, RadioButtonIF>();
    }

    /**
     * Constructor.
     * 
     * @param items - The items.
     * @param mnemonics - Maps items to mnemonics.
     * @param selected - The initially selected item.
     * @param header - The header label.
     */
    public RadioButtonGroup(Collection<T> items, Map<T, Integer> mnemonics, 
        T selected, LabelIF header)
    {
        ComponentFactoryProxy.checkThread();
        map = new LinkedHashMap<String, T>();
        // Button text is the item's toString; items with equal strings collapse to one entry, the
        // later one winning.
        for (T item: items)
            map.put(item.toString(), item);
        // Both containment checks are needed so that every item has a mnemonic and no mnemonic
        // lacks an item.
        if (mnemonics.keySet().containsAll(items) &&
            items.containsAll(mnemonics.keySet()))
        {
            this.mnemonics = mnemonics;
            // Unlike the map constructor, selected is not checked here; setSelected during build
            // throws if it is absent.
            this.selected = selected;
            this.header = header;
            buttons = new ArrayList<RadioButtonIF>();
            buttonMap = new LinkedHashMap<String, RadioButtonIF>();
        }
        else throw new GuiException("Mnemonics keys and items not identical");
    }
    
    /**
     * @return The radio buttons.
     */
    public List<RadioButtonIF> buttons()
    {
        ComponentFactoryProxy.checkThread();
        return Collections.unmodifiableList(buttons);
    }

    @Override
    public synchronized GridBag gui()
    {
        if (grid == null)
            grid = new GridFactory(new GuiBuilder()).create();
        return grid;
    }


    //  ------- Private  -------
    
    private class GuiBuilder implements GridBuilder
    {
        @Override
        public void build(GridBag grid)
        {
            // A fresh group on each build, so buttons from an earlier build are not part of it.
            group = new ButtonGroup();
            
            //  The header
            grid.add(header, new Rendering(0, 0).west());

            //  Add a button for each item
            int row = 1;
            // Rows start at 1 because row 0 holds the header; LinkedHashMap keeps the buttons in
            // item order.
            for (String key: map.keySet())
            {
                RadioButtonIF button = ComponentFactoryProxy.getFactory().
                    create(RadioButtonIF.class, key);
                button.setActionCommand(key);
                final T item = map.get(key);
                button.setEnabled(true);
                button.setMnemonic(mnemonics.get(item));
                button.setName(key);
                buttons.add(button);
                buttonMap.put(key, button);
                Rendering renderer = new Rendering(0, row).west()
                    .setInsets(new Insets(0, 0, 0, 0)).setWeightY(0);
                grid.add(button, "RadioButton" + row, renderer);
                // Only AbstractButton instances can join the Swing ButtonGroup; others get no
                // mutual exclusion.
                if (button instanceof AbstractButton)
                    group.add(AbstractButton.class.cast(button));
                if (item.equals(selected))
                    group.setSelected(button.getModel(), true);
                ++row;
            }
            
            //  Filler to absorb spare space at the bottom
            LabelIF empty = grid.createLabel(" ");
            // Weight 1 on the last row pushes the buttons to the top.
            grid.add(empty, new Rendering(0, row).west().setWeightY(1));
            // Runs after all buttons exist, because setSelected looks each one up in buttonMap.
            setSelected(selected);
        }
    }

    /**
     * Adds the action listener to all radio buttons in the group.
     * 
     * @param listener - The listener to add.
     */
    public void addActionListener(ActionListener listener)
    {
        ComponentFactoryProxy.checkThread();
        for (RadioButtonIF button: buttons)
            button.addActionListener(listener);
    }

    /**
     * Removes the action listener from all radio buttons in the group.
     * 
     * @param listener - The listener to remove.
     */
    public void removeActionListener(ActionListener listener)
    {
        ComponentFactoryProxy.checkThread();
        for (RadioButtonIF button: buttons)
            button.removeActionListener(listener);
    }

    /**
     * @return The chosen item.
     */
    public T selected()
    {
        ComponentFactoryProxy.checkThread();
        // Clears the cached selection once the buttons are built; it is not reassigned from the
        // result here.
        if (!buttons.isEmpty())
            selected = null;
        RadioButtonIF pressed = null;
        // If several report selected, the last one in the list wins; if none does, pressed stays
        // null.
        for (RadioButtonIF button: buttons)
            if (button.isSelected())
                pressed = button;
        
        //  Find by getting the name of the pressed button
        String selectedName = "";
        // Compared by identity. With no button pressed the name stays "", and the result is
        // whatever the map holds under that key.
        for (Map.Entry<String, RadioButtonIF> entry: buttonMap.entrySet())
            if (entry.getValue() == pressed)
                selectedName = entry.getKey();
        return map.get(selectedName);
    }

    /**
     * @return The selected item, fetched through Background.invokeAndWait. 
     */
    public T getSelected()
    {
        // Holder carries the result out of the runnable, since a local variable cannot be assigned
        // from inside it.
        final HolderProxy<T> proxy = new HolderProxy<T>(null);

        // selected() checks its thread, so it is run through invokeAndWait and this method blocks
        // until it returns.
        Background.invokeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                T selected = selected();
                proxy.set(selected);
            }
        });
        return proxy.get();
    }

    @UserInvokes
    public void setSelected(T item)
    {
        ComponentFactoryProxy.checkThread();
        // Throws for unknown items. Before gui() has built the buttons, the buttonMap lookup below
        // returns null.
        if (!map.values().contains(item))
            throw new GuiException("Item not found: " + item);
        for (Map.Entry<String, T> entry: map.entrySet())
            if (entry.getValue().equals(item))
            {
                RadioButtonIF button = buttonMap.get(entry.getKey());
                button.setSelected(true);
            }
        selected = item;
    }

    /**
     * Passes the idle call to every button of the group.
     */
    public void idle(Object user)
    {
        ComponentFactoryProxy.checkThread();
        for (RadioButtonIF button: buttons)
            button.idle(user);
    }
}
