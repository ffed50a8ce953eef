/*
 * Callback a role runs, in the background, after its actor changes.
 */
package talratia.roles;

import java.io.Serializable;

public interface RoleListener<T> extends Serializable {

  public void newActor( RoleIF<T> role );

}
