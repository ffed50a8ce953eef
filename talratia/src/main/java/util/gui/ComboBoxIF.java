/*
 * Declares the combo box operations reached through the interface: adding and clearing items, item
 * listeners, selection by item, index or name, editability and the ComboBoxModel. Item and index
 * selection are marked UserInvokes.
 */
package util.gui;

import java.awt.ItemSelectable;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;

public interface ComboBoxIF extends ComponentIF, ItemSelectable {

    public void addItem(Object anObject);

    @Override
    public void addItemListener(ItemListener listener);

    @UserInvokes
    public void setSelectedItem(Object selected);

    @UserInvokes
    public void setSelectedIndex(int index);

    public Object getSelectedItem();

    public void setEditable(boolean aFlag);

    public void removeAllItems();

    public ComboBoxModel getModel();

    public void selectByName(String name);
}
