/*
 * A classifier role that also has a name and a GUI, and builds a class variable over a given data
 * set.
 */
package talratia.domain;

import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.roles.RoleIF;

import util.gui.gridbag.Gui;
import util.name.Named;

public interface DomainClassifierIF extends RoleIF<Classifier>, Gui, Named{
  public abstract ClassVariable classVariable(DatasetIF set);

}
