/*
 * Assigns each observation of one data set the domain of its class, built from a class variable
 * whose classes present in the data each need a domain. Domains are looked up by class definition.
 * Iteration yields one domain per observation in order, so a domain repeats, while domainsInData
 * gives the distinct ones sorted. forData builds and caches the list for another data set, with
 * the list's own data set mapped to itself.
 */
package talratia.domain;

import talratia.classes.ClassDef;
import talratia.classification.ClassVariable;
import talratia.classification.Classifier;
import talratia.data.DatasetIF;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.WeakHashMap;

import matrix.IVec;

import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.name.NameList;
import util.reflection.StrongReference;

public class DomainList implements DomainListIF, Serializable, Iterable<DomainIF> {

  private final ClassVariable classVar; // as used in indexing
  private final StrongReference<DatasetIF> data;
  @Immutable private final Map<ClassDef, DomainIF> classMap;
  /**
   * Seeded with this list's own data set, so forData on that set returns this list.
   */
  @GuardedBy("this") private Map<DatasetIF, DomainList> forData;
  private final IVec indices;

  public static final long serialVersionUID = 190308L;

  /**
   * Creates a list with one domain for each class of the specified class
   * variable that is present in its data set.
   *
   * @param cv class variable defining the domains
   */
  public DomainList(ClassVariable cv) {
    this(cv, classesToDomains(cv));
  }

  /**
   * One domain per class present, named from the class index, for example domain(2); the linked
   * set keeps the order of the classes.
   */
  private static Set<DomainIF> classesToDomains(ClassVariable cv) {
    Set<ClassDef> classes = cv.classesInData();
    Set<DomainIF> domains = new LinkedHashSet<DomainIF>();
    for (ClassDef cls : classes) {
      domains.add(new Domain("domain(" + cls.index() + ")", cls, cv.classification(), cv.data(), cv.indices(cls)));
    }
    return domains;
  }

  public DomainList(ClassVariable clVar, Set<DomainIF> origDomains) {
    PreCondition.notNull("arg", clVar, origDomains);
    this.classVar = clVar;
    data = new StrongReference<>(clVar.data());
    forData = new WeakHashMap<>();
    forData.put(data.get(), this);
    // If two domains share a class definition, the later one replaces the earlier.
    Map<ClassDef, DomainIF> map = new HashMap<ClassDef, DomainIF>();
    for (DomainIF domain : origDomains) {
      map.put(domain.classDef(), domain);
    }
    classMap = Collections.unmodifiableMap(map);
    // Every class present in the data must have a domain; extra domains for absent classes are
    // allowed.
    Set<ClassDef> classesPresent = clVar.classesInData();
    for (ClassDef cls : classesPresent) {
      if (classMap.get(cls) == null) {
        ErrorLogger.log("Class not found:" + cls);
        throw new DontContinueException();
      }
    }
    indices = classVar.toVec(IVec.class);
  }

  @Override
  public DomainIF get(int obs) {
    // Looks up the class of observation obs in the class variable, then the domain for that class.
    return classMap.get(classVar.elemObject(obs));
  }

  @Override
  public List<String> classifiers() {
    return new NameList<>(classVar.classification().variables());
  }

  @Override
  public DatasetIF data() {
    return data.get();
  }

  /**
   * {@inheritDoc}
   * Lists are cached per data set.
   */
  @Override
  public synchronized DomainList forData(DatasetIF set) throws DomException {
    DomainList list;
    if (forData.containsKey(set)) {
      list = forData.get(set);
    } else {
      ClassVariable cv = classVar.forData(set);
      list = new DomainList(cv);
      forData.put(set, list);
    }
    return list;
  }

  @Override
  public Classifier classification() {
    return classVar.classification();
  }

  @Override
  public IVec indices() {
    return indices;
  }

  @Override
  public int size() {
    // The number of observations in the data set, not the number of domains.
    return data.get().dim();
  }

  @Override
  public SortedSet<DomainIF> domainsInData() {
    // Sorted by compareTo, that is, by class definition.
    TreeSet<DomainIF> sorted = new TreeSet<DomainIF>();
    for (ClassDef cls : classVar.classesInData()) {
      sorted.add(classMap.get(cls));
    }
    return sorted;
  }

  public boolean verify() {
    Map<ClassDef, Integer> labToInd = new HashMap<ClassDef, Integer>();
    Map<Integer, ClassDef> indToLab = new HashMap<Integer, ClassDef>();
    // Checks over all observations that labels and indices map one to one. Example: two
    // observations with the same label but indices 2 and 3 fail the label->index check. Failures
    // go through PostCondition; otherwise true is returned.
    for (int k = 0; k < classVar.dim(); k++) {
      DomainIF dom = get(k);
      ClassDef label = dom.classDef();
      Integer index = dom.index();
      Integer prevIndex = labToInd.put(label, index);
      ClassDef prevLabel = indToLab.put(index, label);
      if (prevLabel != null) {
        PostCondition.checkR(prevLabel.equals(label), "index->label");
      }
      if (prevIndex != null) {
        PostCondition.checkR(prevIndex.equals(index), "label->index");
      }
    }
    return true;
  }

  @Override
  public Iterator<DomainIF> iterator() {
    return new DomainIterator();
  }

  /**
   * Valid if the underlying class variable is valid.
   */
  public boolean valid() {
    return classVar.valid();
  }

  @Override
  public List<Integer> indices(DomainIF domain, DatasetIF data) {
    // Remaps the domain to the given data set and returns its observation indices there.
    return domain.forData(data).observations();
  }

  private class DomainIterator implements Iterator<DomainIF> {

    @GuardedBy("this") private int next = 0;
    private final int dim;

    public DomainIterator() {
      // Fixed at creation, so the iterator covers observations 0 to dim-1 of the data set as it
      // was then.
      dim = DomainList.this.data.get().dim();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    @Override
    public synchronized DomainIF next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return get(next++);
    }

    @Override
    public synchronized boolean hasNext() {
      return next < dim;
    }
  }
}
