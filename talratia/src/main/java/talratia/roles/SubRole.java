package talratia.roles;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.contract.PreCondition;
import util.gui.gridbag.GridBag;

/**
 * A subclass of {@link Role} is used for auxiliary roles, composed from a main
 * role.
 */
public abstract class SubRole<T> extends Role<T> {

  private final RoleIF<T>      base;
  private final List<Integer>  subset;


  public SubRole( RoleIF<T> role, Class<? extends T> type, List<Integer> obs ) {
    // The base actor is set first and then replaced below by its subset.
    super(role.actor(), type, Style.WITHOUT_GUI);
    PreCondition.notNull("arg", role, type, obs);
    base = role;
    // The indices are copied and wrapped so that later changes to obs do not alter this role.
    subset = Collections.unmodifiableList( new ArrayList<Integer>(obs) );
    T subActor = sub(base.actor(),subset);
    setActor(subActor);
    // From here on every new base actor is turned into a new sub actor by BaseListener.
    base.listeners().add(new BaseListener());
  }


  public final RoleIF<T> base() {
    return base;
  }


  public final List<Integer> subset() {
    return subset;
  }


  /**
   * Extracts the subrole of the given actor comprising the indices if non-null.
   * Must return a specific value if the given actor is null. 
   * @param actor
   * @param obs Indices used in the sub-class.
   * @return
   */
  public abstract T sub( T actor, List<Integer> obs );


  @Override
  public String nameString() {
    return base.nameString();
  }


  @Override
  public String tooltip() {
    return base.tooltip();
  }


  @Override
  public char mnemonic() {
    return base.mnemonic();
  }


  @Override
  public String requirements() {
    return base.requirements();
  }


  @Override
  public abstract boolean accept( T actor );


  @Override
  public abstract T nullActor();


  private class BaseListener implements RoleListener<T> {

    @Override
    public void newActor( RoleIF<T> role ) {
      if (role==base) {
        // setActor notifies this role's own listeners, so nested sub roles follow in turn.
        setActor( sub( base.actor(), subset() ) );
      }

    }

  }


  @Override
  protected void createGui( GridBag grid ) {
    // deliberately blank, no GUI for sub roles
  }


  @Override
  public void updateGui() {
    // deliberately blank, no GUI for sub roles
  }


  @Override
  protected void updateGuiColor( Color color ) {
    // deliberately blank, sub role models share GUI with base models
  }

}
