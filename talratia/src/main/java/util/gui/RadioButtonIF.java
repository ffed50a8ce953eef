package util.gui;

/**
 * Adds a readable selected state, settable through a UserInvokes setter, to ButtonIF.
 */
public interface RadioButtonIF extends ButtonIF
{
  public boolean isSelected();
  
  @UserInvokes
  public void    setSelected(boolean selected);
}
