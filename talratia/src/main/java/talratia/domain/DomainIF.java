/*
 * A domain is a subset of observations defined by one class of a classifier; it can be ordered,
 * indexed and rebuilt for another data set.
 */
package talratia.domain;

import talratia.classes.ClassDef;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.data.role.CellSize;

import util.name.Named;

public interface DomainIF extends Subset, Comparable<DomainIF>, Named {

  public abstract Classifier classifier();

  @Override
  public abstract String nameString();

  public abstract ClassDef classDef();

  public abstract int index();

  public abstract void setIndex(int index);

  public abstract DomainIF forData(DatasetIF set);

  @Override
  public abstract int size();
  
  public abstract int size(CellSize cellSize);
}
