package talratia.classification;

import talratia.classes.ClassDef;
import talratia.classes.InvalidClass;
import talratia.data.DatasetIF;
import talratia.data.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import matrix.BVec;
import matrix.BaseVec;
import matrix.IVec;

import util.concurrent.Immutable;
import util.contract.PreCondition;
import util.name.MutableName;

/**
 * A class variable, as instance of a vector, holds the classes as objects
 * defined by a classification. The classes are based on a dataset, there is no
 * update of the variable when the dataset changes.
 */
public class ClassVariable extends BaseVec<ClassDef> implements Serializable {

	private static final long serialVersionUID = 50421L;
	// Classifier
	private final Classifier classification;
	// Dataset
	private final AtomicReference<DatasetIF> data;
	// integer value for each observation
	private final IVec indices;
	// present indices
	private final Set<Integer> indicesPresent;
	// create classes for this variable
	@Immutable
	private final Map<Integer, ClassDef> classes;
	// list of observation indices for each class
	private final Map<ClassDef, List<Integer>> observationLists;
	// InValid class
	private final InvalidClass invalid;
	// classification valid for dataset?
	private volatile boolean valid;

	/**
	 * Creates a class variable as given by the parameters.
	 * 
	 * @param clf
	 *            a classification
	 * @param data
	 *            a dataset
	 */
	public ClassVariable(Classifier clf, DatasetIF data) {
		super(clf.nameString());
		PreCondition.notNull("arg", clf, data);
		classification = clf;
		this.data = new AtomicReference<>(data);
		// Must run before createClassList, which reads valid to decide whether to classify at all.
		this.valid = validity(clf, data);
		// Must exist before createClassList, which fills every observation with this class when
		// the variable is not valid.
		invalid = new InvalidClass(clf.variables().get(0).nameString());
		List<ClassDef> classList = createClassList(data, clf);
		// The classifier may itself return an invalid class for some records. Any such result
		// marks the whole variable as not valid.
		if (containsInvalidClass(classList)) {
			valid = false;
		}
		indices = createIndices(data, classList);
		observationLists = createObservationLists(classList, classification);
		// The order matters: indicesPresent needs indices, and createClasses needs indicesPresent.
		indicesPresent = createIndicesPresent();
		classes = createClasses(clf);
	}

	private boolean containsInvalidClass(List<ClassDef> list) {
		boolean found = false;
		for (ClassDef cls : list) {
			if (InvalidClass.class.isInstance(cls)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public MutableName label() {
		return name();
	}

	@Override
	public int dim() {
		return data.get().dim();
	}

	@Override
	public BVec missing() {
		// No observation is ever reported missing; the vector is all false, of length dim().
		return BVec.falsity(dim());
	}

	/**
	 * The classes which are contained in the dataset.
	 * 
	 * @return the classes in the data
	 */
	public SortedSet<ClassDef> classesInData() {
		SortedSet<ClassDef> sorted = new TreeSet<>();
		for (ClassDef clf : classification.classes()) {
			if (indicesPresent.contains(clf.index())) {
				sorted.add(clf);
			}
		}
		// When no classifier class occurs in the data, the set holds a single InvalidClass, so it
		// is never empty.
		if (sorted.isEmpty()) {
			sorted.add(new InvalidClass());
		}
		return sorted;
	}

	/**
	 * The classification of this.
	 * 
	 * @return the classification
	 */
	public Classifier classification() {
		return classification;
	}

	/**
	 * The data of this.
	 * 
	 * @return the data
	 */
	public DatasetIF data() {
		return data.get();
	}

	@Override
	public String toString() {
		return nameString();
	}

	// the class index of observation k
	@Override
	public double elem(int k) {
		return indices.elem(k);
	}

	@Override
	public ClassDef elemObject(int k) {
		// The map holds only classes whose index occurs in the data; any other index falls back to
		// the invalid class.
		ClassDef cls = classes.get(indices.elemObject(k));
		if (cls == null) {
			cls = invalid;
		}
		return cls;
	}

	@Override
	public Class<? extends Number> type() {
		return ClassDef.class;
	}

	/**
	 * Indices of the classes for the classification and the dataasets.
	 * 
	 * @return the integer vector representation
	 */
	public IVec indices() {
		return indices;
	}

	/**
	 * The list of indices of inducations/observations for the class (represented by
	 * its index) specified.
	 * 
	 * @param cls
	 *            a class
	 * @return the indices of the observations that belong to the class
	 */
	public List<Integer> indices(ClassDef cls) {
		List<Integer> list = observationLists.get(cls);
		// A class with no list gets a new empty list, which is not stored in the map.
		if (list == null) {
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * Classifications relies on the variables of the dataset.
	 * 
	 * @return true if all variables are there, false otherwise
	 */
	public boolean valid() {
		return valid;
	}

	/**
	 * Creates a class variable with the same classifier based on a different
	 * dataset.
	 * 
	 * @param data
	 *            a dataset
	 * @return a class variable with different dataset but other properties the same
	 */
	public ClassVariable forData(DatasetIF data) {
		// Classification is redone from scratch for the new dataset.
		return new ClassVariable(classification, data);
	}

	@Override
	public void clear() {
		indicesPresent.clear();
		observationLists.clear();
	}

	// returns the class of each observation, the invalid class for all if not valid
	private List<ClassDef> createClassList(DatasetIF data, Classifier clf) {
		List<ClassDef> classList = new ArrayList<>();
		if (valid) {
			for (Record obs : data.records(clf.variableNames())) {
				ClassDef cls = clf.classify(obs);
				classList.add(cls);
			}
		} else {
			// One invalid entry for each observation keeps the list as long as data.dim().
			for (int k = 0; k < data.dim(); k++) {
				classList.add(invalid);
			}
		}
		return classList;
	}

	private IVec createIndices(DatasetIF data, List<ClassDef> classList) {
		// The array has data.dim() slots, filled in record order. This assumes records() yields
		// one record per observation.
		int[] index = new int[data.dim()];
		int k = 0;
		for (ClassDef cls : classList) {
			index[k] = cls.index();
			k++;
		}
		return new IVec(index);
	}

	// returns the set of indices of classes that occur in the vector
	private Set<Integer> createIndicesPresent() {
		Set<Integer> set = new TreeSet<>();
		for (Number ind : indices.unique()) {
			set.add(ind.intValue());
		}
		return set;
	}

	// returns the observation indices belonging to each class
	private Map<ClassDef, List<Integer>> createObservationLists(List<ClassDef> classList,
			Classifier classification) {
		Map<ClassDef, List<Integer>> indicesMap = new HashMap<>();
		// initializing empty lists
		for (ClassDef cls : classification.classes()) {
			indicesMap.put(cls, new ArrayList<Integer>());
		}
		// now adding indices for maps
		int k = 0;
		for (ClassDef cls : classList) {
			// Classes the classifier does not list, for example the invalid class, still get their
			// own list here.
			if (!indicesMap.containsKey(cls)) {
				indicesMap.put(cls, new ArrayList<Integer>());
			}
			// k is the position of the observation in the dataset, so for example observations 0
			// and 3 of class A give the list [0, 3].
			indicesMap.get(cls).add((Integer) k);
			k++;
		}
		return indicesMap;
	}

	// checks if classifier/dataset are consistent
	private boolean validity(Classifier clf, DatasetIF data) {
		boolean validity = true;
		boolean containsVariables = true;
		// A NullClassifier is always valid. Otherwise every variable name of the classifier must
		// occur in the dataset, and an empty name list counts as valid.
		if (clf instanceof NullClassifier) {
			validity = true;
		} else {
			for (String var : clf.variableNames()) {
				containsVariables &= data.contains(var);
			}// end for
			validity = containsVariables;
		}
		return validity;
	}

	// maps the indices present in the data to their classes
	private Map<Integer, ClassDef> createClasses(Classifier classification) {
		Map<Integer, ClassDef> map = new HashMap<>();
		for (ClassDef cls : classification.classes()) {
			if (indicesPresent.contains(cls.index())) {
				map.put(cls.index(), cls);
			}
		}
		return Collections.unmodifiableMap(map);
	}

}
