package talratia.classification;

import talratia.classes.ClassDef;
import talratia.classes.ValidClass;
import talratia.data.DatasetIF;

import java.util.Collections;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * <p>Title: Null Classifier</p>
 * <p>Description: Classifier that does not classify</p>
 */
public class NullClassifier extends SingleClassification
{
    /**
     * Every observation maps to this one instance, whatever its values.
     */
    private final ValidClass cls = new ValidClass();

    public NullClassifier()
    {
        // The superclass holds a separate ValidClass instance from the one classify returns.
        super(Collections.singleton((ClassDef)new ValidClass()));
        // Placeholder label shown until a real classification is chosen.
        setName("<Select Classification>");
    }

    /**
     * Supply initial name string
     * @param name String
     */
    public NullClassifier(String name)
    {
        this();
        setName(name);
    }

    /**
     * Always valid for data
     * @param set Dataset
     * @return boolean
     */
    public boolean isValidForData(DatasetIF set)
    {
        return true;
    }

    /**
     * Display name
     * @return String
     */
    public String toString()
    {
        return nameString();
    }

    /**
     * Equals if named equal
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
                NullClassifier argv = (NullClassifier) arg;
                // Two NullClassifiers are equal exactly when their names match.
                equals = argv.nameString().equals(nameString());
            }
        }
        return equals;
    }

    /**
     * Constant int
     * @return int
     */
    public int hashCode()
    {
        // Constant so it stays consistent with name-based equality even after renaming.
        return 0;
    }

    /**
     * Null always for any data
     * @param dataset Dataset
     * @return Classifier
     */
    public SingleClassification forData(DatasetIF dataset)
    {
        // The same instance is reused for any data, since nothing depends on it.
        return this;
    }

    /**
     * Classify an observation
     * @param values Map<String, Number>
     * @return ClassDef
     */
    public ClassDef classify(Map<String, Number> values)
    {
        return cls;
    }

    /**
     * Classify a value
     * @param val Number
     * @return ClassDef
     */
    public ClassDef classify(Number val)
    {
        return cls;
    }

    /**
     * Collection of ValidClass
     * @return SortedSet
     */
    public SortedSet<ClassDef> classes()
    {
        // A new single-entry set each time, so callers may modify it.
        SortedSet<ClassDef> set = new TreeSet<ClassDef>();
        set.add(new ValidClass());
        return set;
    }
}
