package talratia.roles;

import talratia.gui.Enabled;

import util.listeners.ListenerContainer;
import util.lists.AliasedList;

/**
 * Contract for a role: a single chosen actor of type T, an acceptance test, change listeners and a
 * GUI to keep in step.
 */
public interface RoleIF<T> extends Enabled {

  /**
   * The name of the role
   * @return
   */
  public String nameString();


  /**
   * The tooltip of the role
   * @return
   */
  public String tooltip();


  /**
   * The mnemonic of the role
   * @return
   */
  public char mnemonic();


  /**
   * The requirements for the value of this role.
   * @return
   */
  public String requirements();


  /**
   * The test whether T is acceptable as the actor
   * @param actor
   * @return <tt>true</tt> iff actor is acceptable
   */
  public boolean accept( T actor );


  /**
   * Returns the earlier actor, {@link #actor} has been given the new actor.
   * @return <tt>null</tt> if there is only the initial actor.
   */
  public T previousActor();


  public T actor();


  @Override
  public void setEnabled( boolean enable );


  public ListenerContainer<RoleListener<T>> listeners();


  public void setActor( T actor );


  public void setActor( T actor, boolean notify );


  public void setEmpty();


  /**
   * Is actor defined, or <tt>null</tt> ?
   * @return
   */
  public boolean isEmpty();


  /**
   * The actor that stands for no choice; isEmpty compares against it.
   */
  T nullActor();


  /**
   * Update the entire GUI.
   */
  public void updateGui();


  /**
   * Raw list of candidate actors; it may be empty, and a role subclass may return null.
   */
  AliasedList list();

}
