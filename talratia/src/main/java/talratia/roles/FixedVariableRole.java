package talratia.roles;

import java.awt.Color;

import matrix.BaseVec;

import util.gui.gridbag.GridBag;

/**
 * This subclass of {@link Role} is to be used to single out a variable as
 * the actor. {@link #setActor(matrix.BaseVec)} and {@link #setEmpty(boolean)} are not supported.
 */
public class FixedVariableRole extends Role<BaseVec> {


  /**
   * Kept so nameString can read the name from the fixed variable.
   */
  private final BaseVec var;


  /**
   * The actor is set once here and has no GUI; every setter below throws, so the actor never
   * changes.
   */
  public FixedVariableRole( BaseVec var ) {
    super(var, BaseVec.class, Style.WITHOUT_GUI);
    this.var = var;
  }



  @Override
  public void setActor( BaseVec actor ) {
    throw new UnsupportedOperationException("Not supported.");
  }


  @Override
  public void setActor( BaseVec actor, boolean notify ) {
    throw new UnsupportedOperationException("Not supported.");
  }


  @Override
  public void setEmpty() {
    throw new UnsupportedOperationException("Not supported.");
  }


  @Override
  public void setEmpty( boolean notify ) {
    throw new UnsupportedOperationException("Not supported.");
  }


  @Override
  public String nameString() {
    return var.nameString();
  }


  @Override
  public String tooltip() {
    return "";
  }


  @Override
  public char mnemonic() {
    return 'F';
  }


  @Override
  public String requirements() {
    return "";
  }


  @Override
  public boolean accept( BaseVec actor ) {
    // Any vector is accepted, since no chooser ever offers another one.
    return true;
  }


  public Color color() {
    return Color.BLACK;
  }


  @Override
  public BaseVec nullActor() {
    // A null null actor means isEmpty is true only while the fixed variable itself is null.
    return null;
  }


  @Override
  protected void createGui( GridBag grid ) {
    // deliberately empty, as no GUI should be created
  }


  @Override
  public void updateGui() {
    // deliberately blank, does nothing.
  }


  @Override
  protected void updateGuiColor( Color color ) {
    // deliberately blank, does nothing.
  }

}
