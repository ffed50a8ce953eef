/*
 * Declares what a simulation model provides: realized datasets, a beta vector and effects, the
 * names of the label and of the x variables, and selection of domains or classes by named size
 * group.
 */
package talratia.simulation;

import talratia.classes.ClassDef;
import talratia.domain.DomainIF;

import java.util.List;
import java.util.Set;

/**
 * super population for all kinds of models.
 */
public interface SuperPopulationIF {

  public talratia.data.DatasetIF realization();

  public boolean simulatesOnce();

  public matrix.Vec beta();

  public List<matrix.Vec> effects();

  public String label();

  public List<String> x();

  public List<String> sizeGroups();

  public Set<DomainIF> inGroup( String group, Set<DomainIF> domains );

  public Set<ClassDef> classes_inGroup( String group, Set<ClassDef> domains );

} // end super populations
