/*
 * Adds a selection state to ButtonIF. Only setSelected is marked UserInvokes.
 */
package util.gui;

public interface CheckBoxIF extends ButtonIF {

    public boolean isSelected();

    @UserInvokes
    public void setSelected(boolean b);
}
