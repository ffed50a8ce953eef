/*
 * Represents one class of a classifier as a subset of observations in a data set, holding the
 * class, a display name, a position index, a weak reference to the data and the observation
 * indices. Equality, hashing and ordering depend on the class definition alone. forData rebuilds
 * the domain for another data set through the classifier. The size, contains, iterator and
 * indicator methods all read the observation list, which requires the data to still be reachable.
 */
package talratia.domain;

import talratia.classes.ClassDef;
import talratia.classes.InvalidClass;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.data.role.CellSize;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.IVec;

import util.concurrent.GuardedBy;
import util.contract.PreCondition;

public class Domain implements DomainIF, Serializable {

  private final String name;
  private final ClassDef classDef;
  @GuardedBy("this") private int index;
  /**
   * Cached from the class definition at construction, matching equals, which compares only class
   * definitions.
   */
  private final int hashCode;
  @GuardedBy("this") private transient WeakReference<DatasetIF> data;
  @GuardedBy("this") private Classifier classifier;
  @GuardedBy("this") private List<Integer> observations;
  @GuardedBy("this") private Map<DatasetIF, Classifier> classifiers;

  public static final long serialVersionUID = 190308L;

  /**
   * The index starts as the class's own index. No data is attached and the observations stay
   * empty, so observations() fails its null-data check until a data set is given.
   */
  public Domain(String name, ClassDef label) {
    this.name = name;
    this.classDef = label;
    this.index = label.index();
    hashCode = classDef.hashCode();
    observations = new ArrayList<>();
    classifiers = new WeakHashMap<>();
  }

  public Domain(String name, ClassDef label, Classifier clf, DatasetIF data, List<Integer> observations) {
    this(name, label);
    this.classifier = clf;
    this.data = new WeakReference<>(data);
    // The UnknownObservations marker keeps the empty list made by the two-argument constructor
    // instead of copying it.
    if (!(observations instanceof UnknownObservations)) {
      this.observations = new ArrayList<>(observations);
    }
    classifiers.put(data, clf);
  }

  public Domain(String name, ClassDef label, Classifier clf, DatasetIF data, List<Integer> observations, int index) {
    this(name, label, clf, data, observations);
    this.index = index;
  }

  public Domain(String name, ClassDef label, Classifier clf, DatasetIF data) {
    this(name, label, clf, data, new UnknownObservations());
  }

  /**
   * Marker type: an instance passed by the four-argument constructor means the observations are
   * not known, as distinct from an ordinary empty list.
   */
  private static class UnknownObservations extends ArrayList<Integer> {
  }

  @Override
  public String nameString() {
    return name;
  }

  @Override
  public ClassDef classDef() {
    return classDef;
  }

  @Override
  public synchronized int index() {
    return index;
  }

  @Override
  public boolean isSubsetOf(Subset another) {
    boolean subset = false;
    DatasetIF own = this.data();
    // Only domains over the same data set, or where this data set's superset is the other's data,
    // are compared; otherwise the answer is false. Against another domain the class hierarchy
    // decides; against any other subset, containment of observation indices decides.
    if (own == another.data() || (own != null && own.superSet() == another.data())) {
      double begin = System.currentTimeMillis();
      if (another instanceof DomainIF) {
        subset = classDef.isSubClassOf(DomainIF.class.cast(another).classDef());
      } else {
        subset = another.observations().containsAll(this.observations());
      }
      double end = System.currentTimeMillis();
    }
    return subset;
  }

  @Override
  public int compareTo(DomainIF o) {
    return this.classDef().compareTo(o.classDef());
  }

  @Override
  public boolean equals(Object arg) {
    boolean equals = this == arg;
    if (!equals) {
      if (arg != null && arg.getClass() == this.getClass()) {
        Domain argv = (Domain) arg;
        equals = this.classDef().equals(argv.classDef());
      } else {
        equals = false;
      }
    }
    return equals;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append(name).append(" class:").append(classDef);
    return s.toString();
  }

  @Override
  public synchronized void setIndex(int index) {
    this.index = index;
  }

  @Override
  public DomainIF forData(DatasetIF data) {
    // Requires a classifier, which only the constructors taking one set. When the remapped
    // classifier has no class corresponding to this one, an InvalidClass supplies the
    // observations. The name and index carry over to the new domain.
    Classifier clf = classifier.forDataCompleted(data);
    ClassDef crLabel = clf.correspondingClass(classDef);
    if (crLabel == null) {
      crLabel = new InvalidClass();
    }
    List<Integer> obs = crLabel.observationsInData(data);
    return new Domain(name, crLabel, clf, data, obs, index);
  }

  @Override
  public synchronized DatasetIF data() {
    // Null when no data was ever attached, or when the weakly referenced data set has been
    // collected.
    if (data == null) {
      return null;
    }
    return data.get();
  }

  @Override
  public synchronized Classifier classifier() {
    return classifier;
  }

  @Override
  public synchronized List<Integer> observations() {
    PreCondition.notNull(data(), "Null data");
    return Collections.unmodifiableList(observations);
  }

  @Override
  public boolean contains(int elem) {
    return observations().contains(elem);
  }

  @Override
  public Iterator<Integer> iterator() {
    return observations().iterator();
  }

  @Override
  public int size() {
    return observations().size();
  }

  @Override
  public int size(CellSize cellSize) {
    return cellSize.asVec().sum(this);
  }

  @Override
  public IVec indicator(DatasetIF data) {
    // Even for this domain's own data set, the domain is remapped through forData. Example: dim 5
    // and observations [1, 3] give the vector [0, 1, 0, 1, 0].
    int[] indicator = new int[data.dim()];
    for (Integer elem : forData(data)) {
      indicator[elem] = 1;
    }
    return new IVec(indicator);
  }

  @Override
  public IVec indicator() {
    PreCondition.notNull(data(), "Null data");
    return indicator(data());
  }
}
