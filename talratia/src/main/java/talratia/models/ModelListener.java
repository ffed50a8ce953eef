/*
 * Serializable callback, told when a model changes in general and when its weights change.
 */
package talratia.models;

import java.io.Serializable;

public interface ModelListener extends Serializable {

    public void changed(ModelIF model);

    public void weightsChanged(ModelIF model);

}
