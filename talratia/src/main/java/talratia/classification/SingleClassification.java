/*
 * Maps numeric values of one variable to a set of non-overlapping classes and builds copies of
 * that classification for other datasets. The main constructor validates the input classes against
 * the variable, rebuilds each one as a SingleClass owned by this instance inside a sorted set,
 * numbers them in that sorted order into the class list and index map, and then fills a
 * value-to-class cache for single-value classes. classify reads that cache first, then scans the
 * class list, and falls back to an InvalidClass; isValidForData, covers and compressBy all rely on
 * it. forData caches one derived classification per dataset in a weak map, while forDataExtended
 * and forDataCompleted build a new one on every call.
 */
package talratia.classification;

import talratia.classes.ClassDef;
import talratia.classes.InvalidClass;
import talratia.classes.OneElement;
import talratia.classes.SingleClass;
import talratia.classes.ValueSet;
import talratia.data.DatasetIF;
import talratia.data.NullData;
import talratia.data.NullVariable;
import talratia.exception.DomException;
import talratia.exception.DontContinueException;
import talratia.exception.ErrorLogger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import matrix.BaseVec;
import matrix.Vec;
import matrix.VectorIF;

import util.collections.IterableCollection;
import util.concurrent.GuardedBy;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.name.MutableName;
import util.name.MutablyNamed;
import util.name.NameListener;

/**
 * One classification based on one vector
 * of continuous or discrete type, e.g.,
 * based on a dataset variable.
 */
public class SingleClassification implements Classifier,
		Comparable<SingleClassification>, NameListener, MutablyNamed,
		Serializable {

	/**
	 * Classes in index order; size, classWithIndex, description, equals and hashCode read it, and
	 * compressBy replaces its contents.
	 */
	private @GuardedBy("this") ClassList classes = new ClassList();

	/**
	 * Sorted view of the same classes; the main constructor fills it, and classes() refills it
	 * from the class list when it is empty. It stays null if only the protected constructor runs.
	 */
	private @GuardedBy("this") SortedSet<ClassDef> classSet;

	/**
	 * Weak and transient, so the dataset may be collected and the field is null after
	 * deserialization; data() then returns null.
	 */
	private @GuardedBy("this") transient WeakReference<DatasetIF> data;

	private final VectorIF variable;

	/**
	 * Cache from a value to its class: createShortcuts enters single-value classes, and classify
	 * adds other hits only while the map holds fewer than MAX_MAP entries.
	 */
	private final ConcurrentHashMap<Number,ClassDef> map = new ConcurrentHashMap<>();

	/**
	 * Set once setName is called; after that nameChanged no longer resets the name to the default.
	 */
	private final AtomicBoolean nameOverridden = new AtomicBoolean(false);

	private final MutableName name;

	/**
	 * Derived classifications per dataset, with weakly held keys; being transient, forData and
	 * copy recreate it when it is null.
	 */
	private @GuardedBy("this") transient Map<DatasetIF,SingleClassification> forData = new WeakHashMap<>();

	private static final int MAX_MAP = 10000;

	public static final long serialVersionUID = 190308;

	/**
	 * Position of each class in sorted order; index returns -1 for a class that is not a key.
	 */
	private final Map<ClassDef,Integer> indexMap;

	/**
	 * Sets only the variable, the default name and an empty index map; classSet and data are left
	 * null.
	 */
	protected SingleClassification(final VectorIF variable) {
		PreCondition.notNull("arg",variable);
		this.variable = variable;
		name = new MutableName(defaultName(variable));
		indexMap = new HashMap<ClassDef, Integer>();
	}

	/**
	 * Create classification from classes only.
	 * This creates a data-independent classification.
	 *
	 * @param classesArg
	 */
	public SingleClassification(final Collection<? extends ClassDef> classesArg) {
		// A NullData dataset skips the variable-in-data check, and the NullVariable must then
		// equal the single variable of every given class.
		this(new NullData(),new NullVariable(),
			 classesArg);
	}

	/**
	 * Create classification from a number of already defined classes.
	 *
	 * @param data              Data set of which variable was used to build classes
	 * @param variable     Variable found both in dataset and in classes
	 * @param classesArg Classes to use, must not contain overlap
	 */
	public SingleClassification(final DatasetIF data,final VectorIF variable,
			final Collection<? extends ClassDef> classesArg) {
		this(variable);
		PreCondition.notNull("arg",variable,classesArg);
		this.data = new WeakReference<>(data);
		// Throws before any class is built if the classes use no variable or several variables,
		// use a variable other than the given one, or overlap.
		checkInitialization(data,variable, classesArg);
		classSet = new TreeSet<>();
		for (final ClassDef arg : classesArg) {
			// Each input class is rebuilt with this classification as owner, keeping only its
			// value set and label.
			final SingleClass cls = new SingleClass(this,variable,arg.set());
			cls.setLabel(arg.label());
			classSet.add(cls);
		}
		// Indices follow the TreeSet order, not the input order: classes given as b then a get a=0
		// and b=1 when a sorts before b.
		int index = 0;
		for (final ClassDef cls : classSet) {
			classes.add(cls);
			indexMap.put(cls, index++);
		}
		createShortcuts();
		// Registers this instance as its own derived classification, so forData with the same
		// dataset returns this.
		forData.put(data, this);
	}

	/**
	 * Create classification from a number of already defined classes.
	 *
	 * @param variable     Variable found both in dataset and in classes
	 * @param classesArg Classes to use, must not contain overlap
	 */
	public SingleClassification(final VectorIF variable,final Collection<SingleClass> classesArg) {
		// A null dataset skips the check that the variable belongs to a dataset.
		this(null,variable,classesArg);
	}

	private void checkInitialization (final DatasetIF data,final VectorIF variable,
			final Collection<? extends ClassDef> classesArg) {
		final List<ValueSet> sets = new ArrayList<>();
		final Set<VectorIF> variables = new HashSet<>();

		for (final ClassDef cls : classesArg) {
			sets.add(cls.set());
			variables.addAll(cls.variables());
		}

		if (data != null && !NullData.class.isInstance(data)) {
			PreCondition.checkR(data.contains(variable.nameString()),
					"Variable not in data");
		}

		// Across all classes there must be exactly one distinct variable, and it must equal the
		// given one.
		PreCondition.checkR(!variables.isEmpty(),"no variables");
		PreCondition.checkR(variables.size()==1,"more than one variable");
		final VectorIF variable_in_class = variables.iterator().next();
		PreCondition.checkR(variable.equals(variable_in_class),
				"Variable mismatch: "+variable+"(dim "+variable.dim()+") "
				+" !="+variable_in_class+"(dim "+variable_in_class.dim()+") ");

		checkOverlap(classesArg);
	}

	private void checkOverlap(
			final Collection<? extends ClassDef> classesArg)
					throws DontContinueException {
		// Compares every ordered pair, so n classes cost n*n overlap tests; the identity test
		// skips a class paired with itself, and the first overlap is logged and stops
		// construction.
		for (final ClassDef arg : classesArg) {
			for (final ClassDef arg2 : classesArg) {
				if (arg != arg2 && arg.set().overlaps(arg2.set())) {
					ErrorLogger.log("Overlapping classes "+arg.set()+
							" and "+arg2.set());
					throw new DontContinueException();
				}
			}
		}
	}

	private synchronized void createShortcuts() {
		for (final ClassDef cls: classes) {
			// Only OneElement classes have a single value to key by; range classes are found by
			// the scan in classify.
			if (cls.set() instanceof OneElement) {
				map.put(((OneElement)(cls.set())).object(),cls);
			}
		}
	}

	/**
	 * Create classification with a single class for each single value found in
	 * the input set of variables, without a data set.
	 *
	 * @param vars  Variables to use, at least one
	 * @return Classification for the first variable, using all values found.
	 */
	public static SingleClassification create(final VectorIF... vars) {
		// Uses a NullData dataset, so no variable-in-data check is made.
		return create(new NullData(), vars);
	}

	/**
	 * Create classification with a single class for each single value found in
	 * the input set of variables, using the first variable as classified variable. The resulting
	 * classes are restricted to the values of the input data set.
	 *
	 * @param data       Data set
	 * @param vars  Variables to use, at least one
	 * @return Classification for the given variable only, using all values found.
	 */
	public static SingleClassification create(final DatasetIF data,final VectorIF... vars) {
		// Every distinct value of every given variable becomes a one-element class on the first
		// variable, e.g. x={1,2} and y={3} give classes for 1, 2 and 3 on x; an empty argument
		// list fails at get(0).
		final Set<SingleClass> c = new HashSet<>();
		final VectorIF var = Arrays.asList(vars).get(0);
		for (final VectorIF variable: vars) {
			final Set<Number> values = distinctElements(variable);
			for (final Number value: values) {
				c.add(new SingleClass(var,new OneElement(value)));
			}
		}
		final SingleClassification clf =
				new SingleClassification(data,Arrays.asList(vars).get(0),c);
		return clf;
	}

	/**
	 * Compute distinctElements in a variable.
	 * @param var Variable
	 * @return Set of all distinct elements
	 */
	private static Set<Number> distinctElements (final VectorIF var) {
		// Wraps the iterator as a collection so the HashSet can copy it; Number equality keeps
		// Integer 1 and Double 1.0 apart.
		return new HashSet<> ((new IterableCollection<>
		(var.iterator())));
	}

	/**
	 * @param variable Variable to compute default name for
	 * @return Default name for the given variable "C(variableName)"
	 */
	public static String defaultName(final VectorIF variable) {
		// A variable with short name age gives "C(age)".
		return "C("+variable.name().toShortString()+")";
	}

	@Override
	public String nameString() {
		return name.toShortString();
	}

	@Override
	public void setName(final String newName) {
		// Marks the name as chosen by the caller before setting it, so later renames of the
		// variable leave it alone.
		nameOverridden.set(true);
		name.set(newName);
	}

	@Override
	public List<VectorIF> variables() {
		return Collections.singletonList(variable);
	}

	@Override
	public List<String> variableNames() {
		return Collections.singletonList(variable.nameString());
	}

	/**
	 * @return Variable of classification
	 */
	public VectorIF variable() {
		return variable;
	}

	/**
	 * Lookup order: cached entry, then the first class in list order whose set contains the value,
	 * then a new InvalidClass labelled with the variable name. A null value skips the cache but is
	 * still offered to each class.
	 */
	public ClassDef classify(final Number val) {
		ClassDef found = null;

		if (val != null) {
			found = map.get(val);
		}

		if (found == null) {
			for (final ClassDef cls: classes) {
				if (cls.set().containsNumber(val)) {
					found = cls;
					break;
				}
			}
			// The cache stops growing at MAX_MAP; once it holds 10000 entries a new hit is still
			// returned but not stored.
			if (map.size() < MAX_MAP && found != null && val != null) {
				map.put(val,(SingleClass) found);
			}
		}

		if (found == null) {
			found = new InvalidClass(variable().nameString());
		}

		return (found);
	}

	@Override
	public synchronized int size() {
		return classes.size();
	}

	@Override
	public synchronized SortedSet<ClassDef> classes() {
		// Refills an empty sorted set from the class list before returning a read-only view of it.
		if (classSet.isEmpty()) {
			classSet.addAll(classes);
		}

		return Collections.unmodifiableSortedSet(classSet);
	}

	@Override
	public synchronized ClassDef classWithIndex(final int index) {
		final ClassDef cls = classes.get(index);
		if (cls == null)
		 {
			throw new IndexOutOfBoundsException("index not found: "+index);
		}
		// The class at a list position must report that same index, tying list order to each
		// class's own index.
		PostCondition.checkR(cls.index() == index,"index");
		return cls;
	}

	@Override
	public String toString() {
		return nameString();
	}

	/**
	 * Get description of classification.
	 * @return Description of classification
	 */
	public synchronized String description() {
		return Arrays.toString(classes.toArray());
	}

	@Override
	public boolean equals(final Object arg) {
		// Equal when both have the same runtime class, equal variables and the same classes in any
		// order: matching sizes plus containsAll in both directions.
		boolean equals = this == arg;

		if (!equals) {
			if ((arg == null) ||  (arg.getClass() != this.getClass()))
			 {
				equals = false;
			} else {
				final SingleClassification argv
				= (SingleClassification) arg;
				equals = true;
				synchronized (this) {
					if (classes == null && argv.classes == null)
					 {

						equals = true;
					} else if (classes == null || argv.classes == null)
					 {
						equals = false;
					} else {
						equals &= variable().equals(argv.variable());
						equals &= classes.size() == argv.classes.size();
						equals &= (classes.containsAll(argv.classes) &&
								argv.classes.containsAll(classes));
					}
				}
			}
		}

		return equals;
	}

	@Override
	public synchronized int hashCode() {
		// Uses only the classes, which equals also requires to match.
		return classes.hashCode();
	}

	@Override
	public int compareTo(final SingleClassification clf) {
		// Orders by the text of the class list, so classifications on different variables with the
		// same class texts compare as 0.
		return description().compareTo(clf.description());
	}

	@Override
	public boolean isValidForData(final DatasetIF set) {
		Vec vec = null;

		// Valid only when the dataset has a variable with this variable's name and every element
		// of it falls in some class; an empty variable counts as valid.
		if (set != null &&set.contains(variable.nameString())) {
			vec = set.variable(variable.nameString()).toVec();
		}

		boolean valid = vec != null;

		if (valid) {
			for (int k = 0; k<vec.dim(); k++) {
				if ((classify(vec.elem(k)) instanceof InvalidClass)) {
					valid = false;
					break;
				}
			}

		}

		return valid;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized int index(final ClassDef cl) {
		return indexMap.containsKey(cl) ? indexMap.get(cl) : -1;
	}

	@Override
	public SingleClassification marginal(final VectorIF var) {
		// Matches by reference: an equal but distinct vector yields null.
		return var == variable ? this : null;
	}

	@Override
	public Classifier cross(final Classifier c) throws DomException {
		return new CrossClassification(this, c);
	}

	@Override
	public ClassDef classify(final Map<String,Number> values) {
		// A missing name yields null, which is then classified like any null value.
		return classify(values.get(variable.nameString()));
	}

	private List<SingleClass> classesInData(final DatasetIF dataset) {
		PreCondition.notNull(dataset);
		final BaseVec<?> var = dataset.variable(variable.nameString());
		final List<SingleClass> newClasses = new ArrayList<>();

		// If the dataset lacks the variable the list stays empty, which callers treat as not
		// found; otherwise each class is copied onto the dataset's vector with its set and label.
		if (var != null) {
			synchronized (this) {
				for (final ClassDef cls: classes) {
					final SingleClass cls2 = new SingleClass(var,cls.set());
					cls2.setLabel(cls.label());
					newClasses.add(cls2);
				}
			}
		}

		return newClasses;
	}

	@Override
	public synchronized SingleClassification forData(final DatasetIF dataset) {
		// Recreates the transient cache after deserialization.
		if (forData == null) {
			forData = new WeakHashMap<>();
		}
		// Builds at most once per dataset while that key is reachable; later calls return the
		// cached instance.
		if (!forData.containsKey(dataset)) {
			PreCondition.notNull(dataset);
			SingleClassification clf = null;

			final List<SingleClass> newClasses = classesInData(dataset);

			if (newClasses.isEmpty()) {
				// A missing variable yields a NullClassifier, which is still named and cached.
				clf = new NullClassifier();
				ErrorLogger.log("Variable "+variable.nameString()+" not found");
			} else {
				clf = new SingleClassification (dataset,dataset.variable(
						variable.nameString()),newClasses);
			}

			clf.name().set(name);

			forData.put(dataset,clf);
		}

		return forData.get(dataset);
	}

   /**
    * Builds like forData but never reads or fills the cache, so each call returns a new instance.
    */
   public SingleClassification forDataExtended(final DatasetIF dataset) {
        PreCondition.notNull(dataset);
        SingleClassification clf = null;

        final List<SingleClass> newClasses = classesInData(dataset);

        if (newClasses.isEmpty()) {
            clf = new NullClassifier();
            ErrorLogger.log("Variable "+variable.nameString()+" not found");
        } else {
            clf = new SingleClassification (dataset,dataset.variable(
                    variable.nameString()),newClasses);
        }

        clf.name().set(name);

        return clf;
    }

	@Override
	public SingleClassification forDataCompleted(final DatasetIF dataset) {
		SingleClassification clf = null;

		final List<SingleClass> newClasses = classesInData(dataset);

		if (newClasses.isEmpty()) {
			clf = new NullClassifier();
		} else {
			final BaseVec<?> var = dataset.variable(variable.nameString());

			if (var == null) {
				clf = new NullClassifier();
			} else {
				clf = new SingleClassification (dataset,dataset.variable(
						variable.nameString()),newClasses);
			}

			boolean found;
			// Uncovered data values each get a one-element class and the classification is
			// rebuilt, e.g. classes {1},{2} with data 1,2,5,5 end as {1},{2},{5}, because the
			// second 5 is found in the class just added.
			if (!clf.covers()) {
				for (final Number elem: var) {
					found = false;
					for (final SingleClass cls: newClasses) {
						found |= cls.set().containsNumber(elem);
					}

					if (!found) {
						newClasses.add(new SingleClass(var,new OneElement(elem)));
					}
				}

				clf = new SingleClassification (dataset,dataset.variable(
						variable.nameString()),newClasses);
			}
		}
		clf.name().set(name);

		return clf;
	}

	@Override
	public synchronized void compressBy(final DatasetIF data) {
		// Keeps only classes hit by at least one observation and renumbers them in sorted order,
		// e.g. classes {1},{2},{3} with data 2,3,3 leave {2} at 0 and {3} at 1.
		final SortedSet<SingleClass> found = new TreeSet<>();

		final BaseVec<Number> vec = data.<Number>variable(variable.nameString());
		if (vec != null) {
			for (int k = 0; k<data.dim(); k++) {
				final Number obs = vec.elemObject(k);
				// A value that matches no class gets an InvalidClass, which is not kept.
				final ClassDef obsClass = classify(obs);
				if (!(obsClass instanceof InvalidClass)) {
					found.add((SingleClass) obsClass);
				}
			}
		}

		int index = 0;
		for (final SingleClass cls: found) {
			indexMap.put(cls,index++);
		}

		classes.clear();
		classes.addAll(found);

		classSet.clear();
		classSet.addAll(found);

		// Clearing drops cached hits for removed classes before the single-value entries are added
		// again.
		map.clear();
		createShortcuts();
	}

	@Override
	public void nameChanged(final MutablyNamed named) {
		// Restores the default name only when this classification's own variable changed and no
		// name was set explicitly.
		if (!nameOverridden.get() && named == variable) {
			name.set(defaultName(variable));
		}
	}

	@Override
	public Classifier marginal(final List<VectorIF> vars) {
		PreCondition.notNull("arg",vars);

		// All listed vectors must equal the first; marginal then matches that first one by
		// reference.
		for (final VectorIF vec: vars) {
			if (!vec.equals(vars.get(0))) {
				throw new IllegalArgumentException("impossible combination with "
						+vec.nameString());
			}
		}

		return marginal(vars.get(0));
	}

	@Override
	public boolean covers() {
		boolean covers = true;

		// Stops at the first value classified as invalid; an empty variable covers.
		for (final Number elem:variable) {
			covers &= !InvalidClass.class.isInstance(classify(elem));
			if (!covers) {
				break;
			}
		}

		return covers;
	}

	@Override
	public MutableName name() {
		return name;
	}

	public synchronized DatasetIF data() {
		// Null when no dataset was given, after deserialization, or once the dataset has been
		// collected.
		return data == null ? null : data.get();
	}

	public synchronized SingleClassification copy() {
		if (forData == null) {
			forData = new WeakHashMap<>();
		}
		final DatasetIF dataset = data();
		// With a live dataset returns the forData result, which is this instance when the
		// constructor registered it under that dataset; otherwise returns this.
		return dataset == null ? this : forData(dataset);
	}

	/**
	 * Get class with same range as class.
	 * @param classDef
	 *     Class of original classification
	 * @return Corresponding class in this classification.
	 */
	@Override
	public ClassDef correspondingClass (final ClassDef classDef) {
		ClassDef corr = null;
		// Scans every class and keeps the last equal one; null if none matches.
		for (final ClassDef cls: this.classes()) {
			if (cls.equals(classDef)) {
				corr = cls;
			}
		}

		return corr;
	}

}
