/*
 * Declares the button operations code uses through ButtonIF instead of a concrete Swing type:
 * clicking, text and icon, mnemonic, border painting, action command and listeners, and access to
 * the ButtonModel and Action. Only doClick and setText carry the UserInvokes marker.
 */
package util.gui;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;

public interface ButtonIF extends ComponentIF, TextIF {

    @UserInvokes
    public void doClick();

    public void addActionListener(ActionListener l);

    @UserInvokes
    public void setText(String text);

    public String getText();

    public void setIcon(Icon defaultIcon);

    public Icon getIcon();

    public void setMnemonic(int ascii);

    public void removeActionListener(ActionListener l);

    public void setBorderPainted(boolean b);

    public void setActionCommand(String eventName);

    public String getActionCommand();

    public ActionListener[] getActionListeners();

    public ButtonModel getModel();

    public Action getAction();
}
