package talratia.classification;

import talratia.classes.ClassDef;
import talratia.classes.CompositeClass;
import talratia.classes.InvalidClass;
import talratia.classes.SingleClass;
import talratia.data.DatasetIF;
import talratia.data.Record;
import talratia.exception.DomException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import matrix.VectorIF;

import util.arrays.IndexArray;
import util.concurrent.GuardedBy;
import util.concurrent.Immutable;
import util.contract.PostCondition;
import util.contract.PreCondition;
import util.exceptions.InternalException;
import util.lists.Derived;
import util.lists.DerivedList;
import util.name.MutableName;
import util.name.MutablyNamed;
import util.name.NameListener;
import util.strings.ListSentence;

/**
 * <p>Title: Cross Classification</p>
 * <p>Description: Allows cross-classification to any order as long as the number of combinations
 * do not exceed 10^6. </p>
 * Allows for Classification (Valid and Invalid).
 * MutablyNamed via MutablyNamed.
 */
public class CrossClassification implements Classifier, NameListener, MutablyNamed, Serializable
{
    /**
     * Contents are replaced by compressBy, so every read or write must hold the instance lock.
     */
    @GuardedBy("this")
    private final List<CompositeClass> classes;
    @Immutable
    private final List<VectorIF> variables;
    @Immutable
    private final List<SingleClassification> classifierList;
    /**
     * Keyed by variable name, so nameChanged must re-key an entry whenever a variable is renamed.
     */
    @GuardedBy("this")
    private final Map<String, SingleClassification> singleClassifications;
    /**
     * Not guarded, and compressBy writes to it outside the lock.
     */
    private final Map<ClassDef, Integer> indexMap;
    /**
     * Reusable scratch key for classify; shared across calls, so it is only touched under the
     * lock.
     */
    @GuardedBy("this")
    private final List<Integer> classificationKey;
    /**
     * Key is the list of marginal class indices in classifierList order, one per variable.
     */
    @GuardedBy("this")
    private final Map<List<Integer>, CompositeClass> classMap;
    /**
     * Caps the product of marginal sizes; createCompositeClasses rejects anything above it.
     */
    private static final int MAX_CLASSES = 1000000;
    private final AtomicBoolean nameOverridden;

    private final MutableName name;
    public static final long serialVersionUID = 190308L;

    /**
     * Construct an d-order Classifier from the supplied classifications.
     * @param classifiers Collection of classifications
     * @throws DomException if too many combinations
     */
    public CrossClassification(Collection<Classifier> classifiers) throws DomException
    {
        List<VectorIF> vars = new ArrayList<VectorIF>();
        classMap = new HashMap<List<Integer>, CompositeClass>();
        singleClassifications = new HashMap<String, SingleClassification>();
        List<SingleClassification> classList = new ArrayList<SingleClassification>();
        // At least two classifiers are required; a single marginal is not a cross classification.
        PreCondition.checkR(classifiers.size() >= 2, "0 or 1 classifiers");
        nameOverridden = new AtomicBoolean(false);

        // COPY THE CLASSIFICATIONS
        for (Classifier clf : classifiers)
        {
            // Each classifier is flattened into its per-variable marginals, so crossing a cross
            // classification yields one marginal per variable rather than nesting.
            for (VectorIF var : clf.variables())
            {
                SingleClassification marginal = clf.marginal(var);
                if (marginal == null)
                {
                    throw new InternalException("Null marginal");
                }
                // A variable name repeated across classifiers overwrites the map entry while still
                // adding a second entry to classList and vars.
                singleClassifications.put(var.nameString(), marginal);
                classList.add(marginal);
                vars.add(var);
            }
        }
        variables = Collections.unmodifiableList(vars);
        // The order of classifierList fixes the order of index digits in every classMap key.
        classifierList = Collections.unmodifiableList(classList); // preserve the order

        // Rechecked because duplicate variable names can collapse the map below two entries.
        PostCondition.checkR(singleClassifications.size() >= 2, "0 or 1 classifiers");

        classificationKey = new ArrayList<Integer>(classifierList.size());
        indexMap = new HashMap<ClassDef, Integer>();
        // Must run after classifierList, indexMap and classMap exist, because it fills all of
        // them.
        classes = new ArrayList<CompositeClass>(createCompositeClasses());
        for (VectorIF var : variables)
        {
            // Listening to variables keeps marginal keys and the default name current on renames.
            var.addNameListener(this);
        }
        // Set last because defaultName reads the marginals built above.
        name = new MutableName(defaultName());
    }

    /**
     * Variable list constructor
     * @param classifiers Classifier... classifiers
     * @throws DomException
     */
    public CrossClassification(Classifier... classifiers) throws DomException
    {
        this(Arrays.asList(classifiers));
    }

    /**
     * Create composite classes and add to sets
     * @return List<CompositeClass>
     * @throws DomException
     */
    private List<CompositeClass> createCompositeClasses() throws DomException
    {
        int nc = classifierList.size();
        PreCondition.checkR(nc >= 2, "0 or 1 classifications");
        int[] n = new int[nc];
        int c = 0;
        int noOfClasses = 1;
        for (SingleClassification clf : classifierList)
        {
            // The product can overflow int for very many or very large marginals before the
            // MAX_CLASSES test; e.g. sizes 10, 20 and 30 give 6000 composites.
            noOfClasses *= clf.size();
            n[c++] = clf.size();
        }
        if (noOfClasses > MAX_CLASSES)
        {
            throw new DomException("too many classes: " + noOfClasses);
        }
        List<List<SingleClass>> classLists = new ArrayList<List<SingleClass>>();
        for (SingleClassification clf : classifierList)
        {
            List<SingleClass> classesOfClassification = new ArrayList<SingleClass>();
            for (ClassDef cls : clf.classes())
            {
                // The cast assumes every marginal holds only SingleClass members.
                classesOfClassification.add((SingleClass) cls);
            }
            classLists.add(classesOfClassification);
        }
        List<SingleClass> classes = new ArrayList<SingleClass>();
        IndexArray array = new IndexArray(n);
        // CREATE COMPOSITE CLASSES
        List<CompositeClass> composites = new ArrayList<CompositeClass>();
        int createdComposites = 0;
        int k = 0;
        // Iterates every index combination; k gives each composite its position, e.g. for sizes
        // {2,3} there are six composites numbered 0..5.
        for (int[] index : array)
        {
            classes.clear();
            for (c = 0; c < nc; c++)
            {
                classes.add(classLists.get(c).get(index[c]));
            }
            // The list is reused across iterations, so CompositeClass must take its own copy of
            // the classes.
            CompositeClass creation = new CompositeClass(this, classes);
            indexMap.put(creation, k++);
            // A fresh key list per composite, since classMap keys must not change after insertion.
            List<Integer> key = new ArrayList<Integer>();
            for (int ind : index)
            {
                key.add(ind);
            }
            classMap.put(key, creation);
            composites.add(creation);
            createdComposites++;
        }
        PostCondition.checkR(createdComposites == noOfClasses, "creation error");
        return composites;
    }

    /**
     * Create a default classification name from marginals
     * @return String
     */
    public final String defaultName()
    {
        List<String> marginals = new DerivedList<VectorIF, String>(variables(),
            String.class).by(new Derived<VectorIF, String>()
        {
            public String derive(VectorIF var)
            {
                // Goes through marginal(var), so the name follows the current marginal name.
                return marginal(var).nameString();
            }
        });
        //Now make into sentence
        return new ListSentence<String>(marginals).comma(" x ").toString();
    }

    /**
     * Set the name of the classification
     * @param newName String
     */
    public void setName(String newName)
    {
        // Marks the name as explicit so later variable renames no longer overwrite it.
        nameOverridden.set(true);
        name.set(newName);
    }

    /**
     * Return name
     * @return String
     */
    public String nameString()
    {
        return name.toShortString();
    }

    /**
     * Retrieve the marginal classification
     * @param var VectorIF
     * @return SingleClassification
     */
    public synchronized SingleClassification marginal(VectorIF var)
    {
        return singleClassifications.get(var.nameString());
    }

    /**
     * List of marginals as Classifier
     * @param var List
     * @return Classifier
     */
    public Classifier marginal(List<VectorIF> var)
    {
        List<Classifier> singles = new ArrayList<Classifier>();
        for (VectorIF vec : var)
        {
            singles.add(marginal(vec));
        }
        Classifier marginal = null;
        // Any variable not in this classification makes the result null.
        if (!singles.contains(null))
        {
            try
            {
                if (singles.size() == 1)
                {
                    marginal = singles.get(0);
                }
                else
                {
                    marginal = new CrossClassification(singles);
                }
            }
            catch (DomException ex)
            {
                // The list comes from this classification's own marginals, so their product
                // already passed the size limit.
                throw new InternalException("Cross classification fails ", ex); // should not happen
            }
        }
        return marginal;
    }

    /**
     * Return Classifier with VectorIFs in var
     * @param var VectorIF ...
     * @return Classifier
     * @throws DomException
     */
    public Classifier marginal(VectorIF... var) throws DomException
    {
        return marginal(Arrays.asList(var));
    }

    /**
     * List of VectorIFs
     * @return List
     */
    public final List<VectorIF> variables()
    {
        return Collections.unmodifiableList(variables);
    }

    /**
     * Return the variable names as a list
     * @return List<String>
     */
    public List<String> variableNames()
    {
        List<String> names = new ArrayList<String>();
        for (VectorIF var : variables)
        {
            names.add(var.nameString());
        }
        return names;
    }

    /**
     * Classify an observation
     * @param values Map<String, Number>
     * @return ClassDef
     */
    public ClassDef classify(Map<String, Number> values)
    {
        ClassDef cls = null;
        synchronized (this)
        {
            // The shared key is rebuilt under the lock so concurrent classify calls cannot
            // interleave.
            classificationKey.clear();
            for (SingleClassification clf : classifierList)
            {
                classificationKey.add(clf.classify(values).index());
            }
            cls = classMap.get(classificationKey);
        }
        // A combination absent from classMap, for example after compressBy, yields an InvalidClass
        // carrying the observation.
        if (cls == null)
        {
            cls = new InvalidClass(values);
        }
        return cls;
    }

    /**
     * Return a Cross-classification of this and supplied Classification
     * @param clf Classifier classification to cross
     * @return Classifier
     * @throws DomException
     */
    public Classifier cross(Classifier clf) throws DomException
    {
        return new CrossClassification(this, clf);
    }

    /**
     * Return size
     * @return int
     */
    public synchronized int size()
    {
        return classes.size();
    }

    /**
     * Sorted set of classes in the classification
     * @return ClassDef
     */
    public synchronized SortedSet<ClassDef> classes()
    {
        SortedSet<ClassDef> set = new TreeSet<ClassDef>();
        set.addAll(classes);
        return set;
    }

    /**
     * A description of the classification
     * @return String
     */
    public synchronized String description()
    {
        ListSentence clsDescribe = new ListSentence(classes);
        return clsDescribe.toString();
    }

    // ********************** BASIC OBJECT METHODS *************************************************

    /**
     * Display name
     * @return String
     */
    public String toString()
    {
        return nameString();
    }

    /**
     * ObjectIF equality: only equal if both contain the same set of classes which implies
     * same variables, same ranges, same number of classes etc.
     * @param arg Object
     * @return boolean
     */
    public boolean equals(Object arg)
    {
        boolean equals = this == arg;
        if (!equals)
        {
            if ((arg == null) || (arg.getClass() != this.getClass()))
            {
                equals = false;
            }
            else
            { // cast to native object is now safe
                CrossClassification argv = (CrossClassification) arg;
                synchronized (this)
                {
                    // Equality compares class lists in order, so the same classes in a different
                    // order are not equal.
                    equals = classes.equals(argv.classes);
                }
            }
        }
        return equals;
    }

    /**
     * ObjectIF hasher
     * @return int
     */
    public synchronized int hashCode()
    {
        return classes.hashCode();
    }

    // ****************************************************
    // LEADING ON FROM THE CLASSIFIER INTERFACE
    // ****************************************************

    /**
     * Predicates a Classification that is valid for the input bag. Means that the Classification
     * is effectively defined over values included in the BagIF
     * range of values in input bag.
     * @param set Dataset
     * @return boolean
     */
    public synchronized boolean isValidForData(DatasetIF set)
    {
        boolean valid = true;
        for (SingleClassification clf : singleClassifications.values())
        {
            valid &= clf.isValidForData(set);
            if (!valid)
            {
                break;
            }
        }
        return valid;
    }

    /**
     * Return index of this ClassDef, 0..N-1 if index of N classes.
     * @param cl ClassDef
     * @return int
     */
    public synchronized int index(ClassDef cl)
    {
        // Unboxing throws NullPointerException for a class not in indexMap.
        return indexMap.get(cl);
    }

    /**
     * ClassDef of index input
     * @param index int
     * @throws IndexOutOfBoundsException if index is out of range
     * @return ClassDef
     */
    public synchronized ClassDef classWithIndex(int index)
    {
        ClassDef composite = classes.get(index);
        if (composite == null)
        {
            throw new IndexOutOfBoundsException("index not found: " + index);
        }
        // Requires each composite's own index to match its list position.
        PostCondition.checkR(composite.index() == index, "index");
        return composite;
    }

    /**
     * Implement a CrossClassification domain
     * whose variables are limited to the variables in the dataset
     * Returns null-classification if the cross classification cannot be created
     * @param data DatasetIF
     * @return Classifier
     */
    public Classifier forData(DatasetIF data)
    {
        PreCondition.notNull(data);
        List<Classifier> classifiers = new ArrayList<Classifier>();
        for (SingleClassification clf : classifierList)
        {
            classifiers.add(clf.forData(data));
        }
        // Any DomException, e.g. too many combinations, degrades to a NullClassifier.
        Classifier clf = new NullClassifier();
        try
        {
            clf = new CrossClassification(classifiers);
        }
        catch (DomException ex)
        {
            clf = new NullClassifier();
        }
        return clf;
    }

    /**
     * Implement a CrossClassification for the given data domain
     * that has every variable in the list, even if not in the set
     * Returns null-classification if the cross classification cannot be created
     * @param data Dataset
     * @return Classifier
     */
    public Classifier forDataCompleted(DatasetIF data)
    {
        PreCondition.notNull(data);
        List<Classifier> classifiers = new ArrayList<Classifier>();
        for (SingleClassification clf : classifierList)
        {
            classifiers.add(clf.forDataCompleted(data));
        }
        Classifier clf = new NullClassifier();
        try
        {
            clf = new CrossClassification(classifiers);
        }
        catch (DomException ex)
        {
            clf = new NullClassifier();
        }
        return clf;
    }

    /**
     * Compress the classification to only the classes in the dataset
     * @param data Dataset
     */
    public void compressBy(DatasetIF data)
    {
        // A TreeSet orders found classes, and the new indices follow that order starting at 0.
        SortedSet<ClassDef> found = new TreeSet<ClassDef>();
        for (Record obs : data.records(variableNames()))
        {
            ClassDef obsClass = classify(obs);
            if (!(obsClass instanceof InvalidClass))
            {
                found.add(obsClass);
            }
        }
        int index = 0;
        for (ClassDef cls : found)
        {
            indexMap.put(cls, index++);
        }
        for (SingleClassification clf : classifierList)
        {
            // Marginals are compressed before rebuilding keys so the classification indices come
            // from the compressed marginals.
            clf.compressBy(data);
        }
        synchronized (this)
        {
            classMap.clear();
            Map<String, Number> pseudoObservation = new HashMap<String, Number>();
            for (ClassDef cls : found)
            {
                pseudoObservation.clear();
                for (VectorIF variable : variables)
                {
                    // Each variable's range minimum is used as a representative value, giving one
                    // observation that falls in this composite.
                    pseudoObservation.put(variable.nameString(),
                                          cls.set(variable.nameString()).min());
                }
                List<Integer> key = new ArrayList<Integer>();
                for (SingleClassification clf : classifierList)
                {
                    key.add(clf.classify(pseudoObservation).index());
                }
                classMap.put(key, (CompositeClass) cls);
            }
            classes.clear();
            // classes takes found's order, which is the index order just assigned.
            for (ClassDef cls : found)
            {
                classes.add((CompositeClass) cls);
            }
        }
    }

    // ***************************************************
    // SUPPORT FOR VECTOR NAME LISTENING
    // ***************************************************

    /**
     * Add a NameListener to name. It will be notified of changes to the name.
     * @param list NameListener
     */
    public void addNameListener(NameListener list)
    {
        name.add(list);
    }

    /**
     * Remove a NameListener from inner name.
     * @param list NameListener
     */
    public void removeNameListener(NameListener list)
    {
        name.remove(list);
    }

    /**
     * When a variable name is changed, this must operate so that the marginal classifiers
     * change variable name and default name is updated. Effectively delegating to
     * SingleClassification, which is a MutablyNamed too
     * @param named MutablyNamed
     */
    public void nameChanged(MutablyNamed named)
    {
        // Only renames of this classification's own variables are handled.
        if (variables().contains(named))
        {
            //Deal with the singleClassifications map, which needs to adjust both new name and single
            String key = null;
            SingleClassification value = null;
            synchronized (this)
            {
                for (SingleClassification clf : singleClassifications.values())
                {
                    if (clf.variable().equals(named))
                    {
                        key = named.nameString();
                        value = clf;
                    }
                }
                // The marginal is added under its new name first; the old key is found and removed
                // next.
                singleClassifications.put(key, value);
            }
            String removeKey = null;
            synchronized (this)
            {
                for (Map.Entry<String, SingleClassification> entry : singleClassifications.entrySet())
                {
                    // Identity match finds the stale key that still points to the same marginal.
                    if (entry.getValue() == value && !entry.getKey().equals(key))
                    {
                        removeKey = entry.getKey();
                    }
                }
                singleClassifications.remove(removeKey);
            }
            //Only change the name if name has not been set explicitly
            if (!nameOverridden.get())
            {
                name.set(defaultName());
            }
        }
    }

    public MutableName name()
    {
        return name;
    }

    /**
     * Predicates that classification covers all entries
     * @return boolean
     */
    public synchronized boolean covers()
    {
        boolean valid = true;
        for (SingleClassification clf : singleClassifications.values())
        {
            valid &= clf.covers();
            if (!valid)
            {
                break;
            }
        }
        return valid;
    }

    @Override
    public ClassDef correspondingClass(ClassDef to)
    {
        ClassDef corr = null;
        for (ClassDef def : this.classes())
        {
            // Returns this classification's own instance equal to the argument, or null if none.
            if (def.equals(to))
            {
                corr = def;
            }
        }
        return corr;
    }
}
